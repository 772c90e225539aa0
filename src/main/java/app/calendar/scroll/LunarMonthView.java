/*
 * Draws one week of a calendar as a single row of seven cells, each showing the Gregorian day
 * number above a lunar text, which a solar term or festival name may replace, plus rest/work
 * badges and event dots. setDates clones the start and selected dates and calls refreshCells,
 * which fills the texts, computes per-cell positions, clears and reloads the holiday and day-type
 * arrays, and invalidates; onDraw then paints from those arrays. Touches go through a
 * GestureDetector: a press resets state, a tap selects a cell and notifies the listener, and a
 * horizontal drag prepares the switcher's next view one week earlier or later and draws it
 * alongside. Releasing past gridCellWidth, or flinging, animates the viewStartX property to a full
 * page width, after which the switcher shows the next view and that view's listener receives its
 * selected date.
 */
package app.calendar.scroll;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

import almanac.LunarCalendar;
import anim.AnimationHelper;
import app.calendar.reminder.CalendarProvider;
import app.feedback.AnimationPresets;
import app.feedback.LunarDateUtil;
import app.feedback.StatusBarUtils;
import app.schedule.json.DayMarkProvider;
import app.weather.LunarDate;
import app.calendar.scroll.RestDayLoader;
import app.calendar.reminder.DateUtils;

/**
 * 公历+农历 日历子视图
 * 显示一行（一周）的日历数据
 */
@SuppressLint("ViewConstructor")
public class LunarMonthView extends View {
    /**
     * touchState is compared for equality with STATE_IDLE and STATE_PRESSED but tested bitwise
     * against the two scroll flags below; those flags are single high bits (32 and 64), so they
     * never overlap the small plain values.
     */
    public static final int STATE_IDLE = 0;

    public static final int STATE_PRESSED = 1; // 按下

    public static final int STATE_SCROLLING = 2;  // 滑动中
    /**
     * Has the same value, 1, as STATE_PRESSED.
     */
    public static final int STATE_DOWN = 0b1;
    public static final int STATE_SCROLL_VERTICAL = 0b100000;
    public static final int STATE_SCROLL_HORIZONTAL = 0b1000000;

    // 触发翻页所需的最小横向偏移，随视图宽度更新
    public static int gridCellWidth = 32;
    // 开始横向拖动的最小距离
    public static int swipeThreshold;

    /**
     * Screen width minus padding, set once in initPaints; refreshCells and drawCells split it,
     * less gridPadding on each side, into seven equal cells, while selectDayAt splits the whole of
     * it by seven.
     */
    public int viewWidthContent;
    /**
     * Two density-independent pixels expressed in pixels; used to fill cornerRadii.
     */
    public float dpUnit;
    /**
     * Paints are built once in initPaints; drawCells recolours several of them for every cell, so
     * each loop iteration first resets the solar, lunar, dot, header and week colours before a
     * selected cell turns them white.
     */
    public Paint solarHeaderPaint;
    public Paint lunarTextPaint;
    public Paint solarTextPaint;
    public Paint todayRingPaint;
    public Paint selectionPaint;
    public Paint weekTextPaint;
    public Paint dotPaint;
    public Paint restTextPaint;
    public Paint workTextPaint;
    public Paint holidayBgPaint;
    public Paint workBgPaint;

    /**
     * Per-cell texts for the seven days starting at baseDate, index 0 being baseDate itself;
     * solarTexts holds the day of month as a decimal string, which drawCells parses back with
     * Integer.parseInt.
     */
    public String[] solarTexts;
    public String[] lunarTexts;
    /**
     * Text baselines, dot centres and badge anchors per cell, recomputed by refreshCells whenever
     * the week changes; drawCells only reads them.
     */
    public float[] solarX;
    public float[] solarY;
    public float[] lunarX;
    public float[] lunarY;
    public float[] dotX;
    public float[] dotY;
    public float[] restX;
    public float[] restY;
    /**
     * Day type per cell from CalendarProvider.getDayType: drawCells treats 1 as a rest day and 2
     * as a work day. It is null between refreshCells clearing it and getSpecialDays refilling it.
     */
    public int[] specialDayStates;
    /**
     * Indexed by day of month, not by cell: drawCells looks up entry solarTexts[j] and draws a dot
     * when either array has it set. Both are null until LoadHolidaysTask fills them.
     */
    public boolean[] localHolidays;
    public boolean[] remoteHolidays;
    /**
     * Filled by loadLunarTexts; drawCells checks isHolidayCell first, so the holiday colour wins
     * when a cell has both flags.
     */
    public boolean[] isHolidayCell;
    public boolean[] isSolarTermCell;

    /**
     * Replaced by 6dp in the constructor; this initial value applies only before that.
     */
    public int gridPadding = 10;

    // 日历日期
    public Calendar baseDate;
    /**
     * Full date of the selected cell, kept in step with selectedIndex by updateSelection and
     * selectDayAt. It must be non-null before refreshCells, which clones it through
     * updateSelection.
     */
    public Calendar selectedDate;

    /**
     * Set by onSizeChanged; viewWidth is both the distance a page switch animates and the offset
     * at which the neighbouring week is drawn.
     */
    public int viewWidth;
    public int viewHeight;
    /**
     * 8dp subtracted from the screen width to give viewWidthContent.
     */
    public int padding;

    /**
     * Eight values, an x and y radius for each of four corners, all equal to dpUnit.
     */
    public float[] cornerRadii;

    public Context context;
    /**
     * Set on ACTION_DOWN so that the first onDragScroll of a gesture clears the accumulated
     * distances; onDragScroll then clears it.
     */
    public boolean isDown = false;
    // 滑动相关的变量

    public boolean readyToAnimate = true;
    /**
     * Horizontal drag in pixels; onDraw translates by -offsetX, so a positive value, from a finger
     * moving left, slides the week left and reveals the neighbour on the right.
     */
    public int offsetX;
    /**
     * Capped at maxOffsetY by setViewStartY and copied to savedOffsetY when a drag picks its axis.
     */
    public int offsetY;
    /**
     * Page width minus the drag already done when a switch starts; the interpolator multiplies the
     * remaining fraction of the animation by it to get the pixels still to travel.
     */
    public float remainingDistance = 0;
    public int touchState = STATE_IDLE;
    /**
     * Taken from getHandler when first attached to a window, if not already set.
     */
    public Handler handler;
    /**
     * True while a horizontal drag moves; selectDayAt ignores taps while it is set, and release,
     * cancel and resetState clear it.
     */
    public boolean isHorizontalDrag = false;
    // 先按下再滑动，不选中日期
    public boolean hasScrolled;
    /**
     * Upper bound applied by setViewStartY; it stays 0 unless assigned from outside.
     */
    public int maxOffsetY;
    public Typeface typeface;
    public float density;
    /**
     * Height of the row as given to the constructor; all vertical positions within a cell derive
     * from it.
     */
    public int rowHeight;

