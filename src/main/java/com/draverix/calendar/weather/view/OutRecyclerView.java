/*
 * A RecyclerView that decides whether to take a gesture from its children by the main direction of
 * movement since the finger went down. Horizontal moves, and moves with no dominant axis, are left
 * to the children; vertical moves are taken unless parentIntercept is set. Every event that
 * reaches the intercept check is first passed to the optional TouchEventListener. Down and up
 * events, and all other actions, also go through RecyclerView's own intercept logic.
 */
package com.draverix.calendar.weather.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import android.support.annotation.Nullable;

public class OutRecyclerView extends RecyclerView {

    /**
     * Each horizontal or tied move resets this to false before returning it, so those moves are
     * never intercepted here.
     */
    public boolean needIntercept = false;
    /**
     * When true, vertical moves are left to the children and the parent is asked not to intercept;
     * when false, this view takes them.
     */
    public boolean parentIntercept = false;
    public boolean touchHandled = false;
    /**
     * Position of the last ACTION_DOWN; each move is measured from here, not from the previous
     * move.
     */
    public float downX;
    public float downY;

    public OutRecyclerView(Context context) {
        super(context);
    }

    public OutRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public OutRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected static final int SCROLL_UP = 116;// t
    protected static final int SCROLL_LEFT = 108;// l
    protected static final int SCROLL_RIGHT = 114;// r
    protected static final int SCROLL_DOWN = 98;// b

    /**
     * Compares absolute deltas, with positive X to the right and positive Y downward; dx = 30, dy
     * = -10 gives SCROLL_RIGHT, dx = 5, dy = -20 gives SCROLL_UP, and equal magnitudes, including
     * no movement, give 100.
     */
    private int getDirection(float XMov, float YMov) {
        if (Math.abs(XMov) > Math.abs(YMov)) {
            return XMov > 0 ? SCROLL_RIGHT : SCROLL_LEFT;
        } else if (Math.abs(YMov) > Math.abs(XMov)) {
            return YMov > 0 ? SCROLL_DOWN : SCROLL_UP;
        } else {
            return 100;
        }
    }

    public void setNeedIntercept(boolean needIntercept) {
        this.needIntercept = needIntercept;
    }

    public void setScrollIntercept(boolean parentIntercept) {
        this.parentIntercept = parentIntercept;
    }

    public TouchEventListener touchListener;

    public void setTouchEventListener(TouchEventListener touchListener) {
        this.touchListener = touchListener;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        float curX = e.getX();
        float curY = e.getY();

        if (touchListener != null) {
            // The listener sees every event that reaches this method, before any decision; once
            // this view intercepts, later events go to onTouchEvent and no longer pass through
            // here.
            touchListener.dispatchTouch(e);
        }

        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = curX;
                downY = curY;
                break;
            case MotionEvent.ACTION_MOVE:
                int direction = getDirection(curX - downX, curY - downY);
                if (direction == SCROLL_RIGHT) {
                    setNeedIntercept(false);
                    return needIntercept;
                }
                if (direction == SCROLL_DOWN || direction == SCROLL_UP) {
                    if (!parentIntercept) {
                        // Lets ancestors intercept again, and returning true takes the rest of the
                        // gesture away from the children.
                        getParent().requestDisallowInterceptTouchEvent(false);
                        return true;
                    } else {
                        // Blocks ancestors from intercepting and leaves the vertical gesture to
                        // the children.
                        getParent().requestDisallowInterceptTouchEvent(true);
                        return false;
                    }
                }
                if (direction == SCROLL_LEFT) {
                    setNeedIntercept(false);
                    return needIntercept;
                }
                if (direction == 100) {
                    setNeedIntercept(false);
                    return needIntercept;
                }
                return needIntercept;
            case MotionEvent.ACTION_UP:
                break;
        }

        // Down and up also pass through here, so RecyclerView's own intercept state is still
        // updated.
        return super.onInterceptTouchEvent(e);
    }

    public interface TouchEventListener {
        void dispatchTouch(MotionEvent event);
    }

}
