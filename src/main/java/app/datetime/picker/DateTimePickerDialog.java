/*
 * Shows a dialog anchored to the bottom of the screen with scrolling wheels for picking a date,
 * plus a time unless the value is all-day, in either the solar (Gregorian) or the lunar calendar.
 * init builds the window and buttons and then calls setupWheels. setupWheels fills the year, month
 * and day wheels from a solar date and wires change listeners, so a year or month change rebuilds
 * the day list and clamps the selection. The getSelected* methods read the wheels back and convert
 * lunar positions through LunarConverter, so callers get a solar year, a zero-based month and a
 * day of month. The init* fields hold the last confirmed value: OK copies the wheels into them,
 * and cancel or the negative button rebuilds the wheels from them.
 */
package app.datetime.picker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draverix.calendar.R;
import com.draverix.calendar.view.picker.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import almanac2.LunarConverter;
import app.calendar.reminder.DateUtils;
import app.weather.LunarDate;
import display.DisplayUtils;

/**
 * Implements OnCancelListener itself, so a back press or an outside touch restores the last
 * confirmed values the same way the negative button does.
 */
public class DateTimePickerDialog extends Dialog implements DialogInterface.OnCancelListener {
    
    public Context context;
    public WheelView yearWheel;
    public WheelView monthWheel;
    /**
     * The wheel fields are looked up again on every setupWheels call, so the getSelected* methods
     * only work once init has run setupWheels.
     */
    public WheelView dayWheel;
    public WheelView hourWheel;
    public WheelView minuteWheel;
    
    /**
     * Last confirmed selection, in the form setupWheels takes: solar year, zero-based month, day
     * of month, and an hour and minute of -1 for an all-day value.
     */
    public int initYear;
    public int initMonth;
    public int initDay;
    public int initHour;
    public int initMinute;
    /**
     * Hides the hour and minute wheels in setupWheels, which in turn makes getSelectedHour and
     * getSelectedMinute return -1.
     */
    public boolean allDay;
    /**
     * Chooses the title, and in switchAllDay it decides whether an all-day end date moves to the
     * following day.
     */
    public boolean isStartTime = true;
    /**
     * Toggled by the switch icon. When set, setupWheels stops all five wheels from scrolling. It
     * starts false for each dialog, so init always shows the open icon.
     */
    public boolean locked = false;
    
    /**
     * True for solar wheels with plain numbers; false for lunar year positions and lunar month and
     * day names.
     */
    public boolean solar;
    /**
     * These fields are static and so shared by every instance; each init rebinds them to the views
     * of the dialog being built, and refreshWeekLabel only ever writes the third one.
     */
    public static TextView weekTextView1;
    public static TextView weekTextView2;
    public static TextView weekTextView3;
    public static TextView weekTextView4;
    public static TextView weekTextView5;
    public static LinearLayout weekLayout;
    
    /**
     * The year wheel covers minYear..maxYear inclusive, 149 entries, and a year's wheel index is
     * the year minus minYear; for example, 2024 sits at index 123.
     */
    public static int minYear = 1901;
    public static int maxYear = 2049;
    public float density;
    
    /**
     * Notified after OK, once the init fields already hold the new selection.
     */
    public DateTimePickerDialog.OnDateSetListener dateSetListener;

    /**
     * Passes showWeek false, so the week row and switch icon are hidden and the title reads as a
     * start time. A negative hour or minute makes the dialog all-day.
     */
    public DateTimePickerDialog(Context context, boolean solar, int initYear, int initMonth, int initDay,
            int initHour, int initMinute) {
        super(context);
        this.context = context;
        init(solar, initYear, initMonth, initDay, initHour, initMinute, true, false);
    }

    /**
     * Like the first constructor but shows the week row; the switch icon appears only when this is
     * an end time.
     */
    public DateTimePickerDialog(Context context, boolean solar, int initYear, int initMonth, int initDay,
            int initHour, int initMinute, boolean isStartTime) {
        super(context);
        this.context = context;
        init(solar, initYear, initMonth, initDay, initHour, initMinute, isStartTime, true);
    }


