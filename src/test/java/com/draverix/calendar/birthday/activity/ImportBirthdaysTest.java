/*
 * Feeds fake contact rows through a stub ContentProvider registered under the contacts authority.
 * It drives the import screens and checks what lands in BirthdayDatabase. When no names repeat,
 * rows are stored straight away and the flow opens BirthdayActivity. Namesakes instead send the
 * flow to ImportRepeatActivity with nothing stored, and only the entries left selected are saved.
 * A third test imports from ScheduleStore through ImportFilterActivity instead of contacts.
 */
package com.draverix.calendar.birthday.activity;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.draverix.calendar.Await;
import com.draverix.calendar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import app.birthday.BirthdayRecord;
import app.birthday2.BirthdayDatabase;
import app.schedule.json.ScheduleStore;
import com.draverix.calendar.scheduledata.entities.Schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Importing birthdays from the contacts provider, directly and through the duplicate review.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportBirthdaysTest {

    /** Stands in for the contacts provider: birthday events as the platform stores them. */
    public static class Contacts extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself; each test assigns the
         * rows before starting an import.
         */
        static String[][] rows;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor takes the caller's projection, but values are placed by position. The
            // importer's projection must therefore list four columns in the rows' order, and the
            // third column becomes an Integer.
            MatrixCursor c = new MatrixCursor(projection);
            for (String[] row : rows) {
                // Rows are returned only when the first selection argument is the contact event
                // item type; any other query gets an empty cursor.
                if (args[0].equals(ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE)) {
                    c.addRow(new Object[]{row[0], row[1], Integer.valueOf(row[2]), row[3]});
                }
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // Type lookups, inserts, deletes and updates return null or 0 and change nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    private Context context;

    @Before
    public void setUp() {
        context = BirthdayActivityTest.freshStores();
        // Registers the stub under ContactsContract.AUTHORITY so the app's contact queries reach
        // it. READ_CONTACTS is granted up front so the import does not stop at a permission check.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    /**
     * Clicking import_contacts starts the import. Callers wait for the activity to finish before
     * reading the database.
     */
    private ImportTypeActivity importFromContacts() {
        ImportTypeActivity activity = Robolectric.buildActivity(ImportTypeActivity.class).setup().get();
        activity.findViewById(R.id.import_contacts).performClick();
        return activity;
    }

    @Test
    public void contactsBirthdaysAreImportedAsBirthdays() throws Exception {
        // Event types follow ContactsContract: 3 is a birthday, 1 an anniversary, 0 a custom
        // label. For example, 1990-03-15 is stored as year 1990 and month 2, because Calendar
        // months count from 0.
        Contacts.rows = new String[][]{
                {"张三", "1990-03-15", "3", null},
                {"李四", "--08-15", "0", "农历生日"},
                {"王五", "1985-07-01", "1", null}, // an anniversary, not a birthday
        };
        final ImportTypeActivity activity = importFromContacts();
        Await.until(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        List<BirthdayRecord> records = BirthdayDatabase.getInstance(context).getAllRecords();
        assertEquals(2, records.size());
        for (BirthdayRecord r : records) {
            assertEquals(0, r.getType());
            // Every record imported from contacts gets the birthday_default_note string as its
            // note.
            assertEquals(context.getString(R.string.birthday_default_note), r.getNote());
            if (r.getName().equals("张三")) {
                assertEquals("S", r.getCalendarType());
                assertEquals(1990, r.getYear());
                assertEquals(2, r.getMonth());
            } else {
                assertEquals("李四", r.getName());
                assertEquals("L", r.getCalendarType());
                assertEquals(1, r.getIgnoreYear());
                assertEquals(7, r.getMonth());
            }
        }
        // With no duplicate names, the import goes straight on to BirthdayActivity.
        assertEquals(BirthdayActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void namesakesGoThroughTheReview() throws Exception {
        // The two 张三 rows share a name, so the whole import goes to the review screen first.
        Contacts.rows = new String[][]{
                {"张三", "1990-03-15", "3", null},
                {"张三", "1992-11-02", "3", null},
                {"赵六", "2001-01-20", "3", null},
        };
        final ImportTypeActivity activity = importFromContacts();
        Await.until(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        Intent review = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImportRepeatActivity.class.getName(), review.getComponent().getClassName());
        // Nothing is stored until the review is confirmed.
        assertTrue(BirthdayDatabase.getInstance(context).getAllRecords().isEmpty());

        final ImportRepeatActivity repeat = Robolectric.buildActivity(ImportRepeatActivity.class, review).setup().get();
        // All three rows become entries, and the two namesakes are flagged duplicate.
        assertEquals(3, repeat.entries.size());
        assertTrue(repeat.entries.get(0).duplicate && repeat.entries.get(1).duplicate);
        // keep only the first 张三
        android.widget.ListView list = (android.widget.ListView) repeat.findViewById(R.id.list);
        // Clicking position 1 toggles the second 张三 off. The other two stay selected, which is why
        // 2 records are stored.
        list.performItemClick(null, 1, 1);
        repeat.findViewById(R.id.right_button).performClick();
        Await.until(new Callable<Boolean>() {
            public Boolean call() {
                return repeat.isFinishing();
            }
        });
        List<BirthdayRecord> records = BirthdayDatabase.getInstance(context).getAllRecords();
        assertEquals(2, records.size());
        assertEquals(context.getString(R.string.birthday_default_note), records.get(0).getNote());
    }

    @Test
    public void yearlyScheduleBirthdaysAreImportedAfterFiltering() throws Exception {
        // Two schedules start on 1 June 1960. Only the one with repeat type 365 passes the filter,
        // and the meeting without a repeat type is left out.
        ScheduleStore store = new ScheduleStore(context);
        Calendar start = Calendar.getInstance();
        start.set(1960, Calendar.JUNE, 1, 9, 0);
        Schedule yearly = new Schedule();
        yearly.setTitle("妈妈生日");
        yearly.setStartTime(start.getTime());
        yearly.setRepeatType(365);
        yearly.setCalendarType("S");
        store.insert(yearly);
        Schedule meeting = new Schedule();
        meeting.setTitle("开会");
        meeting.setStartTime(start.getTime());
        meeting.setCalendarType("S");
        store.insert(meeting);

        final ImportFilterActivity activity = Robolectric.buildActivity(ImportFilterActivity.class).setup().get();
        // Clicking filter runs the filtering and the import. The screen finishes when both are
        // done.
        activity.findViewById(R.id.filter).performClick();
        Await.until(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        List<BirthdayRecord> records = BirthdayDatabase.getInstance(context).getAllRecords();
        assertEquals(1, records.size());
        // The stored name is the schedule title minus its trailing 生日, and the date keeps June 1.
        assertEquals("妈妈", records.get(0).getName());
        assertEquals(0, records.get(0).getType());
        assertEquals(Calendar.JUNE, records.get(0).getMonth());
        assertEquals(1, records.get(0).getDay());
        assertNull(records.get(0).getNote()); // not noted as imported from contacts
    }
}
