/*
 * Builds and drives a settings screen, inflating its layout once and reusing it whenever the view
 * is requested again. Toggles for first weekday, home page, week notification and weather
 * notification read their state from preference helpers, flip and save it on tap, and broadcast
 * the change. The update check runs an HTTP request on a worker thread and reports back through
 * updateHandler. Recommended apps are parsed from a JSON reply into recommendApps for the grid
 * adapter. Showing the fragment with recommendations starts a download service; hiding or
 * destroying it stops the service, and the host forwards download broadcasts and install changes
 * in.
 */
package app.news;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.draverix.calendar.FeedBackActivity;
import com.draverix.calendar.R;
import com.draverix.calendar.RecordNumWebViewActivity;
import com.draverix.calendar.ScheduleAlertSetup;
import com.draverix.calendar.SetupAlarmRingsActivity;
import com.draverix.calendar.WebViewActivity;
import com.draverix.calendar.services.DownLoadManagerService;

import app.adapter.AppSpreadAdapter;
import app.calendar.net.RecommendApp;
import app.calendar.net.ServerUrls;
import app.calendar.reminder.DateUtils;
import app.feedback.AdClient;
import app.feedback.AppInfo;
import app.feedback.StatusBarUtils;
import app.prefs.AlarmPrefs;
import app.prefs.CalendarPrefs;
import app.prefs.LifeInfoPrefs;
import app.prefs.NotifyPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import util.HttpClient;
import util.NetworkUtils;
import util.StringUtils;
import dialog.DialogBuilder;

/**
 * Most fields are public so the hosting activity can reach them directly. The view fields stay
 * null until onCreateView has inflated the layout.
 */
public class SettingsFragment extends Fragment {

    public View rootView;
    public AppSpreadAdapter recommendAdapter;
    /**
     * Holds only apps that were not installed at parse time. The same list object is handed to the
     * adapter in setupMoreItems, and later parses clear and refill it in place.
     */
    public List<RecommendApp> recommendApps = new ArrayList<>();
    /**
     * Set only by parseRecommendApps, and only when the reply has is_recommend equal to 1.
     * onHiddenChanged reads it to decide whether the download service should run.
     */
    public boolean hasRecommendApps = false;
    public LinearLayout recommendLayout;
    public RecyclerView recyclerView;

    public LifeInfoPrefs appPreferences;

    public TextView firstAlertTimeText;

    /**
     * The preference file name and the key inside it are the same string.
     */
    public static final String PREF_FIRST_DAY_NAME = "first_day";
    public static final String PREF_FIRST_DAY_KEY = "first_day";
    public static final int FIRST_DAY_MONDAY = 0;
    public static final int FIRST_DAY_SUNDAY = 1;
    /**
     * Nothing stores this value, but any value other than FIRST_DAY_MONDAY shows the Sunday icon,
     * and a tap on it switches to Monday.
     */
    public static final int FIRST_DAY_OTHER = 2;
    public ImageView firstDayIcon;

    public ImageView homePageSwitch;
    public CalendarPrefs homePageSettings;
    public boolean weekSwitchOn = true;
    /**
     * 0 selects the home_page_jieqi_icon state and 1 the calendar state. Any nonzero stored value
     * is drawn as 1 and flips to 0 on the next tap.
     */
    public int homePageMode = 0;

