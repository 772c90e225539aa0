/*
 * Downloads the news menu list and turns it into NewsMenuItem objects for a Callback.
 * runInBackground waits a second and queries dfMenuListUrl with the app's channel and version
 * code. It saves the raw JSON in NewsPrefs, then parses it into the newsTypes field.
 * onTaskComplete sends a non-null list to onLoaded and null to onEmpty, and the constructor can
 * show the base task's waiting dialog.
 */
package app.calendar.net;

import android.content.Context;

import com.draverix.calendar.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.feedback.StatusBarUtils;
import app.prefs.NewsPrefs;
import app.util.BackgroundTask;
import util.HttpClient;
import util.StringUtils;

public class NewsMenuTask extends BackgroundTask<Object, Void, List<NewsMenuItem>> {

    public Context context;
    public Callback listener;

    /**
     * Filled by runInBackground and returned as the result, so the listener receives this same
     * list object.
     */
    public List<NewsMenuItem> newsTypes = new ArrayList<NewsMenuItem>();;

    public NewsMenuTask(Context context, boolean showDialog, Callback listener) {
        super(context);
        this.context = context;
        this.listener = listener;

        setCancelable(true);
        setCanceledOnTouchOutside(false);
        setMessage(R.string.get_xingzuo_date_waiting);
        setShowDialog(showDialog);
    }

    @Override
    public final void onTaskCancelled() {
        super.onTaskCancelled();
    }

    @Override
    public final List<NewsMenuItem> runInBackground(Object... params) {
        try {
            Thread.sleep(1000L);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }

        String market = StatusBarUtils.getMetaData(context, "BaiduMobAd_CHANNEL");
        int version = StatusBarUtils.getVersionCode(context);

        String response = "";
        try {

            // For channel "abc" and version 12 the request is
            // dfMenuListUrl?market=abc&currentversion=12; a null channel is written as the text
            // null by string concatenation.
            response = HttpClient.get(UrlConfig.dfMenuListUrl + "?market=" + market + "&currentversion=" + version);
            if(!StringUtils.isEmpty(response)) {
                NewsPrefs newsPrefs = new NewsPrefs(context);
                // The raw text is saved before parsing, so it is stored even if the JSON below
                // turns out malformed.
                newsPrefs.setNewsTitleInfo(response);
                JSONArray jsonArray = new JSONArray(response);
                int len = jsonArray.length();
                for(int i = 0;i<len;i++){
                    // Each element must hold typeid, typename and newsurl. A missing key throws
                    // JSONException, which ends in null and onEmpty even though earlier items were
                    // already added to the list.
                    JSONObject obj = jsonArray.getJSONObject(i);

                    NewsMenuItem item = new NewsMenuItem();
                    item.setTypeId(obj.getString("typeid"));
                    item.setTypeName(obj.getString("typename"));
                    item.setNewsUrl(obj.getString("newsurl"));

                    newsTypes.add(item);
                }

                return newsTypes;

            } else {
                return null;
            }


        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public final void onTaskComplete(List<NewsMenuItem> result) {
        if (result != null) {
            if (listener != null) {
                listener.onLoaded(result);
            }
        } else {
            if (listener != null) {
                listener.onEmpty();
            }
        }

        super.onTaskComplete(result);
    }

    public interface Callback {
        void onLoaded(List<NewsMenuItem> result);
        void onEmpty();
    }
}
