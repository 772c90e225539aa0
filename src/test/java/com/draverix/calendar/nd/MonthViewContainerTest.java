/*
 * Starts the local AppServer once for the class and points the calendar.server system property and
 * CipherUtils.transportKey at it, so CalendarProvider can load this year's holidays. The test
 * pages a MonthViewContainer to fixed months. It reads the current MonthView's dayLabels,
 * holidayFlags and specialDayTypes arrays, indexed by cell()'s offset from the view's gridStart.
 * stopServer undoes both settings after all tests.
 */
package com.draverix.calendar.nd;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import app.calendar.reminder.CalendarProvider;
import app.calendar.scroll.MonthView;
import app.calendar.server.AppServer;
import app.feedback.CipherUtils;
import com.draverix.calendar.Await;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The month grid pages to a month and labels its cells with lunar days, solar terms,
 * festivals and the 休/班 types of the public holidays.
 */
@RunWith(RobolectricTestRunner.class)
public class MonthViewContainerTest {

    @BeforeClass
    public static void startServer() {
        System.setProperty("calendar.server", AppServer.start());
        CipherUtils.transportKey = AppServer.TRANSPORT_KEY;
    }

    @AfterClass
    public static void stopServer() {
        AppServer.stopAll();
        System.clearProperty("calendar.server");
        // Nulled so that no later test class sees this server's key.
        CipherUtils.transportKey = null;
    }

    /**
     * Maps a date to its grid index: the number of whole days between gridStart and the date. Here
     * month is 1-based and converted to Calendar's 0-based field.
     */
    private static int cell(MonthView view, int year, int month, int day) {
        Calendar target = Calendar.getInstance();
        target.clear();
        target.set(year, month - 1, day);
        // The added hour absorbs a day shortened by a daylight-saving change before the division
        // truncates. For example, 3 days with one 23-hour day span 255,600,000 ms; adding
        // 3,600,000 gives 259,200,000, exactly 3 days.
        long days = (target.getTimeInMillis() - view.gridStart.getTimeInMillis() + 3600000L) / 86400000L;
        return (int) days;
    }

    @Test
    public void monthGridShowsLunarLabelsAndRestDays() throws Exception {
        // The rest/work days of this year come from the holiday server.
        final CalendarProvider provider = new CalendarProvider();
        provider.loadHolidays(true);
        // Await.until polls until the reminders list fills, so the holiday load has finished
        // before the grid is built.
        Await.until(() -> !provider.getReminders().isEmpty());

        MonthViewContainer container = new MonthViewContainer(RuntimeEnvironment.getApplication());
        Calendar february = Calendar.getInstance();
        february.clear();
        february.set(2026, Calendar.FEBRUARY, 1);
        container.showNextMonth(february, false);
        MonthView view = container.getCurrentView();

        List<String> labels = Arrays.asList(view.dayLabels);
        assertEquals("立春", view.dayLabels[cell(view, 2026, 2, 4)]);
        assertEquals("春节", view.dayLabels[cell(view, 2026, 2, 17)]);
        // The festival cell also carries the holiday flag.
        assertTrue(view.holidayFlags[cell(view, 2026, 2, 17)]);
        assertEquals("初三", view.dayLabels[cell(view, 2026, 2, 19)]);
        assertEquals("情人节", view.dayLabels[cell(view, 2026, 2, 14)]);
        assertTrue(labels.contains("除夕"));

        // The first public holiday of this year is marked 休 in its month.
        Calendar now = Calendar.getInstance();
        app.calendar.reminder.Reminder first = provider.getHolidays(now.get(Calendar.YEAR)).get(0);
        // The first holiday's note is parsed as year-month-day joined by hyphens, with a 1-based
        // month.
        String[] start = first.getNote().split("-");
        Calendar holidayMonth = Calendar.getInstance();
        holidayMonth.clear();
        holidayMonth.set(Integer.parseInt(start[0]), Integer.parseInt(start[1]) - 1, 1);
        container.showNextMonth(holidayMonth, false);
        MonthView marked = container.getCurrentView();
        // specialDayTypes value 1 is the 休 mark checked here. The cell index uses the same year,
        // month and day parsed from the note.
        assertEquals(1, marked.specialDayTypes[cell(marked, Integer.parseInt(start[0]), Integer.parseInt(start[1]), Integer.parseInt(start[2]))]);

        // Paging on to March moves the grid and its labels.
        Calendar march = (Calendar) february.clone();
        march.set(Calendar.MONTH, Calendar.MARCH);
        container.showNextMonth(march, false);
        MonthView next = container.getCurrentView();
        assertEquals("惊蛰", next.dayLabels[cell(next, 2026, 3, 5)]);
        assertEquals("元宵节", next.dayLabels[cell(next, 2026, 3, 3)]);
    }
}
