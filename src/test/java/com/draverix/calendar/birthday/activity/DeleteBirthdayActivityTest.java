/*
 * Drives the multi-select delete screen end to end under Robolectric. It seeds the stores with a
 * known sample set, waits for the list to load and toggles rows. It then confirms the dialog and
 * checks both the result code and what is left in BirthdayDatabase. The counts asserted here
 * depend on what BirthdayActivityTest.insertSamples stores.
 */
package com.draverix.calendar.birthday.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.app.AlertDialog;
import android.widget.ListView;

import com.draverix.calendar.Await;
import com.draverix.calendar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.concurrent.Callable;

import app.birthday.BirthdayRecord;
import app.birthday2.BirthdayDatabase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Multi-select delete of birthdays.
 */
@RunWith(RobolectricTestRunner.class)
public class DeleteBirthdayActivityTest {

    @Before
    public void setUp() {
        // Resets the stores before every test, so records left by an earlier test cannot shift the
        // counts asserted below.
        BirthdayActivityTest.freshStores();
    }

    @Test
    public void selectedBirthdaysAreDeleted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BirthdayActivityTest.insertSamples(context);
        final DeleteBirthdayActivity activity = Robolectric.buildActivity(DeleteBirthdayActivity.class,
                new Intent(context, DeleteBirthdayActivity.class).putExtra("item_type", 0)).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.delete_list);
        // The adapter is filled asynchronously. Waiting until it holds 3 rows keeps the clicks
        // below from landing on positions that do not exist yet.
        Await.until(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 3;
            }
        });
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 1, 1);
        // Position 1 is clicked a second time, so it toggles back off. The net selection is
        // positions 0 and 2, which means two of the three listed rows get deleted.
        list.performItemClick(null, 1, 1);
        list.performItemClick(null, 2, 2);
        // right_button only opens the confirmation dialog; the deletion runs after its positive
        // button is clicked.
        activity.findViewById(R.id.right_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion completes off the click. Waiting for the activity to finish keeps the result
        // code and the database from being read too early.
        Await.until(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertEquals(3, shadowOf(activity).getResultCode());

        // Of the three type-0 rows, the two selected are gone, leaving 1. The total of 4 shows
        // that the other 3 stored records, of other types, are untouched.
        List<BirthdayRecord> left = BirthdayDatabase.getInstance(context).getAllRecords();
        int birthdays = 0;
        for (BirthdayRecord r : left) {
            if (r.getType() == 0) {
                birthdays++;
            }
        }
        assertEquals(1, birthdays);
        assertEquals(4, left.size());
    }
}
