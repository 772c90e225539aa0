/*
 * Fetches one extended-almanac text from huangliExtendUrl on the base task's background path and
 * hands it to a Callback. The constructor sets up the base task with no dialog. runInBackground
 * waits a second and downloads, and onTaskComplete picks onResult or onEmpty from the text before
 * letting the base class finish.
 */
package app.calendar.net;

import android.content.Context;

import app.util.BackgroundTask;
import util.HttpClient;
import util.StringUtils;

public class AppInfoTask extends BackgroundTask<Object, Void, String> {

    public Context context;
    public Callback listener;

    public AppInfoTask(Context context, Callback listener) {
        super(context);
        this.context = context;
        this.listener = listener;

        setCancelable(true);
        setCanceledOnTouchOutside(false);
        setShowDialog(false);
    }

    @Override
    public final void onTaskCancelled() {
        super.onTaskCancelled();
    }

    @Override
    public final String runInBackground(Object... params) {
        try {
            Thread.sleep(1000L);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        // Starts as "" so that a failed download, caught below, reaches onTaskComplete as empty
        // and ends in onEmpty.
        String response = "";
        try {

            response = HttpClient.get(UrlConfig.huangliExtendUrl);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    public final void onTaskComplete(String result) {
        if(!StringUtils.isEmpty(result)) {
            if (listener != null) {
                listener.onResult(result);
            }
        } else {
            if (listener != null) {
                listener.onEmpty();
            }
        }

        super.onTaskComplete(result);
    }

    public interface Callback {
        void onResult(String result);
        void onEmpty();
    }
}
