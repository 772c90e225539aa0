/*
 * A vertical ScrollView that holds a month grid, an info panel and a weekday title row, and snaps
 * between two resting positions: scrollY 0 and getScrollRange. initViews builds the view tree once
 * and starts InfoLoadTask, which adds the CalendarView info panel later. Touch handling records
 * the start Y and velocity, then settleAfterTouch picks an edge on release. onScrollChanged
 * reports each change to scrollListener, toggles the week title and starts the settle poll, and
 * the poll calls snapToNearestEdge once scrolling has stopped. lastScrollTime is shared by
 * onScrollChanged and scrollSettleRunnable, with -1 meaning no poll is pending.
 */
package app.calendar.scroll;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewCompat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.draverix.calendar.R;
import com.draverix.calendar.nd.MonthViewContainer;

import java.util.Calendar;

import app.feedback.StatusBarUtils;
import app.news.NewsTabsView;
import app.util.BackgroundTask;

public class MonthScrollView extends ScrollView {
    public static final int MIN_FLING_DP = 400;

    public static final int VIEW_ID = 3888;

    /**
     * Set when a press lands while the view rests between the two edges. The rest of that gesture
     * is then swallowed and left unsettled.
     */
    public boolean consumingTouch;
    public float density;
    public CalendarView infoContainer;
    public int infoHeight;
    /**
     * Time of the latest scroll change in milliseconds, or -1 when no settle poll is queued.
     */
    public long lastScrollTime;
    public int maxFlingVelocity;
    public int minFlingVelocity;
    public MonthViewContainer monthView;
    public LinearLayout monthLayout;
    /**
     * One-shot listener, called and cleared the first time the scroll reaches getScrollRange.
     */
    public ScrollListener pendingListener;
    public long scrollCheckDelay;
    public ScrollListener scrollListener;
    public Runnable scrollSettleRunnable;
    public int screenHeight;
    public boolean showingWeekTitle;
    public int statusBarHeight;
    public float touchStartY;
    public NewsTabsView viewPager;
    public Typeface typeface;
    public LinearLayout weekTitleRow;
    public VelocityTracker velocityTracker;
    public FragmentManager fragmentManager;

    public MonthScrollView(Context context, FragmentManager fragmentManager) {
        super(context);
        this.showingWeekTitle = false;
        this.scrollCheckDelay = 100;
        this.lastScrollTime = -1;
        this.scrollListener = null;
        // Snaps to an edge once no scroll change has happened for 100 ms
        this.scrollSettleRunnable = new Runnable() {

            @Override
            public void run() {
                // lastScrollTime is set back to -1 before snapping, so the scroll changes made by
                // the snap queue a new poll. Once the view rests on an edge, that poll snaps to
                // where it already is and the cycle ends.
                if ((System.currentTimeMillis() - MonthScrollView.this.lastScrollTime) > 100) {
                    MonthScrollView.this.lastScrollTime = -1;
                    MonthScrollView.snapOnSettle(MonthScrollView.this);
                }
                else {
                    MonthScrollView.this.postDelayed(MonthScrollView.this.scrollSettleRunnable, MonthScrollView.this.scrollCheckDelay);
                }
            }
        };
        this.pendingListener = null;
        this.consumingTouch = false;
        setId(VIEW_ID);
        this.fragmentManager = fragmentManager;
        this.initViews(context);
    }

    public static void snapOnSettle(MonthScrollView monthScrollView) {
        monthScrollView.snapToNearestEdge();
    }

    public static long getLastScrollTime(MonthScrollView monthScrollView) {
        return monthScrollView.lastScrollTime;
    }

    public static long setLastScrollTime(MonthScrollView monthScrollView, long value) {
        monthScrollView.lastScrollTime = value;
        return value;
    }

    public static long getScrollCheckDelay(MonthScrollView monthScrollView) {
        return monthScrollView.scrollCheckDelay;
    }

