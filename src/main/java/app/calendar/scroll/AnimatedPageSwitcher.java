/*
 * Shows one child of a FrameLayout at a time and switches between children by index, wrapping past
 * either end. Callers add pages with addPage, may set in and out animations, then call showPage or
 * one of the showNext variants. Each of these goes through showPage, which folds the index into
 * currentIndex and passes it to applyPageVisibility to toggle visibility and start animations. The
 * two Animation objects are shared by every page, so each animated switch replaces the listener on
 * the in-animation.
 */
package app.calendar.scroll;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;

public class AnimatedPageSwitcher extends FrameLayout {
    public int currentIndex;
    public Animation inAnimation;
    public Animation outAnimation;

    public AnimatedPageSwitcher(Context context) {
        super(context);
        this.currentIndex = 0;
        this.inAnimation = null;
        this.outAnimation = null;
    }

    /**
     * Makes only targetIndex VISIBLE and every other child INVISIBLE. finalRunnable runs only from
     * the in-animation's end callback, so it is not run when animate is false or inAnimation is
     * null.
     */
    private void applyPageVisibility(int targetIndex, boolean animate, final Runnable finalRunnable) {
        int childCount = this.getChildCount();
        for (int i = 0; i < childCount; ++i) {
            final View page = this.getChildAt(i);
            if (i == targetIndex) {
                if (animate && this.inAnimation != null) {
                    this.inAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (finalRunnable != null) {
                                finalRunnable.run();
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    page.startAnimation(this.inAnimation);
                }
                page.setVisibility(VISIBLE);
                continue;
            }
            // Only a page that was showing plays the out-animation. A hidden page that still
            // carries the shared in-animation from an earlier switch has that animation cleared.
            if (animate && this.outAnimation != null && page.getVisibility() == VISIBLE) {
                page.startAnimation(this.outAnimation);
            }
            else if (page.getAnimation() == this.inAnimation) {
                page.clearAnimation();
            }
            page.setVisibility(INVISIBLE);
        }
    }

    /**
     * Every added page becomes the current one. For example, adding a third page calls
     * showPage(2), which leaves children 0 and 1 INVISIBLE.
     */
    public void addPage(View page) {
        this.addView(page);
        if (this.getChildCount() == 1) {
            page.setVisibility(VISIBLE);
        }
        else {
            page.setVisibility(INVISIBLE);
        }
        this.showPage(this.getChildCount() - 1, false, null);
    }

    public View getCurrentView() {
        return this.getChildAt(this.currentIndex);
    }

    public Animation getInAnimation() {
        return this.inAnimation;
    }

    /**
     * Only children 0 and 1 are considered: this returns child 1 when the current index is 0, and
     * child 0 otherwise.
     */
    public View getNextView() {
        int nextIndex = this.currentIndex == 0 ? 1 : 0;
        return this.getChildAt(nextIndex);
    }

    public Animation getOutAnimation() {
        return this.outAnimation;
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
    }

    @Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
    }

    public void setCatch(boolean catchEnabled) {
    }

    public void setInAnimation(Animation animation) {
        this.inAnimation = animation;
    }

    public void setOutAnimation(Animation animation) {
        this.outAnimation = animation;
    }

    public void showNext() {
        this.showPage(this.currentIndex + 1, false, null);
    }

    public void showNextAnimated() {
        this.showPage(this.currentIndex + 1, true, null);
    }

    public void showNextAnimatedThen(Runnable runnable) {
        this.showPage(this.currentIndex + 1, true, runnable);
    }

    /**
     * Out-of-range indices wrap. With 3 pages, showNext from index 2 asks for 3 and lands on 0,
     * while -1 lands on 2. With no children the index becomes 0 and the loop in
     * applyPageVisibility does nothing.
     */
    public void showPage(int targetIndex, boolean animate, Runnable runnable) {
        this.currentIndex = targetIndex;
        if (targetIndex >= this.getChildCount()) {
            this.currentIndex = 0;
        }
        else if (targetIndex < 0) {
            this.currentIndex = this.getChildCount() - 1;
        }
        // Whether a child held focus is read before pages are hidden. If one did, focus is
        // requested on this view afterwards.
        boolean hadFocus = this.getFocusedChild() != null;
        this.applyPageVisibility(this.currentIndex, animate, runnable);
        if (hadFocus) {
            this.requestFocus(View.FOCUS_FORWARD);
        }
    }
}
