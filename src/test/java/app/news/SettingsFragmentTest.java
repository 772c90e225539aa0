/*
 * Opens MainTab on its settings tab and checks SettingsFragment's rows. Switch rows are checked
 * for the pref they store and the broadcast they send. Link rows are checked for the activity they
 * start, and two more tests cover the update check and the hidden app-info panel. settings() must
 * run first in every test, because it sets the main field that clickOpens and broadcastSent read.
 * Each click result is taken from the activity's queue of started intents, so intents left over
 * from the launch are drained or skipped.
 */
package app.news;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.draverix.calendar.Await;
import com.draverix.calendar.FeedBackActivity;
import com.draverix.calendar.MainTab;
import com.draverix.calendar.R;
import com.draverix.calendar.RecordNumWebViewActivity;
import com.draverix.calendar.ScheduleAlertSetup;
import com.draverix.calendar.SetupAlarmRingsActivity;
import com.draverix.calendar.UpdateDialog;
import com.draverix.calendar.WebViewActivity;
import com.draverix.calendar.WithAppServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import app.feedback.StatusBarUtils;
import app.prefs.CalendarPrefs;
import app.prefs.NotifyPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest extends WithAppServer {

    /** The host has no media decoder: the solar-term sounds get a plain one-minute track. */
    @Before
    public void mediaHost() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }


    /**
     * Set by settings() and read by clickOpens and broadcastSent, so those helpers work only after
     * settings() has run.
     */
    private MainTab main;

    private View settings() {
        main = Robolectric.buildActivity(MainTab.class).setup().get();
        main.findViewById(R.id.goto_four_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the launch's own screens (update offer) are not the rows' doing
        }
        // Index 4 of tabFragments is the settings fragment shown by the tab click.
        return ((SettingsFragment) main.tabFragments[4]).rootView;
    }

    private Intent clickOpens(View root, int row) {
        root.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(main).getNextStartedActivity();
        // an update offer of the launch may come in between
        while (next != null && next.getComponent() != null && UpdateDialog.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(main).getNextStartedActivity();
        }
        return next;
    }

    /**
     * Scans every broadcast the application has sent in this test, so it also finds one sent
     * before the last click.
     */
    private boolean broadcastSent(String action) {
        for (Intent sent : shadowOf(main.getApplication()).getBroadcastIntents()) {
            if (action.equals(sent.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void switchRowsStoreAndAnnounceTheirState() {
        View root = settings();
        boolean weather = new NotifyPrefs(main).isNotifyWeather();
        root.findViewById(R.id.weather_switch).performClick();
        assertEquals(!weather, new NotifyPrefs(main).isNotifyWeather());
        assertTrue(broadcastSent("com.draverix.calendar.action.notify.show.weather"));

        boolean week = new NotifyPrefs(main).isNotifyWeekCalendar();
        root.findViewById(R.id.week_switch).performClick();
        assertEquals(!week, new NotifyPrefs(main).isNotifyWeekCalendar());
        assertTrue(broadcastSent("com.draverix.calendar.action.SETUP_WEEK_NOTIFICATION"));

        root.findViewById(R.id.first_day_icon).performClick();
        // The "first_day" value defaults to 0 when unset. After one tap it must equal
        // FIRST_DAY_SUNDAY, and the change is broadcast.
        assertEquals(SettingsFragment.FIRST_DAY_SUNDAY, main.getSharedPreferences("first_day", 0).getInt("first_day", 0));
        assertTrue(broadcastSent("com.draverix.calendar.action.firstday.change"));

        root.findViewById(R.id.home_page_switch).performClick();
        // The home-page switch stores position 1 in CalendarPrefs.
        assertEquals(1, new CalendarPrefs(main).getHomePagePosition());
    }

    @Test
    public void linkRowsOpenTheirScreens() {
        View root = settings();
        Intent alert = clickOpens(root, R.id.top_layout);
        assertEquals(ScheduleAlertSetup.class.getName(), alert.getComponent().getClassName());
        // External storage is marked mounted before the ring row is tapped, so that row opens
        // SetupAlarmRingsActivity.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(SetupAlarmRingsActivity.class.getName(), clickOpens(root, R.id.bottom_layout).getComponent().getClassName());
        assertEquals(FeedBackActivity.class.getName(), clickOpens(root, R.id.feedback_layout).getComponent().getClassName());
        assertTrue(clickOpens(root, R.id.comment_layout).getData().toString().startsWith("market://"));
        Intent record = clickOpens(root, R.id.record_number_text);
        assertEquals(RecordNumWebViewActivity.class.getName(), record.getComponent().getClassName());
        assertEquals("https://beian.miit.gov.cn/", record.getStringExtra("url"));
        Intent agreement = clickOpens(root, R.id.user_agreement_layout);
        assertEquals(WebViewActivity.class.getName(), agreement.getComponent().getClassName());
        for (int row : new int[]{R.id.privacy_policy_layout, R.id.personal_infor_layout, R.id.third_party_info_layout}) {
            // The three policy rows all open a URL that ends with the same query suffix.
            assertTrue(clickOpens(root, row).getStringExtra("url").endsWith("source=xiaomi&aidx=18_"));
        }
    }

    @Test
    public void checkUpdateOpensTheMarketWhenTheServerHasANewerVersion() throws Exception {
        // an installed build older than the stand-in server's version code 13
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.draverix.calendar").versionCode = 12;
        View root = settings();
        root.findViewById(R.id.check_update_layout).performClick();
        // Each poll takes the next started intent off the queue. The wait ends when an ACTION_VIEW
        // intent appears, which is the market being opened for the newer version.
        Await.until(() -> {
            Intent next = shadowOf(main).getNextStartedActivity();
            return next != null && Intent.ACTION_VIEW.equals(next.getAction());
        });
    }

    @Test
    public void fiveTapsOnTheTitleShowTheAppInfo() {
        View root = settings();
        // Four taps leave the panel hidden, and only the fifth shows it.
        for (int i = 0; i < 4; i++) {
            root.findViewById(R.id.title_text).performClick();
        }
        assertEquals(View.GONE, root.findViewById(R.id.app_info_layout).getVisibility());
        root.findViewById(R.id.title_text).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.app_info_layout).getVisibility());
        // the channel the panel shows is the one the app reports to its servers
        String channel = StatusBarUtils.getMetaData(main, "BaiduMobAd_CHANNEL");
        assertTrue(((TextView) root.findViewById(R.id.app_info_text)).getText().toString().contains("渠道 : " + channel + "\n"));
    }
}
