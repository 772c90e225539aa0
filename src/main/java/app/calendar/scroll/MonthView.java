/*
 * Draws one month as a grid of week rows, with paints for the solar day number, a lunar,
 * solar-term or festival label, rest and duty badges, event dots and a selection highlight, and
 * lets the user tap a day or swipe sideways to change month. Setting a month runs updateCalendar,
 * which finds the grid start and row count, builds labels and cell coordinates, starts a
 * background task for event marks, computes rest/duty types and redraws. Touches pass from
 * onTouchEvent to a GestureDetector whose listener forwards, through static helpers, to
 * handleScroll, handleFling and handleSingleTap. During a horizontal drag the switcher's other
 * view is loaded with the neighbouring month and drawn beside this one. On release an
 * ObjectAnimator slides scrollX to a full width, flips the switcher and notifies the date
 * listener. The week start comes both from firstDayOfWeek and from the "first_day" preference, and
 * different methods derive cell-to-day mappings from each.
 */
package app.calendar.scroll;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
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

import com.draverix.calendar.R;
import com.draverix.calendar.nd.MonthViewContainer;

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
import app.calendar.reminder.DateUtils;
import app.calendar.scroll.RestDayLoader;

/**
 * The switcher's other view is expected to be a MonthView as well, because onDraw, slideMonth and
 * the animation end handler cast getNextView() to this type.
 */
@SuppressLint("ViewConstructor")
public class MonthView extends View  {
	public Context context;
	/**
	 * Called with true after a tap selects a day and with false after a swipe animation shows the
	 * other view.
	 */
	public LunarMonthView.OnDateChangeListener dateChangeListener;
	/**
	 * Owner of this view: getNextView() supplies the view drawn beside this one while swiping, and
	 * showNext() completes the switch when the slide animation ends.
	 */
	public final AnimatedPageSwitcher monthSwitcher;
	public Handler handler;
	public final GestureDetector gestureDetector;
	/**
	 * setupMonth stores a clone of the caller's calendar here, but slideMonth assigns into the
	 * neighbour's field directly.
	 */
	public Calendar displayMonth;
	/**
	 * First cell of the grid, the firstDayOfWeek on or before day 1; cell i shows gridStart plus i
	 * days, as isTodayAt and handleSingleTap assume.
	 */
	public Calendar gridStart;
	public Calendar selectedDate;
	public final EaseOutInterpolator easeInterpolator;
	/**
	 * Only used to call disallowParentIntercept once a drag is judged vertical; null skips that
	 * call.
	 */
	public MonthViewContainer container;
	/**
	 * Static, so every instance shares it; onSizeChanged sets it to one seventh of the view width,
	 * and ACTION_UP commits a swipe only when the drag is longer than this.
	 */
	public static int columnWidth = 32;
	public int viewWidth;
	public int viewHeight;
	/**
	 * Horizontal drag offset in pixels; onDraw translates by minus this value, so a positive value
	 * moves the content left and shows the following month on the right.
	 */
	public int scrollX;
	public int scrollY;
	/**
	 * Holds TOUCH_NONE, TOUCH_DOWN (compared by equality while no direction is decided yet) or one
	 * of the bit flags TOUCH_SCROLL_VERTICAL and TOUCH_SCROLL_HORIZONTAL, which are tested with a
	 * mask.
	 */
	public int touchMode = 0;
	/**
	 * Set by handleFling so that ACTION_UP leaves the release to the fling's animation instead of
	 * deciding again.
	 */
	public boolean flingStarted;
	public boolean firstLayout = true;
	public int maxScrollY;
	public boolean idle = true;
	public boolean touchEnabled = true;
	/**
	 * Set by every onScroll callback; taps are ignored while it is true, and ACTION_UP or
	 * ACTION_CANCEL clear it.
	 */
	public boolean scrolled = false;
	public int currentLine;
	public int firstDayOfWeek;
	/**
	 * Column of day 1 derived from the "first_day" preference; drawMonth turns a cell index into a
	 * day of month as idx + 1 - firstWeekdayOffset.
	 */
	public int firstWeekdayOffset;
	/**
	 * Number of previous-month cells before day 1, counted while walking gridStart back;
	 * selectDate adds it to turn a day of month into a cell index.
	 */
	public int leadingDays;
	public int gridPadding = 10;
	public int weekRows;
	public int rowHeight;
	/**
	 * Gap above each row, so each row band is marginTop + rowHeight tall.
	 */
	public int marginTop;
	/**
	 * Pixels of accumulated horizontal scroll needed before a drag becomes a horizontal swipe.
	 */
	public static int swipeThreshold = 16;
	/**
	 * Scroll distances summed since the last reset; GestureDetector reports per-event deltas, and
	 * the totals decide direction and offset.
	 */
	public float scrollAccumX;
	public float scrollAccumY;
	/**
	 * When true, the next handleScroll zeroes both accumulators first; ACTION_DOWN and a refused
	 * slide set it.
	 */
	public boolean scrollReset = false;
	/**
	 * One entry per cell, true when the cell lies in displayMonth; neighbour-month cells are drawn
	 * in dimmed colours and get their dots from the neighbour arrays.
	 */
	public boolean[] inMonthFlags;
	/**
	 * holidayFlags and festivalFlags choose the label colour in drawMonth; buildDayLabels sets
	 * them together with the label text.
	 */
	public boolean[] holidayFlags;
	public boolean[] festivalFlags;
	public float[] lunarTextX;
	public float[] lunarTextY;
	public float[] dayTextX;
	public float[] dayTextY;
	public Paint selectedPaint;
	public Paint dateTextPaint;
	public Paint lunarTextPaint;
	public Paint restTextPaint;
	public Paint dutyTextPaint;
	public Paint markFillPaint;
	public Paint dotPaint;
	public Paint grayFillPaint;
	public Paint selectedStrokePaint;
	public int pageIndex;
	public boolean isCurrentMonth = false;
	public int swipeDirection;
	public Paint weekTextPaint;
	public Paint weekendTextPaint;
	public boolean[] markedDays;
	public String[] dayLabels;
	public String[] dayNumbers;
	/**
	 * Cell index of the selected date; drawMonth fills that cell, and -1 matches no cell.
	 */
	public int selectedIndex = -1;
	public Paint dotRedPaint;
	/**
	 * Event marks for the leading and trailing neighbour-month cells, indexed by the printed day
	 * number; monthEvents is indexed by day of the displayed month.
	 */
	public boolean[] prevMonthEvents;
	public boolean[] nextMonthEvents;
	public boolean[] monthEvents;
	public float[] dotCenterX;
	public float[] dotCenterY;
	public float density;
	public float flingDistance;
	public int sidePadding = 0;
	public float[] cornerRadii = new float[8];
	public float cornerInset;
	/**
	 * Extra pixels added to the selection rectangle and badge sizes; startAnimation updates it
	 * each frame.
	 */
	public float animatedFraction = 0;
	/**
	 * While true, onTouchEvent rejects every event, so no new gesture starts in the middle of a
	 * slide.
	 */
	public boolean animating = false;
	public RectF selectionRect = new RectF();
	public int gridWidth;
	public int baseColor = 0x37B557;
	public Typeface typeface;
	/**
	 * Per-cell day type from CalendarProvider.getDayType; drawMonth draws a "休" badge for 1 and a
	 * "班" badge for 2.
	 */
	public int[] specialDayTypes;
	public float[] markerY;
	public float[] markerX;

	public MonthView(Context context, AnimatedPageSwitcher container) {
		super(context);
		// density is assigned inside this expression, so it must stay the first statement that
		// uses density; gridPadding becomes 6 dp, for example 18 px at density 3.
		gridPadding = (int)(6 *( density = getContext().getResources().getDisplayMetrics().density));
		this.flingDistance =  StatusBarUtils.getScaleUnit(getContext()) * 6.0f;
		// cornerInset is assigned 2 dp here, and every one of the eight corner radius entries is
		// filled with it.
		Arrays.fill(cornerRadii,cornerInset = (2* density ));
		typeface = Typeface.createFromAsset(context.getAssets(), "fonts/source_han_serif_medium.otf");
		sidePadding = (int) (8 * density);
		this.context = context;
		monthSwitcher = container;
		gestureDetector = new GestureDetector(context, new GestureHandler());
		gestureDetector.setIsLongpressEnabled(false);
		easeInterpolator = new EaseOutInterpolator();
		setFocusable(true);
		setFocusableInTouchMode(true);
		setClickable(true);
	}

