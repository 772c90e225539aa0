/*
 * Converts dp to pixels through ScreenUtils.dpToPx, rounding to the nearest pixel.
 */
package util;

import android.content.Context;

import display.ScreenUtils;

public class DensityUtils {

    public static int dip2px(Context context, float dp) {
        return ScreenUtils.dpToPx(context, dp);
    }
}
