package com.draverix.calendar.weather.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The weather screen's drawer. f closes the given drawer, J opens it (the names its callers use).
 */
public class DrawerLayout extends android.support.v4.widget.DrawerLayout {

    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void f(View drawer) {
        closeDrawer(drawer);
    }

    public void J(View drawer) {
        openDrawer(drawer);
    }
}
