/*
 * A tab title for CommonNavigator whose content is inflated from a layout and whose selection
 * changes go to an OnPagerTitleChangeListener. CommonNavigator calls onSelected and onDeselected
 * with the index and the title count; with no listener set both do nothing.
 */
package com.draverix.calendar.view.magicindicator;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import app.adapter2.IPagerTitleView;

/**
 * A tab title whose look comes from a layout; its listener restyles it when it is selected or
 * deselected.
 */
public class CommonPagerTitleView extends FrameLayout implements IPagerTitleView
{
	public interface OnPagerTitleChangeListener
	{
		void onDeselected(int index, int totalCount);

		void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

		void onSelected(int index, int totalCount);

		void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
	}

	private OnPagerTitleChangeListener listener;

	public CommonPagerTitleView(Context context)
	{
		super(context);
	}

	public void setContentView(int layoutId)
	{
		// Earlier content is removed first, so calling this again replaces the layout instead of
		// stacking it; the inflated views are attached to this frame.
		removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutId, this, true);
	}

	public void setOnPagerTitleChangeListener(OnPagerTitleChangeListener listener)
	{
		this.listener = listener;
	}

	@Override
	public void onSelected(int index, int totalCount)
	{
		if (listener != null)
		{
			listener.onSelected(index, totalCount);
		}
	}

	@Override
	public void onDeselected(int index, int totalCount)
	{
		if (listener != null)
		{
			listener.onDeselected(index, totalCount);
		}
	}
}
