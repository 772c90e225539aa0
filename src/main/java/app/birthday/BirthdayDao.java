/*
 * Reads and writes birthday and memorial records through a content provider Uri, mapping between
 * BirthdayRecord objects and the columns of the birthday table. Queries build their selection
 * strings by concatenation and pass the cursor to readBirthdays or readFirstBirthday, which turn
 * each row into a record and shift the stored 1-based month to the record's 0-based month; the
 * writers add 1 back. The range, date, unsynced and count queries skip rows whose syncstate is 'd'
 * in any case, while lookups by id or uuid do not. insert3, update2, updateById and deleteAll send
 * the birthday update broadcast; deleteById does not.
 */
package app.birthday;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.weather.LunarDate;
import app.birthday.BirthdayRecord;

public class BirthdayDao {
   public static final String TABLE_NAME = "birthday";
   public static final String ID = "_id";
   public static final String UUID = "uuid";
   public static final String NAME = "name";
   public static final String BIRTHDAY_TIME = "birthdaytime";
   public static final String IS_LUNAR = "islunar";
   public static final String NOTE = "note";
   public static final String SYNC_STATE = "syncstate";
   public static final String CREATED = "created";
   public static final String MODIFIED = "modified";
   public static final String IS_IGNORE_YEAR = "isignoreyear";
   public static final String OWNER_ID = "ownerid";
   public static final String MOBILE = "mobile";
   public static final String SEX = "sex";
   public static final String YEAR = "year";
   public static final String MONTH = "month";
   public static final String DAY = "day";
   public static final String IS_MEMORIAL = "is_memorial";
   public static final String IS_OPEN_RING = "isOpenRing";
   /**
    * BirthdayDbHelper.onCreate runs this; the queries below match islunar against 'S' and 'L'
    * ignoring case, and month is stored 1-based.
    */
   public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS birthday (_id INTEGER PRIMARY KEY,uuid VARCHAR(60),name VARCHAR(60),birthdaytime INTEGER,islunar VARCHAR(5),note VARCHAR(200),syncstate VARCHAR(5),created INTEGER,modified INTEGER,isignoreyear INTEGER,ownerid INTEGER,mobile VARCHAR(20),sex INTEGER,year INTEGER,month INTEGER,day INTEGER,isOpenRing INTEGER,is_memorial INTEGER)";
   public Context context;
   /**
    * Public and reassignable, so most methods fetch it again from the context when it is null,
    * while insert3 and update2 always take a fresh resolver from the context.
    */
   public ContentResolver resolver;

   public BirthdayDao(Context context) {
      this.context = context;
      resolver = context.getContentResolver();
   }

