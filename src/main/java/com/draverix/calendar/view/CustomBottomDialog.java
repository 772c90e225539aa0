/*
 * Shows a picker layout in a title-less dialog across the bottom of the screen that closes on an
 * outside touch; callers create it and then call inflateContent with their layout.
 */
package com.draverix.calendar.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * A dialog that fills the screen width and sits at its bottom, holding the picker layouts.
 */
public class CustomBottomDialog extends Dialog
{
	public CustomBottomDialog(Context context)
	{
		super(context);
		// Android accepts window features only before content is set, so this has to run before
		// inflateContent.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(true);
	}

	/**
	 * Inflates the layout as the dialog's content and returns it.
	 */
	public View inflateContent(int layoutRes)
	{
		View view = LayoutInflater.from(getContext()).inflate(layoutRes, null);
		setContentView(view);
		Window window = getWindow();
		if (window != null)
		{
			window.setGravity(Gravity.BOTTOM);
			WindowManager.LayoutParams params = window.getAttributes();
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			window.setAttributes(params);
		}
		return view;
	}
}
