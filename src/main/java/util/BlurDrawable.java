/*
 * The blur is done once, in the constructor, which keeps only a shrunken copy. Each draw stretches
 * that copy over the drawable's bounds with bitmap filtering. Alpha and colour filter are set on
 * the shared paint.
 */
package util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap blurred: it is shrunk by the radius and drawn back up with filtering.
 */
public class BlurDrawable extends Drawable {

    private final Bitmap blurred;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    public BlurDrawable(Bitmap bitmap, int radius) {
        if (bitmap == null) {
            blurred = null;
            return;
        }
        // The scale is half the radius, but at least 1. Radius 10 shrinks a 400x300 bitmap to
        // 80x60, while radius 0 or 1 keeps the full size.
        int scale = Math.max(1, radius / 2);
        // Each side is kept at least one pixel, because createScaledBitmap rejects a size of zero.
        int w = Math.max(1, bitmap.getWidth() / scale);
        int h = Math.max(1, bitmap.getHeight() / scale);
        blurred = Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    @Override
    public void draw(Canvas canvas) {
        if (blurred != null) {
            // A null source rect draws the whole small bitmap, scaled up to the bounds.
            canvas.drawBitmap(blurred, null, getBounds(), paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return paint.getAlpha();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Always reported as translucent, because the bitmap and the paint alpha may leave
        // transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }
}
