/*
 * Caches the default display and its metrics in static fields from the first Activity given to
 * getInstance; the static width, height and density getters read them and return 0 before that
 * call. Calling the constructor directly overwrites those fields. The values are captured once,
 * whereas getScreenHeight(Context) and spToPx read current resources on each call.
 */
package app.feedback;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;

public class ScreenHelper
{
    public static ScreenHelper instance = null;
    public static Display display = null;
    public static DisplayMetrics displayMetrics = null;

    public ScreenHelper(Activity activity) {
        display = activity.getWindowManager().getDefaultDisplay();
        displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
    }

    public static ScreenHelper getInstance(Activity activity) {
        if (instance == null) {
            synchronized (ScreenHelper.class) {
                if (instance == null) {
                    instance = new ScreenHelper(activity);
                }
            }
        }
        return instance;
    }

    public static float getScreenWidth() {
        return (displayMetrics != null) ? (float) displayMetrics.widthPixels : 0.0f;
    }

    public static float getScreenHeight() {
        return (displayMetrics != null) ? (float) displayMetrics.heightPixels : 0.0f;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getDensity() {
        return (displayMetrics != null) ? displayMetrics.density : 0.0f;
    }

    public static int spToPx(Context context, float spValue) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 14 sp at scaled density 2.75
        // gives 38.5 + 0.5 = 39.
        return (int) (spValue * scaledDensity + 0.5f);
    }
}
