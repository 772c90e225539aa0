/*
 * Shows a bottom-anchored dialog with year, month and day wheels that pick a date either as plain
 * Gregorian numbers or as lunar month and day names, and hands the choice back as a Gregorian
 * year, zero-based month and day. Each constructor stores its flags and calls initView, which
 * inflates the layout, wires the toggle, cancel, confirm and deadline clicks, and ends by calling
 * updateWheels to fill the wheels from a Gregorian date. The lunarMode, yearSelectEnabled and
 * leapEnabled flags decide both how updateWheels fills the wheels and how getSelectedYear,
 * getSelectedMonth and getSelectedDay read them back, so a flag may only change after the current
 * date has been read and before the wheels are redrawn. Wheel listeners resize the day and month
 * lists when the year or month moves, and every change refreshes five weekday labels around the
 * chosen day.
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

import almanac2.LunarConverter;
import app.calendar.reminder.DateUtils;
import app.feedback.StatusBarUtils;
import app.weather.LunarDate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class DatePickerDialog2 extends Dialog {
   public Context context;
   public float density;
   public WheelView yearWheel;
   public WheelView monthWheel;
   public WheelView dayWheel;

   public TextView yearText;
   public TextView monthText;
   public TextView dayText;
   /**
    * When true the wheels hold a Gregorian date with numeric month and day lists; when false they
    * hold a lunar date shown by name, which the getters convert back to Gregorian.
    */
   public boolean lunarMode;
   /**
    * Allows the extra leap-month entry in the month list, but it only takes effect while
    * yearSelectEnabled is also true.
    */
   public boolean leapEnabled = true;
   public OnConfirmListener confirmListener;
   public OnDeadLineListener deadLineListener;
   /**
    * initView reads this to choose between the deadline row and the lunar toggle row, so it has to
    * be set before initView runs, as the last constructor does.
    */
   public boolean deadLineEnabled = false;

   /**
    * Inclusive bounds of the year wheel, 1901 to 2048, which is 148 entries; every year wheel
    * index becomes a year by adding minYear.
    */
   public static int minYear = 1901;
   public static int maxYear = 2048;
   /**
    * These label views are static, so each initView overwrites them, and updateWeekLabels writes
    * to the views of the most recently initialised dialog.
    */
   public static TextView weekText1;
   public static TextView weekText2;
   public static TextView weekText3;
   public static TextView weekText4;
   public static TextView weekText5;
   public static LinearLayout weekLayout;

   public DatePickerDialog2(Context context, boolean lunarMode, int year, int month, int day) {
      super(context);
      this.context = context;
      // yearSelectEnabled must be set before initView, because initView and updateWheels use it to
      // decide year wheel visibility and leap-month handling.
      this.yearSelectEnabled = true;
      // A start year above 2048 turns lunarMode off, so the year wheel is positioned from the
      // converted lunar year rather than the raw year.
      initView(year > 2048 ? false : lunarMode, year, month, day);
      final View yearSelectLayout = (View) this
              .findViewById(R.id.year_select_layout);
      // Hides the year toggle row after initView has set its icon; yearSelectEnabled stays true
      // here, so the year wheel itself remains visible.
      yearSelectLayout.setVisibility(View.GONE);
   }

   public DatePickerDialog2(Context context, boolean yearSelectEnabled, boolean lunarMode, int year, int month, int day) {
      super(context);
      this.context = context;
      this.yearSelectEnabled = yearSelectEnabled;
      initView(lunarMode, year, month, day);
      final View yearSelectLayout = (View) this
              .findViewById(R.id.year_select_layout);
      yearSelectLayout.setVisibility(View.VISIBLE);
   }

   public DatePickerDialog2(Context context, boolean yearSelectEnabled, boolean lunarMode, int year, int month, int day, boolean leapEnabled) {
      super(context);
      this.context = context;
      this.yearSelectEnabled = yearSelectEnabled;
      // leapEnabled has to be in place before initView builds the month list.
      this.leapEnabled = leapEnabled;
      initView(lunarMode, year, month, day);
      final View yearSelectLayout = (View) this
              .findViewById(R.id.year_select_layout);
      yearSelectLayout.setVisibility(View.VISIBLE);
   }

   public DatePickerDialog2(Context context, boolean yearSelectEnabled, boolean lunarMode, int year, int month, int day, boolean leapEnabled, boolean deadLineEnabled) {
      super(context);
      this.context = context;
      this.yearSelectEnabled = yearSelectEnabled;
      this.leapEnabled = leapEnabled;
      this.deadLineEnabled = deadLineEnabled;
      initView(lunarMode, year, month, day);
      final View yearSelectLayout = (View) this
              .findViewById(R.id.year_select_layout);
      // The deadline variant also hides the year toggle row, leaving the wheels and the deadline
      // row.
      yearSelectLayout.setVisibility(View.GONE);
   }

   public interface OnConfirmListener {
      void onConfirm(DatePickerDialog2 dialog);
   }

   public interface OnDeadLineListener {
      void onDeadLineSelected(DatePickerDialog2 dialog);
   }

   /**
    * Builds day names for a month position: month is the 1-based index in the list from
    * getMonthNames, where a year with leap month L has the leap entry at position L + 1 and every
    * later month shifted by one. With L = 4, position 5 takes getLeapMonthDays and position 6
    * reads the days of month 5.
    */
   private String[] getDayNames(int year, int month) {
      List<String> days = new ArrayList<String>();
      int lastMonth = LunarDate.getLeapMonth(year);
      // With the year wheel hidden or leap months off there is no leap entry, so positions map
      // straight to month numbers.
      if (!yearSelectEnabled || !leapEnabled) {
         lastMonth = 0;
      }

      int daysInMonth = 0;
      if (leapEnabled && lastMonth != 0 && month == lastMonth + 1) {
         daysInMonth = LunarDate.getLeapMonthDays(year);
      } else {
         int m = lastMonth == 0 || month <= lastMonth ? month
                 : month - 1;
         daysInMonth = LunarDate.getMonthDays(year, m);
      }

      // The array length is the day count of that month, which the wheel listeners use to clamp
      // the day index.
      for (int i = 1; i <= daysInMonth; ++i) {
         days.add(LunarDate.getDayName(i));
      }

      String[] dayNames = new String[days.size()];
      days.toArray(dayNames);
      return dayNames;
   }

   /**
    * Returns 12 ordinary month names, or 13 when the year has a leap month and both
    * yearSelectEnabled and leapEnabled hold, with the leap name placed directly after its ordinary
    * month.
    */
   private String[] getMonthNames(int year) {
      List<String> months = new ArrayList<String>();
      int lastMonth = LunarDate.getLeapMonth(year);

      if (!yearSelectEnabled) {
         lastMonth = 0;
      }

      for (int i = 1; i <= 12; ++i) {
         months.add(LunarDate.getMonthName(i, false));
         if (leapEnabled && i == lastMonth) {
            months.add(LunarDate.getMonthName(i, true));
         }
      }

      String[] monthNames = new String[months.size()];
      months.toArray(monthNames);
      return monthNames;
   }

   /**
    * The year, month and day are Gregorian with a zero-based month as in Calendar; the cancel
    * button captures them together with lunarMode to restore that starting state.
    */
   private void initView(boolean lunarMode, int year, int month, int day) {
      this.lunarMode = lunarMode;
      this.density = StatusBarUtils.getDensity(context);

      // requestWindowFeature has to run before setContentView, which follows.
      this.requestWindowFeature(Window.FEATURE_NO_TITLE);
      this.setCanceledOnTouchOutside(true);

      this.setContentView(R.layout.picker_date_layout);
      final Window window = this.getWindow();
      window.setBackgroundDrawableResource(android.R.color.transparent);

      // 设置对话框大小
      WindowManager.LayoutParams localLayoutParams = window.getAttributes();
      // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, content height, pinned to the
      // bottom with a light dim behind.
      localLayoutParams.width=-1;
      localLayoutParams.height=-2;
      localLayoutParams.gravity= Gravity.BOTTOM;
      localLayoutParams.dimAmount=0.3f;

      weekText1 = (TextView) findViewById(R.id.week_text1);
      weekText2 = (TextView) findViewById(R.id.week_text2);
      weekText3 = (TextView) findViewById(R.id.week_text3);
      weekText4 = (TextView) findViewById(R.id.week_text4);
      weekText5 = (TextView) findViewById(R.id.week_text5);
      weekLayout = (LinearLayout) findViewById(R.id.week_layout);

      yearText = (TextView) this.findViewById(R.id.year_text);
      monthText = (TextView) this.findViewById(R.id.month_text);
      dayText = (TextView) this.findViewById(R.id.day_text);

      // The month and day captions are shown only in numeric mode; the lunar toggle repeats this
      // after each switch.
      if (!this.lunarMode) {
         monthText.setVisibility(View.GONE);
         dayText.setVisibility(View.GONE);
      } else {
         monthText.setVisibility(View.VISIBLE);
         dayText.setVisibility(View.VISIBLE);
      }

      // The deadline row and the lunar toggle row are exclusive: whichever is not used gets
      // hidden.
      if (deadLineEnabled) {
         final ViewGroup deadLineLayout = (ViewGroup) this
                 .findViewById(R.id.dead_line_select_layout);
         deadLineLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Dismisses before calling the listener; the listener gets this dialog and can
               // still read its wheels through the getters.
               DatePickerDialog2.this.dismiss();
               if (getDeadLineListener(DatePickerDialog2.this) != null) {
                  getDeadLineListener(DatePickerDialog2.this).onDeadLineSelected(DatePickerDialog2.this);
               }
            }
         });
         final ViewGroup lunarSelectLayout = (ViewGroup) this
                 .findViewById(R.id.lunar_select_layout);
         lunarSelectLayout.setVisibility(View.GONE);
      } else {
         // 农历选择框
         final ViewGroup lunarSelectLayout = (ViewGroup) this
                 .findViewById(R.id.lunar_select_layout);
         final ImageView box = (ImageView) lunarSelectLayout
                 .findViewById(R.id.box);
         if (this.lunarMode) {
            box.setBackgroundResource(R.drawable.switch_close_icon);
         } else {
            box.setBackgroundResource(R.drawable.switch_open_icon);
         }
         lunarSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Reads the current Gregorian date before flipping lunarMode, because the getters
               // interpret the wheels by the flag; reading after the flip would treat lunar name
               // positions as plain numbers or the reverse.
               int y = DatePickerDialog2.this.getSelectedYear();
               int m = DatePickerDialog2.this.getSelectedMonth();
               int d = DatePickerDialog2.this.getSelectedDay();
               DatePickerDialog2.this.lunarMode = !DatePickerDialog2.this.lunarMode;
               final ImageView box = (ImageView) view
                       .findViewById(R.id.box);

               if (DatePickerDialog2.this.lunarMode) {
                  box.setBackgroundResource(R.drawable.switch_close_icon);
               } else {
                  box.setBackgroundResource(R.drawable.switch_open_icon);
               }
               // Refills all three wheels from the saved Gregorian date in the new mode, so the
               // wheels are rebuilt for the same date.
               DatePickerDialog2.this.updateWheels(y, m, d);
               if (!DatePickerDialog2.this.lunarMode) {
                  monthText.setVisibility(View.GONE);
                  dayText.setVisibility(View.GONE);
               } else {
                  monthText.setVisibility(View.VISIBLE);
                  dayText.setVisibility(View.VISIBLE);
               }
            }
         });

         final ViewGroup deadLineLayout = (ViewGroup) this
                 .findViewById(R.id.dead_line_select_layout);
         deadLineLayout.setVisibility(View.GONE);
      }
      // The year toggle is wired in every variant, including those whose constructor hides its row
      // afterwards.
      final ViewGroup yearSelectLayout = (ViewGroup) this
              .findViewById(R.id.year_select_layout);
      final ImageView box = (ImageView) yearSelectLayout
              .findViewById(R.id.box1);
      if (yearSelectEnabled) {
         box.setBackgroundResource(R.drawable.switch_close_icon);
      } else {
         box.setBackgroundResource(R.drawable.switch_open_icon);
      }
      yearSelectLayout.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // Read before flipping yearSelectEnabled, since the flag decides whether a leap entry
            // exists and whether the getters apply the leap adjustment.
            int y = DatePickerDialog2.this.getSelectedYear();
            int m = DatePickerDialog2.this.getSelectedMonth();
            int d = DatePickerDialog2.this.getSelectedDay();
            DatePickerDialog2.this.yearSelectEnabled = !DatePickerDialog2.this.yearSelectEnabled;
            final ImageView box = (ImageView) view
                    .findViewById(R.id.box1);

            if (DatePickerDialog2.this.yearSelectEnabled) {
               box.setBackgroundResource(R.drawable.switch_close_icon);
            } else {
               box.setBackgroundResource(R.drawable.switch_open_icon);
            }
            // updateWheels also hides or shows the year wheel according to the new flag.
            DatePickerDialog2.this.updateWheels(y, m, d);
         }
      });

      final View negativeButton = (View) this
              .findViewById(R.id.negative_button);
      negativeButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // Cancel restores the lunarMode and date passed to initView rather than the current
            // ones and redraws before dismissing; yearSelectEnabled keeps whatever the toggle
            // left.
            DatePickerDialog2.this.lunarMode = lunarMode;
            DatePickerDialog2.this.updateWheels(year, month, day);
            DatePickerDialog2.this.dismiss();
         }
      });

      final View positiveButton = (View) this
              .findViewById(R.id.positive_button);
      positiveButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // The confirm listener is looked up at click time, so one set after construction still
            // gets called; a null listener is skipped.
            DatePickerDialog2.this.dismiss();
            if (getConfirmListener(DatePickerDialog2.this) != null) {
               getConfirmListener(DatePickerDialog2.this).onConfirm(DatePickerDialog2.this);
            }
         }
      });

      this.updateWheels(year, month, day);
   }

   /**
    * Both setters return this so they can be chained onto the constructor call.
    */
   public DatePickerDialog2 setConfirmListener(
           OnConfirmListener confirmListener) {
      this.confirmListener = confirmListener;
      return this;
   }

   public DatePickerDialog2 setDeadLineListener(
           OnDeadLineListener deadLineListener) {
      this.deadLineListener = deadLineListener;
      return this;
   }

   /**
    * In numeric mode the year wheel index plus minYear is the answer. In lunar-name mode the month
    * position becomes a lunar month number for LunarConverter: with leap month L, positions above
    * L step back by one and the leap slot itself becomes L + 12. For L = 4, position 5 is passed
    * as 16 and position 6 as 5. The Gregorian year is element 0 of the converted array.
    */
   public int getSelectedYear() {
      if (lunarMode) {
         return yearWheel.getCurrentItem() + minYear;
      } else {
         int month = monthWheel.getCurrentItem() + 1;
         if (leapEnabled && yearSelectEnabled) {
            int lastMonth = LunarDate.getLeapMonth(yearWheel.getCurrentItem() + minYear);
            if (lastMonth > 0 && month > lastMonth) {
               month--;
               if (month == lastMonth) {
                  month += 12;
               }
            }
         }
         return LunarConverter.lunarToSolar(yearWheel.getCurrentItem() + minYear,
                 month, dayWheel.getCurrentItem() + 1)[0];
      }
   }

   /**
    * Returns a zero-based Gregorian month: the wheel index directly in numeric mode, or element 1
    * of the conversion minus one, with the same leap decoding as getSelectedYear.
    */
   public int getSelectedMonth() {
      if (lunarMode) {
         return monthWheel.getCurrentItem();
      } else {
         int month = monthWheel.getCurrentItem() + 1;
         if (leapEnabled && yearSelectEnabled) {
            int lastMonth = LunarDate.getLeapMonth(yearWheel.getCurrentItem() + minYear);
            if (lastMonth > 0 && month > lastMonth) {
               month--;
               if (month == lastMonth) {
                  month += 12;
               }
            }
         }
         return LunarConverter.lunarToSolar(yearWheel.getCurrentItem() + minYear,
                 month, dayWheel.getCurrentItem() + 1)[1] - 1;
      }
   }

   /**
    * Returns the day of month: wheel index plus one in numeric mode, or element 2 of the converted
    * lunar date.
    */
   public int getSelectedDay() {
      if (lunarMode) {
         return dayWheel.getCurrentItem() + 1;
      } else {
         int month = monthWheel.getCurrentItem() + 1;
         if (leapEnabled && yearSelectEnabled) {
            int lastMonth = LunarDate.getLeapMonth(yearWheel.getCurrentItem() + minYear);
            if (lastMonth > 0 && month > lastMonth) {
               month--;
               if (month == lastMonth) {
                  month += 12;
               }
            }
         }
         return LunarConverter.lunarToSolar(yearWheel.getCurrentItem() + minYear,
                 month, dayWheel.getCurrentItem() + 1)[2];
      }
   }

   /**
    * Raw wheel readings with no conversion; in lunar-name mode the month index counts the leap
    * entry, so past it the value is not a month number.
    */
   public int getDayWheelValue() {
      return dayWheel.getCurrentItem() + 1;
   }

   public int getMonthWheelValue() {
      return monthWheel.getCurrentItem();
   }

   /**
    * Hour and minute become 00:00, while seconds and milliseconds keep the values of the current
    * instant, as Calendar.set with five arguments leaves them untouched.
    */
   public Calendar getSelectedCalendar() {
      Calendar c = Calendar.getInstance();
      c.set(getSelectedYear(), getSelectedMonth(), getSelectedDay(), 0, 0);
      return c;
   }

   /**
    * When false the year wheel is hidden and no leap-month entry is offered or decoded.
    */
   public boolean yearSelectEnabled;

   /**
    * Rebuilds all three wheels for a Gregorian date with a zero-based month, converting it to a
    * LunarDate first so the lunar-name mode can place its wheels; each call also attaches new
    * change listeners to the wheels.
    */
   public void updateWheels(int year, int month, int day) {
      Calendar calendar = Calendar.getInstance();
      calendar.set(year, month, day);

      final LunarDate lunar = new LunarDate(calendar);

      // Month numbers with 31 and 30 days; any other month is February, sized with the Gregorian
      // leap-year rule.
      String[] month_big = {"1", "3", "5", "7", "8", "10", "12"};
      String[] month_little = {"4", "6", "9", "11"};
      final List<String> list_big = Arrays.asList(month_big);
      final List<String> list_little = Arrays.asList(month_little);

      yearWheel = (WheelView) this.findViewById(R.id.year);
      // A hidden year wheel still holds a position, and the getters read it.
      if (!yearSelectEnabled) {
         yearWheel.setVisibility(View.GONE);
      } else {
         yearWheel.setVisibility(View.VISIBLE);
      }
      int textSize = 3;
      yearWheel.setVisibleItems(textSize);
      yearWheel.setItemHeight(30);
      yearWheel.setAdapter(new NumericWheelAdapter(minYear, maxYear));
      yearWheel.setCyclic(false);
      // Numeric mode indexes by the Gregorian year, lunar-name mode by the converted lunar year.
      if (lunarMode) {
         yearWheel.setCurrentItem(year - minYear);
      } else {
         yearWheel.setCurrentItem(lunar.getYear() - minYear);
      }

      monthWheel = (WheelView) this.findViewById(R.id.month);
      monthWheel.setVisibleItems(textSize);
      monthWheel.setItemHeight(30);
      if (lunarMode) {
         monthWheel.setAdapter(new NumericWheelAdapter(1, 12));
         // In numeric mode the wheel index equals the zero-based Gregorian month.
         monthWheel.setCurrentItem(month);
      } else {
         monthWheel
                 .setAdapter(new ArrayWheelAdapter<String>(this.getMonthNames(lunar.getYear())));
         // lunar.getMonth() + 1 is taken as the month number and moves one slot further when it
         // lies past leap month L or is the leap month itself, because the leap name sits right
         // after month L. With L = 4 and month 6 the index becomes 6, which holds month 6 in the
         // 13-entry list; a date in leap month 4 lands at index 4.
         int lastMonth = lunar.getMonth() + 1;
         if (leapEnabled && yearSelectEnabled
                 && ((lastMonth > LunarDate.getLeapMonth(lunar.getYear()) && LunarDate.getLeapMonth(lunar.getYear()) > 0) || lunar.isLeapMonth())) {
            lastMonth++;
         }
         monthWheel.setCurrentItem(lastMonth - 1);
      }
      monthWheel.setCyclic(true);

      dayWheel = (WheelView) this.findViewById(R.id.day);
      dayWheel.setCyclic(true);
      dayWheel.setVisibleItems(textSize);
      dayWheel.setItemHeight(30);
      if (lunarMode) {
         // month is made 1-based only for the lookup in the big and little month lists; the day
         // index is then day - 1.
         month++;
         if (list_big.contains(String.valueOf(month))) {
            dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
         } else if (list_little.contains(String.valueOf(month))) {
            dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
         } else {
            // 闰年
            if ((year % 4 == 0 && year % 100 != 0) || (year % 400 == 0))
               dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
            else
               dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
         }
         dayWheel.setCurrentItem(day - 1);
      } else {
         // Uses the positions already set on the year and month wheels, so those wheels have to be
         // filled first.
         dayWheel.setAdapter(new ArrayWheelAdapter<String>(getDayNames(
                 yearWheel.getCurrentItem() + minYear,
                 monthWheel.getCurrentItem() + 1)));
         dayWheel.setCurrentItem(lunar.getDay() - 1);
      }

      // Runs after all three wheels are set, since it reads them through the getters.
      updateWeekLabels();

      // 添加change事件
      OnWheelChangedListener wheelListener_year = new OnWheelChangedListener() {
         @Override
         public void onChanged(WheelView wheel, int oldValue, int newValue) {
            // Numeric mode only resizes the day list because there are always 12 months;
            // lunar-name mode rebuilds both lists, as the new year can gain or lose the leap entry
            // and change month lengths.
            int year_num = newValue + minYear;
            // 判断大小月及是否闰年,用来确定"日"的数据
            if (lunarMode) {
               if (list_big.contains(String
                       .valueOf(monthWheel.getCurrentItem() + 1))) {
                  dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
               } else if (list_little.contains(String.valueOf(monthWheel
                       .getCurrentItem() + 1))) {
                  dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
               } else {
                  if ((year_num % 4 == 0 && year_num % 100 != 0)
                          || (year_num % 400 == 0)) {
                     dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
                  } else {
                     dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
                  }
               }
            } else {
               monthWheel
                       .setAdapter(new ArrayWheelAdapter<String>(getMonthNames(year_num)));
               dayWheel.setAdapter(new ArrayWheelAdapter<String>(getDayNames(
                       year_num, monthWheel.getCurrentItem() + 1)));
            }
            // An index at or past the new list length is pulled back to the last item: a Gregorian
            // 29 February moved to a non-leap year sits at index 28 of a 28-item list and drops to
            // 27.
            if (monthWheel.getCurrentItem() >= monthWheel.getAdapter()
                    .getItemsCount()) {
               monthWheel.setCurrentItem(
                       monthWheel.getAdapter().getItemsCount() - 1, true);
            }

            if (dayWheel.getCurrentItem() >= dayWheel.getAdapter()
                    .getItemsCount()) {
               dayWheel.setCurrentItem(
                       dayWheel.getAdapter().getItemsCount() - 1, true);
            }

            updateWeekLabels();
         }
      };
      yearWheel.addChangingListener(wheelListener_year);

      // 添加change事件
      OnWheelChangedListener wheelListener_month = new OnWheelChangedListener() {
         @Override
         public void onChanged(WheelView wheel, int oldValue, int newValue) {
            // Only the day list depends on the month; the year wheel is left as it is.
            int month_num = newValue + 1;
            // 判断大小月及是否闰年,用来确定"日"的数据
            if (lunarMode) {
               if (list_big.contains(String.valueOf(month_num))) {
                  dayWheel.setAdapter(new NumericWheelAdapter(1, 31));
               } else if (list_little.contains(String.valueOf(month_num))) {
                  dayWheel.setAdapter(new NumericWheelAdapter(1, 30));
               } else {
                  // February length follows the Gregorian leap rule applied to the year shown on
                  // the year wheel.
                  if (((yearWheel.getCurrentItem() + minYear) % 4 == 0 && (yearWheel
                          .getCurrentItem() + minYear) % 100 != 0)
                          || ((yearWheel.getCurrentItem() + minYear) % 400 == 0))
                     dayWheel.setAdapter(new NumericWheelAdapter(1, 29));
                  else
                     dayWheel.setAdapter(new NumericWheelAdapter(1, 28));
               }
            } else {
               // month_num is the 1-based list position that getDayNames expects, leap entry
               // included.
               dayWheel.setAdapter(new ArrayWheelAdapter<String>(getDayNames(
                       yearWheel.getCurrentItem() + minYear, month_num)));
            }
            if (dayWheel.getCurrentItem() >= dayWheel.getAdapter()
                    .getItemsCount()) {
               dayWheel.setCurrentItem(
                       dayWheel.getAdapter().getItemsCount() - 1, true);
            }

            updateWeekLabels();
         }
      };
      monthWheel.addChangingListener(wheelListener_month);

      OnWheelChangedListener wheelListener_day = new OnWheelChangedListener() {
         @Override
         public void onChanged(WheelView wheel, int oldValue, int newValue) {
            // A day change only moves the weekday labels; no list needs resizing.
            updateWeekLabels();
         }
      };
      dayWheel.addChangingListener(wheelListener_day);
   }

   /**
    * The centre label shows 今天 when the selected Gregorian date matches today's year, month and
    * day, and otherwise its weekday; two labels on each side show the weekdays of the neighbouring
    * days. The getters convert lunar-name selections first, so the labels describe Gregorian days.
    */
   private void updateWeekLabels() {
      int year = DatePickerDialog2.this.getSelectedYear();
      int month = DatePickerDialog2.this.getSelectedMonth();
      int day = DatePickerDialog2.this.getSelectedDay();

      Calendar today = Calendar.getInstance();
      Calendar selectedCal = Calendar.getInstance();
      selectedCal.set(year, month, day);

      // 判断是否是今天
      boolean isToday = (selectedCal.get(Calendar.YEAR) == today.get(Calendar.YEAR) &&
              selectedCal.get(Calendar.MONTH) == today.get(Calendar.MONTH) &&
              selectedCal.get(Calendar.DAY_OF_MONTH) == today.get(Calendar.DAY_OF_MONTH));

      // 设置中间位置为今天或选中日期
      if (isToday) {
         weekText3.setText("今天");
      } else {
         weekText3.setText(DateUtils.getChineseWeekday(selectedCal.get(Calendar.DAY_OF_WEEK)));
      }

      // 计算前一天
      Calendar calCopy = (Calendar) selectedCal.clone();
      calCopy.add(Calendar.DATE, -1);
      weekText2.setText(DateUtils.getChineseWeekday(calCopy.get(Calendar.DAY_OF_WEEK)));

      // 计算前两天
      calCopy.add(Calendar.DATE, -1);
      weekText1.setText(DateUtils.getChineseWeekday(calCopy.get(Calendar.DAY_OF_WEEK)));

      // 计算后一天
      calCopy = (Calendar) selectedCal.clone();
      calCopy.add(Calendar.DATE, 1);
      weekText4.setText(DateUtils.getChineseWeekday(calCopy.get(Calendar.DAY_OF_WEEK)));

      // 计算后两天
      calCopy.add(Calendar.DATE, 1);
      weekText5.setText(DateUtils.getChineseWeekday(calCopy.get(Calendar.DAY_OF_WEEK)));
   }

   public boolean isYearSelectHidden() {
      return !this.yearSelectEnabled;
   }

   public boolean isLunarMode() {
      return this.lunarMode;
   }

   // Static accessor methods for fields
   public static boolean isLunarModeOf(DatePickerDialog2 dialog) {
      return dialog.lunarMode;
   }

   /**
    * The static setters only change the flag: they neither redraw the wheels nor swap icons, so
    * the next getter call reads the existing wheels under the new flag until updateWheels runs.
    */
   public static boolean setLunarModeOf(DatePickerDialog2 dialog, boolean value) {
      dialog.lunarMode = value;
      return value;
   }

   public static boolean isYearSelectEnabledOf(DatePickerDialog2 dialog) {
      return dialog.yearSelectEnabled;
   }

   public static boolean setYearSelectEnabledOf(DatePickerDialog2 dialog, boolean value) {
      dialog.yearSelectEnabled = value;
      return value;
   }

   /**
    * These return null when no listener was set, which the click handlers check before calling.
    */
   public static OnDeadLineListener getDeadLineListener(DatePickerDialog2 dialog) {
      return dialog.deadLineListener;
   }

   public static OnConfirmListener getConfirmListener(DatePickerDialog2 dialog) {
      return dialog.confirmListener;
   }

   /**
    * Return the wheel views last assigned by updateWheels.
    */
   public static WheelView getYearWheel(DatePickerDialog2 dialog) {
      return dialog.yearWheel;
   }

   public static WheelView getMonthWheel(DatePickerDialog2 dialog) {
      return dialog.monthWheel;
   }

   public static WheelView getDayWheel(DatePickerDialog2 dialog) {
      return dialog.dayWheel;
   }

   public static int getMinYear() {
      return minYear;
   }

   /**
    * Expose the private list builders; their results depend on the dialog's current
    * yearSelectEnabled and leapEnabled.
    */
   public static String[] getMonthNamesOf(DatePickerDialog2 dialog, int year) {
      return dialog.getMonthNames(year);
   }

   public static String[] getDayNamesOf(DatePickerDialog2 dialog, int year, int month) {
      return dialog.getDayNames(year, month);
   }

   /**
    * Refreshes the weekday labels from the current wheel positions, writing to the static label
    * views.
    */
   public static void updateWeekLabelsOf(DatePickerDialog2 dialog) {
      dialog.updateWeekLabels();
   }
}
