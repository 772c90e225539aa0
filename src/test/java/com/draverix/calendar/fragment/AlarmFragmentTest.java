/*
 * Launches MainTab, switches to the tab behind tab_weather and clicks items in the fourth tab
 * fragment's tool list. It checks which screen each item starts and with which extras. The three
 * holiday items each open a HolidayActivity, which is built so its list can be checked. The
 * solar-term list's first entry must open the detail screen. Each click is read back through
 * getNextStartedActivity, so intents queued by the launch are drained first.
 */
package com.draverix.calendar.fragment;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.draverix.calendar.HolidayActivity;
import com.draverix.calendar.HolidayDetailActivity;
import com.draverix.calendar.MainTab;
import com.draverix.calendar.R;
import com.draverix.calendar.birthday.activity.BirthdayActivity;
import com.draverix.calendar.schedule.ScheduleList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmFragmentTest {

    /** The host has no media decoder: the solar-term sounds get a plain one-minute track. */
    @Before
    public void mediaHost() {
        // The arguments give a 60000 ms duration and a 0 ms preparation delay, so any data source
        // prepares at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }


    @Test
    public void toolItemsOpenTheirScreens() {
        MainTab main = Robolectric.buildActivity(MainTab.class).setup().get();
        main.findViewById(R.id.tab_weather).performClick();
        // Runs the work posted by the tab switch, so the fragment's view and list exist before
        // they are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // Drains every intent queued so far. Each later getNextStartedActivity then returns the
        // intent from the click just made.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // screens the launch itself opened
        }
        RecyclerView list = (RecyclerView) main.tabFragments[3].getView().findViewById(R.id.recycler_view);
        // The tool list holds 8 items. Items 0, 3 and 5 to 7 are clicked below.
        assertEquals(8, list.getAdapter().getItemCount());

        // Item 0 opens ScheduleList with the birthdayList flag set.
        list.getChildAt(0).performClick();
        Intent all = shadowOf(main).getNextStartedActivity();
        assertEquals(ScheduleList.class.getName(), all.getComponent().getClassName());
        assertTrue(all.getBooleanExtra("birthdayList", false));

        // Item 3 opens BirthdayActivity filtered to TYPE_MEMORIAL through "item_type".
        list.getChildAt(3).performClick();
        Intent memorial = shadowOf(main).getNextStartedActivity();
        assertEquals(BirthdayActivity.class.getName(), memorial.getComponent().getClassName());
        assertEquals(BirthdayActivity.TYPE_MEMORIAL, memorial.getIntExtra("item_type", -1));

        // 节日, 节气 and 法定假日 each show their own list.
        HolidayActivity[] holidays = new HolidayActivity[3];
        // A RecyclerView only creates children that fit its bounds. Laying it out tall makes items
        // 5 to 7 exist as children before they are clicked.
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < 3; i++) {
            list.getChildAt(5 + i).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(HolidayActivity.class.getName(), next.getComponent().getClassName());
            holidays[i] = Robolectric.buildActivity(HolidayActivity.class, next).setup().get();
        }
        // The first screen lists more than 10 festivals and the third is empty. The second shows
        // its entries through a SolarTermListFragment in list_layout instead.
        assertTrue(holidays[0].festivals.size() > 10);
        assertTrue(holidays[2].festivals.isEmpty());
        SolarTermListFragment terms = (SolarTermListFragment) holidays[1].getSupportFragmentManager().findFragmentById(R.id.list_layout);
        assertEquals(24, terms.solarTerms.size());
        // The term list also needs a measure and layout pass before its first child can be
        // clicked. That click must open HolidayDetailActivity for 立春, flagged as a solar term.
        terms.recyclerView.measure(0, 0);
        terms.recyclerView.layout(0, 0, 1080, 2000);
        terms.recyclerView.getChildAt(0).performClick();
        Intent detail = shadowOf(holidays[1]).getNextStartedActivity();
        assertEquals(HolidayDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("立春", detail.getStringExtra("name"));
        assertTrue(detail.getBooleanExtra("is_solar_term", false));
    }
}
