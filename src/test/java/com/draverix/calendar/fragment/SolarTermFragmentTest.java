/*
 * Robolectric tests for the solar-term tab. Each test hosts a new SolarTermFragment in a bare
 * AppCompatActivity through shown(). It then reads the fragment's currentItem, allItems and
 * adapter fields directly and calls its onItemClick and onActivityResult entry points. Detail
 * opens are checked through the Intent that the shadowed activity records as started next. One
 * test moves "today" by replacing the JVM default time zone, and restoreZone puts the saved zone
 * back after every test.
 */
package com.draverix.calendar.fragment;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import almanac.LunarCalendar;
import app.feedback.LunarDateUtil;
import com.draverix.calendar.Layout;
import com.draverix.calendar.HolidayDetailActivity;
import com.draverix.calendar.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The solar-term tab shows the current (or last passed) term with its three pentads and
 * the other 23 by date; a term opens its detail.
 */
@RunWith(RobolectricTestRunner.class)
public class SolarTermFragmentTest {

    /**
     * Read when JUnit builds the instance, which happens before any test changes the default, so
     * restoreZone always has the original zone to restore.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** The solar-term tab in a host activity; the term sounds are tiny placeholders that play for 200 ms here. */
    private static SolarTermFragment shown() {
        // Every data source gets a 200 ms duration and no preparation delay, so any sound the
        // fragment starts finishes without real media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SolarTermFragment fragment = new SolarTermFragment();
        // commitNow runs the transaction synchronously, so the fragment's view and fields are set
        // when shown returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void onTheFirstDaysOfJanuaryTheShownTermIsTheOneLastDecember() {
        // A default zone shifted by whole days makes today 2 January (a zone reaches 24 days at most;
        // further away the test keeps the nearest day it reaches).
        Calendar now = Calendar.getInstance();
        Calendar second = (Calendar) now.clone();
        // Targets 2 January of this year when it is already January, and of next year otherwise.
        // For example, on 20 December the target is 2 January of next year, 13 days ahead.
        second.set(now.get(Calendar.YEAR) + (now.get(Calendar.MONTH) == Calendar.JANUARY ? 0 : 1), Calendar.JANUARY, 2);
        // daysBetween is positive when the target lies ahead. The clamp keeps the shift in the int
        // range below: 24 days is 2,073,600,000 ms, still under Integer.MAX_VALUE.
        long days = Math.max(-24, Math.min(24, LunarDateUtil.daysBetween(now, second)));
        // The new raw offset is the current offset plus days × 86,400,000 ms, so the local
        // calendar fields move by exactly that many days. For example, 13 days adds 1,123,200,000
        // ms.
        TimeZone.setDefault(new SimpleTimeZone(zone.getOffset(now.getTimeInMillis()) + (int) (days * 86400000L), "Shifted"));
        // The fragment is built only after the zone change, so it works out its current term from
        // the shifted date.
        SolarTermFragment fragment = shown();

        // the shown term passed on its date, at most a term's length ago
        int passed = LunarDateUtil.daysBetween(fragment.currentItem.getDate(), Calendar.getInstance());
        // The day count doubles as the failure message, so a broken bound shows the real gap. For
        // example, a term on 22 December seen on 2 January gives passed = 11.
        assertTrue(String.valueOf(passed), passed >= 0 && passed < 16);
    }

    @Test
    public void listsTermsAndOpensDetail() {
        SolarTermFragment fragment = shown();

        RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
        assertEquals(24, fragment.allItems.size());
        // The current term is the last one on or before today.
        Calendar today = Calendar.getInstance();
        // Scans this year's 24 term dates in index order and keeps the last index whose date is on
        // or before today.
        Calendar[] dates = LunarCalendar.getSolarTermDates(today.get(Calendar.YEAR));
        int last = -1;
        for (int i = 0; i < 24; i++) {
            if (LunarDateUtil.daysBetween(dates[i], today) >= 0) {
                last = i;
            }
        }
        // When no term of this year has passed yet, last stays -1 and the expected name falls back
        // to 冬至.
        String expected = last >= 0 ? LunarCalendar.TERM_NAMES[last] : "冬至";
        assertEquals(expected, fragment.currentItem.getName());
        assertEquals(3, fragment.currentItem.getHouEntries().size());
        // Checks that dates strictly increase from index 1 onward; index 0 is left out of the
        // ordering check.
        for (int i = 2; i < 24; i++) {
            assertTrue(LunarDateUtil.daysBetween(fragment.allItems.get(i - 1).getDate(), fragment.allItems.get(i).getDate()) > 0);
        }

        // Calls the click handler directly with the second term's name, description and date
        // instead of tapping a row.
        fragment.onItemClick(fragment.allItems.get(1).getName(), fragment.allItems.get(1).getDesc(), fragment.allItems.get(1).getDate());
        Intent detail = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(HolidayDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(fragment.allItems.get(1).getName(), detail.getStringExtra("name"));
        // The detail screen learns that the item is a solar term through this boolean extra, which
        // defaults to false.
        assertTrue(detail.getBooleanExtra("is_solar_term", false));
        assertEquals(View.VISIBLE, list.getVisibility());

        // a tap on the header's next-term line lands on the nearest clickable view around it: that term
        Layout.of(list, 4000);
        TextView next = list.findViewById(R.id.next_solar_text);
        View tapped = next;
        while (!tapped.isClickable()) {
            tapped = (View) tapped.getParent();
        }
        tapped.performClick();
        detail = shadowOf(fragment.getActivity()).getNextStartedActivity();
        assertEquals(HolidayDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The next-term line ends with the term's name, so the detail that opened must be for that
        // term.
        assertTrue(next.getText().toString().endsWith(detail.getStringExtra("name")));
    }

    @Test
    public void chosenTermBecomesTheShownTerm() {
        SolarTermFragment fragment = shown();

        // The picker's result selects another term in the header.
        String other = fragment.allItems.get(5).getName();
        // Simulates the detail screen returning RESULT_OK with another term's name in the name
        // extra.
        fragment.onActivityResult(SolarTermFragment.REQUEST_CODE_DETAIL, android.app.Activity.RESULT_OK, new Intent().putExtra("name", other));
        assertEquals(other, fragment.adapter.currentItem.getName());
        // atToday turns false once the header shows a term other than the current one.
        assertEquals(false, fragment.adapter.atToday);
        // "Back to today" in the header shows the current term again.
        RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
        Layout.of(list, 20000);
        View gotoToday = list.getChildAt(0).findViewById(R.id.goto_today);
        assertEquals(View.VISIBLE, gotoToday.getVisibility());
        gotoToday.performClick();
        // The click puts the fragment's own current term back into the adapter and sets atToday
        // again.
        assertEquals(fragment.currentItem.getName(), fragment.adapter.currentItem.getName());
        assertTrue(fragment.adapter.atToday);
    }
}