    /**
     * Picks an edge after a gesture this view did not swallow, using velocity in px/s capped at
     * maxFlingVelocity. Nothing is done if the view already rests at 0 or at the range or beyond.
     */
    private void settleAfterTouch(float touchY) {
        if ((this.getScrollY() <= 0) || (this.getScrollY() >= this.getScrollRange())) {
            this.velocityTracker.clear();
            return;
        }
        this.velocityTracker.computeCurrentVelocity(1000, this.maxFlingVelocity);
        int yVelocity = (int) this.velocityTracker.getYVelocity();
        boolean shouldExpand = true;
        // A fast fling decides the direction; otherwise the drag distance does
        if (Math.abs(yVelocity) > this.minFlingVelocity) {
            // A positive velocity means the finger moved down, which collapses the view to 0; a
            // fast upward fling expands it.
            if (yVelocity >= 0) {
                shouldExpand = false;
            }
        }
        else {
            // Example with screenHeight 1920: the threshold is about 274 px. Dragging up 300 px
            // gives delta -300, which is past the threshold, so the view expands. Dragging down
            // 100 px is not past the threshold, so the view stays expanded.
            float threshold = this.screenHeight / 7.0F;
            float delta = touchY - this.touchStartY;
            if (delta > 0) {
                shouldExpand = !(Math.abs(delta) > threshold);
            }
            else {
                shouldExpand = Math.abs(delta) > threshold;
            }
        }
        this.velocityTracker.clear();
        final boolean expand = shouldExpand;
        // Posted to the next animation frame, so it runs after super.onTouchEvent has handled this
        // up or cancel event.
        ViewCompat.postOnAnimation(this, new Runnable() {

            @Override
            public void run() {
                if (expand) {
                    MonthScrollView.this.smoothScrollTo(0, MonthScrollView.this.getScrollRange());
                }
                else {
                    MonthScrollView.this.smoothScrollTo(0, 0);
                }
            }
        });
    }

    private boolean fullScrollBase(int direction) {
        return super.fullScroll(direction);
    }

    /**
     * Reads the stored "first_day" preference: 0 maps to Calendar.MONDAY (2) and any other value
     * to Calendar.SUNDAY. addWeekTitle chooses its label order from this result.
     */
    private int getFirstDayOfWeek(Context context) {
        int firstDay = context.getSharedPreferences("first_day", 0).getInt("first_day", 0);
        if (firstDay == 0) {
            return 2;
        }
        return Calendar.SUNDAY;
    }

