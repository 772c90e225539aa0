/*
 * Writes a version 1 database file by hand, with the birthday and birthday_alarm tables and one
 * row, then reads it through BirthdayDao so BirthdayDbHelper meets the old file on first use. The
 * assertions check that the row survives the upgrade and how the read model reports it.
 */
package app.birthday;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A version 1 database is upgraded to the current schema and read through the provider.
 */
@RunWith(RobolectricTestRunner.class)
public class BirthdayDbHelperTest {

    @Before
    public void reset() {
        // Cleared before each test so no handle kept from an earlier test is reused here.
        BirthdayDbHelper.sDatabase = null;
    }

    @Test
    public void versionOneDatabaseGainsBothLaterColumns() {
        Context context = RuntimeEnvironment.getApplication();
        // Created at the helper's own name and path, so the helper opens this file rather than a
        // new one.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath(BirthdayDbHelper.DB_NAME), null);
        old.execSQL("CREATE TABLE birthday (_id INTEGER PRIMARY KEY,uuid VARCHAR(60),name VARCHAR(60),birthdaytime INTEGER,islunar VARCHAR(5),note VARCHAR(200),syncstate VARCHAR(5),created INTEGER,modified INTEGER,isignoreyear INTEGER,ownerid INTEGER,mobile VARCHAR(20),sex INTEGER,year INTEGER,month INTEGER,day INTEGER)");
        old.execSQL("CREATE TABLE birthday_alarm (_id INTEGER PRIMARY KEY,birthday_id INTEGER,alarm_id INTEGER,before_minutes INTEGER,next_alarm INTEGER)");
        ContentValues v = new ContentValues();
        v.put("name", "张三");
        v.put("islunar", "S");
        v.put("syncstate", "n");
        v.put("year", 1990);
        v.put("month", 5);
        v.put("day", 1);
        old.insert("birthday", null, v);
        // setVersion stores SQLite's user_version, which marks the file as schema 1. close
        // releases the file before the DAO opens it.
        old.setVersion(1);
        old.close();

        List<BirthdayRecord> records = new BirthdayDao(context).getAllUnsynced();
        assertEquals(1, records.size());
        assertEquals("张三", records.get(0).getName());
        // The row was written with month 5 and is read back as 4. The two columns added after
        // version 1 come back as type 0 and ring on.
        assertEquals(4, records.get(0).getMonth());
        assertEquals(0, records.get(0).getType());
        assertTrue(records.get(0).isOpenRing());
    }
}
