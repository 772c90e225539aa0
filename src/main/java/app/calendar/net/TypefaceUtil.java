/*
 * Swaps the font behind Android's static Typeface constants by reflection, so code that later
 * reads Typeface.DEFAULT and its siblings gets a font loaded from the app's assets. setAppFont
 * loads one asset and writes it into DEFAULT, SANS_SERIF, SERIF and MONOSPACE, plus a bold form
 * into DEFAULT_BOLD. setFontFromAsset replaces one named field.
 */
package app.calendar.net;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

public final class TypefaceUtil {

    public static void setTypefaceField(String fieldName, Typeface typeface) {
        try {
            final Field fontField = Typeface.class.getDeclaredField(fieldName);
            fontField.setAccessible(true);
            // The null target works because the fields are static; a missing field name or denied
            // access is printed and ignored.
            fontField.set(null, typeface);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    public static void setAppFont(Context context, String assetFontFileName) {
        try {
            Typeface customFont = Typeface.createFromAsset(context.getAssets(), assetFontFileName);

            setTypefaceFieldQuietly("DEFAULT", customFont);
            setTypefaceFieldQuietly("SANS_SERIF", customFont);
            setTypefaceFieldQuietly("SERIF", customFont);
            setTypefaceFieldQuietly("MONOSPACE", customFont);

            // Derived from the loaded font so that bold text keeps the same family.
            Typeface boldFont = Typeface.create(customFont, Typeface.BOLD);
            setTypefaceFieldQuietly("DEFAULT_BOLD", boldFont);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void setFontFromAsset(Context context, String replaceFontFamilyName, String assetFontFileName) {
        // Unlike setAppFont, an error while loading the asset is not caught here and reaches the
        // caller.
        setTypefaceField(
                replaceFontFamilyName,
                Typeface.createFromAsset(context.getAssets(),
                        assetFontFileName
                )
        );
    }

    /**
     * Swallows every exception, so a field absent on some Android version simply stays unchanged.
     */
    public static void setTypefaceFieldQuietly(String fieldName, Typeface typeface) {
        try {
            Field field = Typeface.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(null, typeface);
        } catch (Exception ignore) {
        }
    }
}
