/*
 * Reads and writes birthday alarm rows through a content provider URI. Each row's id, birthday id,
 * alarm id, minutes-before value and next alarm time map to the fields of an AnniversaryRecord.
 * The next alarm time is stored as epoch milliseconds from Date.getTime() and read back with new
 * Date(long). Every query, delete and update builds its selection by joining a column name to a
 * numeric argument, and all callers share one instance that holds the first Context it was given.
 */
package app.birthday;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.feedback.DebugLog;

public class BirthdayAlarmDao {
	public static final String TABLE_NAME = "birthday_alarm";
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_BIRTHDAY_ID = "birthday_id";
	public static final String COLUMN_ALARM_ID = "alarm_id";
	public static final String COLUMN_BEFORE_MINUTES = "before_minutes";
	public static final String COLUMN_NEXT_ALARM = "next_alarm";

	/**
	 * When run, this creates the same five columns the constants name. Because _id is an INTEGER
	 * PRIMARY KEY, the database assigns it when an insert leaves it out, as insert2 does. IF NOT
	 * EXISTS makes running the statement a second time harmless.
	 */
	public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME
			+ " (_id INTEGER PRIMARY KEY,"
			+ "birthday_id INTEGER,"
			+ "alarm_id INTEGER,"
			+ "before_minutes INTEGER,"
			+ "next_alarm INTEGER"
			+ ")";
	
	 public static BirthdayAlarmDao instance;
	    
	    public Context context;
	    
	    public BirthdayAlarmDao(Context context) {
	       this.context = context;
	    }

	    /**
	     * The instance is created lazily on the first call and keeps that call's context. Context
	     * arguments on later calls are ignored.
	     */
	    public static BirthdayAlarmDao getInstance(Context context) {
	        if (instance == null) {
	            instance = new BirthdayAlarmDao(context);
	        }
	        return instance;
	    }
	    
	   public void deleteAll() {
		   // With a null selection, every row at the URI is removed.
		   context.getContentResolver().delete(Uri.parse("content://com.draverix.calendar.birthday.provider.database/name/birthday_alarm"), null, null);
	   }
	    
	   public void deleteByBirthdayId(long id){
		   // For id 7 the selection is "birthday_id = 7", so every alarm of that birthday is
		   // removed.
		   context.getContentResolver().delete(Uri.parse("content://com.draverix.calendar.birthday.provider.database/name/birthday_alarm"), COLUMN_BIRTHDAY_ID+" = "+id, null);
	   }
	   
	   public void deleteById(long id){
		   context.getContentResolver().delete(Uri.parse("content://com.draverix.calendar.birthday.provider.database/name/birthday_alarm"), COLUMN_ID+" = "+id, null);
	   }
	   
	   /**
	    * Returns null when the provider gives no cursor or no row matches; otherwise only the
	    * first matching row is mapped.
	    */
	   public AnniversaryRecord getById(long id){
		   AnniversaryRecord record =  null;
		   Cursor cursor = context.getContentResolver().query(
		    		Uri.parse("content://com.draverix.calendar.birthday.provider.database/name/birthday_alarm"), null, COLUMN_ID+" = "+id, null, null);
		  	    if (cursor != null) {
		  	   if(cursor.getCount() != 0 ){
		  	    int idIndex = cursor.getColumnIndexOrThrow(COLUMN_ID);	 
		  	    int birthayIndex = cursor.getColumnIndexOrThrow(COLUMN_BIRTHDAY_ID);
		  		 int alarmIndex = cursor.getColumnIndexOrThrow(COLUMN_ALARM_ID);
					int beforeMinutesIndex = cursor.getColumnIndexOrThrow(COLUMN_BEFORE_MINUTES);
					int nextAlarmIndex = cursor.getColumnIndexOrThrow(COLUMN_NEXT_ALARM);
		  	
		  	// Column indexes are looked up before moving to the first row, so a missing column
		  	// throws even though a row exists.
		  	cursor.moveToFirst();
				
				
				record = new AnniversaryRecord();
				   record.setId(cursor.getLong(idIndex));
				   record.setBirthdayId(cursor.getLong(birthayIndex));
				   record.setAlarmId(cursor.getLong(alarmIndex));
				   record.setBeforeMinutes(cursor.getLong(beforeMinutesIndex));
				   // next_alarm holds milliseconds since the epoch, so the stored long turns
				   // straight into a Date.
				   record.setNextAlarm(new Date(cursor.getLong(nextAlarmIndex)));
				    
		  	    }
				  cursor.close();
				    }
		  	   return record;
	   }
	   
