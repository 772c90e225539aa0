/*
 * Keeps 40 dot positions as fractions of the view size. While running, it moves them slowly down
 * and right, wrapping at the edges.
 */
package com.draverix.calendar.weather.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

/**
 * Flakes and grains drifting down slowly and sideways, shown for snow, sleet, hail, wind and
 * sand. setImgAlpha fades them as the page scrolls.
 */
public class SunView extends EffectView {

    public static final int COUNT = 40;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final float[] xs = new float[COUNT];
    public final float[] ys = new float[COUNT];
    public final Random random = new Random();

    public SunView(Context context) {
        super(context);
        paint.setColor(0xFFFFFFFF);
        for (int i = 0; i < COUNT; i++) {
            xs[i] = random.nextFloat();
            ys[i] = random.nextFloat();
        }
    }

    /**
     * The alpha is set on the one shared paint, so it applies to every dot: 0 hides them and 255
     * shows them fully. invalidate draws once even when stopped.
     */
    public void setImgAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        for (int i = 0; i < COUNT; i++) {
            // Radius is 3, 4 or 5 by i % 3.
            canvas.drawCircle(xs[i] * w, ys[i] * h, 3 + i % 3, paint);
            if (running) {
                // Each dot moves down 0.002 to 0.004 of the height per frame by i % 5 and right
                // 0.0008 of the width, both wrapping at 1.
                ys[i] = (ys[i] + 0.002f + (i % 5) * 0.0005f) % 1f;
                xs[i] = (xs[i] + 0.0008f) % 1f;
            }
        }
        if (running) {
            postInvalidateOnAnimation();
        }
    }
}
