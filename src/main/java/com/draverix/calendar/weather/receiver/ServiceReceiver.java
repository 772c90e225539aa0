/*
 * Reacts to every broadcast, whatever its action. It returns early unless a network is available
 * and a city is stored; only then does it start a background thread.
 */
package com.draverix.calendar.weather.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.weather.CityStore;

import util.NetworkUtils;

public class ServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if(!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }
        // Both checks run on the receiving thread, so a device that is offline or has no city
        // never creates a thread.
        if(!CityStore.hasCity(context)) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
            }
        }).start();
    }
}
