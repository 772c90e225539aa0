package com.draverix.calendar.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import binding.ViewFinder;

import com.draverix.calendar.R;

import annotation.ConstructorMarker;
import annotation.RequiresSuperCall;

/**
 * Fills both text fields from source; unbind nulls them so the fragment holds no views after
 * teardown.
 */
public class SolarTermListFragment_ViewBinding implements Unbinder {
	public SolarTermListFragment target;

	@ConstructorMarker
	public SolarTermListFragment_ViewBinding(SolarTermListFragment target, View source) {
		this.target = target;

		target.yearText = ViewFinder.findViewAsType(source, R.id.year_text, "field 'yearText'", TextView.class);
		target.lunarYearText = ViewFinder.findViewAsType(source, R.id.lunar_year_text, "field 'lunarYearText'", TextView.class);
	}

	@Override
	@RequiresSuperCall
	public void unbind() {
		SolarTermListFragment target = this.target;
		// target is cleared below, so a repeated unbind throws here.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.yearText = null;
		target.lunarYearText = null;
	}
}