    private void initViews(Context context) {
        this.density = context.getResources().getDisplayMetrics().density;
        this.typeface = Typeface.createFromAsset(context.getAssets(), "fonts/source_han_serif_medium.otf");
        // Mode 2 is OVER_SCROLL_NEVER.
        ViewCompat.setOverScrollMode(this, 2);
        this.setFadingEdgeLength(0);
        this.setVerticalFadingEdgeEnabled(false);
        this.setVerticalScrollBarEnabled(false);
        this.setSmoothScrollingEnabled(true);
        this.setFillViewport(true);
        this.setFocusableInTouchMode(true);
        this.setFocusable(true);
        this.statusBarHeight = StatusBarUtils.getStatusBarHeight(context);
        this.screenHeight = StatusBarUtils.getScreenHeight(context);
        this.weekTitleRow = new LinearLayout(context);
        this.weekTitleRow.setOrientation(LinearLayout.VERTICAL);
        this.addWeekTitle(context, this.weekTitleRow);
        this.monthLayout = new LinearLayout(context);
        this.monthLayout.setFocusable(true);
        this.monthLayout.setFocusableInTouchMode(true);
        this.monthLayout.setOrientation(LinearLayout.VERTICAL);
        this.monthLayout.removeAllViews();
        this.monthView = new MonthViewContainer(context);
        this.monthView.setPadding(
                (int) (5 * this.density),
                (int) (this.density * 5),
                (int) (this.density * 5),
                (int) (15 * this.density));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        this.monthLayout.addView(this.monthView, params);
        this.monthLayout.setGravity(Gravity.CENTER);
        this.monthLayout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
        // Runs with monthLayout as its parameter. infoContainer stays null until the task's
        // onPostExecute adds the CalendarView, so bindCalendar and updateInfo depend on that
        // having happened.
        MonthScrollView.InfoLoadTask infoTask = new MonthScrollView.InfoLoadTask(context, false);
        infoTask.execute(this.monthLayout);
        RelativeLayout root = new RelativeLayout(context);
        root.addView(this.monthLayout, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        // Added after monthLayout without position rules, so the title row sits at the top of the
        // RelativeLayout and is drawn over the month grid.
        root.addView(this.weekTitleRow, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        this.removeAllViews();
        this.addView(root, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        ViewConfiguration config = ViewConfiguration.get(context);
        // MIN_FLING_DP is converted to pixels; for example, density 3 gives 1200 px/s.
        this.minFlingVelocity = (int) (MIN_FLING_DP * context.getResources().getDisplayMetrics().density);
        this.maxFlingVelocity = config.getScaledMaximumFlingVelocity();
    }

    /**
     * Used at each press, so the velocity measured at release covers only the current gesture.
     */
    private void resetVelocityTracker() {
        if (this.velocityTracker == null) {
            this.velocityTracker = VelocityTracker.obtain();
        }
        else {
            this.velocityTracker.clear();
        }
    }

    private void ensureVelocityTracker() {
        if (this.velocityTracker == null) {
            this.velocityTracker = VelocityTracker.obtain();
        }
    }

    /**
     * Rebuilds parent's contents: the parent is cleared, then gets a 38dp row of seven equally
     * weighted labels and a 1px divider inset 5dp on each side. The label order follows
     * getFirstDayOfWeek. The two labels compared below use month_week_text_color and all the
     * others use text_color.
     */
    private void addWeekTitle(Context context, ViewGroup parent) {
        LinearLayout weekRow = new LinearLayout(context);
        weekRow.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                (int) (this.density * 38));
        rowParams.gravity = Gravity.CENTER;
        weekRow.setLayoutParams(rowParams);
        weekRow.setPadding((int) (12 * this.density),
                (int) (15 * this.density),
                (int) (12 * this.density),
                0);
        weekRow.setBackgroundResource(R.drawable.week_title_bg);
        String[] labels = this.getFirstDayOfWeek(context) == 2
                ? new String[]{"\u5468\u4e00", "\u5468\u4e8c", "\u5468\u4e09", "\u5468\u56db", "\u5468\u4e94",
                "\u5468\u516d", "\u5468\u65e5"}
                : new String[]{"\u5468\u65e5", "\u5468\u4e00", "\u5468\u4e8c", "\u5468\u4e09", "\u5468\u56db",
                "\u5468\u4e94", "\u5468\u516d"};
        for (String labelText : labels) {
            TextView label = new TextView(context);
            label.setIncludeFontPadding(false);
            LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
                    -1, -2);
            labelParams.weight = 0.1F;
            label.setTextSize(13);
            label.setText(labelText);
            if (labelText.equals("\u5468\u516d") || labelText.equals("\u5468\u65e5")) {
                label.setTextColor(getResources().getColor(
                        R.color.month_week_text_color));
            }
            else {
                label.setTextColor(getResources().getColor(
                        R.color.text_color));
            }
            label.setTypeface(this.typeface);
            label.setLayoutParams(labelParams);
            label.setGravity(Gravity.CENTER);
            weekRow.addView(label);
        }
        parent.removeAllViews();
        parent.addView(weekRow);
        RelativeLayout divider = new RelativeLayout(context);
        divider.setBackgroundColor(context.getResources().getColor(
                R.color.month_line_color));
        RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, 1);
        dividerParams.leftMargin = (int) (this.density * 5);
        dividerParams.rightMargin = (int) (this.density * 5);
        parent.addView(divider, dividerParams);
    }

    private void recycleVelocityTracker() {
        if (this.velocityTracker != null) {
            this.velocityTracker.recycle();
            this.velocityTracker = null;
        }
    }

    private void resetScrollState() {
    }

    /**
     * Example with density 3 and a 72 px status bar: the threshold is 72 + 270 = 342. scrollY 400
     * scrolls to the range, scrollY 200 scrolls to 0, and scrollY 0 leaves the view unchanged.
     */
    private void snapToNearestEdge() {
        int headerThreshold = StatusBarUtils.getStatusBarHeight(this.getContext()) + (int) (this.density * 90);
        if ((this.getScrollY() > headerThreshold) && (this.getScrollY() <= this.getScrollRange() + (int) (this.density * 90))) {
            this.smoothScrollTo(0, this.getScrollRange());
        }
        else if ((this.getScrollY() > 0) && (this.getScrollY() <= headerThreshold)) {
            this.smoothScrollTo(0, 0);
        }
    }

    @Override
    public void fling(int velocityY) {
        super.fling(velocityY);
    }

    @Override
    public boolean fullScroll(int direction) {
        return this.fullScrollBase(direction);
    }

    public CalendarView getInfoContainer() {
        return this.infoContainer;
    }

    /**
     * Uses the screen height minus the status bar as the expanded position, not the child's
     * measured height.
     */
    public int getScrollRange() {
        return this.screenHeight - this.statusBarHeight;
    }

    public int getWASHeight() {
        return (int) (this.density * 10.5);
    }

