/*
 * Robolectric tests for widget setup. ShadowAppWidgetManager creates a widget and inflates its
 * RemoteViews, and a configure activity is started with that widget's id in EXTRA_APPWIDGET_ID.
 * After the choices are made, the test reads the widget's view again to see the new colours,
 * background or theme. Configure screens must finish with RESULT_OK, which the platform requires
 * to keep a newly added widget. Windows get a fixed 1080 by 1600 layout by hand so that list
 * positions have holders to click.
 */
package com.draverix.calendar.widget;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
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
public class WidgetConfigureTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test instance per test, so each test gets this shadow afresh, though it
     * wraps the same application's widget manager.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1600);
    }

    /**
     * Builds the explicit intent a configure screen gets, carrying the widget id as the platform
     * passes it.
     */
    private static Intent forWidget(Application app, Class<?> screen, int id) {
        return new Intent(app, screen).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
    }

    @Test
    public void calendar1x1ShowsTodayAndTakesTheSavedColourAndOpacity() {
        // createWidget returns the id with the provider's first update already drawn, as the day
        // and lunar checks show.
        int id = widgets.createWidget(Widget1x1.class, R.layout.widget_1x1_layout);
        View view = widgets.getViewFor(id);
        Calendar today = Calendar.getInstance();
        assertEquals(DateUtils.fillZero(today.get(Calendar.DATE)), ((TextView) view.findViewById(R.id.widget_day)).getText().toString());
        assertEquals(new LunarDate(today).getLunarText(), ((TextView) view.findViewById(R.id.data_lunar)).getText().toString());

        Widget1x1Configure screen = Robolectric.buildActivity(Widget1x1Configure.class, forWidget(app, Widget1x1Configure.class, id)).setup().get();
        // Laying out the decor view gives both colour lists their holders; position 3 is picked in
        // each.
        layout(screen.getWindow().getDecorView());
        ((RecyclerView) screen.findViewById(R.id.font_color_recyclerView)).findViewHolderForAdapterPosition(3).itemView.performClick();
        ((RecyclerView) screen.findViewById(R.id.bg_recyclerView)).findViewHolderForAdapterPosition(3).itemView.performClick();
        ((SeekBar) screen.findViewById(R.id.seek_bar)).setProgress(40);
        // The add button's ButterKnife binding forwards to onClick; called directly because the
        // binding's debounce flag is static and can be left off by an earlier test in this JVM.
        screen.onClick(screen.findViewById(R.id.add_bt));

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Read again because the configure step updated the widget after the first read.
        view = widgets.getViewFor(id);
        // Entry 3 of FontColorAdapter.COLORS, the position clicked in the font list.
        int chosen = Color.parseColor(FontColorAdapter.COLORS[3]);
        assertEquals(chosen, ((TextView) view.findViewById(R.id.widget_day)).getCurrentTextColor());
        assertEquals(chosen, ((TextView) view.findViewById(R.id.data_lunar)).getCurrentTextColor());
        ImageView bg = (ImageView) view.findViewById(R.id.img);
        // The background is drawn as a bitmap, and its image alpha carries the chosen opacity.
        assertTrue(bg.getDrawable() instanceof BitmapDrawable);
        assertEquals((int) (0.4f * 255), bg.getImageAlpha());
    }

    @Test
    public void managerListsTheWidgetsWithTheirAddedState() {
        widgets.createWidget(Widget1x1.class, R.layout.widget_1x1_layout);
        WidgetManagerActivity manager = Robolectric.buildActivity(WidgetManagerActivity.class).setup().get();
        RecyclerView list = (RecyclerView) manager.findViewById(R.id.recycler_view);
        layout(manager.getWindow().getDecorView());
        // The manager lists eight widgets. Row 1, the 1x1 calendar, shows as added because one was
        // created above, while row 0 has none and shows the add text.
        assertEquals(8, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("日历1x1", ((TextView) row.findViewById(R.id.widget_title)).getText().toString());
        assertEquals(manager.getString(R.string.widget_added_widgets), ((TextView) row.findViewById(R.id.widget_state)).getText().toString());
        assertEquals(manager.getString(R.string.widget_add_widgets),
                ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.widget_state)).getText().toString());

        row.performClick();
        Intent started = shadowOf(manager).getNextStartedActivity();
        assertEquals(Widget1x1Configure.class.getName(), started.getComponent().getClassName());
        // Opened from the manager, the configure screen gets setting set to true.
        assertTrue(started.getBooleanExtra("setting", false));
    }

    @Test
    public void plainConfigureScreenAcceptsTheWidgetAtOnce() {
        // Id 7 is passed straight in; the screen finishes during setup and echoes that id back in
        // its result intent.
        ConfigureWidget screen = Robolectric.buildActivity(ConfigureWidget.class, forWidget(app, ConfigureWidget.class, 7)).setup().get();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(7, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
    }

    @Test
    public void solarTerm2x2TakesTheChosenTheme() {
        int id = widgets.createWidget(Widget2x2.class, R.layout.widget_2x2_layout);
        // The default theme draws the day in black.
        assertEquals(Color.BLACK, ((TextView) widgets.getViewFor(id).findViewById(R.id.day_text)).getCurrentTextColor());
        Widget2x2Configure screen = Robolectric.buildActivity(Widget2x2Configure.class, forWidget(app, Widget2x2Configure.class, id)).setup().get();
        // Idling the main looper runs the work posted during setup, so the OK button has its final
        // size and position.
        shadowOf(Looper.getMainLooper()).idle();
        // 添加到桌面 sits below the scrolled part, whole on the default screen
        View ok = screen.findViewById(R.id.ok);
        int[] at = new int[2];
        ok.getLocationInWindow(at);
        // The OK button must have a height and end inside the decor view, fully visible without
        // scrolling.
        assertTrue(ok.getHeight() > 0 && at[1] + ok.getHeight() <= screen.getWindow().getDecorView().getHeight());
        // Spinner position 1 is the theme that draws the day in white.
        screen.onItemSelected(null, null, 1, 1);
        ok.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(Color.WHITE, ((TextView) widgets.getViewFor(id).findViewById(R.id.day_text)).getCurrentTextColor());
    }
}
