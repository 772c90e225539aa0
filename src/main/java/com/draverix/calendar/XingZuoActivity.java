/*
 * Shows one zodiac sign's fortune for a chosen period (today, tomorrow, week, month or year): star
 * ratings, an overall score, lucky items and descriptions. The sign index comes from XingZuoPrefs
 * and indexes the parallel zodiac arrays, and tabIndex picks the period entry. refreshContent
 * reads cached data through ZodiacInfoLoader. When nothing is cached it calls loadFortune, whose
 * task broadcasts "com.draverix.calendar.xingzuo.data.update" on success; DataUpdateReceiver,
 * registered in onCreate and unregistered in onDestroy, answers by calling refreshContent again.
 * Tab clicks and the result from the sign picker change this state and redraw through updateTabs
 * and refreshContent.
 */
package com.draverix.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.draverix.calendar.view.MyScrollView;

import app.calendar.reminder.ZodiacInfoLoader;
import app.calendar.net.ConstellationInfo;
import app.calendar.net.ZodiacDateSaveTask;

import app.prefs.XingZuoPrefs;

import util.NetworkUtils;
import util.StringUtils;

import app.feedback.StatusBarUtils;

public class XingZuoActivity extends AppCompatActivity implements View.OnClickListener {

    public TextView todayBtn;
    public TextView tomorrowBtn;
    public TextView weekBtn;
    public TextView monthBtn;
    public TextView yearBtn;

    public LinearLayout bottomLayout;
    public TextView luckyNumText;
    public TextView luckyColorText;
    public TextView matchZodiacText;

    public LinearLayout aiqingLayout;
    public LinearLayout shiyeLayout;
    public LinearLayout caifuLayout;
    public LinearLayout jiankangLayout;

    public TextView zongheDesText;
    public TextView aiqingDesText;
    public TextView shiyeDesText;
    public TextView caifuDesText;
    public TextView jiankangDesText;

    public XingZuoPrefs prefs;

    /**
     * The request code that onActivityResult checks before reading the chosen sign.
     */
    public static final int REQUEST_CHOOSE_ZODIAC = 1;

    /**
     * The values tabIndex takes. Both refreshContent and updateTabs branch on them, and
     * refreshContent treats any value other than 0 to 3 as the year.
     */
    public static final int TAB_TODAY = 0;
    public static final int TAB_TOMORROW = 1;
    public static final int TAB_WEEK = 2;
    public static final int TAB_MONTH = 3;
    public static final int TAB_YEAR = 4;

    public int tabIndex = 0;

    /**
     * These counts are kept as fields. An entry whose field is empty leaves the count drawn for
     * the previously shown entry.
     */
    public int zongheStars;
    public int aiqingStars;
    public int shiyeStars;
    public int caifuStars;
    public int jiankangStars;

    public MyScrollView scroller;
    public LinearLayoutManager scrollLayoutManager;

    /**
     * zodiacNames, zodiacDates, zodiacEnglishNames, zodiacImages and zodiacStarImages are parallel
     * arrays indexed by zodiacIndex 0..11. Reordering one requires reordering all of them the same
     * way.
     */
    public static final String[] zodiacNames = {"白羊座", "金牛座","双子座", "巨蟹座",
            "狮子座", "处女座", "天秤座", "天蝎座",  "射手座", "摩羯座", "水瓶座", "双鱼座"};

    public static final String[] zodiacDates =  {"03.21-4.19", "04.20-05.20", "05.21-06.21",
            "06.22-07.22", "07.23-08.22","08.23-09.22", "09.23-10.23", "10.24-11.22", "11.23-12.21", "12.22-01.19",  "01.20-02.18", "02.19-03.20"};
    /**
     * These keys are passed to ZodiacInfoLoader and ZodiacDateSaveTask to pick the sign's data.
     */
    public static final String[] zodiacEnglishNames = {"aries", "taurus", "gemini", "cancer", "leo", "virgo", "libra",
            "scorpio", "sagittarius", "capricorn", "aquarius", "pisces"};

