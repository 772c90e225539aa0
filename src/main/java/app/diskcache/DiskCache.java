/*
 * Declares a string-keyed file cache whose entries are written from a Bitmap or copied from an
 * InputStream with a StreamCopier listener, then checked or fetched as Files.
 */
package app.diskcache;

import android.graphics.Bitmap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import app.stream.StreamCopier;

public interface DiskCache
{
    void clear();

    void close();

    File getFile(String key);

    File getDirectory();

    boolean putBitmap(String out, Bitmap bitmap)
            throws IOException;

    boolean put(String out, InputStream input, StreamCopier.Listener params)
            throws IOException;
            
    boolean contains(String key);
}
