/*
 * Supplies StarEffect instances to the three factory hooks of EffectAnimation. skyEffect keeps a
 * typed reference to the star effect most recently built by the range or options hook.
 */
package com.draverix.calendar.weather.star;

import android.content.Context;
import android.util.AttributeSet;

import com.draverix.calendar.weather.star.Effect;
import com.draverix.calendar.weather.star.StarEffect;

import display.DisplayUtils;

public class StarSkyAnimation extends EffectAnimation {

    public StarEffect skyEffect;

    public StarSkyAnimation(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public StarSkyAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StarSkyAnimation(Context context) {
        super(context);
    }

    @Override
    public Effect createEffect(int count) {
        // Sized to the view. Unlike the other two hooks, this one does not set skyEffect.
        return new StarEffect(getWidth(), getHeight(), count);
    }

    @Override
    public Effect createEffectWithRange(int w, int h) {
        // Passes both the view's size and the given w and h to the star effect.
        skyEffect = new StarEffect(getWidth(), getHeight(), w, h);
        return skyEffect;
    }

    @Override
    public Effect createEffectWithOptions(int count, int color, boolean flag) {
        // Uses the screen size rather than the view size, so the stars are laid out for the full
        // screen even when the view is smaller.
        skyEffect = new StarEffect(DisplayUtils.getScreenWidth(getContext()),
                DisplayUtils.getScreenHeight(getContext()), count, color, flag);
        return skyEffect;
    }

    @Override
    public void cancelPending() {
        super.cancelPending();
    }

}