	   /**
	    * Returns every alarm sharing the earliest next_alarm at or after time. With rows at 1000,
	    * 1500, 1500 and 2000 and time 1200, the first query yields 1500 and the second returns
	    * both 1500 rows. The list is empty when nothing is due at or after time.
	    */
	   public List<AnniversaryRecord> getNextAlarms(long time){
		List<AnniversaryRecord> anniversaryList = new ArrayList<>();
		    ContentResolver contentResolver = context.getContentResolver();
		    Uri uri = Uri.parse("content://com.draverix.calendar.birthday.provider.database/name/birthday_alarm");
		    // Find the earliest next alarm at or after the given time, then load every alarm due at that moment
		    Cursor cursor = contentResolver.query(
		    		uri, null, COLUMN_NEXT_ALARM+" >= "+time, null, COLUMN_NEXT_ALARM+" ASC LIMIT 1");
		    if(cursor != null) {
		    	if(cursor.getCount() != 0 ){
		    cursor.moveToFirst();
		    long theEarlyNextAlarm = cursor.getLong(cursor.getColumnIndexOrThrow(COLUMN_NEXT_ALARM));
		    // An equality match means only alarms set to the exact same millisecond are grouped
		    // together.
		    Cursor cursor2 = contentResolver.query(
		    		uri, null, COLUMN_NEXT_ALARM+" = "+theEarlyNextAlarm, null, null);
		    AnniversaryRecord record;
		    int idIndex = cursor2.getColumnIndexOrThrow(COLUMN_ID);	 
	  	    int birthayIndex = cursor2.getColumnIndexOrThrow(COLUMN_BIRTHDAY_ID);
	  		 int alarmIndex = cursor2.getColumnIndexOrThrow(COLUMN_ALARM_ID);
				int beforeMinutesIndex = cursor2.getColumnIndexOrThrow(COLUMN_BEFORE_MINUTES);
				int nextAlarmIndex = cursor2.getColumnIndexOrThrow(COLUMN_NEXT_ALARM);
				  cursor2.moveToFirst();
				  while (!cursor2.isAfterLast()) {
			   record = new AnniversaryRecord();
			   record.setId(cursor2.getLong(idIndex));
			   record.setBirthdayId(cursor2.getLong(birthayIndex));
			   record.setAlarmId(cursor2.getLong(alarmIndex));
			   record.setBeforeMinutes(cursor2.getLong(beforeMinutesIndex));
			   record.setNextAlarm(new Date(cursor2.getLong(nextAlarmIndex)));
			   anniversaryList.add(record);
			   DebugLog.printDebug(">>>getEarlyBirthayAlarmsByNextAlarmAfterToday---add<<<");
			   cursor2.moveToNext();
				  }
				  // The inner cursor is closed inside the non-empty branch, and the outer cursor
				  // is closed afterwards in every non-null case.
				  cursor2.close();
				  }
				  cursor.close();
		    }
		    return anniversaryList;
		}
	   
	   /**
	    * The strict less-than excludes an alarm due exactly at time. getNextAlarms includes that
	    * alarm with >=, so together the two methods split rows at time without overlap.
	    */
	   public List<AnniversaryRecord> getAlarmsBefore(long time){
			List<AnniversaryRecord> anniversaryList = new ArrayList<>();
			    ContentResolver contentResolver = context.getContentResolver();
			    Cursor cursor = contentResolver.query(
			    		Uri.parse("content://com.draverix.calendar.birthday.provider.database/name/birthday_alarm"), null, COLUMN_NEXT_ALARM+" < "+time, null, null);
			    AnniversaryRecord record;
			    if(cursor != null) {
			    	if(cursor.getCount() != 0 ){
			    		int idIndex = cursor.getColumnIndexOrThrow(COLUMN_ID);	 
				  	    int birthayIndex = cursor.getColumnIndexOrThrow(COLUMN_BIRTHDAY_ID);
				  		 int alarmIndex = cursor.getColumnIndexOrThrow(COLUMN_ALARM_ID);
							int beforeMinutesIndex = cursor.getColumnIndexOrThrow(COLUMN_BEFORE_MINUTES);
							int nextAlarmIndex = cursor.getColumnIndexOrThrow(COLUMN_NEXT_ALARM);
				   cursor.moveToFirst();
				   while (!cursor.isAfterLast()) {
					   record = new AnniversaryRecord();
					   record.setId(cursor.getLong(idIndex));
					   record.setBirthdayId(cursor.getLong(birthayIndex));
					   record.setAlarmId(cursor.getLong(alarmIndex));
					   record.setBeforeMinutes(cursor.getLong(beforeMinutesIndex));
					   record.setNextAlarm(new Date(cursor.getLong(nextAlarmIndex)));
				       anniversaryList.add(record);
				    cursor.moveToNext();
				   }
			    	}
					  cursor.close();
					    }
			    return anniversaryList;
			}
	   
