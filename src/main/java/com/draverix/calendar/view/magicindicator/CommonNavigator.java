/*
 * Builds the tab strip from a CommonNavigatorAdapter and keeps its selected title and indicator
 * current. init rebuilds every child view from the adapter's title views and indicator, on
 * setAdapter and on each adapter change; onLayout then passes the titles' bounds to the indicator
 * and scrolls, and onPageSelected restyles the titles. Adjust mode and the paddings are read only
 * by init, so they must be set before setAdapter to take effect.
 */
package com.draverix.calendar.view.magicindicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import app.adapter2.CommonNavigatorAdapter;
import app.adapter2.IPagerIndicator;
import app.adapter2.IPagerTitleView;

/**
 * A tab strip: a row of title views from the adapter with the adapter's indicator under them. In
 * adjust mode the titles share the width; otherwise the row scrolls and keeps the selected title in
 * view.
 */
public class CommonNavigator extends FrameLayout
{
	private CommonNavigatorAdapter adapter;
	private boolean adjustMode;
	private boolean skimOver;
	private float scrollPivotX = 0.5f;
	private int leftPadding;
	private int rightPadding;
	/**
	 * Kept across rebuilds; init resets it to 0 once it no longer fits the title count.
	 */
	private int selected;

	private HorizontalScrollView scrollView;
	private LinearLayout titleContainer;
	private IPagerIndicator indicator;

	private final DataSetObserver observer = new DataSetObserver()
	{
		@Override
		public void onChanged()
		{
			// A change in the adapter's data rebuilds the whole strip.
			init();
		}
	};

	public CommonNavigator(Context context)
	{
		super(context);
	}

	public void setAdapter(CommonNavigatorAdapter adapter)
	{
		if (this.adapter != null)
		{
			this.adapter.unregisterObserver(observer);
		}
		this.adapter = adapter;
		if (adapter != null)
		{
			adapter.registerObserver(observer);
		}
		init();
	}

	public void setAdjustMode(boolean adjustMode)
	{
		this.adjustMode = adjustMode;
	}

	public void setSkimOver(boolean skimOver)
	{
		this.skimOver = skimOver;
	}

	public void setScrollPivotX(float scrollPivotX)
	{
		this.scrollPivotX = scrollPivotX;
	}

	public void setLeftPadding(int leftPadding)
	{
		this.leftPadding = leftPadding;
	}

	public void setRightPadding(int rightPadding)
	{
		this.rightPadding = rightPadding;
	}

	private void init()
	{
		// Old views and references are dropped first, so a null adapter leaves an empty strip and
		// later calls see titleContainer as null.
		removeAllViews();
		titleContainer = null;
		indicator = null;
		if (adapter == null)
		{
			return;
		}
		FrameLayout content = new FrameLayout(getContext());
		titleContainer = new LinearLayout(getContext());
		titleContainer.setPadding(leftPadding, 0, rightPadding, 0);
		int count = adapter.getCount();
		for (int i = 0; i < count; i++)
		{
			IPagerTitleView titleView = adapter.getTitleView(getContext(), i);
			if (titleView instanceof View)
			{
				// Adjust mode gives each title width 0 and weight 1, so four titles on a 400 px
				// strip get 100 px each; otherwise each title keeps its own width.
				LinearLayout.LayoutParams lp = adjustMode
						? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
						: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				titleContainer.addView((View) titleView, lp);
			}
		}
		content.addView(titleContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		indicator = adapter.getIndicator(getContext());
		if (indicator instanceof View)
		{
			// The indicator sits in the same frame as the titles, so the title bounds given to it
			// in onLayout are in the coordinates it draws in.
			content.addView((View) indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		if (adjustMode)
		{
			// With no scroll view, scrollToSelected does nothing in adjust mode.
			scrollView = null;
			addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		else
		{
			scrollView = new HorizontalScrollView(getContext());
			scrollView.setHorizontalScrollBarEnabled(false);
			scrollView.setFillViewport(true);
			scrollView.addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		if (selected >= count)
		{
			selected = 0;
		}
		// Applies the kept selection to the new titles and indicator.
		onPageSelected(selected);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		if (titleContainer == null)
		{
			return;
		}
		if (indicator != null)
		{
			// Bounds are read after layout, when titles have their final positions, so the
			// indicator is refreshed on every layout pass.
			List<Rect> positions = new ArrayList<Rect>();
			for (int i = 0; i < titleContainer.getChildCount(); i++)
			{
				View child = titleContainer.getChildAt(i);
				positions.add(new Rect(child.getLeft(), child.getTop(), child.getRight(), child.getBottom()));
			}
			indicator.onPositionDataProvide(positions);
		}
		scrollToSelected();
	}

	/**
	 * Marks the title of the page as selected, the others as not, and moves the indicator there.
	 */
	public void onPageSelected(int position)
	{
		selected = position;
		if (titleContainer == null)
		{
			return;
		}
		int count = titleContainer.getChildCount();
		for (int i = 0; i < count; i++)
		{
			View child = titleContainer.getChildAt(i);
			if (child instanceof IPagerTitleView)
			{
				if (i == position)
				{
					((IPagerTitleView) child).onSelected(i, count);
				}
				else
				{
					((IPagerTitleView) child).onDeselected(i, count);
				}
			}
		}
		if (indicator != null)
		{
			indicator.onPageSelected(position);
		}
		scrollToSelected();
	}

	private void scrollToSelected()
	{
		if (scrollView == null || titleContainer == null || selected >= titleContainer.getChildCount())
		{
			return;
		}
		View child = titleContainer.getChildAt(selected);
		// With scrollPivotX 0.5, a title at left 300 and width 100 in a 400 px wide scroll view
		// gives 350 - 200 = 150; a pivot of 0 would put the title's centre at the left edge.
		// Negative targets are clamped to 0.
		int target = (int) (child.getLeft() + child.getWidth() / 2f - scrollView.getWidth() * scrollPivotX);
		scrollView.smoothScrollTo(Math.max(0, target), 0);
	}
}
