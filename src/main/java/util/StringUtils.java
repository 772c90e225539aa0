/*
 * Null-tolerant string helpers. isEmpty is the guard for the comma-list counter, and formatLine
 * returns "" for null instead of throwing.
 */
package util;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * True when a comma list such as "1,15" has more than one entry.
     */
    public static boolean hasMultipleValues(String str) {
        if (isEmpty(str)) {
            return false;
        }
        int count = 0;
        // Blank entries are not counted. "1,,15" splits into "1", "" and "15" and gives true,
        // while "1, " counts only one entry and gives false.
        for (String part : str.split(",")) {
            if (part.trim().length() > 0) {
                count++;
            }
        }
        return count > 1;
    }

    /**
     * Strips the blanks around a line, full-width ones too, and breaks inside it.
     */
    public static String formatLine(String str) {
        if (str == null) {
            return "";
        }
        // Breaks are removed before the trim. A break in the middle therefore joins its neighbours
        // with no space, and the trim then clears both ASCII and U+3000 blanks at the ends.
        return str.replace("\r", "").replace("\n", "")
                .replaceAll("^[\\s\\u3000]+|[\\s\\u3000]+$", "");
    }
}
