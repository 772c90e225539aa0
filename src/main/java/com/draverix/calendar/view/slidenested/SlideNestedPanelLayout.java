/*
 * Slides the last child of the frame down past the bottom edge, or back to its resting place, by
 * animating that child's vertical translation. The expanded flag records which way the last toggle
 * went.
 */
package com.draverix.calendar.view.slidenested;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A layout whose last child is a panel over the content before it. togglePanel slides the panel
 * down out of view, or back up over the content.
 */
public class SlideNestedPanelLayout extends FrameLayout
{
	private static final int SLIDE_DURATION = 300;

	private boolean expanded = true;

	public SlideNestedPanelLayout(Context context)
	{
		super(context);
	}

	public SlideNestedPanelLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public boolean isPanelExpanded()
	{
		return expanded;
	}

	public void togglePanel(Context context)
	{
		// With fewer than two children there is no content under a panel, so nothing moves and the
		// flag keeps its value.
		if (getChildCount() < 2)
		{
			return;
		}
		View panel = getChildAt(getChildCount() - 1);
		expanded = !expanded;
		// Collapsing translates the panel by the layout height minus its top. For example, height
		// 800 and top 500 give 300, which puts its top on the bottom edge; expanding returns it to
		// 0. The flag flips before the animation starts, so isPanelExpanded reports the target
		// state at once.
		panel.animate().translationY(expanded ? 0 : getHeight() - panel.getTop()).setDuration(SLIDE_DURATION).start();
	}
}