	   /**
	    * _id is left out so the database assigns it. getNextAlarm() must be non-null because its
	    * getTime() is stored.
	    */
	   public void insert2(AnniversaryRecord record) {
	    	ContentValues values = new ContentValues();
	    	values.put(COLUMN_BIRTHDAY_ID, record.getBirthdayId());
	    	values.put(COLUMN_ALARM_ID, record.getAlarmId());
	    	values.put(COLUMN_BEFORE_MINUTES, record.getBeforeMinutes());
	    	values.put(COLUMN_NEXT_ALARM, record.getNextAlarm().getTime());
	    	context.getContentResolver().insert(Uri.parse("content://com.draverix.calendar.birthday.provider.database/name/birthday_alarm"), values);
	    }
	   
	   public List<AnniversaryRecord> getByBirthdayId(long givenId){
		   List<AnniversaryRecord> anniversaryList = new ArrayList<AnniversaryRecord>();
		    ContentResolver contentResolver = context.getContentResolver();
		    AnniversaryRecord record;
		    Cursor cursor = contentResolver.query(
		    		Uri.parse("content://com.draverix.calendar.birthday.provider.database/name/birthday_alarm"), null, COLUMN_BIRTHDAY_ID+" = "+givenId, null, null);
		    // Unlike the other readers, there is no getCount check here. On an empty cursor
		    // isAfterLast is already true after moveToFirst, so the loop adds nothing and an empty
		    // list is returned.
		    if (cursor == null) {
		  	      return anniversaryList;
		  	     }
		     int idIndex = cursor.getColumnIndexOrThrow(COLUMN_ID);	 
		  	    int birthayIndex = cursor.getColumnIndexOrThrow(COLUMN_BIRTHDAY_ID);
		  		 int alarmIndex = cursor.getColumnIndexOrThrow(COLUMN_ALARM_ID);
					int beforeMinutesIndex = cursor.getColumnIndexOrThrow(COLUMN_BEFORE_MINUTES);
					int nextAlarmIndex = cursor.getColumnIndexOrThrow(COLUMN_NEXT_ALARM);
					  cursor.moveToFirst();
					  while (!cursor.isAfterLast()) {
				   record = new AnniversaryRecord();
				   record.setId(cursor.getLong(idIndex));
				   record.setBirthdayId(cursor.getLong(birthayIndex));
				   record.setAlarmId(cursor.getLong(alarmIndex));
				   record.setBeforeMinutes(cursor.getLong(beforeMinutesIndex));
				   record.setNextAlarm(new Date(cursor.getLong(nextAlarmIndex)));
				       anniversaryList.add(record);
					    cursor.moveToNext();
					  }
					  cursor.close();
		    return anniversaryList;
		}
	   
	   /**
	    * A null values argument is ignored without calling the provider.
	    */
	   public void updateById(long id, ContentValues values) {
			if (values == null) {
				return;
			}

			int result = 0;
			// The result is the number of rows changed, 0 when no row has this id, and it is only
			// logged.
			result = context.getContentResolver().update(
					Uri.parse("content://com.draverix.calendar.birthday.provider.database/name/birthday_alarm"), values,
					COLUMN_ID + " = " + id, null);
			DebugLog.printDebug("The before time update result: " + result
					+ " " + id);
		}
}
