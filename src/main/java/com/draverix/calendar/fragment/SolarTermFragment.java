/*
 * Shows the year's 24 solar terms as a list headed by the current term, each with three phases,
 * and plays a sound for the selected term. loadSolarTerms runs once, when the view is first
 * inflated. It pairs resource names and descriptions with this year's and next year's term dates
 * from LunarCalendar and attaches phase names from HOU_JSON. It then builds allItems: the current
 * term first, then the others ordered by date. The adapter reports clicks, music toggles and
 * returns to today through the SolarTermListener methods, and every playback path shares
 * currentPosition and reminderPlayer, which the lifecycle methods stop or restart as the fragment
 * is hidden, shown, stopped or destroyed.
 */
package com.draverix.calendar.fragment;

import almanac.LunarCalendar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.adapter.SolarTermAdapter;
import app.calendar.net.SolarTermItem;
import app.feedback.BackgroundMusicPlayer;
import app.feedback.LunarDateUtil;
import app.feedback.SolarTermHelper;
import app.feedback.StatusBarUtils;
import app.prefs.CalendarPrefs;
import app.calendar.reminder.DateUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draverix.calendar.HolidayDetailActivity;
import com.draverix.calendar.R;
import com.draverix.calendar.weather.entities.BaseApplication;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import util.StringUtils;

import base.BaseFragment;

public class SolarTermFragment extends BaseFragment implements SolarTermAdapter.SolarTermListener {
    public SolarTermAdapter adapter;

    /**
     * List handed to the adapter; loadSolarTerms clears and refills it. otherItems holds every
     * term except the current one.
     */
    public List<SolarTermItem> allItems = new ArrayList<>();
    public List<SolarTermItem> otherItems = new ArrayList<>();
    /**
     * Static, so all instances share the arrays loaded last; index i here matches index i of the
     * date arrays and the index passed to LunarCalendar.getSolarTermDate.
     */
    public static String[] solarTermNames; // 节气名称
    public static String[] solarTermDescs; //节气描述
    /**
     * Both date arrays are replaced wholesale by LunarCalendar.getSolarTermDates in
     * loadSolarTerms.
     */
    public Calendar[] currentYearDates = new Calendar[24]; //当年节气时间
    public Calendar[] nextYearDates = new Calendar[24]; //次年节气时间
    public CalendarPrefs settings;

    /**
     * The adapter receives this reference when it is created, so it must be final by then;
     * loadSolarTerms sets it to today's term or to the most recently passed one.
     */
    public SolarTermItem currentItem = new SolarTermItem();//当前的节气
    /**
     * Position of currentItem's name in solarTermNames.
     */
    public int currentIndex = 0;
    /**
     * Result of SolarTermHelper.getSolarTermSoundRes, and the value every call to
     * reminderPlayer.play uses.
     */
    public int currentPosition = -1;
    public BackgroundMusicPlayer reminderPlayer;

