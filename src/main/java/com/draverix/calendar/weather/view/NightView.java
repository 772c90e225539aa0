/*
 * Draws one circle near the top right whose alpha and radius follow a sine of a frame counter that
 * rises while running.
 */
package com.draverix.calendar.weather.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A slowly pulsing glow in the top corner, shown for a clear sky by day.
 */
public class NightView extends EffectView {

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public int frame;

    public NightView(Context context) {
        super(context);
        paint.setColor(0xFFFFE9A0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        // pulse runs from 0 to 1 with a period of 80π, about 251 frames.
        float pulse = (float) (0.5 + 0.5 * Math.sin(frame / 40.0));
        paint.setAlpha((int) (60 + 60 * pulse));
        // Alpha ranges 60–120 and the radius 12–14% of the width. The centre is at 80% of the
        // width and 15% of the width down, so everything scales with the width.
        canvas.drawCircle(w * 0.8f, w * 0.15f, w * (0.12f + 0.02f * pulse), paint);
        if (running) {
            frame++;
            postInvalidateOnAnimation();
        }
    }
}
