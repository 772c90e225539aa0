/*
 * setSunTimes turns both times into minutes of the day, compares the device clock's current minute
 * with them and stores a progress from 0 to 1. onDraw draws a half circle resting on the bottom
 * edge, with the sun at that fraction along it from left to right.
 */
package com.draverix.calendar.weather.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The day's arc from sunrise to sunset with the sun where it is now (at the end once the sun
 * has set when passed is true). Times are "yyyy-MM-dd HH:mm" or "HH:mm".
 */
public class SunriseAndSunsetView extends View {

    public final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint sunPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF oval = new RectF();
    /**
     * 0 puts the sun at the left end of the arc and 1 at the right end.
     */
    public float progress;

    public SunriseAndSunsetView(Context context) {
        this(context, null);
    }

    public SunriseAndSunsetView(Context context, AttributeSet attrs) {
        super(context, attrs);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(3);
        arcPaint.setColor(0xFFFFFFFF);
        sunPaint.setColor(0xFFFFC107);
    }

    public void setSunTimes(String sunrise, String sunset, boolean passed) {
        int rise = minutes(sunrise);
        int set = minutes(sunset);
        Calendar now = Calendar.getInstance();
        int current = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        // passed pins the sun to the right end. Otherwise a sunset not after sunrise, including
        // two unparsable times that both give 0, puts the sun at the left end.
        if (passed || set <= rise) {
            progress = passed ? 1f : 0f;
        } else {
            // Clamped to 0..1. For example, rise 06:00 = 360, set 18:00 = 1080 and now 12:00 = 720
            // give (720 - 360) / 720 = 0.5.
            progress = Math.max(0f, Math.min(1f, (current - rise) / (float) (set - rise)));
        }
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    /**
     * Minutes since midnight from the last five characters, so any date prefix is dropped; null or
     * unparsable text gives 0.
     */
    private static int minutes(String time) {
        if (time == null) {
            return 0;
        }
        String t = time.trim();
        if (t.length() > 5) {
            t = t.substring(t.length() - 5);
        }
        try {
            // Locale.US keeps the parsing independent of the device locale.
            Date date = new SimpleDateFormat("HH:mm", Locale.US).parse(t);
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // The radius fits within both half the width and the full height, less 10 px, so the arc
        // and the sun stay inside the view.
        float r = Math.min(w / 2f, h) - 10;
        // The circle is centred on the bottom edge, so only its upper half is visible.
        oval.set(w / 2f - r, h - r, w / 2f + r, h + r);
        // Sweeping from 180 to 360 degrees draws the top half, from the left through the top to
        // the right.
        canvas.drawArc(oval, 180, 180, false, arcPaint);
        // The angle runs from π at progress 0 to 0 at progress 1, and y subtracts the sine so the
        // sun sits above the bottom edge. Progress 0.5, for example, puts it at the top centre.
        double angle = Math.PI * (1 - progress);
        canvas.drawCircle((float) (w / 2f + r * Math.cos(angle)), (float) (h - r * Math.sin(angle)), 10, sunPaint);
    }
}