    // 缩放动效
    public boolean isAnimating = false;
    /**
     * Pixels by which the selection, rest/work backgrounds and badges grow on each side;
     * startProgressAnimation drives it.
     */
    public float animatedProgress = 0;

    // 避免双击时调用 onItemClick
    public boolean suppressTap = false;

    /**
     * Long press is disabled in the constructor so that a held finger still ends in a scroll or a
     * tap.
     */
    public final GestureDetector gestureDetector;

    public final EaseOutInterpolator interpolator;

    // 选中的日期下标
    public int selectedIndex = -1;
    /**
     * Holds this view and its sibling; getNextView is the sibling that prepareNeighbor fills and
     * onDraw draws beside this week during a drag.
     */
    public final AnimatedPageSwitcher viewSwitcher;
    /**
     * Reused on every draw for the selection and for the rest/work backgrounds, so its values only
     * last until the next cell overwrites them.
     */
    public RectF selectionRect = new RectF();
    public RectF todayRect = new RectF();

    // 日期变化监听器
    public OnDateChangeListener dateChangeListener = null;

    /**
     * 日期变化监听接口
     */
    public interface OnDateChangeListener {
        /**
         * Called with refresh false both on a tap and after a page switch.
         */
        void onDateChanged(Calendar selectedDate, boolean refresh);
    }


    /**
     * Derives pixel sizes from display density, e.g. at density 3 gridPadding is 18, padding 24
     * and dpUnit 6. initPaints runs last because it reads density and padding. baseDate and
     * selectedDate stay null until setDates.
     */
    public LunarMonthView(Context context, AnimatedPageSwitcher viewSwitcher, int rowHeight) {
        super(context);

        // 计算DP单位
        float density = getContext().getResources().getDisplayMetrics().density;
        this.density = density;
        this.gridPadding = (int) (6 * density);
        this.padding = (int) (8 * density);
        this.dpUnit = density * 2;

        // 初始化圆角数组
        cornerRadii = new float[8];
        Arrays.fill(cornerRadii, dpUnit);

        this.rowHeight = rowHeight;
        this.context = context;
        this.viewSwitcher = viewSwitcher;

        // 初始化手势检测器
        gestureDetector = new GestureDetector(context, new GestureHandler());
        gestureDetector.setIsLongpressEnabled(false);
        interpolator = new EaseOutInterpolator();

        initPaints(context);
    }


    /**
     * Recomputes the other view's texts and positions; its baseDate and selectedDate must already
     * be set, as prepareNeighbor does first.
     */
    private void setOtherAdapterData(LunarMonthView other) {
        other.refreshCells();
    }


    /**
     * Compares only year, month and day of baseDate plus dayOffset with the current clock, so the
     * time of day is ignored; offset 3 from a Monday tests Thursday.
     */
    private boolean isTodayOffset(int dayOffset) {
        Calendar today = Calendar.getInstance();
        Calendar cellDate = (Calendar) baseDate.clone();
        cellDate.add(Calendar.DAY_OF_MONTH, dayOffset);
        return today.get(Calendar.YEAR) == cellDate.get(Calendar.YEAR) && today.get(Calendar.MONTH) == cellDate.get(Calendar.MONTH) && today.get(Calendar.DAY_OF_MONTH) == cellDate.get(Calendar.DAY_OF_MONTH);
    }


    /**
     * Animates offsetX from startX to a full page width on the same side, e.g. startX -120 with
     * width 1080 runs from -120 to -1080 with remainingDistance 960. The sign of startX picks the
     * side. Duration comes from AnimationPresets.computeDuration using the remaining distance, the
     * page width and the fling velocity.
     */
    private View animateSwitch(boolean direction, float startX, float pageWidth, float velocityX) {
        View nextView;
        // onTouchEvent refuses every event while this is true, so no new drag can start
        // mid-switch.
        isAnimating = true;
        nextView = null;
        remainingDistance = pageWidth - Math.abs(startX);
        if (startX < 0.0f) {
            pageWidth *= -1.0f;
        }
        // ObjectAnimator resolves the property name viewStartX to setViewStartX on this view.
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(this, "viewStartX", startX, pageWidth);
        long duration = AnimationPresets.computeDuration(remainingDistance, Math.abs(pageWidth), velocityX);
        animator2.setDuration(duration);
        animator2.setInterpolator(interpolator);
        animator2.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Both views are reset to no offset and idle before showNext, so the newly shown
                // view draws unshifted. The view that becomes current is the one prepareNeighbor
                // filled, and its listener is called without a null check, so it must have one
                // set.
                offsetX = 0;
                touchState = STATE_IDLE;
                resetState();
                LunarMonthView nextView = (LunarMonthView) viewSwitcher.getNextView();
                nextView.offsetX = 0;
                nextView.touchState = STATE_IDLE;
                viewSwitcher.showNext();
                LunarMonthView currentViewAnim = (LunarMonthView) viewSwitcher.getCurrentView();

                currentViewAnim.dateChangeListener.onDateChanged(currentViewAnim.selectedDate, false);

                // Cleared last so touches resume only after the switch and the listener call have
                // finished.
                isAnimating = false;

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator2.start();
        return nextView;
    }

    /**
     * 判断是否可以左右滑动（是否到达边界）
     */
    private boolean isNavigable(int deltaX) {
        // 使用 baseDate 模拟切换后的日历，交给 DateUtils 判断
        Calendar dateAfterSwipe = (Calendar) baseDate.clone();
        // deltaX divided by its own magnitude gives plus or minus one day, so deltaX must be
        // non-zero; onDragScroll calls this only once the horizontal distance exceeds
        // swipeThreshold. It returns DateUtils.isOutOfRange, and a horizontal drag starts only
        // when that is false.
        dateAfterSwipe.add(Calendar.DAY_OF_MONTH, deltaX / Math.abs(deltaX));
        return DateUtils.isOutOfRange(deltaX, dateAfterSwipe);
    }

