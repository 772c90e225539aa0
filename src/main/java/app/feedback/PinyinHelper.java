/*
 * Converts a string to pinyin one char at a time with the pinyin4j library, building a fresh
 * output format on each call.
 */
package app.feedback;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin of a name, for sorting and indexing: each Chinese character becomes its first reading
 * in lower case without tone, other characters stay as they are.
 */
public class PinyinHelper {

    public static String toPinyin(String text) {
        if (text == null) {
            // Null gives an empty string rather than null, so callers can sort the result
            // directly.
            return "";
        }
        // Only case and tone are set; how ü is written stays at the library's default.
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            String[] readings = null;
            try {
                // Returns null for chars that are not Chinese, which are then copied as they are.
                // For polyphonic chars only the first reading is kept, so "中a" gives "zhonga".
                readings = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
            if (readings != null && readings.length > 0) {
                sb.append(readings[0]);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
