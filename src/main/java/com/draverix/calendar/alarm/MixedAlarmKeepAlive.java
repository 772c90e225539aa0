/*
 * Shrinks its window to one pixel in the top-left corner when created. It finishes itself when it
 * is created, or later handed an intent, with the "finish" action.
 */
package com.draverix.calendar.alarm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * A 1-pixel activity that MixedAlarmReceiver shows while the screen is off, so the process keeps
 * foreground priority; the "finish" action closes it again.
 */
public class MixedAlarmKeepAlive extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.START | Gravity.TOP);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        params.width = 1;
        params.height = 1;
        window.setAttributes(params);
        finishIfAsked(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A later intent that reaches the running activity arrives here rather than in onCreate,
        // so the finish action is checked again; without this the activity would stay open.
        finishIfAsked(intent);
    }

    private void finishIfAsked(Intent intent) {
        if (intent != null && "finish".equals(intent.getAction())) {
            finish();
        }
    }
}
