/*
 * Draws the tab-strip underline for CommonNavigator. The navigator passes every title's bounds
 * through onPositionDataProvide after each layout and the selected index through onPageSelected;
 * onDraw takes the selected title's bounds and draws a rounded bar lineHeight tall along the
 * view's bottom edge.
 */
package com.draverix.calendar.view.magicindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

import app.adapter2.IPagerIndicator;

/**
 * A line at the bottom of the selected tab title. Mode 0 spans the title, mode 2 has the set line
 * width, centred under the title.
 */
public class LinePagerIndicator extends View implements IPagerIndicator
{
	public static final int MODE_MATCH_EDGE = 0;
	public static final int MODE_WRAP_CONTENT = 1;
	public static final int MODE_EXACTLY = 2;

	private int mode;
	private float lineHeight;
	private float lineWidth;
	private float roundRadius;
	private Interpolator startInterpolator;
	private Interpolator endInterpolator;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF lineRect = new RectF();
	/**
	 * Starts empty, so nothing is drawn before the first layout supplies bounds.
	 */
	private List<Rect> positions = new ArrayList<Rect>();
	private int selected;

	public LinePagerIndicator(Context context)
	{
		super(context);
		// Defaults of 3 dp high and 10 dp wide, rounded to whole pixels.
		lineHeight = UIUtil.dip2px(context, 3);
		lineWidth = UIUtil.dip2px(context, 10);
	}

	public void setMode(int mode)
	{
		this.mode = mode;
	}

	public void setLineHeight(float lineHeight)
	{
		this.lineHeight = lineHeight;
	}

	public void setLineWidth(float lineWidth)
	{
		this.lineWidth = lineWidth;
	}

	public void setRoundRadius(float roundRadius)
	{
		this.roundRadius = roundRadius;
	}

	public void setStartInterpolator(Interpolator startInterpolator)
	{
		this.startInterpolator = startInterpolator;
	}

	public void setEndInterpolator(Interpolator endInterpolator)
	{
		this.endInterpolator = endInterpolator;
	}

	public void setColors(int color)
	{
		paint.setColor(color);
	}

	@Override
	public void onPositionDataProvide(List<Rect> positions)
	{
		this.positions = positions;
		invalidate();
	}

	@Override
	public void onPageSelected(int position)
	{
		selected = position;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		// A selection outside the known titles draws nothing.
		if (selected < 0 || selected >= positions.size())
		{
			return;
		}
		Rect title = positions.get(selected);
		float left;
		float right;
		// Any mode other than MODE_EXACTLY spans the title from edge to edge; with MODE_EXACTLY, a
		// title centred at 150 and a 30 px line give 135 to 165.
		if (mode == MODE_EXACTLY)
		{
			left = title.centerX() - lineWidth / 2;
			right = title.centerX() + lineWidth / 2;
		}
		else
		{
			left = title.left;
			right = title.right;
		}
		lineRect.set(left, getHeight() - lineHeight, right, getHeight());
		// A roundRadius of 0 gives square corners.
		canvas.drawRoundRect(lineRect, roundRadius, roundRadius, paint);
	}
}
