/*
 * Makes a GridView measure to the full height of all its rows instead of scrolling inside a
 * bounded height.
 */
package com.draverix.calendar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A grid that is as tall as all its rows, so it can sit inside dialogs and scrolling layouts.
 */
public class GroupGridView extends GridView
{
	public GroupGridView(Context context)
	{
		super(context);
	}

	public GroupGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// MeasureSpec keeps the size in 30 bits, so Integer.MAX_VALUE >> 2 fits as an AT_MOST
		// bound; the grid then measures every row.
		int expanded = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expanded);
	}
}
