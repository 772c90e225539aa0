/*
 * Static helpers for home-screen widgets. They attach click PendingIntents to RemoteViews, read
 * the SDK level, compose a date label from calendar-provider and lunar text, name the weekday, and
 * apply saved font colour, background and opacity.
 */
package calendar.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.RemoteViews;

import almanac.LunarCalendar;
import app.calendar.reminder.CalendarProvider;
import app.calendar.reminder.DateUtils;
import app.weather.LunarDate;
import util.BlurDrawable;
import util.ImageUtils;
import util.StringUtils;

import java.util.Calendar;

public class WidgetHelper {

    public static final int TYPE_1 = 1;
    public static final int TYPE_2 = 2;
    public static final int TYPE_3 = 3;
    public static final int TYPE_4 = 4;

    /**
     * This variant pushes the views to every widget of cls through updateAppWidget. With request
     * code 0 and FLAG_UPDATE_CURRENT, a later call with an equal intent updates the extras of the
     * existing PendingIntent.
     */
    public static void bindActivityClick(Context context, Class<?> cls, Intent intent, RemoteViews remoteViews, int clickResId) {
        ComponentName componentName = new ComponentName(context, cls);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        PendingIntent pendingActivityIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(clickResId, pendingActivityIntent);
        appWidgetManager.updateAppWidget(componentName, remoteViews);
    }

    public static void bindBroadcastClick(Context context, Class<?> cls, String action, RemoteViews remoteViews, int clickResId) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context, cls));
        intent.setAction(action);
        // Unlike bindActivityClick, this only sets the click intent. The caller must still push
        // the RemoteViews to the widget for the click to take effect.
        PendingIntent pendingReceiverIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        remoteViews.setOnClickPendingIntent(clickResId, pendingReceiverIntent);
    }

    public static int getSdkVersion() {
        int version = 0;
        try {
            // Build.VERSION.SDK is a string. A value that does not parse as a number leaves the
            // result at 0.
            version = Integer.parseInt(android.os.Build.VERSION.SDK);
        } catch (NumberFormatException e) {
        }
        return version;
    }

    public static String buildDateLabel(Context context, Calendar calendar, LunarDate lunatDate) {
        String dateTxt = "";
        CalendarProvider provider = new CalendarProvider();
        String s = provider.getLunarFestival(lunatDate);
        String info = provider.getSolarLabel(calendar);
        // Only one of the two labels is used: a non-empty getSolarLabel result wins over the lunar
        // festival.
        if (!info.equals("")) {
            dateTxt = dateTxt + " " + info;
        } else if (!s.equals("")) {
            dateTxt = dateTxt + " " + s;
        }

        LunarCalendar lunarCalendar = new LunarCalendar(context);
        String mRelativeDay = lunarCalendar.getRelativeDay(calendar.getTime());
        if (!mRelativeDay.equals("")) {
            dateTxt = dateTxt + " " + mRelativeDay;
        }

        // Each part was added with a leading space, so substring(1) removes the first one: " A B"
        // becomes "A B". With no parts at all, the plain lunar text is used instead.
        if (dateTxt.length() > 0) {
            dateTxt = dateTxt.substring(1);
        } else {
            dateTxt = lunatDate.getLunarText();
        }


        return dateTxt;
    }

    public static String getWeekdayName(Calendar calendar) {
        int weekday = calendar.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from Calendar.SUNDAY (1) to Calendar.SATURDAY (7), and that raw value
        // is passed on unchanged.
        return DateUtils.getChineseWeekday(weekday);
    }

    /**
     * Gives the widget the look its configure screen saved in WidgetConfigStore, as the screen's
     * preview shows it: the font colour on textIds, and on bgViewId either the saved picture
     * blurred (background colour "#111111" with a picture path) or bgRes tinted with the
     * background colour, at the saved opacity in percent.
     */
    public static void applyConfig(Context context, RemoteViews views, int bgViewId, int bgRes,
            String fontColor, String bgColor, int bgAlpha, String bgImagePath, int... textIds) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so both
        // colour strings must be valid colour text.
        int color = Color.parseColor(fontColor);
        for (int id : textIds) {
            views.setTextColor(id, color);
        }
        Bitmap bg;
        if (bgColor.equals("#111111") && !StringUtils.isEmpty(bgImagePath)) {
            Bitmap picture = ImageUtils.loadBitmap(context, bgImagePath);
            BlurDrawable blur = new BlurDrawable(picture, 20);
            // A new ARGB bitmap the size of the picture receives the blurred drawable, drawn
            // across its full bounds through a Canvas.
            bg = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.ARGB_8888);
            blur.setBounds(0, 0, bg.getWidth(), bg.getHeight());
            blur.draw(new Canvas(bg));
        } else {
            // In the other branch, the bgRes drawable is decoded and tinted with the parsed
            // background colour.
            bg = ImageUtils.tintBitmap(BitmapFactory.decodeResource(context.getResources(), bgRes), Color.parseColor(bgColor));
        }
        views.setImageViewBitmap(bgViewId, bg);
        // The percentage is scaled to the 0–255 alpha range and truncated: 100 gives 255, and 50
        // gives 127 because 127.5 is cut down.
        views.setInt(bgViewId, "setImageAlpha", (int) ((bgAlpha / 100.0f) * 255));
    }
}
