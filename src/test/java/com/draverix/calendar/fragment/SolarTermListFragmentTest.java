/*
 * Hosts a SolarTermListFragment in a bare activity and checks several things. Its solarTerms list
 * runs from 立春 this year to a 大寒 dated next year. The lunar-year header contains a • separator.
 * onItemClick starts HolidayDetailActivity with a formatted date extra.
 */
package com.draverix.calendar.fragment;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import almanac.LunarCalendar;
import com.draverix.calendar.HolidayDetailActivity;
import com.draverix.calendar.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The two-column term grid runs from this year's 立春 to next year's 大寒 and opens a term's
 * detail.
 */
@RunWith(RobolectricTestRunner.class)
public class SolarTermListFragmentTest {

    @Test
    public void gridOfTermsOpensDetail() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SolarTermListFragment fragment = new SolarTermListFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        assertEquals(24, fragment.solarTerms.size());
        assertEquals("立春", fragment.solarTerms.get(0).getName());
        assertEquals("大寒", fragment.solarTerms.get(23).getName());
        int year = Calendar.getInstance().get(Calendar.YEAR);
        // The last entry, 大寒, is expected to carry next year's date, which is one past the current
        // year.
        assertEquals(year + 1, fragment.solarTerms.get(23).getDate().get(Calendar.YEAR));
        String lunarYear = ((TextView) fragment.getView().findViewById(R.id.lunar_year_text)).getText().toString();
        assertTrue(lunarYear.contains("•"));

        // getSolarTermDate(year, 2) supplies the date passed to the click.
        Calendar date = LunarCalendar.getSolarTermDate(year, 2);
        fragment.onItemClick("立春", "desc", date);
        Intent detail = shadowOf(host).getNextStartedActivity();
        assertEquals(HolidayDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The expected text zero-pads the day by hand, so day 4 gives 02月04日; this form holds only
        // for days 1 to 9.
        assertEquals("02月0" + date.get(Calendar.DAY_OF_MONTH) + "日", detail.getStringExtra("date"));
    }
}
