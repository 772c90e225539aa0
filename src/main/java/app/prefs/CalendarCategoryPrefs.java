/*
 * Keeps one string under the key "list" in the private file "calendar_category". getList returns
 * "" when nothing is stored, setList overwrites it, and clearAll empties the whole file, each with
 * a synchronous commit.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class CalendarCategoryPrefs {

    public static final String CALENDAR_CATEGORY_PREFS_NAME = "calendar_category";

    public static final String LIST_KEY = "list";
    public SharedPreferences prefs = null;

    public CalendarCategoryPrefs(Context context) {

        prefs = context.getSharedPreferences(CALENDAR_CATEGORY_PREFS_NAME,
                Context.MODE_PRIVATE);

    }

    public void clearAll() {
        prefs.edit().clear().commit();
    }

    public String getList() {
        return prefs.getString(LIST_KEY, "");
    }

    public void setList(String list) {
        prefs.edit().putString(LIST_KEY, list).commit();
    }

}
