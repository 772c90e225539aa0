/*
 * Read-only lookups in a city database bundled with the app. Each query opens the database, first
 * copying it out of the assets if it is missing. It then runs one select on table city ordered by
 * rowid, maps the three selected columns into CityInfo, and closes both the cursor and the
 * database. Failures are logged and yield an empty list.
 */
package app.weather;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Searches the city database "weathercity_tmp" (table city: city_id, name, province, pinyin,
 * initials). The database ships in the assets and is copied to the databases folder on first use.
 */
public class CityDao {

    public static final String DB_NAME = "weathercity_tmp";

    /**
     * Cities whose full pinyin or pinyin initials start with the letters, e.g. "bj" or "beij".
     */
    public List<CityInfo> queryByLetters(Context context, String letters) {
        // The letters are lower-cased and given a trailing wildcard, so "BJ" becomes "bj%", and
        // are matched against both pinyin and initials.
        String prefix = letters.toLowerCase() + "%";
        return query(context, "pinyin LIKE ? OR initials LIKE ?", new String[]{prefix, prefix});
    }

    public List<CityInfo> queryByName(Context context, String name) {
        // Substring match anywhere in the name.
        return query(context, "name LIKE ?", new String[]{"%" + name + "%"});
    }

    public static CityInfo findCity(Context context, String cityId) {
        // A null id is queried as an empty string, so a null id gives no city and does not throw.
        List<CityInfo> list = new CityDao().query(context, "city_id = ?", new String[]{cityId == null ? "" : cityId});
        return list.size() > 0 ? list.get(0) : null;
    }

    public List<CityInfo> query(Context context, String where, String[] args) {
        List<CityInfo> list = new ArrayList<>();
        SQLiteDatabase db = open(context);
        if (db == null) {
            return list;
        }
        Cursor cursor = null;
        try {
            cursor = db.query("city", new String[]{"city_id", "name", "province"}, where, args,
                    null, null, "rowid");
            while (cursor.moveToNext()) {
                CityInfo info = new CityInfo();
                info.cityId = cursor.getString(0);
                info.cityName = cursor.getString(1);
                info.provinceName = cursor.getString(2);
                list.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
        return list;
    }

    private static SQLiteDatabase open(Context context) {
        File file = context.getApplicationContext().getDatabasePath(DB_NAME);
        try {
            if (!file.isFile()) {
                file.getParentFile().mkdirs();
                InputStream in = context.getAssets().open(DB_NAME);
                // The copy is written to a .tmp file and renamed only when complete, so an
                // interrupted copy never leaves a partial file under the real name, where isFile
                // would skip the copy on the next call.
                File tmp = new File(file.getPath() + ".tmp");
                OutputStream out = new FileOutputStream(tmp);
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
                out.close();
                in.close();
                tmp.renameTo(file);
            }
            // Each call opens a new read-only connection, which query closes in its finally block.
            return SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
