/*
 * Draws three translucent ovals around the top quarter of the view. While running, it moves them
 * right on each frame and wraps them around; the colour is fixed at construction.
 */
package com.draverix.calendar.weather.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Clouds drifting across the top of a city page: light ones by day, grey ones by night or when
 * overcast.
 */
public class CloudView extends EffectView {

    public final boolean day;
    public final boolean overcast;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF oval = new RectF();
    public float offset;

    public CloudView(Context context, boolean day, boolean overcast) {
        super(context);
        this.day = day;
        this.overcast = overcast;
        paint.setColor(day && !overcast ? 0x99FFFFFF : 0x99B0B8C0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        // Width is 0 before layout; returning here also skips the request for the next frame.
        if (w == 0) {
            return;
        }
        float h = getHeight() / 4f;
        for (int i = 0; i < 3; i++) {
            // Cloud i moves at offset·(i+1), so lower clouds move faster, and wraps over 1.5
            // widths shifted left by a quarter. For example, at width 300, x runs from -75 to 375
            // before jumping back.
            float x = (offset * (i + 1) + i * w / 3f) % (w + w / 2f) - w / 4f;
            // Rows sit at 0.3, 0.8 and 1.3 of h, where h is a quarter of the height.
            float y = h * (0.3f + 0.5f * i);
            oval.set(x, y, x + w / 3f, y + h / 2f);
            canvas.drawOval(oval, paint);
        }
        // offset grows by 0.5 per frame and is never reset; the modulo keeps the positions
        // bounded.
        if (running) {
            offset += 0.5f;
            postInvalidateOnAnimation();
        }
    }
}
