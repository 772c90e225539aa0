/*
 * Supplies the almanac SQLite database. The first openDatabase call copies almanac.db from assets
 * into the app's databases directory and records DB_VERSION in the "almanac_db" preferences, and
 * later calls reuse that copy. The opened handle is kept for getDatabase and close.
 */
package almanac2;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens the almanac database shipped in assets. It is copied into the databases directory when
 * the file is missing or the recorded version is below DB_VERSION, and opened read-only.
 */
public class DatabaseHelper {
    public static final String DB_NAME = "almanac.db";
    /**
     * Raising this makes the next openDatabase overwrite the copied file with the asset.
     */
    public static final int DB_VERSION = 1;

    private final Context context;
    private SQLiteDatabase database;

    public DatabaseHelper(Context context) {
        this.context = context;
    }

    private void copyDatabaseIfNeeded() throws IOException {
        File dbFile = context.getDatabasePath(DB_NAME);
        SharedPreferences prefs = context.getSharedPreferences("almanac_db", Context.MODE_PRIVATE);
        // The version is recorded only after a full copy, so a first copy that throws midway
        // leaves it below DB_VERSION and is redone on the next open.
        if (dbFile.exists() && prefs.getInt("version", 0) >= DB_VERSION) {
            return;
        }
        File dir = dbFile.getParentFile();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        InputStream in = context.getAssets().open(DB_NAME);
        OutputStream out = new FileOutputStream(dbFile);
        byte[] buffer = new byte[8192];
        int length;
        // read returns -1 at end of stream, so the loop copies in 8 KB chunks until the asset is
        // exhausted.
        while ((length = in.read(buffer)) > 0) {
            out.write(buffer, 0, length);
        }
        out.close();
        in.close();
        // commit writes the preference synchronously, before openDatabase opens the file.
        prefs.edit().putInt("version", DB_VERSION).commit();
    }

    /** The opened database, or null when it cannot be copied or opened. */
    public SQLiteDatabase openDatabase() {
        try {
            copyDatabaseIfNeeded();
            database = SQLiteDatabase.openDatabase(context.getDatabasePath(DB_NAME).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a missing asset, ends as null, so callers must check the
            // result.
            database = null;
        }
        return database;
    }

    public SQLiteDatabase getDatabase() {
        // null until openDatabase has succeeded.
        return database;
    }

    public void close() {
        if (database != null && database.isOpen()) {
            database.close();
        }
    }
}
