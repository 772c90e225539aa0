/*
 * Watches every touch the RecyclerView offers its item listeners: a GestureDetector turns a
 * completed tap into onItemClick, while DOWN, UP and CANCEL drive press and release. pressedView
 * keeps the row touched on DOWN, so the release goes to that row even if the finger has moved.
 * onInterceptTouchEvent always returns false, so the RecyclerView and its rows still scroll and
 * get the events.
 */
package app.weather;

import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports taps, presses and releases on the rows of a RecyclerView, without consuming the touch.
 */
public class RecyclerClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnClickCallback {
        void onItemClick(View v, int position);

        void onItemPressed(View v, int position);

        void onItemReleased(View v, int position);
    }

    public final OnClickCallback callback;
    public GestureDetector detector;
    public View pressedView;

    public RecyclerClickListener(OnClickCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean onInterceptTouchEvent(final RecyclerView rv, MotionEvent e) {
        // Built on the first event because the constructor has no Context; its tap handler
        // captures the RecyclerView of that first call.
        if (detector == null) {
            detector = new GestureDetector(rv.getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent ev) {
                    View child = rv.findChildViewUnder(ev.getX(), ev.getY());
                    if (child != null) {
                        // The position may be RecyclerView.NO_POSITION for a row being removed; it
                        // is passed on unchecked.
                        callback.onItemClick(child, rv.getChildAdapterPosition(child));
                    }
                    return true;
                }
            });
        }
        detector.onTouchEvent(e);
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            pressedView = rv.findChildViewUnder(e.getX(), e.getY());
            if (pressedView != null) {
                callback.onItemPressed(pressedView, rv.getChildAdapterPosition(pressedView));
            }
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && pressedView != null) {
            // Because the detector runs first in the same UP event, a tap reports pressed, then
            // click, then released, in that order.
            callback.onItemReleased(pressedView, rv.getChildAdapterPosition(pressedView));
            pressedView = null;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
