/*
 * Reads the widget id from the launch intent, echoes it back in a result intent and closes at
 * once, so configuration completes without showing a screen.
 */
package com.draverix.calendar.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 小部件配置界面
 */

public class ConfigureWidget extends Activity {

    public int widgetId;

    public Intent resultIntent;

    public Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            resultIntent = new Intent();
            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            resultIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
            setResult(RESULT_CANCELED, resultIntent);
        }

        // This call replaces the RESULT_CANCELED set above, and when the intent has no extras
        // resultIntent is still null here.
        setResult(RESULT_OK, resultIntent);
        finish();
    }
}
