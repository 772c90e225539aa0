/*
 * Shows a Chinese almanac page for the one date held in the calendar field. The page has the
 * Gregorian and lunar date, the stem-branch year, month and day, the yi and ji lists, the day's
 * deity and direction texts, and a horizontal list of the twelve two-hour periods. refreshAll is
 * the single refresh path. updateDate fills the texts, parses the per-period texts into
 * shiChenJiShi and builds shiChenItems; setupShiChenRecycler then picks the selected period and
 * rebuilds the list from that array. Every date change (intent, picker, previous or next day, back
 * to today) first changes or replaces calendar and then calls refreshAll, and onCreateView must
 * run before any of them because it creates calendar and binds the views.
 */
package com.draverix.calendar.huangli;

import almanac.AlmanacUtil;
import almanac.LunarCalendar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draverix.calendar.huangli.ShiChenAdapter;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import almanac2.AlmanacDao;
import almanac2.DayAlmanac;
import almanac2.HuangliEntry;
import almanac2.YiJiMerger;

import com.draverix.calendar.R;
import com.draverix.calendar.ShiChenListActivity;
import com.draverix.calendar.view.slidenested.SlideNestedPanelLayout;

import app.datetime.picker.DatePickerDialog2;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import app.calendar.reminder.DateUtils;
import app.weather.LunarDate;

import org.json.JSONArray;
import org.json.JSONException;

import util.StringUtils;

public class HuangLiDetail extends Fragment {



    @BindView(R.id.nested_scrollView)
    public NestedScrollView mNestedScrollView;
    @BindView(R.id.shiershichen_layout)
    public RelativeLayout shiershichenLayout;
    @BindView(R.id.top_line)
    public ImageView topLine;

    @BindView(R.id.lunar_date_text)
    public TextView lunarDateText;
    @BindView(R.id.lunar_year_text)
    public TextView lunarYearText;
    @BindView(R.id.lunar_month_text)
    public TextView lunarMonthText;
    @BindView(R.id.lunar_day_text)
    public TextView lunarDayText;
    @BindView(R.id.lunar_hour_text)
    public TextView lunarHourText;
    @BindView(R.id.shiershen_text)
    public TextView shiershenText;
    @BindView(R.id.xiongshen_yj_text)
    public TextView xiongshenYjText;
    @BindView(R.id.jishen_yj_text)
    public TextView jishenYjText;


    @BindView(R.id.shichen_layout)
    public RelativeLayout shichenLayout;


    @BindView(R.id.huangli_sc_img)
    public ImageView huangliScImg;
    @BindView(R.id.huangli_sc_icon)
    public ImageView huangliScIcon;


    public TextView timeTitleText;

    public TextView dayText;

    public TextView backTodayText;

    public RelativeLayout downLayout;

    public RelativeLayout noYiJiLayout;

    @BindView(R.id.slide_nested_panel_layout)
    public SlideNestedPanelLayout slideNestedPanelLayout;


    /**
     * Period names indexed 0 to 11; index 0 is the period setupShiChenRecycler assigns to clock
     * hours 23 and 0.
     */
    public static final String[] shiChenNames = {"子时", "丑时", "寅时", "卯时", "辰时", "巳时", "午时", "未时", "申时", "酉时", "戌时", "亥时"};

    public static final String HTML_SPACE = "&nbsp;";

    public SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
    /**
     * Per-period texts parsed from the day's jishi JSON by parseJiShi; refreshShiChenList reads
     * entries 0 to 11 into the list items.
     */
    public String[] shiChenJiShi = new String[12];

    public View rootView;


    /**
     * Title format with an unpadded month and day, so month 3 day 5 prints as 3月5日 after the year.
     */
    public SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月d日", Locale.CHINA);

