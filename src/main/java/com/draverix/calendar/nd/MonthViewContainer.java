/*
 * Shows a month grid inside an AnimatedPageSwitcher that holds two MonthView pages. To change
 * months it fills the page that is not shown and advances the switcher, sliding left or right when
 * animation is requested. init reads density, touch slop and the stored first-day preference
 * before it builds the pages, because each page is created with the first-day type and row height.
 * Settings such as the date listener, first-day type, marks and special days are pushed to both
 * pages. On touch down it asks the MonthScrollView parent not to intercept, and it reports heights
 * and a row threshold taken from the current page.
 */
package com.draverix.calendar.nd;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draverix.calendar.R;

import java.util.Calendar;

import app.calendar.scroll.AnimatedPageSwitcher;
import app.calendar.scroll.LunarMonthView;
import app.calendar.scroll.MonthScrollView;
import app.calendar.scroll.MonthView;

import app.feedback.StatusBarUtils;

/**
 * 包含一个仿制的ViewFlipper，辅助monthView完成月份间的切换。 包含用户对月的操作方法，以及处理与其上一层的MonthScrollView的交互，不包含对日的处理。
 * 
 */
public class MonthViewContainer extends RelativeLayout {
	/**
	 * Applied to this view in init through setId.
	 */
	public static final int VIEW_ID = 12;
	public static final String PREF_NAME_FIRST_DAY = "first_day";
	public static final String KEY_FIRST_DAY = "first_day";
	public static final int FIRST_DAY_SUNDAY = 0;
	public static final int FIRST_DAY_MONDAY = 1;
	
	public float touchStartY;
	public float touchStartX;

	public AnimatedPageSwitcher viewFlipper;
	public float density;
	public int touchSlop;
	public int pagerHeight;
	
	public TextView headerLeftView;
	public TextView headerCenterView;
	public TextView headerRightView;
	public MonthScrollView parent;
	public int firstDayType;//计算每个月1号的位置（周天星期一等。
	/**
	 * Horizontal slides measured against the view's own width, with no vertical movement;
	 * slideInFromRight, for example, starts one full width to the right and ends at rest. These
	 * are shared fields, and each month switch sets their duration to 500 ms before it uses them.
	 */
	public TranslateAnimation slideInFromRight = new TranslateAnimation(
			TranslateAnimation.RELATIVE_TO_SELF, 1.0f, 
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f, 
			TranslateAnimation.ABSOLUTE, 0.0f, 
			TranslateAnimation.ABSOLUTE, 0.0f);
	public TranslateAnimation slideOutToLeft = new TranslateAnimation(
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f, 
			TranslateAnimation.RELATIVE_TO_SELF, -1.0f, 
			TranslateAnimation.ABSOLUTE, 0.0f, 
			TranslateAnimation.ABSOLUTE, 0.0f);
	public TranslateAnimation  slideInFromLeft = new TranslateAnimation(
			TranslateAnimation.RELATIVE_TO_SELF, -1.0f, 
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f, 
			TranslateAnimation.ABSOLUTE, 0.0f, 
			TranslateAnimation.ABSOLUTE, 0.0f);
	public TranslateAnimation slideOutToRight = new TranslateAnimation(
			TranslateAnimation.RELATIVE_TO_SELF, 0.0f, 
			TranslateAnimation.RELATIVE_TO_SELF, 1.0f, 
			TranslateAnimation.ABSOLUTE, 0.0f, 
			TranslateAnimation.ABSOLUTE, 0.0f);
	/**
	 * Starts equal to pagerHeight; getMaxHeight returns it, while getMinHeight returns one row
	 * height of the current page.
	 */
	public int maxHeight;
	
    public MonthViewContainer(Context context) {
        super(context);
        init(context);
    }
    public MonthViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MonthViewContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
    private void initViews(Context context) {
    	// The switcher must exist before createMonthView runs, because every MonthView is
    	// constructed with it.
    	viewFlipper = new AnimatedPageSwitcher(context);
		// Two pages: the one on screen and the one that the next month switch fills.
		viewFlipper.addPage(createMonthView()); 
		viewFlipper.addPage(createMonthView());
		viewFlipper.getCurrentView().requestFocus();
		viewFlipper.setBackgroundColor(Color.TRANSPARENT);
		// The height comes from pagerHeight, which init computes before calling initViews.
		RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, pagerHeight);
		addView(viewFlipper, parms);
	
