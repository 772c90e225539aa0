/*
 * Watches vertical drags over a list, turns a drag at an end the list can't scroll past into a
 * pull, and on release past a fixed distance shows a spinner and tells the listener.
 * onInterceptTouchEvent decides whether a drag becomes a pull, and onTouchEvent then consumes the
 * rest of that gesture. setRefreshing places the spinner using the pull still recorded. The
 * refreshing flag blocks new pulls until the caller clears it with setRefreshing(false).
 */
package com.draverix.calendar.view.swipe2refresh;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Pull-to-refresh around a scrolling list. Pulling down at the top of the list refreshes with
 * RefreshMode.TOP, pulling up at its end with RefreshMode.BOTTOM, as far as the direction allows.
 * A spinner shows at that end while refreshing.
 */
public class SwipeRefreshLayout extends FrameLayout
{
	/**
	 * Called once per pull released past the trigger distance, after the spinner is shown, with
	 * the end that was pulled.
	 */
	public interface OnRefreshListener
	{
		void onRefresh(RefreshMode mode);
	}

	/**
	 * Allowed ends; only TOP unless setDirection changes it.
	 */
	private RefreshMode direction = RefreshMode.TOP;
	private OnRefreshListener listener;
	private boolean refreshing;
	/**
	 * End pulled in the current gesture, or null when none. It is set in onInterceptTouchEvent and
	 * cleared on down, up and cancel.
	 */
	private RefreshMode pulling;
	private float downY;
	private final int touchSlop;
	/**
	 * 64 dp in pixels; a release must land farther than this from the down point to trigger a
	 * refresh.
	 */
	private final int triggerDistance;
	private final ProgressBar progress;

	public SwipeRefreshLayout(Context context)
	{
		this(context, null);
	}

	public SwipeRefreshLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		triggerDistance = (int) (64 * context.getResources().getDisplayMetrics().density);
		// The spinner is itself a child, which is why target() has to skip it when looking for the
		// list.
		progress = new ProgressBar(context);
		progress.setIndeterminate(true);
		progress.setVisibility(View.GONE);
		int size = (int) (36 * context.getResources().getDisplayMetrics().density);
		addView(progress, new LayoutParams(size, size, Gravity.CENTER_HORIZONTAL | Gravity.TOP));
	}

	public void setDirection(RefreshMode direction)
	{
		this.direction = direction;
	}

	public void setOnRefreshListener(OnRefreshListener listener)
	{
		this.listener = listener;
	}

	public void setColorSchemeColors(int... colors)
	{
		// Only the first colour is used, tinting the indeterminate drawable; an empty call changes
		// nothing.
		if (colors.length > 0 && progress.getIndeterminateDrawable() != null)
		{
			progress.getIndeterminateDrawable().setColorFilter(colors[0], PorterDuff.Mode.SRC_IN);
		}
	}

	public boolean isRefreshing()
	{
		return refreshing;
	}

	public void setRefreshing(boolean refreshing)
	{
		this.refreshing = refreshing;
		if (!refreshing)
		{
			progress.setVisibility(View.GONE);
			return;
		}
		LayoutParams lp = (LayoutParams) progress.getLayoutParams();
		// The spinner goes to the bottom only when the recorded pull is BOTTOM, and to the top
		// otherwise, including when no pull is in progress.
		lp.gravity = Gravity.CENTER_HORIZONTAL | (pulling == RefreshMode.BOTTOM ? Gravity.BOTTOM : Gravity.TOP);
		progress.setLayoutParams(lp);
		progress.setVisibility(View.VISIBLE);
		// Keeps the spinner drawn above the list, which may have been added after it.
		progress.bringToFront();
	}

	/** The list: the first child other than the spinner. */
	private View target()
	{
		for (int i = 0; i < getChildCount(); i++)
		{
			if (getChildAt(i) != progress)
			{
				return getChildAt(i);
			}
		}
		return null;
	}

	private boolean allows(RefreshMode mode)
	{
		return direction == RefreshMode.BOTH || direction == mode;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		View target = target();
		// While disabled or refreshing, nothing is intercepted and the list scrolls normally.
		if (!isEnabled() || refreshing || target == null)
		{
			return false;
		}
		switch (ev.getActionMasked())
		{
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				// Clears any pull left from an earlier gesture.
				pulling = null;
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = ev.getY() - downY;
				// A drag becomes a pull only past the touch slop, at an allowed end, and where the
				// list can't scroll further. For example, a 20 px downward drag with a slop of 8
				// at the top of the list gives TOP.
				if (dy > touchSlop && allows(RefreshMode.TOP) && !target.canScrollVertically(-1))
				{
					pulling = RefreshMode.TOP;
				}
				else if (dy < -touchSlop && allows(RefreshMode.BOTTOM) && !target.canScrollVertically(1))
				{
					pulling = RefreshMode.BOTTOM;
				}
				break;
			default:
				break;
		}
		// Once a pull is set, returning true takes the rest of the gesture away from the list.
		return pulling != null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		// Touches that reach here without a pull get the plain frame handling.
		if (pulling == null)
		{
			return super.onTouchEvent(ev);
		}
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_UP)
		{
			float distance = ev.getY() - downY;
			RefreshMode mode = pulling;
			// Distance is measured from the ACTION_DOWN point, and a BOTTOM pull needs it
			// negative. At density 1, for example, -100 px passes the 64 px trigger.
			boolean far = mode == RefreshMode.TOP ? distance > triggerDistance : -distance > triggerDistance;
			if (far)
			{
				// This runs while pulling is still set, so the spinner is placed at the pulled
				// end.
				setRefreshing(true);
				if (listener != null)
				{
					listener.onRefresh(mode);
				}
			}
			pulling = null;
		}
		else if (action == MotionEvent.ACTION_CANCEL)
		{
			pulling = null;
		}
		// Every event of a pull is consumed, moves included, so the list sees none of them.
		return true;
	}
}
