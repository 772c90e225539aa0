/*
 * Caches the screen size and density in static fields from one activity's display, and converts dp
 * to pixels from a context's current metrics.
 */
package display;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtils {

    /**
     * Zero until init runs; afterwards they hold the values from the most recent init call.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static float density;

    public static void init(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        density = dm.density;
    }

    public static int dpToPx(Context context, float dp) {
        // Rounds positive values to the nearest pixel, e.g. 1.5 dp at density 3 gives 4.5 + 0.5,
        // cast to 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
