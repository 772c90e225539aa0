/*
 * Builds the config request's parameters on the caller's thread. It then runs the HTTP GET on a
 * new thread and passes the reply, or null, to the listener.
 */
package app.feedback;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import app.calendar.net.ServerUrls;
import util.HttpClient;

/**
 * Fetches the app's config (recommended apps) off the main thread and hands the raw reply to the
 * listener, on that background thread.
 */
public class FeedbackHelper {

    public static void fetchConfig(final Activity activity, final String url, final RecommendListener listener) {
        final Map<String, String> params = new HashMap<>();
        params.put("aidx", ServerUrls.aidxPrefix);
        params.put("source", StatusBarUtils.getMetaData(activity, "BaiduMobAd_CHANNEL"));
        params.put("currentversion", String.valueOf(StatusBarUtils.getVersionCode(activity)));
        params.put("apkname", activity.getPackageName());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays null when the request throws, so the listener gets null both for a failure
                // and for an empty answer. The listener must switch to the main thread itself
                // before touching views.
                String result = null;
                try {
                    result = HttpClient.get(url, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (listener != null) {
                    listener.onRecommend(result);
                }
            }
        }).start();
    }

    public interface RecommendListener {
        void onRecommend(String result);
    }
}
