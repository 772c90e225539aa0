/*
 * ScrollView that takes a gesture away from its children once the finger moves vertically past the
 * system touch slop, so vertical drags scroll it even when they start on a child.
 */
package com.draverix.calendar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class TopicScrollView extends ScrollView {
    public int downX;

    public int downY;

    public int touchSlop;

    public TopicScrollView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are stored so the measured distance is not shifted if the
                // view moves during the drag.
                downX = (int) event.getRawX();
                downY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int moveY = (int) event.getRawY();
                // Only vertical distance counts. Example: with a slop of 8 px, a press at y 300
                // and a move to y 310 give 10 > 8, so the gesture is intercepted. Below the slop,
                // the ScrollView's own check decides.
                if (Math.abs(moveY - downY) > touchSlop) {
                    return true;
                }
            default:
                break;
        }

        return super.onInterceptTouchEvent(event);
    }

    public TopicScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public TopicScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }
}
