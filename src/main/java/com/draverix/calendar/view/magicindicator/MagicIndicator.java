/*
 * Hosts at most one CommonNavigator and passes page selections on to it; ViewPagerHelper.bind
 * connects it to a ViewPager.
 */
package com.draverix.calendar.view.magicindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Holds a CommonNavigator (the tab strip of a ViewPager) and passes page selections on to it.
 */
public class MagicIndicator extends FrameLayout
{
	private CommonNavigator navigator;

	public MagicIndicator(Context context)
	{
		super(context);
	}

	public MagicIndicator(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setNavigator(CommonNavigator navigator)
	{
		// Setting the same navigator again keeps its views; null removes the current one, and
		// later selections are then ignored.
		if (this.navigator == navigator)
		{
			return;
		}
		removeAllViews();
		this.navigator = navigator;
		if (navigator != null)
		{
			addView(navigator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	public void onPageSelected(int position)
	{
		if (navigator != null)
		{
			navigator.onPageSelected(position);
		}
	}
}
