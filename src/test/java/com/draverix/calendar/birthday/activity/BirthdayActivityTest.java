/*
 * Each test starts with reset birthday and alarm stores. It inserts sample records of three types
 * (0 birthday, 1 memorial, 2 countdown) and opens BirthdayActivity for one type, then checks which
 * items it shows, their days-left values, the asynchronous switch between name and date order, and
 * the empty list's link to a new entry.
 */
package com.draverix.calendar.birthday.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.draverix.calendar.Await;
import com.draverix.calendar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.concurrent.Callable;

import app.alarm.AlarmStore;
import app.birthday.BirthdayDbHelper;
import app.birthday.BirthdayRecord;
import app.birthday2.BirthdayDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The three lists (birthdays, memorial days, countdowns) and their two sort orders.
 */
@RunWith(RobolectricTestRunner.class)
public class BirthdayActivityTest {

    private Context context;

    @Before
    public void setUp() {
        context = freshStores();
    }

    /** Forgets the birthday database and alarm store of the test before; gives the application. */
    public static Context freshStores() {
        // Setting these static instances to null makes the next access build new ones for this
        // test's application instead of reusing the previous test's.
        BirthdayDbHelper.sDatabase = null;
        AlarmStore.instance = null;
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The month comes straight from Calendar and so counts from 0. Sync state "n" is set on every
     * record.
     */
    public static BirthdayRecord record(String name, int type, Calendar date, String calendarType) {
        BirthdayRecord r = new BirthdayRecord();
        r.setName(name);
        r.setType(type);
        r.setYear(date.get(Calendar.YEAR));
        r.setMonth(date.get(Calendar.MONTH));
        r.setDay(date.get(Calendar.DAY_OF_MONTH));
        r.setCalendarType(calendarType);
        r.setSyncState("n");
        return r;
    }

    /**
     * The current date and time moved by the given number of days, which may be negative.
     */
    static Calendar daysFromNow(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return c;
    }

    static void insertSamples(Context context) {
        BirthdayDatabase db = BirthdayDatabase.getInstance(context);
        // The date is 3 days ahead and 28 years back, so the next birthday is 3 days away, as the
        // sort-by-date check expects.
        Calendar solar = daysFromNow(3);
        solar.add(Calendar.YEAR, -28); // a multiple of 4 years, so a 29 February stays one
        db.insert(record("王五", 0, solar, "S"));
        Calendar lunar = Calendar.getInstance();
        // A lunar birthday. Its days left depend on today's date, so only its position in name
        // order is checked.
        lunar.set(1985, 0, 1);
        db.insert(record("李四", 0, lunar, "L"));
        // A record with an empty name, which comes first in name order.
        db.insert(record("", 0, daysFromNow(20), "S"));
        db.insert(record("结婚纪念日", 1, daysFromNow(-400), "S"));
        db.insert(record("考试", 2, daysFromNow(10), "S"));
        // One countdown is in the future and one in the past, to check days left on both sides of
        // zero.
        db.insert(record("毕业", 2, daysFromNow(-5), "S"));
    }

    private BirthdayActivity open(int type) {
        return Robolectric.buildActivity(BirthdayActivity.class,
                new Intent(context, BirthdayActivity.class).putExtra("item_type", type)).setup().get();
    }

    /**
     * Checks that days left never decrease along the shown list; equal neighbours count as sorted.
     */
    private static boolean sortedByDate(BirthdayActivity activity) {
        for (int i = 1; i < activity.shownItems.size(); i++) {
            if (activity.shownItems.get(i - 1).daysLeft > activity.shownItems.get(i).daysLeft) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void listsShowEachKindAndSortByNameOrDate() throws Exception {
        insertSamples(context);

        final BirthdayActivity birthdays = open(BirthdayActivity.TYPE_BIRTHDAY);
        // Only the three type-0 records are listed, the lunar one included.
        assertEquals(3, birthdays.listView.getAdapter().getCount());
        assertTrue(sortedByDate(birthdays));

        // The sort runs in the background, so the test waits for the new order instead of reading
        // it straight away.
        birthdays.onMenuSortByName(null);
        Await.until(new Callable<Boolean>() {
            public Boolean call() {
                return birthdays.shownItems.get(0).name.isEmpty();
            }
        });
        assertEquals("李四", birthdays.shownItems.get(1).name);
        assertEquals("王五", birthdays.shownItems.get(2).name);

        birthdays.onMenuSortByDate(null);
        Await.until(new Callable<Boolean>() {
            public Boolean call() {
                return sortedByDate(birthdays);
            }
        });
        for (BirthdayActivity.Item item : birthdays.shownItems) {
            if (item.name.equals("王五")) {
                // The solar birthday set 3 days ahead has to report exactly 3 days left.
                assertEquals(3, item.daysLeft);
            }
        }

        BirthdayActivity memorials = open(BirthdayActivity.TYPE_MEMORIAL);
        assertEquals(1, memorials.shownItems.size());
        assertEquals("结婚纪念日", memorials.shownItems.get(0).name);

        BirthdayActivity countdowns = open(BirthdayActivity.TYPE_DAYS_MATTER);
        assertEquals(2, countdowns.shownItems.size());
        // Countdowns are in date order, so the one 5 days past, at -5, comes before the one 10
        // days ahead.
        assertEquals("毕业", countdowns.shownItems.get(0).name);
        assertEquals(-5, countdowns.shownItems.get(0).daysLeft);
        assertEquals(10, countdowns.shownItems.get(1).daysLeft);
        // a countdown still ahead reads as days to go, not as negative days past
        TextView other = (TextView) countdowns.listView.getAdapter().getView(1, null, countdowns.listView).findViewById(R.id.other);
        assertEquals("还有10天", other.getText().toString());
    }

    @Test
    public void emptyListOffersToCreateWithTodaysDate() {
        BirthdayActivity activity = open(BirthdayActivity.TYPE_BIRTHDAY);
        // Because the stores were reset in setUp, the list starts empty and the create prompt is
        // shown.
        assertEquals(0, activity.shownItems.size());
        activity.findViewById(R.id.no_birth_layout).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditBirthdayActivity.class.getName(), started.getComponent().getClassName());
        // The create screen is started with a starttime extra, the date a new entry starts from.
        assertTrue(started.hasExtra("starttime"));
    }
}
