/*
 * Sends one broadcast with a fixed action, limited to this app's package.
 */
package com.draverix.calendar.widget;

import android.content.Context;
import android.content.Intent;

/**
 * Asks the widgets to redraw after birthday data changed (WidgetReceiver handles the action).
 */
public class WidgetUpdater {

    public static final String ACTION_UPDATE_WIDGET = "com.draverix.calendar.update.widget";

    public void update(Context context) {
        Intent intent = new Intent(ACTION_UPDATE_WIDGET);
        // setPackage keeps the broadcast inside the app, so only this app's receivers get it.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
