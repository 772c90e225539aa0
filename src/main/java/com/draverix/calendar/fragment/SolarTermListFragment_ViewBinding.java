/*
 * Binds SolarTermListFragment's year_text and lunar_year_text TextViews, throwing if either is
 * missing or of another type; unbind nulls both fields and the stored target.
 */
package com.draverix.calendar.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.draverix.calendar.R;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;

public class SolarTermListFragment_ViewBinding implements Unbinder {
	public SolarTermListFragment target;

	@UiThread
	public SolarTermListFragment_ViewBinding(SolarTermListFragment target, View source) {
		this.target = target;

		target.yearText = Utils.findRequiredViewAsType(source, R.id.year_text, "field 'yearText'", TextView.class);
		target.lunarYearText = Utils.findRequiredViewAsType(source, R.id.lunar_year_text, "field 'lunarYearText'", TextView.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		SolarTermListFragment target = this.target;
		// Nulling target on the first call makes unbind single-use; a second call throws here.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.yearText = null;
		target.lunarYearText = null;
	}
}