    public static final int[] zodiacImages = {
            R.drawable.xz_aries_img, R.drawable.xz_taurus_img, R.drawable.xz_gemini_img, R.drawable.xz_cancer_img,
            R.drawable.xz_leo_img, R.drawable.xz_virgo_img, R.drawable.xz_libra_img,
            R.drawable.xz_scorpio_img, R.drawable.xz_sagittarius_img, R.drawable.xz_capricorn_img, R.drawable.xz_aquarius_img, R.drawable.xz_pisces_img
    };
    public static final int[] zodiacStarImages = {
            R.drawable.xz_star_aries, R.drawable.xz_star_taurus, R.drawable.xz_star_gemini, R.drawable.xz_star_cancer,
            R.drawable.xz_star_leo, R.drawable.xz_star_virgo, R.drawable.xz_star_libra,
            R.drawable.xz_star_scorpio, R.drawable.xz_star_sagittarius, R.drawable.xz_star_capricorn, R.drawable.xz_star_aquarius, R.drawable.xz_star_pisces
    };

    @BindView(R.id.xz_date)
    public TextView xzDateText;

    @BindView(R.id.xz_img)
    public ImageView xzImg;
    @BindView(R.id.xz_name)
    public TextView xzNameText;

    @BindView(R.id.zonghe_lucky_num)
    public TextView zongheLuckyNum;


    /**
     * The same five ids are looked up inside each rating layout; the drawing loop walks indexes
     * 0..4.
     */
    public int[] starIds = {R.id.img1, R.id.img2, R.id.img3, R.id.img4, R.id.img5};

