/*
 * Subclasses keep their own state: update advances it one step, and draw paints the current state.
 */
package com.draverix.calendar.weather.star;

import android.graphics.Canvas;

/**
 * One animated effect of an EffectAnimation: moved on by update, painted by draw.
 */
public abstract class Effect {

    public abstract void update();

    public abstract void draw(Canvas canvas);
}
