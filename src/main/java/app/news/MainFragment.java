/*
 * Drives a calendar screen with a scrollable month pager and a swipeable one-week strip, and keeps
 * both on one selected date. selectedDate is the shared state. The date picker, the today button
 * and the listeners from the month container (pagerDateListener) and the week pages
 * (weekDateListener) each replace it with a clone. They then refresh the header text, the
 * selection in the month container or week strip, and the date bound to the pager. onCreate must
 * run before onCreateView, whose setupViews builds the pager, the two-page week flipper and the
 * header in a fixed order; a nested frame turns a downward fling on the week strip into a pager
 * scroll to the top.
 */
package app.news;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewCompat;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.calendar.scroll.AnimatedPageSwitcher;
import app.calendar.scroll.CalendarView;
import app.calendar.scroll.LunarMonthView;
import app.calendar.scroll.MonthScrollView;
import app.calendar.net.CalendarRecord;
import app.datetime.picker.DatePickerDialog2;
import app.feedback.AnimationPresets;
import app.feedback.LunarDateUtil;
import app.feedback.PrivacyDialogs;
import app.feedback.StatusBarUtils;
import app.prefs.CalendarPrefs;
import app.prefs.NewsPrefs;
import app.weather.ActivityUtils;

import com.draverix.calendar.AllEdit;
import com.draverix.calendar.R;
import com.draverix.calendar.nd.MainFrame;
import com.draverix.calendar.nd.MonthViewContainer;

import android.support.annotation.Nullable;

import java.util.Calendar;
import java.util.List;

import app.calendar.reminder.DateUtils;

public class MainFragment extends Fragment {
    /**
     * Preference wrapper created in onCreate. Its visitor-mode flag gates each click handler in
     * this class, and its schedule-list flag drives the switch icon and the add button.
     */
    public CalendarPrefs settings;
    public LinearLayout backCalendarLayout;
    public FrameLayout infoLayout;
    public ImageView backToday;
    public Context activity;
    /**
     * Only the month/year picker checks this flag; when it is false, taps on the month or year
     * text do nothing.
     */
    public boolean clickable = true;
    // weeks title row
    public LinearLayout weeksLayout;
    /**
     * Set by computeSizes to the screen width minus 50dp, e.g. 1080 px minus 150 px at density 3
     * gives 930.
     */
    public int cellWidth;
    /**
     * Screen height minus the status bar height, also set in computeSizes.
     */
    public int availableHeight;

    public FrameLayout weekLine;
    public SwipeFrameLayout weekContainer;
    public FrameLayout pagerContainer;

    /**
     * File name and key are the same string; getFirstDayType maps the int stored there to a
     * Calendar constant.
     */
    public static final String PREF_NAME = "first_day";
    public static final String PREF_KEY_FIRST_DAY = "first_day";
    public static final int MODE_SUNDAY_FIRST = 0;
    public static final int MODE_MONDAY_FIRST = 1;


    public View rootView;
    public MainFrame mainFrame;

    public MonthViewContainer monthViewContainer;

    public NewsPanel newsPanel;


    /**
     * Each assignment to this field stores a fresh clone, so a Calendar already handed to a view
     * is not changed by later edits.
     */
    public Calendar selectedDate = Calendar.getInstance();
    public TextView monthText, yearText, lunarText;
    public Typeface typeface;
    public float density;
    public MonthScrollView calendarPager;
    /**
     * Holds a Calendar.DAY_OF_WEEK value (Calendar.MONDAY or Calendar.SUNDAY) from
     * getFirstDayType, not a MODE_ constant; the week-start loops compare against it.
     */
    public int firstDayType;
    public int currentPage;
    public int pageCount;
    /**
     * Week view height plus 12dp. It is the height of both the flipper inside weekContainer and
     * weekContainer itself.
     */
    public int weekHeight;

    /**
     * Fired by the week-strip pages. It copies the tapped date, then refreshes the header, the
     * month container's selection and the pager's bound date; the strip itself is left alone
     * because the tap came from it.
     */
    public LunarMonthView.OnDateChangeListener weekDateListener = new LunarMonthView.OnDateChangeListener() {

        public void onDateChanged(Calendar date, boolean satellite) {
            selectedDate = (Calendar) date.clone();
            updateHeaderText();
            refreshSelectedDate();
            updateWeekView();
        }
    };