    /**
     * Zero-padded date key passed to AlmanacDao.getYiJi.
     */
    public SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);

    /**
     * Backing list handed to ShiChenAdapter; refreshShiChenList refills this same object so the
     * adapter sees the new items.
     */
    public List<HashMap<String, Object>> shiChenList = new ArrayList<>();

    /**
     * The shown date: created in onCreateView, changed in place by handleIntent, the picker and
     * the day buttons, and replaced by back_today.
     */
    public Calendar calendar;

    public ShiChenAdapter shiChenAdapter;

    /**
     * Hour-stem tables, each with twelve stems that start at a different stem and wrap after 癸;
     * refreshShiChenList picks one by the day stem.
     */
    public static final String[] stemsFromJia = {"甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸", "甲", "乙"};
    public static final String[] stemsFromBing = {"丙", "丁", "戊", "己", "庚", "辛", "壬", "癸", "甲", "乙", "丙", "丁"};
    public static final String[] stemsFromWu = {"戊", "己", "庚", "辛", "壬", "癸", "甲", "乙", "丙", "丁", "戊", "己"};
    public static final String[] stemsFromGeng = {"庚", "辛", "壬", "癸", "甲", "乙", "丙", "丁", "戊", "己", "庚", "辛"};
    public static final String[] stemsFromRen = {"壬", "癸", "甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸"};

    /**
     * Static and reassigned by refreshShiChenList, so every instance shares the last chosen table,
     * and it stays unchanged when a day's ganZhi is empty.
     */
    public static String[] dayStems = {"庚", "辛", "壬", "癸", "甲", "乙", "丙", "丁", "戊", "己", "庚", "辛"};
    /**
     * Branches for the twelve periods, in the same order as shiChenNames.
     */
    public static String[] earthlyBranches = {"子", "丑", "寅", "卯", "辰", "巳", "午", "未", "申", "酉", "戌", "亥"};


    /***
     * 刷新时辰数据
     */
    private void refreshShiChenList(int p) {
        // Cleared in place rather than replaced, because the adapter holds this same list.
        if (shiChenList != null) {
            shiChenList.clear();
        } else {
            shiChenList = new ArrayList<HashMap<String, Object>>();
        }
        // Only the first character of the day ganZhi, the day stem, chooses the hour-stem table.
        // For example, a 乙 or 庚 day uses stemsFromBing, so period 0 gets 丙 and period 1 gets 丁.
        LunarCalendar lc = new LunarCalendar(getContext());
        String ganZhi = lc.getDayGanZhi(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
        if (!StringUtils.isEmpty(ganZhi)) {
            String dayStemShort = ganZhi.substring(0, 1);
            if (dayStemShort.equals("甲") || dayStemShort.equals("己") || dayStemShort.equals("已")) {
                dayStems = stemsFromJia;
            } else if (dayStemShort.equals("乙") || dayStemShort.equals("庚")) {
                dayStems = stemsFromBing;
            } else if (dayStemShort.equals("丙") || dayStemShort.equals("辛")) {
                dayStems = stemsFromWu;
            } else if (dayStemShort.equals("丁") || dayStemShort.equals("壬")) {
                dayStems = stemsFromGeng;
            } else if (dayStemShort.equals("戊") || dayStemShort.equals("癸")) {
                dayStems = stemsFromRen;
            }
        }
        // Each item pairs a branch (shichen) with its hour stem (shichen1) and the parsed text
        // (jishi); jishi is null where parseJiShi left the entry empty.
        for (int i = 0; i < 12; i++) {
            HashMap<String, Object> item = new HashMap<String, Object>();
            item.put("shichen", earthlyBranches[i]);
            item.put("shichen1", dayStems[i]);
            item.put("jishi", this.shiChenJiShi[i]);
            shiChenList.add(item);
        }
        // Needs shiChenAdapter, which setupShiChenRecycler creates just before calling this
        // method.
        shiChenAdapter.notifyDataSetChanged();
        // p picks the branch whose picture and icon are shown; the caller passes the selected
        // period index.
        huangliScImg.setBackgroundResource(AlmanacUtil.branchImageRes(earthlyBranches[p]));
        huangliScIcon.setBackgroundResource(AlmanacUtil.branchIconRes(earthlyBranches[p]));

    }

    /**
     * Empties shiChenJiShi when dayAlmanac is null or its jishi is empty. If the JSON fails
     * partway, the new array is already in place and the entries after the failure stay null.
     */
    private void parseJiShi(DayAlmanac dayAlmanac) {
        shiChenJiShi = new String[12];
        if (dayAlmanac == null) {
            return;
        }
        String jishi = null;
        try {
            jishi = dayAlmanac.getJishi();
            if (!StringUtils.isEmpty(jishi)) {
                JSONArray obj = new JSONArray(jishi);
                int length = obj.length();
                // The array takes the JSON array's length, so it has twelve entries only when the
                // JSON has twelve.
                shiChenJiShi = new String[length];
                for (int i = 0; i < length; i++) {
                    shiChenJiShi[i] = obj.getString(i);
                }
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Needs rootView already inflated; fills the fields ButterKnife does not bind.
     */
    private void bindViews(){
        downLayout=rootView.findViewById(R.id.down_layout);
        noYiJiLayout=rootView.findViewById(R.id.no_yi_ji);
        timeTitleText=rootView.findViewById(R.id.time_title_text);
        dayText=rootView.findViewById(R.id.day);
        backTodayText=rootView.findViewById(R.id.back_today);
    }

    /**
     * 更新日期
     */
    private void updateDate(Calendar calendar) {
        // Compares the field calendar with the device's current day, and hides back-to-today only
        // when they match.
        Calendar ca=Calendar.getInstance();
        if (this.calendar.get(Calendar.YEAR)==ca.get(Calendar.YEAR)&&this.calendar.get(Calendar.MONTH)==ca.get(Calendar.MONTH)&&this.calendar.get(Calendar.DAY_OF_MONTH)==ca.get(Calendar.DAY_OF_MONTH)){
//            当前日期
            backTodayText.setVisibility(View.GONE);
        }else{
            backTodayText.setVisibility(View.VISIBLE);
        }
        LunarDate lunarDate = new LunarDate(calendar);
        timeTitleText.setText(sdf.format(calendar.getTime()));
        dayText.setText(lunarDate.getLunarDayText());
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        LunarCalendar lcLunarCalendar = new LunarCalendar(getContext());
        // This day number is passed, plus one, to fillAdvice further down.
        int lca = lcLunarCalendar.getDayNumber(year, month, day);
        String ganZhi = lcLunarCalendar.getDayGanZhi(year, month, day);
        String gan_year_str = LunarCalendar.getYearGanZhi(year, month, day) + "年";
        String gan_month_str = lcLunarCalendar.getMonthGanZhi(year, month, day) + getString(R.string.yue);
        String gan_day_str = lcLunarCalendar.getDayGanZhi(year, month, day) + getString(R.string.ri);
        LunarCalendar.getLunarDateText(year, month, day);
        String week = DateUtils.getWeekdayName(getContext(), calendar.get(Calendar.DAY_OF_WEEK));
        // Header line: year, month and day stem-branch, weekday, then 第, the week of the year, and
        // 周.
        lunarDateText.setText(gan_year_str + " " + gan_month_str + " " + gan_day_str + " " + week + " " + "第" + DateUtils.getWeekOfYear(calendar) + "周");
        lunarYearText.setText(gan_year_str);
        lunarMonthText.setText(gan_month_str);
        lunarDayText.setText(gan_day_str);


        int year1 = calendar.get(Calendar.YEAR);
        int month1 = calendar.get(Calendar.MONTH) + 1;
        int day1 = calendar.get(Calendar.DAY_OF_MONTH);

        // The day stem and branch are the first and second characters of ganZhi, so ganZhi must
        // hold at least two characters.
        DayAlmanac dayAlmanac = AlmanacUtil.buildDayInfo(calendar, ganZhi.substring(0, 1), ganZhi.substring(1, 2));
        String yi = "";
        String ji = "";
        if (dayAlmanac != null) {
            downLayout.setVisibility(View.VISIBLE);
            noYiJiLayout.setVisibility(View.GONE);

            // 结婚 is rewritten as 嫁娶 in both lists before display.
            ji = dayAlmanac.getJi();
            if (ji != null) {
                if (ji.contains("结婚")) {
                    ji = ji.replace("结婚", "嫁娶");
                }
            }
            yi = dayAlmanac.getYi();
            if (yi != null) {
                if (yi.contains("结婚")) {
                    yi = yi.replace("结婚", "嫁娶");
                }
            }
            // On every date except the one tested here, ji is replaced by YiJiMerger.merge(yi,
            // ji).
            if (year1 != 2017 || month1 != 1 || day1 != 8) {
                ji = YiJiMerger.merge(yi, ji);
            }
        } else {
            // With no almanac, the detail block is hidden and its texts are blanked so they do not
            // keep the previous date's values.
            downLayout.setVisibility(View.GONE);
            noYiJiLayout.setVisibility(View.VISIBLE);
            for (int id : new int[]{R.id.xishen_text, R.id.fushen_text, R.id.caishen_text, R.id.yanggui_text, R.id.yinguishen_text, R.id.taishen_text,
                    R.id.xingxiu_text, R.id.pzu_text, R.id.chongsha_text, R.id.wuhang_text, R.id.shiershen_text, R.id.xiongshen_yj_text, R.id.jishen_yj_text}) {
                ((TextView) rootView.findViewById(id)).setText("");
            }
        }
        // Also called with null, which resets shiChenJiShi to twelve empty entries for the period
        // list.
        parseJiShi(dayAlmanac);
        TextView yiTv = (TextView) rootView.findViewById(R.id.yi);
        // yi and ji start as empty strings, so huangli_no shows only when the almanac returned
        // null for that list; double spaces are removed.
        yiTv.setText(yi == null ? (getString(R.string.huangli_no)) : (yi.replace("  ", "")));
        TextView jiTv = (TextView) rootView.findViewById(R.id.ji);
        jiTv.setText(ji == null ? getString(R.string.huangli_no) : ji.replace("  ", ""));

        if (dayAlmanac != null) {
            TextView xishenText = rootView.findViewById(R.id.xishen_text);
            xishenText.setText(dayAlmanac.getXishen());
            TextView fushenText = rootView.findViewById(R.id.fushen_text);
            fushenText.setText(dayAlmanac.getFushen());
            TextView caishenText = rootView.findViewById(R.id.caishen_text);
            caishenText.setText(dayAlmanac.getCaishen());
            TextView yangguiText = rootView.findViewById(R.id.yanggui_text);
            yangguiText.setText(dayAlmanac.getYangguishen());
            TextView yinguiTetText = rootView.findViewById(R.id.yinguishen_text);
            yinguiTetText.setText(dayAlmanac.getYinguishen());
            TextView taishenText = rootView.findViewById(R.id.taishen_text);
            taishenText.setText(dayAlmanac.getTaishen());
            TextView xingxiuText = rootView.findViewById(R.id.xingxiu_text);
            xingxiuText.setText(dayAlmanac.getXingxiu());
            TextView pzuText = rootView.findViewById(R.id.pzu_text);
            // A null or empty pengzubaiji falls back to a fixed text.
            if (dayAlmanac.getPengzubaiji() == null || dayAlmanac.getPengzubaiji().equals("")) {
                pzuText.setText("乙不栽植千株不长亥不嫁娶不利新郎");
            } else {
                pzuText.setText(dayAlmanac.getPengzubaiji());
            }
            TextView cshaText = rootView.findViewById(R.id.chongsha_text);
            cshaText.setText(dayAlmanac.getChongsha());
            TextView riwuxingText = rootView.findViewById(R.id.wuhang_text);
            riwuxingText.setText(dayAlmanac.getRiwuxing());
            // 执位 in the twelve-deity text is shown as 日.
            shiershenText.setText(dayAlmanac.getShiershen().replace("执位", "日"));
        }

        AlmanacDao ialmanacDao = new AlmanacDao();

        // Stored yi/ji for the date override the almanac text. When found, both views reset to 暂无
        // and are refilled from the parts before and after the bar, with single spaces doubled;
        // '祭祀 出行|动土' gives yi '祭祀  出行' and ji '动土'.
        String yiAndJiStr = ialmanacDao.getYiJi(sdf2.format(calendar.getTime()), getContext());
        if (!StringUtils.isEmpty(yiAndJiStr)) {
            yiTv.setText("暂无");
            jiTv.setText("暂无");
            String ss[] = yiAndJiStr.split("\\|");
            if (ss != null) {
                if (ss.length > 0 && !StringUtils.isEmpty(ss[0])) {
                    yiTv.setText(ss[0].replace(" ","  "));
                }
                if (ss.length > 1 && !StringUtils.isEmpty(ss[1])) {
                    jiTv.setText(ss[1].replace(" ", "  "));
                }
            }
        }

        if (dayAlmanac != null) {
            // fillAdvice returns the almanac used from here on; taishen is shown again from it,
            // along with the terrible and favonian texts.
            dayAlmanac = ialmanacDao.fillAdvice(lca + 1, ganZhi, getContext(), dayAlmanac);
            TextView tgjText = rootView.findViewById(R.id.taishen_text);
            tgjText.setText(dayAlmanac.getTaishen());
            xiongshenYjText.setText(dayAlmanac.getTerrible());
            jishenYjText.setText(dayAlmanac.getFavonian());
        }

        // Built even when dayAlmanac is null; this is the list the period-list screen receives.
        shiChenItems = AlmanacUtil.buildHourList(getContext(), calendar, dayAlmanac);


    }

    /**
     * Chooses the selected period from the clock and rebuilds the period list; it must run after
     * updateDate so shiChenJiShi holds the shown date's texts.
     */
    public void setupShiChenRecycler() {
        // 时辰
        long curTime = System.currentTimeMillis();
        Calendar curTimeCalendar = Calendar.getInstance();
        curTimeCalendar.setTimeInMillis(curTime);
        int shichenIn24HR = curTimeCalendar.get(Calendar.HOUR_OF_DAY) % 24;
        int shichenIn12HR;
        // Maps the 24-hour clock to a period index: hours 23 and 0 give 0, and any other hour h
        // gives (h+1)/2, so 13 gives 7 and 22 gives 11.
        if (shichenIn24HR == 23 || shichenIn24HR == 0) {
            shichenIn12HR = 0;
        } else {
            shichenIn12HR = (shichenIn24HR + 1) >> 1;
        }
        String shichenSx = shiChenNames[shichenIn12HR];
        StringBuilder timeText = new StringBuilder();
        int selectIndex = 0;
        // When the shown date is today, the clock's period is selected unless it is 23:00 or
        // later, because that hour counts as index 0 of the next day.
        if (calendar != null && calendar.get(Calendar.YEAR) == curTimeCalendar.get(Calendar.YEAR)
                && calendar.get(Calendar.MONTH) == curTimeCalendar.get(Calendar.MONTH)
                && calendar.get(Calendar.DAY_OF_MONTH) == curTimeCalendar.get(Calendar.DAY_OF_MONTH)) {

            if (curTimeCalendar.get(Calendar.HOUR_OF_DAY) < 23) {
                timeText.append(shichenSx + "(" + timeFormat.format(curTimeCalendar.getTime()) + ")" + HTML_SPACE);
                selectIndex = shichenIn12HR;
                selectedShiChenIndex = selectIndex;
            }
        } else {
            // Checks whether the shown date is tomorrow, and at 23:00 or later selects its index
            // 0; for any other date selectedShiChenIndex keeps its earlier value.
            curTimeCalendar.add(Calendar.DAY_OF_MONTH, 1);
            if (calendar != null && calendar.get(Calendar.YEAR) == curTimeCalendar.get(Calendar.YEAR)
                    && calendar.get(Calendar.MONTH) == curTimeCalendar.get(Calendar.MONTH)
                    && calendar.get(Calendar.DAY_OF_MONTH) == curTimeCalendar.get(Calendar.DAY_OF_MONTH)) {
                if (curTimeCalendar.get(Calendar.HOUR_OF_DAY) >= 23) {
                    timeText.append(shichenSx + "(" + timeFormat.format(curTimeCalendar.getTime()) + ")" + HTML_SPACE);
                    selectIndex = shichenIn12HR;
                    selectedShiChenIndex = selectIndex;
                }
            }
        }

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setFocusable(false);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Touches on the list go to shichenLayout and its result is returned, so the layout's
        // click handler can still fire from the list area.
        recyclerView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return shichenLayout.onTouchEvent(event);
            }
        });
        // Created before refreshShiChenList, which notifies it, and given the same list object
        // that method refills.
        shiChenAdapter=new ShiChenAdapter(getContext(),selectedShiChenIndex,shiChenList);
        recyclerView.setAdapter(shiChenAdapter);
        refreshShiChenList(selectedShiChenIndex);
        // Shows the selected period as stem, then branch, then 时; 甲 and 子 give 甲子时.
        if (selectedShiChenIndex >= 0&&shiChenList!=null&&shiChenList.size()>selectedShiChenIndex&&shiChenList.get(selectedShiChenIndex)!=null) {
            lunarHourText.setText(shiChenList.get(selectedShiChenIndex).get("shichen1").toString() + shiChenList.get(selectedShiChenIndex).get("shichen").toString() + "时");
        }
    }



    /**
     * Set only when an intent carries jiriTime; nothing shown here clears it.
     */
    public boolean fromJiri = false;
    /**
     * Hour entries for the shown date, sent to ShiChenListActivity as a Serializable extra.
     */
    public List<HuangliEntry> shiChenItems = new ArrayList<>();
    /**
     * Selected period index, 0 to 11, given to the adapter and to the period-list screen.
     */
    public int selectedShiChenIndex = 0;

    /**
     * Order matters: updateDate fills shiChenJiShi, which the list rebuild in setupShiChenRecycler
     * reads.
     */
    public void refreshAll() {
        updateDate(calendar);
        setupShiChenRecycler();

    }

    /**
     * date takes precedence over jiriTime when both are present; with neither, calendar is
     * unchanged but the page still refreshes. Needs calendar from onCreateView.
     */
    public void handleIntent(Intent intent){
        if (intent.hasExtra("date")){
            calendar.setTimeInMillis(intent.getLongExtra("date",Calendar.getInstance().getTimeInMillis()));
        }else if (intent.hasExtra("jiriTime")){
            calendar.setTimeInMillis(intent.getLongExtra("jiriTime",Calendar.getInstance().getTimeInMillis()));
            fromJiri=true;
        }
        refreshAll();
    }

    @OnClick({R.id.top_line, R.id.lunar_date_text, R.id.shichen_layout, R.id.back_today, R.id.left_bt, R.id.right_bt, R.id.time_title_text, R.id.day})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_line:
                slideNestedPanelLayout.togglePanel(getContext());
                break;
            case R.id.time_title_text:
            case R.id.lunar_date_text:
            case R.id.day:
//                选择日期
                DatePickerDialog2 datePickerDialog=new DatePickerDialog2(getContext(),true,calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.setConfirmListener(new DatePickerDialog2.OnConfirmListener() {
                    @Override
                    public void onConfirm(DatePickerDialog2 dialog) {
                        calendar.set(dialog.getSelectedYear(),dialog.getSelectedMonth(),dialog.getSelectedDay());
                        refreshAll();
                    }
                });
                datePickerDialog.show();
                break;
            case R.id.left_bt:
//                昨天
                calendar.add(Calendar.DAY_OF_MONTH,-1);
                refreshAll();
                break;
            case R.id.right_bt:
//                明天
                calendar.add(Calendar.DAY_OF_MONTH,1);
                refreshAll();
                break;
            case R.id.back_today:
//                今天
                backTodayText.setVisibility(View.INVISIBLE);
                calendar = Calendar.getInstance();
                refreshAll();
                break;
            case R.id.shichen_layout:
                Intent intent=new Intent(getActivity(), ShiChenListActivity.class);
                // Passes the hour entries and the selected index to the period-list screen.
                intent.putExtra("shichens", (Serializable) shiChenItems);
                intent.putExtra("sel", selectedShiChenIndex);
                startActivity(intent);
                break;
        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When rootView already exists, it is detached from its old parent, since a view can have
        // only one parent, and reused without binding or refreshing again.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        }

        rootView = inflater.inflate(R.layout.huangli_detail_layout, container, false);
        // Fields and click listeners are bound before bindViews and refreshAll use them; calendar
        // starts at the current instant.
        ButterKnife.bind(this, rootView);
        calendar = Calendar.getInstance();
        bindViews();
        refreshAll();
        return rootView;
    }
}
