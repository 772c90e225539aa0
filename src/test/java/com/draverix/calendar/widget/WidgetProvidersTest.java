/*
 * Robolectric tests for the home-screen widget providers. Each test creates a widget through
 * ShadowAppWidgetManager, which runs the provider and inflates its RemoteViews, and then reads
 * texts, colours and click intents from that view. Data the widgets draw on (stored cities,
 * schedules, birthdays, colour settings) is written first. Paging and refresh actions are sent as
 * explicit broadcasts or direct onReceive calls, with the main looper idled so the redraw happens
 * before the check. One test shifts the default time zone to reach early January and restores it
 * in a finally block.
 */
package com.draverix.calendar.widget;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draverix.calendar.Await;
import com.draverix.calendar.R;
import com.draverix.calendar.receiver.WidgetReceiver;
import com.draverix.calendar.scheduledata.entities.Schedule;
import com.draverix.calendar.WithAppServer;
import com.draverix.calendar.birthday.activity.BirthdayActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import almanac.LunarCalendar;

import app.birthday2.BirthdayDatabase;
import app.calendar.reminder.DateUtils;
import app.feedback.LunarDateUtil;
import app.prefs.WidgetConfigStore;
import app.schedule.json.ScheduleStore;
import app.weather.CityStore;
import app.weather.WeatherResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WidgetProvidersTest extends WithAppServer {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * True when text starts with any name in the solar_term array. A prefix test, because the
     * shown text can carry more after the name, such as a pentad.
     */
    private static boolean isTermName(Application app, String text) {
        for (String term : app.getResources().getStringArray(R.array.solar_term)) {
            if (text.startsWith(term)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void solarTerm1x1ShowsTheCurrentTerm() {
        int id = widgets.createWidget(Widget1x11.class, R.layout.widget_1x11_layout);
        View view = widgets.getViewFor(id);
        // The shown text doubles as the failure message, so a failing run reports what was
        // displayed.
        assertTrue(text(view, R.id.jieqi_text), isTermName(app, text(view, R.id.jieqi_text)));
        assertEquals(LunarDateUtil.chineseMonthDayFormat.format(Calendar.getInstance().getTime()), text(view, R.id.data_solar_text));
    }

    @Test
    public void onTheFirstDaysOfJanuaryTermWidgetsShowLastDecembersTermAndPentad() {
        // A default zone shifted by whole days makes today 2 January (at most 24 days away).
        TimeZone zone = TimeZone.getDefault();
        Calendar now = Calendar.getInstance();
        Calendar second = (Calendar) now.clone();
        // The target is 2 January of this year when it is January now, otherwise of next year.
        second.set(now.get(Calendar.YEAR) + (now.get(Calendar.MONTH) == Calendar.JANUARY ? 0 : 1), Calendar.JANUARY, 2);
        // Clamped to ±24 days because the offset is an int of milliseconds: 24 days is
        // 2,073,600,000 ms, under Integer.MAX_VALUE, while 25 would overflow. From farther away
        // today only moves 24 days nearer; the expected text is computed from whatever today
        // becomes, so the assertions hold either way.
        long days = Math.max(-24, Math.min(24, LunarDateUtil.daysBetween(now, second)));
        // The new zone is the real offset plus the shift; on 10 December, daysBetween gives 23 and
        // the zone runs 23 days ahead, so Calendar.getInstance reads 2 January.
        TimeZone.setDefault(new SimpleTimeZone(zone.getOffset(now.getTimeInMillis()) + (int) (days * 86400000L), "Shifted"));
        try {
            // the last term on or before today, and its pentad from the days since it began
            Calendar today = Calendar.getInstance();
            // Fallback used when none of this year's 24 terms has begun by today: last year's term
            // 23.
            Calendar start = LunarCalendar.getSolarTermDate(today.get(Calendar.YEAR) - 1, 23);
            String term = LunarCalendar.TERM_NAMES[23];
            // Later indices overwrite earlier ones, so the last term dated on or before today
            // wins, given that a year's term dates rise with the index.
            for (int i = 0; i < 24; i++) {
                if (LunarDateUtil.daysBetween(LunarCalendar.getSolarTermDate(today.get(Calendar.YEAR), i), today) >= 0) {
                    start = LunarCalendar.getSolarTermDate(today.get(Calendar.YEAR), i);
                    term = LunarCalendar.TERM_NAMES[i];
                }
            }
            // Pentad index is days since the term began divided by 5, capped at 2: days 0–4 give
            // 初候, 5–9 二候, 10 on 三候; 12 days in gives 12 / 5 = 2.
            String shown = term + "・" + new String[]{"初候", "二候", "三候"}[Math.min(2, LunarDateUtil.daysBetween(start, today) / 5)];

            View solarTerm = widgets.getViewFor(widgets.createWidget(WidgetSolarTerm4x2.class, R.layout.widget_solar_term_4x2_layout));
            assertEquals(shown, text(solarTerm, R.id.jieqi_text));
            assertEquals(shown, text(widgets.getViewFor(widgets.createWidget(Widget1x11.class, R.layout.widget_1x11_layout)), R.id.jieqi_text));
            // The huangli month widget wraps the term in brackets and appends the 4x2 widget's
            // hou_text, so the two must agree.
            assertEquals("[" + term + "]・" + text(solarTerm, R.id.hou_text),
                    text(widgets.getViewFor(widgets.createWidget(WidgetMonthHuangLi4x4.class, R.layout.widget_huangli_4x3_layout)), R.id.current_jieqi_text));
        } finally {
            // Restoring in finally keeps later tests in this JVM on the real zone even when an
            // assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void solarTerm2x2ShowsDayAndTerm() {
        int id = widgets.createWidget(Widget2x2.class, R.layout.widget_2x2_layout);
        View view = widgets.getViewFor(id);
        assertEquals(DateUtils.fillZero(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)), text(view, R.id.day_text));
        assertTrue(text(view, R.id.jieqi_text), isTermName(app, text(view, R.id.jieqi_text)));
    }

    @Test
    public void solarTerm4x2ShowsDayAndTerm() {
        int id = widgets.createWidget(WidgetSolarTerm4x2.class, R.layout.widget_solar_term_4x2_layout);
        View view = widgets.getViewFor(id);
        assertEquals(DateUtils.fillZero(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)), text(view, R.id.day_text));
        assertTrue(text(view, R.id.jieqi_text), isTermName(app, text(view, R.id.jieqi_text)));
    }

    @Test
    public void month4x3PagesBackAndForth() {
        int id = widgets.createWidget(Widget4x4.class, R.layout.widget_4x3_layout);
        Calendar month = Calendar.getInstance();
        assertEquals(LunarDateUtil.monthFormat.format(month.getTime()), text(widgets.getViewFor(id), R.id.year_month_text));

        // Paging goes out as an explicit broadcast to the provider, and idling the looper delivers
        // it before the check.
        app.sendBroadcast(new Intent(Widget4x4.ACTION_NEXT_MONTH).setClass(app, Widget4x4.class));
        shadowOf(Looper.getMainLooper()).idle();
        month.add(Calendar.MONTH, 1);
        assertEquals(LunarDateUtil.monthFormat.format(month.getTime()), text(widgets.getViewFor(id), R.id.year_month_text));

        app.sendBroadcast(new Intent(Widget4x4.ACTION_LAST_MONTH).setClass(app, Widget4x4.class));
        // Two LAST_MONTH after one NEXT_MONTH leave the widget one month before today;
        // Calendar.add gives the expected month across a year boundary as well.
        app.sendBroadcast(new Intent(Widget4x4.ACTION_LAST_MONTH).setClass(app, Widget4x4.class));
        shadowOf(Looper.getMainLooper()).idle();
        month.add(Calendar.MONTH, -2);
        assertEquals(LunarDateUtil.monthFormat.format(month.getTime()), text(widgets.getViewFor(id), R.id.year_month_text));
    }

    @Test
    public void month4x3RefreshFetchesTheCityAndKeepsTheShownMonth() throws Exception {
        CityStore.addCities(app, Arrays.asList("886"), System.currentTimeMillis());
        int id = widgets.createWidget(Widget4x4.class, R.layout.widget_4x3_layout);
        app.sendBroadcast(new Intent(Widget4x4.ACTION_NEXT_MONTH).setClass(app, Widget4x4.class));
        shadowOf(Looper.getMainLooper()).idle();
        Calendar month = Calendar.getInstance();
        month.add(Calendar.MONTH, 1);
        // The month grid's first child is kept so the redraw shows up as a different child object.
        View shownMonth = ((ViewGroup) widgets.getViewFor(id).findViewById(R.id.month)).getChildAt(0);
        // Android hands each broadcast to a new receiver object.
        new Widget4x4().onReceive(app, new Intent(Widget4x4.ACTION_REFRESH).setClass(app, Widget4x4.class));
        awaitWeatherRequestFor886();
        // redrawn once the weather is fetched, still on the month paged to
        Await.until(() -> ((ViewGroup) widgets.getViewFor(id).findViewById(R.id.month)).getChildAt(0) != shownMonth);
        // A fresh Widget4x4 handled the refresh, so the paged-to month must be kept outside the
        // receiver object for this to pass.
        assertEquals(LunarDateUtil.monthFormat.format(month.getTime()), text(widgets.getViewFor(id), R.id.year_month_text));
    }

    @Test
    public void month4x3CountsTodaysPendingAndDoneSchedules() {
        ScheduleStore store = new ScheduleStore(app);
        // Two pending schedules and one completed, all starting now, hence the expected counts 2
        // and 1.
        for (boolean done : new boolean[]{false, false, true}) {
            Schedule schedule = new Schedule();
            schedule.setTitle("开会");
            schedule.setStartTime(new Date());
            schedule.setCheckCompleted(done);
            store.insert(schedule);
        }
        View view = widgets.getViewFor(widgets.createWidget(Widget4x4.class, R.layout.widget_4x3_layout));
        assertEquals("2", text(view, R.id.todo_num));
        assertEquals("1", text(view, R.id.finish_num));
    }

    @Test
    public void huangliMonthShowsTheLunarMonth() {
        int id = widgets.createWidget(WidgetMonthHuangLi4x4.class, R.layout.widget_huangli_4x3_layout);
        View view = widgets.getViewFor(id);
        assertEquals(LunarDateUtil.formatLunarMonth(Calendar.getInstance().getTime()), text(view, R.id.month_text));
        // Only checked as non-empty; the exact term text is covered by the January test.
        assertFalse(text(view, R.id.current_jieqi_text).isEmpty());
    }

    @Test
    public void weatherMonthShowsTheStoredCityWeather() {
        // The city is stored before the widget exists, so its first draw already includes the
        // weather block and city name.
        CityStore.addCities(app, Arrays.asList("2"), System.currentTimeMillis());
        int id = widgets.createWidget(WidgetWeatherMonth4x2.class, R.layout.widget_weather_month_4x2_layout);
        View view = widgets.getViewFor(id);
        assertEquals("北京", text(view, R.id.city));
        assertEquals(CityStore.getCurrentCity(app).getCurrentConditions().getTemp(), text(view, R.id.curr_temp));
        assertEquals(View.VISIBLE, view.findViewById(R.id.weather_info_layout).getVisibility());
    }

    @Test
    public void weatherMonthAndSolarTermTapsOpenTheirOwnTabs() {
        View month = widgets.getViewFor(widgets.createWidget(WidgetWeatherMonth4x2.class, R.layout.widget_weather_month_4x2_layout));
        View term = widgets.getViewFor(widgets.createWidget(WidgetSolarTerm4x2.class, R.layout.widget_solar_term_4x2_layout));
        month.findViewById(R.id.week_layout).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        // Each widget's tap opens the app with only its own flag: goto_calendar for the month
        // widget, goto_jieqi for the solar-term one.
        assertTrue(opened.getBooleanExtra("goto_calendar", false));
        assertFalse(opened.hasExtra("goto_jieqi"));
        term.findViewById(R.id.item_layout).performClick();
        opened = shadowOf(app).getNextStartedActivity();
        assertTrue(opened.getBooleanExtra("goto_jieqi", false));
        assertFalse(opened.hasExtra("goto_calendar"));
    }

    @Test
    public void weatherScheduleShowsClockDateAndWeather() {
        CityStore.addCities(app, Arrays.asList("39"), System.currentTimeMillis());
        int id = widgets.createWidget(WidgetWeatherSchedule4x2.class, R.layout.widget_weather_schedule_clock_4x2_layout);
        View view = widgets.getViewFor(id);
        assertTrue(text(view, R.id.date_week_text), text(view, R.id.date_week_text).startsWith(DateUtils.getTodayDate()));
        assertEquals("上海", text(view, R.id.city));
        // Once the home screen shows it, the clock keeps the time by itself.
        view.findViewById(R.id.time).onVisibilityAggregated(true);
        assertTrue(text(view, R.id.time), text(view, R.id.time).matches("\\d\\d:\\d\\d"));
    }

    @Test
    public void weatherScheduleNamesTodaysBirthday() {
        BirthdayActivityTest.freshStores();
        Calendar born = Calendar.getInstance();
        // Born exactly 28 years before today, so today's text must name a 28th birthday.
        born.add(Calendar.YEAR, -28);
        BirthdayDatabase.getInstance(app).insert(BirthdayActivityTest.record("张三", 0, born, "S"));
        View view = widgets.getViewFor(widgets.createWidget(WidgetWeatherSchedule4x2.class, R.layout.widget_weather_schedule_clock_4x2_layout));
        assertTrue(text(view, R.id.schedule_text), text(view, R.id.schedule_text).contains("今天:今天是张三的28岁生日"));
    }

    @Test
    public void weatherScheduleShowsACityWhoseWeatherCameWithoutAqi() {
        WeatherResponse weather = CityStore.fetchWeather("39");
        // Blanking the AQI before saving checks that the widget still draws a city whose AQI is
        // empty.
        weather.getCurrentConditions().aqi = "";
        new CityStore(app).saveCity(weather);
        View view = widgets.getViewFor(widgets.createWidget(WidgetWeatherSchedule4x2.class, R.layout.widget_weather_schedule_clock_4x2_layout));
        assertEquals("上海", text(view, R.id.city));
    }

    @Test
    public void weatherMonthRefreshFetchesTheCityAgain() throws Exception {
        CityStore.addCities(app, Arrays.asList("886"), System.currentTimeMillis());
        widgets.createWidget(WidgetWeatherMonth4x2.class, R.layout.widget_weather_month_4x2_layout);
        app.sendBroadcast(new Intent(WidgetWeatherMonth4x2.ACTION_REFRESH).setClass(app, WidgetWeatherMonth4x2.class));
        awaitWeatherRequestFor886();
    }

    /**
     * Polls the recorded broadcasts until one carries the weather-update action with cityid 886;
     * the refresh tests treat that as proof the city was fetched again.
     */
    private void awaitWeatherRequestFor886() throws Exception {
        Await.until(() -> {
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                if ("com.draverix.calendar.weather.action.weather.update".equals(sent.getAction())
                        && "886".equals(sent.getStringExtra("cityid"))) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void receiverRedrawsWidgetsOnDateChange() {
        int id = widgets.createWidget(Widget1x1.class, R.layout.widget_1x1_layout);
        // The colour changes in the store after the first draw, so only a redraw by the receiver
        // can give the day text that colour.
        new WidgetConfigStore(app).setFontColor("#E25C5C");
        new WidgetReceiver().onReceive(app, new Intent(Intent.ACTION_DATE_CHANGED));
        // 0xFFE25C5C is the stored #E25C5C as an opaque ARGB int.
        assertEquals(0xFFE25C5C, ((TextView) widgets.getViewFor(id).findViewById(R.id.widget_day)).getCurrentTextColor());
    }
}
