/*
 * Exposes build constants as strings: the version code, the version name (returned by
 * getDeviceInfo) and the build flavor as the channel.
 */
package app.feedback;

import app.config.BuildConfig;

/**
 * Build information shown on the settings page's hidden info panel.
 */
public class AppInfo {

    public static String getVersionCode() {
        return String.valueOf(BuildConfig.VERSION_CODE);
    }

    public static String getDeviceInfo() {
        return BuildConfig.VERSION_NAME;
    }

    public static String getChannel() {
        return BuildConfig.FLAVOR;
    }
}
