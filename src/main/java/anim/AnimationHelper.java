/*
 * Plays a one-off pulse value to the caller's listener, which reads the current pixel offset from
 * the animator and applies it itself.
 */
package anim;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.animation.DecelerateInterpolator;

public class AnimationHelper {

    /**
     * Runs a short pulse: the value grows from 0 to 3dp (in pixels) and back.
     */
    public static void start(Context context, ValueAnimator.AnimatorUpdateListener listener) {
        // 3dp converted with the screen density, e.g. density 2.0 gives a 6px peak. The
        // deceleration spans the whole 0-peak-0 run, not each half.
        float max = 3 * context.getResources().getDisplayMetrics().density;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, max, 0f);
        animator.setDuration(300);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(listener);
        animator.start();
    }
}
