/*
 * Writes debug text either to standard output with a prefix or to Logcat under one fixed tag with
 * the caller's tag in brackets, in both cases only while BaseApplication.isDebuggable is true.
 */
package app.feedback;

import android.util.Log;

import com.draverix.calendar.weather.entities.BaseApplication;

public class DebugLog
{
    public static final String logTag = "draverixCalendar";

    public static void printDebug(String msg) {
        if (BaseApplication.isDebuggable) {
            System.out.println("draverix: " + msg);
        }
    }

    public static void logDebug(String tag, String msg) {
        if (BaseApplication.isDebuggable) {
            Log.d(logTag, "@[" + tag + "]  " + msg);
        }
    }

    public static void logWithTag(String tag, String msg, String value) {
    }
}
