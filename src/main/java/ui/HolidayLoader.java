/*
 * Posts the year as a JSON body through a PostRequestTask and hands the reply text to
 * CalendarProvider.saveDescriptions. The year is recorded in CalendarPrefs only when saving
 * succeeds, so a failed save is tried again on the next call.
 */
package ui;

import android.content.Context;

import app.calendar.net.PostRequestTask;
import app.calendar.net.UrlConfig;
import app.calendar.reminder.CalendarProvider;
import app.prefs.CalendarPrefs;

/**
 * Fetches the holiday descriptions of a year from UrlConfig.holidayDescUrl and stores them for
 * CalendarProvider.getReminder.
 */
public class HolidayLoader {

    /** Without force a year already loaded (CalendarPrefs.getHolDescYear) is skipped. */
    public static void loadYear(Context context, final int year, boolean force) {
        // The application context is used because the callback runs after the request finishes,
        // possibly after the caller is gone.
        final Context appContext = context.getApplicationContext();
        final CalendarPrefs prefs = new CalendarPrefs(appContext);
        if (!force && prefs.getHolDescYear() == year) {
            return;
        }
        new PostRequestTask(appContext, false, new PostRequestTask.Callback() {
            @Override
            public void onResult(String result) {
                if (CalendarProvider.saveDescriptions(appContext, result)) {
                    prefs.setHolDescYear(year);
                }
            }

            // An empty reply leaves the stored year unchanged, so the next call fetches again.
            @Override
            public void onEmpty() {
            }
        }).execute(UrlConfig.holidayDescUrl, "{\"year\":" + year + "}");
    }
}
