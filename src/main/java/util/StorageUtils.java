/*
 * Returns an images subfolder of the external cache, falling back to the internal cache when
 * getExternalCacheDir gives null, and creates it when missing.
 */
package util;

import android.content.Context;

import java.io.File;

public class StorageUtils {

    /**
     * The app's image cache folder, on external storage when it is there.
     */
    public static File getImageCacheDir(Context context) {
        File base = context.getExternalCacheDir();
        if (base == null) {
            base = context.getCacheDir();
        }
        File dir = new File(base, "images");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }
}
