/*
 * Reacts to the location-success broadcast by reading the saved place name and code and passing
 * them to a LocationSaveTask. When that task reports an update, it sends a weather-update
 * broadcast. Nothing is done when the device is offline, when the task reports false, or when it
 * reports an error.
 */
package com.draverix.calendar.weather.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import app.weather.LocationSaveTask;

import app.prefs.LocationPrefs;

import util.NetworkUtils;

public class GetWeatherByLocationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals("com.draverix.calendar.weather.action.location.success")) {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                return;
            }
            LocationPrefs locationHelper = new LocationPrefs(context);
            String name = locationHelper.getName();
            String region = locationHelper.getCode();
            // The callback runs after the task finishes. The receiver returns from onReceive right
            // after execute is called and does not wait for it.
            new LocationSaveTask(context, false, new LocationSaveTask.Callback() {
                @Override
                public void onResult(Boolean update) {
                    if(update) {
                        Intent refreshWeatherIntent = new Intent("com.draverix.calendar.weather.action.weather.update");
                        context.sendBroadcast(refreshWeatherIntent);

                        // The same intent is reused. Adding a component makes this second send
                        // explicit, so it goes only to the named widget receiver class.
                        refreshWeatherIntent.setComponent(new ComponentName(context,
                                "com.draverix.calendar.receiver.WidgetReceiver"));
                        context.sendBroadcast(refreshWeatherIntent);
                    }
                }

                @Override
                public void onError() {

                }
            }).execute(name, "", region);
        }
    }
}
