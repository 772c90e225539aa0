/*
 * Recolours a bitmap into a new ARGB_8888 bitmap of the same size, leaving the source untouched.
 */
package util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

public class BitmapUtils {

    /**
     * A copy of the bitmap with every visible pixel painted in color, its alpha kept.
     */
    public static Bitmap tint(Bitmap source, int color) {
        // A null source gives null instead of throwing.
        if (source == null) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // SRC_IN keeps each source pixel's alpha and replaces its colour, so transparent areas
        // stay transparent and soft edges keep their partial alpha.
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, 0, 0, paint);
        return result;
    }
}
