/*
 * Finds the activity that answers the platform's show-alarms intent and returns it as a
 * ComponentName that can start it directly.
 */
package app.feedback;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.provider.AlarmClock;

public class LauncherComponent {

    /**
     * The activity that shows the alarms, or null when no app has one.
     */
    public static ComponentName getAlarmComponent(Context context) {
        ResolveInfo info = context.getPackageManager().resolveActivity(new Intent(AlarmClock.ACTION_SHOW_ALARMS), 0);
        // No match, or a match that is not an activity, gives null.
        if (info == null || info.activityInfo == null) {
            return null;
        }
        return new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
    }
}
