/*
 * Keeps 60 positions as fractions of the view size and draws each as a short slanted line. While
 * running, it moves them down and wraps them back to the top.
 */
package com.draverix.calendar.weather.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

/**
 * Falling streaks of rain, shown for the rain codes.
 */
public class SnowView extends EffectView {

    public static final int COUNT = 60;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final float[] xs = new float[COUNT];
    public final float[] ys = new float[COUNT];
    public final Random random = new Random();

    public SnowView(Context context) {
        super(context);
        paint.setColor(0xB3FFFFFF);
        paint.setStrokeWidth(2);
        for (int i = 0; i < COUNT; i++) {
            // Positions are fractions from 0 to 1, so they scale with the view when its size
            // changes.
            xs[i] = random.nextFloat();
            ys[i] = random.nextFloat();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        for (int i = 0; i < COUNT; i++) {
            float x = xs[i] * w;
            float y = ys[i] * h;
            // Each streak is 24 px tall and leans 4 px to the left.
            canvas.drawLine(x, y, x - 4, y + 24, paint);
            if (running) {
                // Each streak falls 0.020 to 0.032 of the height per frame by i % 4 and wraps from
                // 1 back to 0.
                ys[i] = (ys[i] + 0.02f + (i % 4) * 0.004f) % 1f;
            }
        }
        if (running) {
            postInvalidateOnAnimation();
        }
    }
}
