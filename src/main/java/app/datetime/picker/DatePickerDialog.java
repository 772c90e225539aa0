/*
 * Bottom-anchored picker dialog with year, month and day wheels whose getters return a Gregorian
 * date. The lunar flag picks how the wheels are filled: when true they hold Gregorian numbers
 * directly, and when false they hold lunar labels from LunarDate, which every getter converts with
 * LunarConverter.lunarToSolar. Each constructor stores its option flags and then calls init, which
 * binds views and click handlers and ends in updateWheels; each wheel change re-clamps the
 * dependent wheels and redraws the five weekday labels.
 */
package app.datetime.picker;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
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

import app.calendar.reminder.DateUtils;
import app.feedback.StatusBarUtils;
import app.weather.LunarDate;
import almanac2.LunarConverter;

public class DatePickerDialog extends Dialog {
    public WheelView yearWheel;
    public WheelView monthWheel;
    public WheelView dayWheel;
    public OnDateSetListener confirmListener;
    public Context context;
    /**
     * True: wheels hold the Gregorian year, zero-based month and day. False: wheels hold lunar
     * labels and the getters convert them to Gregorian. The lunar switch flips it.
     */
    public boolean lunar;
    /**
     * When false the year wheel is hidden and leap months are ignored, so the month wheel keeps
     * twelve labels.
     */
    public boolean yearEnabled;
    /**
     * When true, a year's leap month gets its own label on the month wheel and its own day count.
     */
    public boolean leapEnabled = true;
    /**
     * Must be set before init runs; it swaps the lunar switch for the dead-line row, whose click
     * reports through dateListener.
     */
    public boolean deadLineMode = false;
    public float scale;
    /**
     * Static, so every init rebinds them to the latest dialog's views; weekText3 is the selected
     * day, 1 and 2 the two days before, 4 and 5 the two after.
     */
    public static TextView weekText1;
    public static TextView weekText2;
    public static TextView weekText3;
    public static TextView weekText4;
    public static TextView weekText5;
    public static LinearLayout weekLayout;
    public TextView yearText;
    public TextView monthText;
    public TextView dayText;

    /**
     * The year wheel spans minYear to maxYear and every getter adds minYear to the wheel position,
     * so changing these after the wheels are built shifts every reading.
     */
    public static int minYear = 1901;
    public static int maxYear = 2048;
    public OnDateSetListener2 dateListener;

    public interface OnDateSetListener {
        void onConfirm(DatePickerDialog dialog);
    }

    /**
     * Called by the dead-line row, whose click handler is set only when deadLineMode is true at
     * init.
     */
    public interface OnDateSetListener2 {
        void onDateSet(DatePickerDialog dialog);
    }

    public DatePickerDialog setConfirmListener(OnDateSetListener listener) {
        this.confirmListener = listener;
        return this;
    }

    public DatePickerDialog setDateListener(OnDateSetListener2 listener) {
        this.dateListener = listener;
        return this;
    }

    /**
     * A year above 2048 forces the lunar flag off before init, and yearEnabled is always true
     * here; the year toggle row is hidden afterwards.
     */
    public DatePickerDialog(Context context, boolean lunar, int year, int month, int day) {
        super(context);
        this.context = context;

        this.yearEnabled = true;
        init(year > 2048 ? false : lunar, year, month, day);
        View yearSelect = findViewById(R.id.year_select_layout);
        yearSelect.setVisibility(View.GONE);
    }

    /**
     * Fields that init reads must be stored before it runs; this form leaves the year toggle row
     * visible.
     */
    public DatePickerDialog(Context context, boolean yearEnabled, boolean lunar, int year, int month, int day) {
        super(context);
        this.context = context;

        this.yearEnabled = yearEnabled;
        init(lunar, year, month, day);
        View yearSelect = findViewById(R.id.year_select_layout);
        yearSelect.setVisibility(View.VISIBLE);
    }

    public DatePickerDialog(Context context, boolean yearEnabled, boolean lunar, int year, int month, int day, boolean leapEnabled) {
        super(context);
        this.context = context;

        this.yearEnabled = yearEnabled;
        this.leapEnabled = leapEnabled;
        init(lunar, year, month, day);
        View yearSelect = findViewById(R.id.year_select_layout);
        yearSelect.setVisibility(View.VISIBLE);
    }

