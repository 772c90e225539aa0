/*
 * Subclasses advance their state and post another invalidate from onDraw while running is true.
 * start therefore begins a frame loop, and stop ends it after the current frame.
 */
package com.draverix.calendar.weather.view;

import android.content.Context;
import android.view.View;

/**
 * A weather effect of a city page: between start() and stop() it redraws itself on every
 * animation frame, moving on while running.
 */
public abstract class EffectView extends View {

    public boolean running;

    public EffectView(Context context) {
        super(context);
    }

    public void start() {
        running = true;
        // Draws the first frame; onDraw schedules the rest.
        postInvalidateOnAnimation();
    }

    public void stop() {
        running = false;
    }
}