   /**
    * Appends one record per row to dateList in cursor order and leaves the cursor open for the
    * caller to close. Indexes are resolved once before the loop, and getColumnIndexOrThrow throws
    * IllegalArgumentException if any of the eighteen columns is missing, which is why every query
    * passes a null projection. On an empty cursor moveToFirst leaves isAfterLast true, so nothing
    * is added.
    */
   private void readBirthdays(Cursor cursor, List<BirthdayRecord> dateList) {
      int idIndex = cursor.getColumnIndexOrThrow(ID);
      int uuidIndex = cursor.getColumnIndexOrThrow(UUID);
      int nameIndex = cursor.getColumnIndexOrThrow(NAME);
      int birthdayTimeIndex = cursor.getColumnIndexOrThrow(BIRTHDAY_TIME);
      int isLunarIndex = cursor.getColumnIndexOrThrow(IS_LUNAR);
      int noteIndex = cursor.getColumnIndexOrThrow(NOTE);
      int syncStateIndex = cursor.getColumnIndexOrThrow(SYNC_STATE);
      int createdIndex = cursor.getColumnIndexOrThrow(CREATED);
      int modifiedIndex = cursor.getColumnIndexOrThrow(MODIFIED);
      int ignoreYearIndex = cursor.getColumnIndexOrThrow(IS_IGNORE_YEAR);
      int ownerIndex = cursor.getColumnIndexOrThrow(OWNER_ID);
      int mobileIndex = cursor.getColumnIndexOrThrow(MOBILE);
      int sexIndex = cursor.getColumnIndexOrThrow(SEX);
      int yearIndex = cursor.getColumnIndexOrThrow(YEAR);
      int monthIndex = cursor.getColumnIndexOrThrow(MONTH);
      int dayIndex = cursor.getColumnIndexOrThrow(DAY);
      int isMemorialIndex = cursor.getColumnIndexOrThrow(IS_MEMORIAL);
      int ringIndex = cursor.getColumnIndexOrThrow(IS_OPEN_RING);
      cursor.moveToFirst();

      while(!cursor.isAfterLast()) {
         BirthdayRecord record = new BirthdayRecord();
         record.setId(cursor.getLong(idIndex));
         record.setUuid(cursor.getString(uuidIndex));
         record.setName(cursor.getString(nameIndex));
         // birthdaytime, created and modified hold epoch milliseconds, as written by insert3 and
         // update2 through getTime().
         record.setBirthdayTime(new Date(cursor.getLong(birthdayTimeIndex)));
         record.setCalendarType(cursor.getString(isLunarIndex));
         record.setNote(cursor.getString(noteIndex));
         record.setSyncState(cursor.getString(syncStateIndex));
         record.setCreated(new Date(cursor.getLong(createdIndex)));
         record.setModified(new Date(cursor.getLong(modifiedIndex)));
         record.setIgnoreYear(cursor.getInt(ignoreYearIndex));
         record.setOwnerId(cursor.getInt(ownerIndex));
         record.setMobile(cursor.getString(mobileIndex));
         record.setSex(cursor.getInt(sexIndex));
         record.setYear(cursor.getInt(yearIndex));
         // the table stores months 1-based, the record keeps them 0-based
         record.setMonth(cursor.getInt(monthIndex) - 1);
         record.setDay(cursor.getInt(dayIndex));
         record.setType(cursor.getInt(isMemorialIndex));
         // Only a stored 1 turns the ring on; 0 or any other value reads as off.
         record.setOpenRing(cursor.getInt(ringIndex) == 1);
         dateList.add(record);
         cursor.moveToNext();
      }

   }

   /**
    * Returns the first row as a record, or null when the cursor has no rows; the cursor is closed
    * on both paths, and any rows after the first are ignored. The mapping copies readBirthdays
    * field for field, month shift included, so a column change must be made in both places.
    */
   private BirthdayRecord readFirstBirthday(Cursor cursor) {
      if(cursor.getCount() == 0) {
         cursor.close();
         return null;
      } else {
         cursor.moveToFirst();
         int idIndex = cursor.getColumnIndexOrThrow(ID);
         int uuidIndex = cursor.getColumnIndexOrThrow(UUID);
         int nameIndex = cursor.getColumnIndexOrThrow(NAME);
         int birthdayTimeIndex = cursor.getColumnIndexOrThrow(BIRTHDAY_TIME);
         int isLunarIndex = cursor.getColumnIndexOrThrow(IS_LUNAR);
         int noteIndex = cursor.getColumnIndexOrThrow(NOTE);
         int syncStateIndex = cursor.getColumnIndexOrThrow(SYNC_STATE);
         int createdIndex = cursor.getColumnIndexOrThrow(CREATED);
         int modifiedIndex = cursor.getColumnIndexOrThrow(MODIFIED);
         int ignoreYearIndex = cursor.getColumnIndexOrThrow(IS_IGNORE_YEAR);
         int ownerIndex = cursor.getColumnIndexOrThrow(OWNER_ID);
         int mobileIndex = cursor.getColumnIndexOrThrow(MOBILE);
         int sexIndex = cursor.getColumnIndexOrThrow(SEX);
         int yearIndex = cursor.getColumnIndexOrThrow(YEAR);
         int monthIndex = cursor.getColumnIndexOrThrow(MONTH);
         int dayIndex = cursor.getColumnIndexOrThrow(DAY);
         int isMemorialIndex = cursor.getColumnIndexOrThrow(IS_MEMORIAL);
         int ringIndex = cursor.getColumnIndexOrThrow(IS_OPEN_RING);
         BirthdayRecord record = new BirthdayRecord();
         record.setId(cursor.getLong(idIndex));
         record.setUuid(cursor.getString(uuidIndex));
         record.setName(cursor.getString(nameIndex));
         record.setBirthdayTime(new Date(cursor.getLong(birthdayTimeIndex)));
         record.setCalendarType(cursor.getString(isLunarIndex));
         record.setNote(cursor.getString(noteIndex));
         record.setSyncState(cursor.getString(syncStateIndex));
         record.setCreated(new Date(cursor.getLong(createdIndex)));
         record.setModified(new Date(cursor.getLong(modifiedIndex)));
         record.setIgnoreYear(cursor.getInt(ignoreYearIndex));
         record.setOwnerId(cursor.getInt(ownerIndex));
         record.setMobile(cursor.getString(mobileIndex));
         record.setSex(cursor.getInt(sexIndex));
         record.setYear(cursor.getInt(yearIndex));
         record.setMonth(cursor.getInt(monthIndex) - 1);
         record.setDay(cursor.getInt(dayIndex));
         record.setType(cursor.getInt(isMemorialIndex));
         record.setOpenRing(cursor.getInt(ringIndex) == 1);
         cursor.close();
         return record;
      }
   }

