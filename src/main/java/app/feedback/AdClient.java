/*
 * Reads the platform's ANDROID_ID and pairs it with the label "androidid", or returns null instead
 * of an array when the setting has no value.
 */
package app.feedback;

import android.content.Context;
import android.provider.Settings;

/**
 * The identifier the app reports for this device: {idType, id}.
 */
public class AdClient {

    public static String[] getDeviceIdentity(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            return null;
        }
        return new String[]{"androidid", androidId};
    }
}
