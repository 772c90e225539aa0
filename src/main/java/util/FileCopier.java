/*
 * Streams an asset into a file, creating the folder when it is missing. copy is the shared 8 KB
 * buffer loop, which FileDownloader also uses.
 */
package util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileCopier {

    /**
     * Copies the asset fileName to dir + fileName; dir ends with a separator.
     */
    public static void copyFromAssets(Context context, String dir, String fileName) throws IOException {
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        InputStream in = context.getAssets().open(fileName);
        try {
            // The nested try blocks close the output before the input, and close each one even
            // when copying throws.
            OutputStream out = new FileOutputStream(new File(folder, fileName));
            try {
                copy(in, out);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        // read returns -1 only at the end of the stream; n can be smaller than the buffer, so only
        // n bytes are written.
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        // Flushes but leaves both streams open; the caller closes them.
        out.flush();
    }
}