    /**
     * For allDay the time is replaced by -1, which init reads as all-day. The month passed on is
     * Calendar's zero-based MONTH, which is the form setupWheels expects.
     */
    public DateTimePickerDialog(Context context, boolean solar, boolean allDay, Calendar time, boolean isStartTime) {
        super(context);
        this.context = context;
        if (allDay) {
            init(solar,
                    time.get(Calendar.YEAR),
                    time.get(Calendar.MONTH),
                    time.get(Calendar.DAY_OF_MONTH),
                    -1, -1, isStartTime, true);
        } else {
            init(solar,
                    time.get(Calendar.YEAR),
                    time.get(Calendar.MONTH),
                    time.get(Calendar.DAY_OF_MONTH),
                    time.get(Calendar.HOUR_OF_DAY),
                    time.get(Calendar.MINUTE), isStartTime, true);
        }
    }

    /**
     * Order matters here. The window feature has to be requested before setContentView, and the
     * view lookups and listeners need the loaded layout. setupWheels therefore runs last, once
     * every field it reads is set.
     */
    private void init(boolean solar, 
            int initYear, int initMonth, int initDay,
            int initHour, int initMinute, boolean isStartTime, boolean showWeek) {
        setCanceledOnTouchOutside(true);
        setOnCancelListener(this);

        this.isStartTime = isStartTime;
        this.initYear = initYear;
        this.initMonth = initMonth;
        this.initDay = initDay;
        this.initHour = initHour;
        this.initMinute = initMinute;
        this.solar = solar;

        // An hour or minute below zero means no time of day, for example the (-1, -1) passed by
        // the Calendar constructor.
        if (initHour >= 0 && initMinute >= 0) {
            allDay = false;
        } else {
            allDay = true;
        }
        
        density = DisplayUtils.getDensity(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        
        setContentView(R.layout.picker_date_time_allday_layout);

        Window window = this.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        lp.dimAmount = 0.3f;  // Dim level. 0.0 - no dim, 1.0 - completely opaque
        
        weekTextView1 = (TextView) findViewById(R.id.week_text1);
        weekTextView2 = (TextView) findViewById(R.id.week_text2);
        weekTextView3 = (TextView) findViewById(R.id.week_text3);
        weekTextView4 = (TextView) findViewById(R.id.week_text4);
        weekTextView5 = (TextView) findViewById(R.id.week_text5);
        weekLayout = (LinearLayout) findViewById(R.id.week_layout);
        final ImageView switchIcon = (ImageView)findViewById(R.id.switch_icon);
        
        TextView titleTextView = (TextView) findViewById(R.id.title);
        // End-time dialogs show the lock switch; start-time dialogs hide it.
        if (isStartTime) {
            titleTextView.setText("设置开始时间");
            switchIcon.setVisibility(View.GONE);
        } else {
            titleTextView.setText("设置结束时间");
            switchIcon.setVisibility(View.VISIBLE);
        }
        
        // Without the week row the switch is hidden and the title is forced to the start-time
        // text, overriding the choice made just above.
        if (!showWeek) {
            switchIcon.setVisibility(View.GONE);
            weekLayout.setVisibility(View.GONE);
            titleTextView.setText("设置开始时间");
        } else {
            weekLayout.setVisibility(View.VISIBLE);
        }
        
        // locked is still false for a new dialog at this point, so this branch sets the open icon.
        if (locked) {
            switchIcon.setBackgroundResource(R.drawable.switch_close_icon);
        } else {
            switchIcon.setBackgroundResource(R.drawable.switch_open_icon);
        }
        
        // Toggling the lock rebuilds the wheels so setupWheels can apply or lift the scroll block.
        // The current selection is read first and passed in, so the chosen date survives the
        // rebuild.
        switchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locked = !locked;
                if (locked) {
                    switchIcon.setBackgroundResource(R.drawable.switch_close_icon);
                } else {
                    switchIcon.setBackgroundResource(R.drawable.switch_open_icon);
                }
                setupWheels(getSelectedYear(), getSelectedMonth(), getSelectedDay(), getSelectedHour(), getSelectedMinute());
            }
        });
        
        findViewById(R.id.negative_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Discards the edit. allDay is recomputed from the confirmed hour and minute
                // because switchAllDay may have changed it, and the wheels are rebuilt from the
                // confirmed values so they show those if the dialog is shown again.
                if (DateTimePickerDialog.this.initHour >= 0 && DateTimePickerDialog.this.initMinute >= 0) {
                    allDay = false;
                } else {
                    allDay = true;
                }
                setupWheels(DateTimePickerDialog.this.initYear, DateTimePickerDialog.this.initMonth,
                        DateTimePickerDialog.this.initDay, DateTimePickerDialog.this.initHour,
                        DateTimePickerDialog.this.initMinute);
                dismiss();
            }
        });

        findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Commits the wheels to the init fields before dismissing, so a later cancel
                // restores this value; hour and minute become -1 when their wheels are hidden.
                DateTimePickerDialog.this.initYear = getSelectedYear();
                DateTimePickerDialog.this.initMonth = getSelectedMonth();
                DateTimePickerDialog.this.initDay = getSelectedDay();
                DateTimePickerDialog.this.initHour = getSelectedHour();
                DateTimePickerDialog.this.initMinute = getSelectedMinute();
                dismiss();
                // Runs after dismiss and passes the dialog itself, so the listener reads the
                // result through getSelectedCalendar or the getSelected* methods.
                if (dateSetListener != null) {
                    dateSetListener.onDateSet(DateTimePickerDialog.this);
                }
            }
        });
        
        setupWheels(initYear, initMonth, initDay, initHour, initMinute);
    }

    /**
     * Sets the middle week label to the today text when the selected solar date equals the current
     * date, and otherwise to DateUtils' weekday name for its DAY_OF_WEEK. It is called after every
     * rebuild and wheel change so the label follows the wheels.
     */
    private void refreshWeekLabel() {
        int selectedYear = getSelectedYear();
        int selectedMonth = getSelectedMonth();
        int selectedDay = getSelectedDay();
        Calendar today = Calendar.getInstance();
        Calendar selectedCal = Calendar.getInstance();
        // set keeps the current time of day; that does not matter, since only the date fields are
        // compared below.
        selectedCal.set(selectedYear, selectedMonth, selectedDay);
        
        if (selectedCal.get(Calendar.YEAR) == today.get(Calendar.YEAR) 
                && selectedCal.get(Calendar.MONTH) == today.get(Calendar.MONTH) 
                && selectedCal.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH)) {
            weekTextView3.setText("今天");
        } else {
            int day = selectedCal.get(Calendar.DAY_OF_WEEK);
            weekTextView3.setText(DateUtils.getChineseWeekday(day));
        }
    }

    /**
     * Callback fired by OK with the dialog itself, whose getters give the chosen value.
     */
    public static interface OnDateSetListener {
        void onDateSet(DateTimePickerDialog view);
    }

    /**
     * Here month is a one-based wheel position in a year whose list may contain an extra leap
     * entry. With leap month 4, position 5 is the leap month and uses getLeapMonthDays, while
     * position 6 maps back to regular month 5. With no leap month (0), positions map straight to
     * month numbers. The result holds one LunarDate.getDayName entry for each day from 1 to the
     * month length.
     */
    private String[] buildDayNames(final int year, final int month) {
        List<String> dayNames = new ArrayList<>();
        
        int leapMonth = LunarDate.getLeapMonth(year);
        int days;
        if (leapMonth != 0 && month == leapMonth + 1) {
            days = LunarDate.getLeapMonthDays(year);
        } else {
            int monthTmp = month;
            if (leapMonth != 0 && month > leapMonth) {
                monthTmp = month - 1;
            }
            days = LunarDate.getMonthDays(year, monthTmp);
        }
        
        for (int i = 1; i <= days; i++) {
            dayNames.add(LunarDate.getDayName(i));
        }
        
        String[] result = new String[dayNames.size()];
        dayNames.toArray(result);
        
        return result;
    }

    /**
     * Produces 12 names, or 13 when the year has a leap month, inserting the leap entry right
     * after its regular month: with leap month 4 the order is 1, 2, 3, 4, leap 4, 5 and so on. The
     * 月 character is stripped from every name.
     */
    private String[] buildMonthNames(final int year) {
        List<String> monthNames = new ArrayList<>();
        
        int leapMonth = LunarDate.getLeapMonth(year);
        
        for (int i = 1; i <= 12; i++) {
            monthNames.add(LunarDate.getMonthName(i, false).replaceAll("月", ""));
            if (i == leapMonth) {
                monthNames.add(LunarDate.getMonthName(i, true).replaceAll("月", ""));
            }
        }
        
        String[] result = new String[monthNames.size()];
        monthNames.toArray(result);
        
        return result;
    }

    /**
     * Wheel visibility stands for all-day, so a hidden minute wheel reports -1. Otherwise the
     * index equals the minute, because the adapter starts at 0.
     */
    public int getSelectedMinute() {
        if (minuteWheel.getVisibility() == View.VISIBLE) {
            return minuteWheel.getCurrentItem();
        } else {
            return -1;
        }
    }

    /**
     * In solar mode the index is already the zero-based month, since index 0 shows 1. In lunar
     * mode the position becomes a lunar month: positions after the leap entry shift down one, and
     * the leap entry itself becomes leapMonth + 12. With leap month 4, index 4 gives 5, shifts to
     * 4, equals the leap month and becomes 16; index 5 gives 6 and shifts to 5. The converted
     * result is read as [year, month, day], and its month is lowered by one to match Calendar's
     * zero-based months.
     */
    public int getSelectedMonth() {
        if (solar) {
            return monthWheel.getCurrentItem();
        } else {
            int month = monthWheel.getCurrentItem() + 1;
            int leapMonth = LunarDate.getLeapMonth(yearWheel.getCurrentItem() + minYear);
            if (leapMonth > 0 && month > leapMonth) {
                month--;
                if (month == leapMonth) {
                    month += 12;
                }
            }
            
            int[] date = LunarConverter.lunarToSolar(
                    yearWheel.getCurrentItem() + minYear, 
                    month, 
                    dayWheel.getCurrentItem() + 1);
            return date[1] - 1;
        }
    }

    /**
     * All-day values are fixed at 09:00:00; otherwise the chosen hour and minute are used with
     * zero seconds and milliseconds. Each getter is called separately, so in lunar mode the
     * conversion runs three times.
     */
    public Calendar getSelectedCalendar() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.MILLISECOND, 0);
        
        if (allDay) {
            cal.set(
                    getSelectedYear(),
                    getSelectedMonth(),
                    getSelectedDay(),
                    9, 0, 0);
        } else {
            cal.set(
                    getSelectedYear(),
                    getSelectedMonth(),
                    getSelectedDay(),
                    getSelectedHour(),
                    getSelectedMinute(), 0);
        }
        
        return cal;
    }

    /**
     * Solar mode: index plus minYear, so index 123 is 2024. Lunar mode: the same position mapping
     * as getSelectedMonth, taking element 0 of the converted date. That solar year can differ from
     * the lunar year shown on the wheel for months late in the lunar year.
     */
    public int getSelectedYear() {
        if (solar) {
            return yearWheel.getCurrentItem() + minYear;
        } else {
            int month = monthWheel.getCurrentItem() + 1;
            int leapMonth = LunarDate.getLeapMonth(yearWheel.getCurrentItem() + minYear);
            if (leapMonth > 0 && month > leapMonth) {
                month--;
                if (month == leapMonth) {
                    month += 12;
                }
            }
            
            return LunarConverter.lunarToSolar(
                        yearWheel.getCurrentItem() + minYear, 
                        month, 
                        dayWheel.getCurrentItem() + 1)[0];
        }
    }

    /**
     * Takes a solar date with a zero-based month, plus an hour and minute or -1 for all-day, and
     * rebuilds all five wheels. Year, month and day get adapters and positions for the current
     * mode; hour and minute are shown or hidden by allDay; change listeners are attached; and the
     * lock state is applied. Set allDay before calling, because this method reads it rather than
     * checking the hour and minute arguments.
     */
    public void setupWheels(int initYear, int initMonth, int initDay, int initHour, int initMinute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(initYear, initMonth, initDay);
        // The lunar form of the date supplies the lunar year, month and day that position the
        // wheels in lunar mode.
        LunarDate lunarDate = new LunarDate(calendar);
        
        // One-based month numbers as strings, sorted into 31-day and 30-day groups; a month in
        // neither list is February.
        String[] longMonth = new String[] { 
                "1", 
                "3", 
                "5", 
                "7", 
                "8", 
                "10", 
                "12" 
        };
        
        String[] shortMonth = new String[] { 
                "4", 
                "6", 
                "9", 
                "11"
        };
        
        final List<String> longMonthList = Arrays.asList(longMonth);
        final List<String> shortMonthList = Arrays.asList(shortMonth);

        // year
        yearWheel = (WheelView) findViewById(R.id.year);
        NumericWheelAdapter numericWheelAdapter1 = new NumericWheelAdapter(minYear, maxYear);
        this.yearWheel.setAdapter(numericWheelAdapter1);
        yearWheel.setCyclic(false);
        yearWheel.setVisibleItems(3);
        yearWheel.setItemHeight(30);

        if (solar) {
            yearWheel.setCurrentItem(initYear - minYear);// 初始时间
        } else {
            // Lunar mode positions the wheel by the lunar year, which can be one less than the
            // solar year for dates before the lunar new year.
            yearWheel.setCurrentItem(lunarDate.getYear() - minYear);// 初始时间
        }

        // month
        monthWheel = (WheelView) findViewById(R.id.month);
        monthWheel.setVisibleItems(3);
        monthWheel.setItemHeight(30);
        
        if (solar) {
            NumericWheelAdapter numericWheelAdapter2 = new NumericWheelAdapter(1, 12);
            this.monthWheel.setAdapter(numericWheelAdapter2);
            monthWheel.setCurrentItem(initMonth);
        } else {
            // The lunar month wheel shows 12 or 13 names for the lunar year.
            this.monthWheel.setAdapter(new ArrayWheelAdapter<>(buildMonthNames(lunarDate.getYear())));
            
            // Turns the lunar month into a wheel position that skips over the inserted leap entry.
            // With leap month 4, month 5 becomes position 6, index 5, and a date in leap month 4
            // becomes position 5, index 4; both match buildMonthNames' order.
            int month = lunarDate.getMonth() + 1;
            if ((month > LunarDate.getLeapMonth(lunarDate.getYear()) && LunarDate.getLeapMonth(lunarDate.getYear()) > 0) 
                    || lunarDate.isLeapMonth()) {
                month++;
            }
            
            monthWheel.setCurrentItem(month - 1);
        }
        
        monthWheel.setCyclic(true);// 可循环滚动

        // day
        dayWheel = (WheelView) findViewById(R.id.day);
        dayWheel.setCyclic(true);
        dayWheel.setVisibleItems(3);
        dayWheel.setItemHeight(30);

        // Solar day count: 31 or 30 by the month lists; February gets 29 in Gregorian leap years
        // (divisible by 4 but not by 100, or divisible by 400) and 28 otherwise, so 2024 gives 29
        // and 2023 gives 28.
        if (solar) {
            if (longMonthList.contains(String.valueOf(initMonth + 1))) {
                NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(1, 31);
                this.dayWheel.setAdapter(numericWheelAdapter3);
            } else if (shortMonthList.contains(String.valueOf(initMonth + 1))) {
                NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(1, 30);
                this.dayWheel.setAdapter(numericWheelAdapter3);
            } else {
                // 闰年
                if ((initYear % 4 == 0 && initYear % 100 != 0) || initYear % 400 == 0) {
                    NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(1, 29);
                    this.dayWheel.setAdapter(numericWheelAdapter3);
                } else {
                    NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(1, 28);
                    this.dayWheel.setAdapter(numericWheelAdapter3);
                }
            }

            // initDay is one-based, so day 1 is index 0.
            dayWheel.setCurrentItem(initDay - 1);
        } else {
            // The lunar day list is built from the year and month positions just set, so a
            // leap-month position gets the leap month's length.
            ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<>(
                    buildDayNames(yearWheel.getCurrentItem() + minYear, monthWheel.getCurrentItem() + 1));
            dayWheel.setAdapter(adapter);
            
            dayWheel.setCurrentItem(lunarDate.getDay() - 1);
        }
        // Runs only now because it reads the year, month and day wheels, which are all in place at
        // this point.
        refreshWeekLabel();

        hourWheel = (WheelView) findViewById(R.id.hour);
        minuteWheel = (WheelView) findViewById(R.id.min);

        hourWheel.setVisibleItems(3);
        hourWheel.setItemHeight(30);
        minuteWheel.setVisibleItems(3);
        minuteWheel.setItemHeight(30);

        // Year and month are made visible in both branches; only the hour and minute wheels depend
        // on allDay.
        if (!allDay) {
            hourWheel.setVisibility(View.VISIBLE);
            minuteWheel.setVisibility(View.VISIBLE);
            yearWheel.setVisibility(View.VISIBLE);
            monthWheel.setVisibility(View.VISIBLE);

            NumericWheelAdapter numericWheelAdapter4 = new NumericWheelAdapter(0, 23);
            this.hourWheel.setAdapter(numericWheelAdapter4);
            hourWheel.setCyclic(true);// 可循环滚动

            // The index equals the hour because the adapter starts at 0, so this branch needs
            // initHour and initMinute to be at least 0.
            hourWheel.setCurrentItem(initHour);

            NumericWheelAdapter numericWheelAdapter5 = new NumericWheelAdapter(0, 59);
            this.minuteWheel.setAdapter(numericWheelAdapter5);
            minuteWheel.setCyclic(true);// 可循环滚动

            minuteWheel.setCurrentItem(initMinute);
        } else {
            hourWheel.setVisibility(View.GONE);
            minuteWheel.setVisibility(View.GONE);
            yearWheel.setVisibility(View.VISIBLE);
            monthWheel.setVisibility(View.VISIBLE);
        }

        // 添加change事件
        OnWheelChangedListener yearChangedListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // 添加联动效果
                int year = newValue + minYear;
                if (solar) {
                    // 判断大小月及是否闰年
                    if (longMonthList.contains(String.valueOf(monthWheel.getCurrentItem() + 1))) {
                        NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(1, 31);
                        dayWheel.setAdapter(numericWheelAdapter3);
                    } else if (shortMonthList.contains(String.valueOf(monthWheel.getCurrentItem() + 1))) {
                        NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(1, 30);
                        dayWheel.setAdapter(numericWheelAdapter3);
                    } else {
                        if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0) {
                            NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(1, 29);
                            dayWheel.setAdapter(numericWheelAdapter3);
                        } else {
                            NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(1, 28);
                            dayWheel.setAdapter(numericWheelAdapter3);
                        }
                    }
                } else {
                    monthWheel.setAdapter(new ArrayWheelAdapter<>(buildMonthNames(year)));
                    
                    ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<>(
                            buildDayNames(year, monthWheel.getCurrentItem() + 1));
                    dayWheel.setAdapter(adapter);
                }
                
                // Needed when a 13-entry lunar year gives way to a 12-entry one and leaves the
                // month index past the end.
                if (monthWheel.getCurrentItem() >= monthWheel.getAdapter().getItemsCount()) {
                    monthWheel.setCurrentItem(monthWheel.getAdapter().getItemsCount() - 1, true);
                }
                
                if (dayWheel.getCurrentItem() >= dayWheel.getAdapter().getItemsCount()) {
                    dayWheel.setCurrentItem(dayWheel.getAdapter().getItemsCount() - 1, true);
                }
                
                refreshWeekLabel();
            }
        };
        yearWheel.addChangingListener(yearChangedListener);
        
        // newValue is the new zero-based index, so month is one-based. In solar mode it is a
        // calendar month; in lunar mode it is a position that buildDayNames maps past any leap
        // entry.
        OnWheelChangedListener monthChangedListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // 添加联动效果
                int month = newValue + 1;
                if (solar) {
                    // 判断大小月及是否闰年
                    if (longMonthList.contains(String.valueOf(month))) {
                        NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(1, 31);
                        dayWheel.setAdapter(numericWheelAdapter3);
                    } else if (shortMonthList.contains(String.valueOf(month))) {
                        NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(1, 30);
                        dayWheel.setAdapter(numericWheelAdapter3);
                    } else {
                        if (((yearWheel.getCurrentItem() + minYear) % 4 == 0 
                                && (yearWheel.getCurrentItem() + minYear) % 100 != 0) 
                                || (yearWheel.getCurrentItem() + minYear) % 400 == 0) {
                            NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(1, 29);
                            dayWheel.setAdapter(numericWheelAdapter3);
                        } else {
                            NumericWheelAdapter numericWheelAdapter3 = new NumericWheelAdapter(1, 28);
                            dayWheel.setAdapter(numericWheelAdapter3);
                        }
                    }
                } else {
                    ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(
                            buildDayNames(yearWheel.getCurrentItem() + minYear, month));
                    dayWheel.setAdapter(adapter);
                }
                
                // Clamps the day, for example from January 31 to the last day of February.
                if (dayWheel.getCurrentItem() >= dayWheel.getAdapter().getItemsCount()) {
                    dayWheel.setCurrentItem(dayWheel.getAdapter().getItemsCount() - 1, true);
                }
                
                refreshWeekLabel();
            }
        };
        monthWheel.addChangingListener(monthChangedListener);
        
        // Only the week label depends on the day alone.
        OnWheelChangedListener dayChangedListener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                refreshWeekLabel();
            }
        };
        dayWheel.addChangingListener(dayChangedListener);
        
        // Applies the lock to all five wheels, including hidden hour and minute wheels. It blocks
        // scrolling and passes 1 to setValueTextColor when locked, 0 when not.
        if (locked) {
            yearWheel.setIsScroll(false);
            monthWheel.setIsScroll(false);
            dayWheel.setIsScroll(false);
            hourWheel.setIsScroll(false);
            minuteWheel.setIsScroll(false);
            
            yearWheel.setValueTextColor(1);
            monthWheel.setValueTextColor(1);
            dayWheel.setValueTextColor(1);
            hourWheel.setValueTextColor(1);
            minuteWheel.setValueTextColor(1);
        } else {
            yearWheel.setIsScroll(true);
            monthWheel.setIsScroll(true);
            dayWheel.setIsScroll(true);
            hourWheel.setIsScroll(true);
            minuteWheel.setIsScroll(true);
            
            yearWheel.setValueTextColor(0);
            monthWheel.setValueTextColor(0);
            dayWheel.setValueTextColor(0);
            hourWheel.setValueTextColor(0);
            minuteWheel.setValueTextColor(0);
        }
    }

    public boolean isAllDay() {
        return allDay;
    }

    public boolean isScrollLocked() {
        return locked;
    }
    
    public boolean isSolarMode() {
        return solar;
    }
    
    /**
     * Reads the current selection before changing allDay, because getSelectedHour and
     * getSelectedMinute look at wheel visibility, which setupWheels will change. Turning all-day
     * off sets the current hour plus one with minute 0: at 14:35 the wheels show 15:00, and at
     * 23:10 they show 00:00 on the chosen day, since only the hour is kept. Turning it on clears
     * the time, and for an end time it also moves the date to the next day, for example January 31
     * to February 1.
     */
    public void switchAllDay(boolean allDay) {
        int year = getSelectedYear();
        int month = getSelectedMonth();
        int day = getSelectedDay();
        int hour = getSelectedHour();
        int minute = getSelectedMinute();

        this.allDay = allDay;

        if (!allDay) {
            Calendar cal = Calendar.getInstance();
            cal.set(year, month, day);
            cal.add(Calendar.HOUR_OF_DAY, 1);
            hour = cal.get(Calendar.HOUR_OF_DAY);
            minute = 0;
        } else {
            if (isStartTime) {
                hour = -1;
                minute = -1;
            } else {
                Calendar cal = Calendar.getInstance();
                cal.set(year, month, day);
                cal.add(Calendar.DAY_OF_MONTH, 1);
                year = cal.get(Calendar.YEAR);
                month = cal.get(Calendar.MONTH);
                day = cal.get(Calendar.DAY_OF_MONTH);

                hour = -1;
                minute = -1;
            }
        }
        
        setupWheels(year, month, day, hour, minute);
    }

    /**
     * Solar mode: index plus one. Lunar mode: the same position mapping as getSelectedMonth,
     * taking the day of month from element 2 of the converted date.
     */
    public int getSelectedDay() {
        if (solar) {
            return dayWheel.getCurrentItem() + 1;
        } else {
            int month = monthWheel.getCurrentItem() + 1;
            int leapMonth = LunarDate.getLeapMonth(yearWheel.getCurrentItem() + minYear);
            if (leapMonth > 0 && month > leapMonth) {
                month--;
                if (month == leapMonth) {
                    month += 12;
                }
            }
            
            int[] date = LunarConverter.lunarToSolar(
                        yearWheel.getCurrentItem() + minYear, 
                        month, 
                        dayWheel.getCurrentItem() + 1);
            return date[2];
        }
    }

    /**
     * Returns -1 while the hour wheel is hidden, which only happens in all-day mode.
     */
    public int getSelectedHour() {
        if (hourWheel.getVisibility() == View.VISIBLE) {
            return hourWheel.getCurrentItem();
        } else {
            return -1;
        }
    }

    /**
     * Runs on a back press or an outside touch and restores allDay and the wheels from the
     * confirmed values, exactly as the negative button does.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        if (initHour >= 0 && initMinute >= 0) {
            allDay = false;
        } else {
            allDay = true;
        }
        setupWheels(initYear, initMonth, initDay, initHour, initMinute);
        dismiss();
    }

    /**
     * Returns this, so construction and listener setup can be chained before show.
     */
    public DateTimePickerDialog setDateSetListener(DateTimePickerDialog.OnDateSetListener dateSetListener) {
        this.dateSetListener = dateSetListener;
        return this;
    }
    
}
