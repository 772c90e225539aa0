/*
 * Fetches a page of NewsItem entries for a year and zodiac number through NewsRepository on the
 * base task's background path and hands the list to a Callback. The constructor may show the base
 * task's waiting dialog, and runInBackground waits a second before fetching. onTaskComplete sends
 * a non-null list to onLoaded and null to onEmpty.
 */
package app.calendar.net;

import android.content.Context;

import com.draverix.calendar.R;

import java.util.ArrayList;
import java.util.List;

import app.calendar.reminder.NewsRepository;
import app.util.BackgroundTask;

public class ZodiacDateTask extends BackgroundTask<Object, Void, List<NewsItem>> {

    public Context context;
    public Callback listener;

    public ZodiacDateTask(Context context, boolean showDialog, Callback listener) {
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
    public final List<NewsItem> runInBackground(Object... params) {
        try {
            Thread.sleep(1000L);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }

        List<NewsItem> newsTypes = new ArrayList<NewsItem>();
        try {
            String year = (String) params[0];
            Integer zodiac = (Integer) params[1];
            // params[0] must be a String and params[1] an Integer; a wrong type or a failing fetch
            // returns null, which becomes onEmpty. The starting empty list is replaced by whatever
            // the repository returns, so a null from it also ends in onEmpty.
            newsTypes = NewsRepository.fetchNewsPage(year, zodiac);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return newsTypes;
    }

    @Override
    public final void onTaskComplete(List<NewsItem> result) {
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
        void onLoaded(List<NewsItem> result);
        void onEmpty();
    }
}
