/*
 * Keeps only the context given to its constructor; it has no other state or behaviour.
 */
package com.draverix.calendar.widget;

import android.content.Context;

/**
 * Held by the widget configure screens and the widget manager; they construct it and call
 * nothing on it.
 */
public class DataManager {

    public Context context;

    public DataManager(Context context) {
        this.context = context;
    }
}
