/*
 * Forwards density, screen size and status bar colour to StatusBarUtils. It also resolves which
 * installed app handles the intent that shows alarms.
 */
package display;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.AlarmClock;

import app.feedback.StatusBarUtils;

public class DisplayUtils {

    public static float getDensity(Context context) {
        return StatusBarUtils.getDensity(context);
    }

    public static int getScreenWidth(Context context) {
        return StatusBarUtils.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return StatusBarUtils.getScreenHeight(context);
    }

    public static void setStatusBarColor(Activity activity, int color) {
        StatusBarUtils.setStatusBarColor(activity, color);
    }

    /**
     * Package of the app that shows the alarms, or null when there is none.
     */
    public static String getClockPackageName(Context context) {
        // When several apps match and none is the default, the resolved activity can be the system
        // chooser rather than a clock app.
        ResolveInfo info = context.getPackageManager().resolveActivity(new Intent(AlarmClock.ACTION_SHOW_ALARMS), 0);
        // A null info and a null activityInfo both mean no handler was found.
        if (info == null || info.activityInfo == null) {
            return null;
        }
        return info.activityInfo.packageName;
    }
}