   /**
    * Counts rows not marked 'd' whose name, year, day, memorial flag and calendar type match and
    * whose stored month equals month + 1, so month is 0-based like BirthdayRecord: month 0 matches
    * a stored 1. Returns 0 when the provider gives no cursor.
    */
   public int countBirthdays(String name, int year, int month, int day, String isLunar, int isMemorial) {
      // Upper-casing here pairs with UPPER(islunar) in the selection, so "s" and "S" compare
      // equal.
      isLunar = isLunar.toUpperCase();
      if(this.resolver == null) {
         this.resolver = this.context.getContentResolver();
      }

      Uri uri = Uri.parse("content://com.draverix.calendar.birthday.provider.database/name/birthday");
      Cursor cursor = this.resolver.query(uri, null, "name = \'" + name.replaceAll("\'", "") + "\' and year=" + year + " and month=" + (month + 1) + " and day=" + day + " and is_memorial=" + isMemorial + " and LOWER(syncstate) <> 'd' and UPPER(islunar) = \'" + isLunar.replace("'", "''") + "\'", null, null);
      int count = 0;
      if(cursor != null) {
         count = cursor.getCount();
         cursor.close();
      }

      return count;
   }

   /**
    * Deletes every row, since there is no selection, then broadcasts the update whether or not any
    * rows existed.
    */
   public void deleteAll() {
      if(this.resolver == null) {
         this.resolver = this.context.getContentResolver();
      }

      Uri uri = Uri.parse("content://com.draverix.calendar.birthday.provider.database/name/birthday");
      this.resolver.delete(uri, null, null);
      Intent intent = new Intent();
      intent.setAction("com.draverix.calendar.action.birthday.update");
      this.context.sendBroadcast(intent);
   }

   /**
    * Unlike the other writers, this sends no update broadcast after deleting.
    */
   public void deleteById(long id) {
      if(this.resolver == null) {
         this.resolver = this.context.getContentResolver();
      }

      Uri uri = Uri.parse("content://com.draverix.calendar.birthday.provider.database/name/birthday");
      this.resolver.delete(uri, "_id = " + id, null);
   }

   /**
    * String.valueOf turns a null uuid into the text "null" instead of throwing, and single quotes
    * are doubled for the SQL literal. Rows marked 'd' can still be returned; the result is null
    * when nothing matches.
    */
   public BirthdayRecord getByUuid(String uuid) {
      if(this.resolver == null) {
         this.resolver = this.context.getContentResolver();
      }

      Uri uri = Uri.parse("content://com.draverix.calendar.birthday.provider.database/name/birthday");
      Cursor cursor = this.resolver.query(uri, null, "uuid = \'" + String.valueOf(uuid).replace("'", "''") + "\'", null, null);
      return this.readFirstBirthday(cursor);
   }

   /**
    * Looks up a single row by _id, including rows marked 'd', and returns null when none exists.
    */
   public BirthdayRecord getById(long id) {
      if(this.resolver == null) {
         this.resolver = this.context.getContentResolver();
      }

      Uri uri = Uri.parse("content://com.draverix.calendar.birthday.provider.database/name/birthday");
      Cursor cursor = this.resolver.query(uri, null, "_id = " + id, null, null);
      return this.readFirstBirthday(cursor);
   }

   public boolean hasUnsynced() {
      if(this.resolver == null) {
         this.resolver = this.context.getContentResolver();
      }

      Uri uri = Uri.parse("content://com.draverix.calendar.birthday.provider.database/name/birthday");
      // In SQL, LOWER(NULL) <> 'd' yields NULL, so rows with a NULL syncstate do not count either.
      Cursor cursor = this.resolver.query(uri, null, "LOWER(syncstate) <> 'd' ", null, null);
      boolean result = false;
      if(cursor != null) {
         if(cursor.getCount() > 0) {
            result = true;
         }

         cursor.close();
      }

      return result;
   }