    /**
     * deadLineMode must be stored before init, which reads it to choose between the lunar switch
     * and the dead-line row; the year toggle row is hidden.
     */
    public DatePickerDialog(Context context, boolean yearEnabled, boolean lunar, int year, int month, int day, boolean leapEnabled, boolean deadLineMode) {
        super(context);
        this.context = context;

        this.yearEnabled = yearEnabled;
        this.leapEnabled = leapEnabled;
        this.deadLineMode = deadLineMode;
        init(lunar, year, month, day);
        View yearSelect = findViewById(R.id.year_select_layout);
        yearSelect.setVisibility(View.GONE);
    }

    public boolean isYearHidden() {
        return !yearEnabled;
    }

    public boolean isLunarMode() {
        return lunar;
    }

    /**
     * In label mode the month position is turned into the month number LunarConverter expects.
     * With leap month 4 the labels run 1, 2, 3, 4, leap 4, 5 and so on; position 4 gives 5, drops
     * to 4, equals the leap month and becomes 16, while position 5 gives 6 and drops to 5. The
     * same flags that keep buildMonthLabels from adding a leap label skip this step.
     */
    public int getSelectedYear() {
        if (lunar)
            return minYear + yearWheel.getCurrentItem();
        else {
            int month = monthWheel.getCurrentItem() + 1;
            if (leapEnabled && yearEnabled) {
                // Positions after the leap month shift back by one; the leap month itself is encoded as month + 12
                int leapMonth = LunarDate.getLeapMonth(yearWheel.getCurrentItem() + minYear);
                if (leapMonth > 0 && month > leapMonth) {
                    month--;
                    if (month == leapMonth)
                        month = leapMonth + 12;
                }
            }
            // Each getter repeats the full conversion and keeps one element of the result.
            int solar[] = LunarConverter.lunarToSolar(minYear + yearWheel.getCurrentItem(), month, dayWheel.getCurrentItem() + 1); //yyyy-mm-dd
            return solar[0];
        }
    }

    /**
     * Returns a zero-based month, as java.util.Calendar expects; in Gregorian mode the month wheel
     * position already is that value.
     */
    public int getSelectedMonth() {
        if (lunar)
            return monthWheel.getCurrentItem();
        else {
            int month = monthWheel.getCurrentItem() + 1;
            if (leapEnabled && yearEnabled) {
                int leapMonth = LunarDate.getLeapMonth(yearWheel.getCurrentItem() + minYear);
                if (leapMonth > 0 && month > leapMonth) {
                    month--;
                    if (month == leapMonth)
                        month = leapMonth + 12;
                }
            }
            int solar[] = LunarConverter.lunarToSolar(minYear + yearWheel.getCurrentItem(), month, dayWheel.getCurrentItem() + 1); //yyyy-mm-dd
            // The converted month is 1-based, so one is subtracted to match Calendar.
            return solar[1] - 1;
        }
    }

    public int getSelectedDay() {
        if (lunar)
            return dayWheel.getCurrentItem() + 1;
        else {
            int month = monthWheel.getCurrentItem() + 1;
            if (leapEnabled && yearEnabled) {
                int leapMonth = LunarDate.getLeapMonth(yearWheel.getCurrentItem() + minYear);
                if (leapMonth > 0 && month > leapMonth) {
                    month--;
                    if (month == leapMonth)
                        month = leapMonth + 12;
                }
            }
            int solar[] = LunarConverter.lunarToSolar(minYear + yearWheel.getCurrentItem(), month, dayWheel.getCurrentItem() + 1); //yyyy-mm-dd
            return solar[2];
        }
    }

    /**
     * This is the raw position, which in label mode counts the leap label too and so can differ
     * from the lunar month number.
     */
    public int getMonthWheelIndex() {
        return monthWheel.getCurrentItem();
    }

    public int getDayWheelValue() {
        return dayWheel.getCurrentItem() + 1;
    }

