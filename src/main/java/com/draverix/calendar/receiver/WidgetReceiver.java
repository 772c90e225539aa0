/*
 * Refreshes the app's home-screen widgets when a broadcast arrives, choosing the widgets by its
 * action. Time zone, time, date, boot, unlock and connectivity actions, plus the app's own widget
 * update action, refresh all eight widget types and then show the week notification. Weather
 * actions and schedule-related actions refresh smaller sets. Each widget refresh has its own try
 * block, so a NoClassDefFoundError from one widget class does not stop the others.
 */
package com.draverix.calendar.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.draverix.calendar.widget.Widget1x1;
import com.draverix.calendar.widget.Widget1x11;
import com.draverix.calendar.widget.Widget2x2;
import com.draverix.calendar.widget.Widget4x4;
import com.draverix.calendar.widget.WidgetMonthHuangLi4x4;
import com.draverix.calendar.widget.WidgetSolarTerm4x2;
import com.draverix.calendar.widget.WidgetWeatherMonth4x2;
import com.draverix.calendar.widget.WidgetWeatherSchedule4x2;

import app.notify.WeekNotifier;

import app.weather.WeatherCache;

public class WidgetReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, Intent intent) {
		String action = intent.getAction();
		System.out.println("@@@@@@ action is " + action);
		if (action.equals(Intent.ACTION_TIMEZONE_CHANGED)
				|| action.equals(Intent.ACTION_TIME_CHANGED)
				|| action.equals(Intent.ACTION_DATE_CHANGED)
				|| action.equals(Intent.ACTION_BOOT_COMPLETED)
				|| action.equals(Intent.ACTION_USER_PRESENT)
				|| action.equals("com.draverix.calendar.update.widget")
				|| action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

			try {
				// Only NoClassDefFoundError is caught; any other exception from a refresh leaves
				// onReceive and skips the remaining steps.
				new Widget4x4().updateAllWidgets(context);
			} catch (NoClassDefFoundError e) {
			}
			
			try {
				new Widget1x1();
				Widget1x1.refreshAll(context);
			} catch (NoClassDefFoundError e) {
			}

			try {
				new Widget1x11().refreshAll(context);
			} catch (NoClassDefFoundError e) {
			}
			
			
			try {
				new Widget2x2().updateAllWidgets(context);
			} catch (NoClassDefFoundError e) {
			}
			
			try {
				new WidgetMonthHuangLi4x4().updateAllWidgets(context);
			} catch (NoClassDefFoundError e) {
			}
			
			try {
				new WidgetWeatherMonth4x2().refreshAllWidgets(context);
			} catch (NoClassDefFoundError e) {
			}
			
			try {
				new WidgetWeatherSchedule4x2().updateAllWidgets(context);
			} catch (NoClassDefFoundError e) {
			}

			try {
				new WidgetSolarTerm4x2().updateAllWidgets(context);
			} catch (NoClassDefFoundError e) {

			}
			// Outside the try blocks, so the notification is shown even when some widget classes
			// fail to load.
			WeekNotifier.showWeekNotification(context);
		}
		
		// The action strings are all distinct, so at most one branch runs. Weather actions refresh
		// three widgets and clear the weather cache only after those refreshes.
		if (action.equals("com.draverix.calendar.weather.action.weather.update")
				|| action.equals("com.draverix.calendar.weather.action.delete.sequence")
				|| action.equals("com.draverix.calendar.weather.action.all.weather.update")) {

			try {
				new Widget4x4().updateAllWidgets(context);
			} catch (NoClassDefFoundError e) {
			}
			try {
				new WidgetWeatherMonth4x2().refreshAllWidgets(context);
			} catch (NoClassDefFoundError e) {
			}
			try {
				new WidgetWeatherSchedule4x2().updateAllWidgets(context);
			} catch (NoClassDefFoundError e) {
			}
			
			// The cache is cleared on the receiver's thread, while the week notification is posted
			// from a new thread, so onReceive returns without waiting for it.
			WeatherCache.clear(context);
			new Thread(new Runnable() {
				@Override
				public void run() {
					WeekNotifier.showWeekNotification(context);
				}
			}).start();
		}

		// Schedule, birthday and first-day changes skip Widget1x1, Widget1x11, Widget2x2 and
		// WidgetSolarTerm4x2.
		if (action.equals("com.draverix.calendar.action.schedule.update")
				|| action.equals("com.draverix.calendar.action.birthday.update")
				|| action.equals("com.draverix.calendar.action.firstday.change")) {

			try {
				new Widget4x4().updateAllWidgets(context);
			} catch (NoClassDefFoundError e) {
			}
			
			try {
				new WidgetMonthHuangLi4x4().updateAllWidgets(context);
			} catch (NoClassDefFoundError e) {
			}
		
			try {
				new WidgetWeatherMonth4x2().refreshAllWidgets(context);
			} catch (NoClassDefFoundError e) {
			}
	
			try {
				new WidgetWeatherSchedule4x2().updateAllWidgets(context);
			} catch (NoClassDefFoundError e) {
			}
			// Unlike the weather branch, this notification runs on the receiver's thread.
			WeekNotifier.showWeekNotification(context);
		}
	}
}
