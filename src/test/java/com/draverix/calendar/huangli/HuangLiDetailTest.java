/*
 * Drives the almanac fragment HuangLiDetail through handleIntent, passing a date extra in epoch
 * milliseconds. It then reads the rendered TextViews by id to check the gan-zhi year, month and
 * day, the lunar date, the yi/ji and god fields, and the twelve shichen items. Later it steps one
 * day with the right button, picks a date through the title's picker and opens
 * ShiChenListActivity. Last, it feeds a date beyond the almanac's range and checks that every
 * field is blanked.
 */
package com.draverix.calendar.huangli;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import com.draverix.calendar.Picker;
import com.draverix.calendar.R;
import com.draverix.calendar.ShiChenListActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The almanac tab shows a day's gan-zhi, yi/ji and gods from the almanac
 * database, steps a day, and opens the double-hour list.
 */
@RunWith(RobolectricTestRunner.class)
public class HuangLiDetailTest {

    /**
     * Casts the found view to TextView; an id missing from root makes the call fail with
     * NullPointerException.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void showsADayAndStepsOn() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        HuangLiDetail fragment = new HuangLiDetail();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        Calendar day = Calendar.getInstance();
        day.clear();
        // clear() zeroes the seconds and milliseconds first, so the instant is exactly 09:00 local
        // time on 15 January 2026.
        day.set(2026, Calendar.JANUARY, 15, 9, 0);
        Intent intent = new Intent("com.draverix.calendar.goto.huangli");
        intent.putExtra("date", day.getTimeInMillis());
        fragment.handleIntent(intent);

        View root = fragment.getView();
        assertEquals("乙巳年", text(root, R.id.lunar_year_text));
        assertEquals("己丑月", text(root, R.id.lunar_month_text));
        assertEquals("己丑日", text(root, R.id.lunar_day_text));
        assertEquals("冬月廿七", text(root, R.id.day));
        assertEquals(View.VISIBLE, root.findViewById(R.id.down_layout).getVisibility());
        assertFalse(text(root, R.id.yi).isEmpty());
        assertFalse(text(root, R.id.chongsha_text).isEmpty());
        assertTrue(text(root, R.id.shiershen_text).endsWith("日"));
        // Holds one entry per double hour, twelve in all.
        assertEquals(12, fragment.shiChenItems.size());
        // the shichen strip gets its height on the screen
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(root.findViewById(R.id.recycler_view).getHeight() > 0);

        // Next day: 16 January is 庚寅.
        root.findViewById(R.id.right_bt).performClick();
        assertEquals("庚寅日", text(root, R.id.lunar_day_text));

        // The click binding ignores a second click until the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        // The date title's picker: 6 February 2027 is 正月初一, a 丙辰 day.
        root.findViewById(R.id.time_title_text).performClick();
        Picker.pick(2027, 1, 5);
        assertEquals("正月初一", text(root, R.id.day));
        assertEquals("丙辰日", text(root, R.id.lunar_day_text));

        root.findViewById(R.id.shichen_layout).performClick();
        Intent list = shadowOf(host).getNextStartedActivity();
        assertEquals(ShiChenListActivity.class.getName(), list.getComponent().getClassName());
        // The list activity receives all twelve shichens as a serializable List extra.
        assertEquals(12, ((java.util.List<?>) list.getSerializableExtra("shichens")).size());

        // A day outside the almanac's window keeps none of the last day's values.
        day.set(2036, Calendar.MARCH, 1);
        intent.putExtra("date", day.getTimeInMillis());
        fragment.handleIntent(intent);
        assertEquals(View.VISIBLE, root.findViewById(R.id.no_yi_ji).getVisibility());
        // Joining the four fields checks that all of them are empty in a single assertion.
        assertEquals("", text(root, R.id.shiershen_text) + text(root, R.id.chongsha_text) + text(root, R.id.pzu_text) + text(root, R.id.xishen_text));
        // The first shichen map no longer carries a jishi value from the previous day.
        assertNull(fragment.shiChenList.get(0).get("jishi"));
    }
}
