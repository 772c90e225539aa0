/*
 * Queries the contacts provider for every event data row and keeps birthday events plus any event
 * whose label contains 农历. Each kept row becomes a small string array tagged solar or lunar. Each
 * readAll call opens and closes its own cursor, and the object keeps no state besides the context.
 * getInstance builds a new object on every call rather than sharing one.
 */
package app.birthday2;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the birthdays saved in the device's contacts (needs READ_CONTACTS).
 */
public class DeviceContacts {

    public Context context;

    public DeviceContacts(Context context) {
        this.context = context;
    }

    public static DeviceContacts getInstance(Context context) {
        return new DeviceContacts(context);
    }

    /**
     * One row per birthday event: {name, date as stored ("yyyy-MM-dd" or "--MM-dd"), "S" or "L"}.
     * Events whose label mentions 农历 count as lunar. An unreadable provider gives no rows.
     */
    public List<String[]> readAll() {
        List<String[]> list = new ArrayList<String[]>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    new String[]{ContactsContract.Data.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Event.START_DATE,
                            ContactsContract.CommonDataKinds.Event.TYPE,
                            ContactsContract.CommonDataKinds.Event.LABEL},
                    ContactsContract.Data.MIMETYPE + " = ?",
                    new String[]{ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE}, null);
        } catch (SecurityException e) {
            // A missing contacts permission is caught here, so cursor stays null and the method
            // returns the empty list below instead of failing.
            e.printStackTrace();
        }
        if (cursor == null) {
            return list;
        }
        while (cursor.moveToNext()) {
            String name = cursor.getString(0);
            String date = cursor.getString(1);
            int type = cursor.getInt(2);
            String label = cursor.getString(3);
            // The lunar test runs before the type test so that an event with a custom type still
            // passes when its label contains 农历, e.g. a label of 农历生日.
            boolean lunar = label != null && label.contains("农历");
            // Rows with no name or no date are dropped whatever their type, because the caller
            // needs both values.
            if (name == null || date == null
                    || (type != ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY && !lunar)) {
                continue;
            }
            // The date is passed on exactly as the provider stores it; no parsing or checking
            // happens here.
            list.add(new String[]{name, date, lunar ? "L" : "S"});
        }
        cursor.close();
        return list;
    }
}
