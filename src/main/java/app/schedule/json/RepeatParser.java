/*
 * Turns one comma-separated string into a list of trimmed, non-blank entries, used to read the
 * weekday codes and month days of a repeat rule.
 */
package app.schedule.json;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits the comma-separated lists of a repeat rule, e.g. the weekday codes "MON,WED" or the month
 * days "1,15".
 */
public class RepeatParser {

    /**
     * Empty entries are dropped; a null or empty list gives an empty result.
     */
    public static List<String> parseDays(String days) {
        List<String> list = new ArrayList<>();
        if (days == null) {
            return list;
        }
        for (String day : days.split(",")) {
            // Whitespace-only entries, such as the middle one in "1, ,15", are skipped, and kept
            // entries are stored trimmed.
            if (day.trim().length() > 0) {
                list.add(day.trim());
            }
        }
        return list;
    }
}
