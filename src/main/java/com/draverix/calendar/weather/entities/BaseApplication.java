/*
 * Keeps a static reference to itself from process start, so code without a context can reach the
 * application, and records whether the build is debuggable. It also reads manifest meta-data as
 * text.
 */
package com.draverix.calendar.weather.entities;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * The application class. Holds the process-wide flags the screens share.
 */
public class BaseApplication extends Application
{
    /**
     * "preps" of the config reply read at the start.
     */
    public static int launchCount = 0;

    /**
     * Mirrors whether the solar-term tab is hidden.
     */
    public static boolean firstRun = false;

    /**
     * Set from the manifest's debuggable flag in onCreate; false until then.
     */
    public static boolean isDebuggable = false;

    /**
     * Null until onCreate runs, so getInstance returns null before that.
     */
    private static BaseApplication instance;

    public static BaseApplication getInstance()
    {
        return instance;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        instance = this;
        isDebuggable = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * A meta-data value of the application entry in the manifest, "" when absent.
     */
    public static String getMetaDataString(Context context, String key)
    {
        try
        {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Values of any type are turned into text with String.valueOf, so an integer value
            // comes back as its digits.
            if (info.metaData != null && info.metaData.get(key) != null)
            {
                return String.valueOf(info.metaData.get(key));
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // Looking up the app's own package name; on failure the trace is printed and "" is
            // returned.
            e.printStackTrace();
        }
        return "";
    }
}
