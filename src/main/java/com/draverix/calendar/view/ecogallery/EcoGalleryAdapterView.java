/*
 * Base for EcoGallery: it holds the selection listener and declares setAdapter and setSelection,
 * which the subclass implements to fill its row and pick items.
 */
package com.draverix.calendar.view.ecogallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

/**
 * A view showing the items of an adapter, one of them selected; the selection is reported to an
 * OnItemSelectedListener.
 */
public abstract class EcoGalleryAdapterView<T extends Adapter> extends FrameLayout
{
	public interface OnItemSelectedListener
	{
		void onItemSelected(EcoGalleryAdapterView<?> parent, View view, int position, long id);

		void onNothingSelected(EcoGalleryAdapterView<?> parent);
	}

	/**
	 * May be null; EcoGallery checks it before each report.
	 */
	protected OnItemSelectedListener onItemSelectedListener;

	public EcoGalleryAdapterView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener)
	{
		onItemSelectedListener = listener;
	}

	public abstract void setAdapter(T adapter);

	public abstract void setSelection(int position);
}