    /**
     * JSON object keyed by term name, each entry holding first_hou, second_hou and third_hou
     * strings; its keys must match R.array.solar_term, because a name with no entry makes
     * getJSONObject throw and ends the load loop.
     */
    public static final String HOU_JSON = "{\"\u5c0f\u5bd2\":{\"first_hou\":\"\u96c1\u5317\u4e61\",\"second_hou\":\"\u9e4a\u59cb\u5de2\",\"third_hou\":\"\u96c9\u96ca\"},\"\u5927\u5bd2\":{\"first_hou\":\"\u9e21\u59cb\u4e73\",\"second_hou\":\"\u9e1f\u5389\u75be\",\"third_hou\":\"\u6c34\u6cfd\u8179\u575a\"},\"\u7acb\u6625\":{\"first_hou\":\"\u4e1c\u98ce\u89e3\u51bb\",\"second_hou\":\"\u86f0\u866b\u59cb\u632f\",\"third_hou\":\"\u9c7c\u965f\u8d1f\u51b0\"},\"\u96e8\u6c34\":{\"first_hou\":\"\u736d\u796d\u9c7c\",\"second_hou\":\"\u5019\u96c1\u5317\",\"third_hou\":\"\u8349\u6728\u840c\u52a8\"},\"\u60ca\u86f0\":{\"first_hou\":\"\u6843\u59cb\u534e\",\"second_hou\":\"\u4ed3\u5e9a\u9e23\",\"third_hou\":\"\u9e70\u5316\u4e3a\u9e20\"},\"\u6625\u5206\":{\"first_hou\":\"\u7384\u9e1f\u81f3\",\"second_hou\":\"\u96f7\u4e43\u53d1\u58f0\",\"third_hou\":\"\u59cb\u7535\"},\"\u6e05\u660e\":{\"first_hou\":\"\u6850\u59cb\u534e\",\"second_hou\":\"\u7530\u9f20\u5316\u4e3a\u9d3d\",\"third_hou\":\"\u8679\u59cb\u89c1\"},\"\u8c37\u96e8\":{\"first_hou\":\"\u840d\u59cb\u751f\",\"second_hou\":\"\u9e23\u9e20\u62c2\u5176\u7fbd\",\"third_hou\":\"\u6234\u80dc\u964d\u4e8e\u6851\"},\"\u7acb\u590f\":{\"first_hou\":\"\u877c\u8748\u9e23\",\"second_hou\":\"\u86af\u8693\u51fa\",\"third_hou\":\"\u738b\u74dc\u751f\"},\"\u5c0f\u6ee1\":{\"first_hou\":\"\u82e6\u83dc\u79c0\",\"second_hou\":\"\u9761\u8349\u6b7b\",\"third_hou\":\"\u9ea6\u79cb\u81f3\"},\"\u8292\u79cd\":{\"first_hou\":\"\u87b3\u8782\u751f\",\"second_hou\":\"\u9e43\u59cb\u9e23\",\"third_hou\":\"\u53cd\u820c\u65e0\u58f0\"},\"\u590f\u81f3\":{\"first_hou\":\"\u9e7f\u89d2\u89e3\",\"second_hou\":\"\u8729\u59cb\u9e23\",\"third_hou\":\"\u534a\u590f\u751f\"},\"\u5c0f\u6691\":{\"first_hou\":\"\u6e29\u98ce\u81f3\",\"second_hou\":\"\u87cb\u87c0\u5c45\u5b87\",\"third_hou\":\"\u9e70\u59cb\u631a\"},\"\u5927\u6691\":{\"first_hou\":\"\u8150\u8349\u4e3a\u8424\",\"second_hou\":\"\u571f\u6da6\u6ebd\u6691\",\"third_hou\":\"\u5927\u96e8\u65f6\u884c\"},\"\u7acb\u79cb\":{\"first_hou\":\"\u51c9\u98ce\u81f3\",\"second_hou\":\"\u767d\u9732\u964d\",\"third_hou\":\"\u5bd2\u8749\u9e23\"},\"\u5904\u6691\":{\"first_hou\":\"\u9e70\u4e43\u796d\u9e1f\",\"second_hou\":\"\u5929\u5730\u59cb\u8083\",\"third_hou\":\"\u79be\u4e43\u767b\"},\"\u767d\u9732\":{\"first_hou\":\"\u9e3f\u96c1\u6765\",\"second_hou\":\"\u7384\u9e1f\u5f52\",\"third_hou\":\"\u7fa4\u9e1f\u517b\u7f9e\"},\"\u79cb\u5206\":{\"first_hou\":\"\u96f7\u59cb\u6536\u58f0\",\"second_hou\":\"\u86f0\u866b\u576f\u6237\",\"third_hou\":\"\u6c34\u59cb\u6db8\"},\"\u5bd2\u9732\":{\"first_hou\":\"\u9e3f\u96c1\u6765\u5bbe\",\"second_hou\":\"\u96c0\u5165\u5927\u6c34\u4e3a\u86e4\",\"third_hou\":\"\u83ca\u6709\u9ec4\u534e\"},\"\u971c\u964d\":{\"first_hou\":\"\u8c7a\u4e43\u796d\u517d\",\"second_hou\":\"\u8349\u6728\u9ec4\u843d\",\"third_hou\":\"\u86f0\u866b\u54b8\u4fef\"},\"\u7acb\u51ac\":{\"first_hou\":\"\u6c34\u59cb\u51b0\",\"second_hou\":\"\u5730\u59cb\u51bb\",\"third_hou\":\"\u96c9\u5165\u5927\u6c34\u4e3a\u8703\"},\"\u5c0f\u96ea\":{\"first_hou\":\"\u8679\u85cf\u4e0d\u89c1\",\"second_hou\":\"\u5929\u6c14\u4e0a\u5347\u5730\u6c14\u4e0b\u964d\",\"third_hou\":\"\u95ed\u585e\u800c\u6210\u51ac\"},\"\u5927\u96ea\":{\"first_hou\":\"\u9e43\u9e25\u4e0d\u545c\",\"second_hou\":\"\u864e\u59cb\u4ea4\",\"third_hou\":\"\u8354\u633a\u51fa\"},\"\u51ac\u81f3\":{\"first_hou\":\"\u86af\u8693\u7ed3\",\"second_hou\":\"\u9e8b\u89d2\u89e3\",\"third_hou\":\"\u6c34\u6cc9\u52a8\"}}";

