/*
 * Opens the birthday SQLite database, creating the birthday table from
 * BirthdayDao.CREATE_TABLE_SQL along with a birthday_alarm table, and upgrades older schemas by
 * adding columns. getInstance keeps one writable database in a static field, so later calls reuse
 * it whatever Context they pass.
 */
package app.birthday;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.SimpleDateFormat;

public class BirthdayDbHelper extends SQLiteOpenHelper {
	public Context context;
	public static SQLiteDatabase sDatabase;

	public static final String DB_NAME = "birthdaydb";
	public static final int DB_VERSION = 3;

	public SimpleDateFormat dateFormat = new SimpleDateFormat(
			">>>yyyy-MM-dd/HH:mm<<<");

	/**
	 * The first call creates the helper and opens the database, and every later call returns that
	 * cached handle.
	 */
	public static SQLiteDatabase getInstance(Context context) {
		if (sDatabase == null) {
			sDatabase = new BirthdayDbHelper(context, DB_NAME, null, DB_VERSION)
					.getWritableDatabase();
		}

		return sDatabase;
	}

	public BirthdayDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		this.context = context;
	}

	/**
	 * Sets is_memorial to 0 on each existing row with one update per row; the version 1 upgrade
	 * calls it right after adding the column.
	 */
	private void clearMemorialFlags(SQLiteDatabase db){
		String columns[] = new String[]{
				BirthdayDao.ID, BirthdayDao.BIRTHDAY_TIME,
				BirthdayDao.IS_LUNAR, BirthdayDao.IS_IGNORE_YEAR
		};

		Cursor cursor = db.query(BirthdayDao.TABLE_NAME,
				columns, null, null, null, null, null);

		if(cursor != null){
			int idIndex = cursor.getColumnIndex(BirthdayDao.ID);
			cursor.moveToFirst();

			while (!cursor.isAfterLast()) {
				long id = cursor.getLong(idIndex);
				ContentValues values = new ContentValues();
				values.put(BirthdayDao.IS_MEMORIAL, 0 );

				db.update(BirthdayDao.TABLE_NAME, values, "_id = " + id, null);
				cursor.moveToNext();
			}

			cursor.close();
		}
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Both CREATE statements run in one transaction so they are committed together.
		db.beginTransaction();

		// 创建生日表
		db.execSQL(BirthdayDao.CREATE_TABLE_SQL);
		//生日响铃表
		db.execSQL("CREATE TABLE IF NOT EXISTS birthday_alarm (_id INTEGER PRIMARY KEY,birthday_id INTEGER,alarm_id INTEGER,before_minutes INTEGER,next_alarm INTEGER)");
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// A version 1 schema lacks is_memorial. There is no else, so after this block the database
		// also passes the next check and gains isOpenRing.
		if (oldVersion == 1) {
			String ugradeSql3 = "ALTER TABLE " + BirthdayDao.TABLE_NAME + " ADD "
					+ BirthdayDao.IS_MEMORIAL
					+ " INTEGER default 0 ";
			db.execSQL(ugradeSql3);
			clearMemorialFlags(db);
		}
		// Databases at version 1 or 2 gain isOpenRing with default 1, so existing records read back
		// with the ring on.
		if (oldVersion <= 2) {
			String upgradeSql = "ALTER TABLE " + BirthdayDao.TABLE_NAME + " ADD "
					+ BirthdayDao.IS_OPEN_RING
					+ " INTEGER default 1 ";
			db.execSQL(upgradeSql);
		}
	}

}