    /**
     * Passed to both the cache lookup and the fetch task; onActivityResult resets it to 1.
     */
    public int dayType = 1;
    /**
     * A single instance is registered in onCreate and unregistered in onDestroy.
     */
    public DataUpdateReceiver receiver = new DataUpdateReceiver();
    public int zodiacIndex = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.title_bg_color), false);
        setContentView(R.layout.xing_zuo_detail_layout);
        // Fills the @BindView fields used by refreshContent and wires the @OnClick handler, so it
        // must come before initViews and refreshContent.
        ButterKnife.bind(this);

        // initViews loads zodiacIndex from prefs and finds the views that refreshContent draws
        // into. The receiver is registered after the first refresh, so a fetch started there still
        // reaches it once it finishes.
        initViews();
        refreshContent();
        registerDataReceiver();
    }


    private void refreshContent() {

        // 查询本地是否有缓存
        ConstellationInfo info = ZodiacInfoLoader.getInfo(this, zodiacEnglishNames[zodiacIndex], dayType);
        // The header image, name and date range are drawn before the cache check, so they appear
        // even while data is still loading.
        xzImg.setBackgroundResource(zodiacImages[zodiacIndex]);
        xzNameText.setText(zodiacNames[zodiacIndex]);
        xzDateText.setText(zodiacDates[zodiacIndex]);
        // null means nothing is cached for this sign and dayType. The fetch result comes back
        // through the broadcast to DataUpdateReceiver, which calls this method again. Offline,
        // loadFortune only shows a toast.
        if(info == null) {
            // 提示加载中
           loadFortune(this, zodiacEnglishNames[zodiacIndex], true);
            return;
        } else {
            // This action differs from the one DataUpdateReceiver listens for, so sending it does
            // not call this method again.
            Intent intent = new Intent("com.draverix.calendar.xingzuo.update");
            sendBroadcast(intent);
        }
        ConstellationInfo.FortuneEntry entry = null;
        // All five periods come from the same cached info, so switching tabs never starts a new
        // fetch by itself.
        if(tabIndex == TAB_TODAY) {
            entry = info.getToday();
        } else if(tabIndex == TAB_TOMORROW) {
            entry = info.getTomorrow();


        } else if(tabIndex == TAB_WEEK) {
            entry = info.getWeek();

        } else if(tabIndex == TAB_MONTH) {
            entry = info.getMonth();

        } else {
            entry = info.getYear();

        }
        // When the period has no entry, the views keep whatever the previous selection drew.
        if(entry == null) return;
        // show fortune
        // stars
        if(!StringUtils.isEmpty(entry.getOverall())) {
            // Integer.parseInt throws NumberFormatException on text that is not a plain integer,
            // for example "3.5".
            zongheStars = Integer.parseInt(entry.getOverall());
        }
        if(!StringUtils.isEmpty(entry.getLove())) {
            aiqingStars = Integer.parseInt(entry.getLove());
        }
        if(!StringUtils.isEmpty(entry.getCareer())) {
            shiyeStars = Integer.parseInt(entry.getCareer());
        }
        if(!StringUtils.isEmpty(entry.getWealth())) {
            caifuStars = Integer.parseInt(entry.getWealth());
        }
        if(!StringUtils.isEmpty(entry.getHealth())) {
            jiankangStars = Integer.parseInt(entry.getHealth());
        }
        // overall score from the selected period's stars
        String zongheStarStr = entry.getOverall();
        if(!StringUtils.isEmpty(zongheStarStr)) {
            // The score is the overall star count times 20. For example, "4" displays as "80" and
            // five stars as "100".
            int zongheStar = Integer.valueOf(zongheStarStr);
            zongheLuckyNum.setText(""+20*zongheStar);
        }



        // Each layout lights its first N slots with its own icon and leaves the rest plain. For
        // example, aiqingStars 3 lights img1 to img3 and leaves img4 and img5 plain; counts above
        // 5 light all five, and 0 or below lights none.
        for(int i = 0; i < 5; i++) {
            if(i < aiqingStars) {
                aiqingLayout.findViewById(starIds[i]).setBackgroundResource(R.drawable.xz_aiqing_icon_sel);
            } else {
                aiqingLayout.findViewById(starIds[i]).setBackgroundResource(R.drawable.xz_star_icon);
            }
            if(i < shiyeStars) {
                shiyeLayout.findViewById(starIds[i]).setBackgroundResource(R.drawable.xz_shiye_icon_sel);
            } else {
                shiyeLayout.findViewById(starIds[i]).setBackgroundResource(R.drawable.xz_star_icon);
            }
            if(i < caifuStars) {
                caifuLayout.findViewById(starIds[i]).setBackgroundResource(R.drawable.xz_caifu_icon_sel);
            } else {
                caifuLayout.findViewById(starIds[i]).setBackgroundResource(R.drawable.xz_star_icon);
            }
            if(i < jiankangStars) {
                jiankangLayout.findViewById(starIds[i]).setBackgroundResource(R.drawable.xz_jiankang_star_sel);
            } else {
                jiankangLayout.findViewById(starIds[i]).setBackgroundResource(R.drawable.xz_star_icon);
            }
        }
        // lucky color
        if(!StringUtils.isEmpty(entry.getLuckyColor())) {
            luckyColorText.setText(entry.getLuckyColor());
        } else {
            luckyColorText.setText("- -");
        }
        // lucky num
        if(!StringUtils.isEmpty(entry.getLuckyNumber())) {
            luckyNumText.setText(entry.getLuckyNumber());
        } else {
            luckyNumText.setText("- -");
        }
        // match zodiac name
        if(!StringUtils.isEmpty(entry.getMatchZodiac())) {
            matchZodiacText.setText(entry.getMatchZodiac());
        } else {
            matchZodiacText.setText("- -");
        }
        // The bottom row is hidden only when all three values are empty. If any one is present,
        // the missing ones show "- -".
        if(StringUtils.isEmpty(entry.getLuckyColor()) && StringUtils.isEmpty(entry.getLuckyNumber()) && StringUtils.isEmpty(entry.getMatchZodiac())) {
            bottomLayout.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
        }


        // show descriptions
        zongheDesText.setText(entry.getOverallDesc());
        aiqingDesText.setText(entry.getLoveDesc());
        shiyeDesText.setText(entry.getCareerDesc());
        caifuDesText.setText(entry.getWealthDesc());
        jiankangDesText.setText(entry.getHealthDesc());
    }

    private void initViews() {
        // Kept as a field so onActivityResult can save a newly chosen index.
        prefs = new XingZuoPrefs(this);
        // This index must be in 0..11, or the array lookups in refreshContent throw.
        zodiacIndex = prefs.getPosition();
        scroller = (MyScrollView) findViewById(R.id.scroller);
        TextView backBt = (TextView) findViewById(R.id.title_left_back);

        backBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the stored news id through a fresh XingZuoPrefs before closing; the
                // system back key does not do this.
                new XingZuoPrefs(XingZuoActivity.this).setNewsId("");
                finish();
            }
        });
        todayBtn = (TextView) findViewById(R.id.today_bt);
        tomorrowBtn = (TextView) findViewById(R.id.tom_bt);
        weekBtn = (TextView) findViewById(R.id.week_bt);
        monthBtn = (TextView) findViewById(R.id.month_bt);
        yearBtn = (TextView) findViewById(R.id.year_bt);

        todayBtn.setOnClickListener(this);
        tomorrowBtn.setOnClickListener(this);
        weekBtn.setOnClickListener(this);
        monthBtn.setOnClickListener(this);
        yearBtn.setOnClickListener(this);

        bottomLayout = (LinearLayout) findViewById(R.id.bottom_layout);
        luckyNumText = (TextView) findViewById(R.id.lucky_num);
        luckyColorText = (TextView) findViewById(R.id.lucky_color);
        matchZodiacText = (TextView) findViewById(R.id.match_xing_zuo);

        aiqingLayout = (LinearLayout) findViewById(R.id.aiqing_layout);
        shiyeLayout = (LinearLayout) findViewById(R.id.shiye_layout);
        caifuLayout = (LinearLayout) findViewById(R.id.caifu_layout);
        jiankangLayout = (LinearLayout) findViewById(R.id.jiankang_layout);

        ((TextView) aiqingLayout.findViewById(R.id.name)).setText("爱情运势");
        ((TextView) shiyeLayout.findViewById(R.id.name)).setText("事业学业");
        ((TextView) caifuLayout.findViewById(R.id.name)).setText("财富运势");
        ((TextView) jiankangLayout.findViewById(R.id.name)).setText("健康运势");

        zongheDesText = (TextView) findViewById(R.id.zonghe_des);
        aiqingDesText = (TextView) findViewById(R.id.aiqing_des);
        shiyeDesText = (TextView) findViewById(R.id.shiye_des);
        caifuDesText = (TextView) findViewById(R.id.caifu_des);
        jiankangDesText = (TextView) findViewById(R.id.jiankang_des);

        // init scrollLayoutManager
        scrollLayoutManager = new LinearLayoutManager(this);
        scrollLayoutManager.setSmoothScrollbarEnabled(true);
        scrollLayoutManager.setAutoMeasureEnabled(true);



        // Needs the buttons found above. tabIndex starts at 0, so the first draw highlights today.
        updateTabs();
    }

    private void registerDataReceiver() {
        IntentFilter filter = new IntentFilter();
        // Must match the action sent from loadFortune's onDone callback.
        filter.addAction("com.draverix.calendar.xingzuo.data.update");
        registerReceiver(receiver, filter);

    }

    /**
     * All five tabs are reset to plain first, then only the one matching tabIndex gets the
     * indicator, the main colour and the longer label.
     */
    private void updateTabs() {
        todayBtn.setBackground(null);
        tomorrowBtn.setBackground(null);
        weekBtn.setBackground(null);
        monthBtn.setBackground(null);
        yearBtn.setBackground(null);
        todayBtn.setTextColor(getResources().getColor(R.color.text_color));
        tomorrowBtn.setTextColor(getResources().getColor(R.color.text_color));
        weekBtn.setTextColor(getResources().getColor(R.color.text_color));
        monthBtn.setTextColor(getResources().getColor(R.color.text_color));
        yearBtn.setTextColor(getResources().getColor(R.color.text_color));
        todayBtn.setText("今天");
        tomorrowBtn.setText("明天");
        weekBtn.setText("本周");
        monthBtn.setText("本月");
        yearBtn.setText("本年");
        if(tabIndex == TAB_TODAY) {
            todayBtn.setBackgroundResource(R.drawable.magic_indicator_icon);
            todayBtn.setTextColor(getResources().getColor(R.color.main_color));
            todayBtn.setText("今天运势");
        } else if(tabIndex == TAB_TOMORROW) {
            tomorrowBtn.setText("明天运势");
            tomorrowBtn.setBackgroundResource(R.drawable.magic_indicator_icon);
            tomorrowBtn.setTextColor(getResources().getColor(R.color.main_color));
        } else if(tabIndex == TAB_WEEK) {
            weekBtn.setText("本周运势");
            weekBtn.setBackgroundResource(R.drawable.magic_indicator_icon);
            weekBtn.setTextColor(getResources().getColor(R.color.main_color));
        } else if(tabIndex == TAB_MONTH) {
            monthBtn.setText("本月运势");
            monthBtn.setBackgroundResource(R.drawable.magic_indicator_icon);
            monthBtn.setTextColor(getResources().getColor(R.color.main_color));
        } else if(tabIndex == TAB_YEAR) {
            yearBtn.setText("本年运势");
            yearBtn.setBackgroundResource(R.drawable.magic_indicator_icon);
            yearBtn.setTextColor(getResources().getColor(R.color.main_color));
        }
    }

    // 加载某星座运势
    private void loadFortune(Context context, String zodiacinfo, boolean progress) {
        // Offline, no task is started and nothing retries later; the user has to reopen or switch
        // tabs.
        if(!NetworkUtils.isNetworkAvailable(this)) {
            Toast.makeText(this, getResources().getString(R.string.please_check_network_status), Toast.LENGTH_LONG).show();
            return;
        }
        // The task runs asynchronously with the sign key, dayType and an empty string; nothing on
        // screen changes until the broadcast arrives. onEmpty takes no action.
        new ZodiacDateSaveTask(context, progress, new ZodiacDateSaveTask.Callback() {

            @Override
            public void onEmpty() {

            }
            @Override
            public void onDone(Boolean complete) {
                // When complete is false nothing is sent, so the screen keeps only the header
                // drawn by refreshContent.
                if(complete) {
                    Intent intent = new Intent("com.draverix.calendar.xingzuo.data.update");
                    context.sendBroadcast(intent);
                }
            }
        }).execute(zodiacinfo, dayType, "");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker or any other request is ignored. tabIndex is kept, so the new sign
        // opens on the current period.
        if(requestCode == REQUEST_CHOOSE_ZODIAC && resultCode == RESULT_OK) {
            // 选中某个星座
            zodiacIndex = data.getIntExtra("pos", 0);
            // Saved before refreshing so the next launch starts on the same sign.
            prefs.setPosition(zodiacIndex);
            dayType = 1;
            refreshContent();
        }
    }

    @Override
    @OnClick({R.id.month_bt, R.id.today_bt, R.id.tom_bt, R.id.week_bt, R.id.year_bt, R.id.xz_choses})
    public void onClick(View v) {
        // xz_choses gets no listener in initViews and reaches this method only through the
        // @OnClick binding.
        switch (v.getId()) {
            case R.id.xz_choses:
                Intent intent = new Intent(this, XingZuoDialog.class);
                // The chosen sign comes back through onActivityResult with REQUEST_CHOOSE_ZODIAC.
                startActivityForResult(intent, REQUEST_CHOOSE_ZODIAC);
                break;
            case R.id.today_bt:
                // Each tab follows the same order: set the index, redraw the tab strip, then
                // redraw the content for that period.
                tabIndex = TAB_TODAY;
                updateTabs();
                refreshContent();
                break;
            case R.id.tom_bt:
                tabIndex = TAB_TOMORROW;
                updateTabs();

                refreshContent();

                break;
            case R.id.week_bt:
                tabIndex = TAB_WEEK;
                updateTabs();
                refreshContent();

                break;
            case R.id.month_bt:
                tabIndex = TAB_MONTH;
                updateTabs();
                refreshContent();
                break;
            case R.id.year_bt:
                tabIndex = TAB_YEAR;
                updateTabs();
                refreshContent();
                break;
        }
    }

    // 广播接收器
    public class DataUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered without a handler, so this runs on the main thread and can touch views
            // directly; it rereads the cache that the finished task filled.
            refreshContent();
            // 更新页面显示
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; leaving it out leaks the receiver along with
        // the destroyed activity.
        if (receiver != null) {
            // 注销掉广播
            unregisterReceiver(receiver);
        }
    }
}