    public ImageView weatherSwitch;
    public boolean weatherSwitchOn = true;
    public Intent downLoadIntent;
    /**
     * The three message codes only need to be distinct. They carry the outcome of checkForUpdate
     * from the worker thread back to the handler.
     */
    public static final int MSG_UPDATE_FAILED = 45;
    public static final int MSG_NO_UPDATE = 50;
    public static final int MSG_UPDATE_AVAILABLE = 55;
    /**
     * Created with no explicit Looper, so it posts to the looper of the thread that builds the
     * fragment. That lets the worker thread in checkForUpdate safely trigger toasts and the market
     * intent.
     */
    public Handler updateHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                // A reply can arrive after the fragment has been detached. With no context there
                // is nothing to show, so the message is simply consumed.
                if (getContext() == null) {
                    return true;
                }
                switch (msg.what) {
                    case MSG_UPDATE_AVAILABLE:
                        // A reply with isUpdate equal to 1 sends the user to the app market
                        // instead of showing a toast.
                        StatusBarUtils.openAppMarket(SettingsFragment.this.getActivity());
                        break;
                    case MSG_NO_UPDATE:
                        if (isAdded()) {
                            Toast.makeText(SettingsFragment.this.getContext(), SettingsFragment.this.getContext().getResources().getString(R.string.no_update), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case MSG_UPDATE_FAILED:
                        if (isAdded()) {
                            Toast.makeText(SettingsFragment.this.getContext(), SettingsFragment.this.getContext().getResources().getString(R.string.update_failed), Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    });

    /**
     * Returns FIRST_DAY_MONDAY when nothing has been saved yet, so a new install starts weeks on
     * Monday.
     */
    private int getFirstDay() {
        SharedPreferences prefs = getContext().getSharedPreferences(PREF_FIRST_DAY_NAME, Context.MODE_PRIVATE);
        return prefs.getInt(PREF_FIRST_DAY_KEY, FIRST_DAY_MONDAY);
    }

    private void saveFirstDay(int day) {
        SharedPreferences prefs = getContext().getSharedPreferences(PREF_FIRST_DAY_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(PREF_FIRST_DAY_KEY, day);
        // commit writes the value before returning, so it is already stored when the click handler
        // broadcasts the change.
        editor.commit();
    }

    private void updateFirstDayIcon() {
        if (getFirstDay() == FIRST_DAY_MONDAY) {
            firstDayIcon.setBackgroundResource(R.drawable.first_day_monday);
        } else {
            firstDayIcon.setBackgroundResource(R.drawable.first_day_sunday);
        }
    }

    /**
     * setupMoreItems must run first because it creates appPreferences, the only assignment of that
     * field, which the weather switch listener uses. Every helper assumes rootView has already
     * been inflated.
     */
    private void setupViews() {
        setupMoreItems();
        setupFirstDayToggle();
        setupHomePageToggle();
        setupWeekSwitch();
        setupWeatherSwitch();
        setupCommentLink();
        setupVersionText();
        setupFeedbackLink();
        setupLegalLinks();
        setupAppInfo();
    }

    private void setupWeatherSwitch() {
        RelativeLayout weather_layout = (RelativeLayout) rootView.findViewById(R.id.weather_layout);
        weather_layout.setVisibility(View.VISIBLE);
        final NotifyPrefs notifyPrefs = new NotifyPrefs(getContext());
        weatherSwitch = (ImageView) rootView.findViewById(R.id.weather_switch);
        // The switch state comes from NotifyPrefs. Each tap writes the new value to both the
        // "WEATHER" flag in appPreferences and NotifyPrefs.
        weatherSwitchOn = notifyPrefs.isNotifyWeather();
        if (weatherSwitchOn) {
            weatherSwitch.setBackgroundResource(R.drawable.switch_open_icon);
        } else {
            weatherSwitch.setBackgroundResource(R.drawable.switch_close_icon);
        }
        weatherSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weatherSwitchOn = !weatherSwitchOn;
                if (weatherSwitchOn) {
                    weatherSwitch.setBackgroundResource(R.drawable.switch_open_icon);
                    appPreferences.setFlag("WEATHER", true);
                } else {
                    weatherSwitch.setBackgroundResource(R.drawable.switch_close_icon);
                    appPreferences.setFlag("WEATHER", false);
                }
                notifyPrefs.setNotifyWeather(weatherSwitchOn);
                //发送消息允许或者禁止天气通知
                Intent i = new Intent("com.draverix.calendar.action.notify.show.weather");
                getActivity().sendBroadcast(i);
            }
        });
    }

    private void setupHomePageToggle() {
        homePageSettings = new CalendarPrefs(getContext());
        // The mode is cached in homePageMode. Each tap flips the cached value and saves it
        // immediately, so the preference is not read again while the view exists.
        homePageMode = homePageSettings.getHomePagePosition();
        homePageSwitch = (ImageView) rootView.findViewById(R.id.home_page_switch);
        homePageSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (homePageMode == 0) {
                    homePageMode = 1;
                    homePageSwitch.setBackgroundResource(R.drawable.home_page_calendar_icon);
                } else {
                    homePageMode = 0;
                    homePageSwitch.setBackgroundResource(R.drawable.home_page_jieqi_icon);
                }
                homePageSettings.setHomePagePosition(homePageMode);
            }
        });
        // Draws the icon for the loaded mode. This runs after the listener is attached, but before
        // any tap can happen.
        if (homePageMode == 0) {
            homePageSwitch.setBackgroundResource(R.drawable.home_page_jieqi_icon);
        } else {
            homePageSwitch.setBackgroundResource(R.drawable.home_page_calendar_icon);
        }
    }

    private void setupFirstDayToggle() {
        firstDayIcon = (ImageView) rootView.findViewById(R.id.first_day_icon);
        firstDayIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the stored value fresh on each tap instead of caching it. The new day is
                // saved before the icon is refreshed and before the package-restricted broadcast
                // goes out.
                if (getFirstDay() == FIRST_DAY_MONDAY) {
                    saveFirstDay(FIRST_DAY_SUNDAY);
                } else {
                    saveFirstDay(FIRST_DAY_MONDAY);
                }
                updateFirstDayIcon();
                Intent firstDayIntent = new Intent("com.draverix.calendar.action.firstday.change").setPackage(getContext().getPackageName());
                getContext().sendBroadcast(firstDayIntent);
            }
        });
        updateFirstDayIcon();
    }

    private void setupMoreItems() {
        appPreferences = new LifeInfoPrefs(getContext());
        rootView.findViewById(R.id.more_item_top_icon).setVisibility(View.GONE);
        TextView top_item_text = (TextView) rootView.findViewById(R.id.more_item_top_text);
        top_item_text.setText("全天提醒时间");
        rootView.findViewById(R.id.more_item_bottom_icon).setVisibility(View.GONE);
        TextView bottom_item_text = (TextView) rootView.findViewById(R.id.more_item_bottom_text);
        bottom_item_text.setText("提醒铃声");

        firstAlertTimeText = (TextView) rootView.findViewById(R.id.more_item_right_first_text);
        firstAlertTimeText.setVisibility(View.VISIBLE);
        final AlarmPrefs alarmPrefs = new AlarmPrefs(getContext());
        // The stored default is seconds from midnight. For example, 30600 gives hour 30600/3600 =
        // 8 and minute (30600%3600)/60 = 30, which are then zero-filled and joined with a colon.
        int defSeconds = alarmPrefs.getDefaultTime();
        int hour = defSeconds / 3600;
        int minute = (defSeconds % 3600) / 60;

        firstAlertTimeText.setText(DateUtils.fillZero(hour) + ":" + DateUtils.fillZero(minute));

        rootView.findViewById(R.id.top_layout).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ScheduleAlertSetup.class);
                // Started through the activity, so the result with request code 2 goes to the
                // activity's onActivityResult and not to this fragment's. setFirstAlertTimeText is
                // public so the new time can be pushed back in.
                getActivity().startActivityForResult(intent, 2);
                StatService.onEvent(getContext(), "全天日程提醒时间点", "全天日程提醒时间点");
            }
        });
        rootView.findViewById(R.id.bottom_layout).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StatService.onEvent(getContext(), "设置提醒铃声", "设置提醒铃声");
                // The ringtone screen opens only when external storage is mounted. Otherwise a
                // dialog appears whose OK button does nothing beyond dismissing it.
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    //没有获取到存储卡
                    DialogBuilder.Builder builder = new DialogBuilder.Builder(getContext());
                    builder.setMessage(R.string.qingcharusdkawanchengtixingshezhicaozuo);
                    builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    builder.create().show();
                    return;
                }
                startActivity(new Intent(getActivity(), SetupAlarmRingsActivity.class));
            }
        });

        rootView.findViewById(R.id.line_third).setVisibility(View.GONE);
        rootView.findViewById(R.id.third_item_icon).setVisibility(View.GONE);
        TextView third_item_text = (TextView) rootView.findViewById(R.id.third_item_text);
        third_item_text.setText(getContext().getResources().getString(R.string.help_text));
        //帮助文档
        RelativeLayout third_layout = (RelativeLayout) rootView.findViewById(R.id.third_layout);
        // The help row is hidden, so its empty click listener is never reached.
        third_layout.setVisibility(View.GONE);
        third_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        rootView.findViewById(R.id.line_four).setVisibility(View.GONE);
        rootView.findViewById(R.id.four_item_icon).setVisibility(View.GONE);
        //检测更新
        RelativeLayout check_update_layout = (RelativeLayout) rootView.findViewById(R.id.check_update_layout);
        check_update_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatService.onEvent(getContext(), "检查更新", "检查更新");
                checkForUpdate();
            }
        });

        //推荐app的RecyclerView
        recommendAdapter = new AppSpreadAdapter(getActivity(), recommendApps);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 5);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(recommendAdapter);
        recommendLayout = (LinearLayout) rootView.findViewById(R.id.recomm_app_layout);
        // Visibility is decided once, when the view is created. A later parseRecommendApps call
        // does not show or hide this section by itself.
        if (recommendApps != null && recommendApps.size() > 0) {
            recommendLayout.setVisibility(View.VISIBLE);
        } else {
            recommendLayout.setVisibility(LinearLayout.GONE);
        }

        //跳到网页查询备案信息 https://beian.miit.gov.cn/
        RelativeLayout recordNumberLayout = (RelativeLayout) rootView.findViewById(R.id.record_number_text);
        // Opens a web view activity on the fixed filing-lookup page passed in the "url" extra.
        recordNumberLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent record_number_intent = new Intent(getActivity(), RecordNumWebViewActivity.class);
                record_number_intent.putExtra("url", "https://beian.miit.gov.cn/");
                startActivity(record_number_intent);
            }
        });
    }

    private void setupVersionText() {
        TextView versionText = (TextView) rootView.findViewById(R.id.version_text);
        // String.valueOf turns a null version name into the text "null" rather than throwing.
        String versionName = String.valueOf(StatusBarUtils.getVersionName(getActivity()));
        versionText.setText(versionName);
    }

    private void setupLegalLinks() {
        //用户协议
        RelativeLayout userAgreementLayout = (RelativeLayout) rootView.findViewById(R.id.user_agreement_layout);
        userAgreementLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                String userAgreementStr = "https://www.calendar-app.example/agreement/userAgreement.html";
                intent.putExtra("url", userAgreementStr);
                startActivity(intent);
            }
        });
        //隐私协议
        RelativeLayout privacyRelative = (RelativeLayout) rootView.findViewById(R.id.privacy_policy_layout);
        privacyRelative.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each legal page URL is the ServerUrls base followed directly by "source=" plus
                // the channel meta-data, then the fixed aidx parameter. No separator is inserted,
                // so each base must already end where a query parameter can start.
                String aidx = "&aidx=18_";
                String channel = "source=" + StatusBarUtils.getMetaData(getContext(), "BaiduMobAd_CHANNEL");
                String url = ServerUrls.getPrivacyUrl() + channel + aidx;
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }
        });
        //个人信息
        RelativeLayout personalRelative = (RelativeLayout) rootView.findViewById(R.id.personal_infor_layout);
        personalRelative.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String aidx = "&aidx=18_";
                String channel = "source=" + StatusBarUtils.getMetaData(getContext(), "BaiduMobAd_CHANNEL");
                String personalInfoUrl = ServerUrls.getPersonalInfoUrl() + channel + aidx;
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("url", personalInfoUrl);
                startActivity(intent);
            }
        });
        //第三方信息
        RelativeLayout thirdPartyRelative = (RelativeLayout) rootView.findViewById(R.id.third_party_info_layout);
        thirdPartyRelative.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String aidx = "&aidx=18_";
                String channel = "source=" + StatusBarUtils.getMetaData(getContext(), "BaiduMobAd_CHANNEL");
                String partnerUrl = ServerUrls.getPartnersInfoUrl() + channel + aidx;
                Intent intent = new Intent(getContext(), WebViewActivity.class);
                intent.putExtra("url", partnerUrl);
                startActivity(intent);
            }
        });
    }

    private void setupFeedbackLink() {
        RelativeLayout feedback_layout = (RelativeLayout) rootView.findViewById(R.id.feedback_layout);
        feedback_layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FeedBackActivity.class);
                startActivity(intent);
            }
        });
    }

    private void setupCommentLink() {
        RelativeLayout comment_layout = (RelativeLayout) rootView.findViewById(R.id.comment_layout);
        comment_layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Same market-opening helper the update handler uses when a newer version exists.
                StatusBarUtils.openAppMarket(getContext());
            }
        });
    }

    private void setupWeekSwitch() {
        final NotifyPrefs notifyPrefs = new NotifyPrefs(getContext());
        // The state is kept in NotifyPrefs. On a tap the new value is saved before the broadcast,
        // so receivers read the updated setting.
        weekSwitchOn = notifyPrefs.isNotifyWeekCalendar();
        final ImageView weekCalendarSwitch = (ImageView) rootView.findViewById(R.id.week_switch);
        if (weekSwitchOn) {
            weekCalendarSwitch.setBackgroundResource(R.drawable.switch_open_icon);
        } else {
            weekCalendarSwitch.setBackgroundResource(R.drawable.switch_close_icon);
        }
        weekCalendarSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weekSwitchOn = !weekSwitchOn;
                notifyPrefs.setNotifyWeekCalendar(weekSwitchOn);
                if (weekSwitchOn) {
                    weekCalendarSwitch.setBackgroundResource(R.drawable.switch_open_icon);
                } else {
                    weekCalendarSwitch.setBackgroundResource(R.drawable.switch_close_icon);
                }
                Intent setupWeekIntent = new Intent("com.draverix.calendar.action.SETUP_WEEK_NOTIFICATION");
                getActivity().sendBroadcast(setupWeekIntent);
            }
        });
    }

    private void setupAppInfo() {
        final RelativeLayout appInfoLayout = (RelativeLayout) rootView.findViewById(R.id.app_info_layout);
        final TextView appInfoText = (TextView) rootView.findViewById(R.id.app_info_text);
        final TextView titleText = (TextView) rootView.findViewById(R.id.title_text);
        // Index 0 is shown as idType and index 1 as uuid. Any null or shorter array makes the
        // extra text empty. The identity is read once at setup, not on each tap.
        String[] adIdentityInfo = AdClient.getDeviceIdentity(getContext());
        final String adIdentity = adIdentityInfo != null && adIdentityInfo.length > 1 ? "uuid：" + adIdentityInfo[1] + "\nidType：" + adIdentityInfo[0] : "";

        appInfoLayout.setVisibility(View.GONE);
        // 连续点击标题5次后显示版本和渠道信息
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                versionClickCount++;
                // The counter is never reset. The fifth tap on the title reveals the info block,
                // and every later tap rewrites the same text.
                if (versionClickCount >= 5) {
                    appInfoLayout.setVisibility(View.VISIBLE);
                    appInfoText.setText("VersionCode : " + AppInfo.getVersionCode()
                            + "\nVersionName : " + AppInfo.getDeviceInfo()
                            + "\n渠道 : " + AppInfo.getChannel()
                            + "\n" + adIdentity);
                }
            }
        });
    }

    /**
     * Counts taps on the title in setupAppInfo.
     */
    public int versionClickCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the fragment's view is recreated, the cached rootView is reused with its listeners
        // and state. It is first detached from its old parent, because a view with a parent cannot
        // be added to a new container. setupViews therefore runs only on the first inflation.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.setting_frament_layout, container, false);
            setupViews();
        }
        return rootView;
    }

    /**
     * Resets hasRecommendApps first, so an empty, null or unparsable reply, or one without
     * is_recommend equal to 1, leaves the flag false. In those cases the list keeps its previous
     * contents.
     */
    public void parseRecommendApps(Activity context, String result) {
        hasRecommendApps = false;
        if (result != null && !result.equals("")) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("is_recommend")) {
                    int is_recommend = jsonObject.optInt("is_recommend");
                    if (is_recommend == 1) {
                        hasRecommendApps = true;
                        // Cleared only after the reply has been accepted. If an item later fails
                        // to parse, the exception is caught below, leaving the list partly filled
                        // and hasRecommendApps true.
                        recommendApps.clear();
                        JSONArray jsonArray = jsonObject.optJSONArray("recomVos");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jot = (JSONObject) jsonArray.get(i);
                                RecommendApp app = new RecommendApp();
                                // JSONObject.get throws when a key is missing. That aborts the
                                // remaining items through the outer catch.
                                app.iconUrl = String.valueOf(jot.get("imgUrl"));
                                app.name = String.valueOf(jot.get("title"));
                                app.downloadUrl = String.valueOf(jot.get("apkUrl"));
                                app.packageName = String.valueOf(jot.get("apkname"));
                                // Installed apps are marked but never added, so the list holds
                                // only apps not yet installed.
                                if (StatusBarUtils.isAppInstalled(context, String.valueOf(jot.get("apkname")))) {
                                    app.installed = true;
                                } else {
                                    app.installed = false;
                                    recommendApps.add(app);
                                }
                            }
                            // Ordering comes from RecommendApp's own comparison.
                            Collections.sort(recommendApps);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Updates only the first entry with a matching package name. The list is re-sorted even if
     * nothing matched, and then the adapter is asked to drop installed entries. The null check
     * covers a call before the view exists.
     */
    public void updateRecommendInstalled(String pkgName, boolean isInstalled) {
        if (recommendApps == null) {
            return;
        }
        for (int i = 0; i < recommendApps.size(); i++) {
            RecommendApp recommendApp = recommendApps.get(i);
            if (recommendApp.packageName.equals(pkgName)) {
                recommendApp.installed = isInstalled;
                break;
            }
        }
        Collections.sort(recommendApps);
        if (recommendAdapter != null) {
            recommendAdapter.removeInstalled();
        }
    }

    /**
     * A null or empty string is ignored, so the previously shown time stays.
     */
    public void setFirstAlertTimeText(String str) {
        if (firstAlertTimeText != null) {
            if (!StringUtils.isEmpty(str)) {
                firstAlertTimeText.setText(str);
            }
        }
    }

    /**
     * 请求服务器检查更新
     */
    public void checkForUpdate() {
        // The network check runs on the calling thread and exits early with a toast. The request
        // itself must stay off the main thread, so it runs on the worker below.
        if (!(NetworkUtils.isNetworkAvailable(getContext()))) {
            //无网络状态
            Toast.makeText(getContext(), "请检查网络状态", Toast.LENGTH_SHORT).show();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Map<String, String> params = new HashMap<>();
                    params.put("aidx", "18_");
                    params.put("apkname", getContext().getPackageName());
                    params.put("currentversion", String.valueOf(StatusBarUtils.getVersionCode(getActivity())));
                    // The three parameters are passed separately to HttpClient.get, which
                    // assembles the query string after this base.
                    String url = "https://www.calendar-app.example/app/AppUpdate?";
                    String re = HttpClient.get(url, params);
                    if (re != null && !re.equals("")) {
                        JSONObject object = new JSONObject(re);
                        // optInt returns 0 when isUpdate is absent, so a reply without it counts
                        // as no update rather than failure.
                        int isUpdate = object.optInt("isUpdate");
                        if (isUpdate == 1) {
                            //有新版本
                            updateHandler.sendEmptyMessage(MSG_UPDATE_AVAILABLE);
                        } else {
                            //没有
                            updateHandler.sendEmptyMessage(MSG_NO_UPDATE);
                        }
                    } else {
                        // A null or empty body and any exception, including a JSON parse error or
                        // a null context on this thread, both end as MSG_UPDATE_FAILED.
                        updateHandler.sendEmptyMessage(MSG_UPDATE_FAILED);
                    }
                } catch (Exception e) {
                    updateHandler.sendEmptyMessage(MSG_UPDATE_FAILED);
                    e.printStackTrace();
                }
            }
        }).start();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the download service if it is still running. The intent reference is not cleared
        // here because the fragment is going away.
        if (downLoadIntent != null) {
            getContext().stopService(downLoadIntent);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // downLoadIntent also marks whether the service is running. It is started at most once per
        // visible period, and only when the last parse accepted recommendations. Hiding the
        // fragment, or showing it without recommendations, stops the service and clears the
        // marker.
        if (!hidden && hasRecommendApps) {
            if (downLoadIntent == null) {
                downLoadIntent = new Intent(getContext(), DownLoadManagerService.class);
                // From Android O onward, a service started while the app may be in the background
                // must be a foreground service. The service is then expected to call
                // startForeground promptly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    getContext().startForegroundService(downLoadIntent);
                } else {
                    getContext().startService(downLoadIntent);
                }
            }
        } else {
            if (downLoadIntent != null) {
                getContext().stopService(downLoadIntent);
                downLoadIntent = null;
            }
        }
    }

    /**
     * Dispatches on the action string forwarded by the host. Progress arrives scaled by 100, so
     * writeProgress 50 becomes 0.5F. Failure and completion both pass the finished position to the
     * adapter, and failure also shows a toast.
     */
    public void handleDownloadBroadcast(String action, int downLoadPosition, int writeProgress) {
        if ("com.draverix.calendar.download.update".equals(action)) {
            if (recommendAdapter != null) {
                //设置页面没有显示过时, adapter为null
                updateDownloadProgress(downLoadPosition, writeProgress / 100.0F);
            }
        } else if ("com.draverix.calendar.download.fail".equals(action)) {
            if (recommendAdapter != null) {
                recommendAdapter.setDownloadPosition(downLoadPosition);
            }
            Toast.makeText(getContext(), getString(R.string.download_fail), Toast.LENGTH_SHORT).show();
        } else if ("com.draverix.calendar.download.complete".equals(action)) {
            if (recommendAdapter != null) {
                recommendAdapter.setDownloadPosition(downLoadPosition);
            }
        }
    }

    private void updateDownloadProgress(int index, float progress) {
        // Returns null for rows not currently laid out, so progress is only pushed to visible
        // items. Off-screen rows rely on the adapter when they are bound again.
        RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(index);
        if (viewHolder != null && viewHolder instanceof AppSpreadAdapter.AppViewHolder) {
            AppSpreadAdapter.AppViewHolder appViewHolder = (AppSpreadAdapter.AppViewHolder) viewHolder;
            appViewHolder.progressView.setVisibility(View.VISIBLE);
            appViewHolder.progressView.setProgress(progress);
        }
    }
}
