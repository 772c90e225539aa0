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
	/**
	 * a: deselected; b: being left (with the share left); c: selected; d: being entered (with the
	 * share entered).
	 */
	public interface OnPagerTitleChangeListener
	{
		void a(int index, int totalCount);

		void b(int index, int totalCount, float leavePercent, boolean leftToRight);

		void c(int index, int totalCount);

		void d(int index, int totalCount, float enterPercent, boolean leftToRight);
	}

	private OnPagerTitleChangeListener listener;

	public CommonPagerTitleView(Context context)
	{
		super(context);
	}

	public void setContentView(int layoutId)
	{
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
			listener.c(index, totalCount);
		}
	}

	@Override
	public void onDeselected(int index, int totalCount)
	{
		if (listener != null)
		{
			listener.a(index, totalCount);
		}
	}
}
