/*
 * Lays the adapter's views side by side in a LinearLayout inside a HorizontalScrollView and keeps
 * one of them selected. fill rebuilds the row whenever the adapter is set or reports a change;
 * taps and finger lifts both end in setSelection, which marks the item, scrolls it to the middle
 * and reports it on a later message. selected survives refills, so the same position stays marked
 * when the data changes.
 */
package com.draverix.calendar.view.ecogallery;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A horizontal gallery: the adapter's items in a row that scrolls. The selected item is brought to
 * the middle; tapping an item or letting go of a scroll selects the item nearest the middle.
 */
public class EcoGallery extends EcoGalleryAdapterView<BaseAdapter>
{
	private final HorizontalScrollView scrollView;
	private final LinearLayout row;
	private BaseAdapter adapter;
	/**
	 * -1 means nothing selected yet; scrollToSelected ignores it.
	 */
	private int selected = -1;

	private final DataSetObserver observer = new DataSetObserver()
	{
		@Override
		public void onChanged()
		{
			fill();
		}
	};

	public EcoGallery(Context context)
	{
		this(context, null);
	}

	public EcoGallery(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		scrollView = new HorizontalScrollView(context);
		scrollView.setHorizontalScrollBarEnabled(false);
		row = new LinearLayout(context);
		row.setGravity(Gravity.CENTER_VERTICAL);
		scrollView.addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		scrollView.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// Returning false leaves the touch to the scroll view so dragging still works; the
				// lift only adds the snap.
				if (event.getActionMasked() == MotionEvent.ACTION_UP)
				{
					selectNearestToCentre();
				}
				return false;
			}
		});
	}

	@Override
	public void setAdapter(BaseAdapter adapter)
	{
		// The observer moves from the old adapter to the new one, so only the current adapter
		// triggers refills.
		if (this.adapter != null)
		{
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null)
		{
			adapter.registerDataSetObserver(observer);
		}
		fill();
	}

	private void fill()
	{
		row.removeAllViews();
		if (adapter == null)
		{
			return;
		}
		for (int i = 0; i < adapter.getCount(); i++)
		{
			final int position = i;
			// No convert view is passed, so each refill asks the adapter for new views.
			View item = adapter.getView(i, null, row);
			item.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					setSelection(position);
				}
			});
			item.setSelected(i == selected);
			row.addView(item);
		}
		// Side padding lets the first and last items reach the middle.
		int side = getWidth() / 2;
		row.setPadding(side, 0, side, 0);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		// Before the first layout getWidth is 0, so fill's padding is set again here; the scroll
		// is posted so it runs after the row has been laid out with that padding.
		row.setPadding(w / 2, 0, w / 2, 0);
		post(new Runnable()
		{
			@Override
			public void run()
			{
				scrollToSelected();
			}
		});
	}

	@Override
	public void setSelection(int position)
	{
		// An out-of-range position keeps the current selection and only reports onNothingSelected.
		if (adapter == null || position < 0 || position >= row.getChildCount())
		{
			if (onItemSelectedListener != null)
			{
				onItemSelectedListener.onNothingSelected(this);
			}
			return;
		}
		selected = position;
		for (int i = 0; i < row.getChildCount(); i++)
		{
			row.getChildAt(i).setSelected(i == position);
		}
		scrollToSelected();
		// Like Android's Gallery, the selection is reported after the call returns (from the message queue).
		final int pos = position;
		post(new Runnable()
		{
			@Override
			public void run()
			{
				// The pos == selected check drops this report if another selection was made before
				// the message ran.
				if (onItemSelectedListener != null && pos == selected)
				{
					onItemSelectedListener.onItemSelected(EcoGallery.this, row.getChildAt(pos), pos, adapter.getItemId(pos));
				}
			}
		});
	}

	public int getSelectedItemPosition()
	{
		return selected;
	}

	private void scrollToSelected()
	{
		if (selected < 0 || selected >= row.getChildCount())
		{
			return;
		}
		View child = row.getChildAt(selected);
		// Centres the child: with left 500, width 100 and a 400 px wide scroll view, the target
		// scrollX is 550 - 200 = 350.
		scrollView.smoothScrollTo(child.getLeft() + child.getWidth() / 2 - scrollView.getWidth() / 2, 0);
	}

	private void selectNearestToCentre()
	{
		// The item whose centre is closest to the visible middle wins; if it is already selected,
		// or there are no items, the row only scrolls back to the current selection.
		int centre = scrollView.getScrollX() + scrollView.getWidth() / 2;
		int nearest = -1;
		int best = Integer.MAX_VALUE;
		for (int i = 0; i < row.getChildCount(); i++)
		{
			View child = row.getChildAt(i);
			int distance = Math.abs(child.getLeft() + child.getWidth() / 2 - centre);
			if (distance < best)
			{
				best = distance;
				nearest = i;
			}
		}
		if (nearest >= 0 && nearest != selected)
		{
			setSelection(nearest);
		}
		else
		{
			scrollToSelected();
		}
	}
}