		this.setBackgroundResource(R.drawable.month_bottom_view_bg);
	}
    
    
	/**
	 * 初始化星期第一天， 名称放在SharedPreference里，读到的都是0和1，初始值是0(星期天开始)
	 * @param context
	 * @return 如果读出来的值是0，则firstDayType是2，否则是1
	 */
	private int loadFirstDayType(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME_FIRST_DAY,
				Context.MODE_PRIVATE);
		// A missing preference reads as FIRST_DAY_SUNDAY (0), which maps to 2.
		int t = pref.getInt(KEY_FIRST_DAY, FIRST_DAY_SUNDAY);
		if (t==FIRST_DAY_SUNDAY) {
			return 2;
		}
		return 1;
	}
	
    @SuppressLint("NewApi")
	private void init(Context context) {
        this.setId(VIEW_ID);
        // density turns the 40 dp strip added to pagerHeight below into pixels.
        density = getContext().getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // From here firstDayType holds 2 or 1, not the stored 0 or 1; it has to be loaded before
        // initViews, since every page is created with it.
        firstDayType = loadFirstDayType(context);
        // 40 dp plus six grid rows. For example, density 2 and 154 px rows give 80 + 924 =
        // 1004 px, and maxHeight starts at that value.
        pagerHeight = (int) (40 * density) + 6 * StatusBarUtils.getRowHeight(context);
        maxHeight = pagerHeight;
        initViews(context);
    }
	/**
	 * 创建一个供ViewFlipper使用的MonthView
	 * @return 新建的MonthView
	 */
    public View createMonthView() {
        MonthView monthView = new MonthView(getContext(), viewFlipper);
        monthView.setParent(this);
        // Pages start on the current date and get six rows of height, without the 40 dp that
        // pagerHeight adds.
        monthView.init(Calendar.getInstance(), firstDayType, 6 * StatusBarUtils.getRowHeight(getContext()));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        monthView.setLayoutParams(params);
        return monthView;
    }

	/**
	 * 跳到前一个月
	 * @param todayCalendar 前一个月的1号
	 * @param anim
	 */
	public void showPrevMonth(final Calendar todayCalendar, boolean anim) {
		// Only the page from getNextView is filled, with the calendar passed as both date
		// arguments; both directions advance with showNext, so the direction shows only through
		// the slideInFromLeft and slideOutToRight pair.
		getNextView().setupMonth(getContext(), todayCalendar, todayCalendar);
		if (anim) {
			slideInFromLeft.setDuration(500);
			slideOutToRight.setDuration(500);
			viewFlipper.setInAnimation(slideInFromLeft);
		    viewFlipper.setOutAnimation(slideOutToRight);
			viewFlipper.showNextAnimated();
		} else {
			// Without animation the page switches at once.
			viewFlipper.showNext();
		}
	}
	/**
	 * 跳到后一个月
	 * @param todayCalendar 后一个月的1号
	 * @param anim
	 */
	public void showNextMonth(final Calendar todayCalendar, boolean anim) {
		// Same steps as showPrevMonth, with the right-to-left animation pair.
		getNextView().setupMonth(getContext(), todayCalendar, todayCalendar);
		if (anim) {
			slideInFromRight.setDuration(500);
			slideOutToLeft.setDuration(500);
			viewFlipper.setInAnimation(slideInFromRight);
			viewFlipper.setOutAnimation(slideOutToLeft);
			viewFlipper.showNextAnimated();
		} else {
			viewFlipper.showNext();
		}
	}
	
	public void disallowParentIntercept() {
		parent.requestDisallowInterceptTouchEvent(false);
	}

    
	public MonthView getCurrentView() {
		return (MonthView)viewFlipper.getCurrentView();
	}
	public int getFirstDayType() {
		return firstDayType;
	}

	public int getLineHeight() {
		return ((MonthView)viewFlipper.getCurrentView()).getLineHeight();
	}
	
	public int getMaxHeight() {
		return maxHeight;
	}

	public int getMinHeight() {
		// Uses the current page's line height, the same value getLineHeight returns.
		return ((MonthView)viewFlipper.getCurrentView()).getLineHeight();
	}

	public MonthView getNextView() {
		return (MonthView)viewFlipper.getNextView();
	}
	
	public Calendar getSelectedDate() {
		return ((MonthView)viewFlipper.getCurrentView()).getSelected();
	}

	/**
	 * 根据当前选中行计算的阈值。
	 * @return
	 */
	public int getWeekThresHold() {
		MonthView monthView = (MonthView)viewFlipper.getCurrentView();
		int h = monthView.getMarginTop() - (monthView.getHeight() / 6 - getLineHeight())
                + monthView.getCurrentLine()
                * (getLineHeight() + monthView.getMarginTop());
		return h;
	}
	/**
	 * 更新当前页和下一页月视图的标记
	 */
	public void refreshMonthViews() {
		((MonthView)viewFlipper.getCurrentView()).reloadMarks();
		((MonthView)viewFlipper.getNextView()).reloadMarks();
	}
	/**
	 * 让当前页和下一页读取特殊节日。
	 */
	public void loadSpecialDays() {
		((MonthView)viewFlipper.getCurrentView()).getSpecialDays();
		((MonthView)viewFlipper.getNextView()).getSpecialDays();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction()==MotionEvent.ACTION_DOWN) {
			//禁用监听父窗口对触屏的拦截
			if (parent!=null) {
				// parent stays null until setParent is called, and then the parent's intercepting
				// is left as it is.
				parent.requestDisallowInterceptTouchEvent(true);
			}
		}
		// Always false, so the container never takes the gesture and touches go on to the
		// MonthView pages; it only changes the parent's behavior on ACTION_DOWN.
		return false;
	}

	/**
	 * 更改每周第一天是星期几
	 * @param firstDayType
	 */
	public void setFirstDayType(int firstDayType) {
		// The field and both pages are updated, so the hidden page already matches when it slides
		// in.
		this.firstDayType = firstDayType;
		((MonthView)viewFlipper.getCurrentView()).setFirstDayType(firstDayType);
		((MonthView)viewFlipper.getNextView()).setFirstDayType(firstDayType);
	}
    /**
     * Both pages get the same listener because either one may be current after a switch.
     */
    public void setOnDateChangedListener(LunarMonthView.OnDateChangeListener monthView) {
		((MonthView)viewFlipper.getCurrentView()).setOnDateChangedListener(monthView);
		((MonthView)viewFlipper.getNextView()).setOnDateChangedListener(monthView);
	}
	/**
	 * 设置父窗口
	 * @param monthView
	 */
	public void setParent(MonthScrollView monthView) {
		// Used by onInterceptTouchEvent and disallowParentIntercept.
		this.parent = monthView;
	}
	/**
	 * 更改选中的日期
	 * @param calendar
	 */
	public void setSelectedDate(Calendar calendar) {
		((MonthView)viewFlipper.getCurrentView()).setSelected(calendar);
	}
}
