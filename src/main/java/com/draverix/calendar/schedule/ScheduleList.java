/*
 * Shows schedules, and optionally repeating birthday-style items, as a list grouped by day that
 * grows in 90-day pages in both directions. On start a LoadTask builds the first forward page
 * beginning today. Pulling at the top or the bottom runs a delayed RefreshRunnable, which computes
 * the next page's range, queries and groups it, then inserts the groups before or appends them
 * after dayGroups. The paging cursors, pageCount, schedules and birthdayGroups are shared state
 * that computeRange, buildBirthdayGroups, reloadSchedules and mergeGroups read and advance, so
 * only one load should run at a time, which isLoading tracks. An update broadcast re-queries the
 * whole loaded span from backRangeStart to rangeEnd and then scrolls back to the item that was
 * first visible.
 */
package com.draverix.calendar.schedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draverix.calendar.AllEdit;
import com.draverix.calendar.R;
import com.draverix.calendar.birthday.activity.EditBirthdayActivity;
import com.draverix.calendar.birthday.activity.EditDaysMatterActivity;
import com.draverix.calendar.birthday.activity.EditMemorialActivity;
import com.draverix.calendar.scheduledata.entities.Schedule;
import com.draverix.calendar.view.swipe2refresh.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.calendar.model.CalendarItemBuilder;
import app.calendar.model.OptionItem;
import app.calendar.model.RepeatingItem;

import app.feedback.LunarDateUtil;
import app.feedback.StatusBarUtils;

import app.list.InfoListAdapter;
import app.list.ScheduleGrouper;
import app.list.SchedulePreviews;

import app.prefs.CalendarPrefs;

import app.calendar.net.AlarmItem;

import app.schedule.json.DayMarkProvider;
import app.schedule.json.ScheduleStore;

import com.draverix.calendar.view.swipe2refresh.RefreshMode;

import app.util.BackgroundTask;

/**
 * Registered as the refresh listener, so onRefresh receives the direction of each pull gesture.
 */
public class ScheduleList extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener {

    public ScheduleStore scheduleDatabase;
    public CalendarPrefs settings;
    public InfoListAdapter adapter;
    /**
     * True from LoadTask.onPreExecute until its onPostExecute. refresh and RefreshUiRunnable check
     * it and wait instead of starting a second load over the shared lists and cursors.
     */
    public boolean isLoading = false;
    /**
     * The groups the adapter displays. This list object is refilled or extended in place and never
     * reassigned, so the adapter, which was built with it, sees the same list.
     */
    public List<AlarmItem> dayGroups = new ArrayList<>();
    /**
     * Every Schedule loaded so far. loadGroups appends each new page, while reloadGroups and
     * reloadSchedules clear it and refill it.
     */
    public List<Schedule> schedules = new ArrayList<>();
    /**
     * Day groups of repeating items, filled only while showBirthdays is true. mergeGroups folds
     * them into the schedule groups.
     */
    public ArrayList<AlarmItem> birthdayGroups = new ArrayList<>();

    public TextView noText, backTodayButton, titleText;
    public RelativeLayout titleLayout, backLayout, noScheduleLayout;
    public ImageView addScheduleButton;
    public SwipeRefreshLayout refresher;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public UpdateReceiver updateReceiver = new UpdateReceiver();
    // Filter label passed to mergeGroups.
    public String filterLabel = "全部";
    // Paging cursors:
    //   loadBackCursor    — first loaded day, moves back PAGE_DAYS days per backward page.
    //   loadForwardCursor — day after the last loaded day, moves forward PAGE_DAYS days per forward page.
    //   rangeStart        — day the birthday scan of the latest page starts from.
    //   backRangeStart    — earliest loaded day.
    //   rangeEnd          — last day of the latest forward page.
    public Calendar loadBackCursor;
    public Calendar loadForwardCursor;
    public Calendar rangeStart, backRangeStart, rangeEnd;
    /**
     * Both are snapshots taken once in initData. todayDate is what the back-to-today button and
     * scrollToToday compare against.
     */
    public Calendar todayCalendar, todayDate;
    // 每次加载时拉取的天数。
    public static final int PAGE_DAYS = 90;

