/*
 * AsyncTask base that wraps its work in an optional progress dialog. onPreExecute shows the dialog
 * on the UI thread, and doInBackground hands off to runInBackground. onPostExecute or onCancelled
 * then dismisses the dialog before calling onTaskComplete or onTaskCancelled. The setters must be
 * called before execute, because the dialog is built only once, in onPreExecute.
 */
package app.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

/**
 * An AsyncTask that can show a progress dialog while it runs. Subclasses put their work in
 * runInBackground and take the result in onTaskComplete; doInBackground and onPostExecute stay
 * overridable for subclasses that use them directly.
 */
public class BackgroundTask<P, Q, R> extends AsyncTask<P, Q, R> {

    private Context context;
    private ProgressDialog dialog;
    private boolean showDialog = true;
    private boolean cancelable = false;
    private boolean canceledOnTouchOutside = false;
    private boolean defaultResult = false;
    private int messageRes = 0;

    public BackgroundTask(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    /**
     * Whether a cancel from the dialog may interrupt the running work.
     */
    public void setDefaultResult(boolean defaultResult) {
        this.defaultResult = defaultResult;
    }

    public void setMessage(int messageRes) {
        this.messageRes = messageRes;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // A context that is not an Activity, or an activity that is finishing, gets no dialog,
        // since a dialog needs a live window.
        if (showDialog && context instanceof Activity && !((Activity) context).isFinishing()) {
            dialog = new ProgressDialog(context);
            if (messageRes != 0) {
                dialog.setMessage(context.getString(messageRes));
            }
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    // Cancelling the dialog cancels the task with defaultResult as
                    // mayInterruptIfRunning, so onCancelled runs instead of onPostExecute.
                    cancel(defaultResult);
                }
            });
            dialog.show();
        }
    }

    @Override
    protected R doInBackground(P... params) {
        return runInBackground(params);
    }

    public R runInBackground(P... params) {
        return null;
    }

    @Override
    protected void onPostExecute(R result) {
        dismissDialog();
        onTaskComplete(result);
    }

    public void onTaskComplete(R result) {
    }

    @Override
    protected void onCancelled() {
        dismissDialog();
        onTaskCancelled();
    }

    public void onTaskCancelled() {
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        // Dropping the reference makes a later dismiss a no-op and stops the task holding the
        // dialog.
        dialog = null;
    }
}
