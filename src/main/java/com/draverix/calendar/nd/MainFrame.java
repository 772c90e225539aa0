/*
 * A RelativeLayout that, on every size change, passes the new and old width and height to an
 * optional listener and then hands the new size to StatusBarUtils.onScreenSizeChanged.
 */
package com.draverix.calendar.nd;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import app.feedback.StatusBarUtils;

public class MainFrame extends RelativeLayout {
	/**
	 * Set from outside the class; while it is null, size changes still reach StatusBarUtils.
	 */
	public SizeChangeListener listener;
	public MainFrame(Context context) {
		super(context);
	}
	public MainFrame(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public MainFrame(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public static interface SizeChangeListener {
		public void onSizeChanged(int w, int h, int oldw, int oldh);
	}
	@Override
	public void onSizeChanged (int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (listener!=null) {
			listener.onSizeChanged(w, h, oldw, oldh);
		}
		StatusBarUtils.onScreenSizeChanged(getContext(), w,h);
	}
}
