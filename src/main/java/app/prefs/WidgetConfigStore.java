/*
 * Stores two parallel sets of widget look settings in one preferences file. The shared configure
 * screens use the plain keys, and the month huangli widget uses the same keys with the
 * month_huangli_ prefix, for example month_huangli_bg_alpha. Every getter falls back to black text
 * on opaque white with no picture, and every setter writes one key with apply.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Look of the configurable widgets as their configure screens save it: font colour, background
 * colour ("#111111" together with an image path means the picture background), background opacity
 * in percent and the cropped picture's path. The month huangli 4x4 widget keeps its own set; the
 * other configure screens share one.
 */
public class WidgetConfigStore {

    public static final String PREFS_NAME = "widget_config";
    public static final String FONT_COLOR_KEY = "font_color";
    public static final String BG_COLOR_KEY = "bg_color";
    public static final String BG_ALPHA_KEY = "bg_alpha";
    public static final String BG_IMAGE_PATH_KEY = "bg_image_path";
    /**
     * The prefix is joined to the base key names, so renaming a base key renames it in both sets.
     */
    public static final String MONTH_HUANGLI_PREFIX = "month_huangli_";

    public static final String DEFAULT_FONT_COLOR = "#000000";
    public static final String DEFAULT_BG_COLOR = "#ffffff";
    /**
     * 100 is full opacity on the percent scale.
     */
    public static final int DEFAULT_BG_ALPHA = 100;

    public SharedPreferences prefs;

    public WidgetConfigStore(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getFontColor() {
        return prefs.getString(FONT_COLOR_KEY, DEFAULT_FONT_COLOR);
    }

    public void setFontColor(String color) {
        prefs.edit().putString(FONT_COLOR_KEY, color).apply();
    }

    public String getBgColor() {
        return prefs.getString(BG_COLOR_KEY, DEFAULT_BG_COLOR);
    }

    public void setBgColor(String color) {
        prefs.edit().putString(BG_COLOR_KEY, color).apply();
    }

    public int getBgAlpha() {
        // The value comes back as it was saved, and no range check is done here.
        return prefs.getInt(BG_ALPHA_KEY, DEFAULT_BG_ALPHA);
    }

    public void setBgAlpha(int alpha) {
        prefs.edit().putInt(BG_ALPHA_KEY, alpha).apply();
    }

    public String getBgImagePath() {
        // An empty string means no cropped picture has been saved.
        return prefs.getString(BG_IMAGE_PATH_KEY, "");
    }

    public void setBgImagePath(String path) {
        prefs.edit().putString(BG_IMAGE_PATH_KEY, path).apply();
    }

    public String getMonthHuangliFontColor() {
        // An unset month huangli value falls back to the same constant defaults, not to the shared
        // set's saved value.
        return prefs.getString(MONTH_HUANGLI_PREFIX + FONT_COLOR_KEY, DEFAULT_FONT_COLOR);
    }

    public void setMonthHuangliFontColor(String color) {
        prefs.edit().putString(MONTH_HUANGLI_PREFIX + FONT_COLOR_KEY, color).apply();
    }

    public String getMonthHuangliBgColor() {
        return prefs.getString(MONTH_HUANGLI_PREFIX + BG_COLOR_KEY, DEFAULT_BG_COLOR);
    }

    public void setMonthHuangliBgColor(String color) {
        prefs.edit().putString(MONTH_HUANGLI_PREFIX + BG_COLOR_KEY, color).apply();
    }

    public int getMonthHuangliBgAlpha() {
        // This alpha is kept apart from getBgAlpha, so changing one set never alters the other.
        return prefs.getInt(MONTH_HUANGLI_PREFIX + BG_ALPHA_KEY, DEFAULT_BG_ALPHA);
    }

    public void setMonthHuangliBgAlpha(int alpha) {
        prefs.edit().putInt(MONTH_HUANGLI_PREFIX + BG_ALPHA_KEY, alpha).apply();
    }

    public String getMonthHuangliBgImagePath() {
        // This picture path is stored separately from the shared one; "" again means no picture.
        return prefs.getString(MONTH_HUANGLI_PREFIX + BG_IMAGE_PATH_KEY, "");
    }

    public void setMonthHuangliBgImagePath(String path) {
        prefs.edit().putString(MONTH_HUANGLI_PREFIX + BG_IMAGE_PATH_KEY, path).apply();
    }
}
