/*
 * Asks the update server whether a newer build exists and, if so, returns its details as an
 * UpdateInfo and stores them in UpdatePrefs. runInBackground waits a second and sends aidx,
 * channel, package name and version code to the doWhat URL. It then reads is_update,
 * channelversion and the upgradeVo object from the JSON reply. onTaskComplete calls onUpdateFound
 * for a non-null result and onNoUpdate otherwise, covering network, parse and no-update cases
 * alike.
 */
package app.calendar.net;

import android.content.Context;

import com.draverix.calendar.R;
import com.draverix.calendar.weather.entities.BaseApplication;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.feedback.StatusBarUtils;
import app.prefs.UpdatePrefs;
import app.util.BackgroundTask;
import util.HttpClient;
import util.StringUtils;

public class UpdateCheckTask extends BackgroundTask<Object, Void, UpdateInfo> {

    public Context context;
    public UpdateCallback listener;

    public UpdateCheckTask(Context context, boolean showDialog, UpdateCallback listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        setMessage(R.string.please_check_network_status);
        setShowDialog(showDialog);
    }

    @Override
    public final void onTaskCancelled() {
        super.onTaskCancelled();
    }

    @Override
    public final UpdateInfo runInBackground(Object... params) {

        try {
            Thread.sleep(1000L);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }

        // 1、访问服务器判断是否有新的版本
        String ddnAidx = ServerUrls.aidxPrefix;

        Map<String, String> httpParams = new HashMap<String, String>();
        httpParams.put("aidx", ddnAidx);
        httpParams.put("source", BaseApplication.getMetaDataString(context, "BaiduMobAd_CHANNEL"));
        httpParams.put("apkname", context.getPackageName());
        httpParams.put("currentversion", "" + StatusBarUtils.getVersionCode(context));
        UpdatePrefs prefs = new UpdatePrefs(context);
        // Stays true only when is_update is non-empty and not 0: "1" or "2" go on to parse the
        // update, while "0" or "" return null.
        boolean updateCheck = true;
        try {
            String channelInfo = HttpClient.get(ServerUrls.getDoWhatUrl(), httpParams);
            if(StringUtils.isEmpty(channelInfo)) {
                // An empty reply resets the stored update time and count to 0 before reporting no
                // update.
                prefs.setAppUpdateTime(0);
                prefs.setAppUpdateCount(0);
                return null;
            }
            JSONObject json = new JSONObject(channelInfo);
            String updateStatus = json.getString("is_update");
            if(StringUtils.isEmpty(updateStatus)) {
                updateCheck = false;
            } else {
                // A value that is not a number throws NumberFormatException, which the catches
                // below do not cover.
                if(Integer.parseInt(updateStatus) == 0) {
                    updateCheck = false;
                }
            }
            if(!updateCheck) {
                return null;
            }
            // 版本号
            int channelVersion = json.getInt("channelversion");
            // Every key read from here on is required; a missing one throws JSONException, so
            // nothing is saved to prefs and the result is null.
            JSONObject upgradeVo = json.getJSONObject("upgradeVo");
            String downUrl = upgradeVo.getString("downurl");
            int updateRate = upgradeVo.getInt("updaterate");
            int updateTimes = upgradeVo.getInt("updatetimes");
            String updateDesc = upgradeVo.getString("updatedesc");

            UpdateInfo updateInfo = new UpdateInfo();
            updateInfo.setDownloadUrl(downUrl);
            updateInfo.setVersion(String.valueOf(channelVersion));
            updateInfo.setDescription(updateDesc);

            // Prefs are written only after all fields have parsed, so the stored update details
            // always come from one complete reply.
            prefs.setUpdateDesc(updateDesc);
            prefs.setUpdateRate(updateRate);
            prefs.setUpdateTimes(updateTimes);
            prefs.setApkUrl(downUrl);
            prefs.setVersion(String.valueOf(channelVersion));

            return updateInfo;

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public final void onTaskComplete(UpdateInfo result) {
        // With a result but no listener, the else branch runs; it also checks for null, so neither
        // callback is called.
        if (result != null && listener != null) {
            listener.onUpdateFound(result);
        } else {
            if(listener != null) {
                listener.onNoUpdate();
            }
        }

        super.onTaskComplete(result);
    }

    public interface UpdateCallback {
        void onUpdateFound(UpdateInfo updateInfo);
        void onNoUpdate();
    }
}
