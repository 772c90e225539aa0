/*
 * Base view for particle effects drawn by an Effect that subclasses create. The first onDraw with
 * no effect calls start2. start2 sizes a reveal circle to half the view's larger side, builds the
 * effect from styled attributes, and starts a thread that updates the effect and asks the main
 * thread to redraw about every 30 ms. onDraw draws the effect clipped to the growing circle while
 * clipEnabled is set, then unclipped once the radius passes its maximum. Detaching from the window
 * ends the thread's loop.
 */
package com.draverix.calendar.weather.star;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.draverix.calendar.R;

import com.draverix.calendar.weather.star.Effect;

@SuppressLint("NewApi")
public abstract class EffectAnimation extends View {

    public Effect effect;
    public Paint paint;
    public boolean running = false;
    public Thread animThread;
    public int count;
    public int color = 0xFFFFFFFF;
    public boolean flag = false;
    public boolean clipEnabled = false;

    public int radius = 0;
    public int maxRadius = 0;

    public int durationMs = 2000;

    public int alpha = 0xFF;

    public EffectAnimation(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EffectAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EffectAnimation);
        // Attributes are read by their index within the EffectAnimation styleable. A count of 0 is
        // replaced by 20 in start2.
        count = a.getInt(2, 0);
        color = a.getColor(1, 0xFFFFFFFF);
        flag = a.getBoolean(3, false);
        clipEnabled = a.getBoolean(0, false);
        a.recycle();
        // Only this constructor reads XML attributes and switches to a software layer. The other
        // two constructors keep the field defaults.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    public EffectAnimation(Context context) {
        super(context);
    }

    /**
     * Each frame measures its own work and sleeps for the rest of 30 ms. For example, 8 ms of work
     * gives a 22 ms sleep, and frames longer than 30 ms skip the sleep. An interrupt ends the
     * loop.
     */
    public Runnable renderLoop = new Runnable() {
        public void run() {
            running = true;
            while(running) {
                long t = System.currentTimeMillis();
                updateProgress();
                invalidateHandler.sendEmptyMessage(0);
                long delta = System.currentTimeMillis() - t;
                if(delta < 30) {
                    try {
                        Thread.sleep(30 - delta);
                    } catch(InterruptedException e) {
                        break;
                    }
                }
            }
        }
    };

    /**
     * Bound to the main looper, so invalidate runs on the UI thread even though the messages come
     * from the render thread.
     */
    public Handler invalidateHandler = new Handler(getContext().getMainLooper()) {
        public void handleMessage(Message msg) {
            invalidate();
        }
    };

    private void updateProgress() {
        if(effect != null) {
            effect.update();
        }
        // The step uses integer arithmetic. With maxRadius 540 it is 30*540/2000 = 8, so the
        // circle passes 540 after 68 frames. Below maxRadius 67 the step is 0.
        radius += 30 * maxRadius / durationMs;
        if(radius > maxRadius) {
            // Clipping is turned off for good at this point. Nothing in this class sets it back to
            // true.
            clipEnabled = false;
        }
    }

    private void start2() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // The render thread sets this back to true when it starts.
        running = false;
        if(count == 0) {
            count = 20;
        }

        // Half the larger side. For example, a 1080x1920 view gives maxRadius 960, which is just
        // enough for the circle to reach the ends of the long axis.
        if(this.getWidth() < this.getHeight()) {
            maxRadius = this.getHeight();
        } else {
            maxRadius = this.getWidth();
        }
        maxRadius /= 2;
        radius = 0;

        // Only the options factory is called here. createEffect and createEffectWithRange are left
        // for subclasses or other callers.
        effect = createEffectWithOptions(count, color, flag);
        animThread = new Thread(renderLoop);
        animThread.start();
    }

    /**创建一般特效*/
    public abstract Effect createEffect(int count);

    /**特殊特效，可在子类重写*/
    public abstract Effect createEffectWithRange(int w, int h);

    /**特效参数设置*/
    public abstract Effect createEffectWithOptions(int count, int color, boolean flag);

    public void cancelPending() {
        if(invalidateHandler != null) {
            invalidateHandler.removeCallbacksAndMessages(null);
        }
    }

    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The loop exits after its current frame. The effect stays non-null, so reattaching does
        // not restart the thread through onDraw.
        running = false;
    }

    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(effect != null) {
            if(clipEnabled) {
                Path clipPath = new Path();
                clipPath.addCircle(getWidth() / 2, getHeight() / 2, radius, Path.Direction.CCW);
                canvas.save();
                canvas.clipPath(clipPath);
                effect.draw(canvas);
                canvas.restore();
            } else {
                effect.draw(canvas);
            }
        } else {
            // Deferred to the first draw, when width and height are known. Nothing is drawn on
            // this pass.
            start2();
        }
    }

    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * An int overload that only stores the value. It is separate from View.setAlpha(float) and
     * does not change the view's opacity.
     */
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }
}
