/*
 * Looks up title_layout in the source view and assigns it to the fragment's titleLayout, failing
 * if that view is missing or is not a RelativeLayout; unbind nulls both the field and the stored
 * target.
 */
package com.draverix.calendar.fragment;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import butterknife.internal.Utils;

import com.draverix.calendar.R;

import android.support.annotation.UiThread;
import android.support.annotation.CallSuper;

public class SolarTermFragment_ViewBinding implements Unbinder {
	public SolarTermFragment target;

	@UiThread
	public SolarTermFragment_ViewBinding(SolarTermFragment target, View source) {
		this.target = target;

		target.titleLayout = Utils.findRequiredViewAsType(source, R.id.title_layout, "field 'titleLayout'", RelativeLayout.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		SolarTermFragment target = this.target;
		// Because target is nulled on the first call, any second unbind call throws here.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.titleLayout = null;
	}
}
