/*
 * Shows adapter items in a vertical strip that moves up one item at a time. Two child views are
 * stacked. Each step translates both up by bannerHeight, then resets the translations, rebinds the
 * top child to the next item and moves it below the other, so the pair cycles through the adapter
 * endlessly. ScrollRunnable repeats the step every scrollInterval milliseconds while the view is
 * attached, and data changes rebuild the children and restart the cycle. A single-item adapter
 * gets one child and no repeating scroll.
 */
package com.draverix.calendar.weather.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import app.weather.citylist.BannerAdapter;

import com.draverix.calendar.R;

public class VerticalBannerView extends LinearLayout implements BannerAdapter.DataChangeListener {
    public Paint textPaint;
    public View firstView, secondView;

    /**
     * A 40dp default for the height of one item, replaced in onMeasure by the measured height
     * unless the height is wrap_content. getResources works here because field initialisers run
     * after the superclass constructor.
     */
    public float bannerHeight = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());

    public BannerAdapter adapter;
    public int scrollInterval = 2000;
    public int animDuration = 1000;

    /**
     * Index of the item most recently bound; it only grows, and items are picked modulo the
     * adapter size.
     */
    public int currentIndex;

    /**
     * Keeps startScrolling from scheduling a second loop while one is already posted.
     */
    public boolean scrolling;
    public ScrollRunnable scrollRunnable = new ScrollRunnable();

    public VerticalBannerView(Context context) {
        this(context, null);
    }

    public VerticalBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        this.setOrientation(VERTICAL);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VerticalBannerView);
        // Index 1 of the styleable array is read as the interval and index 0 as the animation
        // duration.
        scrollInterval = typedArray.getInteger(1, scrollInterval);
        animDuration = typedArray.getInteger(0, animDuration);
        // An interval no longer than the animation would start a new step before the previous one
        // ends, so both fall back to the 2000 and 1000 ms defaults.
        if (scrollInterval <= animDuration) {
            scrollInterval = 2000;
            animDuration = 1000;
        }
        typedArray.recycle();
    }

    /**
     * Moves both children up by one item height over the given duration; a duration of 0 gives an
     * immediate step.
     */
    private void animateScroll(int duration) {
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(firstView,
                "translationY", firstView.getTranslationY() - bannerHeight);
        ObjectAnimator animator2 = ObjectAnimator.ofFloat(secondView,
                "translationY", secondView.getTranslationY() - bannerHeight);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animator1, animator2);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Translations go back to 0 because the child reordering below takes over the
                // visual shift.
                firstView.setTranslationY(0);
                secondView.setTranslationY(0);

                // The child at index 0 has scrolled out of sight; rebinding it with the next item
                // and adding it back at index 1 puts it under the visible one. E.g. with three
                // items showing 0 and 1, currentIndex goes from 1 to 2 and the order becomes item
                // 1 over item 2.
                View topChild = getChildAt(0);
                currentIndex++;
                adapter.bindView(topChild, adapter.getItem(currentIndex % adapter.getSize()));
                removeView(topChild);
                addView(topChild, 1);
            }
        });
        animatorSet.setDuration(duration);
        animatorSet.start();
    }

    /**
     * With more than one item, items 0 and 1 are bound and currentIndex starts at 1 to match the
     * lower child.
     */
    private void initChildViews() {
        removeAllViews();
        if (adapter.getSize() == 1) {
            firstView = adapter.createView(this);
            adapter.bindView(firstView, adapter.getItem(0));
            addView(firstView);
        } else {
            firstView = adapter.createView(this);
            secondView = adapter.createView(this);

            adapter.bindView(firstView, adapter.getItem(0));
            adapter.bindView(secondView, adapter.getItem(1));

            addView(firstView);
            addView(secondView);
            currentIndex = 1;
            scrolling = false;
        }
    }

    @Override
    public void onChanged() {
        // Stopping first removes any pending runnable, so the rebuilt children do not start with a
        // stale step queued.
        stopScrolling();
        initChildViews();
        startScrolling();
    }

    public void startScrolling() {
        // Does nothing until an adapter is set; setAdapter does not call this, so scrolling starts
        // on attach or on a data change.
        if (adapter == null) return;
        if (!scrolling && adapter.getSize() > 1) {
            scrolling = true;
            // Takes one immediate step, then posts the runnable with no delay, so the first
            // animated step follows right away and then repeats every scrollInterval.
            animateScroll(0);
            postDelayed(scrollRunnable, 0);
        } else if (adapter.getSize() == 1) {
            // With one item there is nothing to cycle: a zero-length animation ends by resetting
            // the offset and binding item 0 again.
            if (firstView != null) {
                ObjectAnimator animator1 = ObjectAnimator.ofFloat(firstView,
                        "translationY", firstView.getTranslationY() - bannerHeight);
                ObjectAnimator animator2 = ObjectAnimator.ofFloat(firstView,
                        "translationY", firstView.getTranslationY() - bannerHeight);

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(animator1, animator2);
                animatorSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        firstView.setTranslationY(0);
                        View topChild = getChildAt(0);
                        adapter.bindView(topChild, adapter.getItem(0));
                    }
                });
                animatorSet.setDuration(0);
                animatorSet.start();
            }
        }
    }

    public void stopScrolling() {
        // Removing the callback ends the repeat loop; an animation already running still finishes
        // and reorders the children.
        removeCallbacks(scrollRunnable);
        scrolling = false;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        startScrolling();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopScrolling();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws only in the layout editor preview.
        if (isInEditMode()) {
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 13, getResources().getDisplayMetrics()));
            textPaint.setStyle(Paint.Style.STROKE);
            canvas.drawText("", 20, getHeight() * 2 / 3, textPaint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With wrap_content, the height is fixed to bannerHeight. Otherwise the measured height
        // from this pass is used.
        if (LayoutParams.WRAP_CONTENT == getLayoutParams().height) {
            getLayoutParams().height = (int) bannerHeight;
        } else {
            bannerHeight = getMeasuredHeight();
        }

        if (isInEditMode()) {
            setBackgroundColor(Color.GRAY);
            return;
        }

        // Each child is given the banner height, so a translation of bannerHeight moves exactly
        // one item out of view.
        if (firstView != null) {
            firstView.getLayoutParams().height = (int) bannerHeight;
        }
        if (secondView != null) {
            secondView.getLayoutParams().height = (int) bannerHeight;
        }
    }

    public void setAdapter(BannerAdapter adapter) {
        if (adapter == null) return;
        // A second adapter is ignored, so the first one stays the registered data source.
        if (this.adapter != null) return;

        this.adapter = adapter;
        adapter.setListener(this);

        initChildViews();
    }

    public class ScrollRunnable implements Runnable {
        @Override
        public void run() {
            animateScroll(animDuration);
            // Reposts itself, so one post keeps the loop going until stopScrolling removes it.
            postDelayed(this, scrollInterval);
        }
    }
}
