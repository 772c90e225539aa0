/*
 * Draws a looping loading animation: a ValueAnimator runs from 0 to 1 every second, each frame
 * stores the value in fraction and calls invalidate, and onDraw hands that fraction with the
 * shared paint to the PulseIndicator. show and hide start and stop the animator; it keeps
 * repeating until hide or detaching from the window cancels it.
 */
package com.draverix.calendar.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A loading view that runs its indicator's animation while shown.
 */
public class AVLoadingIndicatorView extends View
{
	private PulseIndicator indicator = new PulseIndicator();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
	private float fraction;

	public AVLoadingIndicatorView(Context context)
	{
		this(context, null);
	}

	public AVLoadingIndicatorView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		paint.setColor(Color.parseColor("#e53935"));
		animator.setDuration(1000);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				// The value is only stored here; drawing happens in onDraw after invalidate.
				fraction = (Float) animation.getAnimatedValue();
				invalidate();
			}
		});
	}

	public void setIndicator(PulseIndicator indicator)
	{
		this.indicator = indicator;
		invalidate();
	}

	/** Shows the view and starts the animation. */
	public void show()
	{
		setVisibility(View.VISIBLE);
		animator.start();
	}

	/** Stops the animation and hides the view. */
	public void hide()
	{
		// Cancelling before hiding stops the frame callbacks that would otherwise keep
		// invalidating a hidden view.
		animator.cancel();
		setVisibility(View.GONE);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		animator.cancel();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (indicator != null)
		{
			indicator.draw(canvas, paint, getWidth(), getHeight(), fraction);
		}
	}
}
