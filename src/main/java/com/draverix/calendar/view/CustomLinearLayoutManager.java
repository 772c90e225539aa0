/*
 * Lets a RecyclerView's vertical scrolling be switched off: while scrollEnabled is false
 * canScrollVertically reports false, so the list ignores vertical drags and flings. It starts
 * enabled.
 */
package com.draverix.calendar.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * A vertical list layout whose scrolling can be switched off.
 */
public class CustomLinearLayoutManager extends LinearLayoutManager
{
	private boolean scrollEnabled = true;

	public CustomLinearLayoutManager(Context context)
	{
		super(context);
	}

	public void setScrollEnabled(boolean scrollEnabled)
	{
		this.scrollEnabled = scrollEnabled;
	}

	@Override
	public boolean canScrollVertically()
	{
		return scrollEnabled && super.canScrollVertically();
	}
}