    /**
     * 手动更新选中日期
     */
    private void updateSelection(Calendar date) {
        // The index is a day-of-year difference. When the date falls in the following year the
        // difference is negative and adding baseDate's year length wraps it: base Dec 29 (day 363
        // of 365) and date Jan 2 give 2 - 363 = -361, plus 365 = 4. An index outside 0 to 6
        // highlights no cell.
        selectedDate = (Calendar) date.clone();
        int previousIndex = selectedIndex;
        selectedIndex = date.get(Calendar.DAY_OF_YEAR) - baseDate.get(Calendar.DAY_OF_YEAR);
        if (selectedIndex < 0) {
            selectedIndex = selectedIndex + baseDate.getActualMaximum(Calendar.DAY_OF_YEAR);
        }
        if (previousIndex != selectedIndex) {
            onSelectionChanged(previousIndex, selectedIndex);
        }
    }

    /**
     * 刷新单元格数据
     */
    private void refreshCells() {
        // 初始化公历数据
        Calendar cal = (Calendar) baseDate.clone();
        // Day-of-month strings for the seven days; Calendar.add carries over month and year ends.
        for (int i = 0; i < 7; i++) {
            solarTexts[i] = "" + cal.get(Calendar.DATE);
            cal.add(Calendar.DATE, 1);
        }
        DateUtils.applyFirstDayOfWeek(cal, baseDate.get(Calendar.DAY_OF_WEEK));
        // Must run before the positions below, because lunarX measures lunarTexts.
        loadLunarTexts();

        // 计算单元格位置
        float cellWidth = (float) (viewWidthContent - gridPadding * 2) * 1f / 7;
        float offsetX = gridPadding;

        for (int i = 0; i < 7; i++) {
            // Centres the text horizontally in its cell.
            solarX[i] = offsetX + (cellWidth - solarTextPaint.measureText(solarTexts[i])) / 2f;
            // Puts the text's vertical centre at mid-row and lifts it by a sixth of the row; with
            // rowHeight 180 the text centres at 90 - 30 = 60.
            solarY[i] = rowHeight * 0.5f - (solarTextPaint.descent() + solarTextPaint.ascent()) * 0.5f - rowHeight * 1f / 6;

            lunarX[i] = offsetX + (cellWidth - lunarTextPaint.measureText(lunarTexts[i])) / 2f;

            // 农历位置
            lunarY[i] = solarY[i] +13 * density;
            dotX[i] = offsetX + cellWidth / 2f;
            dotY[i] = lunarY[i] + 7 * density;

            // Rest/work badge anchored 3dp inside the cell's left edge at a fixed 9dp from the
            // top.
            restX[i] = offsetX + 3 * density;
            restY[i] = 9 * density;

            offsetX += cellWidth;
        }

        // 加载节假日数据
        localHolidays = null;
        specialDayStates = null;
        remoteHolidays = null;
        // Recomputes selectedIndex against the new baseDate.
        updateSelection(selectedDate);
        // The task fills the holiday arrays later on the main thread, whereas getSpecialDays fills
        // the day types before invalidate.
        new LoadHolidaysTask().execute();
        getSpecialDays();
        invalidate();
    }


    /**
     * Same padded cell width that refreshCells and drawCells compute.
     */
    private float getRectWidth() {
        return (float) (viewWidthContent - gridPadding * 2) * 1f / 7;
    }

    /**
     * Starts each gesture with no offset and no scroll, so a following tap can select a day.
     */
    private void onPress(MotionEvent motionEvent) {
        touchState = STATE_PRESSED;
        offsetX = 0;
        hasScrolled = false;
        invalidate();
    }

