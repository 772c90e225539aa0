/*
 * Places the stars at random once at construction and keeps one sine phase per star. update
 * advances the phases and draw turns each phase into an alpha, so update then draw on each frame
 * makes the stars pulse.
 */
package com.draverix.calendar.weather.star;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

/**
 * Twinkling stars over an area: count stars of the given colour, each fading in and out at its
 * own pace. With twinkle false they stay lit.
 */
public class StarEffect extends Effect {

    public final float width;
    public final float height;
    public final float[] xs;
    public final float[] ys;
    public final float[] phases;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final boolean twinkle;

    public StarEffect(float width, float height, int count) {
        this(width, height, count, 0xFFFFFFFF, true);
    }

    public StarEffect(float width, float height, int count, int color) {
        this(width, height, count, color, true);
    }

    public StarEffect(float width, float height, int count, int color, boolean twinkle) {
        this.width = width;
        this.height = height;
        this.twinkle = twinkle;
        // A count of zero or less falls back to 20 stars.
        int n = count > 0 ? count : 20;
        xs = new float[n];
        ys = new float[n];
        phases = new float[n];
        Random random = new Random();
        for (int i = 0; i < n; i++) {
            xs[i] = random.nextFloat() * width;
            // Stars are placed only in the upper half of the height.
            ys[i] = random.nextFloat() * height / 2f;
            // Random start phase across one sine cycle (2π ≈ 6.28), so the stars don't pulse
            // together.
            phases[i] = random.nextFloat() * 6.28f;
        }
        // A colour of 0 falls back to opaque white.
        paint.setColor(color == 0 ? 0xFFFFFFFF : color);
    }

    @Override
    public void update() {
        if (!twinkle) {
            return;
        }
        for (int i = 0; i < phases.length; i++) {
            // Speed depends on the index: 0.05, 0.07 or 0.09 radians per update for i % 3 = 0, 1
            // or 2.
            phases[i] += 0.05f + (i % 3) * 0.02f;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        for (int i = 0; i < xs.length; i++) {
            // Alpha is 127 + 127·sin(phase), from 0 to 254. With twinkle false the phase never
            // changes, so each star keeps the alpha of its random start phase.
            paint.setAlpha((int) (127 + 127 * Math.sin(phases[i])));
            // Radius alternates between 2 and 3 by index.
            canvas.drawCircle(xs[i], ys[i], 2 + i % 2, paint);
        }
    }
}
