/*
 * Builds one day's almanac and its twelve hours through AlmanacUtil and checks the first hour's
 * name and verdict. It then passes the same list to ShiChenListActivity as an extra, along with a
 * selected index, and checks that the row at that index shows that hour's name and its yi text.
 */
package com.draverix.calendar;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.util.Calendar;
import java.util.List;

import almanac.AlmanacUtil;
import almanac2.DayAlmanac;
import almanac2.HuangliEntry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The twelve double hours of a day, built from the almanac database, listed with the
 * selected one marked.
 */
@RunWith(RobolectricTestRunner.class)
public class ShiChenListActivityTest {

    @Test
    public void listsTheTwelveHoursOfADay() {
        Calendar day = Calendar.getInstance();
        // clear() zeroes every field, the time of day included, so the day is exactly midnight
        // with nothing left over from the current time.
        day.clear();
        day.set(2026, Calendar.JANUARY, 15);
        // 15 January 2026 is a 己丑 day, so its 子 hour is 甲子.
        DayAlmanac almanac = AlmanacUtil.buildDayInfo(day, "己", "丑");
        assertNotNull(almanac);
        List<HuangliEntry> hours = AlmanacUtil.buildHourList(RuntimeEnvironment.getApplication(), day, almanac);
        assertEquals(12, hours.size());
        assertEquals("甲子", hours.get(0).getSc());
        assertTrue(hours.get(0).getJiXiong().equals("吉") || hours.get(0).getJiXiong().equals("凶"));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShiChenListActivity.class);
        // The cast only picks the Serializable overload of putExtra, so the list object returned
        // at runtime has to be serializable itself.
        intent.putExtra("shichens", (Serializable) hours);
        // Index 3 is the fourth hour. With 甲子 at index 0 and the stem and branch each moving one
        // step per hour, index 3 is 丁卯, which the row check below expects.
        intent.putExtra("sel", 3);
        ShiChenListActivity activity = Robolectric.buildActivity(ShiChenListActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(12, list.getAdapter().getItemCount());
        // getChildAt only sees rows that the RecyclerView has laid out, so the list is laid out
        // first. The tall height leaves room for the row at index 3.
        Layout.of(list, 20000);
        TextView name = list.getChildAt(3).findViewById(R.id.shichen_name);
        assertTrue(name.getText().toString().startsWith("丁卯时"));
        assertEquals(hours.get(3).getYi(), ((TextView) list.getChildAt(3).findViewById(R.id.shichen_yi)).getText().toString());
    }
}
