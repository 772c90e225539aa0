/*
 * Draws a picker wheel with the current item between two lines and its neighbours above and below,
 * and follows a vertical drag by shifting the rows with scrollOffset until half an item has
 * passed, then stepping currentItem. Every step goes through setCurrentItem, which wraps or
 * ignores out-of-range indexes and gives each changing listener the old and new index. Sizes come
 * from itemHeight in dp and visibleItems, so changing either requests a new layout.
 */
package com.draverix.calendar.view.picker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.datetime.picker.OnWheelChangedListener;
import app.datetime.picker.WheelAdapter;

/**
 * A vertical wheel of the adapter's items: the current item sits in the middle, dragging moves
 * through the items, and every change of the current item is reported to the changing listeners.
 */
public class WheelView extends View
{
	private static final int VALUE_COLOR = Color.parseColor("#1b1d1f");
	private static final int LOCKED_VALUE_COLOR = Color.parseColor("#b0b4b8");
	private static final int ITEM_COLOR = Color.parseColor("#888e92");

	private WheelAdapter adapter;
	/**
	 * setAdapter does not reset it, so it keeps its index when the adapter changes.
	 */
	private int currentItem;
	private int visibleItems = 5;
	private int itemHeight = 36;
	private boolean cyclic;
	private boolean scrollEnabled = true;
	private int valueColor = VALUE_COLOR;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	private float lastY;
	/**
	 * Pixels the rows are shifted by during a drag, held between minus and plus half an item.
	 */
	private float scrollOffset;

	public WheelView(Context context)
	{
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(Color.parseColor("#e0e0e0"));
	}

	public void setAdapter(WheelAdapter adapter)
	{
		this.adapter = adapter;
		// A partial drag shift is dropped along with the old items; the new items can change the
		// measured width, hence requestLayout.
		scrollOffset = 0;
		requestLayout();
		invalidate();
	}

	public WheelAdapter getAdapter()
	{
		return adapter;
	}

	public int getCurrentItem()
	{
		return currentItem;
	}

	public void setCurrentItem(int index)
	{
		setCurrentItem(index, false);
	}

	/**
	 * Moves to the item and tells the listeners. Out-of-range indexes wrap on a cyclic wheel and
	 * are ignored otherwise.
	 */
	public void setCurrentItem(int index, boolean animated)
	{
		if (adapter == null || adapter.getItemsCount() == 0)
		{
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count)
		{
			if (!cyclic)
			{
				return;
			}
			// On a cyclic wheel of 12 items, -1 becomes ((-1 % 12) + 12) % 12 = 11 and 13 becomes
			// 1.
			index = ((index % count) + count) % count;
		}
		// Listeners are told only of real changes, in the order they were added.
		if (index != currentItem)
		{
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners)
			{
				listener.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void setCyclic(boolean cyclic)
	{
		this.cyclic = cyclic;
		invalidate();
	}

	public void setVisibleItems(int count)
	{
		visibleItems = count;
		requestLayout();
	}

	/** Item height in dp. */
	public void setItemHeight(int height)
	{
		itemHeight = height;
		requestLayout();
	}

	/** Whether dragging may move the wheel. */
	public void setIsScroll(boolean scroll)
	{
		scrollEnabled = scroll;
	}

	/** 1 greys out the current value (a locked wheel), 0 shows it normally. */
	public void setValueTextColor(int mode)
	{
		// Any mode other than 1 shows the normal colour.
		valueColor = mode == 1 ? LOCKED_VALUE_COLOR : VALUE_COLOR;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener)
	{
		changingListeners.add(listener);
	}

	private int itemHeightPx()
	{
		// 36 dp at density 2 gives 72 px; adding 0.5 rounds to the nearest pixel.
		return (int) (itemHeight * getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int h = itemHeightPx();
		int height = h * visibleItems + getPaddingTop() + getPaddingBottom();
		// Wide enough for the widest item, with half an item of space on each side.
		textPaint.setTextSize(h * 0.55f);
		float widest = 0;
		int count = adapter == null ? 0 : adapter.getItemsCount();
		for (int i = 0; i < count; i++)
		{
			String text = adapter.getItem(i);
			if (text != null)
			{
				widest = Math.max(widest, textPaint.measureText(text));
			}
		}
		int width = (int) widest + h + getPaddingLeft() + getPaddingRight();
		// resolveSize keeps the wanted size unless the parent's spec caps or fixes it.
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		int h = itemHeightPx();
		float centerY = getHeight() / 2f;
		float centerX = getWidth() / 2f;
		canvas.drawLine(0, centerY - h / 2f, getWidth(), centerY - h / 2f, linePaint);
		canvas.drawLine(0, centerY + h / 2f, getWidth(), centerY + h / 2f, linePaint);
		if (adapter == null || adapter.getItemsCount() == 0)
		{
			return;
		}
		int count = adapter.getItemsCount();
		// One row more than half the visible count on each side, so 5 visible items draw offsets
		// -3 to 3 and a row dragged into view is already there.
		int half = visibleItems / 2 + 1;
		textPaint.setTextSize(h * 0.55f);
		for (int i = -half; i <= half; i++)
		{
			int index = currentItem + i;
			if (index < 0 || index >= count)
			{
				if (!cyclic)
				{
					continue;
				}
				index = ((index % count) + count) % count;
			}
			String text = adapter.getItem(index);
			if (text == null)
			{
				continue;
			}
			textPaint.setColor(i == 0 ? valueColor : ITEM_COLOR);
			// Rows sit one item height apart around the middle, plus the drag offset; subtracting
			// half of descent plus ascent centres the text vertically on that line.
			float y = centerY + i * h + scrollOffset - (textPaint.descent() + textPaint.ascent()) / 2;
			canvas.drawText(text, centerX, y, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (!scrollEnabled || !isEnabled() || adapter == null)
		{
			return false;
		}
		int h = itemHeightPx();
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				lastY = event.getY();
				// Stops scrolling parents from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			case MotionEvent.ACTION_MOVE:
				scrollOffset += event.getY() - lastY;
				lastY = event.getY();
				// Dragging down by half an item shows the previous item, dragging up the next one.
				while (scrollOffset > h / 2f && (cyclic || currentItem > 0))
				{
					// With 72 px items a 50 px downward drag passes 36, so the offset becomes 50 -
					// 72 = -22 and the previous item becomes current; a fast move can step several
					// items in one event.
					scrollOffset -= h;
					setCurrentItem(currentItem - 1);
				}
				while (scrollOffset < -h / 2f && (cyclic || currentItem < adapter.getItemsCount() - 1))
				{
					scrollOffset += h;
					setCurrentItem(currentItem + 1);
				}
				// At the first or last item of a non-cyclic wheel the loops stop, and this clamp
				// keeps the rows from moving more than half an item past it.
				scrollOffset = Math.max(-h / 2f, Math.min(h / 2f, scrollOffset));
				invalidate();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Lifting or cancelling snaps the rows back onto the current item without changing
				// it.
				scrollOffset = 0;
				invalidate();
				return true;
			default:
				return true;
		}
	}
}
