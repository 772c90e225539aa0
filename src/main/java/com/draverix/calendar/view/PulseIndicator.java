/*
 * One frame of a pulse, drawn with AVLoadingIndicatorView's paint.
 */
package com.draverix.calendar.view;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * The loading animation of a circle that grows and fades, again and again.
 */
public class PulseIndicator
{
	/**
	 * Draws the circle at the given point of the animation cycle (0 to 1).
	 */
	public void draw(Canvas canvas, Paint paint, int width, int height, float fraction)
	{
		// At fraction 0.25 in a 200 by 100 view the radius is 50 * 0.25 = 12.5 and the alpha 255 *
		// 0.75 = 191; at 1 the circle is largest and fully transparent.
		float radius = Math.min(width, height) / 2f * fraction;
		paint.setAlpha((int) (255 * (1 - fraction)));
		canvas.drawCircle(width / 2f, height / 2f, radius, paint);
	}
}
