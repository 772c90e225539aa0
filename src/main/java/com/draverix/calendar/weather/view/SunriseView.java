/*
 * Draws a sun-position gauge: an arc cut off at a fixed baseline, with a sun bitmap placed along
 * it according to a progress value. setProgress picks one of three states (at the start, at the
 * end, or animating), and onDraw renders whichever state the flags describe. In the animating
 * state a ValueAnimator moves the sun along the arc and invalidates on each step, while onDraw
 * highlights the part of the arc the sun has already passed. The geometry is fixed in dp in the
 * constructor and does not follow the measured view size.
 */
package com.draverix.calendar.weather.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.draverix.calendar.R;

public class SunriseView extends View {
    public Paint arcPaint;
    public Paint fillPaint;
    public Paint sunPaint, borderPaint;
    public int radius;
    public float progress;
    public RectF arcBounds;
    public int centerX, centerY;
    /**
     * left and right are the horizontal ends of the circle (0 and twice the radius); bottom and
     * endY are the same 100dp baseline below which nothing is drawn.
     */
    public int left, right, bottom, endY;
    /**
     * Current sun position in view pixels, written by the animator and read by onDraw.
     */
    public int sunX, sunY;
    public Bitmap sunIcon;
    /**
     * Taken from the decoded bitmap; iconHeight holds the full height in the start and end states
     * but only half the height while animating, which changes where onDraw places the icon.
     */
    public int iconHalfWidth, iconHeight;
    /**
     * After each setProgress call exactly one of these is true, and onDraw branches on them;
     * before any call all are false and only the circle is drawn.
     */
    public boolean atStart, atEnd, isAnimating;
    public boolean isDaytime = true;
    /**
     * Night mode drops the fill and turns the background outline white.
     */
    public boolean isNight = false;

    public SunriseView(Context context) {
        this(context, null);
    }

    public SunriseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SunriseView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * 初始化画笔工具类
     */
    private void initPaints() {
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /*描边*/
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3f);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(Color.parseColor("#33698E6C"));

        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /*描边*/
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(5f);
        arcPaint.setAntiAlias(true);
        arcPaint.setColor(getContext().getResources().getColor(R.color.main_color));

        sunPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        sunPaint.setStyle(Paint.Style.FILL);
        sunPaint.setAntiAlias(true);
        sunPaint.setColor(Color.parseColor("#fcdc2b"));

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /*描边*/
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setColor(Color.parseColor("#33698E6C")); // 填充颜色
        fillPaint.setAntiAlias(true);

        // An 85dp radius with the centre 10dp plus the radius below the top puts the circle's top
        // at 10dp and the 100dp baseline 5dp below the centre, so a little more than the upper
        // half shows.
        radius = dpToPx(85);
        centerX = radius;
        centerY = dpToPx(10 )+radius;

        left = centerX - radius;
        bottom = dpToPx(100);
        right = centerX + radius;
        endY = bottom;
        sunX = left;
        sunY = endY;

