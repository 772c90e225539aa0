/*
 * Loads this year's holidays through CalendarProvider from the holiday server and checks the day
 * types they set. It then opens HolidayActivity and checks its two lists and the click that opens
 * a holiday's detail. The server address and transport key are set for the whole class and reset
 * afterwards, so other test classes do not inherit them.
 */
package com.draverix.calendar;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;
import java.util.List;

import app.calendar.reminder.CalendarProvider;
import app.calendar.reminder.Reminder;
import app.calendar.server.AppServer;
import app.feedback.CipherUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The "more" screen: the holiday list shows this year's public holidays from the holiday server
 * and the coming festivals; a row opens the detail screen.
 */
@RunWith(RobolectricTestRunner.class)
public class HolidayActivityTest {

    @BeforeClass
    public static void startServer() {
        System.setProperty("calendar.server", AppServer.start());
        CipherUtils.transportKey = AppServer.TRANSPORT_KEY;
    }

    @AfterClass
    public static void stopServer() {
        AppServer.stopAll();
        System.clearProperty("calendar.server");
        CipherUtils.transportKey = null;
    }

    @Test
    public void listsHolidaysAndOpensDetail() throws Exception {
        final CalendarProvider provider = new CalendarProvider();
        provider.loadHolidays(true);
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // Loading is asynchronous, so the test waits for the year's list to fill.
        Await.until(() -> !provider.getHolidays(year).isEmpty());
        List<Reminder> holidays = provider.getHolidays(year);
        Reminder first = holidays.get(0);
        // A rest period counts its days and covers each of them.
        assertEquals(1, provider.getDayType(day(first.getNote(), 0)));
        // getNote holds the start date and getContent the day count, so the last day is start plus
        // count minus one: a start of 2025-10-01 with 8 days checks 2025-10-08.
        assertEquals(1, provider.getDayType(day(first.getNote(), Integer.parseInt(first.getContent()) - 1)));

        ActivityController<HolidayActivity> controller = Robolectric.buildActivity(HolidayActivity.class).setup();
        HolidayActivity activity = controller.get();
        RecyclerView holidayList = activity.findViewById(R.id.holiday_recycler_view);
        assertEquals(holidays.size(), holidayList.getAdapter().getItemCount());
        // The list has no row views until it is measured and laid out; 20000 px is tall enough for
        // the rows read below.
        Layout.of(holidayList, 20000);
        View row = holidayList.getChildAt(0);
        assertEquals(first.getTitle(), ((TextView) row.findViewById(R.id.name)).getText().toString());
        // The count is shown with the suffix 天假, e.g. 3天假.
        assertEquals(first.getContent() + "天假", ((TextView) row.findViewById(R.id.hol_num)).getText().toString());
        // the year heads the list once
        assertTrue(row.findViewById(R.id.title).isShown());
        assertFalse(holidayList.getChildAt(1).findViewById(R.id.title).isShown());

        RecyclerView festivalList = activity.findViewById(R.id.recycler_view);
        assertTrue(festivalList.getAdapter().getItemCount() > 10);
        assertEquals(0, activity.festivals.get(0).getType());

        row.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(HolidayDetailActivity.class.getName(), next.getComponent().getClassName());
        // The detail screen receives the holiday through its name extra.
        assertEquals(first.getTitle(), next.getStringExtra("name"));
    }

    /**
     * Parses a yyyy-MM-dd string into a local-midnight Calendar and moves it by offset days; add
     * rolls over month and year ends, so 2025-09-30 with offset 2 gives 2 October.
     */
    private static Calendar day(String date, int offset) {
        String[] parts = date.split("-");
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
        day.add(Calendar.DAY_OF_MONTH, offset);
        return day;
    }
}