    /**
     * Incremented once for each page whose birthday groups are built with isLoadDown true.
     * reloadSchedules multiplies it by PAGE_DAYS to rebuild birthday groups over the whole loaded
     * span.
     */
    public int pageCount = 0;
    // 通知触发的刷新后，需要让 list 重新滚到当前可见位置。
    // restoreScrollPending 在 LoadTask 完成时一次性滚过去。
    public boolean restoreScrollPending = false;
    /**
     * Time of the first visible item, recorded by updateScrollAnchor and used by
     * LoadTask.onPostExecute when restoreScrollPending is set.
     */
    public java.util.Calendar scrollAnchor = java.util.Calendar.getInstance();
    /**
     * Whether repeating items are merged into the list. It comes from the launching intent and is
     * later re-read from CalendarPrefs on each update broadcast.
     */
    public boolean showBirthdays = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.title_bg_color), false);
        setContentView(R.layout.schedule_list);

        // Only the presence of the "birthdayList" extra matters, not its value. The flag is stored
        // in CalendarPrefs so UpdateReceiver can read it back later.
        showBirthdays = false;
        settings = new CalendarPrefs(this);
        if (getIntent() != null && getIntent().hasExtra("birthdayList")) {
            showBirthdays = true;
        }
        settings.setHasBirthList(showBirthdays);

        // initViews must run first, because initData starts a LoadTask whose constructor and
        // callbacks use the views and the adapter created there.
        initViews();
        initData();
    }

    private void initViews() {
        noText = (TextView) findViewById(R.id.no_text);
        titleLayout = (RelativeLayout) findViewById(R.id.title);
        titleText = (TextView) findViewById(R.id.title_text_button);
        if(showBirthdays){
            titleText.setText("全部列表");
        }else{
            titleText.setText(R.string.schedule_list);
        }
        backLayout = (RelativeLayout) findViewById(R.id.left_back);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ScheduleList.this.finish();
                overridePendingTransition(com.draverix.calendar.R.anim.out_anim, com.draverix.calendar.R.anim.enter_anim);
            }
        });

        backTodayButton = (TextView) findViewById(R.id.back_today);
        backTodayButton.setVisibility(View.GONE);
        backTodayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                scrollToToday();
            }
        });
        addScheduleButton = (ImageView) findViewById(R.id.add_schedule);
        addScheduleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(ScheduleList.this , com.draverix.calendar.AllEdit.class);
                intent.putExtra("starttime", java.util.Calendar.getInstance().getTimeInMillis());
                intent.putExtra("hasBirthList",showBirthdays);
                startActivity(intent);
                overridePendingTransition(com.draverix.calendar.R.anim.out_anim, com.draverix.calendar.R.anim.enter_anim);
            }
        });
        noScheduleLayout = (RelativeLayout) findViewById(R.id.no_schedule_layout);

        refresher = findViewById(R.id.refresher);
        // BOTH lets the user pull at either end. onRefresh receives TOP for the upper end, which
        // loads earlier days; any other mode loads later days.
        refresher.setDirection(RefreshMode.BOTH);
        refresher.setColorSchemeColors(
                getResources().getColor(R.color.main_color),
                getResources().getColor(R.color.main_color)
        );
        refresher.setOnRefreshListener(this);

        // The adapter receives dayGroups itself, which is why every load mutates that list rather
        // than replacing it.
        adapter = new InfoListAdapter(this, dayGroups, showBirthdays);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // Every scroll re-checks whether today's group is at the top, which shows or hides the
        // back-to-today button.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                updateTodayButton();
            }
        });

        adapter.setListener(new InfoListAdapter.OnItemActionListener() {
            @Override
            public void onItemClick(int position) {
                Object info = adapter.getItem(position);
                if(info == null){
                    return;
                }
                Intent intent;
                HashMap<String , Object> map = new HashMap<>();
                // OptionItem rows open the schedule preview. RepeatingItem rows choose an editor
                // by repeat count: 0 opens the birthday editor, 1 the memorial editor, and any
                // other count the days-matter editor.
                if(info instanceof OptionItem){
                    openSchedule(ScheduleList.this ,(OptionItem) info);
                }else if(info instanceof RepeatingItem){
                    RepeatingItem item = (RepeatingItem) info;
                    if(item.getRepeatCount() == 0) {
                        intent = new Intent(ScheduleList.this, EditBirthdayActivity.class);
                    }else if(item.getRepeatCount()==1){
                        intent = new Intent(ScheduleList.this, EditMemorialActivity.class);
                    }else{
                        intent = new Intent(ScheduleList.this, EditDaysMatterActivity.class);
                    }
                    intent.putExtra("isFromBirthdayList", true);
                    // The item's time in milliseconds is passed as the "id" extra that the editor
                    // receives.
                    intent.putExtra("id", item.getTimeMillis());
                    startActivity(intent);
                }
            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }
        });

        layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
    }

    private void initData() {
        // Both the schedule and the birthday update actions go to one receiver, which reloads the
        // list either way.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.draverix.calendar.action.schedule.update");
        filter.addAction("com.draverix.calendar.action.birthday.update");
        registerReceiver(updateReceiver, filter);

        // Both paging cursors start at today. The first forward page therefore covers today
        // through today+89, and the first backward page ends yesterday.
        java.util.Calendar today = java.util.Calendar.getInstance();
        loadBackCursor = (java.util.Calendar) today.clone();
        // forwardCursor 锚在今天，每次 forward 从它取 90 天。
        loadForwardCursor = (java.util.Calendar) today.clone();

        todayCalendar = (java.util.Calendar) today.clone();
        todayDate = (java.util.Calendar) today.clone();
        backRangeStart = (java.util.Calendar) today.clone();
        scheduleDatabase = new ScheduleStore(this);
        // The initial load shows the spinner overlay, and its reloadGroups(true) ignores the false
        // direction argument.
        if (!isLoading) {
            LoadTask loadTask = new LoadTask(this, true);
            loadTask.execute(false);
        }
    }

    /**
     * Re-reads showBirthdays from prefs, records the current scroll anchor, and reloads the whole
     * loaded span. The restore flag tells LoadTask to scroll back when it finishes.
     */
    public class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            settings = new CalendarPrefs(ScheduleList.this);
            showBirthdays = settings.hasBirthList();
            // 标记：refresh 完成后恢复到当前可见位置
            restoreScrollPending = true;
            updateScrollAnchor();
            refresh(false);
        }
    }

    /**
     * 记下当前可见第一个 item 的时间，refresh 完成后滚回这里。
     */
    public void updateScrollAnchor() {
        // Posted to the RecyclerView, so the first visible position is read on the UI thread after
        // the current layout pass.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                int pos = layoutManager.findFirstVisibleItemPosition();
                // A null item at a valid position cancels the pending restore. Other item types
                // leave scrollAnchor unchanged, so the previous anchor is reused.
                if (pos >= 0 && adapter != null && adapter.getItemCount() > pos) {
                    Object item = adapter.getItem(pos);
                    if (item == null) {
                        restoreScrollPending = false;
                        return;
                    }
                    if (item instanceof OptionItem) {
                        scrollAnchor.setTimeInMillis(((OptionItem) item).getStartMillis());
                    } else if (item instanceof RepeatingItem) {
                        // Repeating items are anchored by their end time, whereas OptionItem rows
                        // use their start time.
                        scrollAnchor.setTimeInMillis(((RepeatingItem) item).getEndTimeMillis());
                    }
                }
            }
        });
    }


    @Override
    public void onDestroy() {
        // Matches the registerReceiver call in initData.
        unregisterReceiver(updateReceiver);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        titleLayout.setVisibility(View.VISIBLE);
        super.onResume();
    }

    public void updateTodayButton() {
        // Posted to a Handler created on the UI thread, so the check runs after the current scroll
        // or layout callback has finished.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                boolean hasFoundToday = false;
                AlarmItem lastItem = null;
                if (dayGroups != null && dayGroups.size() > 0) {
                    for (int i = 0; i < dayGroups.size(); i++) {
                        // First checks whether today's group is loaded at all. If it is not, the
                        // button stays hidden, since scrollToToday would have nowhere to go.
                        if (LunarDateUtil.isSameDay(dayGroups.get(i).date, todayDate)) {
                            hasFoundToday = true;
                            break;
                        }
                    }
                }
                if (hasFoundToday) {
                    int firstPos = layoutManager.findFirstVisibleItemPosition();
                    if (firstPos < 0) {
                        firstPos = 0;
                    }
                    // Maps the first visible adapter position to its group. The walk counts one
                    // row for each group plus one row per item. Example with groups of 2 and 3
                    // items and firstPos 4: group 0 takes positions 0 to 2, leaving 1, then group
                    // 1's header leaves 0, which is below 3, so the first item of group 1 is
                    // visible.
                    for (int i = 0; i < dayGroups.size(); i++) {
                        lastItem = dayGroups.get(i);
                        if (firstPos == 0) {
                            break;
                        } else {
                            firstPos--;
                            if (firstPos < lastItem.items.size()) {
                                break;
                            } else {
                                firstPos -= lastItem.items.size();
                            }
                        }
                    }
                    // A position past every group leaves lastItem as the final group. The button
                    // appears whenever the visible group is not today's.
                    if (lastItem != null) {
                        if (LunarDateUtil.isSameDay(lastItem.date, todayDate)) {
                            backTodayButton.setVisibility(View.GONE);
                        } else {
                            backTodayButton.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    backTodayButton.setVisibility(View.GONE);
                }
            }
        });
    }

    public void scrollToToday() {
        // findPositionByDate returns a negative value when no position is found, and the scroll is
        // skipped in that case.
        int scrollTo = adapter.findPositionByDate(todayDate);
        if (scrollTo >= 0) {
            layoutManager.scrollToPositionWithOffset(scrollTo, 0);
            backTodayButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh(RefreshMode direction) {
        // The load starts two seconds after the gesture, so the spinner stays visible for at least
        // that long.
        new Handler().postDelayed(new RefreshRunnable(this , direction), 2000);
    }

    /**
     * Holds the list and the direction until the delay ends, then moves the work onto the UI
     * thread. It is also reposted when a LoadTask is still running.
     */
    private static class RefreshRunnable implements Runnable {
        private final ScheduleList scheduleList;
        private final RefreshMode mode;

        RefreshRunnable(ScheduleList scheduleList, RefreshMode mode) {
            this.scheduleList = scheduleList;
            this.mode = mode;
        }

        @Override
        public void run() {
            scheduleList.runOnUiThread(new RefreshUiRunnable(this));
        }
    }

    /**
     * Runs one paging step on the UI thread. It loads the next page in the given direction,
     * splices the page into dayGroups, refreshes the empty-state view and scrolls to the boundary
     * of the new page.
     */
    private static class RefreshUiRunnable implements Runnable {
        public final RefreshRunnable refreshRunnable;
        public RefreshUiRunnable(RefreshRunnable refreshRunnable) {
            this.refreshRunnable = refreshRunnable;
        }

        @Override
        public void run() {
            // A background load owns the lists and cursors; try again shortly.
            if (refreshRunnable.scheduleList.isLoading) {
                // Reposts the outer runnable, which hops back to the UI thread and checks
                // isLoading again every 200 ms until the LoadTask ends.
                refreshRunnable.scheduleList.handler.postDelayed(refreshRunnable, 200);
                return;
            }

            // Start spinner
            refreshRunnable.scheduleList.refresher.setRefreshing(true);

            List<AlarmItem> newGroups = null;

            if (refreshRunnable.mode == RefreshMode.TOP) {
                // loadGroups(false) moves loadBackCursor 90 days back and returns only that page's
                // groups. These are placed at index 0 because they are all earlier than the
                // current first group.
                newGroups = refreshRunnable.scheduleList.loadGroups(false);
                // insert new groups before existing groups
                if (newGroups != null && newGroups.size() > 0) {
                    refreshRunnable.scheduleList.dayGroups.addAll(0, newGroups);
                }
            } else {
                newGroups = refreshRunnable.scheduleList.loadGroups(true);
                // append groups to existing groups
                if (newGroups != null && newGroups.size() > 0) {
                    refreshRunnable.scheduleList.dayGroups.addAll(newGroups);
                }
            }

            // Stop spinner
            refreshRunnable.scheduleList.refresher.setRefreshing(false);

            refreshRunnable.scheduleList.adapter.notifyDataSetChanged();

            if (refreshRunnable.scheduleList.adapter.getItemCount() == 0) {
                refreshRunnable.scheduleList.findViewById(R.id.no_schedule_layout).setVisibility(View.VISIBLE);
            } else {
                refreshRunnable.scheduleList.findViewById(R.id.no_schedule_layout).setVisibility(View.GONE);
            }

            if (newGroups != null && newGroups.size() > 0) {
                // After a top load the view scrolls to the second-to-last new group, or to the
                // only one. Example: 5 new groups gives index 2, which is group 3. This keeps the
                // boundary with the old data near the top. After a bottom load the view scrolls to
                // the first new group.
                int index = newGroups.size() == 1 ? 1 : 2;
                AlarmItem group;
                if (refreshRunnable.mode == RefreshMode.TOP) {
                    group = newGroups.get(newGroups.size() - index);
                } else {
                    group = newGroups.get(0);
                }
                if (group != null) {
                    refreshRunnable.scheduleList.scrollToDate(group.date);
                }
            }

            refreshRunnable.scheduleList.updateTodayButton();
        }
    }

    /**
     * Loads one page and appends its schedules and birthday groups to the running lists. It
     * returns groups merged only from the new page, so the caller can splice them into dayGroups.
     */
    private List<AlarmItem> loadGroups(boolean isDown) {
        List<Schedule> newSchedules = computeRange(isDown);
        schedules.addAll(newSchedules);

        List<AlarmItem> newBirthdayGroups = null;
        if (showBirthdays) {
            // Passes isDown as the walk direction and true for page mode, so the birthday scan
            // starts at rangeStart, which computeRange has just set, and covers the same PAGE_DAYS
            // days.
            newBirthdayGroups = buildBirthdayGroups(isDown , true);
            birthdayGroups.addAll(newBirthdayGroups);
        }
        if (newBirthdayGroups == null) {
            newBirthdayGroups = new ArrayList<>();
        }

        return mergeGroups(this.filterLabel, newSchedules, newBirthdayGroups);
    }

    /**
     * Replaces schedules with the new page and returns groups merged from every held schedule and
     * birthday group, not just the new page. It is used only for the initial forward load.
     */
    private List<AlarmItem> reloadGroups(boolean isDown) {
        List<Schedule> newSchedules = computeRange(isDown);
        schedules.clear();
        schedules.addAll(newSchedules);

        if (showBirthdays) {
            List<AlarmItem> newBirthdayGroups =
                    buildBirthdayGroups(isDown , true);
            birthdayGroups.addAll(newBirthdayGroups);
        }

        return mergeGroups(this.filterLabel, this.schedules, this.birthdayGroups);
    }

    /**
     * 按 loadForwardCursor / loadBackCursor 算本次加载的日期范围，共 PAGE_DAYS 天。
     *
     * forward — start = forwardCursor, forwardCursor += PAGE_DAYS,
     *           end = forwardCursor - 1 day, rangeStart = start, rangeEnd = end
     * back    — end = backCursor - 1 day, rangeStart = end,
     *           backCursor -= PAGE_DAYS, start = backRangeStart = backCursor
     */
    private List<Schedule> computeRange(boolean isDown) {
        // Both branches replace these instances with clones of the cursors.
        java.util.Calendar start = java.util.Calendar.getInstance();
        java.util.Calendar end = java.util.Calendar.getInstance();

        // Trace with today as D and both cursors at D. Forward gives start D and end D+89, and the
        // forward cursor moves to D+90. Backward gives end D-1 and start D-90, and the back cursor
        // moves to D-90. Consecutive pages in either direction therefore touch without overlap.
        if (isDown) {
            // forward: cursor 自己就是锚点，从它起算
            rangeStart = (java.util.Calendar) loadForwardCursor.clone();
            start = (java.util.Calendar) loadForwardCursor.clone();
            loadForwardCursor.add(java.util.Calendar.DAY_OF_MONTH, PAGE_DAYS);
            end = (java.util.Calendar) loadForwardCursor.clone();
            end.add(java.util.Calendar.DAY_OF_MONTH, -1);
            rangeEnd = (java.util.Calendar) end.clone();
        } else {
            // backward: 已加载区间起点是 loadBackCursor，要拉它之前 PAGE_DAYS 天
            end = (java.util.Calendar) loadBackCursor.clone();
            end.add(java.util.Calendar.DAY_OF_MONTH, -1);
            rangeStart = (java.util.Calendar) end.clone();
            loadBackCursor.add(java.util.Calendar.DAY_OF_MONTH, -PAGE_DAYS);
            start = (java.util.Calendar) loadBackCursor.clone();
            backRangeStart = (java.util.Calendar) loadBackCursor.clone();
        }
        return querySchedules(start, end);
    }

    /**
     * isLoadDown selects page mode, which covers PAGE_DAYS days from rangeStart and increments
     * pageCount, or full-span mode, which covers pageCount*PAGE_DAYS days from backRangeStart.
     * isDown selects whether the walk goes forward or backward. Days with no items are skipped.
     */
    private List<AlarmItem> buildBirthdayGroups(boolean isDown, boolean isLoadDown){
        List<AlarmItem> groups = new ArrayList<>();
        int count = 0;
        java.util.Calendar cursor = java.util.Calendar.getInstance();
        if(isLoadDown){
            pageCount++;
            cursor = (java.util.Calendar)rangeStart.clone();
            count = PAGE_DAYS;
        }else{
            // Example: after the first forward page and one top page, pageCount is 2, so the walk
            // covers 180 days forward from D-90, which is D-90 through D+89, the whole loaded
            // span.
            count = pageCount* PAGE_DAYS;
            cursor = (java.util.Calendar)this.backRangeStart.clone();
        }

        for(int i = 0;i < count ;i++){
            AlarmItem group = new AlarmItem();
            // Each group gets a new Calendar. Reusing cursor here would make every group share one
            // date as the cursor moves on.
            group.date = java.util.Calendar.getInstance();
            group.date.setTimeInMillis(cursor.getTimeInMillis());
            group.items = CalendarItemBuilder.getDayItems(this, group.date);
            if(group.items.size()>0){
                groups.add(group);
            }
            if(isDown){
                cursor.add(java.util.Calendar.DAY_OF_MONTH , 1);
            }else{
                cursor.add(java.util.Calendar.DAY_OF_MONTH , -1);
            }
        }
        return groups;
    }

    private List<Schedule> querySchedules(java.util.Calendar start,
                                          java.util.Calendar end) {
        List<Schedule> newSchedules = new ArrayList<>();
        // The query runs on the Date values of the page bounds computed by computeRange or
        // reloadSchedules.
        List<Schedule> ss = scheduleDatabase.queryBetween(start.getTime(), end.getTime());

        for (Iterator<Schedule> iter = ss.iterator(); iter.hasNext(); ) {
            Schedule schedule = iter.next();
            java.util.Date startDate = schedule.getStartTime();
            // middleDate is start plus duration in seconds. The split below compares it with the
            // stored end time.
            java.util.Date middleDate = new java.util.Date(startDate.getTime() + schedule.getDuration() * 1000L);
            // Only events whose duration crosses midnight are changed. Example: 3.1 15:00 with 16
            // h gives middleDate 3.2 07:00, which matches the end day, so the end is cut back to
            // 3.2 00:00. If middleDate and the end fall on different days, the schedule is marked
            // all-day instead.
            if (schedule.getDuration() != 0 && !LunarDateUtil.isSameDayOfDates(startDate, middleDate)) {
                if (!LunarDateUtil.isSameDayOfDates(startDate, schedule.getEndTime())) {
                    // inter day, like 3.1 15:00 - 3.2 7:00
                    if (LunarDateUtil
                            .isSameDayOfDates(middleDate, schedule.getEndTime())) {
                        java.util.Calendar newEnd = java.util.Calendar
                                .getInstance();
                        newEnd.setTime(schedule.getEndTime());
                        newEnd.set(java.util.Calendar.HOUR_OF_DAY, 0);
                        newEnd.set(java.util.Calendar.MINUTE, 0);
                        newEnd.set(java.util.Calendar.SECOND, 0);
                        newEnd.set(java.util.Calendar.MILLISECOND, 0);
                        // This changes the Schedule objects returned by the query. It happens
                        // before sorting, so the cut end time is the one the sort uses.
                        schedule.setEndTime(newEnd.getTime());
                    } else {
                        schedule.setAllDayEvent(true);
                    }
                }
            }
        }

        // order by end date
        Collections.sort(ss, new Comparator<Schedule>() {
            // Sorts ascending by end time. Equal end times compare as 0, so their relative order
            // is kept by the stable list sort.
            public int compare(Schedule s, Schedule t) {
                if (s.getEndTime().getTime() > t.getEndTime().getTime()) {
                    return 1;
                } else if (s.getEndTime().getTime() < t.getEndTime().getTime()) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        // The sorted, adjusted list passes through DayMarkProvider before it is returned to the
        // paging code.
        return DayMarkProvider.attachMarks(ScheduleList.this, ss);
    }

    /**
     * Runs a load off the UI thread. With showLoading it shows the spinner overlay and builds the
     * forward page from the forward cursor. Without it, it rebuilds from the loaded span and swaps
     * the result into dayGroups.
     */
    public class LoadTask extends BackgroundTask<Object, Void, List<AlarmItem>> {

        public boolean showLoading = true;
        public RelativeLayout loadingLayout;
        public ImageView loadingIcon;
        public boolean isDown = false;

        public LoadTask(Context context, boolean showLoading) {
            super(context);
            // The spinner views are found and the animation starts in the constructor, so the
            // overlay appears as soon as the task is created, before execute runs.
            setCancelable(false);
            this.showLoading = showLoading;
            if (showLoading) {
                loadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
                loadingIcon = (ImageView) findViewById(R.id.loading_icon);
                loadingLayout.setVisibility(View.VISIBLE);
                Animation animation = AnimationUtils.loadAnimation(context, R.anim.weather_rotate_anim);
                loadingIcon.startAnimation(animation);
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            isLoading = true;
        }

        @Override
        public List<AlarmItem> doInBackground(Object... loadDirections) {
            List<AlarmItem> newGroups = new ArrayList<>();
            // The first argument must be a Boolean. Both callers pass the load direction as a
            // primitive boolean, which is boxed.
            boolean isDown = (boolean)loadDirections[0];
            this.isDown = isDown;
            if (showLoading) {
                newGroups = reloadGroups(true);
            } else {
                // With false, which is what every update broadcast passes, it re-queries
                // backRangeStart through rangeEnd. With true it only re-merges the lists already
                // held.
                if(!isDown) {
                    reloadSchedules();
                }
                newGroups = mergeGroups(filterLabel, schedules, birthdayGroups);
            }
            return newGroups;
        }

        @Override
        public void onPostExecute(List<AlarmItem> newGroups) {
            super.onPostExecute(newGroups);

            if (showLoading) {
                loadingLayout.setVisibility(View.GONE);
                if (loadingIcon.getAnimation() != null) {
                    loadingIcon.setAnimation(null);
                }
            }

            // The adapter's list is replaced in full, so a reload drops any groups that were
            // spliced in by paging, and the new result is shown instead.
            dayGroups.clear();
            dayGroups.addAll(newGroups);
            adapter.notifyDataSetChanged();

            isLoading = false;

            // Restores the position recorded by updateScrollAnchor. The flag is then cleared in
            // every case, so a later load does not jump.
            if(restoreScrollPending){
                scrollToDate(scrollAnchor);
            }
            restoreScrollPending = false;

            if (adapter.getItemCount() == 0) {
                findViewById(R.id.no_schedule_layout).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.no_schedule_layout).setVisibility(View.GONE);
            }

            updateTodayButton();
        }
    }

    /**
     * The position from findPositionByDate is passed straight to the layout manager, with the
     * target row aligned at the top.
     */
    private void scrollToDate(java.util.Calendar date){
        int position = adapter.findPositionByDate(date);
        layoutManager.scrollToPositionWithOffset(position , 0);
    }

    public static void openSchedule(Context context, OptionItem logItem) {
        // A time of -1 marks an item with nothing to open, so no preview is started.
        if (logItem.getTimeMillis() == -1) {
            return;
        }
        SchedulePreviews.openPreviewAt(context , logItem.getTimeMillis(), logItem.getText(), logItem.getEndMillis(), logItem.getStartMillis());
    }

    /**
     * Rebuilds both lists over everything loaded so far. Schedules span backRangeStart to
     * rangeEnd, and birthday groups span pageCount pages forward from backRangeStart, in full-span
     * mode.
     */
    public void reloadSchedules() {
        schedules.clear();
        List<Schedule> schedules2 = querySchedules(backRangeStart, rangeEnd);
        schedules.addAll(schedules2);

        if (showBirthdays) {
            birthdayGroups.clear();
            birthdayGroups.addAll(buildBirthdayGroups(true , false));
        }
    }

    /**
     * Merge two group lists into a single sorted list.
     *
     * @param schedules 日程 with events.
     * @param birthdays 纪念日 with events.
     * @return The merged, sorted list when birthdays are shown, otherwise the schedule groups.
     */
    private List<AlarmItem> mergeGroups(String type, List<Schedule> schedules, List<AlarmItem> birthdays) {
        // 生成日程分组
        List<Schedule> ss = new ArrayList<>();
        // Works on a copy, so grouping never changes the caller's list.
        ss.addAll(schedules);
        List<AlarmItem> newGroups = ScheduleGrouper.groupSchedules(this, ss);

        List<AlarmItem> itemGroups = new ArrayList<>();
            // A birthday group whose day matches a schedule group has its items appended to that
            // group. Unmatched groups are kept as separate entries, so each day ends up in a
            // single group.
            if(birthdays != null) {
                for (int i = 0; i < birthdays.size(); i++) {
                    AlarmItem group = birthdays.get(i);
                    boolean existOne = false;
                    for (AlarmItem workGroup : newGroups) {
                        if (LunarDateUtil.isSameDay((java.util.Calendar)group.date, workGroup.date)) {
                            // This appends into the schedule groups even when showBirthdays is
                            // false, and those groups are the ones returned in that case.
                            workGroup.items.addAll(group.items);
                            existOne = true;
                            break;
                        }
                    }
                    if (!existOne) {
                        itemGroups.add(group);
                    }
                }
            }
            if (newGroups != null && newGroups.size() > 0) {
                itemGroups.addAll(newGroups);
            }
            // Orders the combined groups by date ascending. Pairs involving a null group compare
            // as equal.
            Collections.sort(itemGroups, new Comparator<AlarmItem>() {
                @Override
                public int compare(AlarmItem o1, AlarmItem o2) {
                    if (o1 != null && o2 != null && o1.date.getTimeInMillis() > o2.date.getTimeInMillis()) {
                        return 1;
                    } else if (o1 != null && o2 != null && o1.date.getTimeInMillis() < o2.date.getTimeInMillis()) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            });

        // With birthdays hidden, the groups come back in the order ScheduleGrouper produced, and
        // this method does not sort them.
        return showBirthdays ? itemGroups : newGroups;
    }

    /**
     * Reloads at once when idle. Otherwise it retries once after 200 ms through the handler,
     * passing isDown as the "isSwitch" extra.
     */
    public void refresh(boolean isDown) {
        if (!isLoading) {
            loadData(isDown); // also refresh birthday groups
        } else {
            // The sleep runs on a plain thread. The message is handled on the thread that owns
            // handler, where loadData calls findViewById.
            new Thread() {
                public void run() {
                    try {
                        sleep(200);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Message m = new Message();
                    m.what = 100;
                    Bundle b = new Bundle();
                    b.putBoolean("isSwitch", isDown);
                    m.setData(b);
                    handler.sendMessage(m);
                }

                ;
            }.start();
        }
    }

    /**
     * Hides the empty-state view before the task starts. onPostExecute shows it again if the
     * reload returns no rows.
     */
    private void loadData(boolean isDown) {
        findViewById(R.id.no_schedule_layout).setVisibility(View.GONE);
        LoadTask loadTask = new LoadTask(this, false);
        loadTask.execute(isDown);
    }

    /**
     * Message 100 carries the delayed reload from refresh. handleMessage calls loadData directly
     * without checking isLoading again.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    Bundle b = msg.getData();
                    boolean isSwitch = b.getBoolean("isSwitch");
                    loadData(isSwitch);
                    break;
            }
        }
    };
}
