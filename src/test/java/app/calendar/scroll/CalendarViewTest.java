/*
 * Drives a CalendarView inside a bare AppCompatActivity and checks the items it builds for a fixed
 * day and the views its RecyclerView binds from them. Each test calls showDate or refresh first,
 * because view.items is read only after that. A test then reads view.items to find a card by its
 * type constant. Clicks on bound views are checked through the activity's started intents. Stored
 * data (ScheduleStore, XingZuoPrefs, CalendarPrefs) is written before the view is built or
 * refreshed, because the cards read it then.
 */
package app.calendar.scroll;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.calendar.model.ActionItem;
import app.calendar.model.CalendarItem;
import app.calendar.model.HolidayItem;
import app.calendar.model.ItemGroup;
import app.calendar.model.OptionItem;
import com.draverix.calendar.Layout;
import com.draverix.calendar.scheduledata.entities.Schedule;
import app.prefs.CalendarPrefs;
import app.prefs.XingZuoPrefs;
import app.schedule.json.ScheduleStore;
import com.draverix.calendar.AllEdit;
import com.draverix.calendar.HolidayActivity;
import com.draverix.calendar.HolidayDetailActivity;
import com.draverix.calendar.R;
import com.draverix.calendar.WithAppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home cards of a day: the almanac card with its lunar text and yi/ji, and the
 * festival card with the next four festivals and "more"; the day's schedule card; the horoscope
 * card.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarViewTest extends WithAppServer {

    @Test
    public void buildsAlmanacAndFestivalCards() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CalendarView view = new CalendarView(host);
        host.setContentView(view);
        Calendar day = Calendar.getInstance();
        // clear() zeroes the time fields, so the day is fixed at midnight and does not depend on
        // the moment the test runs.
        day.clear();
        day.set(2026, Calendar.JANUARY, 15);
        view.showDate(day);

        HolidayItem almanac = null;
        ItemGroup festivals = null;
        for (CalendarItem item : view.items) {
            if (item.getType() == CalendarItem.TYPE_LUNAR_DAY) almanac = (HolidayItem) item;
            if (item.getType() == CalendarItem.TYPE_ALMANAC) festivals = (ItemGroup) item;
        }
        assertNotNull(almanac);
        assertEquals("乙巳年冬月廿七", almanac.getTag());
        assertTrue(almanac.getExtra().startsWith("乙巳(蛇)年"));
        assertTrue(almanac.getExtra().contains("己丑月 己丑日"));
        assertTrue(!"暂无".equals(almanac.getWorkInfo()));

        assertNotNull(festivals);
        List<String> names = new ArrayList<>();
        for (ItemGroup.Event event : festivals.getItems()) names.add(event.getName());
        // On 15 January 2026 the next four festivals, in date order, are exactly these names. A
        // fifth entry or a different order would fail the string comparison.
        assertEquals("[大寒, 腊八节, 立春, 小年]", names.toString());

        RecyclerView list = view.recyclerView;
        // The cards are looked up among the list's children, so the list must be laid out tall
        // enough that the card holding more_button is created as a child.
        Layout.of(list, 20000);
        View more = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View found = list.getChildAt(i).findViewById(R.id.more_button);
            if (found != null) more = found;
        }
        assertNotNull(more);
        more.performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(HolidayActivity.class.getName(), next.getComponent().getClassName());

        // a tap on a festival's name lands on the nearest clickable view around it: that festival
        View tapped = more.getRootView().findViewById(R.id.holiday_text);
        // The festival's text view is not clickable itself, so the loop climbs parents until it
        // reaches the clickable row that handles the tap.
        while (!tapped.isClickable()) {
            tapped = (View) tapped.getParent();
        }
        tapped.performClick();
        next = shadowOf(host).getNextStartedActivity();
        assertEquals(HolidayDetailActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void showsTheDaySchedulesAndAddsOne() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(2026, Calendar.MARCH, 10);
        Schedule schedule = new Schedule();
        schedule.setTitle("牙医复诊");
        // 10 × 3600 × 1000 = 36,000,000 ms puts the schedule at 10:00 on the cleared day, so it
        // falls inside that day's range.
        schedule.startTime = day.getTimeInMillis() + 10 * 3600 * 1000L;
        // The schedule is stored before the view is created, because showDate reads the store.
        new ScheduleStore(host).insert(schedule);

        CalendarView view = new CalendarView(host);
        host.setContentView(view);
        view.showDate(day);
        OptionItem today = null;
        for (CalendarItem item : view.items) {
            if (item.getType() == CalendarItem.TYPE_SOLAR) today = (OptionItem) item;
        }
        assertNotNull(today);
        // The solar card's options hold that day's schedules, and only the one inserted above
        // exists.
        assertEquals(1, today.getOptions().size());

        RecyclerView list = view.recyclerView;
        Layout.of(list, 20000);
        View card = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.schedule_title_text) != null) card = list.getChildAt(i);
        }
        assertNotNull(card);
        assertEquals("今日事件(1)", ((TextView) card.findViewById(R.id.schedule_title_text)).getText().toString());
        RecyclerView rows = (RecyclerView) card.findViewById(R.id.recycler_view);
        Layout.of(rows, 5000);
        assertEquals(1, rows.getChildCount());
        assertEquals("牙医复诊", ((TextView) rows.getChildAt(0).findViewById(R.id.title)).getText().toString());

        card.findViewById(R.id.add_schedule).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(AllEdit.class.getName(), next.getComponent().getClassName());
        // The new schedule's start time is the selected day at midnight, which is the same
        // millisecond value as the cleared day.
        assertEquals(day.getTimeInMillis(), next.getLongExtra("starttime", 0));
    }

    /**
     * Returns the sign name of the TYPE_EXTRA card, or null when no such card is in the list.
     */
    private static String horoscope(CalendarView view) {
        for (CalendarItem item : view.items) {
            if (item.getType() == CalendarItem.TYPE_EXTRA) return ((ActionItem) item).getPrimaryText();
        }
        return null;
    }

    @Test
    public void horoscopeCardFollowsTheChosenSignAndItsSetting() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Position 4 is expected to show 狮子座 and position 2 to show 双子座, so the stored position is
        // an index into the sign list.
        new XingZuoPrefs(host).setPosition(4);
        CalendarView view = new CalendarView(host);
        assertEquals("狮子座", horoscope(view));
        // what MainTab asks for after the sign chooser's result
        new XingZuoPrefs(host).setPosition(2);
        view.refresh(16);
        assertEquals("双子座", horoscope(view));
        new CalendarPrefs(host).setFirstShowXingzuo(false);
        // With the first-show flag off, the refresh drops the horoscope card altogether.
        view.refresh(Integer.MAX_VALUE);
        assertNull(horoscope(view));
    }
}
