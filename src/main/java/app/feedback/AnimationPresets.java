/*
 * Holds shared slide animations and a speed-aware duration formula. Each TranslateAnimation is one
 * static instance shared by every view that starts it, and moves horizontally by one of its own
 * widths over 500 ms with no vertical movement.
 */
package app.feedback;

import android.view.animation.TranslateAnimation;

public class AnimationPresets {
    public static final int maxSpeed = 2200;
    public static final TranslateAnimation slideInFromRight = new TranslateAnimation(1, 1.0f, 1, 0.0f, 0, 0.0f, 0, 0.0f);
    public static final TranslateAnimation slideOutToLeft = new TranslateAnimation(1, 0.0f, 1, -1.0f, 0, 0.0f, 0, 0.0f);
    public static final TranslateAnimation slideInFromLeft = new TranslateAnimation(1, -1.0f, 1, 0.0f, 0, 0.0f, 0, 0.0f);
    public static final TranslateAnimation slideOutToRight = new TranslateAnimation(1, 0.0f, 1, 1.0f, 0, 0.0f, 0, 0.0f);

    static {
        slideInFromRight.setDuration(500);
        slideOutToLeft.setDuration(500);
        slideInFromLeft.setDuration(500);
        slideOutToRight.setDuration(500);
    }

    /**
     * Inputs 0, 0.5 and 1 give about -0.233, 0 and 0.233, a gentle S-curve around the midpoint.
     */
    public static float sineInterpolate(float input) {
        return (float) Math.sin((float) ((input - 0.5f) * 0.4712389167638204));
    }

    /**
     * Position 1000 of 1000 at velocity 0: 500 + 500 × 0.233 ≈ 616.7, divided by the 2200 floor ≈
     * 0.280 s, rounded to 280 ms, then ×3/2 = 420 ms.
     */
    public static long computeDuration(float currentPosition, float totalDistance, float velocity) {
        float halfDistance = totalDistance / 2.0f;
        float distanceRatio = currentPosition / totalDistance;
        float transformedDistance = halfDistance + (halfDistance * sineInterpolate(distanceRatio));
        float effectiveVelocity = Math.max(2200.0f, Math.abs(velocity));
        return Math.round(Math.abs(transformedDistance / effectiveVelocity) * 1000.0f) * 3 / 2;
    }
}
