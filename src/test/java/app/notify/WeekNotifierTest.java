/*
 * Checks the one-word label the week notification gives each day, then that showing the
 * notification posts it under its fixed id on the week channel. Each label comes from
 * WeekNotifier.getDayLabel, given a Calendar and the LunarDate built from that same Calendar.
 */
package app.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import app.weather.LunarDate;
import com.draverix.calendar.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The week notification labels each day with its festival, solar term or lunar day and is
 * posted on the week channel.
 */
@RunWith(RobolectricTestRunner.class)
public class WeekNotifierTest {

    private static String label(int year, int month, int day) {
        Calendar date = Calendar.getInstance();
        // clear() zeroes the time fields so only the date reaches the label; month - 1 because
        // Calendar months count from zero.
        date.clear();
        date.set(year, month - 1, day);
        return WeekNotifier.getDayLabel(RuntimeEnvironment.getApplication(), date, new LunarDate(date));
    }

    @Test
    public void labelsAndPostsTheWeek() {
        assertEquals("春节", label(2026, 2, 17));
        // 18 February 2026 is also 初二, so a solar term takes the place of the lunar day.
        assertEquals("雨水", label(2026, 2, 18));
        assertEquals("初三", label(2026, 2, 19));
        assertEquals("立春", label(2026, 2, 4));
        assertEquals("元旦", label(2026, 1, 1));
        // The first day of a leap month is labelled with the month's name instead of 初一.
        assertEquals("闰二月", label(2023, 3, 22));
        assertEquals("初伏", label(2024, 7, 15));

        Context context = RuntimeEnvironment.getApplication();
        WeekNotifier.showWeekNotification(context);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(manager).getNotification(R.id.wnl_notify_week_calendar_id);
        assertNotNull(posted);
        assertEquals("wnl_week_channel_id", posted.getChannelId());
    }
}