   /**
    * Writes every column except _id, so birthdayTime, created and modified must be non-null. The
    * new id is read from the returned Uri: Long.parseLong needs its path to be the bare number (a
    * path of "42" gives 42), and a null Uri or any other path makes this throw.
    */
   public long insert3(BirthdayRecord record) {
      ContentValues values = new ContentValues();
      values.put(UUID, record.getUuid());
      values.put(NAME, record.getName());
      values.put(BIRTHDAY_TIME, record.getBirthdayTime().getTime());
      values.put(IS_LUNAR, record.getCalendarType());
      values.put(NOTE, record.getNote());
      values.put(SYNC_STATE, record.getSyncState());
      values.put(CREATED, record.getCreated().getTime());
      values.put(MODIFIED, record.getModified().getTime());
      values.put(IS_IGNORE_YEAR, record.getIgnoreYear());
      values.put(OWNER_ID, record.getOwnerId());
      values.put(MOBILE, record.getMobile());
      values.put(SEX, record.getSex());
      values.put(YEAR, record.getYear());
      values.put(MONTH, record.getMonth() + 1);
      values.put(DAY, record.getDay());
      values.put(IS_MEMORIAL, record.getType());
      values.put(IS_OPEN_RING, record.isOpenRing() ? 1:0);
      Uri uri = Uri.parse("content://com.draverix.calendar.birthday.provider.database/name/birthday");
      ContentResolver resolver = this.context.getContentResolver();
      Uri result = resolver.insert(uri, values);
      String path = result.getPath();
      long newId = Long.parseLong(path);
      // The broadcast goes out only for a positive id.
      if(newId > 0L) {
         Intent intent = new Intent();
         intent.setAction("com.draverix.calendar.action.birthday.update");
         this.context.sendBroadcast(intent);
      }

      return newId;
   }

   /**
    * Returns every row whose syncstate is neither 'd' nor NULL, in provider order, or an empty
    * list when the provider gives no cursor.
    */
   public List<BirthdayRecord> getAllUnsynced() {
      ArrayList<BirthdayRecord> result = new ArrayList<>();
      if(this.resolver == null) {
         this.resolver = this.context.getContentResolver();
      }

      Uri uri = Uri.parse("content://com.draverix.calendar.birthday.provider.database/name/birthday");
      Cursor cursor = this.resolver.query(uri, null, "LOWER(syncstate) <> 'd' ", null, null);
      if(cursor == null) {
         return result;
      }

      this.readBirthdays(cursor, result);
      cursor.close();
      return result;
   }

