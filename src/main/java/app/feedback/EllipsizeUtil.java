/*
 * Shortens text to maxLength characters plus "…"; ("abcdef", 3) gives "abc…", four characters.
 */
package app.feedback;

public class EllipsizeUtil {

    /**
     * Cuts text longer than maxLength characters and marks the cut with "…".
     */
    public static String ellipsize(String text, int maxLength) {
        if (text == null || text.length() <= maxLength) {
            return text;
        }
        return text.substring(0, maxLength) + "…";
    }
}
