/*
 * Moves the default time zone so that today is a solar-term day, then checks the notification that
 * HolidayNotifier posts for it. The test stores a description for the holiday name that
 * CalendarProvider reports for today. It then reads the posted notification's remote views and the
 * saved intent behind its tap. The original zone is restored after each test.
 */
package app.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import almanac.LunarCalendar;
import app.calendar.reminder.CalendarProvider;
import com.draverix.calendar.HolidayDetailActivity;
import com.draverix.calendar.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * On a holiday the notifier posts "今天是<name>" with the stored description, and its tap
 * opens HolidayDetailActivity for that holiday.
 */
@RunWith(RobolectricTestRunner.class)
public class HolidayNotifierTest {

    /**
     * Captured when the test instance is created, so restoreZone can undo the shift below.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void postsTodaysHoliday() {
        Context context = RuntimeEnvironment.getApplication();
        // The notifier reads today's date: a default zone shifted by whole days makes today the
        // next solar term, which is never a 伏/九 start.
        Calendar now = Calendar.getInstance();
        Calendar term = null;
        // Starts in the current year and moves to following years until a term later than now is
        // found. After the last term of a year, the next year's first term is used.
        for (int year = now.get(Calendar.YEAR); term == null; year++) {
            for (Calendar date : LunarCalendar.getSolarTermDates(year)) {
                // Each term date takes the current hour and minute, so its difference from now is
                // close to a whole number of days.
                date.set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY));
                date.set(Calendar.MINUTE, now.get(Calendar.MINUTE));
                if (term == null && date.after(now)) term = date;
            }
        }
        // Adding half a day (43,200,000 ms) before dividing by 86,400,000 rounds to the nearest
        // whole day. For example, 10 days less 30 seconds gives 10.
        long days = (term.getTimeInMillis() - now.getTimeInMillis() + 43200000L) / 86400000L;
        // The zone's offset grows by that many whole days, so local today becomes the term's date.
        // Terms lie about 15 days apart, which keeps days × 86,400,000 well inside an int.
        TimeZone.setDefault(new SimpleTimeZone(zone.getOffset(now.getTimeInMillis()) + (int) (days * 86400000L), "Shifted"));
        Calendar today = Calendar.getInstance();
        assertEquals(term.get(Calendar.DAY_OF_MONTH), today.get(Calendar.DAY_OF_MONTH));

        String info = new CalendarProvider().getHolidayInfo(context, today);
        // The name is the text after the first comma in the holiday info. With no comma, indexOf
        // returns -1 and the whole string is used.
        String name = info.substring(info.indexOf(',') + 1);
        assertTrue(name.length() > 0);
        // The saved description JSON uses today's year and that exact name, so the notifier finds
        // "节日说明" for today.
        assertTrue(CalendarProvider.saveDescriptions(context,
                "{\"year\":" + today.get(Calendar.YEAR) + ",\"descs\":[{\"name\":\"" + name + "\",\"date\":\"\",\"desc\":\"节日说明\"}]}"));

        HolidayNotifier.showNotification(context);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(manager).getNotification(HolidayNotifier.NOTIFICATION_ID);
        assertNotNull(posted);
        // The custom content view is inflated into a throwaway FrameLayout so its text views can
        // be read.
        View shown = posted.contentView.apply(context, new FrameLayout(context));
        assertEquals("今天是" + name, ((TextView) shown.findViewById(R.id.holiday_text)).getText().toString());
        assertEquals("节日说明", ((TextView) shown.findViewById(R.id.des)).getText().toString());

        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(HolidayDetailActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(name, tap.getStringExtra("name"));
    }
}
