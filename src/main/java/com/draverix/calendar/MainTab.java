/*
 * Runs the app's main screen, which has five tabs, and carries out its startup work. onCreate
 * builds or restores the tab fragments and wires the bottom tab views to selectTab. It then picks
 * the start tab from the saved home position or a widget intent. After that it runs one-time
 * startup steps: update checks, holiday notifications, per-channel tab visibility, the
 * comment-dialog schedule, holiday data loading and certificate setup. tabFragments and tabViews
 * are parallel arrays indexed 0 to 4, shared by selectTab, onActivityResult, the ActionReceiver
 * and the download helpers. ActionReceiver turns app broadcasts into refresh calls on
 * MainFragment, HuangLiDetail, AlarmFragment and SettingsFragment, while MessageHandler handles
 * location results and the delayed comment-dialog message. Window-focus changes drive
 * checkPendingRefresh, which starts location and push-token sync.
 */
package com.draverix.calendar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.draverix.calendar.fragment.AlarmFragment;
import com.draverix.calendar.fragment.SolarTermFragment;
import com.draverix.calendar.huangli.HuangLiDetail;

import app.calendar.net.ServerUrls;
import app.calendar.net.UpdateCheckTask;
import app.calendar.net.UpdateInfo;
import app.calendar.net.ZodiacDateSaveTask;
import app.calendar.reminder.CalendarProvider;
import app.calendar.reminder.DateUtils;
import app.calendar.reminder.Reminder;
import app.calendar.reminder.ZodiacInfoLoader;

import common.CertChecker;
import app.feedback.FeedbackHelper;
import app.feedback.LunarDateUtil;
import app.feedback.PrivacyDialogs;
import app.feedback.StatusBarUtils;

import ui.HolidayLoader;
import app.news.MainFragment;
import app.news.SettingsFragment;

import app.notify.HolidayNotifier;
import app.notify.WeekNotifier;

import app.prefs.AlarmPrefs;
import app.prefs.CalendarPrefs;
import app.prefs.UpdatePrefs;

import app.weather.CityStore;
import app.weather.LocationSaveTask;
import app.weather.WeatherManager;
import app.weather.LocationHelper;
import app.weather.WeatherResponse;

import exit.ExitHelper;
import app.notify.WeatherNotifier;
import app.prefs.CityPrefs;
import util.FileCopier;
import util.FileDownloader;
import util.NetworkUtils;
import util.StringUtils;
import dialog.CommentDialog;
import dialog.DialogBuilder;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Implements CommentDialog.Callback so the comment dialog can report confirm or cancel back to
 * this activity, which then dismisses the dialog held in currentDialog.
 */
public class MainTab extends BaseFragmentActivity implements CommentDialog.Callback {
    /**
     * Values of the reason extra sent with ACTION_CLOSE_SYSTEM_DIALOGS; the receiver compares
     * against them to learn that the user left through the home key or the recent-apps screen.
     */
    public static final String HOME_KEY_REASON = "homekey";
    public static final String RECENT_APPS_REASON = "recentapps";
    public static final String EXTRA_REASON = "reason";
    /**
     * The what code MessageHandler turns into the comment dialog. It is tested after
     * LocationHelper's two codes in the same handler, so if it ever equalled one of them, that
     * earlier branch would take the message instead.
     */
    public static final int MSG_SHOW_COMMENT_DIALOG = 13;
    public FrameLayout contentFrame;
    /**
     * Index of the visible tab into tabViews and tabFragments. selectTab reads it to pause the old
     * tab and overwrites it only after committing the switch.
     */
    public int currentTab = 0;
    public FragmentManager fragmentManager;
    /**
     * Slots 0 to 4 hold SolarTermFragment, MainFragment, HuangLiDetail, AlarmFragment and
     * SettingsFragment. Several helpers read the last slot through tabFragments.length - 1 and
     * cast it to SettingsFragment, so the order must not change.
     */
    public Fragment[] tabFragments = new Fragment[5];

    /**
     * Set only when initTabFragments creates a new instance; it stays null when slot 0 is restored
     * from the FragmentManager by tag.
     */
    public SolarTermFragment solarTermFragment;

    /**
     * Like solarTermFragment, this is null when slot 3 was restored by tag, which is why the
     * receiver null-checks it before refresh.
     */
    public AlarmFragment alarmFragment;

    public View[] tabViews = new View[5];
    /**
     * Lives only within one selectTab call: it is created if null, filled, committed and then
     * reset to null.
     */
    public FragmentTransaction pendingTransaction = null;
    /**
     * Registered by registerActionReceiver during onCreate and unregistered in onDestroy.
     */
    public ActionReceiver actionReceiver = new ActionReceiver();
    /**
     * Its commit(true) is called both on the double-back exit and after a return from the home or
     * recent-apps screen.
     */
    public CityPrefs pageHelper;
    /**
     * Counts back presses toward the two-press exit; dispatchTouchEvent resets it to 0 on any
     * touch, so only two consecutive presses exit.
     */
    public int backPressCount = 0;

    /**
     * While true, the next window-focus change with a network starts push-token sync and location.
     * It is cleared once that starts and set again after a return from home or recent apps.
     */
    public boolean needRefresh = true;
    /**
     * Set by ActionReceiver on a home-key or recent-apps close; consumed and cleared by
     * checkPendingRefresh.
     */
    public boolean resumeFromHome = false;