    /**
     * Reads the first-day preference on every draw: 0 treats cells 5 and 6 as the weekend, any
     * other value cells 0 and 6.
     */
    private void drawCells(Canvas canvas) {

        int mFirstDayType = context.getSharedPreferences("first_day", Context.MODE_PRIVATE).getInt("first_day", 0);
        // Shifts the whole row down by a sixth of the screen height less the status bar height;
        // every row coordinate below is relative to that shift.
        canvas.translate(0, StatusBarUtils.getScreenHeight(getContext()) / 6 - StatusBarUtils.getStatusBarHeight(getContext()));
        Calendar.getInstance();
        Calendar calendar = (Calendar) baseDate.clone();

        for (int j = 0; j < 7; j++) {
            // Reset for each cell because a solar-term or selected cell recolours this paint.
            solarTextPaint.setColor(getResources().getColor(com.draverix.calendar.R.color.black));
            // 判断是否是节气或者节日
            if (isHolidayCell[j]) {
                lunarTextPaint.setColor(getResources().getColor(com.draverix.calendar.R.color.month_holiday_color));
            } else if (isSolarTermCell[j]) {
                lunarTextPaint.setColor(context.getResources().getColor(com.draverix.calendar.R.color.month_jieqi_color));
                solarTextPaint.setColor(getResources().getColor(com.draverix.calendar.R.color.month_jieqi_color));
            } else {
                lunarTextPaint.setColor(getResources().getColor(com.draverix.calendar.R.color.month_lunar_color));
            }
            dotPaint.setColor(getResources().getColor(com.draverix.calendar.R.color.tip_color));
            boolean isWeekend;
            isWeekend = false;
            if (mFirstDayType == 0) {
                isWeekend = j % 7 > 4;
            }
            if (mFirstDayType != 0) {
                isWeekend = j % 7 == 6 || j % 7 == 0;
            }
            solarHeaderPaint.setColor(context.getResources().getColor(com.draverix.calendar.R.color.month_week_text_color));
            weekTextPaint.setColor(context.getResources().getColor(com.draverix.calendar.R.color.month_week_text_color));

            // 选中日期背景
            float cellWidth = (float) (viewWidthContent - gridPadding * 2) * 1f / 7;
            // Half the smaller of cell width and row height, less 1dp; e.g. cell 145.7, row 180
            // and density 3 give a radius of about 69.9.
            float radius = Math.min(cellWidth, rowHeight) * 0.5f - density;

            if (selectedIndex == j) {
                // Centred on the cell, inset 2dp at each side horizontally, and grown by
                // animatedProgress in every direction.
                selectionRect.left = j * cellWidth + cellWidth / 2f - radius + gridPadding - animatedProgress + (2 * density);
                selectionRect.top = rowHeight * 0.5f - radius - animatedProgress;
                selectionRect.right = selectionRect.left + 2 * radius + animatedProgress * 2 - density * 4;
                selectionRect.bottom = selectionRect.top + 2 * radius + animatedProgress * 2;

                // After the fill, every text and dot in this cell is drawn white.
                selectionPaint.setColor(context.getResources().getColor(com.draverix.calendar.R.color.main_color));
                // 设置画笔为描边模式
                selectionPaint.setStyle(Paint.Style.STROKE);
                selectionPaint.setStrokeWidth(2 * density); // 描边宽度（可根据需要调整）
                // 设置画笔为填充模式
                selectionPaint.setStyle(Paint.Style.FILL);
                // 绘制填充矩形
                canvas.drawRoundRect(selectionRect, density * 10, density * 10, selectionPaint);
                // 同时高亮对应日期上下的文字颜色
                solarTextPaint.setColor(Color.WHITE);
                lunarTextPaint.setColor(Color.WHITE);
                dotPaint.setColor(Color.WHITE);
                solarHeaderPaint.setColor(Color.WHITE);
                weekTextPaint.setColor(Color.WHITE);
            } else if (isTodayOffset(j)) {
                // 绘制今日圆圈
                todayRect.left = j * cellWidth + cellWidth / 2f - radius + gridPadding + 2 * density;
                todayRect.top = rowHeight * 0.5f - radius;
                todayRect.right = todayRect.left + 2 * radius - density * 4;
                todayRect.bottom = todayRect.top + 2 * radius;
                canvas.drawRoundRect(todayRect, density * 10, density * 10, todayRingPaint);
            }

            if (j != 0) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }
            // 休/班标记
            if (specialDayStates != null) {
                if (specialDayStates[j] == 1) {
                    if (selectedIndex != j) {
                        selectionRect.left = j * cellWidth + cellWidth / 2f - radius + gridPadding - animatedProgress + (2 * density);
                        selectionRect.top = rowHeight * 0.5f - radius - animatedProgress;
                        selectionRect.right = selectionRect.left + 2 * radius + animatedProgress * 2 - density * 4;
                        selectionRect.bottom = selectionRect.top + 2 * radius + animatedProgress * 2;
                        holidayBgPaint.setColor(Color.parseColor("#4D698E6C"));
                        canvas.drawRoundRect(selectionRect, density * 10, density * 10, holidayBgPaint);
                    }

                    // Badge side is 0.4 of the smaller cell dimension less 1dp, placed from restX
                    // - 2dp and restY - 6dp, shrunk by 5dp and grown with animatedProgress.
                    float rectSize = (Math.min(getRectWidth(), rowHeight) * 0.4f) - density;
                    // 绘制椭圆角标
                    RectF rect = new RectF();
                    rect.left = restX[j] - 2 * density;
                    rect.top = restY[j] - 6 * density;
                    rect.right = rect.left + rectSize + animatedProgress * 2 - 5 * density;
                    rect.bottom = rect.top + rectSize + animatedProgress * 2 - 5 * density;
                    Paint paint1 = new Paint();
                    paint1.setAntiAlias(true);
                    paint1.setColor(Color.parseColor("#ee4138"));
                    paint1.setStrokeWidth(1 * density);
                    // 设置画笔为填充模式
                    paint1.setStyle(Paint.Style.FILL);
                    canvas.drawOval(rect, paint1);
                    canvas.drawText("休", restX[j], restY[j] + 4 * density, workTextPaint);
                } else if (specialDayStates[j] == 2) {
                    if (selectedIndex != j) {
                        selectionRect.left = j * cellWidth + cellWidth / 2f - radius + gridPadding - animatedProgress + (2 * density);
                        selectionRect.top = rowHeight * 0.5f - radius - animatedProgress;
                        selectionRect.right = selectionRect.left + 2 * radius + animatedProgress * 2 - density * 4;
                        selectionRect.bottom = selectionRect.top + 2 * radius + animatedProgress * 2;
                        canvas.drawRoundRect(selectionRect, density * 10, density * 10, workBgPaint);
                    }
                    // 绘制椭圆角标
                    float rectSize = (Math.min(getRectWidth(), rowHeight) * 0.4f) - density;
                    RectF rect = new RectF();
                    rect.left = restX[j] - 2 * density;
                    rect.top = restY[j] - 6 * density;
                    rect.right = rect.left + rectSize + animatedProgress * 2 - 5 * density;
                    rect.bottom = rect.top + rectSize + animatedProgress * 2 - 5 * density;
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setColor(Color.WHITE); //颜色
                    paint.setStrokeWidth(1 * density);
                    // 设置画笔为填充模式
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(Color.parseColor("#6d6d6d"));
                    canvas.drawOval(rect, paint);
                    canvas.drawText("班", restX[j], restY[j] + 4 * density, restTextPaint);
                }
            }

            // Weekend cells draw the lunar text with weekTextPaint and the day number with
            // solarHeaderPaint, both set to the week colour earlier in this iteration unless the
            // cell is selected.
            if (isWeekend) { // 周末颜色
                // Day numbers 30 and 31 move the lunar text 1dp left.
                if (Integer.parseInt(solarTexts[j]) >= 30) {
                    canvas.drawText(lunarTexts[j], lunarX[j] - 1 * density, lunarY[j], weekTextPaint);
                } else {
                    canvas.drawText(lunarTexts[j], lunarX[j], lunarY[j], weekTextPaint);
                }
                canvas.drawText(solarTexts[j], solarX[j], solarY[j], solarHeaderPaint);
            } else {
                if (Integer.parseInt(solarTexts[j]) >= 30) {
                    canvas.drawText(lunarTexts[j], lunarX[j] - 1 * density, lunarY[j], lunarTextPaint);
                } else {
                    canvas.drawText(lunarTexts[j], lunarX[j], lunarY[j], lunarTextPaint);
                }
                canvas.drawText(solarTexts[j], solarX[j], solarY[j], solarTextPaint);
            }

            // 关键点绘制
            int currentDate = Integer.parseInt(solarTexts[j]);
            boolean hasEvent = false;
            if (localHolidays != null && currentDate > 0 && localHolidays.length > currentDate) {
                hasEvent = localHolidays[currentDate];
            }
            if (!hasEvent && remoteHolidays != null && currentDate > 0 && remoteHolidays.length > currentDate) {
                hasEvent = remoteHolidays[currentDate];
            }
            if (hasEvent) {
                canvas.drawCircle(dotX[j], dotY[j], density * 2.2f, dotPaint);
            }
        }
    }

    /**
     * Runs from ACTION_UP's call into the gesture detector; setting hasScrolled makes onTouchEvent
     * return before its own release handling, so a fling and a release never both start a switch.
     * The side comes from offsetX's sign inside animateSwitch.
     */
    private void finishFling(MotionEvent ev1, MotionEvent ev2, float velocityX, float velocityY) {
        onMoveEnd();
        hasScrolled = true;
        if ((touchState & STATE_SCROLL_HORIZONTAL) != 0) {
            animateSwitch((int) ev2.getX() - (int) ev1.getX() < 0, offsetX, viewWidth, velocityX);
        } else if ((touchState & STATE_SCROLL_VERTICAL) != 0) {
            touchState = STATE_IDLE;
            offsetX = 0;
        }
    }

    /**
     * Sign of offsetX for which the neighbour was last prepared; 0 until the first horizontal move
     * after the axis is chosen.
     */
    public int scrollDirection;
    public int savedOffsetY;
    /**
     * Sums of the detector's distances (previous minus current position) since the first scroll of
     * the gesture, so they equal start minus current.
     */
    public float accumulatedDx;
    public float accumulatedDy;

    /**
     * While pressed, each scroll event tries to choose an axis: vertical when |dx| ≤ |dy|,
     * horizontal when |dx| exceeds swipeThreshold and isNavigable is false; otherwise the state
     * stays pressed. E.g. dx 40 and dy 10 go horizontal with offsetX 40 and a neighbour one week
     * later.
     */
    private void onDragScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        onMoveEnd();
        if (isDown) {
            accumulatedDx = 0;
            accumulatedDy = 0;
            isDown = false;
        }
        accumulatedDx += distanceX;
        accumulatedDy += distanceY;
        int intDistanceX = (int) accumulatedDx;
        int intDistanceY = (int) accumulatedDy;
        if (touchState == STATE_PRESSED) {
            int horizontalDistance = Math.abs(intDistanceX);
            int verticalDistance = Math.abs(intDistanceY);
            savedOffsetY = offsetY;
            scrollDirection = 0;
            if (horizontalDistance <= verticalDistance) {
                touchState = STATE_SCROLL_VERTICAL;
            } else if (horizontalDistance > swipeThreshold && !isNavigable(intDistanceX)) {
                touchState = STATE_SCROLL_HORIZONTAL;
                offsetX = intDistanceX;
                prepareNeighbor(-intDistanceX);
            }
            // Returns so the event that picks the axis does not also move the page.
            return;
        }
        if ((touchState & STATE_SCROLL_HORIZONTAL) != 0) {
            offsetX = intDistanceX;
            // When the drag crosses zero the neighbour is rebuilt for the other side; offsetX
            // going from 30 to -5 flips the direction to -1 and prepareNeighbor(5) loads the week
            // before.
            if (intDistanceX != 0) {
                int dragDirection = intDistanceX > 0 ? 1 : -1;
                if (scrollDirection == 0) {
                    scrollDirection = dragDirection;
                } else if (dragDirection != scrollDirection) {
                    prepareNeighbor(-this.offsetX);
                    scrollDirection = dragDirection;
                }
            }
            isHorizontalDrag = true;
            invalidate();
        }
    }

    private void onMoveEnd() {
    }

    /**
     * Maps the tap to a column using the full viewWidthContent / 7, not the padded grid; with
     * width 1056 a column is about 150.9 px, so x 400 selects column 2. A tap beyond the seventh
     * column or on the selected cell changes nothing.
     */
    private void selectDayAt(MotionEvent event) {
        if (isHorizontalDrag) {
            return;
        }
        float x = event.getX();
        float cellWidth = (float) viewWidthContent * 1.0f / 7;
        float endX = cellWidth;
        int previousIndex = selectedIndex;
        for (int i = 0; i < 7; i++) {
            if (x < endX) {
                if (i != previousIndex) {
                    if (selectedDate == null) {
                        selectedDate = (Calendar) baseDate.clone();
                        selectedDate.add(Calendar.DAY_OF_MONTH, i);
                    } else {
                        // Moving by the index difference keeps selectedDate's time of day.
                        selectedDate.add(Calendar.DAY_OF_MONTH, i - selectedIndex);
                    }
                    selectedIndex = i;
                    onSelectionChanged(previousIndex, selectedIndex);
                    float rectWidth = Math.min(cellWidth, rowHeight) * 0.5f - 5.0f;
                    selectionRect.left = (selectedIndex * cellWidth) + (cellWidth / 2.0f) - rectWidth;
                    selectionRect.top = (rowHeight / 2.0f) - rectWidth;
                    selectionRect.right = selectionRect.left + (rectWidth * 2.0f);
                    selectionRect.bottom = selectionRect.top + (rectWidth * 2.0f);
                    // 通知监听器
                    if (dateChangeListener != null) {
                        // The listener receives the same Calendar instance this view keeps.
                        dateChangeListener.onDateChanged(selectedDate, false);
                    }
                    invalidate();
                    return;
                }
                return;
            }
            endX += cellWidth;
        }
    }

    private void onSelectionChanged(int i, int selectedIndex) {

    }

    /**
     * 加载农历数据
     */
    private void loadLunarTexts() {
        // Walks seven days from baseDate, keeping Gregorian day, month length, lunar day and lunar
        // month length in step instead of converting every date. The lunar day name, or the month
        // name on lunar day 1 with a leap prefix, is replaced by a solar term or a festival-map
        // entry, and a lunar or Gregorian festival replaces either.
        lunarTexts = new String[7];
        isHolidayCell = new boolean[7];
        isSolarTermCell = new boolean[7];

        CalendarProvider dataProvider = new CalendarProvider();
        Calendar cal = (Calendar) baseDate.clone();

        int day = cal.get(Calendar.DATE);
        int maxDay = cal.getActualMaximum(Calendar.DATE);
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);

        LunarCalendar lunarCalendar;
        LunarDate lunarDate;
        String lunarText;

        lunarCalendar = new LunarCalendar(getContext());
        lunarDate = new LunarDate(cal);
        int lunarDay = lunarDate.getDay();

        int lunarMonth = lunarDate.getMonth();
        int daysInMonth;

        if (lunarDate.isLeapMonth()) {
            daysInMonth = LunarDate.getLeapMonthDays(lunarDate.getYear());
        } else {
            daysInMonth = LunarDate.getMonthDays(lunarDate.getYear(), lunarDate.getMonth() + 1);
        }

        for (int i = 0; i < 7; i++) {
            lunarTexts[i] = "";
            // Sets the Gregorian day on cal, whose month was already advanced when the previous
            // day rolled over.
            cal.set(Calendar.DATE, day);

            if (lunarDay == 1) {
                cal.set(Calendar.DATE, day);
                LunarDate lunarDate1 = new LunarDate(cal);
                if (lunarDate1.isLeapMonth()) {
                    lunarText = "闰" + lunarDate1.toString();
                } else {
                    lunarText = lunarDate1.toString();
                }
            } else {
                lunarText = LunarDate.getDayName(lunarDay);
            }
            // 本月两个节气所在的日期
            int[] holidays = new int[]{LunarCalendar.getSolarTermDay(cal.get(Calendar.YEAR), (cal.get(Calendar.MONTH) + 1) * 2 - 2), LunarCalendar.getSolarTermDay(cal.get(Calendar.YEAR), (cal.get(Calendar.MONTH) + 1) * 2 - 1)};
            Map<String, String> datesMap = lunarCalendar.getFestivalMap(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1);
            Map<String, String> datesMap2 = lunarCalendar.getExtraFestivalMap(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1);
            if (day == holidays[0] || day == holidays[1]) {
                String termName = lunarCalendar.getSolarTermName(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, day);
                // A term name is used only if longer than one character; the festival checks below
                // use the same rule.
                if (termName.length() > 1) {
                    lunarText = termName;
                    isSolarTermCell[i] = true;
                }
            } else if (datesMap.containsKey(LunarDateUtil.dateFormat.format(cal.getTime()))) {
                lunarText = datesMap.get(LunarDateUtil.dateFormat.format(cal.getTime()));
                isSolarTermCell[i] = true;
            } else if (datesMap2.containsKey(LunarDateUtil.dateFormat.format(cal.getTime()))) {
                lunarText = datesMap2.get(LunarDateUtil.dateFormat.format(cal.getTime()));
                isSolarTermCell[i] = true;
            }
            // 判断是否有节日
            String festival = dataProvider.getLunarFestival(lunarMonth, lunarDay, daysInMonth);
            if (festival.length() > 1) {
                isHolidayCell[i] = true;
                // 公历1月1日
                if (cal.get(Calendar.MONTH) + 1 == 1 && day == 1) {
                    festival = dataProvider.getSolarFestival(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), day, dayOfWeek);
                }
                lunarText = festival;
            } else {
                festival = dataProvider.getSolarFestival(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), day, dayOfWeek);
                if (festival.length() > 1) {
                    isHolidayCell[i] = true;
                    lunarText = festival;
                }
            }

            lunarTexts[i] = lunarText;
            // Advances all counters to the next day before the rollover checks.
            lunarDay++;
            day++;
            dayOfWeek++;
            // Gregorian rollover, e.g. Jan 31 becomes day 32 > 31, so cal moves to Feb 1 and the
            // month length is reloaded.
            if (day > maxDay) {
                cal.add(Calendar.MONTH, 1);
                cal.set(Calendar.DATE, 1);
                maxDay = cal.getActualMaximum(Calendar.DATE);
                day = 1;
            }
            // Lunar rollover: the lunar date is recomputed from the already advanced Gregorian
            // date instead of counting on.
            if (lunarDay > daysInMonth) {
                cal.set(Calendar.DATE, day);
                lunarDate = new LunarDate(cal);
                lunarDay = lunarDate.getDay();
                lunarMonth = lunarDate.getMonth();
                if (lunarDate.isLeapMonth()) {
                    daysInMonth = LunarDate.getLeapMonthDays(lunarDate.getYear());
                } else {
                    daysInMonth = LunarDate.getMonthDays(lunarDate.getYear(), lunarDate.getMonth() + 1);
                }
            }
            // Wraps within Calendar's SUNDAY = 1 to SATURDAY = 7 numbering.
            if (dayOfWeek > 7) {
                dayOfWeek = 1;
            }
        }
    }

    /**
     * 获取相邻周视图
     */
    private boolean prepareNeighbor(int deltaMonth) {
        // A positive delta loads the week before and any other value the week after; true is
        // returned for the week after. The neighbour selects its own first day, or the current
        // moment when today falls within its seven days.
        boolean deltaMonth_p;
        LunarMonthView nextView = (LunarMonthView) viewSwitcher.getNextView();
        nextView.baseDate = (Calendar) baseDate.clone();
        nextView.selectedDate = (Calendar) selectedDate.clone();

        if (deltaMonth > 0) {
            deltaMonth_p = false;
            nextView.baseDate.add(Calendar.WEEK_OF_YEAR, -1);
        } else {
            deltaMonth_p = true;
            nextView.baseDate.add(Calendar.WEEK_OF_YEAR, 1);
        }
        nextView.selectedDate = (Calendar) nextView.baseDate.clone();
        if (nextView.isInCurrentWeek(Calendar.getInstance())) {
            nextView.selectedDate = Calendar.getInstance();
        }

        setOtherAdapterData(nextView);
        return deltaMonth_p;
    }

    /**
     * 初始化画笔
     */
    private void initPaints(Context context) {
        // The typeface loaded here is shared by all text paints below.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/source_han_serif_medium.otf");

        setFocusable(true);
        setFocusableInTouchMode(true);
        setClickable(true);

        selectedIndex = -1;
        selectionPaint = new Paint();
        selectionPaint.setColor(this.context.getResources().getColor(com.draverix.calendar.R.color.main_color));
        selectionPaint.setAntiAlias(true);
        solarTextPaint = new Paint();
        solarTextPaint.setColor(getResources().getColor(com.draverix.calendar.R.color.title_bar_background));
        // Text sizes multiply the dimension's pixel size by density.
        solarTextPaint.setTextSize(getResources().getDimensionPixelSize(com.draverix.calendar.R.dimen.solor_size) * density);
        solarTextPaint.setAntiAlias(true);
        solarTextPaint.setTypeface(typeface);
        solarTextPaint.setFakeBoldText(true);

        todayRingPaint = new Paint();
        todayRingPaint.setStrokeWidth(1 * density);
        todayRingPaint.setColor(this.context.getResources().getColor(com.draverix.calendar.R.color.main_color));
        todayRingPaint.setAntiAlias(true);
        todayRingPaint.setStyle(Paint.Style.STROKE);
        todayRingPaint.setTypeface(typeface);

        dotPaint = new Paint();
        dotPaint.setColor(this.context.getResources().getColor(com.draverix.calendar.R.color.tip_color));
        dotPaint.setAntiAlias(true);
        dotPaint.setStyle(Paint.Style.FILL);

        lunarTextPaint = new Paint();
        lunarTextPaint.setColor(getResources().getColor(com.draverix.calendar.R.color.month_lunar_color));
        lunarTextPaint.setTextSize(getResources().getDimensionPixelSize(com.draverix.calendar.R.dimen.lunar_size) * density);
        lunarTextPaint.setAntiAlias(true);
        lunarTextPaint.setTypeface(typeface);

        solarHeaderPaint = new Paint();
        solarHeaderPaint.setTextSize(getResources().getDimensionPixelSize(com.draverix.calendar.R.dimen.solor_size) * density);
        solarHeaderPaint.setAntiAlias(true);
        solarHeaderPaint.setColor(this.context.getResources().getColor(com.draverix.calendar.R.color.main_color));
        solarHeaderPaint.setTypeface(typeface);
        solarHeaderPaint.setFakeBoldText(true);
        // 周末画笔
        weekTextPaint = new Paint();
        weekTextPaint.setTextSize(getResources().getDimensionPixelSize(com.draverix.calendar.R.dimen.lunar_size) * density);
        weekTextPaint.setAntiAlias(true);
        weekTextPaint.setColor(Color.argb(255, 112, 116, 115));
        weekTextPaint.setTypeface(typeface);

        // 班画笔
        restTextPaint = new Paint();
        restTextPaint.setFakeBoldText(true);
        restTextPaint.setTextSize(10 * density);
        restTextPaint.setColor(Color.parseColor("#ffffff"));
        restTextPaint.setStrokeWidth(0 * density); //线的宽度
        restTextPaint.setStyle(Paint.Style.FILL);
        restTextPaint.setTypeface(typeface);

        // 休画笔
        workTextPaint = new Paint();
        workTextPaint.setFakeBoldText(true);
        workTextPaint.setTextSize(10 * density);
        workTextPaint.setColor(Color.parseColor("#ffffff"));
        workTextPaint.setStrokeWidth(0 * density); //线的宽度
        workTextPaint.setStyle(Paint.Style.FILL);
        workTextPaint.setTypeface(typeface);

        // 节假日背景色
        holidayBgPaint = new Paint();
        holidayBgPaint.setFakeBoldText(true);
        holidayBgPaint.setColor(Color.parseColor("#fff0f0"));
        holidayBgPaint.setStyle(Paint.Style.FILL);
        holidayBgPaint.setAntiAlias(true);
        holidayBgPaint.setTypeface(typeface);

        // 正常班底色
        workBgPaint = new Paint();
        workBgPaint.setFakeBoldText(true);
        workBgPaint.setColor(Color.parseColor("#f1f1f1"));
        workBgPaint.setStyle(Paint.Style.FILL);
        workBgPaint.setAntiAlias(true);
        workBgPaint.setTypeface(typeface);


        // Taken from the screen width, not the measured view width, and not updated by
        // onSizeChanged.
        viewWidthContent = StatusBarUtils.getScreenWidth(context) - padding;

        solarX = new float[7];
        solarY = new float[7];
        lunarX = new float[7];
        lunarY = new float[7];
        dotX = new float[7];
        dotY = new float[7];
        restX = new float[7];
        restY = new float[7];

        // lunarTexts and the cell flags are allocated by loadLunarTexts instead, on each refresh.
        solarTexts = new String[7];
    }

    /**
     * AnimationHelper supplies the values; each frame stores the Float as animatedProgress and
     * redraws, growing the selection and badges.
     */
    public void startProgressAnimation() {
        AnimationHelper.start(getContext(), new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animatedProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
    }

    /**
     * 提供给外部的重新加载节假日数据接口
     */
    public void reloadHolidays() {
        // Starts a new load for the current baseDate; results arrive through onPostExecute.
        new LoadHolidaysTask().execute();
    }

    /**
     * 获取当前选中日期
     */
    public Calendar getSelectedDate() {
        return selectedDate;
    }

    /**
     * 节假日加载任务
     * 采用异步加载，避免阻塞主线程
     */
    public class LoadHolidaysTask extends AsyncTask<Void, Void, boolean[]> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs off the main thread and reads baseDate when it runs. remoteHolidays is assigned
         * here directly, while the day marks go back to onPostExecute, which stores them as
         * localHolidays on the main thread.
         */
        @Override
        public boolean[] doInBackground(Void... params) {
            Context ctx = getContext();
            if (ctx == null) {
                return null;
            }
            remoteHolidays = RestDayLoader.load(ctx, baseDate, 7);

            return DayMarkProvider.getDayMarks(ctx, baseDate, 7, 0L);
        }

        @Override
        public void onPostExecute(boolean[] result) {
            // A null result, when no context was available, leaves localHolidays as it was.
            if (result != null) {
                localHolidays = result;
                invalidate(); // 刷新界面
            }
            super.onPostExecute(result);
        }
    }

    /**
     * 计算本周每天的休/班类型
     **/
    public void getSpecialDays() {
        // Allocates 52 slots and fills indexes 0 through 7, the eight days from baseDate;
        // drawCells reads indexes 0 to 6.
        specialDayStates = new int[52];

        CalendarProvider provider = new CalendarProvider();
        Calendar cal = (Calendar) baseDate.clone();

        // 遍历数组
        for (int i = 0; i <= 7; i++) {
            specialDayStates[i] = provider.getDayType(cal);
            cal.add(Calendar.DATE, 1);
        }
    }

    /**
     * 判断是否在同一周
     */
    public boolean isInCurrentWeek(Calendar targetDate) {

        // Half-open window from baseDate's midnight to seven days later; a Monday base covers up
        // to Sunday 23:59:59.999.
        Calendar cal = (Calendar) baseDate.clone();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        Calendar cal1 = (Calendar) cal.clone();
        cal1.add(Calendar.DATE, 7);
        // 判断是否在同一周
        return targetDate.getTimeInMillis() >= cal.getTimeInMillis() && targetDate.getTimeInMillis() < cal1.getTimeInMillis();
    }

    /**
     * 设置日历起始日
     */
    public void setFirstDayType(int firstDayType) {
        // 2 means a Monday start: a week starting on Sunday moves to Monday, six days back when
        // the selected day is that Sunday so it stays in the week as the last cell, otherwise one
        // day forward. Any other value reverses this for a Monday base. A refresh happens only
        // when the week was moved.
        if (firstDayType == 2) {
            if (baseDate.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                if (selectedDate.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                    baseDate.add(Calendar.DATE, -6);
                } else {
                    // 周一开始
                    baseDate.add(Calendar.DATE, 1);
                }
                // 系统重新调整数据（加载农历和指定颜色）
                refreshCells();
            }
        } else {
            if (baseDate.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
                if (selectedDate.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                    baseDate.add(Calendar.DATE, 6);
                } else {
                    // 周日开始
                    baseDate.add(Calendar.DATE, -1);
                }
                // 系统重新调整数据（加载农历和指定颜色）
                refreshCells();
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (handler == null) {
            handler = getHandler();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // 重置滑动状态
        resetState();
        super.onDetachedFromWindow();
    }

    @Override
    @SuppressLint("WrongCall")
    public void onDraw(Canvas canvas) {
        // Draws this week shifted by -offsetX and, during a horizontal drag, the neighbour one
        // view width to the right (offsetX > 0) or left by calling its onDraw on this canvas. The
        // neighbour is set idle first so it skips its own neighbour.
        canvas.save();
        canvas.translate(-offsetX, 0);
        // Inner save and restore undo the vertical shift that drawCells applies.
        canvas.save();
        drawCells(canvas);
        canvas.restore();
        if ((touchState & STATE_SCROLL_HORIZONTAL) != 0) {
            float translationX = offsetX > 0 ? viewWidth : -viewWidth;
            canvas.translate(translationX, -0);
            LunarMonthView nextView = (LunarMonthView) viewSwitcher.getNextView();
            nextView.touchState = STATE_IDLE;
            nextView.onDraw(canvas);
            canvas.translate(-translationX, 0);
        } else {
            canvas.translate(offsetX, -0);
        }
        canvas.restore();
    }

    /**
     * 设置监听器
     */
    public void setOnDateChange(OnDateChangeListener listener) {
        // Must be set on both views of the switcher, since a page switch calls the new current
        // view's listener unchecked.
        this.dateChangeListener = listener;
    }

    /**
     * 设置选中日期
     */
    public void setSelected(Calendar date) {
        // Needs baseDate already set, since the index is computed against it.
        updateSelection(date);
        invalidate();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // gridCellWidth is static, so every instance shares the last width seen; e.g. width 1080
        // gives 154, the release distance that triggers a switch.
        viewWidth = w;
        viewHeight = h;
        gridCellWidth = w / 7;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The action is compared unmasked, so multi-pointer actions carrying a pointer index fall
        // to the default branch.
        int action = event.getAction();
        if (isAnimating) {
            // 正在播放动画
            return false;
        }
        if (event.getActionMasked() != MotionEvent.ACTION_DOWN && event.getActionMasked() != MotionEvent.ACTION_UP && event.getActionMasked() != MotionEvent.ACTION_POINTER_UP) {
            event.getActionMasked();
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                isDown = true;
                gestureDetector.onTouchEvent(event);
                return true;
            case MotionEvent.ACTION_UP:
                isDown = false;

                // The detector runs first so that onFling can set hasScrolled before it is
                // checked.
                gestureDetector.onTouchEvent(event);
                if (hasScrolled) {
                    return true;
                }
                if (isHorizontalDrag) {
                    isHorizontalDrag = false;
                    invalidate();
                }
                // A release without a fling switches when the drag exceeds one column: with
                // gridCellWidth 154, offsetX 200 switches to the right-hand neighbour, while -100
                // snaps back.
                if ((touchState & STATE_SCROLL_HORIZONTAL) != 0) {
                    if (Math.abs(offsetX) > gridCellWidth) {
                        animateSwitch(offsetX > 0, offsetX, viewWidth, 0);
                    } else {
                        invalidate();
                        offsetX = 0;
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // The gesture detector also sees the cancel, so its own state ends with the touch
                // stream.
                gestureDetector.onTouchEvent(event);
                isHorizontalDrag = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                gestureDetector.onTouchEvent(event);
                return true;

            default:
                // 将事件交给手势检测器处理
                if (gestureDetector.onTouchEvent(event)) {
                    return true;
                }
                // 调用父类默认处理
                return super.onTouchEvent(event);
        }
    }

    // ==================== 手势处理器 ====================

    public class GestureHandler extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true makes the detector go on reporting scroll, tap and fling for this
            // gesture.
            onPress(e);
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // suppressTap lets a caller block selection without blocking the rest of the gesture.
            if (!suppressTap) {
                selectDayAt(e);
            }
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            onDragScroll(e1, e2, distanceX, distanceY);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            finishFling(e1, e2, velocityX, velocityY);
            return true;
        }

    }

    // ==================== 属性访问方法 ====================

    /**
     * 设置视图起始X坐标（供 ObjectAnimator 的 viewStartX 属性调用）
     */
    public void setViewStartX(float x) {
        // Called by the page-switch animator; the float is truncated to whole pixels.
        offsetX = (int) x;
        invalidate();
    }

    /**
     * 设置视图起始Y坐标
     */
    public void setViewStartY(int y) {
        // Values above maxOffsetY are clamped to it.
        offsetY = y > maxOffsetY ? maxOffsetY : y;
        invalidate();
    }

    // ==================== 内部类 ====================

    /**
     * 滑动插值器
     */
    public class EaseOutInterpolator implements Interpolator {
        @Override
        public float getInterpolation(float input) {
            // Quintic ease-out, 1 + (input - 1)^5; input 0.5 gives 1 - 0.03125 = 0.96875. When the
            // remaining fraction times remainingDistance drops below one pixel it calls onMoveEnd.
            float t = input - 1;
            float result = 1.0f + t * t * t * t * t;
            if ((1.0f - result) * remainingDistance < 1.0f) {
                onMoveEnd();
            }
            return result;
        }
    }

    /**
     * Clones both dates so later changes by the caller do not move this view; both must be
     * non-null.
     */
    public void setDates(Calendar baseDate, Calendar selectedDate) {
        this.baseDate = (Calendar) baseDate.clone();
        this.selectedDate = (Calendar) selectedDate.clone();
        refreshCells();

    }


    public void resetState() {
        // Leaves offsetX and touchState alone; callers reset those themselves.
        readyToAnimate = true;
        isHorizontalDrag = false;
    }
}
