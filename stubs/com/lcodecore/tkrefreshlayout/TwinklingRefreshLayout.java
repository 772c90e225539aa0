// Stand-in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout), which no package registry
// serves: a FrameLayout around one scrolling child. Pulling down while the child is at its top,
// past the header height, starts a refresh; startRefresh() starts one from code and
// finishRefreshing() ends it.
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class TwinklingRefreshLayout extends FrameLayout {

    private View headerView;
    private int headerHeight = 64;
    private int maxHeadHeight = 100;
    private RefreshListenerAdapter listener;
    private boolean refreshing;
    private float downY;
    private boolean dragging;

    public TwinklingRefreshLayout(Context context) {
        super(context);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeaderView(View header) {
        if (headerView != null) {
            removeView(headerView);
        }
        headerView = header;
        header.setVisibility(GONE);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, dp(headerHeight)));
    }

    public void setHeaderHeight(int height) {
        headerHeight = height;
        if (headerView != null) {
            headerView.getLayoutParams().height = dp(height);
        }
    }

    public void setMaxHeadHeight(int height) {
        maxHeadHeight = height;
    }

    /**
     * Load-more is ignored here, unlike TwinklingRefreshLayout, which shows a footer and loads
     * more on a pull up when enabled.
     */
    public void setEnableLoadmore(boolean enable) {
    }

    /**
     * Also ignored, so the library's overscroll bounce at the ends of the list does not happen
     * here.
     */
    public void setEnableOverScroll(boolean enable) {
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Shows the header and tells the listener.
     */
    public void startRefresh() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        if (headerView != null) {
            headerView.setVisibility(VISIBLE);
            headerView.bringToFront();
        }
        if (listener != null) {
            listener.onRefresh(this);
        }
    }

    /**
     * Hides the header.
     */
    public void finishRefreshing() {
        if (headerView != null) {
            headerView.setVisibility(GONE);
        }
        if (refreshing) {
            refreshing = false;
            if (listener != null) {
                listener.onFinishRefresh();
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!refreshing && ev.getY() - downY > dp(8) && !contentCanScrollUp()) {
                    dragging = true;
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            return true;
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Unlike the library, where the header follows the finger, this stub judges the pull
            // only on release. With the default 64 and 100, a drag of at least dp(64) starts a
            // refresh.
            boolean pulled = dragging && Math.min(ev.getY() - downY, dp(maxHeadHeight)) >= dp(headerHeight);
            dragging = false;
            if (pulled && action == MotionEvent.ACTION_UP) {
                startRefresh();
            }
        }
        return true;
    }

    private boolean contentCanScrollUp() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView && child.canScrollVertically(-1)) {
                return true;
            }
        }
        return false;
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
