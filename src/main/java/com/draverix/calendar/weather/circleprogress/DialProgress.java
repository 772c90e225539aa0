/*
 * Draws a track arc and a value arc over the same square box centred in the view, then the value
 * as text in the middle. The setters store a number and request a redraw.
 */
package com.draverix.calendar.weather.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A 270-degree dial filled in proportion to value / maxValue, with the value in its middle.
 */
public class DialProgress extends View {

    /**
     * The dial is full at this value; zero or less draws no value arc.
     */
    public int maxValue = 100;
    public int value;
    public final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF oval = new RectF();

    public DialProgress(Context context) {
        this(context, null);
    }

    public DialProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(16);
        trackPaint.setColor(0x55FFFFFF);
        valuePaint.setStyle(Paint.Style.STROKE);
        valuePaint.setStrokeWidth(16);
        valuePaint.setColor(0xFF4CAF50);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(48);
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setValue(int value) {
        this.value = value;
        invalidate();
    }

    public int getMaxValue() {
        return maxValue;
    }

    public int getValue() {
        return value;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The box side is the smaller dimension less 20 px, leaving room for the 16 px stroke,
        // which straddles the oval edge.
        float size = Math.min(getWidth(), getHeight()) - 20;
        oval.set((getWidth() - size) / 2f, (getHeight() - size) / 2f, (getWidth() + size) / 2f, (getHeight() + size) / 2f);
        // Arcs start at 135 degrees clockwise from three o'clock, the lower left, and span 270,
        // leaving the bottom quarter open.
        canvas.drawArc(oval, 135, 270, false, trackPaint);
        // The value is capped at maxValue. For example, 40 of 100 gives 108 degrees, and 150 of
        // 100 gives the full 270.
        float sweep = maxValue <= 0 ? 0 : 270f * Math.min(value, maxValue) / maxValue;
        canvas.drawArc(oval, 135, sweep, false, valuePaint);
        // The text shows the raw value even above maxValue; the +16 moves the baseline down to
        // roughly centre the 48 px text.
        canvas.drawText(String.valueOf(value), getWidth() / 2f, getHeight() / 2f + 16, textPaint);
    }
}