   /**
    * Calendar.MONTH is 0-based, hence the +1. Solar and lunar bounds come from the same two days.
    * Solar rows are matched against the solar bounds and lunar rows against the lunar ones.
    */
   public List<BirthdayRecord> getInRange(Calendar today, Calendar nextDay) {
      List<BirthdayRecord> list = new ArrayList<>();
      int todayMonth = today.get(Calendar.MONTH) + 1;
      int todayDay = today.get(Calendar.DAY_OF_MONTH);
      int nextYear = nextDay.get(Calendar.YEAR);
      int nextMonth = nextDay.get(Calendar.MONTH) + 1;
      int nextDate = nextDay.get(Calendar.DAY_OF_MONTH);
      LunarDate lunarToday = new LunarDate(today);
      // LunarDate months are treated as 0-based here, like Calendar, hence the +1.
      int lunarTodayMonth = lunarToday.getMonth() + 1;
      int lunarTodayDay = lunarToday.getDay();
      LunarDate lunarNextDay = new LunarDate(nextDay);
      int lunarNextYear = lunarNextDay.getYear();
      int lunarNextMonth = lunarNextDay.getMonth() + 1;
      int lunarNextDate = lunarNextDay.getDay();
      // Leap month of the end day's lunar year; the test below counts only a positive value as a
      // leap month.
      int maxLeap = LunarDate.getLeapMonth(lunarNextDay.getYear());
      // in a leap month the lunar range is widened to the whole month
      if((lunarNextMonth == maxLeap) & maxLeap > 0 || lunarNextDay.isLeapMonth()) {
         lunarTodayDay = 1;
         lunarNextDate = 30;
      }

      if(this.resolver == null) {
         this.resolver = this.context.getContentResolver();
      }

      Uri uri = Uri.parse("content://com.draverix.calendar.birthday.provider.database/name/birthday");
      String condition = "";
      // No year wrap: a row must be on or after the start and on or before the end, so the halves
      // are ANDed. For Mar 5 to Mar 12 only month 3 with day 5 through 12 passes.
      if(todayMonth <= nextMonth && (todayMonth != nextMonth || todayDay <= nextDate)) {
         condition = condition + "( ((month = " + todayMonth + " and day >= " + todayDay + ") or " + "(month > " + todayMonth + ")) and " + "  ((month = " + nextMonth + " and day <= " + nextDate + ") or " + "(month < " + nextMonth + ")) " + "and UPPER(" + IS_LUNAR + ") = 'S' ) ";
      } else {
         // The range wraps past December, so either half is enough. Dec 28 to Jan 3 accepts month
         // 12 day >= 28, or month 1 day <= 3.
         condition = condition + "( ( ((month = " + todayMonth + " and day >= " + todayDay + ") or " + "(month > " + todayMonth + ")) or " + " ((month = " + nextMonth + " and day <= " + nextDate + ") or " + "(month < " + nextMonth + ")) ) " + "and UPPER(" + IS_LUNAR + ") = 'S' ) ";
      }

      String lunarCondition = "";
      // Same split as the solar case, using the lunar bounds, which may have been widened to days
      // 1 through 30 above.
      if(lunarTodayMonth <= lunarNextMonth && (lunarTodayMonth != lunarNextMonth || lunarTodayDay <= lunarNextDate)) {
         lunarCondition = lunarCondition + "( ((month = " + lunarTodayMonth + " and day >= " + lunarTodayDay + ") or " + "(month>" + lunarTodayMonth + ")) and " + "  ((month = " + lunarNextMonth + " and day <= " + lunarNextDate + ") or " + "(month < " + lunarNextMonth + ")) " + "and UPPER(" + IS_LUNAR + ") = 'L') ";
      } else {
         lunarCondition = lunarCondition + "( ( ((month = " + lunarTodayMonth + " and day >= " + lunarTodayDay + ") or " + "(month>" + lunarTodayMonth + ")) or   " + "((month = " + lunarNextMonth + " and day <= " + lunarNextDate + ") or " + "(month < " + lunarNextMonth + ")" + ")) and UPPER(" + IS_LUNAR + ") = 'L') ";
      }

      condition = condition + " or " + lunarCondition;
      // The solar-or-lunar test is parenthesised before the sync filter is ANDed, since AND would
      // otherwise bind to the lunar half alone.
      condition = "(" + condition + ") and LOWER(" + SYNC_STATE + ") <> 'd' ";
      Cursor cursor = this.resolver.query(uri, null, condition, null, null);
      if(cursor == null) {
         return list;
      } else {
         this.readBirthdays(cursor, list);

         // drop records whose year lies after the end of the range
         for(int i = list.size() - 1; i >= 0; --i) {
            // Walking from the end lets list.remove(i) run without shifting indexes still to be
            // visited.
            BirthdayRecord record = list.get(i);
            // Records with year 0 are kept without comparison.
            if(record.getYear() != 0) {
               boolean remove = false;
               // Lunar records are checked against the lunar end date and all others against the
               // solar one, with +1 for the 0-based record month. With a solar end of 2024-03-10,
               // a record dated 2024-03-11 or any 2025 date is removed, while 2024-03-10 stays.
               if(record.getCalendarType().equalsIgnoreCase("L")) {
                  if(record.getYear() > lunarNextYear || record.getYear() == lunarNextYear && record.getMonth() + 1 > lunarNextMonth || record.getYear() == lunarNextYear && record.getMonth() + 1 == lunarNextMonth && record.getDay() > lunarNextDate) {
                     remove = true;
                  }
               } else if(record.getYear() > nextYear || record.getYear() == nextYear && record.getMonth() + 1 > nextMonth || record.getYear() == nextYear && record.getMonth() + 1 == nextMonth && record.getDay() > nextDate) {
                  remove = true;
               }

               if(remove) {
                  list.remove(i);
               }
            }
         }

         cursor.close();
         return list;
      }
   }

