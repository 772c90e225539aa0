/*
 * Opens the local SQLite database and creates the alarm table with the column names from
 * AlarmContract when the database is first made. Rows reach this table through the content URI
 * that AlarmStore queries.
 */
package app.alarm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AlarmDatabaseHelper extends SQLiteOpenHelper {
	public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "Alarm.db";
	public static final String TEXT_TYPE = " TEXT";
	public static final String COMMA_SEP = ",";
	/**
	 * All four columns are TEXT, and _ID is the primary key; AlarmStore never writes _ID, and it
	 * finds rows by the class name held in modified.
	 */
	public static final String SQL_CREATE_ENTRIES =
			"CREATE TABLE " + AlarmContract.AlarmColumns.TABLE_NAME + " (" +
					AlarmContract.AlarmColumns._ID + " TEXT PRIMARY KEY" + COMMA_SEP +
					AlarmContract.AlarmColumns.CREATED + TEXT_TYPE + COMMA_SEP +
					AlarmContract.AlarmColumns.MODIFIED + TEXT_TYPE + COMMA_SEP +
					AlarmContract.AlarmColumns.CONTENT + TEXT_TYPE +
					" )";

	public AlarmDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_ENTRIES);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
