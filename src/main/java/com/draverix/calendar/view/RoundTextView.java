/*
 * Paints a filled rounded rectangle behind the text. Each onDraw builds a bitmap the size of the
 * measured view, draws the rectangle in color with cornerRadius, and sets it as the background.
 * setColorAndRadius stores new values and invalidates, so the next draw repaints with them.
 */
package com.draverix.calendar.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

@SuppressLint("AppCompatCustomView")
public class RoundTextView extends TextView {

    /**
     * ARGB fill color; 0 is fully transparent, so nothing shows until a color is set.
     */
    public int color = 0;
    public int cornerRadius = 18;

    private void drawRoundBackground(int width, int height) {
        //1.根据控件宽高，创建bitmap
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        //2.创建Canvas，并使用bitmap初始化
        Canvas canvas = new Canvas(bitmap);

        //3.开始绘制
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAntiAlias(true);//抗锯齿
        paint.setColor(color);//设置颜色
        RectF rectF = new RectF(0f, 0f, width, height);
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);//绘制

        Drawable drawable = new BitmapDrawable(getResources(), bitmap);
        //4.设置为背景
        setBackgroundDrawable(drawable);

    }

    public void setColorAndRadius(int color, int radius) {
        this.color = color;
        this.cornerRadius = radius;
        invalidate();
    }
    public RoundTextView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A bitmap of width or height 0 cannot be created, so drawing waits until the view has
        // been measured.
        if (getMeasuredWidth() > 0 && getMeasuredHeight() > 0) {
            drawRoundBackground(getMeasuredWidth(), getMeasuredHeight());
        }
    }

}
