/*
 * Holds the device brand, read once when the class loads, and turns the app's notification setting
 * into a numeric state.
 */
package util;

import android.app.Activity;
import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;

import java.util.Locale;

public class RomUtils {

    /**
     * The device brand in lower case, e.g. "xiaomi".
     */
    public static String brand = Build.BRAND == null ? "" : Build.BRAND.toLowerCase(Locale.ROOT);

    /**
     * 0 when the app may show notifications, 1 when the user has turned them off.
     */
    public static int getPermissionState(Activity activity) {
        // Uses NotificationManagerCompat.areNotificationsEnabled, which covers the whole app
        // rather than single channels.
        return NotificationManagerCompat.from(activity).areNotificationsEnabled() ? 0 : 1;
    }
}
