/*
 * Splits both texts on runs of whitespace and keeps each ji word that has no exact, case-sensitive
 * match among the yi words, in its original order and joined by single spaces.
 */
package almanac2;

/**
 * Removes from the ji (avoid) text every item that the yi (suit) text also lists, so one activity
 * is never shown under both.
 */
public class YiJiMerger {

    public static String merge(String yi, String ji) {
        if (ji == null || yi == null) {
            // With either side null, ji comes back untouched, so a null ji stays null.
            return ji;
        }
        StringBuilder merged = new StringBuilder();
        String[] yiItems = yi.trim().split("\\s+");
        // Trimming first stops split from producing a leading empty item. An empty ji still yields
        // one empty item, which the length check drops, so the result is an empty string. Repeated
        // ji words that are not in yi are all kept.
        for (String item : ji.trim().split("\\s+")) {
            boolean inYi = false;
            for (String yiItem : yiItems) {
                if (yiItem.equals(item)) {
                    inYi = true;
                    break;
                }
            }
            if (!inYi && item.length() > 0) {
                if (merged.length() > 0) {
                    merged.append(' ');
                }
                merged.append(item);
            }
        }
        return merged.toString();
    }
}