        // Bounding box of the full circle, shared by every drawArc call.
        arcBounds = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
    }

    /**
     * Scales by the display density and truncates toward zero; e.g. 85dp at density 2.0 gives 170.
     */
    public int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Only stores the flags; they show on the next redraw, which this method does not request.
     */
    public void setDayNight(boolean isDaytime, boolean isNight) {
        this.isDaytime = isDaytime;
        this.isNight = isNight;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        // Progress is compared exactly, so only 0 and 1 select the static states; any other value,
        // including one outside 0..1, starts the animation.
        if (progress == 0) {
            sunIcon = BitmapFactory.decodeResource(getResources(), R.drawable.sun_icon);
            iconHalfWidth = sunIcon.getWidth() / 2;
            iconHeight = sunIcon.getHeight();
            atStart = true;
            isAnimating = false;
            atEnd = false;
            invalidate();
        } else if (progress == 1) {
            sunIcon = BitmapFactory.decodeResource(getResources(), R.drawable.sun_icon);
            iconHalfWidth = sunIcon.getWidth() / 2;
            iconHeight = sunIcon.getHeight();
            atStart = false;
            atEnd = true;
            isAnimating = false;
            sunX = right;
            sunY = endY;
            invalidate();
        } else {
            sunIcon = BitmapFactory.decodeResource(getResources(), R.drawable.sun_icon);
            iconHalfWidth = sunIcon.getWidth() / 2;
            // Half height here, so the icon drawn at sunY minus iconHeight ends up vertically
            // centred on the arc point rather than resting on it.
            iconHeight = sunIcon.getHeight() / 2;
            atStart = false;
            atEnd = false;
            isAnimating = true;
            // Sweeps an angle from 210° to 330°, 30° inside each end of the upper half; with y
            // pointing down, 270° is the top of the circle.
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(180f + 30f, 360f - 30f);
            valueAnimator.setDuration(3000);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // The animated value is an angle in degrees, not a fraction; e.g. progress 0.5
                    // lets the position update up to 210 + 0.5 × 120 = 270°, the top, after which
                    // the animator runs on to the 3-second end but changes nothing.
                    float fraction = (float) animation.getAnimatedValue();
                    // 太阳沿圆弧移动，到达当前进度对应的角度后停止
                    if ((fraction - 180 - 30) <= progress * (360 - 180 - 30 * 2)) {
                        // Point on the circle at that angle, with pi taken as 3.14 and the result
                        // truncated to whole pixels.
                        sunX = centerX + (int) (radius * Math.cos(fraction * 3.14 / 180));
                        sunY = centerY + (int) (radius * Math.sin(fraction * 3.14 / 180));
                        invalidate();
                    }
                }
            });
            valueAnimator.setInterpolator(new LinearInterpolator());
            valueAnimator.start();
        }
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isAnimating) {
            // The matching restore below limits these clips to the arc drawing, so the sun bitmap
            // is not clipped.
            canvas.save();
            canvas.clipRect(left, 0, right, bottom, Region.Op.INTERSECT);
            // Cuts out a box centred on the sun point, half the icon's width and half its height,
            // so no arc line is drawn across the icon.
            float x = (float) sunX - iconHalfWidth / 2;
            float y = (float) sunY - iconHeight / 2;
            canvas.clipRect(x, y, sunX + iconHalfWidth / 2, sunY + iconHeight / 2, Region.Op.DIFFERENCE);

            // 绘制完整的扇形
            if (isNight) {
                // The colour is set on the shared paint and never set back, so the outline also
                // stays white in later frames.
                borderPaint.setColor(Color.parseColor("#ffffff"));
            }
            // Sector from 200° sweeping 140° to 340°, with edges to the centre, drawn as the faint
            // background outline.
            canvas.drawArc(arcBounds, 180 + 20, 160 - 20, true, borderPaint);

            // 绘制填充部分
            canvas.clipRect(left, 0, sunX, bottom, Region.Op.INTERSECT);
            // With the clip now limited to x ≤ sunX, the fill and the coloured outline cover only
            // the part of the sector the sun has passed.
            if (!isNight) {
                canvas.drawArc(arcBounds, 180 + 20, 160 - 20, true, fillPaint); // 填充颜色
            }
            // 绘制完整的扇形
            canvas.drawArc(arcBounds, 180 + 20, 160 - 20, true, arcPaint);

            canvas.restore();
            // Drawn after restore so the cut-out does not hide it; the icon is centred
            // horizontally on the sun and, with half the height stored, vertically too.
            canvas.drawBitmap(sunIcon, sunX - iconHalfWidth, sunY - iconHeight, null);
        } else if (atStart || atEnd) {
            canvas.save();
            canvas.clipRect(0, 0, getWidth(), bottom, Region.Op.INTERSECT);
            // 绘制完整的圆
            canvas.drawCircle(centerX, centerY, radius, borderPaint);
            canvas.restore();

            if (atStart) {
                // Placed 13dp in from the circle's left end and 3dp down, so the icon's bottom
                // sits just below the baseline.
                canvas.drawBitmap(sunIcon, left - iconHalfWidth + dpToPx(13 - 0), bottom - iconHeight + dpToPx(3), null);
            } else {
                canvas.drawBitmap(sunIcon, right - iconHalfWidth - dpToPx(13 + 0), endY - iconHeight + dpToPx(3), null);
            }
        } else {
            canvas.save();
            canvas.clipRect(0, 0, getWidth(), bottom, Region.Op.INTERSECT);
            // 绘制完整的圆
            canvas.drawCircle(centerX, centerY, radius, borderPaint);
            canvas.restore();
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