    public boolean isAtTop() {
        return this.getScrollY() <= 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Action 0 is ACTION_DOWN. The start Y and a fresh velocity sample are recorded here so
        // they exist even if a child handles the rest of the gesture.
        if (ev.getAction() == 0) {
            this.touchStartY = ev.getY();
            this.resetVelocityTracker();
            this.velocityTracker.addMovement(ev);
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        this.resetVelocityTracker();
        if (this.scrollListener != null) {
            this.scrollListener.onOverScrolled2(scrollX, scrollY, clampedX, clampedY);
        }
    }

    @Override
    public void onScrollChanged(int left, int top, int oldLeft, int oldTop) {
        super.onScrollChanged(left, top, oldLeft, oldTop);
        int range = this.getScrollRange();
        if (this.scrollListener != null) {
            this.scrollListener.onScrollPosition(left, top, oldLeft, oldTop);
            this.scrollListener.onSnapStateChanged(top >= range);
            // The title row counts as shown only once the scroll passes the month view's week
            // threshold. At 0 it is always reported as hidden.
            if ((top < this.monthView.getWeekThresHold()) || (top == 0)) {
                this.showingWeekTitle = false;
                this.scrollListener.onWeekTitleToggled(false);
            }
            else {
                this.scrollListener.onWeekTitleToggled(true);
                this.showingWeekTitle = true;
            }
        }
        if (top >= range && this.pendingListener != null) {
            this.pendingListener.onScrollPosition(left, top, oldLeft, oldTop);
            this.pendingListener = null;
        }
        // Only the first change after a quiet period queues the poll; later changes just move the
        // timestamp forward.
        if (this.lastScrollTime == -1) {
            this.resetScrollState();
            this.postDelayed(this.scrollSettleRunnable, this.scrollCheckDelay);
        }
        this.lastScrollTime = System.currentTimeMillis();
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        this.ensureVelocityTracker();
        this.velocityTracker.addMovement(event);
        // Actions 1 and 3 are ACTION_UP and ACTION_CANCEL. A press that starts mid-range returns
        // true without passing any event to super, so the gesture neither scrolls nor settles.
        if (event.getAction() == 0 &&  this.getScrollY() > 0 && this.getScrollY() < this.getScrollRange()) {
            this.consumingTouch = true;
            return true;
        }
        if (event.getAction() == 1 || event.getAction() == 3) {
            if (!this.consumingTouch) {
                this.settleAfterTouch(event.getY());
            }

            this.consumingTouch = false;
        }
        else if (this.consumingTouch) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    public void bindCalendar(Calendar calendar) {
        this.infoContainer.onDateChanged(calendar);
        this.infoContainer.setDate(calendar);
    }
    public void updateInfo(Calendar calendar) {
        this.infoContainer.showDate(calendar);
    }
    public void refreshWeekTitle(Context context) {
        if (this.weekTitleRow != null) {
            this.addWeekTitle(context, this.weekTitleRow);
        }
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // The tracker is released when a child takes over the gesture. ensureVelocityTracker in
        // onTouchEvent obtains a new one the next time it is needed.
        if (disallowIntercept) {
            this.recycleVelocityTracker();
        }
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    /**
     * Stores the given height minus 33dp.
     */
    public void setInfoHeight(int height) {
        this.infoHeight = height - (int) (33 * this.density);
    }

    public void setOnScrollChangedListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    public void setViewPagerPos(int item) {
        if (this.viewPager != null) {
            this.viewPager.setCurrentItem(item);
        }
    }

    /**
     * doInBackground only passes its ViewGroup argument through. onPostExecute creates the
     * CalendarView, assigns infoContainer and appends the view under the month view.
     */
    public class InfoLoadTask extends BackgroundTask<Object, Void, ViewGroup> {

        public Context context;

        public InfoLoadTask(Context context, boolean enabled) {
            super(context);
            this.context = context;
            this.setCancelable(true);
            this.setDefaultResult(Boolean.FALSE);
            this.setShowDialog(enabled);
        }

        @Override
        public final void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public final ViewGroup doInBackground(Object ... params) {
            return (ViewGroup)params[0];
        }

        @Override
        public final void onPostExecute(ViewGroup parent) {
            super.onPostExecute(parent);
            infoContainer = new CalendarView(this.context);
            parent.addView(infoContainer, new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * onScrollChanged calls onScrollPosition, then onSnapStateChanged (true once top reaches the
     * range), then onWeekTitleToggled for every change. onOverScrolled2 is called from
     * onOverScrolled.
     */
    public interface ScrollListener {
        void onOverScrolled2(int scrollX, int scrollY, boolean clampedX, boolean clampedY);
        void onWeekTitleToggled(boolean show);
        void onScrollPosition(int left, int top, int oldLeft, int oldTop);
        void onSnapStateChanged(boolean expanded);
    }
}
