/*
 * Draws a translucent bar across a share of its width set by setProgress; each call clamps the
 * value and redraws.
 */
package com.draverix.calendar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A bar filled from the left to the progress, 0 (empty) to 1 (full).
 */
public class RectProgressView extends View
{
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float progress;

	public RectProgressView(Context context)
	{
		this(context, null);
	}

	public RectProgressView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		paint.setColor(Color.parseColor("#66e53935"));
	}

	public void setProgress(float progress)
	{
		// Values outside 0 to 1 are clamped, so 1.3 draws as full; on a 300 px wide view 0.4 fills
		// 120 px.
		this.progress = Math.max(0f, Math.min(1f, progress));
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		canvas.drawRect(0, 0, getWidth() * progress, getHeight(), paint);
	}
}
