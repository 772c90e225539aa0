package com.draverix.calendar.fragment;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import binding.ViewFinder;

import com.draverix.calendar.R;

import annotation.ConstructorMarker;
import annotation.RequiresSuperCall;

/**
 * Fills the fragment's view field from source; unbind clears it and may run only once.
 */
public class SolarTermFragment_ViewBinding implements Unbinder {
	public SolarTermFragment target;

	@ConstructorMarker
	public SolarTermFragment_ViewBinding(SolarTermFragment target, View source) {
		this.target = target;

		target.titleLayout = ViewFinder.findViewAsType(source, R.id.title_layout, "field 'titleLayout'", RelativeLayout.class);
	}

	@Override
	@RequiresSuperCall
	public void unbind() {
		SolarTermFragment target = this.target;
		// Clearing target below makes any repeated unbind throw here.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.titleLayout = null;
	}
}