   /**
    * Returns rows not marked 'd' that fall on today's solar month and day (solar rows) or today's
    * lunar month and day (lunar rows), with year 0 or not after the matching current year. On
    * 2024-05-20 a solar row dated 1990-05-20 matches, but one with year 2030 does not.
    */
   public List<BirthdayRecord> getOnDate(Calendar today) {
      ArrayList<BirthdayRecord> result = new ArrayList<>();
      int year = today.get(Calendar.YEAR);
      int month = today.get(Calendar.MONTH) + 1;
      int day = today.get(Calendar.DAY_OF_MONTH);
      LunarDate lunarTodayDay = new LunarDate(today);
      int lunarYear = lunarTodayDay.getYear();
      int lunarMonth = lunarTodayDay.getMonth() + 1;
      int lunarDay = lunarTodayDay.getDay();
      if(this.resolver == null) {
         this.resolver = this.context.getContentResolver();
      }

      Uri uri = Uri.parse("content://com.draverix.calendar.birthday.provider.database/name/birthday");
      // A solar row passes on year 0 or any year up to the current one, then on an exact month and
      // day match.
      String condition = "( (" + YEAR + " = " + 0 + " or " + YEAR + " <= " + year + ")  and " + MONTH + " = " + month + " and " + DAY + " = " + day + " and UPPER(" + IS_LUNAR + ") = 'S') ";
      String lunarCondition = "( (" + YEAR + " = " + 0 + " or " + YEAR + " <= " + lunarYear + ")  and " + MONTH + " = " + lunarMonth + " and " + DAY + " = " + lunarDay + " and UPPER(" + IS_LUNAR + ") = 'L') ";
      condition = " ( " + condition + " or " + lunarCondition + " ) ";
      condition = condition + " and LOWER(" + SYNC_STATE + ") <> 'd' ";
      Cursor cursor = this.resolver.query(uri, null, condition, null, null);
      if(cursor == null) {
         return result;
      } else {
         this.readBirthdays(cursor, result);
         cursor.close();
         return result;
      }
   }

   /**
    * Overwrites every column except _id, uuid and created on the row with record.getId(). It sets
    * the caller's record to modified now before writing, and it broadcasts only if a row changed.
    */
   public void update2(BirthdayRecord record) {
      ContentValues values = new ContentValues();
      values.put(NAME, record.getName());
      values.put(BIRTHDAY_TIME, record.getBirthdayTime().getTime());
      values.put(IS_LUNAR, record.getCalendarType());
      values.put(NOTE, record.getNote());
      record.setModified(new Date());
      values.put(MODIFIED, record.getModified().getTime());
      values.put(IS_IGNORE_YEAR, record.getIgnoreYear());
      values.put(OWNER_ID, record.getOwnerId());
      values.put(SYNC_STATE, record.getSyncState());
      values.put(MOBILE, record.getMobile());
      values.put(SEX, record.getSex());
      values.put(YEAR, record.getYear());
      values.put(MONTH, record.getMonth() + 1);
      values.put(DAY, record.getDay());
      values.put(IS_MEMORIAL, record.getType());
      values.put(IS_OPEN_RING, record.isOpenRing() ? 1:0);
      Uri uri = Uri.parse("content://com.draverix.calendar.birthday.provider.database/name/birthday");
      ContentResolver resolver = this.context.getContentResolver();
      int affected = resolver.update(uri, values, "_id = " + record.getId(), null);
      if(affected > 0) {
         Intent intent = new Intent();
         intent.setAction("com.draverix.calendar.action.birthday.update");
         this.context.sendBroadcast(intent);
      }

   }

   /**
    * Applies caller-built values to one row, so keys must be this class's column names and months
    * must be 1-based. Null values do nothing, and a broadcast follows only when a row changed.
    */
   public void updateById(long id, ContentValues values) {
      if(values != null) {
         if(this.resolver == null) {
            this.resolver = this.context.getContentResolver();
         }

         Uri uri = Uri.parse("content://com.draverix.calendar.birthday.provider.database/name/birthday");
         int affected = this.resolver.update(uri, values, "_id = " + id, null);
         if(affected > 0) {
            Intent intent = new Intent();
            intent.setAction("com.draverix.calendar.action.birthday.update");
            this.context.sendBroadcast(intent);
         }

      }
   }
}
