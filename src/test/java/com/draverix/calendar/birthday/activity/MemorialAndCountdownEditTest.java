/*
 * Runs the create, edit and delete cycle for the memorial-day and countdown editors. Both use
 * mem_name for the name, right_button to save and a delete confirmed through a dialog. New records
 * come from a "starttime" extra and existing ones are reopened by "id". The memorial editor stores
 * type 1 and the countdown editor type 2, and an edit must keep the type. A shared helper checks
 * that a ring switch flipped off survives leaving and returning before the save.
 */
package com.draverix.calendar.birthday.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.app.AlertDialog;
import android.widget.EditText;

import com.draverix.calendar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

import app.birthday.BirthdayRecord;
import app.birthday2.BirthdayDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Creating, editing and deleting memorial days and countdowns in their editors.
 */
@RunWith(RobolectricTestRunner.class)
public class MemorialAndCountdownEditTest {

    /**
     * Reassigned in setUp from freshStores, so each test starts with an empty database.
     */
    private Context context;
    private BirthdayDatabase db;

    @Before
    public void setUp() {
        context = BirthdayActivityTest.freshStores();
        db = BirthdayDatabase.getInstance(context);
    }

    /**
     * setup() runs create, start and resume, so the editor's views and record are ready for
     * clicks.
     */
    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Clicks delete, confirms the latest dialog and idles the main looper. The idle lets posted
     * deletion work finish before the caller asserts.
     */
    private static void clickDeleteAndConfirm(Activity activity) {
        activity.findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void memorialDayIsCreatedEditedAndDeleted() {
        Calendar date = Calendar.getInstance();
        // Only the date fields are set. The checks below look at year and month, which the editor
        // must keep as given.
        date.set(2010, Calendar.OCTOBER, 1);
        EditMemorialActivity activity = open(EditMemorialActivity.class, new Intent(context, EditMemorialActivity.class)
                .putExtra("starttime", date.getTimeInMillis()));
        ((EditText) activity.findViewById(R.id.mem_name)).setText("结婚纪念日");
        activity.findViewById(R.id.right_button).performClick();

        List<BirthdayRecord> all = db.getAllRecords();
        assertEquals(1, all.size());
        BirthdayRecord saved = all.get(0);
        assertEquals(1, saved.getType());
        assertEquals(2010, saved.getYear());
        assertEquals(Calendar.OCTOBER, saved.getMonth());

        Intent edit = new Intent(context, EditMemorialActivity.class).putExtra("id", saved.getId());
        activity = open(EditMemorialActivity.class, edit);
        ((EditText) activity.findViewById(R.id.mem_name)).setText("相识纪念日");
        activity.findViewById(R.id.right_button).performClick();
        assertEquals("相识纪念日", db.getById(saved.getId()).getName());
        // Editing keeps the stored type at 1 and does not turn the record into another kind.
        assertEquals(1, db.getById(saved.getId()).getType());

        clickDeleteAndConfirm(open(EditMemorialActivity.class, edit));
        assertTrue(db.getAllRecords().isEmpty());
    }

    @Test
    public void countdownIsCreatedEditedAndDeleted() {
        Calendar date = Calendar.getInstance();
        // Dated 30 days ahead. The saved day is compared with the same Calendar, so month lengths
        // do not matter.
        date.add(Calendar.DAY_OF_MONTH, 30);
        EditDaysMatterActivity activity = open(EditDaysMatterActivity.class, new Intent(context, EditDaysMatterActivity.class)
                .putExtra("starttime", date.getTimeInMillis()));
        // countdown names may be up to 100 characters long
        StringBuilder longName = new StringBuilder();
        // A 60-character name is built, and the length check below confirms it was stored whole,
        // not cut.
        for (int i = 0; i < 60; i++) {
            longName.append('考');
        }
        ((EditText) activity.findViewById(R.id.mem_name)).setText(longName);
        activity.findViewById(R.id.right_button).performClick();

        List<BirthdayRecord> all = db.getAllRecords();
        assertEquals(1, all.size());
        BirthdayRecord saved = all.get(0);
        assertEquals(2, saved.getType());
        assertEquals(60, saved.getName().length());
        assertEquals(date.get(Calendar.DAY_OF_MONTH), saved.getDay());

        Intent edit = new Intent(context, EditDaysMatterActivity.class).putExtra("id", saved.getId());
        activity = open(EditDaysMatterActivity.class, edit);
        ((EditText) activity.findViewById(R.id.mem_name)).setText("考试");
        activity.findViewById(R.id.right_button).performClick();
        assertEquals("考试", db.getById(saved.getId()).getName());

        // A fresh editor is opened with the same intent, since the previous one finished when it
        // saved.
        clickDeleteAndConfirm(open(EditDaysMatterActivity.class, edit));
        assertTrue(db.getAllRecords().isEmpty());
    }

    @Test
    public void memorialRingSwitchedOffIsSavedAfterLeavingAndComingBack() {
        // The memorial is dated over a year in the past and the countdown 10 days ahead. The same
        // ring check therefore covers both a past and a future date.
        switchRingOffLeaveReturnAndSave(EditMemorialActivity.class, "结婚纪念日", 1, -400);
    }

    @Test
    public void countdownRingSwitchedOffIsSavedAfterLeavingAndComingBack() {
        switchRingOffLeaveReturnAndSave(EditDaysMatterActivity.class, "考试", 2, 10);
    }

    /** Opens a stored record's editor, switches its ring off, leaves and comes back, then saves. */
    private void switchRingOffLeaveReturnAndSave(Class<? extends Activity> editorClass, String name, int type, int daysFromNow) {
        // The record is inserted directly. Only the editor's load-by-id path, the ring switch and
        // the save are driven.
        long id = db.insert(BirthdayActivityTest.record(name, type, BirthdayActivityTest.daysFromNow(daysFromNow), "S"));
        ActivityController<? extends Activity> editor = Robolectric.buildActivity(editorClass,
                new Intent(context, editorClass).putExtra("id", id)).setup();
        editor.get().findViewById(R.id.ring_switch_icon).performClick();
        // the user leaves the editor and comes back to it before saving
        editor.pause().stop().restart().start().resume();
        editor.get().findViewById(R.id.right_button).performClick();
        assertFalse(db.getById(id).isOpenRing());
    }
}
