// Stand-in for the Baidu Mobile Stats SDK (com.baidu.mobstat), which is not served by any public
// registry. Analytics are not rebuilt: every call is accepted and nothing is sent.
package com.baidu.mobstat;

import android.app.Activity;
import android.content.Context;

public class StatService {

    public static void browseMode(boolean browse) {
    }

    public static void enableAppList(Activity activity, boolean enable) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }

    public static void onEvent(Context context, String eventId, String label, int count) {
    }

    public static void onPageStart(Activity activity, String pageName) {
    }

    public static void onPageEnd(Activity activity, String pageName) {
    }

    public static void setOaid(Activity activity, String oaid) {
    }
}