    /**
     * onActivityResult reacts only to results that carry this request code together with
     * RESULT_OK.
     */
    public static final int REQUEST_CODE_DETAIL = 0xd3;
    public View rootView;
    public RecyclerView recyclerView;
    @BindView(R.id.title_layout)
    public RelativeLayout titleLayout;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept across recreation and the list is not reloaded; it is detached from its
        // old parent first because Android refuses to add a view that already has one.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
            return rootView;
        }
        rootView = inflater.inflate(R.layout.solar_term_fragment_layout, container, false);
        ButterKnife.bind(this, rootView);

        // Starts the header fully transparent, matching a scroll offset of 0.
        titleLayout.getBackground().setAlpha(0);

        loadSolarTerms();

        adapter = new SolarTermAdapter(getContext(), allItems, currentItem);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        adapter.setListener(this);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Running offset, summed from the deltas since the listener was attached.
            public int scrollY = 0;

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Below 50 the header stays transparent and the status bar clear.
                scrollY += dy;

                // 标题栏透明度随滚动距离变化
                if (scrollY < 50) {
                    titleLayout.getBackground().setAlpha(0);
                    StatusBarUtils.setStatusBarColor(getActivity(), 0, true);
                } else if (scrollY >= 50 && scrollY < 255) {
                    // Between 50 and 254 the offset is the alpha itself: scrollY 120 gives header
                    // alpha 120/255 and status bar argb(120, 238, 232, 220), the same tint as
                    // #EEE8DC.
                    titleLayout.getBackground().setAlpha(scrollY);
                    int color = Color.argb(scrollY, 238, 232, 220);
                    StatusBarUtils.setStatusBarColor(getActivity(), color, true);

                } else {
                    // From 255 on, both the header and the status bar are opaque.
                    titleLayout.getBackground().setAlpha(255);
                    StatusBarUtils.setStatusBarColor(getActivity(), Color.parseColor("#EEE8DC"), true);
                }
            }
        });
        return rootView;
    }

    // 加载所有节气
    private void loadSolarTerms() {
        // settings exists only after the first inflate, which is why the lifecycle methods check
        // it for null.
        settings = new CalendarPrefs(getContext());
        allItems.clear();
        solarTermNames = getActivity().getResources().getStringArray(R.array.solar_term);
        solarTermDescs = getActivity().getResources().getStringArray(R.array.solar_term_desc);

        LunarCalendar calendar = new LunarCalendar(getContext());
        // Two years are fetched so that a term that has already passed can be shown with its next
        // date.
        currentYearDates = calendar.getSolarTermDates(Calendar.getInstance().get(Calendar.YEAR));
        nextYearDates = calendar.getSolarTermDates(Calendar.getInstance().get(Calendar.YEAR) + 1);

        // null means no term falls today yet; the fallback after the sort fills it.
        currentItem = null;
        try {
            JSONObject dataJson = new JSONObject(HOU_JSON);
            // Once a term on or after today has been met, each later index keeps this year's date,
            // whatever its offset.
            boolean found = false;
            for (int i = 0; i < 24; i++) {
                SolarTermItem solarTermItem = new SolarTermItem();
                solarTermItem.setIndex(i); //年份内的索引
                solarTermItem.setName(solarTermNames[i]);
                solarTermItem.setDesc(solarTermDescs[i]);

                // Following the branch comments below: 0 means today, negative means the date has
                // passed, positive means it is still ahead.
                int days = LunarDateUtil.daysBetween(Calendar.getInstance(), currentYearDates[i]);
                if (days == 0) { //当天
                    currentItem = solarTermItem;
                    currentIndex = i;
                    solarTermItem.setCurrent(true);
                    solarTermItem.setDate(currentYearDates[i]);
                    found = true;
                } else if (found) { //不是当天
                    solarTermItem.setCurrent(false);
                    solarTermItem.setDate(currentYearDates[i]);
                } else {
                    if(days < 0){ //今天之前
                        solarTermItem.setCurrent(false);
                        // A term passed before any upcoming one takes next year's date; for
                        // example, on 10 June a term that fell in March is shown with next March's
                        // date.
                        solarTermItem.setDate(nextYearDates[i]);
                    }else{ //今天之后
                        // The first future term is flagged current for the adapter, but because
                        // days is not 0 it still goes into otherItems.
                        solarTermItem.setCurrent(true);
                        solarTermItem.setDate(currentYearDates[i]);
                        found = true;//今天之后的第一个
                    }
                }

                //物候信息
                Calendar houDay = (Calendar) solarTermItem.getDate().clone();
                // Phases are dated from a clone so the term's own Calendar is not shifted: days 0,
                // +5 and +10, e.g. a term on 5 April gets 5, 10 and 15 April.
                JSONObject itemJson = dataJson.getJSONObject(solarTermItem.getName());
                List<SolarTermItem.HouEntry> houEntries = new ArrayList<>();
                SolarTermItem.HouEntry houEntry = new SolarTermItem.HouEntry();
                houEntry.setName(itemJson.getString("first_hou"));
                houEntry.setDate(houDay.getTime());
                houEntries.add(houEntry);

                houDay.add(Calendar.DAY_OF_MONTH, 5);
                SolarTermItem.HouEntry houEntry1 = new SolarTermItem.HouEntry();
                houEntry1.setName(itemJson.getString("second_hou"));
                houEntry1.setDate(houDay.getTime());
                houEntries.add(houEntry1);

                houDay.add(Calendar.DAY_OF_MONTH, 5);
                SolarTermItem.HouEntry houEntry2 = new SolarTermItem.HouEntry();
                houEntry2.setName(itemJson.getString("third_hou"));
                houEntry2.setDate(houDay.getTime());
                houEntries.add(houEntry2);

                solarTermItem.setHouEntries(houEntries);

                // Only today's term is kept out of otherItems, so that it can head allItems.
                if (days == 0) {
                    currentItem = solarTermItem;
                    currentIndex = i;
                } else {
                    otherItems.add(solarTermItem);
                }
            }
        } catch (JSONException e) {
            // On a JSONException the loop stops, so the failing term and all later indices are
            // left out of the list.
            e.printStackTrace();
        }

        // 其他节气进行排序
        Collections.sort(otherItems, new Comparator<SolarTermItem>() {
            @Override
            public int compare(SolarTermItem item1, SolarTermItem item2) {
                // Sorts ascending by date: when item2 is later, daysBetween is positive and item1
                // goes first; a pair with a null date compares as equal.
                if(item1.getDate() != null && item2.getDate() != null){
                    int days21 = LunarDateUtil.daysBetween(item1.getDate(), item2.getDate());
                    if (days21 > 0) {
                        return -1;
                    } else if (days21 < 0) {
                        return 1;
                    } else return 0;
                }else{
                    return 0;
                }
            }
        });

        //没有当天的节气时，取排序后的最后一个作为当前节气
        if (otherItems != null && otherItems.size() > 0 && currentItem == null) {
            // After the ascending sort, the last item has the latest date; when that is a passed
            // term carrying next year's date, it is the most recently passed term, for example on
            // 10 June the one dated early next June.
            currentItem = otherItems.get(otherItems.size() - 1);
            otherItems.remove(otherItems.size() - 1);

            String currentName = currentItem.getName();
            // The index is recovered by name because getSolarTermDate below needs the term's
            // position in the year.
            for (int j = 0; j < 24; j++) {
                if (currentName.equals(solarTermNames[j])) {
                    currentIndex = j;
                    break;
                }
            }
            // A passed term carries its next date (next year's, or on 1-4 January this year's), so
            // the date on which it passed is a year before that one.
            Calendar dayTime = LunarCalendar.getSolarTermDate(currentItem.getDate().get(Calendar.YEAR) - 1,currentIndex);
            // Moves the term back to that date and re-spaces its three phases 0, 5 and 10 days
            // from it.
            currentItem.setDate(dayTime);
            List<SolarTermItem.HouEntry> houEntries = currentItem.getHouEntries();
            // Phase k is dated k * 5 days after the corrected term date.
            for (int k = 0; k < houEntries.size(); k++) {
                Calendar houDate = (Calendar) dayTime.clone();
                houDate.add(Calendar.DAY_OF_MONTH, k * 5);
                SolarTermItem.HouEntry houEntry = houEntries.get(k);
                houEntry.setDate(houDate.getTime());
            }
        }

        // 所有节气信息
        allItems.add(currentItem);
        // allItems ends with currentItem at position 0, followed by the other terms in date order.
        allItems.addAll(otherItems);

        // 播放节气音乐文件
        reminderPlayer = new BackgroundMusicPlayer();
        // A new player is created on each load, and it plays at once when the music setting is on.
        reminderPlayer.initAudioFocus(getContext());
        // The true flag selects the sound for the current term; the other paths pass false for
        // non-current items.
        currentPosition = SolarTermHelper.getSolarTermSoundRes(currentItem, true);

        boolean isPlay = settings.isPlayMusic();
        if (isPlay) {
            reminderPlayer.play(currentPosition);
        }
    }

    @Override
    public void onItemClick(String name, String desc, Calendar days) {
        // Calendar.MONTH counts from 0, hence the +1; month and day are zero-filled by
        // DateUtils.fillZero around the 月 and 日 labels.
        String dayStr = DateUtils.fillZero(days.get(Calendar.MONTH) + 1)
                + "月" + DateUtils.fillZero(days.get(Calendar.DAY_OF_MONTH)) + "日";

        Intent intent = new Intent(getContext(), HolidayDetailActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("desc", desc);
        intent.putExtra("date", dayStr);

        intent.putExtra("is_solar_term", true);
        startActivity(intent);

        // The transition animations apply to the activity that startActivity just launched.
        getActivity().overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
    }

    @Override
    public void onMusicToggle(boolean isOpen) {
        // Creates the player if none exists yet, then plays the current sound or stops it
        // according to the switch state.
        if (reminderPlayer == null) {
            reminderPlayer = new BackgroundMusicPlayer();
            reminderPlayer.initAudioFocus(getContext());
        }
        if (isOpen) {
            reminderPlayer.play(currentPosition);
        } else {
            reminderPlayer.stop();
        }
    }

    @Override
    public void onGotoToday() {
        // Relies on settings and reminderPlayer having been set by loadSolarTerms, since neither
        // is checked here.
        currentPosition = SolarTermHelper.getSolarTermSoundRes(currentItem, true);
        boolean isPlay = settings.isPlayMusic();
        if (isPlay) {
            reminderPlayer.play(currentPosition);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_DETAIL
                && resultCode == Activity.RESULT_OK) {
            String name = data.getStringExtra("name");
            if (StringUtils.isEmpty(name)) {
                return;
            }
            // A different name selects the matching term in otherItems with flag false and uses
            // its sound; the current term's name reselects it with true. A name found nowhere
            // leaves the selection and currentPosition unchanged, yet the sound still replays
            // below.
            if (!name.equals(currentItem.getName())) {
                int size = otherItems.size();
                for (int i = 0; i < size; i++) {
                    SolarTermItem item = otherItems.get(i);
                    if (name.equals(item.getName())) {
                        adapter.setSelected(item,false);
                        currentPosition = SolarTermHelper.getSolarTermSoundRes(item, false);
                        break;
                    }
                }
            } else {
                adapter.setSelected(currentItem,true);
                currentPosition = SolarTermHelper.getSolarTermSoundRes(currentItem, true);
            }

            boolean isPlay = settings.isPlayMusic();
            if (isPlay) {
                if (reminderPlayer != null) {
                    // Stopping first makes play start the chosen sound over rather than run
                    // alongside the old one.
                    reminderPlayer.stop();
                    reminderPlayer.play(currentPosition);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (reminderPlayer != null) {
            reminderPlayer.stop();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Records whether the fragment is hidden; onResume reads it to skip replay while hidden.
        BaseApplication.firstRun = hidden;

        if (hidden) {
            //fragment 隐藏
            if (reminderPlayer != null) {
                reminderPlayer.stop();
            }
        } else {
            //fragment 显示
            if (settings != null) {
                boolean isPlay = settings.isPlayMusic();
                if (isPlay) {
                    // Replay on show also needs an existing player whose paused flag is false.
                    if (reminderPlayer != null && !reminderPlayer.paused) {
                        reminderPlayer.play(currentPosition);
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Same conditions as showing the fragment, and additionally only when the fragment was not
        // last hidden.
        if (!BaseApplication.firstRun) {
            if (settings != null) {
                boolean isPlay = settings.isPlayMusic();
                if (isPlay) {
                    if (reminderPlayer != null && !reminderPlayer.paused) {
                        reminderPlayer.play(currentPosition);
                    }
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Sound stops on every onStop; onResume or showing the fragment starts it again.
        if (reminderPlayer != null) {
            reminderPlayer.stop();
        }
    }
}
