/*
 * Exercises MainTab's five tabs and what switches them: clicks, widgets, broadcasts and activity
 * results, along with the dialogs, toasts and server-backed data shown on them. launch builds and
 * resumes the activity and idles the main looper, and select clicks a tab and idles again. Await
 * covers work that ends on background threads or needs the server.
 */
package com.draverix.calendar;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import app.calendar.model.CalendarItem;
import app.calendar.model.LunarDayInfo;
import app.calendar.reminder.ZodiacInfoLoader;
import app.news.MainFragment;
import com.draverix.calendar.weather.WeatherActivity;
import com.draverix.calendar.weather.WeatherAddCity;
import com.draverix.calendar.widget.Widget1x1;
import com.draverix.calendar.widget.WidgetMonthHuangLi4x4;
import app.adapter.AppSpreadAdapter;
import app.news.SettingsFragment;
import app.prefs.AlarmPrefs;
import app.prefs.CalendarPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainTabTest extends WithAppServer {

    /** The host has no media decoder: the solar-term sounds get a plain one-minute track. */
    @Before
    public void mediaHost() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }


    /**
     * The view to click for each tab, indexed in the same order as currentTab and tabFragments, 0
     * to 4.
     */
    private static final int[] TABS = {R.id.tab_jieqi, R.id.goto_one_layuot, R.id.goto_two_layuot, R.id.tab_weather, R.id.goto_four_layout};

    private static MainTab launch() {
        MainTab main = Robolectric.buildActivity(MainTab.class).setup().get();
        // Idling runs work posted during setup, such as fragment transactions, before a test
        // inspects the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static void select(MainTab main, int tab) {
        main.findViewById(TABS[tab]).performClick();
        // The click's fragment changes are committed only once the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachTabShowsItsFragment() {
        MainTab main = launch();
        assertEquals(0, main.currentTab);
        // Visiting 1 to 4 and then 0 switches away from the first tab and back to it.
        for (int tab : new int[]{1, 2, 3, 4, 0}) {
            select(main, tab);
            assertEquals(tab, main.currentTab);
            assertTrue(main.findViewById(TABS[tab]).isSelected());
            for (int i = 0; i < 5; i++) {
                Fragment fragment = main.tabFragments[i];
                // Exactly one fragment, the selected one, may be both added and not hidden.
                assertEquals(i == tab, fragment.isAdded() && !fragment.isHidden());
            }
        }
    }

    @Test
    public void visitorModeKeepsToTheCalendarTab() {
        MainTab main = launch();
        select(main, 1);
        // Visitor mode is turned on after the calendar tab is open, so the next click is the one
        // refused: the tab stays 1 and a dialog shows.
        new CalendarPrefs(main).setVisitorMode(true);
        select(main, 2);
        assertEquals(1, main.currentTab);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void guideShowsOnTheFirstCalendarVisitOnly() {
        MainTab main = launch();
        select(main, 1);
        // Running 400 ms of looper time gives the guide time to show; its img view tells it apart
        // from other dialogs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        Dialog guide = ShadowDialog.getLatestDialog();
        assertNotNull(guide.findViewById(R.id.img));
        assertFalse(new CalendarPrefs(main).isFirstInCalendar());
        guide.dismiss();
        select(main, 0);
        select(main, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // No new dialog on the second visit: the latest is still the dismissed guide.
        assertEquals(guide, ShadowDialog.getLatestDialog());
    }

    @Test
    public void backTwiceExits() {
        MainTab main = launch();
        main.onBackPressed();
        // The first press only warns; the second, with no delay between, finishes.
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void newerServerVersionOpensTheUpdateDialog() throws Exception {
        // an installed build older than the stand-in server's version code 38
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.draverix.calendar").versionCode = 12;
        final MainTab main = launch();
        final Intent[] update = {null};
        Await.until(() -> {
            Intent next;
            // Every started activity is drained on each round, since others may be started before
            // the update dialog, and only the UpdateDialog intent is kept.
            while ((next = shadowOf(main).getNextStartedActivity()) != null) {
                if (UpdateDialog.class.getName().equals(next.getComponent().getClassName())) {
                    update[0] = next;
                }
            }
            return update[0] != null;
        });
        // The server's version code arrives as a string extra.
        assertTrue(update[0].getStringExtra("apkUrl").endsWith("/apk/calendar_1.1.apk"));
        assertEquals("38", update[0].getStringExtra("highVersion"));
    }

    @Test
    public void recommendedAppsShowDownloadProgressUntilCompleteInTheSettingsTab() throws Exception {
        MainTab main = launch();
        final SettingsFragment settings = (SettingsFragment) main.tabFragments[4];
        // The recommended list loads asynchronously as soon as MainTab starts, before its tab is
        // shown.
        Await.until(() -> settings.recommendApps.size() > 0);
        assertEquals("天气预报", settings.recommendApps.get(0).name);
        select(main, 4);
        // A progress broadcast for row 0 at 50 shows that row's progress view; the complete
        // broadcast hides it again.
        Intent progress = new Intent("com.draverix.calendar.download.update");
        progress.putExtra("position", 0);
        progress.putExtra("result", 50);
        main.sendBroadcast(progress);
        shadowOf(Looper.getMainLooper()).idle();
        AppSpreadAdapter.AppViewHolder row = (AppSpreadAdapter.AppViewHolder) settings.recyclerView.findViewHolderForAdapterPosition(0);
        assertEquals(View.VISIBLE, row.progressView.getVisibility());
        main.sendBroadcast(new Intent("com.draverix.calendar.download.complete").putExtra("position", 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The holder is looked up again after the broadcast, as the row may have been rebound.
        row = (AppSpreadAdapter.AppViewHolder) settings.recyclerView.findViewHolderForAdapterPosition(0);
        assertEquals(View.GONE, row.progressView.getVisibility());
    }

    @Test
    public void widgetClicksOpenTheTabTheyName() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The 1x1 widget's click starts MainTab through the application, which opens on tab 1.
        widgets.getViewFor(widgets.createWidget(Widget1x1.class, R.layout.widget_1x1_layout)).findViewById(R.id.img).performClick();
        ActivityController<MainTab> main = Robolectric.buildActivity(MainTab.class, shadowOf(app).getNextStartedActivity()).setup();
        assertEquals(1, main.get().currentTab);
        widgets.getViewFor(widgets.createWidget(WidgetMonthHuangLi4x4.class, R.layout.widget_huangli_4x3_layout))
                .findViewById(R.id.huangli_yi_layout).performClick();
        // The almanac widget's intent is delivered to the running activity with newIntent, so the
        // switch to tab 2 happens in place.
        main.newIntent(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, main.get().currentTab);
        assertTrue(main.get().tabFragments[2].isVisible());
    }

    @Test
    public void cityAddedOnTheWeatherScreenShowsOnTheCalendarCard() throws Exception {
        MainTab main = launch();
        select(main, 1);
        final MainFragment calendar = (MainFragment) main.tabFragments[1];
        Await.until(() -> calendar.calendarPager.getInfoContainer() != null);
        shadowOf(Looper.getMainLooper()).idle();
        // with no city the card offers 添加城市 and shows none of a city's values
        View card = calendar.calendarPager.getInfoContainer().findViewById(R.id.weather_layout);
        assertEquals("添加城市", ((TextView) card.findViewById(R.id.no_weather)).getText().toString());
        assertFalse(card.findViewById(R.id.city).isShown());
        // The city is added the way WeatherAddCity returns it, through WeatherActivity's result.
        WeatherActivity weather = Robolectric.buildActivity(WeatherActivity.class).setup().get();
        weather.onActivityResult(WeatherAddCity.REQUEST_ADD_CITY, WeatherAddCity.RESULT_CITY_SELECTED,
                new Intent().putExtra("city", "深圳").putExtra("cityid", "892"));
        // The wait ends when the TYPE_TODAY item, cast to LunarDayInfo, passes isRestDay, has
        // getSolarDate equal to 深圳 and has a non-null getNote; a today item that fails ends that
        // round with false.
        Await.until(() -> {
            for (CalendarItem item : calendar.calendarPager.getInfoContainer().items) {
                if (item.getType() == CalendarItem.TYPE_TODAY && ((LunarDayInfo) item).isRestDay()) {
                    return "深圳".equals(((LunarDayInfo) item).getSolarDate()) && ((LunarDayInfo) item).getNote() != null;
                }
            }
            return false;
        });
    }

    @Test
    public void monthCollapsedToTheWeekShowsTheWeekStrip() throws Exception {
        MainTab main = launch();
        select(main, 1);
        final MainFragment calendar = (MainFragment) main.tabFragments[1];
        // the pager reaches its range once the cards below the grid are laid out
        Await.until(() -> {
            calendar.calendarPager.scrollTo(0, calendar.calendarPager.getScrollRange());
            return calendar.calendarPager.getScrollY() == calendar.calendarPager.getScrollRange();
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // the last steps of a scroll up to the range leave the week strip fully in place
        calendar.calendarPager.scrollTo(0, calendar.calendarPager.getScrollRange() - 10);
        calendar.calendarPager.scrollTo(0, calendar.calendarPager.getScrollRange());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(calendar.weekContainer.isShown());
        assertEquals(0, calendar.weekDateLayout.getScrollY());
        calendar.calendarPager.scrollTo(0, 0);
        // Scrolling back to the top hides the strip at once, with no looper time.
        assertFalse(calendar.weekContainer.isShown());
    }

    @Test
    public void downloadFailureReachesTheSettingsTab() {
        MainTab main = launch();
        select(main, 4);
        Intent fail = new Intent("com.draverix.calendar.download.fail");
        fail.putExtra("position", 0);
        main.sendBroadcast(fail);
        shadowOf(Looper.getMainLooper()).idle();
        // A fail broadcast for row 0 shows the download_fail text as a toast.
        assertEquals(main.getString(R.string.download_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chosenSignIsFetchedUnderItsEnglishName() throws Exception {
        final MainTab main = launch();
        // Request code 1 with pos 4 selects a sign; the wait checks that the info for leo, the
        // expected key of position 4, was fetched.
        main.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("pos", 4));
        Await.until(() -> ZodiacInfoLoader.getInfo(main, "leo", 1) != null);
    }

    @Test
    public void alertTimeResultShowsInSettings() {
        MainTab main = launch();
        select(main, 4);
        // 7 h 30 min in seconds: 7*3600 + 30*60 = 27000, which the settings row shows as 07:30.
        new AlarmPrefs(main).setDefaultTime(7 * 3600 + 30 * 60);
        // The time is saved before request code 2 returns, so the row can read it when the result
        // arrives.
        main.onActivityResult(2, Activity.RESULT_OK, new Intent());
        SettingsFragment settings = (SettingsFragment) main.tabFragments[4];
        assertEquals("07:30", ((TextView) settings.rootView.findViewById(R.id.more_item_right_first_text)).getText().toString());
    }

    @Test
    public void almanacBroadcastSwitchesToTheAlmanacTab() {
        MainTab main = launch();
        // The broadcast carries the current time as the day to show and switches to tab 2 without
        // a click.
        main.sendBroadcast(new Intent("com.draverix.calendar.goto.huangli").putExtra("date", System.currentTimeMillis()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, main.currentTab);
        assertTrue(main.tabFragments[2].isVisible());
    }

    @Test
    public void almanacCardOfAPickedDayOpensThatDayOnTheAlmanacTab() throws Exception {
        MainTab main = launch();
        select(main, 1);
        final MainFragment calendar = (MainFragment) main.tabFragments[1];
        Await.until(() -> calendar.calendarPager.getInfoContainer() != null);
        // Tapping the month title opens the date picker that Picker.pick then sets.
        calendar.rootView.findViewById(R.id.month).performClick();
        Picker.pick(2025, 1, 5); // 6 February 2025, 正月初九
        final View list = calendar.calendarPager.getInfoContainer().recyclerView;
        Await.until(() -> list.findViewById(R.id.huangli_layout) != null);
        list.findViewById(R.id.huangli_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, main.currentTab);
        // The almanac tab shows the picked day's lunar date, not today's.
        assertEquals("正月初九", ((TextView) main.tabFragments[2].getView().findViewById(R.id.day)).getText().toString());
    }

    @Test
    public void ratingPromptShowsOnTheSecondLaunch() {
        // An open count of 1 makes this launch the second; launching raises it to 2.
        new CalendarPrefs(RuntimeEnvironment.getApplication()).setOpenCount(1);
        MainTab main = launch();
        // 20 s of looper time lets any delayed prompt run before currentDialog is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertTrue(main.currentDialog.isShowing());
        assertEquals(2, new CalendarPrefs(main).getOpenCount());
    }

    @Test
    public void samsungChannelHidesTheAlmanacTabOnTheFirstLaunch() {
        Application app = RuntimeEnvironment.getApplication();
        // The channel is read from the application's meta-data, so it is set before launch.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("BaiduMobAd_CHANNEL", "samsung");
        MainTab main = launch();
        assertEquals(View.GONE, main.findViewById(R.id.goto_two_layuot).getVisibility());
        assertFalse(new CalendarPrefs(main).isShowHuangli());
    }

    @Test
    public void certificateIsCopiedIntoTheDataDirectory() {
        MainTab main = launch();
        // The file lands in the parent of the files directory, the app's data directory, after
        // launch alone.
        assertTrue(new File(main.getFilesDir().getParent(), "com.draverix.calendar.cert.pem").exists());
    }
}
