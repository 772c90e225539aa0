/*
 * A hidden view that flies diagonally across the screen as a meteor. Each start() posts
 * restartMeteor on a main-thread Handler after a short random delay, and flyMeteor then places the
 * view off the right edge and animates it to the left along a line whose slope comes from the
 * angle in corner. The angle is read from a styled attribute or set through setCorner, and slope
 * is recomputed each time it changes. stop() removes posts from start() that have not yet run.
 */
package com.draverix.calendar.weather.view;

import android.animation.Animator;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.draverix.calendar.R;

import java.util.Random;

import display.DisplayUtils;

public class MeteorView extends View {

    /**
     * Angle of the flight path in degrees; 30 gives a slope of about 0.577.
     */
    public static final int DEFAULT_CORNER = 30;
    public int corner = DEFAULT_CORNER;

    public int startX;
    /**
     * Tangent of corner, used as vertical distance per pixel of horizontal travel; kept in step
     * with corner by initAttributes and setCorner.
     */
    public double slope;
    public Random random;
    public boolean running = true;
    public Handler handler;

    public MeteorView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public MeteorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public MeteorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // Starts hidden; onAnimationStart makes it visible only when a flight actually begins, so
        // it stays invisible through the start delay.
        setVisibility(GONE);
        if (attrs != null) {
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                    attrs, R.styleable.MeteorView, 0, 0);
            //角度
            corner = typedArray.getInteger(0, DEFAULT_CORNER);
            // Multiples of 90, including 0, fall back to the default; 90 would make the tangent
            // huge and 0 would give a flat path.
            if (corner % 90 == 0) {
                corner = DEFAULT_CORNER;
            }
        }
        random = new Random();
        // Degrees are turned into radians with 3.14 as pi.
        slope = Math.tan(corner * 3.14 / 180);
        // The screen width sets both the start offset and the travel distance.
        startX = DisplayUtils.getScreenWidth(context);
        // Bound to the main looper, so the runnable posted in start() runs on the UI thread.
        handler = new Handler(context.getMainLooper());
    }

    public void setCorner(int corner) {
        // Same rule as initAttributes: a multiple of 90 is replaced by the default before slope is
        // recomputed.
        if (corner % 90 == 0) {
            corner = DEFAULT_CORNER;
        }
        this.corner = corner;
        slope = Math.tan(corner * 3.14 / 180);
    }

    public static void restartMeteor(MeteorView meteor) {
        meteor.flyMeteor();
    }

    private void flyMeteor() {
        setTranslationX(startX);
        // The path runs from (W, -W·slope) to (-W, W·slope) and passes through the origin; with W
        // = 1080 and corner 30, Y goes from about -623 to +623.
        setTranslationY((float) -(startX * slope));
        // Waits a random 5000 to 24999 ms, then crosses in 2000 ms; each call schedules one
        // flight.
        animate()
                .translationX(-startX)
                .translationY((float) (startX * slope))
                .setStartDelay(random.nextInt(20000) + 5000)
                .setDuration(2000)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (getVisibility() != VISIBLE) {
                            setVisibility(VISIBLE);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animation.cancel();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                })
                .start();
    }

    /**
     * The first flight is posted after a random 0 to 1999 ms; flyMeteor then adds its own longer
     * start delay.
     */
    public void start() {
        running = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MeteorView.restartMeteor(MeteorView.this);
            }
        }, random.nextInt(2000));
    }

    public void stop() {
        running = false;
        if (handler != null) {
            // Clears every pending runnable and message on this handler, which cancels a start()
            // post that has not yet run.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back only lowers the flag; the event still goes on to the default handling.
            running = false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