    /**
     * Working copy of the stored open count that drives the comment-dialog schedule;
     * MessageHandler increments it and writes it back to settings.
     */
    public int dialogShowCount;
    public CalendarPrefs settings;
    public CommentDialog currentDialog;
    public int appVersionCode;
    /**
     * Built in the field initializer, so it binds to the thread that constructs the activity.
     */
    public MessageHandler messageHandler = new MessageHandler(this);

    /**
     * Formats the reminder keys looked up in checkHolidayData; the first of October is formatted
     * as the year followed by -10-01.
     */
    public SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColor(this, 0, true);
        setContentView(R.layout.main_tab_layout);

        settings = new CalendarPrefs(this);
        pageHelper = new CityPrefs(this);
        StatService.enableAppList(this, false);
        WeatherManager.init(this);
        fragmentManager = getSupportFragmentManager();
        contentFrame = (FrameLayout) findViewById(R.id.content);
        // Must run before the first selectTab, which dereferences tabFragments[currentTab] and
        // hides every slot.
        initTabFragments();
        // Tab 0 and tabs 2 to 4 show the visitor dialog instead of switching while
        // settings.isVisitorMode() is true; tab 1 has no such check and switches in every mode.
        tabViews[0] = findViewById(R.id.tab_jieqi);
        tabViews[0].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settings.isVisitorMode()) {
                    PrivacyDialogs.showVisitorDialog(MainTab.this);
                } else {
                    selectTab(0);
                }
            }
        });
        tabViews[1] = findViewById(R.id.goto_one_layuot);
        tabViews[1].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
            }
        });
        tabViews[2] = findViewById(R.id.goto_two_layuot);
        tabViews[2].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settings.isVisitorMode()) {
                    PrivacyDialogs.showVisitorDialog(MainTab.this);
                } else {
                    selectTab(2);
                }
            }
        });
        tabViews[3] = findViewById(R.id.tab_weather);
        tabViews[3].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settings.isVisitorMode()) {
                    PrivacyDialogs.showVisitorDialog(MainTab.this);
                } else {
                    selectTab(3);
                }
            }
        });
        tabViews[4] = findViewById(R.id.goto_four_layout);
        tabViews[4].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (settings.isVisitorMode()) {
                    PrivacyDialogs.showVisitorDialog(MainTab.this);
                } else {
                    selectTab(4);
                }
            }
        });
        // The start tab comes from the saved home position, or from the tab a widget's click
        // names, and must be in 0–4, because it indexes tabViews and tabFragments.
        currentTab = getWidgetTab(getIntent(), settings.getHomePagePosition());
        selectTab(currentTab);

        // Registered before the channel logic below, so the update.show.list broadcasts sent later
        // in onCreate already reach ActionReceiver.
        registerActionReceiver();
        // setVersionCode is only called further down, so this check still sees the version code
        // stored by an earlier launch and runs the upgrade when that value is below 12.
        if (settings.getVersionCode() < 12) {
            CalendarProvider provider = new CalendarProvider();
            provider.upgrade();
        }

        // Network-only startup work: an update check whose found callback goes through
        // checkAppUpdate's throttling, and a config fetch whose recommend URL is passed to the
        // settings tab.
        if (NetworkUtils.isNetworkAvailable(this)) {
            new UpdateCheckTask(this, false, new UpdateCheckTask.UpdateCallback() {
                @Override
                public void onUpdateFound(UpdateInfo info) {
                    checkAppUpdate();
                }

                @Override
                public void onNoUpdate() {
                }
            }).execute();

            FeedbackHelper.fetchConfig(this, ServerUrls.getDoWhatUrl(), new FeedbackHelper.RecommendListener() {
                @Override
                public void onRecommend(final String url) {
                    // Empty URLs are dropped. The fragment call is posted through runOnUiThread,
                    // and the last slot is checked to be a SettingsFragment before the cast.
                    if (!StringUtils.isEmpty(url)) {
                        MainTab.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Fragment fragment = tabFragments[tabFragments.length - 1];
                                if (fragment != null && fragment instanceof SettingsFragment) {
                                    SettingsFragment settingsFragment = (SettingsFragment) fragment;
                                    if (settingsFragment != null) {
                                        settingsFragment.parseRecommendApps(MainTab.this, url);
                                    }
                                }
                            }
                        });
                    }
                }
            });
        }

        // The holiday notification is shown on first launch, when the stored time is 0. After that
        // it is shown whenever LunarDateUtil.daysBetween from the stored time to now is above 0.
        // Each showing stores the current time as the new reference.
        long showNotifyTime = settings.getShowNotifyTime();
        if (showNotifyTime == 0) {
            HolidayNotifier.showNotification(this);
            settings.setShowNotifyTime(System.currentTimeMillis());
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(showNotifyTime);
            Calendar now = Calendar.getInstance();
            int daysBetween = LunarDateUtil.daysBetween(calendar, now);
            if (daysBetween > 0) {
                HolidayNotifier.showNotification(this);
                settings.setShowNotifyTime(System.currentTimeMillis());
            }
        }
        // channelID is read from manifest meta-data. showNotifyTime is the local read before the
        // update above, so 0 here still means this is the first launch.
        String channelID = StatusBarUtils.getMetaData(this, "BaiduMobAd_CHANNEL");
        // First launch records the first-open time and applies per-channel rules. One channel
        // hides tab 2 and turns ShowHuangli off, another turns FirstShowXingzuo off. Both of these
        // broadcast update.show.list so MainFragment resets its info state, while other channels
        // show everything and send no broadcast.
        if (showNotifyTime == 0) {
            settings.setFirstOpenAppTime(System.currentTimeMillis());
            if (!StringUtils.isEmpty(channelID) && channelID.equals("samsung")) {
                tabViews[2].setVisibility(View.GONE);
                settings.setShowHuangli(false);
                sendBroadcast(new Intent("com.draverix.calendar.update.show.list"));
            } else if (!StringUtils.isEmpty(channelID) && channelID.equals("huawei")) {
                settings.setFirstShowXingzuo(false);
                sendBroadcast(new Intent("com.draverix.calendar.update.show.list"));
            } else {
                tabViews[2].setVisibility(View.VISIBLE);
                settings.setShowHuangli(true);
                settings.setFirstShowXingzuo(true);
            }
        } else {
            // On later launches the channel restrictions lift once daysBetween from the first-open
            // time exceeds 2; for example, 3 lifts them and 2 keeps them. The tab-hiding channel
            // broadcasts only if ShowHuangli was still false, while the other restricted channel
            // broadcasts on every such launch.
            if (settings.getFirstOpenAppTime() != 0) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(settings.getFirstOpenAppTime());
                if (LunarDateUtil.daysBetween(calendar, Calendar.getInstance()) > 2) {
                    if (!StringUtils.isEmpty(channelID) && channelID.equals("samsung")) {
                        tabViews[2].setVisibility(View.VISIBLE);
                        if (!settings.isShowHuangli()) {
                            settings.setShowHuangli(true);
                            sendBroadcast(new Intent("com.draverix.calendar.update.show.list"));
                        }
                    } else if (!StringUtils.isEmpty(channelID) && channelID.equals("huawei")) {
                        settings.setFirstShowXingzuo(true);
                        sendBroadcast(new Intent("com.draverix.calendar.update.show.list"));
                    } else {
                        tabViews[2].setVisibility(View.VISIBLE);
                        settings.setShowHuangli(true);
                        settings.setFirstShowXingzuo(true);
                    }
                } else {
                    // Still within the first 2 days: the restrictions from the first launch are
                    // reapplied.
                    if (!StringUtils.isEmpty(channelID) && channelID.equals("samsung")) {
                        tabViews[2].setVisibility(View.GONE);
                        settings.setShowHuangli(false);
                    } else if (!StringUtils.isEmpty(channelID) && channelID.equals("huawei")) {
                        settings.setFirstShowXingzuo(false);
                        sendBroadcast(new Intent("com.draverix.calendar.update.show.list"));
                    } else {
                        tabViews[2].setVisibility(View.VISIBLE);
                        settings.setShowHuangli(true);
                        settings.setFirstShowXingzuo(true);
                    }
                }
            } else {
                // Without a stored first-open time every channel gets tab 2 visible and both flags
                // on.
                tabViews[2].setVisibility(View.VISIBLE);
                settings.setShowHuangli(true);
                settings.setFirstShowXingzuo(true);
            }
        }

        // When the version code jumps by more than one and the user has not commented, the comment
        // counters reset so the prompt schedule starts over; for example, 10 to 13 gives a
        // difference of 3 and resets them. A step of exactly 1, or a stored 0, leaves them alone.
        int oldVersionCode = settings.getVersionCode();
        int newVersionCode = StatusBarUtils.getVersionCode(this);
        appVersionCode = newVersionCode;
        if (oldVersionCode != 0 && newVersionCode > oldVersionCode) {
            int validNumber = newVersionCode - oldVersionCode;
            if (validNumber > 1) {
                if (!settings.isComment()) {
                    settings.setOpenCount(0);
                    settings.setShowCommentDate(0);
                    settings.setNewUser(false);
                }
            }
        }
        settings.setVersionCode(newVersionCode);
        // Comment-dialog schedule, active only while the open count is below 3 and no comment has
        // been made. Count 0 just becomes 1 with no dialog. Count 1 posts the dialog message after
        // 20 seconds. Count 2 posts it only if a show date exists and daysBetween from it is above
        // 0. MessageHandler raises the count each time the message is handled.
        dialogShowCount = settings.getOpenCount();
        if (dialogShowCount < 3 && !settings.isComment()) {
            long showCommentTime = settings.getShowCommentDate();
            if (dialogShowCount == 0) {
                dialogShowCount = 1;
                settings.setOpenCount(1);
            } else if (dialogShowCount == 1) {
                // 20 * 1000 is a 20,000 ms delay before the dialog message is delivered.
                messageHandler.sendEmptyMessageDelayed(MSG_SHOW_COMMENT_DIALOG, 20 * 1000);
            } else if (dialogShowCount == 2 && showCommentTime != 0) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(showCommentTime);
                Calendar now = Calendar.getInstance();
                int daysBetween = LunarDateUtil.daysBetween(calendar, now);
                if (daysBetween > 0) {
                    messageHandler.sendEmptyMessageDelayed(MSG_SHOW_COMMENT_DIALOG, 20 * 1000);
                }
            }
        }

        WeatherNotifier.refresh(this);
        WeekNotifier.showWeekNotification(this);
        checkHolidayData();
        initCertAndLocation();
        // The OAID comes from CertChecker's onResult, which stores it through settings.setOaid in
        // initCertAndLocation.
        if (!StringUtils.isEmpty(settings.getOaid())) {
            StatService.setOaid(this, settings.getOaid());
        }
        // setPackage limits this widget-update broadcast to receivers inside this app's package.
        sendBroadcast(new Intent("com.draverix.calendar.update.widget").setPackage(getPackageName()));
    }

    /**
     * Reuses fragments the FragmentManager already holds under the tags android:switcher:0 to
     * android:switcher:4, as after the activity is recreated, and creates only the missing ones.
     * This keeps a second instance from being added to the content frame under the same tag.
     */
    private void initTabFragments() {
        for (int i = 0; i < 5; i++) {
            String tag = getFragmentTag(i);
            Fragment fragment = fragmentManager.findFragmentByTag(tag);
            if (fragment != null) {
                tabFragments[i] = fragment;
            } else {
                switch (i) {
                    case 0:
                        solarTermFragment = new SolarTermFragment();
                        tabFragments[0] = solarTermFragment;
                        break;
                    case 1:
                        tabFragments[1] = new MainFragment();
                        break;
                    case 2:
                        tabFragments[2] = new HuangLiDetail();
                        break;
                    case 3:
                        alarmFragment = new AlarmFragment();
                        tabFragments[3] = alarmFragment;
                        break;
                    case 4:
                        tabFragments[4] = new SettingsFragment();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Builds the tag for a slot; for example, 3 gives android:switcher:3. selectTab adds fragments
     * under the same tag, which is how initTabFragments and selectTab find them again.
     */
    public String getFragmentTag(long id) {
        return "android:switcher:" + id;
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        int tab = getWidgetTab(intent, currentTab);
        if (tab != currentTab) {
            selectTab(tab);
        }
    }

    /**
     * The widgets start this activity with goto_jieqi, goto_calendar or goto_huangli, naming tab
     * 0, 1 or 2. Without any of them the given tab is returned.
     */
    private int getWidgetTab(Intent intent, int tab) {
        // Array order sets priority: if several extras are true, the lowest index wins. For
        // example, goto_jieqi and goto_huangli both set returns 0.
        String[] extras = {"goto_jieqi", "goto_calendar", "goto_huangli"};
        for (int i = 0; i < extras.length; i++) {
            if (intent.getBooleanExtra(extras[i], false)) {
                return i;
            }
        }
        return tab;
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy, matching the registration done in onCreate.
        if (actionReceiver != null) {
            this.unregisterReceiver(actionReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Activity results arrive at the activity, so they are first forwarded to the
        // SolarTermFragment in slot 0. After that the zodiac picker result and request code 2 are
        // handled here.
        if (tabFragments != null && tabFragments.length > 0) {
            Fragment fragment = tabFragments[0];
            if (fragment != null && fragment instanceof SolarTermFragment) {
                ((SolarTermFragment) fragment).onActivityResult(requestCode, resultCode, data);
            }
        }

        switch (requestCode) {
            case XingZuoActivity.REQUEST_CHOOSE_ZODIAC:
                if (resultCode == RESULT_OK) {
                    // pos indexes XingZuoActivity.zodiacEnglishNames; if the extra is missing,
                    // index 0 is used.
                    int position = data.getIntExtra("pos", 0);
                    String fileName = XingZuoActivity.zodiacEnglishNames[position];
                    // If no info is cached for the chosen name, it is fetched when a network is
                    // present. A true result sends xingzuo.data.update, which ActionReceiver turns
                    // into setInfoStateMode16. If the info is already cached, MainFragment is
                    // refreshed directly.
                    if (ZodiacInfoLoader.getInfo(this, fileName, 1) == null) {
                        if (!NetworkUtils.isNetworkAvailable(this)) {
                            Toast.makeText(this, getResources().getString(R.string.please_check_network_status),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            ZodiacDateSaveTask task = new ZodiacDateSaveTask(this, true, new ZodiacDateSaveTask.Callback() {
                                @Override
                                public void onDone(Boolean result) {
                                    if (result) {
                                        sendBroadcast(new Intent("com.draverix.calendar.xingzuo.data.update"));
                                    }
                                }

                                @Override
                                public void onEmpty() {
                                }
                            });
                            task.execute(fileName, 1, "");
                        }
                    } else {
                        MainFragment fragment = (MainFragment) tabFragments[1];
                        if (fragment.isAdded()) {
                            fragment.setInfoStateMode16();
                        }
                    }
                }
                break;
            // Converts the default alert time from seconds to hours and minutes. For example,
            // 30600 seconds gives h = 30600 / 3600 = 8 and m = 1800 / 60 = 30, joined as
            // fillZero(8):fillZero(30). The text is set only if the settings tab is added.
            case 2:
                if (resultCode == RESULT_OK) {
                    AlarmPrefs helper = new AlarmPrefs(this);
                    int seconds = helper.getDefaultTime();
                    int h = seconds / 3600;
                    int m = seconds % 3600 / 60;
                    StringBuilder builder = new StringBuilder();
                    builder.append(DateUtils.fillZero(h));
                    builder.append(":");
                    builder.append(DateUtils.fillZero(m));
                    Fragment fragment = tabFragments[4];
                    if (fragment != null && fragment instanceof SettingsFragment) {
                        SettingsFragment settingsFragment = (SettingsFragment) fragment;
                        if (settingsFragment.isAdded()) {
                            settingsFragment.setFirstAlertTimeText(builder.toString());
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        // onPageStart and onPageEnd use the same page name so StatService can pair the resume and
        // pause of this screen.
        StatService.onPageStart(this, "日历主页面");
    }
    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "日历主页面");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reapplied on every start, so a visitor-mode change made while the activity was stopped
        // is reported to StatService.
        if (settings != null && settings.isVisitorMode()) {
            StatService.browseMode(true);
        } else {
            StatService.browseMode(false);
        }
    }

    @Override
    public void onBackPressed() {
        if (backPressCount == 0) {
            backPressCount++;
            Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
        } else if (backPressCount == 1) {
            if (pageHelper != null) {
                pageHelper.commit(true);
            }
            backPressCount = 0;
            ExitHelper.exitApp(this);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch clears the armed back press, so the toast's press again must follow directly.
        backPressCount = 0;
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Called on every window-focus change. needRefresh stays true until a call finds the network
     * up, so while offline the sync and location start is retried on later focus changes. A return
     * through home or recent apps re-arms needRefresh after the first block, so the refresh runs
     * at the following focus change.
     */
    private void checkPendingRefresh() {
        if (needRefresh) {
            if (NetworkUtils.isNetworkAvailable(this)) {
                needRefresh = false;
                syncPushToken();
                // LocationHelper reports back through messageHandler with MSG_CACHED or
                // MSG_UPDATED, which MessageHandler turns into a weather request.
                LocationHelper locationHelper = new LocationHelper(this, messageHandler);
                locationHelper.startLocation(this);
            }
        }
        if (resumeFromHome) {
            needRefresh = true;
            resumeFromHome = false;
            if (pageHelper != null) {
                pageHelper.commit(true);
            }
        }
    }

    /**
     * Uses the first of October of this year and of next year as markers for whether holiday data
     * is present, since reminders are keyed by yyyy-MM-dd. Calendar months are zero-based, so 9 in
     * set means October.
     */
    private void checkHolidayData() {
        CalendarProvider provider = new CalendarProvider();
        Map<String, Reminder> reminderList = provider.getReminders();
        if (reminderList == null) {
            reminderList = new HashMap<>();
        }

        // Adds 1 to get a month from 1 to 12. In October, November and December next year's
        // holidays are loaded if next year's marker is missing; in other months only this year's
        // are checked.
        int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
        Calendar nextCalendar = Calendar.getInstance();
        // The year is advanced first and then reused in set, so only the month and day change.
        nextCalendar.add(Calendar.YEAR, 1);
        nextCalendar.set(nextCalendar.get(Calendar.YEAR), 9, 1);
        String nextTimeText = format.format(nextCalendar.getTime());
        Calendar nowCalendar = Calendar.getInstance();
        nowCalendar.set(nowCalendar.get(Calendar.YEAR), 9, 1);
        String nowTimeText = format.format(nowCalendar.getTime());
        if (!reminderList.containsKey(nowTimeText)) {
            // 本年10月1日没有数据时加载本年假期
            provider.loadHolidays(true);
        }

        if ((month == 10 || month == 11 || month == 12) && !reminderList.containsKey(nextTimeText)) {
            provider.loadHolidays(false);
        }
    }

    private void registerActionReceiver() {
        // Actions from this app and ACTION_CLOSE_SYSTEM_DIALOGS, which the receiver uses to detect
        // the home key and recent apps.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.draverix.calendar.update.show.list");
        filter.addAction("com.draverix.calendar.weather.action.weather.update");
        filter.addAction("com.draverix.calendar.weather.action.delete.sequence");
        filter.addAction("com.draverix.calendar.xingzuo.data.update");
        filter.addAction("com.draverix.calendar.xingzuo.update");
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction("com.draverix.calendar.has.measure");
        filter.addAction("com.draverix.calendar.action.schedule.update");
        filter.addAction("com.draverix.calendar.action.birthday.update");
        filter.addAction("com.draverix.calendar.goto.huangli");
        filter.addAction("com.draverix.calendar.action.firstday.change");
        filter.addAction("com.draverix.calendar.action.notify.show.weather");
        filter.addAction("com.draverix.calendar.action.SETUP_WEEK_NOTIFICATION");
        filter.addAction("com.draverix.calendar.action.get.holiday.data");
        filter.addAction("com.draverix.calendar.action.holiday.update");
        filter.addAction("com.draverix.calendar.goto.weather");
        filter.addAction("com.draverix.calendar.download.update");
        filter.addAction("com.draverix.calendar.download.fail");
        filter.addAction("com.draverix.calendar.download.complete");
        registerReceiver(actionReceiver, filter);
    }


    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    /**
     * Inner class so it can reach tabFragments, settings and selectTab. Because it is registered
     * through the activity with no handler, onReceive runs on the main thread.
     */
    public class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Slots 1 and 2 are cast before any branch runs, which relies on initTabFragments
            // keeping MainFragment and HuangLiDetail in those slots.
            MainFragment fragment = (MainFragment) tabFragments[1];
            HuangLiDetail detail = (HuangLiDetail) tabFragments[2];
            if (action.equals("com.draverix.calendar.update.show.list")) {
                if (fragment != null && fragment.isAdded()) {
                    fragment.setInfoStateMax();
                }
            } else if (action.equals("com.draverix.calendar.weather.action.weather.update")
                    || action.equals("com.draverix.calendar.weather.action.delete.sequence")) {
                if (fragment != null && fragment.isAdded()) {
                    fragment.setInfoStateMode8();
                }
                WeatherNotifier.refresh(MainTab.this);
            } else if (action.equals("com.draverix.calendar.xingzuo.data.update")
                    || intent.getAction().equals("com.draverix.calendar.xingzuo.update")) {
                if (fragment != null && fragment.isAdded()) {
                    fragment.setInfoStateMode16();
                }
            } else if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                // Only the home-key and recent-apps reasons set resumeFromHome; other reasons and
                // a missing extra are ignored.
                String reason = intent.getStringExtra(EXTRA_REASON);
                if (reason != null) {
                    boolean isHomeKey = reason.equals(HOME_KEY_REASON);
                    boolean isRecentApps = reason.equals(RECENT_APPS_REASON);
                    if (isHomeKey | isRecentApps) {
                        resumeFromHome = true;
                    }
                }
            } else if (action.equals("com.draverix.calendar.action.schedule.update")
                    || action.equals("com.draverix.calendar.action.birthday.update")) {
                if (fragment != null && fragment.isAdded()) {
                    fragment.showInfoPanel(settings.isScheduleListShown());
                }
                // A birthday update also refreshes AlarmFragment, while both actions refresh
                // MainFragment's info panel and the week notification.
                if (action.equals("com.draverix.calendar.action.birthday.update")) {
                    if (alarmFragment != null && alarmFragment.isAdded()) {
                        alarmFragment.refresh();
                    }
                }
                WeekNotifier.showWeekNotification(MainTab.this);
            } else if (action.equals("com.draverix.calendar.goto.huangli")) {
                selectTab(2);
                // executePendingTransactions runs the add committed by selectTab right away, so
                // isAdded is accurate before the intent is handed to HuangLiDetail.
                fragmentManager.executePendingTransactions();
                if (detail.isAdded()) {
                    detail.handleIntent(intent);
                }
            } else if (action.equals("com.draverix.calendar.action.firstday.change")) {
                if (fragment != null && fragment.isAdded()) {
                    fragment.updateFirstDayType();
                }
                WeekNotifier.showWeekNotification(MainTab.this);
            } else if (action.equals("com.draverix.calendar.action.notify.show.weather")) {
                WeatherNotifier.refresh(MainTab.this);
            } else if (action.equals("com.draverix.calendar.action.SETUP_WEEK_NOTIFICATION")) {
                WeekNotifier.showWeekNotification(MainTab.this);
            } else if (action.equals("com.draverix.calendar.download.update")) {
                // position defaults to 10 and result to 0; they reach SettingsFragment as type and
                // result. The fail and complete actions always pass result 0.
                int progress = intent.getIntExtra("position", 10);
                int what = intent.getIntExtra("result", 0);
                notifyFragmentDownload(intent.getAction(), progress, what);
            } else if (action.equals("com.draverix.calendar.download.fail")
                    || action.equals("com.draverix.calendar.download.complete")) {
                int progress = intent.getIntExtra("position", 10);
                notifyFragmentDownload(intent.getAction(), progress, 0);
            } else if (action.equals("com.draverix.calendar.action.holiday.update")) {
                if (fragment.isAdded()) {
                    fragment.loadSpecialDays();
                }
            } else if (action.equals("com.draverix.calendar.action.get.holiday.data")) {
                // isNowYear defaults to true; it picks both the provider load and the year passed
                // to HolidayLoader, which is the current year or the next one.
                boolean isNowYaer = intent.getBooleanExtra("isNowYear", true);
                CalendarProvider p = new CalendarProvider();
                p.loadHolidays(isNowYaer);
                int toYear = Calendar.getInstance().get(Calendar.YEAR);
                int n = isNowYaer ? toYear : toYear + 1;
                HolidayLoader.loadYear(MainTab.this, n, false);
            }
        }
    }

    /**
     * Forwards a download broadcast's action, type and result to the settings tab in the last
     * slot, once the slot is confirmed to be a SettingsFragment.
     */
    private void notifyFragmentDownload(String action, int type, int result) {
        if (tabFragments != null) {
            Fragment fragment = tabFragments[tabFragments.length - 1];
            if (fragment != null && fragment instanceof SettingsFragment) {
                SettingsFragment settingsFragment = (SettingsFragment) fragment;
                settingsFragment.handleDownloadBroadcast(action, type, result);
            }
        }
    }

    /**
     * Passes an id and its installed flag to the settings tab in the last slot, after the same
     * SettingsFragment type check.
     */
    private void notifyCityChanged(String id, boolean isCheck) {
        if (tabFragments != null && tabFragments.length > 0) {
            Fragment fragment = tabFragments[tabFragments.length - 1];
            if (fragment != null && fragment instanceof SettingsFragment) {
                SettingsFragment settingsFragment = (SettingsFragment) fragment;
                settingsFragment.updateRecommendInstalled(id, isCheck);
            }
        }
    }

    /**
     * Switches tabs in one transaction. Every tab view is deselected and pos selected, and the old
     * tab is paused if resumed. pos is added under its tag if the manager does not hold it yet,
     * then all five fragments are hidden and pos shown. pos must be 0 to 4.
     */
    private void selectTab(int pos) {
        for (int i = 0; i < tabViews.length; i++) {
            tabViews[i].setSelected(false);
        }
        tabViews[pos].setSelected(true);
        if (pendingTransaction == null) {
            pendingTransaction = fragmentManager.beginTransaction();
        }
        // currentTab still names the old tab at this point; it changes only after the commit.
        if (tabFragments[currentTab].isResumed()) {
            tabFragments[currentTab].onPause();
        }
        String tag = getFragmentTag(pos);
        Fragment topFragment = fragmentManager.findFragmentByTag(tag);
        // A fragment found by tag has already been added, so it is only resumed; otherwise the
        // isAdded check keeps the same instance from being added twice.
        if (topFragment != null) {
            topFragment.onResume();
        } else {
            Fragment fragment = tabFragments[pos];
            if (!fragment.isAdded()) {
                String fragmentTag = getFragmentTag(pos);
                pendingTransaction.add(contentFrame.getId(), fragment, fragmentTag);
            }
        }
        // Hiding every slot, including pos, and then showing pos in the same transaction leaves
        // only pos visible.
        for (int i = 0; i < tabFragments.length; i++) {
            pendingTransaction.hide(tabFragments[i]);
        }
        pendingTransaction.show(tabFragments[pos]);
        // commitAllowingStateLoss lets a switch triggered after the state has been saved, from the
        // receiver or onNewIntent, commit without an exception; such a switch may be lost if the
        // activity is later restored.
        pendingTransaction.commitAllowingStateLoss();
        pendingTransaction = null;
        currentTab = pos;
        // The first visit to tab 1 clears the flag before posting, so the guide dialog opens once,
        // 400 ms after the switch.
        if (currentTab == 1) {
            boolean isFirst = settings.isFirstInCalendar();
            if (isFirst) {
                settings.setFirstInCalendar(false);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showGuideDialog();
                    }
                }, 400);
            }
        }
    }

    /**
     * Tapping the image or touching outside dismisses the guide dialog.
     */
    private void showGuideDialog() {
        DialogBuilder builder = new DialogBuilder(this, R.style.customAlertDialog);
        View view = LayoutInflater.from(this).inflate(R.layout.guide_dialog_layout, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.img);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                builder.dismiss();
            }
        });
        builder.setContentView(view);
        builder.setCanceledOnTouchOutside(true);
        builder.show();
    }

    /**
     * Throttles the update prompt with UpdatePrefs: it is shown at most updateTimes times in
     * total, and no sooner than updateRate days after the last showing. For example, updateRate 3
     * gives a span of 3 × 86,400,000 = 259,200,000 ms. Each showing raises the count and stores
     * the time before UpdateDialog is started.
     */
    private void checkAppUpdate() {
        UpdatePrefs helper = new UpdatePrefs(this);
        int updateRate = helper.getUpdateRate();
        int updateTimes = helper.getUpdateTimes();
        String updateDesc = helper.getUpdateDesc();
        long time = helper.getAppUpdateTime();
        int count = helper.getAppUpdateCount();
        String apkUrl = helper.getApkUrl();
        String version = helper.getVersion();
        if (count < updateTimes) {
            long now = System.currentTimeMillis();
            long updateSpan = updateRate * 24 * 60 * 60 * 1000L;
            if (now - time >= updateSpan) {
                count++;
                helper.setAppUpdateCount(count);
                helper.setAppUpdateTime(System.currentTimeMillis());
                Intent intent = new Intent(this, UpdateDialog.class);
                intent.putExtra("apkUrl", apkUrl);
                intent.putExtra("highVersion", version);
                intent.putExtra("updateLog", updateDesc);
                startActivity(intent);
            }
        }
    }


    @Override
    public void onCommentConfirm() {
        if (settings == null) {
            settings = new CalendarPrefs(this);
        }
        StatusBarUtils.restoreStatusBar(this);
        if (currentDialog != null) {
            currentDialog.dismiss();
        }
    }

    @Override
    public void onCommentCancel() {
        if (settings == null) {
            settings = new CalendarPrefs(this);
        }
        if (currentDialog != null) {
            currentDialog.dismiss();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        checkPendingRefresh();
    }

    /**
     * Works only with push enabled and a network. On a background thread an empty token clears the
     * stored entry, otherwise the single token is saved with the current time. The token is read
     * on the calling thread before the thread starts.
     */
    private void syncPushToken() {
        boolean push = CityStore.isPushEnabled(this);
        if (push && NetworkUtils.isNetworkAvailable(this)) {
            final String token = pageHelper.getPushToken();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (StringUtils.isEmpty(token)) {
                        CityStore.clear(MainTab.this, 0);
                    } else {
                        List<String> regIds = new ArrayList<>();
                        regIds.add(token);
                        long timestamp = System.currentTimeMillis();
                        CityStore.save(MainTab.this, regIds, timestamp);
                    }
                }
            }).start();
        }
    }

    /**
     * On success the weather.update broadcast goes out twice. The first send reaches registered
     * receivers, including ActionReceiver, which refreshes MainFragment and the weather
     * notification. The second is sent explicitly to the widget receiver through setComponent.
     */
    private void requestWeather(final Context context, final String cityName, final String cityId) {
        LocationSaveTask task = new LocationSaveTask(context, false, new LocationSaveTask.Callback() {
            @Override
            public void onError() {
            }

            @Override
            public void onResult(Boolean result) {
                if (result) {
                    Intent intent = new Intent("com.draverix.calendar.weather.action.weather.update");
                    intent.putExtra("cityid", cityId);
                    context.sendBroadcast(intent);
                    ComponentName widget = new ComponentName(context, "com.draverix.calendar.receiver.WidgetReceiver");
                    intent.setComponent(widget);
                    context.sendBroadcast(intent);
                }
            }
        });
        // Arguments are passed in the order city name, an empty string, city id.
        task.execute(cityName, "", cityId);
    }

    /**
     * Keeps a weak reference to the activity and does nothing once that reference is cleared. It
     * handles both location results and the comment-dialog message.
     */
    public class MessageHandler extends android.os.Handler {
        public WeakReference<Activity> weakReference;

        public MessageHandler(Activity ctx) {
            weakReference = new WeakReference<>(ctx);
        }

        @Override
        public void handleMessage(Message msg) {
            if (weakReference.get() != null) {
                // With MSG_UPDATED any non-empty oldCityID is removed after the new city is saved
                // and requested.
                if (msg.what == LocationHelper.MSG_CACHED) {
                    // MSG_CACHED carries a city already known, so only its weather is requested.
                    String cityId = msg.getData().getString("cityid");
                    String city = msg.getData().getString("city");
                    requestWeather(weakReference.get(), city, cityId);
                } else if (msg.what == LocationHelper.MSG_UPDATED) {
                    String city = msg.getData().getString("city");
                    String cityId = msg.getData().getString("cityid");
                    String oldCityId = msg.getData().getString("oldCityID");
                    boolean isLocation = msg.getData().getBoolean("isLocation", false);
                    // The new city is saved with the current time and the location flag before its
                    // weather is requested.
                    CityStore cityManager = new CityStore(weakReference.get());
                    WeatherResponse response = new WeatherResponse();
                    response.setCityName(city);
                    response.setCityId(cityId);
                    response.setCurrentDateTime(System.currentTimeMillis());
                    response.setIsLocation(isLocation);
                    cityManager.saveCity(response);
                    requestWeather(weakReference.get(), city, cityId);
                    if (!StringUtils.isEmpty(oldCityId)) {
                        CityStore.remove(weakReference.get(), oldCityId, true);
                    }
                } else if (msg.what == MSG_SHOW_COMMENT_DIALOG) {
                    // Shows the dialog only when the count is above 0 and the activity is not
                    // finishing, recording the show date. The count is raised and stored whether
                    // or not the dialog appears. For example, count 1 shows and becomes 2; on a
                    // later launch the one-day wait applies, and count 3 stops the schedule. Any
                    // exception is printed and swallowed.
                    try {
                        if (dialogShowCount > 0 && !MainTab.this.isFinishing()) {
                            settings.setShowCommentDate(Calendar.getInstance().getTimeInMillis());
                            currentDialog = new CommentDialog(weakReference.get(), R.style.commentCustomDialog, MainTab.this);
                            currentDialog.show();
                        }
                        dialogShowCount++;
                        settings.setOpenCount(dialogShowCount);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Copies the certificate PEM from assets into the parent of the files directory if it is not
     * there, then runs CertChecker. An error code of 1008616 starts downloadCertificate, and a
     * non-empty ID from onResult is saved as the OAID.
     */
    private void initCertAndLocation() {
        try {
            File externalFilesDir = getApplicationContext().getFilesDir();
            // The parent of getFilesDir() is the app's private data directory; the trailing slash
            // lets the file name be appended directly.
            String filePath = externalFilesDir.getParent() + "/";
            String fileName = "com.draverix.calendar.cert.pem";
            boolean isExist = new File(filePath + fileName).exists();
            // Copying only when the file is missing keeps an existing or downloaded certificate
            // from being overwritten.
            if (!isExist) {
                FileCopier.copyFromAssets(this, filePath, fileName);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        CertChecker checker = new CertChecker(new CertChecker.Callback() {
            @Override
            public void onError(int code) {
                // 证书文件缺失时重新下载
                if (code == 1008616) {
                    downloadCertificate();
                }
            }

            @Override
            public void onResult(String priDeviceID) {
                if (!StringUtils.isEmpty(priDeviceID)) {
                    settings.setOaid(priDeviceID);
                }
            }
        });
        checker.check(this);
    }

    /**
     * Downloads the certificate on a background thread to the same path initCertAndLocation
     * checks. Any failure is printed and otherwise ignored.
     */
    private void downloadCertificate() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File externalFilesDir = getApplicationContext().getFilesDir();
                    String filePath = externalFilesDir.getParent() + "/";
                    String fileName = "com.draverix.calendar.cert.pem";
                    FileDownloader.download(MainTab.this,
                            "https://www.calendar-cert.example/refStc/oaid/app/com.draverix.calendar.cert.pem",
                            filePath, fileName);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

}
