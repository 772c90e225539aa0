/*
 * Opens MainTab, switches to the calendar tab and checks MainFragment's month grid, the list
 * switch and the add-schedule button. The media player gets a fixed track first, because the
 * launch plays sounds. The test then waits on background loading before it clicks anything. It
 * finally drains the activities the launch itself started, so that the next started intent read
 * belongs to the add button.
 */
package app.news;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.draverix.calendar.AllEdit;
import com.draverix.calendar.Await;
import com.draverix.calendar.MainTab;
import com.draverix.calendar.Picker;
import com.draverix.calendar.R;
import com.draverix.calendar.WithAppServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Calendar;

import app.calendar.scroll.MonthView;
import app.prefs.CalendarPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest extends WithAppServer {

    /** The host has no media decoder: the solar-term sounds get a plain one-minute track. */
    @Before
    public void mediaHost() {
        // Every source reports a 60000 ms duration, so the prepared players have a known length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @Test
    public void calendarTabAddsSchedulesAndSwitchesTheList() throws Exception {
        MainTab main = Robolectric.buildActivity(MainTab.class).setup().get();
        main.findViewById(R.id.goto_one_layuot).performClick();
        // Runs the main looper's posted work, so the tab switch completes before the fragment is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // Index 1 of tabFragments is the calendar fragment that the tab click shows.
        final MainFragment calendar = (MainFragment) main.tabFragments[1];
        // the day's cards load in the background before the list can be switched
        Await.until(() -> calendar.calendarPager.getInfoContainer() != null);
        View root = calendar.rootView;
        // the month grid is tall enough for its rows: they do not overlap
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((MonthView) calendar.monthViewContainer.viewFlipper.getCurrentView()).getMarginTop() >= 0);
        // The back-to-today button stays invisible while today is the selected day.
        assertEquals(View.INVISIBLE, root.findViewById(R.id.back_today).getVisibility());

        boolean listShown = new CalendarPrefs(main).isScheduleListShown();
        root.findViewById(R.id.switch_schedule_icon).performClick();
        assertEquals(!listShown, new CalendarPrefs(main).isScheduleListShown());
        // The pref flips on each click. The add button is visible only when the schedule list is
        // now shown: VISIBLE if it was hidden before the click, GONE if it was shown.
        assertEquals(listShown ? View.GONE : View.VISIBLE, root.findViewById(R.id.add_schedule).getVisibility());

        // the month title's picker: 6 February 2025 (a past day, never today) becomes the selected day, and a new schedule starts on it
        root.findViewById(R.id.month).performClick();
        Picker.pick(2025, 1, 5);
        // Once a day other than today is selected, the back-to-today button appears.
        assertEquals(View.VISIBLE, root.findViewById(R.id.back_today).getVisibility());
        // Drains every intent started so far, so that the next one read is the add button's.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // screens the launch itself opened
        }
        root.findViewById(R.id.add_schedule).performClick();
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals(AllEdit.class.getName(), add.getComponent().getClassName());
        Calendar start = Calendar.getInstance();
        // The starttime extra is read in the default zone, so the year, month and day checks match
        // the picked date.
        start.setTimeInMillis(add.getLongExtra("starttime", 0));
        assertEquals(2025, start.get(Calendar.YEAR));
        assertEquals(Calendar.FEBRUARY, start.get(Calendar.MONTH));
        assertEquals(6, start.get(Calendar.DAY_OF_MONTH));
    }
}
