/*
 * Installs the holiday database bundled in the app's assets into the app's database directory and
 * opens it with SQLiteDatabase. The constructor copies the asset when the file is missing or the
 * version kept in SharedPreferences is below DB_VERSION. openDatabase must be called afterwards,
 * and getDatabase returns whatever it last opened.
 */
package app.calendar.reminder;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class HolidayDatabase {
    public static final String DB_NAME = "calendar_holi.db";

    public static final String TABLE_FESTIVAL_DETAIL = "festivalDetail";
    // 列名
    public static final String COLUMN_FESTIVAL_NAME = "festival_name";     // 节日名
    public static final String COLUMN_FESTIVAL_DESC = "festival_desc";     // 简介
    public static final String COLUMN_FESTIVAL_DATE = "festival_date";     // 节日时间
    public static final String COLUMN_IS_LUNAR      = "is_lunar";          // 是否是阴历

    /**
     * Raising this makes the next construction overwrite the installed file with the asset once.
     */
    public static final int DB_VERSION = 9;
    public String dbDirectory;
    public SQLiteDatabase database;
    public Context context;

    public HolidayDatabase(Context context) {
        this.context = context;
        // Ends with "/" so the file name can be appended directly.
        this.dbDirectory = context.getDatabasePath(DB_NAME).getParent() + "/";
        try {
            copyDatabaseIfNeeded();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void copyDatabaseIfNeeded() throws IOException {
        String filePath = dbDirectory + DB_NAME;
        File baseDir = new File(dbDirectory);
        if (!baseDir.exists()) {
            baseDir.mkdirs();
        }
        File dbFile = new File(filePath);
        // An existing file is kept only while the stored version is current.
        if (dbFile.exists() && getStoredVersion() >= DB_VERSION) {
            return;
        }

        if (!dbFile.exists()) {
            dbFile.createNewFile();
        }

        // The asset overwrites the whole file, copied in 1 KB chunks.
        InputStream in = context.getAssets().open(DB_NAME);
        OutputStream out = new FileOutputStream(filePath);
        byte[] buffer = new byte[1024];
        int length = 0;
        while ((length = in.read(buffer)) > 0) {
            out.write(buffer, 0, length);
        }
        out.flush();
        out.close();
        in.close();
        // The version is saved only after the copy finishes, so a copy cut short by an exception
        // is retried at the next construction.
        saveVersion(DB_VERSION);
    }

    private int getStoredVersion() {
        SharedPreferences pref = context.getSharedPreferences("calendar_holi", Context.MODE_PRIVATE);
        // With nothing stored the default 1 is returned, below DB_VERSION 9, so a first install
        // always copies.
        return pref.getInt("version", 1);
    }

    private void saveVersion(int version) {
        SharedPreferences pref = context.getSharedPreferences("calendar_holi", Context.MODE_PRIVATE);
        pref.edit().putInt("version", version).commit();
    }

    private void unzipDatabase(File dbZip, String saveDir) throws IOException {
        File baseDir = new File(saveDir);
        if (!baseDir.exists()) {
            baseDir.mkdirs();
        }
        ZipFile zipFile = new ZipFile(dbZip);
        Enumeration temp = zipFile.entries();
        while (temp.hasMoreElements()) {
            ZipEntry zipEntry = (ZipEntry) temp.nextElement();
            InputStream in = zipFile.getInputStream(zipEntry);
            String dbPath = (saveDir + File.separator + DB_NAME);
            String zipFileName = new String(dbPath.getBytes("8859_1"), "GB2312");
            File file = new File(zipFileName);
            if (!file.exists()) {
                File parentDir = file.getParentFile();
                if (!parentDir.exists()) {
                    parentDir.mkdirs();
                }
                file.createNewFile();
            }
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[1024];
            int length = 0;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
            in.close();
            out.close();
        }
        zipFile.close();
    }

    public void close() {
        // Does nothing when no database was opened.
        if (null != database) {
            database.close();
        }
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public SQLiteDatabase openDatabase() {
        String dbPath = context.getDatabasePath(DB_NAME).getPath();
        try {
            // Any failure to open leaves database null rather than throwing.
            database = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READWRITE);
        } catch (Exception e) {
            database = null;
        }
        return database;
    }
}
