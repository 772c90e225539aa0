package com.draverix.calendar.widget;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.draverix.calendar.R;
import com.draverix.calendar.WidgetManagerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Calendar;

import app.adapter.FontColorAdapter;
import app.calendar.reminder.DateUtils;
import app.weather.LunarDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Widget2x2ThemeTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1600);
    }

    private static Intent forWidget(Application app, Class<?> screen, int id) {
        return new Intent(app, screen).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
    }

    @Test
    public void solarTerm2x2TakesTheChosenTheme() {
        int id = widgets.createWidget(Widget2x2.class, R.layout.widget_2x2_layout);
        assertEquals(Color.BLACK, ((TextView) widgets.getViewFor(id).findViewById(R.id.day_text)).getCurrentTextColor());
        Widget2x2Configure screen = Robolectric.buildActivity(Widget2x2Configure.class, forWidget(app, Widget2x2Configure.class, id)).setup().get();
        screen.onItemSelected(null, null, 1, 1);
        screen.findViewById(R.id.ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(Color.WHITE, ((TextView) widgets.getViewFor(id).findViewById(R.id.day_text)).getCurrentTextColor());
    }

}
