/*
 * Links a MagicIndicator to a ViewPager: bind adds a listener that forwards each page selection,
 * then applies the pager's current page at once, because the listener fires only on later changes.
 */
package com.draverix.calendar.view.magicindicator;

import android.support.v4.view.ViewPager;

public final class ViewPagerHelper
{
	private ViewPagerHelper()
	{
	}

	/**
	 * Keeps the indicator's selected tab in step with the pager.
	 */
	public static void bind(final MagicIndicator magicIndicator, ViewPager viewPager)
	{
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				magicIndicator.onPageSelected(position);
			}
		});
		magicIndicator.onPageSelected(viewPager.getCurrentItem());
	}
}
