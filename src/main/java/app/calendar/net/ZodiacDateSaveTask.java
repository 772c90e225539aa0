/*
 * Runs ZodiacInfoLoader.loadZodiacData for a date and zodiac number on an AsyncTask thread,
 * optionally behind a progress dialog. The dialog is shown in the constructor, not in
 * onPreExecute. onPostExecute closes it before calling onDone with the loader's result.
 */
package app.calendar.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.draverix.calendar.R;

import app.calendar.reminder.ZodiacInfoLoader;

public class ZodiacDateSaveTask extends AsyncTask<Object, Void, Boolean> {

    public ProgressDialog progressDialog;
    public Context context;
    public Callback listener;
    public boolean showProgress = false;

    public ZodiacDateSaveTask(Context context, boolean showDialog, Callback listener) {
        this.context = context;
        this.listener = listener;
        this.showProgress = showDialog;
        if(showProgress) {
            // The dialog is indeterminate and the user can cancel it; cancelling it does not stop
            // the task.
            progressDialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.get_xingzuo_date_waiting), true, true);
        }
    }

    @Override
    public final Boolean doInBackground(Object... params) {
        try {
            Thread.sleep(1000L);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }

        Boolean result = false;
        try {
            String date = (String) params[0];
            // params[1] must be an Integer; a null or another type throws here, and the catch
            // turns that into false.
            int zodiac = (Integer) params[1];
            result = ZodiacInfoLoader.loadZodiacData(context, date, zodiac);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return result;
    }

    @Override
    public final void onPostExecute(Boolean result) {
        if(showProgress) {
            // The isShowing check skips a dialog the user already cancelled.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.cancel();
            }
        }
        if (result != null) {
            if (listener != null) {
                listener.onDone(result);
            }
        } else {
            if (listener != null) {
                listener.onEmpty();
            }
        }

        super.onPostExecute(result);
    }

    @Override
    public final void onPreExecute() {
        super.onPreExecute();
    }


    public interface Callback {
        void onDone(Boolean result);
        void onEmpty();
    }
}
