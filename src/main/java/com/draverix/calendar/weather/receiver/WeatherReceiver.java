/*
 * Refreshes weather in answer to two groups of broadcasts. Connectivity, time-zone, time and date
 * changes schedule a refresh after a random delay. The weather-update action, screen-on, unlock
 * and boot refresh at once. Both paths need a network and UpdateTimer.canUpdate to pass, and both
 * save the update time. They then refresh either the stored location code or, when that code is
 * empty, call CityStore.refreshWeather with 0. The work runs on a new thread, so the sleep and the
 * refresh happen off the receiving thread.
 */
package com.draverix.calendar.weather.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.ArrayList;
import java.util.List;

import app.weather.CityStore;
import app.weather.UpdateTimer;

import app.prefs.CityPrefs;

import util.NetworkUtils;
import util.StringUtils;

public class WeatherReceiver extends BroadcastReceiver {

    public CityPrefs locationHelper;
    /**
     * Written by the worker threads. Two overlapping refreshes both write this field, and the last
     * write wins.
     */
    public String locationCode;

    public void onReceive(final Context context, Intent intent) {

        // Assigned before either thread is started, so each thread reads this receiver's own
        // CityPrefs.
        locationHelper = new CityPrefs(context);
        String intentAction = intent.getAction();
        // 网络状态变化、时间变化
        if(intentAction.equals(ConnectivityManager.CONNECTIVITY_ACTION)
                || intentAction.equals(Intent.ACTION_TIMEZONE_CHANGED)
                || intentAction.equals(Intent.ACTION_TIME_CHANGED)
                || intentAction.equals(Intent.ACTION_DATE_CHANGED)) {
            if(!NetworkUtils.isNetworkAvailable(context)) {
                return;
            }
            if(!UpdateTimer.canUpdate(context)) {
                return;
            }
            // Gives 0 to 4, which the sleep below turns into a delay of 0, 30, 60, 90 or 120
            // minutes. For example, rand 3 gives 3*30*60*1000 = 5,400,000 ms, which is 90 minutes.
            int rand = (int)(Math.random() * 5);
            try {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // If the thread is interrupted, it only logs the exception and still
                            // goes on to the refresh.
                            Thread.sleep(rand * 30 * 60 * 1000);
                        } catch(InterruptedException e) {
                            e.printStackTrace();
                        }
                        if(locationHelper == null) {
                            return;
                        }
                        // Checked again after the wait because another broadcast may have
                        // refreshed in the meantime. This path saves the update time only after
                        // waking, so it does not block other refreshes during the delay.
                        if(!UpdateTimer.canUpdate(context)) {
                            return;
                        }
                        UpdateTimer.saveUpdateTime(context, System.currentTimeMillis());
                        locationCode = locationHelper.getLocationCode();
                        if(StringUtils.isEmpty(locationCode)) {
                            // With no stored location code, the refresh falls back to
                            // CityStore.refreshWeather with 0.
                            CityStore.refreshWeather(context, 0);
                        } else {
                            List<String> locationList = new ArrayList<>();
                            locationList.add(locationCode);
                            // A one-element list holding the stored code, stamped with the current
                            // time.
                            CityStore.refreshWeatherList(context, locationList, System.currentTimeMillis());
                        }
                    }
                }).start();
            } catch(Exception ex) {
                // Catches failures only in creating or starting the thread. Exceptions thrown
                // inside run are not caught here.
                ex.printStackTrace();
            }
        }

        // 天气更新、亮屏、解锁、开机完成
        if(intentAction.equals("com.draverix.weather.weather.update")
                || intentAction.equals(Intent.ACTION_SCREEN_ON)
                || intentAction.equals(Intent.ACTION_USER_PRESENT)
                || intentAction.equals(Intent.ACTION_BOOT_COMPLETED)) {
            if(!NetworkUtils.isNetworkAvailable(context)) {
                return;
            }
            if(!UpdateTimer.canUpdate(context)) {
                return;
            }
            // Saved on the receiving thread before the worker starts, unlike the delayed path
            // above.
            UpdateTimer.saveUpdateTime(context, System.currentTimeMillis());
            try {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if(locationHelper == null) {
                            return;
                        }
                        locationCode = locationHelper.getLocationCode();
                        if(StringUtils.isEmpty(locationCode)) {
                            CityStore.refreshWeather(context, 0);
                        } else {
                            List<String> locationList = new ArrayList<>();
                            locationList.add(locationCode);
                            CityStore.refreshWeatherList(context, locationList, System.currentTimeMillis());
                        }
                    }
                }).start();
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }
    }

}