	/**
	 * Draws this month, then during a horizontal drag draws the neighbour view into the same
	 * canvas one view width to the side.
	 */
	@Override
	@SuppressLint("WrongCall")
	public void onDraw(Canvas canvas) {
		// Runs on the first draw only, when the view has a measured size, so that scrollY is
		// clamped once before painting.
		if (this.firstLayout) {
			int width = getWidth() - sidePadding;
			clampScroll(width,getHeight());
			this.firstLayout = false;
		}
		// The outer save pairs with the final restore, which undoes the -scrollX translation
		// whichever branch below runs.
		canvas.save();
		canvas.translate(-scrollX, 0);
		canvas.save();
		drawMonth(canvas);
		canvas.restore();
		if ((touchMode & TOUCH_SCROLL_HORIZONTAL) != 0) {
			// Draw the adjacent month beside this one while swiping
			float offset = scrollX > 0 ? viewWidth : -viewWidth;
			canvas.translate(offset, -0);
			MonthView nextView = (MonthView) monthSwitcher.getNextView();
			// Clearing the neighbour's touch mode stops its own onDraw from drawing a further
			// neighbour, which would otherwise recurse back into this view.
			nextView.touchMode = 0;
			nextView.onDraw(canvas);
			canvas.translate(-offset, 0);
		} else {
			canvas.translate(scrollX, -0);
		}
		canvas.restore();
	}

	public void setParent(MonthViewContainer parent) {
		container = parent;
	}

	/**
	 * @param calendar currentDate
	 * @param firstDay firstDayType
	 * @param viewHeight viewHeight
	 */
	public void init(Calendar calendar, int firstDay, int viewHeight) {
		// init must run before any draw; initPaints comes before setupMonth because layoutCells
		// measures text with dateTextPaint and lunarTextPaint.
		this.viewHeight = viewHeight;
		this.rowHeight = StatusBarUtils.getRowHeight(getContext());
		firstDayOfWeek = firstDay;
		initPaints(getContext());
		setupMonth(getContext(), calendar, null);
	}