    /**
     * Hour and minute are zeroed; seconds and milliseconds keep the values of the current time.
     */
    public Calendar getSelectedDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(getSelectedYear(), getSelectedMonth(), getSelectedDay(), 0, 0);
        return calendar;
    }

    /**
     * Fills the five weekday labels around the selected Gregorian date; the centre shows the today
     * label when the date matches the device's current date, and otherwise its weekday.
     */
    private void updateWeekTexts() {
        int year = getSelectedYear();
        int month = getSelectedMonth();
        int day = getSelectedDay();
        Calendar today = Calendar.getInstance();
        Calendar selectDay = Calendar.getInstance();
        selectDay.set(year, month, day);
        // Only year, month and day are compared, since selectDay still carries the current time of
        // day.
        if (selectDay.get(Calendar.YEAR) == today.get(Calendar.YEAR) && selectDay.get(Calendar.MONTH) == today.get(Calendar.MONTH) && selectDay.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH)) {
            weekText3.setText("今天");
        } else {
            weekText3.setText(DateUtils.getChineseWeekday(selectDay.get(Calendar.DAY_OF_WEEK)));
        }
        // Works on clones so selectDay stays fixed while stepping one day at a time; Calendar.add
        // rolls across month and year ends, so 1 March minus two days lands in late February.
        Calendar weekDay = (Calendar) selectDay.clone();
        weekDay.add(Calendar.DAY_OF_MONTH, -1);
        weekText2.setText(DateUtils.getChineseWeekday(weekDay.get(Calendar.DAY_OF_WEEK)));
        weekDay.add(Calendar.DAY_OF_MONTH, -1);
        weekText1.setText(DateUtils.getChineseWeekday(weekDay.get(Calendar.DAY_OF_WEEK)));
        weekDay = (Calendar) selectDay.clone();
        weekDay.add(Calendar.DAY_OF_MONTH, 1);
        weekText4.setText(DateUtils.getChineseWeekday(weekDay.get(Calendar.DAY_OF_WEEK)));
        weekDay.add(Calendar.DAY_OF_MONTH, 1);
        weekText5.setText(DateUtils.getChineseWeekday(weekDay.get(Calendar.DAY_OF_WEEK)));
    }

    /**
     * Builds labels for a lunar year: twelve regular names, plus the leap name right after its
     * regular month when leapEnabled and yearEnabled are both true and the year has a leap month,
     * giving thirteen.
     */
    private String[] buildMonthLabels(int lunarYear) {
        List<String> monthNames = new ArrayList<>();
        int leapMonth = LunarDate.getLeapMonth(lunarYear);
        if (!yearEnabled)
            leapMonth = 0;
        for (int i = 1; i <= 12; i++) {
            monthNames.add(LunarDate.getMonthName(i, false));
            if (leapEnabled && i == leapMonth)
                monthNames.add(LunarDate.getMonthName(i, true));
        }
        String months[] = new String[monthNames.size()];
        monthNames.toArray(months);
        return months;
    }

    /**
     * lunarMonth is a 1-based month-wheel position, not a month number. With leap month 4,
     * position 5 takes the leap month's length, and position 6 is moved back to month 5 before its
     * length is looked up. With no leap month, or with either flag off, the position is used as
     * the month.
     */
    private String[] buildDayLabels(int lunarYear, int lunarMonth) {
        List<String> dayNames = new ArrayList<>();
        int leapMonth = LunarDate.getLeapMonth(lunarYear);
        if (!yearEnabled)
            leapMonth = 0;
        int maxDays = 0;
        if (leapEnabled && lunarMonth == leapMonth + 1 && leapMonth != 0) { //leap
            maxDays = LunarDate.getLeapMonthDays(lunarYear);
        } else { //normal
            if (leapEnabled && leapMonth != 0 && lunarMonth > leapMonth)
                lunarMonth--;
            maxDays = LunarDate.getMonthDays(lunarYear, lunarMonth);
        }
        for (int i = 1; i <= maxDays; i++) {
            dayNames.add(LunarDate.getDayName(i));
        }
        String days[] = new String[dayNames.size()];
        dayNames.toArray(days);
        return days;
    }

    /**
     * Takes a Gregorian date with a zero-based month and rebuilds all three wheels for the current
     * mode, then attaches change listeners. The lunar switch, year switch and cancel button call
     * it again with a date read before their change.
     */
    public void updateWheels(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day);
        // Converting the input once here gives the lunar year, month and day used to position the
        // wheels in label mode.
        LunarDate lunarDate = new LunarDate(calendar);

        // Months with 31 and with 30 days
        String months_big[] = new String[]{"1", "3", "5", "7", "8", "10", "12"};
        String months_little[] = new String[]{"4", "6", "9", "11"};

        final List<String> list_big = Arrays.asList(months_big);
        final List<String> list_little = Arrays.asList(months_little);

        // Year
        yearWheel = (WheelView) findViewById(R.id.year);
        // yearText must already be bound, which init does before its first call here.
        if (!yearEnabled) {
            yearWheel.setVisibility(View.GONE);
            yearText.setVisibility(View.GONE);
        } else {
            yearWheel.setVisibility(View.VISIBLE);
            yearText.setVisibility(View.VISIBLE);
        }
        yearWheel.setVisibleItems(3);
        yearWheel.setItemHeight(30);
        yearWheel.setAdapter(new NumericWheelAdapter(minYear, maxYear));
        yearWheel.setCyclic(false);
        // In Gregorian mode the input year is used directly; in label mode the wheel shows the
        // lunar year of the input date.
        if (lunar)
            yearWheel.setCurrentItem(year - minYear);
        else
            yearWheel.setCurrentItem(lunarDate.getYear() - minYear);

        // Month
        monthWheel = (WheelView) findViewById(R.id.month);
        monthWheel.setVisibleItems(3);
        monthWheel.setItemHeight(30);
        if (lunar) {
            monthWheel.setAdapter(new NumericWheelAdapter(1, 12));
            monthWheel.setCurrentItem(month);
        } else {
            monthWheel.setAdapter(new ArrayWheelAdapter<String>(buildMonthLabels(lunarDate.getYear())));
            int mm1 = lunarDate.getMonth() + 1;
            // mm1 is taken as a 1-based month. A month after the leap month, or the leap month
            // itself, moves one position down the wheel because the leap label sits just after its
            // regular month; with leap month 4, regular month 5 lands on position 5.
            if (leapEnabled && yearEnabled && (mm1 > LunarDate.getLeapMonth(lunarDate.getYear()) && LunarDate.getLeapMonth(lunarDate.getYear()) > 0 || lunarDate.isLeapMonth())) {
                mm1 = mm1 + 1;
            }
            monthWheel.setCurrentItem(mm1 - 1);
        }
        monthWheel.setCyclic(true);

        // Day
        dayWheel = (WheelView) findViewById(R.id.day);
        dayWheel.setCyclic(true);
        dayWheel.setVisibleItems(3);
        dayWheel.setItemHeight(30);
        // Gregorian month lengths: the two lists cover every month except February, which gets 29
        // days in years divisible by 4 but not by 100, or by 400, and 28 otherwise, so 2024 gets
        // 29 and 2023 gets 28.
        if (lunar) {
            if (list_big.contains(String.valueOf(month + 1))) {
                dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
            } else if (list_little.contains(String.valueOf(month + 1))) {
                dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
            } else {
                if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0))
                    dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
                else
                    dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
            }
            dayWheel.setCurrentItem(day - 1);
        } else {
            // Uses the wheel positions set just above, so the year and month wheels must be
            // positioned before this line.
            dayWheel.setAdapter(new ArrayWheelAdapter<String>(buildDayLabels(yearWheel.getCurrentItem() + minYear, monthWheel.getCurrentItem() + 1)));
            dayWheel.setCurrentItem(lunarDate.getDay() - 1);
        }

        updateWeekTexts();

        // Year change: newValue is the new year position. In Gregorian mode only February's length
        // can differ; in label mode the month labels are rebuilt because the leap label may appear
        // or vanish, and the day labels follow.
        OnWheelChangedListener listener = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                int n_year = newValue + minYear;
                if (lunar) {
                    if (list_big.contains(String.valueOf(monthWheel.getCurrentItem() + 1))) {
                        dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
                    } else if (list_little.contains(String.valueOf(monthWheel.getCurrentItem() + 1))) {
                        dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
                    } else {
                        if ((n_year % 4 == 0 && n_year % 100 != 0) || (n_year % 400 == 0))
                            dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
                        else
                            dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
                    }
                } else {
                    monthWheel.setAdapter(new ArrayWheelAdapter<String>(buildMonthLabels(n_year)));
                    dayWheel.setAdapter(new ArrayWheelAdapter<String>(buildDayLabels(n_year, monthWheel.getCurrentItem() + 1)));
                }
                // Positions past the end of a rebuilt adapter are pulled back to its last item; a
                // day position of 29 in a month of 29 days moves to 28. The month is clamped
                // before the day.
                if (monthWheel.getCurrentItem() >= monthWheel.getAdapter().getItemsCount())
                    monthWheel.setCurrentItem(monthWheel.getAdapter().getItemsCount() - 1, true);
                if (dayWheel.getCurrentItem() >= dayWheel.getAdapter().getItemsCount())
                    dayWheel.setCurrentItem(dayWheel.getAdapter().getItemsCount() - 1, true);
                refreshWeekTexts(DatePickerDialog.this);
            }
        };
        yearWheel.addChangingListener(listener);

        // Month change: newValue is the new month position. Gregorian mode maps it straight to a
        // month number; label mode passes the position to buildDayLabels, which accounts for the
        // leap label.
        OnWheelChangedListener wheelListenerMonth = new OnWheelChangedListener() {
            public void onChanged(final WheelView wheel, final int oldValue,
                                  final int newValue) {
                int n_month = newValue + 1;
                if (lunar) {
                    if (list_big.contains(String.valueOf(n_month)))
                        dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
                    else if (list_little.contains(String.valueOf(n_month))) {
                        dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
                    } else {
                        // Applies the same Gregorian leap rule to the year shown on the year
                        // wheel.
                        if (((yearWheel.getCurrentItem() + minYear) % 4 == 0 && (yearWheel.getCurrentItem() + minYear) % 100 != 0)
                                || ((yearWheel.getCurrentItem() + minYear) % 400 == 0))
                            dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
                        else
                            dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
                    }
                } else {
                    dayWheel.setAdapter(new ArrayWheelAdapter<String>(buildDayLabels(yearWheel.getCurrentItem() + minYear, n_month)));
                }
                if (dayWheel.getCurrentItem() >= dayWheel.getAdapter().getItemsCount())
                    dayWheel.setCurrentItem(dayWheel.getAdapter().getItemsCount() - 1, true);
                refreshWeekTexts(DatePickerDialog.this);
            }
        };
        monthWheel.addChangingListener(wheelListenerMonth);

        OnWheelChangedListener wheelListenerDay = new OnWheelChangedListener() {
            public void onChanged(final WheelView wheel, final int oldValue,
                                  final int newValue) {
                refreshWeekTexts(DatePickerDialog.this);
            }
        };
        dayWheel.addChangingListener(wheelListenerDay);
    }

    /**
     * year, month and day form a Gregorian date with a zero-based month; the cancel button keeps
     * them to restore the opening state.
     */
    private void init(boolean lunar, final int year, final int month, final int day) {

        this.lunar = lunar;
        this.scale = StatusBarUtils.getDensity(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.birthday_picker_date_layout);

        Window window = this.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.width = WindowManager.LayoutParams.MATCH_PARENT;
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wl.gravity = Gravity.BOTTOM;
        wl.dimAmount = 0.3f;

        weekLayout = (LinearLayout) findViewById(R.id.week_layout);
        weekText1 = (TextView) findViewById(R.id.week_text1);
        weekText2 = (TextView) findViewById(R.id.week_text2);
        weekText3 = (TextView) findViewById(R.id.week_text3);
        weekText4 = (TextView) findViewById(R.id.week_text4);
        weekText5 = (TextView) findViewById(R.id.week_text5);
        yearText = (TextView) findViewById(R.id.year_text);
        monthText = (TextView) findViewById(R.id.month_text);
        dayText = (TextView) findViewById(R.id.day_text);

        // Month and day unit labels show only in Gregorian mode; the lunar switch handler repeats
        // this after each flip.
        if (!this.lunar) {
            monthText.setVisibility(View.GONE);
            dayText.setVisibility(View.GONE);
        } else {
            monthText.setVisibility(View.VISIBLE);
            dayText.setVisibility(View.VISIBLE);
        }

        if (deadLineMode) {
            ViewGroup deadLineSelect = (ViewGroup) findViewById(R.id.dead_line_select_layout);
            deadLineSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (dateListener != null)
                        dateListener.onDateSet(DatePickerDialog.this);
                }
            });
            ViewGroup lunarSelect = (ViewGroup) findViewById(R.id.lunar_select_layout);
            lunarSelect.setVisibility(View.GONE);
        } else {
            ViewGroup lunarSelect = (ViewGroup) findViewById(R.id.lunar_select_layout);
            ImageView box = (ImageView) lunarSelect.findViewById(R.id.box);
            if (this.lunar)
                box.setImageResource(R.drawable.switch_close_icon);
            else
                box.setImageResource(R.drawable.switch_open_icon);
            lunarSelect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The date is read before the flag flips because the getters interpret the
                    // wheels by the current mode; updateWheels then lays the same Gregorian date
                    // out in the new mode.
                    int year = getSelectedYear();
                    int month = getSelectedMonth();
                    int day = getSelectedDay();
                    DatePickerDialog.this.lunar = !DatePickerDialog.this.lunar;
                    ImageView box = (ImageView) v.findViewById(R.id.box);
                    if (DatePickerDialog.this.lunar)
                        box.setImageResource(R.drawable.switch_close_icon);
                    else
                        box.setImageResource(R.drawable.switch_open_icon);
                    updateWheels(year, month, day);
                    if (!DatePickerDialog.this.lunar) {
                        monthText.setVisibility(View.GONE);
                        dayText.setVisibility(View.GONE);
                    } else {
                        monthText.setVisibility(View.VISIBLE);
                        dayText.setVisibility(View.VISIBLE);
                    }
                }
            });
            ViewGroup deadLineSelect = (ViewGroup) findViewById(R.id.dead_line_select_layout);
            deadLineSelect.setVisibility(View.GONE);
        }

        ViewGroup yearSelect = (ViewGroup) findViewById(R.id.year_select_layout);
        ImageView box1 = (ImageView) yearSelect.findViewById(R.id.box1);
        if (yearEnabled)
            box1.setImageResource(R.drawable.switch_close_icon);
        else
            box1.setImageResource(R.drawable.switch_open_icon);
        yearSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This reads the date first for the same reason: the getters' leap adjustment
                // depends on yearEnabled, so flipping it first would misread the month position.
                int year = getSelectedYear();
                int month = getSelectedMonth();
                int day = getSelectedDay();
                yearEnabled = !yearEnabled;
                ImageView box1 = (ImageView) v.findViewById(R.id.box1);
                if (yearEnabled)
                    box1.setImageResource(R.drawable.switch_close_icon);
                else
                    box1.setImageResource(R.drawable.switch_open_icon);
                updateWheels(year, month, day);
            }
        });

        findViewById(R.id.negative_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Refers to init's parameter, not the field, so cancelling restores the opening
                // mode and date; yearEnabled stays as toggled.
                DatePickerDialog.this.lunar = lunar;
                updateWheels(year, month, day);
                dismiss();
            }
        });

        findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog is dismissed before the callback, and the listener reads the
                // selection through the getters.
                dismiss();
                if (confirmListener != null)
                    confirmListener.onConfirm(DatePickerDialog.this);
            }
        });
        updateWheels(year, month, day);
    }

    /**
     * Static entry that the wheel listeners use to redraw the weekday labels.
     */
    public static void refreshWeekTexts(DatePickerDialog dialog) {
        dialog.updateWeekTexts();
    }

    public static int getMinYear() {
        return minYear;
    }

    public static boolean isYearEnabled(DatePickerDialog dialog) {
        return dialog.yearEnabled;
    }

    /**
     * Changes only the flag; the wheels keep their adapters until updateWheels runs again, so the
     * getters read the existing positions under the new setting.
     */
    public static boolean setYearEnabled(DatePickerDialog dialog, boolean toggle) {
        return dialog.yearEnabled = toggle;
    }

    public static WheelView getYearWheel(DatePickerDialog dialog) {
        return dialog.yearWheel;
    }

    public static WheelView getMonthWheel(DatePickerDialog dialog) {
        return dialog.monthWheel;
    }

    public static WheelView getDayWheel(DatePickerDialog dialog) {
        return dialog.dayWheel;
    }

    public static String[] getDayLabels(DatePickerDialog dialog, int lunarYear, int lunarMonth) {
        return dialog.buildDayLabels(lunarYear, lunarMonth);
    }

    public static OnDateSetListener getConfirmListener(DatePickerDialog dialog) {
        return dialog.confirmListener;
    }

    /**
     * Works like setYearEnabled for the lunar flag: the wheels are not rebuilt, so the getters
     * interpret the current positions under the new mode.
     */
    public static boolean setLunar(DatePickerDialog dialog, boolean toggle) {
        return dialog.lunar = toggle;
    }

    public static boolean isLunar(DatePickerDialog dialog) {
        return dialog.lunar;
    }

    public static String[] getMonthLabels(DatePickerDialog dialog, int lunarYear) {
        return dialog.buildMonthLabels(lunarYear);
    }

    public static OnDateSetListener2 getDateListener(DatePickerDialog dialog) {
        return dialog.dateListener;
    }
}
