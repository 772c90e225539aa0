/*
 * Keeps a list of schedule ids as one comma-separated string under "schedule_id" in
 * "missed_alarm". setScheduleIds joins the list with joinScheduleIds and commits it.
 * getScheduleIds parses the string back with parseScheduleIds. For example, [3, 17, 42] is stored
 * as "3,17,42" and read back as the same list in the same order.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import util.StringUtils;

public class MissedAlarmPrefs {

    public static final String PREFS_NAME = "missed_alarm";
    public static final String SCHEDULE_ID_KEY = "schedule_id";
    public SharedPreferences prefs = null;

    public MissedAlarmPrefs(Context context) {
        prefs = context.getSharedPreferences(PREFS_NAME,
                Context.MODE_MULTI_PROCESS);
    }

    public static List<Long> parseScheduleIds(String text) {
        List<Long> list = new ArrayList<Long>();
        // With no stored ids, the default "" yields an empty list.
        if (StringUtils.isEmpty(text)) {
            return list;
        }
        String[] ids = text.split(",");
        for (String id : ids) {
            // Long.parseLong throws NumberFormatException on any piece that is not a number,
            // including the empty piece that "3,,4" splits into.
            list.add(Long.parseLong(id));
        }
        return list;
    }

    public static String joinScheduleIds(List<Long> scheduleIds) {
        // A null or empty list is stored as "", which parseScheduleIds turns back into an empty
        // list.
        if (scheduleIds == null || scheduleIds.size() == 0) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        // Stays false until the first id is written, so a comma goes before every id except the
        // first.
        boolean flag = false;
        for (Long id : scheduleIds) {
            if (flag) {
                builder.append(",");
            } else {
                flag = true;
            }
            builder.append(id);
        }
        return builder.toString();
    }

    public void clearAll() {
        prefs.edit().clear().commit();
    }

    public List<Long> getScheduleIds() {

        return parseScheduleIds(prefs.getString(SCHEDULE_ID_KEY, ""));

    }

    public void setScheduleIds(List<Long> ids) {
        prefs.edit().putString(SCHEDULE_ID_KEY, joinScheduleIds(ids)).commit();

    }

}