	/**
	 * Creates the paints used for drawing the month grid.
	 */
	private void initPaints(Context context) {
		// Columns are sized from the screen width rather than the view width; both layoutCells and
		// handleSingleTap derive cell widths from gridWidth.
		gridWidth = StatusBarUtils.getScreenWidth(context) - sidePadding;
		// 高亮矩形画笔
		selectedPaint = new Paint();
		selectedPaint.setColor(this.context.getResources().getColor(R.color.month_date_selected_color));
		selectedPaint.setAntiAlias(true);
		dateTextPaint = new Paint();
		dateTextPaint.setColor(getResources().getColor(R.color.title_bar_background));
		dateTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.solor_size) * density);
		dateTextPaint.setAntiAlias(true);
		dateTextPaint.setTypeface(typeface);
		dateTextPaint.setFakeBoldText(true);

		selectedStrokePaint = new Paint();
		selectedStrokePaint.setStrokeWidth(1 * density);
		selectedStrokePaint.setColor(this.context.getResources().getColor(R.color.month_date_selected_color));
		selectedStrokePaint.setAntiAlias(true);
		selectedStrokePaint.setStyle(Paint.Style.STROKE);
		selectedStrokePaint.setTypeface(typeface);

		dotPaint = new Paint();
		dotPaint.setColor(this.context.getResources().getColor(R.color.month_week_text_color));
		dotPaint.setAntiAlias(true);
		dotPaint.setStyle(Paint.Style.FILL);

		dotRedPaint = new Paint();
		dotRedPaint.setColor(Color.parseColor("#50c81818"));
		dotRedPaint.setAntiAlias(true);
		dotRedPaint.setStyle(Paint.Style.FILL);

		weekTextPaint = new Paint();
		weekTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.solor_size) * density);
		weekTextPaint.setAntiAlias(true);
		weekTextPaint.setColor(this.context.getResources().getColor(R.color.month_week_text_color));
		weekTextPaint.setTypeface(typeface);
		weekTextPaint.setFakeBoldText(true);

		weekendTextPaint = new Paint();
		weekendTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.lunar_size) * density);
		weekendTextPaint.setAntiAlias(true);
		weekendTextPaint.setColor(Color.argb(255, 112, 116, 115));
		weekendTextPaint.setTypeface(typeface);
		lunarTextPaint = new Paint();
		lunarTextPaint.setColor(getResources().getColor(R.color.month_lunar_color));
		lunarTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.lunar_size) * density);
		lunarTextPaint.setAntiAlias(true);
		lunarTextPaint.setTypeface(typeface);

		// Paint for the "班" (duty day) marker text
		dutyTextPaint = new Paint();
		dutyTextPaint.setFakeBoldText(true);
		dutyTextPaint.setTextSize(10 * density);
		dutyTextPaint.setColor(Color.parseColor("#ff3535"));
		dutyTextPaint.setStrokeWidth(0 * density);
		dutyTextPaint.setStyle(Paint.Style.FILL);
		dutyTextPaint.setAntiAlias(true);
		dutyTextPaint.setTypeface(typeface);

		// Paint for the "休" (rest day) marker text
		restTextPaint = new Paint();
		restTextPaint.setFakeBoldText(true);
		restTextPaint.setTextSize(10 * density);
		restTextPaint.setColor(Color.parseColor("#25a337"));
		restTextPaint.setStrokeWidth(0 * density);
		restTextPaint.setStyle(Paint.Style.FILL);
		restTextPaint.setAntiAlias(true);
		restTextPaint.setTypeface(typeface);

		markFillPaint = new Paint();
		markFillPaint.setFakeBoldText(true);
		markFillPaint.setColor(Color.parseColor("#fff0f0"));
		markFillPaint.setStyle(Paint.Style.FILL);
		markFillPaint.setAntiAlias(true);
		markFillPaint.setTypeface(typeface);

		grayFillPaint = new Paint();
		grayFillPaint.setFakeBoldText(true);
		grayFillPaint.setColor(Color.parseColor("#f1f1f1"));
		grayFillPaint.setStyle(Paint.Style.FILL);
		grayFillPaint.setAntiAlias(true);
		grayFillPaint.setTypeface(typeface);
	}

	/**
	 * @param targetCalendar
	 *            month to show
	 * @param calendar
	 *            date to select, or null
	 */
	public void setupMonth(Context context, final Calendar targetCalendar, Calendar calendar) {
		// rowHeight is read again on each month change.
		this.displayMonth = (Calendar) targetCalendar.clone();
		this.rowHeight = StatusBarUtils.getRowHeight(context);
		updateCalendar(calendar);
	}

	/**
	 * Rebuilds everything that depends on the month or week start: grid start, row count, offsets,
	 * selection, labels, layout, marks and day types, then redraws.
	 */
	public void updateCalendar(Calendar calendar) {
		// From here on displayMonth always points at day 1, which selectDate relies on.
		displayMonth.set(Calendar.DAY_OF_MONTH, 1);
		this.weekRows = DateUtils.getWeekRows(this.displayMonth,this.firstDayOfWeek);
		this.gridStart = (Calendar) this.displayMonth.clone();
		this.leadingDays = 0;
		// This walks back to the first day of the week and counts the leading cells from the
		// previous month. A month starting on Wednesday (4) with firstDayOfWeek Monday (2) gives
		// leadingDays 2. firstDayOfWeek must be 1..7 or this never ends.
		while (this.gridStart.get(Calendar.DAY_OF_WEEK) != this.firstDayOfWeek) {
			this.gridStart.add(Calendar.DAY_OF_YEAR, -1);
			this.leadingDays++;
		}
		// The offset comes from the preference rather than firstDayOfWeek: Monday-first maps
		// Sunday (1) to 6 and other days to DAY_OF_WEEK - 2, so Wednesday (4) gives 2;
		// Sunday-first gives DAY_OF_WEEK - 1, so Wednesday gives 3.
		this.firstWeekdayOffset = this.displayMonth.get(Calendar.DAY_OF_WEEK);
		SharedPreferences sp = context.getSharedPreferences("first_day", Context.MODE_PRIVATE);
		int first = sp.getInt("first_day", 0);
		if (first == 0) {// Monday as first day
			if (this.firstWeekdayOffset == 1) {// Sunday
				this.firstWeekdayOffset = 6;
			} else {
				this.firstWeekdayOffset = this.firstWeekdayOffset - 2;
			}
		} else {
			this.firstWeekdayOffset = this.firstWeekdayOffset - 1;
		}
		// For example viewHeight 600, weekRows 5 and rowHeight 90 give 600 / 5 - 90 = 30 px above
		// each row.
		this.marginTop = viewHeight / this.weekRows - this.rowHeight;
		boolean isToday = isSameMonthAsToday(this.displayMonth);
		this.isCurrentMonth = isToday;
		// Without a requested date, the current month selects today and any other month selects
		// its first day.
		if (null == calendar) {
			if(isToday){
				selectDate(Calendar.getInstance());
			}else {
				selectDate(this.displayMonth);
			}
		} else {
			selectDate(calendar);
		}
		// The previous month's marks are dropped so they are not drawn on the new grid;
		// specialDayTypes is rebuilt synchronously below, while monthEvents arrives later in
		// LoadMarksTask.onPostExecute.
		monthEvents = null;
		specialDayTypes  = null;
		markedDays = null;
		// buildDayLabels must run before layoutCells, which measures dayNumbers and dayLabels to
		// centre them.
		buildDayLabels();
		layoutCells();
		new LoadMarksTask().execute();
		getSpecialDays();
		invalidate();
	}

	/**
	 * Fills one solar day number and one label per cell, with label priority rising from lunar day
	 * name, to solar term, to festival map, to lunar or solar festival, and records holiday and
	 * festival flags for colouring.
	 */
	private void buildDayLabels() {
		this.dayLabels = new String[this.weekRows * 7];
		this.dayNumbers = new String[this.weekRows * 7];
		holidayFlags = new boolean[this.weekRows * 7];
		festivalFlags = new boolean[this.weekRows * 7];
		CalendarProvider calendarProvider = new CalendarProvider();

		Calendar calendar = (Calendar) this.gridStart.clone();
		// Three counters advance together: first_day is the solar day of month, day1 the lunar day
		// and week_day the weekday, and each wraps on its own limit.
		int first_day = calendar.get(Calendar.DAY_OF_MONTH);
		int max_day = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		int week_day = calendar.get(Calendar.DAY_OF_WEEK) ;
		LunarCalendar lunarCalendar = new LunarCalendar(this.getContext());
		int sn_day[] = new int[2];
		// Two solar-term days for the displayed month, requested as indexes 2m and 2m+1 for
		// zero-based month m; March (2) asks for 4 and 5. Only the day of month is compared at the
		// check below.
		sn_day[0] = LunarCalendar.getSolarTermDay(this.displayMonth.get(Calendar.YEAR), (this.displayMonth.get(Calendar.MONTH) + 1) * 2 - 2);
		sn_day[1] = LunarCalendar.getSolarTermDay(this.displayMonth.get(Calendar.YEAR), (this.displayMonth.get(Calendar.MONTH) + 1) * 2 - 1);
		Map<String,String> jieri = lunarCalendar.getFestivalMap(this.displayMonth.get(Calendar.YEAR),this.displayMonth.get(Calendar.MONTH)+1);
		Map<String,String> jieri_chun = lunarCalendar.getExtraFestivalMap(this.displayMonth.get(Calendar.YEAR),this.displayMonth.get(Calendar.MONTH)+1);
		LunarDate lunarDate = new LunarDate(calendar);
		int day1 = lunarDate.getDay();
		int lunarMonth = lunarDate.getMonth();
		// Lunar month length, taken from the leap-month table when the grid start falls in a leap
		// month; day1 rolls over once it passes this.
		int max;
		if (lunarDate.isLeapMonth()){
			max = LunarDate.getLeapMonthDays(lunarDate.getYear());
		} else {
			max = LunarDate.getMonthDays(lunarDate.getYear(),lunarDate.getMonth()+1);
		}
		for (int index = 0; index < this.weekRows * 7; index++) {
			this.dayLabels[index] = "";
			this.dayNumbers[index] = String.valueOf(first_day);
			calendar.set(Calendar.DAY_OF_MONTH, first_day);
			String paint_str = "";
			// On lunar day 1 the label is the lunar month name, prefixed with "闰" for a leap
			// month; on other days it is the lunar day name.
			if (day1 == 1) { // first day of a lunar month shows the month name
				calendar.set(Calendar.DAY_OF_MONTH, first_day);
				lunarDate = new LunarDate(calendar);
				if (lunarDate.isLeapMonth()){
					paint_str = "闰" + lunarDate.toString();
				}else
					paint_str = lunarDate.toString();
			} else {
				paint_str = LunarDate.getDayName(day1);
			}
			if (first_day == sn_day[0] || first_day == sn_day[1]  ) { // solar term day
				int sn_year = calendar.get(Calendar.YEAR);
				int sn_month = calendar.get(Calendar.MONTH);
				int sn_d = first_day;
				String lunar_str = paint_str;
				paint_str =  lunarCalendar.getSolarTermName(sn_year, sn_month + 1, sn_d);
				// A solar-term name is used only when it is longer than one character; otherwise
				// the lunar label already built is kept.
				if(paint_str.length() > 1){
					festivalFlags[index] = true;
				} else {
					paint_str = lunar_str;
				}
			}else if(jieri.containsKey(LunarDateUtil.dateFormat.format(calendar.getTime()))) {
				paint_str = jieri.get(LunarDateUtil.dateFormat.format(calendar.getTime()));
				festivalFlags[index] = true;
			} else if(jieri_chun.containsKey(LunarDateUtil.dateFormat.format(calendar.getTime()))){
				paint_str = jieri_chun.get(LunarDateUtil.dateFormat.format(calendar.getTime()));
				festivalFlags[index] = true;
			}
			// A lunar festival longer than one character overrides every earlier label and marks a
			// holiday; on 1 January the solar festival text replaces it. Without one, a solar
			// festival longer than one character is used instead.
			String duty_string = calendarProvider.getLunarFestival(lunarMonth, day1, max);
			if (duty_string.length() > 1) {
				if ((calendar.get(Calendar.MONTH) + 1) == 1 && first_day == 1) {
					duty_string = calendarProvider.getSolarFestival( calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), first_day,week_day);
				}
				paint_str = duty_string;
				holidayFlags[index] = true;
			} else {
				duty_string = calendarProvider.getSolarFestival( calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), first_day,week_day);
				if (duty_string.length() > 1) {
					holidayFlags[index] = true;
					paint_str = duty_string;
				}
			}

			this.dayLabels[index] = paint_str;
			day1++; first_day++;week_day++;
			// Past the month end, the calendar moves to day 1 of the next month, so the walk runs
			// from the previous month's leading days through the display month into the trailing
			// days.
			if(first_day > max_day) {
				calendar.add(Calendar.MONTH,1);
				calendar.set(Calendar.DAY_OF_MONTH, 1);
				first_day= 1;
				max_day = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
			}
			// At a lunar month end the lunar date is recomputed from the current solar date rather
			// than counted on, which picks up the new month number, a leap month and its length.
			if(day1 > max) {
				calendar.set(Calendar.DAY_OF_MONTH, first_day);
				lunarDate = new LunarDate(calendar);
				day1 = lunarDate.getDay();
				lunarMonth = lunarDate.getMonth();
				if (lunarDate.isLeapMonth()){
					max = LunarDate.getLeapMonthDays(lunarDate.getYear());
				} else {
					max = LunarDate.getMonthDays(lunarDate.getYear(),lunarDate.getMonth()+1);
				}
			}
			// Calendar weekdays run 1 to 7, so 8 wraps back to 1.
			if(week_day > 7 ) {
				week_day = 1;
			}
		}
	}

	/**
	 * Computes the text, dot and marker positions of every cell.
	 */
	private void layoutCells() {
		// Computes every cell's text, dot and badge coordinates from gridPadding, the column
		// width, rowHeight and marginTop, and flags whether each cell belongs to the displayed
		// month.
		int month = this.displayMonth.get(Calendar.MONTH);
		Calendar calendar = (Calendar) this.gridStart.clone();// Date
		// With integer arithmetic marginTop * 3 / 3 equals marginTop, the top of the first row
		// band.
		int y =  this.marginTop * 3 / 3;
		this.dayTextX = new float[this.weekRows * 7];
		this.dayTextY = new float[this.weekRows * 7];
		this.lunarTextX = new float[this.weekRows * 7];
		this.lunarTextY = new float[this.weekRows * 7];
		this.dotCenterX = new float[this.weekRows * 7];
		this.dotCenterY = new float[this.weekRows * 7];
		this.inMonthFlags = new boolean[this.weekRows * 7];
		this.markerX = new float[this.weekRows * 7];
		this.markerY = new float[this.weekRows * 7];
		int idx = 0;
		float dayWidth = getRectWidth();
		for (int row = 0; row < this.weekRows; row++) {
			float x = this.gridPadding;
			for (int j = 0; j < 7; j++) {
				// Centres the number in its column: with a 146 px column and a 40 px wide text it
				// starts 53 px into the cell.
				this.dayTextX[idx] = x
						+ (dayWidth - this.dateTextPaint.measureText(this.dayNumbers[idx])) / 2.0F;
				// Since ascent is negative, (rowHeight - (descent + ascent)) / 2 is the baseline
				// that centres the text vertically; it is then raised by a sixth of the row and
				// moved down by the row top and the 33 dp offset also used in drawMonth,
				// handleSingleTap and onSizeChanged.
				this.dayTextY[idx] = (this.rowHeight - (this.dateTextPaint.descent() + this.dateTextPaint.ascent()))*0.5f- this.rowHeight /6.0f + y+ (int)(33 * density) ;
				this.lunarTextX[idx] = x + (dayWidth - this.lunarTextPaint.measureText(this.dayLabels[idx])) / 2.0F;
				// The lunar label sits 13 dp below the day number, and the event dot 7 dp below
				// the label.
				this.lunarTextY[idx] = this.dayTextY[idx] + 13 * density;

				this.dotCenterX[idx] = x + dayWidth / 2.0F;
				this.dotCenterY[idx] = this.lunarTextY[idx] + 7 * density;

				// Cells of the neighbouring months are flagged false and drawn in the dimmed colours.
				if (calendar.get(Calendar.MONTH) == month) {
					this.inMonthFlags[idx] = true;
				} else {
					this.inMonthFlags[idx] = false;
				}
				// The badge anchor is near the top-left corner of the cell, 3 dp in from the
				// column edge.
				this.markerX[idx] = x + 3 * density;
				this.markerY[idx] = y + 9 * density+ (int)(33 * density) ;
				calendar.add(Calendar.DATE, 1);
				x += dayWidth;
				idx ++;
			}
			y += this.marginTop + this.rowHeight;
		}
	}

	/**
	 * For example gridWidth 1064 and gridPadding 18 give (1064 - 36) / 7 ≈ 146.9 px per column.
	 */
	private float getRectWidth() {
		return (gridWidth - gridPadding * 2) * 1.0f / 7;
	}

	/**
	 * Whether a horizontal swipe is in progress.
	 */
	public boolean isScrolling() {
		// Needs both a scroll callback since the last release and the horizontal touch mode.
		return (this.scrolled) && ((touchMode & TOUCH_SCROLL_HORIZONTAL) != 0);
	}

	/**
	 * Called on detach; firstLayout is left false so a reattached view does not clamp again on its
	 * next draw.
	 */
	public void reset() {
		this.idle = true;
		this.firstLayout = false;
		this.scrolled = false;
	}

	// No-op
	private void clearScroll() {
	}

	public int getCurrentLine() {
		return this.currentLine;
	}

	public int getLineHeight() {
		return this.rowHeight;
	}

	public int getMarginTop() {
		return this.marginTop;
	}

	/**
	 * Centres a bitmap in the cell returned by getEmptyPosition, raised by 2 dp.
	 */
	private RectF centerBitmapInEmptyCell(Bitmap bmp) {
		int position = getEmptyPosition();
		RectF cell = getCellRect(position);
		float centerX = cell.centerX();
		float centerY = cell.centerY();

		return new RectF(centerX - bmp.getWidth()/2f, centerY - bmp.getHeight()/2f - 2 * density, centerX + bmp.getWidth()/2f, centerY + bmp.getHeight()/2f - 2 * density);
	}

	private RectF getCellRect(int position) {
		float dayWidth = getRectWidth();
		float top = this.marginTop * 3 / 3;
		// Row is position / 7 and column position % 7; position 9 is row 1, column 2, with top
		// marginTop + (marginTop + rowHeight).
		top += (this.marginTop + this.rowHeight) * (position / 7);
		float left = this.gridPadding + position % 7 * dayWidth;
		return new RectF(left, top, dayWidth + left, this.rowHeight + top);
	}

	/**
	 * Finds the first out-of-month cell whose left or right neighbour is in the month; 42 is
	 * returned when the loop finds none.
	 */
	private int getEmptyPosition() {
		for (int i = 0; i < inMonthFlags.length; i++) {
			if(!inMonthFlags[i] && ((i>0 && inMonthFlags[i-1]) || inMonthFlags[i+1])) {
				return i;
			}
		}
		return 42;
	}

	/**
	 * @param calendar
	 *            date to select
	 */
	public void setSelected(final Calendar calendar) {
		// A date in another month rebuilds the grid first, with that date as both month and
		// selection; selectDate then runs again on the current grid.
		if (!DateUtils.isSameMonth(calendar, this.displayMonth))
			setupMonth(getContext(), calendar, calendar);
		selectDate(calendar);
		invalidate();
	}

	public Calendar getSelected() {
		return this.selectedDate;
	}

	/**
	 * Each animator update stores the animated value in animatedFraction and redraws, growing the
	 * selection and badges.
	 */
	public void startAnimation() {
		AnimationHelper.start(getContext(),new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				animatedFraction = (float)animation.getAnimatedValue();
				invalidate();
			}
		});
	}

	/**
	 * Starts a new background load of event marks for displayMonth; results land in monthEvents
	 * when the task posts back.
	 */
	public void reloadMarks() {
		new LoadMarksTask().execute();
	}

	/**
	 * Every callback returns true so the detector keeps treating the gesture as handled, and each
	 * one forwards to a static helper on the outer view.
	 */
	public class GestureHandler extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent motionEvent) {
			MonthView.onDownGesture(MonthView.this, motionEvent);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent motionEvent1, MotionEvent motionEvent2, float velocityX, float velocityY) {
			MonthView.onFlingGesture(MonthView.this, motionEvent1, motionEvent2, velocityX, velocityY);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent motionEvent1, MotionEvent motionEvent2, float distanceX, float distanceY) {
			MonthView.onScrollGesture(MonthView.this, motionEvent1, motionEvent2, distanceX, distanceY);
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
			MonthView.onSingleTap(MonthView.this, motionEvent);
			return true;
		}
	}

	/**
	 * Quintic ease-out interpolator for the month slide animation.
	 */
	public class EaseOutInterpolator implements Interpolator {
		/**
		 * Quintic ease-out (t - 1)^5 + 1; at t = 0.5 it gives 0.96875. Once the pixels still to
		 * travel, (1 - result) times animationDistance, fall under 1, finishAnimation is called.
		 */
		@Override
		public float getInterpolation(float t) {
			float result = (float) (Math.pow(t - 1, 5) + 1);
			if ((1 - result) * MonthView.getAnimationDistance(MonthView.this) < 1.0f) {
				MonthView.finishAnimation(MonthView.this);
			}
			return result;
		}
	}

	/**
	 * A new touch starts in TOUCH_DOWN with no offset and no fling, so direction is decided again
	 * from scratch.
	 */
	public static void onDownGesture(MonthView view, MotionEvent motionEvent) {
		view.touchMode = TOUCH_DOWN;
		view.scrollX = 0;
		view.flingStarted = false;
		view.invalidate();
	}

	/**
	 * Prepares the next view with the neighbouring month.
	 *
	 * @param startX
	 *            positive for the previous month, otherwise the next month
	 */
	private boolean slideMonth(int startX) {
		// Loads the switcher's other view with the month before (positive startX) or after this
		// one; the returned flag is true when the following month was loaded.
		MonthView nextView = (MonthView) this.monthSwitcher.getNextView();
		nextView.displayMonth = (Calendar) this.displayMonth.clone();
		boolean toPrev = false;
		if (startX > 0) {
			toPrev = false;
			nextView.displayMonth.add(Calendar.MONTH, -1);
		} else {
			toPrev = true;
			nextView.displayMonth.add(Calendar.MONTH, 1);
		}
		// For the current month the neighbour gets today's date; updateCalendar resets it to day 1
		// and still selects today, since the month matches today.
		if (DateUtils.isSameMonth(Calendar.getInstance(), nextView.displayMonth))
			nextView.displayMonth = Calendar.getInstance();
		else
			nextView.displayMonth.set(Calendar.DAY_OF_MONTH, 1);
		refreshMonth(nextView);
		return toPrev;
	}

	// Update calendar before switch
	private void refreshMonth(MonthView view) {
		// A null selection makes updateCalendar select today or the month's first day.
		view.updateCalendar(null);
	}

	private boolean isSameMonthAsToday(Calendar calendar) {
		Calendar today = Calendar.getInstance();
		return (calendar.get(Calendar.YEAR) == today.get(Calendar.YEAR))
				&& (calendar.get(Calendar.MONTH) == today.get(Calendar.MONTH));
	}

	/**
	 * @param index
	 *            cell index counted from the grid start
	 */
	private boolean isTodayAt(int index) {
		// The cell's date is gridStart plus index days, compared with today field by field.
		Calendar today = Calendar.getInstance();
		Calendar calendar = (Calendar) this.gridStart.clone();
		calendar.add(Calendar.DATE, index);
		return (today.get(Calendar.YEAR) == calendar.get(Calendar.YEAR))
				&& (today.get(Calendar.MONTH) == calendar.get(Calendar.MONTH))
				&& (today.get(Calendar.DATE) == calendar.get(Calendar.DATE));
	}

	private void selectDate(Calendar calendar) {
		this.selectedDate = (Calendar) calendar.clone();
		int dayNumber = calendar.get(Calendar.DATE);
		int dayOfMonth = this.displayMonth.get(Calendar.DATE);
		this.selectedIndex = dayNumber - dayOfMonth + this.leadingDays;
		this.currentLine = this.selectedIndex / 7;
	}

	/**
	 * A horizontal fling always animates to a full month switch in the finger's direction, using
	 * velocityX for the duration; a vertical fling only resets the touch state.
	 */
	private void handleFling(MotionEvent start_Touch, MotionEvent end_Touch,
							 float velocityX, float velocityY) {
		clearScroll();
		int offset;
		this.flingStarted = true;
		if ((touchMode & TOUCH_SCROLL_HORIZONTAL) != 0) {
			offset = (int) end_Touch.getX() - (int) start_Touch.getX();
			animateScroll(offset >= 0 ? false : true, this.scrollX,this.viewWidth, velocityX);
		} else {
			// Flings that began before any direction was chosen are ignored here.
			if ((touchMode & TOUCH_SCROLL_VERTICAL) == 0) {
				return;
			}
			this.touchMode = 0;
			this.scrollX = 0;
		}
	}

	/**
	 * Static forwarders like this one let the inner listener classes reach the private handlers.
	 */
	public static void onFlingGesture(MonthView view,
									  MotionEvent start_Touch, MotionEvent end_Touch, float velocityX,
									  float velocityY) {
		view.handleFling(start_Touch, end_Touch, velocityX, velocityY);
	}

	/**
	 * Invoked by the interpolator when under one pixel of travel remains.
	 */
	public static void finishAnimation(MonthView view) {
		view.clearScroll();
	}

	/**
	 * @param start_Touch
	 *            startTouch
	 * @param end_Touch
	 *            endTouch
	 * @param distanceX
	 * @param distanceY
	 */
	private void handleScroll(MotionEvent start_Touch, MotionEvent end_Touch,float distanceX, float distanceY) {
		// Accumulates scroll totals, decides the gesture direction once, tracks the horizontal
		// offset and reloads the neighbour when the drag reverses.
		clearScroll();
		// Set on ACTION_DOWN, so the totals restart at zero with each gesture, and also after a
		// refused slide.
		if (this.scrollReset) {
			this.scrollReset = false;
			this.scrollAccumY = 0;
			this.scrollAccumX = 0;
		}
		// Accumulate scroll deltas
		this.scrollAccumX += distanceX;
		this.scrollAccumY += distanceY;
		int deltaX = (int) this.scrollAccumX;
		int deltaY = (int) this.scrollAccumY;
		// Decide scroll direction
		if (this.touchMode == TOUCH_DOWN) {
			int absX = Math.abs(deltaX);
			int absY = Math.abs(deltaY);
			this.swipeDirection = 0;
			// Horizontal needs more than a third of the vertical distance and more than
			// swipeThreshold pixels: 20 px across and 50 px down gives 60 > 50 and 20 > 16.
			if ((absX * 3) > absY) {
				if (absX > swipeThreshold) {
					// canSlide returns the range check result, so the slide starts only when it is
					// false; otherwise the totals are reset and the drag stays undecided.
					if (!this.canSlide(deltaX)) {
						this.touchMode = TOUCH_SCROLL_HORIZONTAL;
						this.scrollX = deltaX;
						// Load the neighbouring month into the next view
						slideMonth(-scrollX);
					} else {
						this.scrollReset = true;
					}
				}
			} else if (absY > 64) {
				this.touchMode = TOUCH_SCROLL_VERTICAL;
				if (this.container != null) {
					this.container.disallowParentIntercept();
				}
			}
		} else if ((this.touchMode & TOUCH_SCROLL_HORIZONTAL) != 0) {
			scrollX = deltaX;
			if (deltaX != 0) {
				int newSwipeDirection = 1;
				if (deltaX <= 0) {
					newSwipeDirection = -1;
				}
				if (swipeDirection == 0) {
					swipeDirection = newSwipeDirection;
				} else if (newSwipeDirection != swipeDirection) {
					if (!this.canSlide(this.scrollX)) {
						slideMonth(-this.scrollX);
						swipeDirection = newSwipeDirection;
					} else {
						this.scrollReset = true;
						this.scrollX = 0;
						this.swipeDirection = 0;
						this.touchMode = 1;
					}
				}
			}
		}
		// scrollY is held within 0..maxScrollY in vertical mode.
		if ((this.touchMode & TOUCH_SCROLL_VERTICAL) != 0) {
			if (this.scrollY < 0) {
				this.scrollY = 0;
			} else if (this.scrollY > this.maxScrollY) {
				this.scrollY = this.maxScrollY;
			}
		}
		this.scrolled = true;
		invalidate();
	}

	/**
	 * @param scroll_direction
	 * @return true when the neighbouring month in that direction is out of range
	 */
	private boolean canSlide(int scroll_direction) {
		// Dividing by the magnitude gives +1 or -1, so the argument must be non-zero; both callers
		// pass a value already checked to be non-zero.
		Calendar calendar = (Calendar) this.displayMonth.clone();
		calendar.add(Calendar.MONTH, scroll_direction / Math.abs(scroll_direction));
		return DateUtils.isOutOfRange(scroll_direction, calendar);
	}

	public static void onScrollGesture(MonthView view,
									   MotionEvent start_Touch, MotionEvent end_Touch, float distanceX,
									   float distanceY) {
		view.handleScroll(start_Touch, end_Touch, distanceX, distanceY);
	}

	/**
	 * The static setters return their argument, so a call can also be used as an expression.
	 */
	public static int setScrollOffsetX(MonthView view, int offset) {
		view.scrollX = offset;
		return offset;
	}

	/**
	 * Animates the "viewStartX" property and switches to the next view when done.
	 *
	 * @param scrollX
	 * @param viewWidth
	 * @param velocityX
	 */
	private View animateScroll(boolean scrollLeft, float scrollX, float viewWidth,float velocityX) {
		// Animates the offset from scrollX to a full width on the same side: viewWidth 1080 and
		// scrollX -300 give animationDistance 780 and a target of -1080.
		animating = true;
		animationDistance = viewWidth - Math.abs(scrollX);
		if(scrollX < 0){
			viewWidth *= -1;
		}
		// ObjectAnimator finds the setter by property name, so "viewStartX" calls setViewStartX on
		// every frame; renaming that method stops the slide.
		ObjectAnimator translate_view_x = ObjectAnimator
				.ofFloat(this, "viewStartX",
						new float[] { scrollX, viewWidth });
		// The duration comes from the remaining distance, the full width and the fling velocity,
		// which is 0 for a plain release.
		long duration = AnimationPresets.computeDuration(
				animationDistance,
				Math.abs(viewWidth), velocityX);
		translate_view_x.setDuration(duration);
		translate_view_x.setInterpolator(easeInterpolator);
		translate_view_x.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				// Both views are recentred and returned to TOUCH_NONE before showNext, so the
				// newly shown view starts without an offset.
				setScrollOffsetX(MonthView.this,0);
				setTouchMode(MonthView.this,0);
				MonthView viewChildAtNxt = (MonthView)(getViewSwitcher(MonthView.this).getNextView());
				setScrollOffsetX(viewChildAtNxt,0);
				setTouchMode(viewChildAtNxt,0);
				getViewSwitcher(MonthView.this).showNext();
				MonthView currentView = (MonthView) getViewSwitcher(MonthView.this).getCurrentView();
				if (currentView != null && (getDateListener(currentView) != null))
					getDateListener(currentView).onDateChanged(getSelectedDate(currentView), false);
				// Clearing animating lets onTouchEvent accept events again.
				MonthView.setAnimating(MonthView.this, false);
			}

			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		});
		translate_view_x.start();
		return null;
	}

	/**
	 * Truncates the animated float to whole pixels and redraws.
	 */
	public void setViewStartX(float dis_view_x) {
		this.scrollX = (int) dis_view_x;
		invalidate();
	}

	/**
	 * Only the upper bound is applied here.
	 */
	public void setViewStartY(int dis_view_y) {
		int max = this.maxScrollY;
		this.scrollY = dis_view_y > max ? max : dis_view_y;
		invalidate();
	}

	public static int setTouchMode(MonthView view, int offset) {
		view.touchMode = offset;
		return offset;
	}

	/**
	 * Rebuilds the grid with the new week start while keeping the selected date.
	 */
	public void setFirstDayType(int firstDay) {
		firstDayOfWeek = firstDay;
		updateCalendar(selectedDate);
	}

	public static AnimatedPageSwitcher getViewSwitcher(MonthView view) {
		return view.monthSwitcher;
	}

	public static float getAnimationDistance(MonthView view) {
		return view.animationDistance;
	}

	/**
	 * @param listener
	 *            ViewListener
	 */
	public void setOnDateChangedListener(LunarMonthView.OnDateChangeListener listener) {
		this.dateChangeListener = listener;
	}

	/**
	 * Used by the posted tap callback and the animation end handler; callers check for null before
	 * calling.
	 */
	public static LunarMonthView.OnDateChangeListener getDateListener(MonthView target) {
		return target.dateChangeListener;
	}

	/**
	 * @return Calendar
	 */
	public static Calendar getSelectedDate(MonthView vw) {
		return vw.selectedDate;
	}

	/**
	 * The animation end handler uses this to re-enable touches.
	 */
	public static boolean setAnimating(MonthView view, boolean offset) {
		view.animating = offset;
		return offset;
	}

	public static void onSingleTap(MonthView view,
								   MotionEvent start_Touch) {
		view.handleSingleTap(start_Touch);
	}

	/**
	 * Selects the tapped cell.
	 */
	private void handleSingleTap(MotionEvent start_Touch) {
		// Maps the tap point to a cell by walking row bands and fixed columns, selects that cell's
		// date and notifies the listener.
		if (!this.touchEnabled) {
			return;
		}
		// A tap during or right after a scroll is ignored until ACTION_UP clears scrolled.
		if (this.scrolled) {
			return;
		}
		int line_width =gridWidth;
		float line_width1 = (float)(line_width) * 1.0f/7;
		float height = marginTop * 3 / 3;
		int line = 0;
		// The same 33 dp top offset used in layout is removed before locating the row.
		float line_y = start_Touch.getY() - (int)(33 * density) ;
		// Walks down row bands: with marginTop 30 and rowHeight 90 a y of 250 passes 120, then
		// stops at 360, giving row 1.
		while (line_y > height + this.rowHeight) {
			height += this.marginTop + this.rowHeight;
			line++;
		}
		float y_grid = 0;
		int day = 0;
		float line_click_x = start_Touch.getX();
		// Columns here are gridWidth / 7 counted from the left edge, without gridPadding.
		while (line_click_x > line_width1 + y_grid) {
			y_grid += line_width1;
			day++;
		}
		int index = line * 7 + day;
		// Taps below the last row give indexes past the cell count and are ignored.
		if(index < this.inMonthFlags.length) {
			selectedIndex = index;
			currentLine = line;
			this.selectedDate = (Calendar) this.gridStart.clone();
			this.selectedDate.add(Calendar.DATE, this.selectedIndex);
			invalidate();
			this.selectedDate.get(Calendar.DATE);
			if (this.dateChangeListener != null) {
				// The listener call is posted, so it runs after this touch event has been handled,
				// with true to mark a user tap.
				Handler hd = new Handler();
				hd.post(new Runnable() {
					@Override
					public void run() {
						getDateListener(MonthView.this).onDateChanged(getSelectedDate(MonthView.this), true);
					}
				});
			}
		}
	}

	/**
	 * Feeds every event to the gesture detector and on release either snaps back, leaves a running
	 * fling alone, or commits a long enough horizontal drag with an animation.
	 */
	@Override
	@SuppressLint("ClickableViewAccessibility")
	public boolean onTouchEvent(MotionEvent event) {
		// Ignore touch input while animating
		if (this.animating)
			return false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// ACTION_DOWN requests fresh accumulators for the coming scroll callbacks.
			this.scrollReset = true;
			this.touchEnabled = true;
			this.gestureDetector.onTouchEvent(event);
			return true;
		case MotionEvent.ACTION_UP:
			this.scrollReset = false;
			this.gestureDetector.onTouchEvent(event);
			// With touch disabled the release only recentres the view.
			if (!this.touchEnabled) {
				this.touchEnabled = true;
				this.scrollX = 0;
				invalidate();
				return true;
			}
			if (this.flingStarted) {
				return true;
			}
			if (this.scrolled) {
				this.scrolled = false;
				invalidate();
			}
			// For example viewWidth 1080 sets columnWidth to 154 px; a release after 200 px slides
			// to the neighbour and one after 100 px snaps back.
			if ((this.touchMode & TOUCH_SCROLL_HORIZONTAL) != 0) {
				if (Math.abs(this.scrollX) > columnWidth) {
					animateScroll(this.scrollX > 0 ? true : false,
							this.scrollX, this.viewWidth,
							0);
				} else {
					invalidate();
					scrollX = 0;
				}
			}
			return true;
		case MotionEvent.ACTION_CANCEL: {
			this.gestureDetector.onTouchEvent(event);
			this.scrolled = false;
			return true;
		}
		case MotionEvent.ACTION_MOVE: {
			this.gestureDetector.onTouchEvent(event);
			return true;
		}
		}
		// Other actions, such as extra pointers, go to the detector and fall back to View handling
		// when it does not consume them.
		if (!this.gestureDetector.onTouchEvent(event)) {
			return super.onTouchEvent(event);
		}
		return true;
	}

	public static boolean[] setMonthEvents(MonthView view, boolean[] events) {
		view.monthEvents = events;
		return events;
	}

	public static Calendar getDisplayMonth(MonthView view) {
		return view.displayMonth;
	}

	/**
	 * Fills the day type of the first 42 cells, leading cells counted back from the 1st using the
	 * "first_day" preference; entries 42 to 51 stay 0 and draw no badge.
	 */
	public void getSpecialDays(){
		this.specialDayTypes = new int[52];
		CalendarProvider calendarProvider = new CalendarProvider();
		Calendar calendar = (Calendar) this.displayMonth.clone();
		calendar.set(Calendar.DATE, 1);
		int first_day = calendar.get(Calendar.DAY_OF_WEEK);
		// Leading cells are taken from the days before the first of the month
		Calendar calendar_day = (Calendar) calendar.clone();
		// Monday-first with the 1st on a Wednesday gives 2 leading cells, taken from the two days
		// before the 1st; cell 2 onward counts forward from the 1st.
		if(first_day > 0) {
			SharedPreferences sp = context.getSharedPreferences("first_day", Context.MODE_PRIVATE);
			int first = sp.getInt("first_day", 0);
			if (first == 0) {// Monday as first day
				if (first_day == 1) {// Sunday
					first_day = 6;
				} else {
					first_day = first_day - 2;
				}
			}else {
				first_day = first_day - 1;
			}
			calendar_day.add(Calendar.DATE, -first_day);
		}
		calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i=0;i<42;i++) {
			if(first_day > i) {
				this.specialDayTypes[i] = calendarProvider.getDayType(calendar_day);
				calendar_day.add(Calendar.DATE, 1);
			}else {
				this.specialDayTypes[i] = calendarProvider.getDayType(calendar);
				calendar.add(Calendar.DATE, 1);
			}
		}
	}

	/**
	 * Paints every cell in row order: selection or today outline, rest/duty tints and badges, then
	 * label and number in weekday or weekend colours, then event dots.
	 */
	private void drawMonth(Canvas canvas) {
		// Starts at the first row top plus the 33 dp offset used in layoutCells, so rectangles
		// line up with the stored text positions.
		int y =  this.marginTop * 3 / 3 + (int)(33 * density) ;
		SharedPreferences sp = context.getSharedPreferences("first_day", Context.MODE_PRIVATE);
		int isSundayBegin = sp.getInt("first_day",0);// non-zero: Sunday first
		int idx = 0;
		for (int row = 0; row < this.weekRows; row++) {
			for (int j = 0; j < 7; j++) {
				// Paints are shared between cells and the selected cell turns them white, so
				// colours are reset at the start of each cell.
				dateTextPaint.setColor(getResources().getColor(R.color.black));
				dotPaint.setColor(context.getResources().getColor(R.color.tip_color));
				if (holidayFlags[idx]) {
					lunarTextPaint.setColor(context.getResources().getColor(R.color.month_holiday_color));
				} else if (festivalFlags[idx]) {
					dateTextPaint.setColor(getResources().getColor(R.color.month_jieqi_color));
					lunarTextPaint.setColor(getResources().getColor(R.color.month_jieqi_color));
				} else {
					lunarTextPaint.setColor(getResources().getColor(R.color.month_lunar_color));
				}

				// week == 0 marks a weekend column
				int week = 1;
				if (isSundayBegin == 0 ) {
					if (j % 7 > 4) {
						week = 0;
					}
				}
				if (isSundayBegin != 0) {
					int weekDay = j % 7;
					if (weekDay == 6 || weekDay == 0) {
						week = 0;
					}
				}

				weekTextPaint.setColor(context.getResources().getColor(R.color.month_week_text_color));
				weekendTextPaint.setColor(context.getResources().getColor(R.color.month_week_text_color));
				float side = getRectWidth();
				// mWidth is half the side of the square highlight, taken from the smaller of
				// column width and row height less 1 dp.
				float s = Math.min(side, rowHeight);
				float mWidth = s * 0.5F - density;
				if (selectedIndex == idx) {
					// The selection square grows by animatedFraction on each side, and is filled
					// as well as stroked with the same paint.
					selectionRect.left = idx % 7 * side + gridPadding + side / 2.0F - mWidth + 2 * density - animatedFraction;
					selectionRect.top = rowHeight / 2.0F - mWidth + y - animatedFraction;
					selectionRect.right = selectionRect.left + 2 * mWidth + (animatedFraction * 2) - 4 * density;
					selectionRect.bottom = selectionRect.top + 2 * mWidth + (animatedFraction * 2);
					selectedPaint.setColor(context.getResources().getColor(R.color.month_date_selected_color));
					selectedPaint.setStyle(Paint.Style.STROKE);
					selectedPaint.setStrokeWidth(2 * density);
					canvas.drawRoundRect( selectionRect,10 * density,10 * density, selectedPaint);

					selectedPaint.setStyle(Paint.Style.FILL);
					canvas.drawRoundRect(selectionRect,10 * density,10 * density, selectedPaint);
					dateTextPaint.setColor(Color.WHITE);
					lunarTextPaint.setColor(Color.WHITE);
					dotPaint.setColor(Color.WHITE);
					weekTextPaint.setColor(Color.WHITE);
					weekendTextPaint.setColor(Color.WHITE);
				}else {
					if(inMonthFlags[idx]){
						// The today outline is only drawn when today lies in the displayed month
						// and is not the selected cell.
						if (isTodayAt(idx)) {
							selectionRect.left = idx % 7 * side + gridPadding + side / 2.0F - mWidth + 2 * density;
							selectionRect.top = rowHeight / 2.0F - mWidth + y;
							selectionRect.right = selectionRect.left + 2 * mWidth  - 4 * density;
							selectionRect.bottom = selectionRect.top + 2 * mWidth  ;
							canvas.drawRoundRect( selectionRect,10 * density,10 * density, selectedStrokePaint);

						}
					}
				}
				if (this.specialDayTypes != null){
					if (idx >= 0 && specialDayTypes.length > idx) {
						if (idx >= 0 && specialDayTypes.length > idx && specialDayTypes[idx] == 1) {
							// The light background tint is skipped on the selected cell so the
							// selection fill stays visible.
							if (selectedIndex != idx) {
								selectionRect.left = idx % 7 * side + gridPadding + side / 2.0F - mWidth + 2 * density;
								selectionRect.top = rowHeight / 2.0F - mWidth + y;
								selectionRect.right = selectionRect.left + 2 * mWidth  - 4 * density;
								selectionRect.bottom = selectionRect.top + 2 * mWidth ;
								if (!inMonthFlags[idx]) {
									markFillPaint.setColor(Color.parseColor("#1A698E6C"));
								} else {
									markFillPaint.setColor(Color.parseColor("#4D698E6C"));
								}
								canvas.drawRoundRect(selectionRect,10 * density,10 * density, markFillPaint);
							}
							float cellSize = Math.min(side, rowHeight);
							// The badge oval is 0.4 of the cell size less 1 dp minus 5 dp,
							// anchored at the marker position and growing with animatedFraction.
							float badgeSize = cellSize * 0.4F - density;
							RectF mark_rect = new RectF();
							mark_rect.left = this.markerX[idx] - 2 * density;
							mark_rect.top = this.markerY[idx] - 6 * density;
							mark_rect.right = mark_rect.left + badgeSize + animatedFraction * 2 - 5 * density;
							mark_rect.bottom = mark_rect.top +badgeSize + animatedFraction * 2  - 5 * density;

							Paint badgePaint = new Paint();
							badgePaint.setAntiAlias(true);
							if (!inMonthFlags[idx]) {
								badgePaint.setColor(Color.parseColor("#FEA39C"));
							} else {
								badgePaint.setColor(Color.parseColor("#ee4138"));
							}
							badgePaint.setStrokeWidth(1 * density);
							badgePaint.setStyle(Paint.Style.FILL);

							canvas.drawOval(mark_rect, badgePaint);
							if (!inMonthFlags[idx] && selectedIndex != idx) {
								restTextPaint.setColor(Color.parseColor("#ffffff"));
							} else {
								restTextPaint.setColor(Color.parseColor("#ffffff"));
							}
							int xmark = 4;
							canvas.drawText("休", markerX[idx], markerY[idx] + xmark * density, restTextPaint);
						} else if (idx >= 0 && this.specialDayTypes[idx] == 2) {
							if (selectedIndex != idx) {
								selectionRect.left = idx % 7 * side + gridPadding + side / 2.0F - mWidth + 2 * density;
								selectionRect.top = rowHeight / 2.0F - mWidth + y;
								selectionRect.right = selectionRect.left + 2 * mWidth  - 4 * density;
								selectionRect.bottom = selectionRect.top + 2 * mWidth ;
								canvas.drawRoundRect(selectionRect,10 * density,10 * density, grayFillPaint);
								if (!inMonthFlags[idx]) {
									dateTextPaint.setColor(Color.parseColor("#e6c4a1"));
								} else {
									dateTextPaint.setColor(getResources().getColor(R.color.main_color));
								}
							}
							float cellSize = Math.min(side, rowHeight);
							float badgeSize = cellSize * 0.4F - density;

							RectF mark_rect = new RectF();
							mark_rect.left = this.markerX[idx] - 2 * density;
							mark_rect.top = this.markerY[idx] - 6 * density;
							mark_rect.right = mark_rect.left + badgeSize + animatedFraction * 2 - 5 * density;
							mark_rect.bottom = mark_rect.top +badgeSize + animatedFraction * 2  - 5 * density;
							Paint badgePaint = new Paint();
							badgePaint.setAntiAlias(true);
							if (!inMonthFlags[idx]) {
								badgePaint.setColor(Color.parseColor("#CCb4b4b4"));
							} else {
								badgePaint.setColor(Color.parseColor("#6d6d6d"));
							}
							badgePaint.setStrokeWidth(1 * density);
							badgePaint.setStyle(Paint.Style.FILL);

							canvas.drawOval(mark_rect, badgePaint);
							if (!inMonthFlags[idx] && selectedIndex != idx) {
								dutyTextPaint.setColor(Color.parseColor("#ffffff"));
							} else {
								dutyTextPaint.setColor(Color.parseColor("#ffffff"));
							}
							int xmark = 4;
							canvas.drawText("班", markerX[idx], markerY[idx] + xmark * density, dutyTextPaint);
						}
					}
				}
				if (week == 0) {
					if (!inMonthFlags[idx] && selectedIndex != idx) {
						weekendTextPaint.setColor(context.getResources().getColor(R.color.no_this_month_week));
						weekTextPaint.setColor(context.getResources().getColor(R.color.no_this_month_week));
					}
					// Labels under day numbers 30 and 31 are moved 1 dp left.
					if (Integer.parseInt(dayNumbers[idx]) >= 30) {
						canvas.drawText(dayLabels[idx], lunarTextX[idx] - 1 * density, lunarTextY[idx], weekendTextPaint);
					} else {
						canvas.drawText(dayLabels[idx], lunarTextX[idx], lunarTextY[idx], weekendTextPaint);
					}
					canvas.drawText(dayNumbers[idx], dayTextX[idx], dayTextY[idx], weekTextPaint);
				} else {
					if (!inMonthFlags[idx] && selectedIndex != idx) {
						dateTextPaint.setColor(context.getResources().getColor(R.color.no_this_month));
						lunarTextPaint.setColor(context.getResources().getColor(R.color.no_this_month));
					}
					if (Integer.parseInt(dayNumbers[idx]) >= 30) {
						canvas.drawText(dayLabels[idx], lunarTextX[idx] - 1 * density, lunarTextY[idx], lunarTextPaint);
					} else {
						canvas.drawText(dayLabels[idx], lunarTextX[idx], lunarTextY[idx], lunarTextPaint);
					}
					canvas.drawText(dayNumbers[idx], dayTextX[idx], dayTextY[idx], dateTextPaint);
				}
				// Maps the cell to a day of the displayed month: with firstWeekdayOffset 2, cell 2
				// is day 1 and cells 0 and 1 give 0 and -1.
				int day = idx + 1 - firstWeekdayOffset;
				if (!inMonthFlags[idx]) {
					int current = Integer.parseInt(dayNumbers[idx]);
					// Leading cells have day ≤ 0 and trailing cells day above the month length, so
					// day < 10 picks previous-month marks and day > 20 next-month marks, both
					// indexed by the printed number.
					if (null != prevMonthEvents && prevMonthEvents.length > current && current > 0 && prevMonthEvents[current] && day < 10) {
						canvas.drawCircle(dotCenterX[idx], dotCenterY[idx], 2.2f * density, dotRedPaint);
					}
					if (null != nextMonthEvents && nextMonthEvents.length > current && current > 0 && nextMonthEvents[current] && day > 20) {
						canvas.drawCircle(dotCenterX[idx], dotCenterY[idx], 2.2f * density, dotRedPaint);

					}
				}
				// In-month cells show a dot when either the event marks or the rest-day marks hold
				// true for that day; both need 1 ≤ day < array length.
				if (null != monthEvents && monthEvents.length > day && day > 0 && monthEvents[day]) {
					canvas.drawCircle(dotCenterX[idx], dotCenterY[idx], 2.2f * density, dotPaint);

				} else if (null != markedDays && markedDays.length > day && day > 0 && markedDays[day]) {
					canvas.drawCircle(dotCenterX[idx], dotCenterY[idx], 2.2f * density, dotPaint);

				}
				idx ++;
			}
			y += this.marginTop + this.rowHeight;
		}
	}

	/**
	 * Loads event marks off the UI thread: rest-day marks, previous-month and next-month marks for
	 * the neighbour cells, and this month's marks, which are returned to onPostExecute.
	 */
	public class LoadMarksTask extends AsyncTask<Void, Void, boolean[]> {
		@Override
		public boolean[] doInBackground(Void... params) {
			Context context = MonthView.this.getContext();
			if (context == null)
				return null;
			// Without rest days for the month, an all-false array of 43 entries is used, so
			// drawMonth's lookups find no marks.
			if (DateUtils.hasRestDays(MonthView.getDisplayMonth(MonthView.this)))
				markedDays = RestDayLoader.load(context, MonthView.getDisplayMonth(MonthView.this), 0);
			else
				markedDays = new boolean[43];

			Calendar calendar = (Calendar) MonthView.getDisplayMonth(MonthView.this).clone();
			calendar.set(Calendar.DATE, 1);
			// The leading-cell count is computed the same way as in getSpecialDays, from the
			// "first_day" preference.
			int first_day = calendar.get(Calendar.DAY_OF_WEEK);
			Calendar calendar_day = (Calendar) calendar.clone();
			if(first_day > 0) {
				SharedPreferences sp = MonthView.this.context.getSharedPreferences("first_day", Context.MODE_PRIVATE);
				int first = sp.getInt("first_day", 0);
				if (first == 0) {// Monday as first day
					if (first_day == 1) {// Sunday
						first_day = 6;
					} else {
						first_day = first_day - 2;
					}
				}else {
					first_day = first_day - 1;
				}
				calendar_day.add(Calendar.DATE, -first_day);
			}
			Calendar calendar_next = (Calendar) MonthView.getDisplayMonth(MonthView.this).clone();
			calendar_next.set(Calendar.DATE,1);
			calendar_next.add(Calendar.MONTH,1);
			// A month starting in the first column has no leading cells, and the count passed
			// below is raised to 1.
			if (first_day == 0)
				first_day = 1;
			// Previous-month marks start at the first leading cell for that many days; next-month
			// marks cover the 1st to the 7th of the following month.
			prevMonthEvents = DayMarkProvider.getDayMarks(context, calendar_day, first_day, 0L);
			nextMonthEvents = DayMarkProvider.getDayMarks(context, calendar_next, 7, 0L);
			return DayMarkProvider.getMonthMarks(context, MonthView.getDisplayMonth(MonthView.this), 0L);
		}

		@Override
		public void onPostExecute(boolean[] result) {
			// A null result, returned when no context is available, leaves monthEvents unchanged.
			if (null != result) {
				MonthView.setMonthEvents(MonthView.this, result);
				invalidate();
			}
			super.onPostExecute(result);
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The view's handler is kept only on the first attach.
		if (handler == null)
			handler = this.getHandler();
	}

	@Override
	public void onDetachedFromWindow() {
		reset();
		super.onDetachedFromWindow();
	}

	@Override
	public void onSizeChanged(int viewWidth, int viewHeight, int width_old,int height_old) {
		this.viewWidth = viewWidth;
		// viewHeight excludes the 33 dp top offset, so updateCalendar spreads the rows over the
		// space below it.
		this.viewHeight = viewHeight - (int)(33 * density);
		columnWidth = viewWidth / 7;
		this.clampScroll(viewWidth, viewHeight);
	}

	/**
	 * @param width
	 * @param height
	 */
	private void clampScroll(int width, int height) {
		// Keeps scrollY no greater than maxScrollY.
		if (this.scrollY > this.maxScrollY) {
			this.scrollY = this.maxScrollY;
		}
	}

	/**
	 * TOUCH_SCROLL_VERTICAL and TOUCH_SCROLL_HORIZONTAL are distinct bits and are tested with a
	 * mask; TOUCH_DOWN is compared by equality.
	 */
	public static final int TOUCH_NONE = 0;
	public static final int TOUCH_DOWN = 1;
	public static final int TOUCH_SCROLL_VERTICAL = 32;
	public static final int TOUCH_SCROLL_HORIZONTAL = 64;
	/**
	 * Pixels the slide animation still has to cover when it starts, set by animateScroll and read
	 * by the interpolator.
	 */
	public float animationDistance = 0.0F;// 动画距离
}