    public LinearLayout weekDateLayout;
    public RelativeLayout titleLayout;
    public AnimatedPageSwitcher calendarFlipper;
    public List<CalendarRecord> scheduleList;
    public int spacing;
    /**
     * Fired by the month container. When the pager is at top, the event is satellite and the date
     * lies in another month, control leaves the empty branch and reaches applyDateChange, which
     * pages the month container. In every other case the selection, header, visible week page and
     * pager binding are updated in place, without paging.
     */
    public LunarMonthView.OnDateChangeListener pagerDateListener = new LunarMonthView.OnDateChangeListener() {
        public void onDateChanged(Calendar date, boolean satellite) {
            if (calendarPager.isAtTop() && satellite) {
                if(date.get(Calendar.MONTH) != selectedDate.get(Calendar.MONTH)) {
                } else {
                    selectedDate = (Calendar) date.clone();
                    updateHeaderText();
                    syncCurrentView();
                    updateWeekView();
                    return;
                }
                applyDateChange(date, true);
            } else {
                selectedDate = (Calendar) date.clone();
                updateHeaderText();
                syncCurrentView();
                updateWeekView();
            }
        }
    };
    public int scrollOffset = 0;
    public View.OnClickListener monthClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Visitor mode shows the privacy dialog instead of the picker; this check runs before
            // clickable, so visitors see the dialog even when clicks are disabled.
            if(settings.isVisitorMode()) {
                PrivacyDialogs.showPrivacyDialog(getContext());
                return;
            }
            if(!clickable) {
                return;
            }
            // The picker opens on the selected year, month (0-based, as in Calendar) and day.
            DatePickerDialog2 datePickerDialog2 = new DatePickerDialog2(activity, true, selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DAY_OF_MONTH));
            datePickerDialog2.setConfirmListener(new DatePickerDialog2.OnConfirmListener() {
                @Override
                public void onConfirm(DatePickerDialog2 view) {
                    // With the pager at top, the change goes through applyDateChange so the month
                    // container can page to another month; otherwise changeSelectedDate slides the
                    // week strip.
                    if (calendarPager.isAtTop()) {
                        applyDateChange(view.getSelectedCalendar(), true);
                    } else {
                        changeSelectedDate(view.getSelectedCalendar(), true, true);
                    }
                }
            });
            datePickerDialog2.show();
        }
    };
    public View.OnClickListener todayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(settings.isVisitorMode()) {
                PrivacyDialogs.showPrivacyDialog(getContext());
                return;
            }
            // Same routing as the picker's confirm handler, with the current time as the target.
            if (calendarPager.isAtTop()) {
                applyDateChange(Calendar.getInstance(), true);
            } else {
                changeSelectedDate(Calendar.getInstance(), true, true);
            }
        }
    };

    private void refreshSelectedDate() {
        monthViewContainer.setSelectedDate(selectedDate);
    }

    /**
     * Brings the visible week page in line with selectedDate without animation. It marks the day
     * if the shown week holds it, and otherwise reloads the page with the week that contains it.
     */
    private void syncCurrentView() {
        final LunarMonthView view = (LunarMonthView) calendarFlipper.getCurrentView();
        if (view.isInCurrentWeek(selectedDate)) {
            view.setSelected(selectedDate);
        } else {
            Calendar startDate = (Calendar) selectedDate.clone();
            // Steps back one day at a time to the first day of the week. firstDayType is MONDAY or
            // SUNDAY, so this ends within six steps; with MONDAY first and a Thursday selected,
            // three steps reach Monday.
            while (startDate.get(Calendar.DAY_OF_WEEK) != firstDayType) {
                startDate.add(Calendar.DAY_OF_YEAR, -1);
            }
            view.setDates(startDate, selectedDate);
        }
    }

    /**
     * Builds the seven weekday labels of the title row: in Monday-first order when firstDayOfWeek
     * is Calendar.MONDAY, and Sunday-first for any other value.
     */
    private void buildWeekHeader(int firstDayOfWeek) {
        weeksLayout = (LinearLayout) rootView.findViewById(R.id.weeks);
        weeksLayout.setPadding((int) (12 * density), (int) (15 * density), (int) (12 * density), 0);
        // Clearing first stops repeated calls (setupHeader runs again from onHiddenChanged) from
        // adding a second set of labels.
        weeksLayout.removeAllViews();
        String[] titleSunday = new String[]{"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        String[] titleMonday = new String[]{"周一", "周二", "周三", "周四", "周五", "周六", "周日"};
        String[] weeks;
        if (firstDayOfWeek == Calendar.MONDAY) {
            weeks = titleMonday;
        } else {
            weeks = titleSunday;
        }
        for (int i = 0; i < 7; i++) {
            TextView weekName = new TextView(activity);
            weekName.setIncludeFontPadding(false);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; with equal 0.1 weights, each label gets
            // the same share of the row.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
            lp.weight = 0.1f;

            weekName.setTextSize(13);

            String week = weeks[i];
            weekName.setText(week);
            // Weekend labels take a separate color resource, whichever end of the row they fall
            // on.
            if (week.equals("周六") || week.equals("周日")) {
                weekName.setTextColor(getResources().getColor(R.color.month_week_text_color));
            } else {
                weekName.setTextColor(getResources().getColor(R.color.black));
            }
            weekName.setTypeface(typeface);
            weekName.setLayoutParams(lp);
            weekName.setGravity(Gravity.CENTER);
            weeksLayout.addView(weekName);
        }
    }

    /**
     * Moves the week strip to newDate. If the shown week holds it, only the selection moves.
     * Otherwise the hidden page (getNextView) is loaded with newDate's week and flipped in. It
     * slides in from the right when newDate is after the previously selected day, and from the
     * left when it is the same or earlier.
     */
    private void changeSelectedDate(Calendar newDate, boolean trackInWeekView, boolean animate) {
        final LunarMonthView inView = (LunarMonthView) calendarFlipper.getCurrentView();
        final LunarMonthView outView = (LunarMonthView) calendarFlipper.getNextView();

        // Read before selectedDate changes, so the slide direction compares against the previous
        // day.
        Calendar oldDate = inView.getSelectedDate();
        selectedDate = (Calendar) newDate.clone();
        updateHeaderText();
        refreshSelectedDate();
        if (inView.isInCurrentWeek(newDate)) {
            inView.setSelected(newDate);
            if (trackInWeekView) {
                updateWeekView();
            }
        } else {
            Calendar startDate = (Calendar) newDate.clone();
            while (startDate.get(Calendar.DAY_OF_WEEK) != firstDayType) {
                startDate.add(Calendar.DAY_OF_YEAR, -1);
            }
            // The off-screen page is filled before the flip, so it appears already showing the new
            // week.
            outView.setDates(startDate, newDate);

            if (animate) {
                if (newDate.after(oldDate)) {
                    calendarFlipper.setInAnimation(AnimationPresets.slideInFromRight);
                    calendarFlipper.setOutAnimation(AnimationPresets.slideOutToLeft);
                } else {
                    calendarFlipper.setInAnimation(AnimationPresets.slideInFromLeft);
                    calendarFlipper.setOutAnimation(AnimationPresets.slideOutToRight);
                }
                // With trackInWeekView set, the pager is rebound only after the slide finishes.
                calendarFlipper.showNextAnimatedThen(new Runnable() {
                    @Override
                    public void run() {

                        if (trackInWeekView) {
                            updateWeekView();
                        }
                    }
                });
            } else {
                // Without animation the flip is immediate, and updateWeekView runs without
                // checking trackInWeekView.
                calendarFlipper.showNext();
                updateWeekView();
            }
        }
    }

    /**
     * Maps the stored int to a day constant: 0, which is also the default when nothing is stored,
     * returns Calendar.MONDAY; any other value returns Calendar.SUNDAY.
     */
    private int getFirstDayType(Context activity) {
        SharedPreferences themePreferences = activity.getSharedPreferences(PREF_NAME, 0);
        int firstDay = themePreferences.getInt(PREF_KEY_FIRST_DAY, MODE_SUNDAY_FIRST);
        if (firstDay == MODE_SUNDAY_FIRST) {
            return Calendar.MONDAY;
        } else {
            return Calendar.SUNDAY;
        }
    }

    /**
     * Both sizes rely on the density and activity set in onCreate.
     */
    private void computeSizes(ViewGroup container) {
        cellWidth = (StatusBarUtils.getScreenWidth(activity)) - (int) (50 * density);
        availableHeight = StatusBarUtils.getScreenHeight(activity) - StatusBarUtils.getStatusBarHeight(activity);

    }
    /**
     * Binds the header views and their click handlers. It returns early if onCreateView has not
     * yet inflated rootView, and it runs again each time the fragment is shown. addScheduleIcon
     * must already be looked up, which setupViews does before calling this.
     */
    private void setupHeader() {
        if(rootView == null)
            return;
        // The font must be loaded before buildWeekHeader below, which applies it to every weekday
        // label.
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/source_han_serif_medium.otf");

        backCalendarLayout = (LinearLayout) rootView.findViewById(R.id.back_calendar);
        backToday = (ImageView) rootView.findViewById(R.id.back_today);
        backToday.setOnClickListener(todayClickListener);
        switchScheduleIcon = (ImageView) rootView.findViewById(R.id.switch_schedule_icon);
        if(settings.isScheduleListShown()) {
            switchScheduleIcon.setBackgroundResource(R.drawable.switch_calendar_bt);
            addScheduleIcon.setVisibility(View.VISIBLE);
        } else {
            addScheduleIcon.setVisibility(View.GONE);
            switchScheduleIcon.setBackgroundResource(R.drawable.switch_schedule_bt);
        }
        switchScheduleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(settings.isVisitorMode()) {
                    PrivacyDialogs.showPrivacyDialog(getContext());
                    return;
                }
                // The stored flag is flipped first, so the branch below reads the new value.
                // reloadPager then passes selectedDate to the pager's updateInfo.
                settings.setScheduleListShown(!settings.isScheduleListShown());
                if(settings.isScheduleListShown()) {
                    addScheduleIcon.setVisibility(View.VISIBLE);
                    switchScheduleIcon.setBackgroundResource(R.drawable.switch_calendar_bt);
                } else {
                    addScheduleIcon.setVisibility(View.GONE);
                    switchScheduleIcon.setBackgroundResource(R.drawable.switch_schedule_bt);
                }

                // 刷新月视图
                reloadPager();
            }
        });
        monthText = (TextView) rootView.findViewById(R.id.month);
        yearText = (android.widget.TextView) rootView.findViewById(R.id.year_text);
        lunarText = (android.widget.TextView) rootView.findViewById(R.id.lunar_text);
        weekLine = (FrameLayout) rootView.findViewById(R.id.week_line);
        // Needs monthText, yearText and backToday bound, so it must stay after their lookups.
        updateHeaderText();
        monthText.setOnClickListener(monthClickListener);
        yearText.setOnClickListener(monthClickListener);
        buildWeekHeader(firstDayType);
        // The back-calendar tap hands off to showCalendarPage, which scrolls the pager to the top.
        backCalendarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(settings.isVisitorMode()) {
                    PrivacyDialogs.showPrivacyDialog(getContext());
                    return;
                }
                showCalendarPage();
            }
        });

    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context, density and settings set here are read by onCreateView and setupViews,
        // which the fragment lifecycle runs after onCreate.
        activity = getActivity();
        density = getResources().getDisplayMetrics().density;
        settings = new CalendarPrefs(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle savedInstanceState) {
        // Inflated without attaching to group; the fragment manager adds the returned view.
        // pagerContainer is looked up under mainFrame.
        rootView = inflater.inflate(R.layout.my_list_layout, group, false);
        mainFrame = (MainFrame) rootView.findViewById(R.id.main_frame);
        pagerContainer  = (FrameLayout) mainFrame.findViewById(R.id.bottom_layout);
        setupViews();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden) {
            setupHeader();
        }
    }

    /**
     * Order matters here. firstDayType and calendarFlipper must exist before createMonthView,
     * which reads firstDayType and passes the flipper to each page. The pager must exist before
     * monthViewContainer is looked up inside it, and addScheduleIcon must be found before
     * setupHeader.
     */
    private void setupViews() {
        // add new schedule/event
        addScheduleIcon = (ImageView) rootView.findViewById(R.id.add_schedule);
        firstDayType = getFirstDayType(activity);
        titleLayout = (RelativeLayout) rootView.findViewById(R.id.title_layout);
        weekDateLayout = (LinearLayout) rootView.findViewById(R.id.week_date_layout);
        FrameLayout weeks = (FrameLayout) rootView.findViewById(R.id.week_layout);
        calendarPager = new MonthScrollView(activity, getChildFragmentManager());
        calendarPager.setOnScrollChangedListener(scrollListener);
        pagerContainer.removeAllViews();
        pagerContainer.addView(calendarPager);
        calendarFlipper = new AnimatedPageSwitcher(activity);
        // Two pages: the current week and an off-screen one that changeSelectedDate fills and
        // flips in.
        calendarFlipper.addPage(createMonthView());
        calendarFlipper.addPage(createMonthView());


        weekHeight = StatusBarUtils.getWeekViewHeight(activity) + (int) (12 * density);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, weekHeight);
        weekContainer = new SwipeFrameLayout(activity);
        weekContainer.removeAllViews();
        weekContainer.addView(calendarFlipper, lp);
        weekContainer.setBackgroundResource(R.drawable.week_bg_shape_corner );
        // Hidden at start; scrollListener shows it when the pager snaps to the bottom and slides
        // it with the scroll position.
        weekDateLayout.setVisibility(View.GONE);
        FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(-1, weekHeight);
        lp2.setMargins((int) (5 * density), 0, (int) (5 * density), 0);
        weeks.removeAllViews();
        weeks.addView(weekContainer, lp2);
        // the month view container lives inside the pager under view id 12
        monthViewContainer = (MonthViewContainer) calendarPager.findViewById(12);
        monthViewContainer.setParent(calendarPager);
        monthViewContainer.setFirstDayType(firstDayType);
        monthViewContainer.setOnDateChangedListener(pagerDateListener);
        computeSizes(mainFrame);
        // The scroll range is read once here; onScrollPosition measures every offset against it.
        scrollRange = calendarPager.getScrollRange();

        setupHeader();
        addScheduleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(settings.isVisitorMode()) {
                    PrivacyDialogs.showPrivacyDialog(activity);
                    return;
                }
                // Opens the editor with selectedDate's time in milliseconds under "starttime". It
                // is started through the hosting activity with request code 123, so the result
                // goes to that activity's onActivityResult.
                Intent intent = new Intent(activity, AllEdit.class);
                long time = selectedDate.getTimeInMillis();
                intent.putExtra("starttime", time);
                ActivityUtils.getActivity(v).startActivityForResult(intent, 123);

            }
        });
    }

    /**
     * Builds one week page for the week holding selectedDate, with weekDateListener attached. The
     * page gets its own copies of the selected day and the week start, so it shares no Calendar
     * object with the fragment.
     */
    public View createMonthView() {
        LunarMonthView monthView = new LunarMonthView(activity, calendarFlipper, StatusBarUtils.getDayCellWidth(activity));
        monthView.setBackgroundColor(Color.TRANSPARENT);

        Calendar selectedDate = this.selectedDate;
        selectedDate = (Calendar) selectedDate.clone();

        Calendar startDate = (Calendar) selectedDate.clone();
        while (startDate.get(Calendar.DAY_OF_WEEK) != firstDayType) {
            startDate.add(Calendar.DAY_OF_YEAR, -1);
        }

        monthView.setDates(startDate, selectedDate);
        monthView.setOnDateChange(weekDateListener);
        return monthView;
    }

    /**
     * Reloads the marks in the month container and the holidays on both week pages, including the
     * hidden one, so the next flip shows current data.
     */
    public void refreshMarks() {
        monthViewContainer.refreshMonthViews();

        final LunarMonthView inView = (LunarMonthView) calendarFlipper.getCurrentView();
        final LunarMonthView outView = (LunarMonthView) calendarFlipper.getNextView();

        inView.reloadHolidays();
        outView.reloadHolidays();
    }

    /**
     * Same pattern as refreshMarks: the month container and both week pages reload their special
     * days.
     */
    public void loadSpecialDays() {
        monthViewContainer.loadSpecialDays();
        ((LunarMonthView) calendarFlipper.getCurrentView()).getSpecialDays();
        ((LunarMonthView) calendarFlipper.getNextView()).getSpecialDays();
    }

    /**
     * Repaints the header, the month container and the visible week page, then rebinds the pager
     * to selectedDate.
     */
    public void refreshAll() {
        updateHeaderText();
        monthViewContainer.invalidate();
        final LunarMonthView inView = (LunarMonthView) calendarFlipper.getCurrentView();
        inView.invalidate();

        updateWeekView();
    }

    /**
     * Leaves the news state. It hides infoLayout when it has been set, stores showNews as false
     * and restores the pager page from NewsPrefs. Then, on the next animation frame, it scrolls
     * the pager to the top and updates the today button.
     */
    public void showCalendarPage() {
        if(infoLayout != null)
            infoLayout.setVisibility(View.GONE);
        NewsPrefs prefs = new NewsPrefs(getActivity());
        prefs.setShowNews(false);
        calendarPager.setViewPagerPos(prefs.getViewpagerPos());

        ViewCompat.postOnAnimation(calendarPager, new Runnable() {
            @Override
            public void run() {
                calendarPager.smoothScrollTo(0, 0);
                updateTodayVisibility();
            }
        });
    }

    /**
     * Rereads the stored first day and passes it to the month container and the pager's week
     * title.
     */
    public void updateFirstDayType() {
        int firstDayType = getFirstDayType(activity);
        this.firstDayType = firstDayType;
        monthViewContainer.setFirstDayType(firstDayType);
        calendarPager.refreshWeekTitle(activity);
    }

    /**
     * This method, the other setInfoState methods and showInfoPanel pass fixed codes to the
     * pager's info container, and do nothing when getInfoContainer returns null.
     */
    public void setInfoStateMode8() {
        CalendarView infoContainer = calendarPager.getInfoContainer();
        if (infoContainer != null) {
            infoContainer.refresh(8);
        }
    }

    public void setInfoStateMode16() {
        CalendarView infoContainer = calendarPager.getInfoContainer();
        if (infoContainer != null) {
            infoContainer.refresh(16);
        }
    }

    public void setInfoStateMax() {
        CalendarView infoContainer = calendarPager.getInfoContainer();
        if (infoContainer != null) {
            infoContainer.refresh(Integer.MAX_VALUE);
        }
    }

    public void setInfoStateHidden() {
        CalendarView infoContainer = calendarPager.getInfoContainer();
        if (infoContainer != null) {
            infoContainer.refresh(4);
        }
    }

    public void showInfoPanel(boolean show) {
        CalendarView infoContainer = calendarPager.getInfoContainer();
        if (infoContainer != null) {
            if (show) {
                infoContainer.refreshFiltered(65536, true);
            } else {
                infoContainer.refresh(2);
            }
        }

        // Runs whether or not the info container exists.
        refreshMarks();
    }

    /**
     * Passes the shared selectedDate to the pager; every date-change path ends by calling this.
     */
    public void updateWeekView() {
        calendarPager.bindCalendar(selectedDate);
    }

    public void reloadPager() {

        calendarPager.updateInfo(selectedDate);
    }

    /**
     * Requires setupHeader to have bound monthText, yearText and backToday, so it must not run
     * before the header exists.
     */
    public void updateHeaderText() {
        monthText.setText("" + (LunarDateUtil.formatLunarMonth(selectedDate.getTime())));
        yearText.setText("" + (LunarDateUtil.formatChineseYear(selectedDate.getTime())));
        // 更新TODAY
        updateTodayVisibility();
    }
    /**
     * INVISIBLE rather than GONE keeps the button's space, so the header layout does not shift
     * when the selection returns to today.
     */
    private void updateTodayVisibility() {
        if (DateUtils.isSameDay(selectedDate, Calendar.getInstance())) {
            backToday.setVisibility(View.INVISIBLE);
        } else {
            backToday.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Month-level change. A day in the same month only moves the selection in the month container.
     * A different month makes the container page back when the current selectedDate is after
     * newDate, and forward otherwise; the comparison must read selectedDate before it is
     * overwritten. For example, going from 10 March to 2 February is a different month and March
     * is later, so showPrevMonth runs.
     */
    private void applyDateChange(Calendar newDate, boolean animation) {
        if (DateUtils.isSameMonth(newDate, selectedDate)) {
            selectedDate = (Calendar) newDate.clone();
            refreshSelectedDate();
        } else {
            if (selectedDate.after(newDate)) {
                monthViewContainer.showPrevMonth(newDate, animation);
            } else {
                monthViewContainer.showNextMonth(newDate, animation);
            }
            selectedDate = (Calendar) newDate.clone();
        }
        updateHeaderText();
        syncCurrentView();
        updateWeekView();

    }

    /**
     * Frame around the week flipper that watches touches for a downward fling, while still passing
     * every event on to its children.
     */
    public class SwipeFrameLayout extends FrameLayout {

        public GestureDetectorCompat gestureDetector;
        public float swipeDistance;
        public float flingVelocity;

        private void initGesture(Context context) {
            gestureDetector = new GestureDetectorCompat(context, new FlingListener());
            ViewConfiguration.get(context);
            final float density = context.getResources().getDisplayMetrics().density;
            // The minimum fling velocity is scaled by density; swipeDistance is 50dp, e.g. 150 px
            // at density 3.
            flingVelocity = ViewConfiguration.getMinimumFlingVelocity() * density;
            swipeDistance = 50f * density;
        }

        public SwipeFrameLayout(Context context) {
            super(context);
            initGesture(context);
        }

        public class FlingListener extends GestureDetector.SimpleOnGestureListener {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vX, float vY) {
                // Needs a downward velocity above flingVelocity and downward travel above
                // swipeDistance; upward or short flings leave the pager where it is.
                if (vY > 0 && vY > flingVelocity && (e2.getY() - e1.getY() > swipeDistance)){
                    calendarPager.smoothScrollTo(0, 0);
                }
                return true;
            }
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // The detector's result is ignored, so the flipper pages still receive every touch.
            gestureDetector.onTouchEvent(ev);
            return super.dispatchTouchEvent(ev);
        }

        @Override
        @Deprecated
        public void setBackgroundDrawable(Drawable d) {
            super.setBackgroundDrawable(d);
        }

        @Override
        public void setBackgroundColor(int color) {
            super.setBackgroundColor(color);
        }
    }
    public MonthScrollView.ScrollListener scrollListener = new MonthScrollView.ScrollListener() {
        @Override
        public void onSnapStateChanged(boolean atBottom) {
            // The week date row is shown only while the pager is snapped at the bottom.
            if (atBottom) {
                weekDateLayout.setVisibility(View.VISIBLE);
            } else {
                weekDateLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onOverScrolled2(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {

        }

        @Override
        public void onScrollPosition(int l, int t, int oldl, int oldt) {
            // distance of the scroll position from the scroll range
            if (t >= scrollRange) {
                // With scrollRange 600, t 560 gives 40 and t 650 gives 50.
                scrollOffset = t - scrollRange;
            } else {
                scrollOffset = scrollRange - t;
            }
            // Applied on the next frame, and only while the offset fits within the row's height,
            // so the row slides at most its own height.
            ViewCompat.postOnAnimation(weekDateLayout, new Runnable() {
                @Override
                public void run() {
                    if (scrollOffset <= StatusBarUtils.getWeekDateLayoutHeight(getActivity()))
                        weekDateLayout.scrollTo(0, scrollOffset);
                }
            });
            // Within 33dp past scrollRange (99 px at density 3), the today button follows
            // selectedDate; further down it is hidden.
            if (t <= scrollRange + (int) (density * 33)) {
                updateTodayVisibility();
            } else {
                backToday.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onWeekTitleToggled(boolean visible) {

        }

    };
    /**
     * Set once in setupViews from calendarPager.getScrollRange.
     */
    public int scrollRange;
    public ImageView switchScheduleIcon;
    public ImageView addScheduleIcon;
}
