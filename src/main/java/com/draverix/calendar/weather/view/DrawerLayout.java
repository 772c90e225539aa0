/*
 * Adds nothing to the support-library DrawerLayout; both constructors pass straight through, the
 * second allowing inflation from XML.
 */
package com.draverix.calendar.weather.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The weather screen's drawer.
 */
public class DrawerLayout extends android.support.v4.widget.DrawerLayout {

    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
