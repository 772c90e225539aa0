/*
 * Exercises the birthday editor through its views. It creates a record from a start time, edits it
 * by id and deletes it through the confirmation dialog, checking BirthdayDatabase after each step.
 * Saving a new birthday also arms a reminder in AlarmStore under BirthdayAlarmTask, and deleting
 * removes it, so the test checks both stores. A second test checks that a ring switch flipped off
 * survives a pause, stop, restart cycle before saving.
 */
package com.draverix.calendar.birthday.activity;

import android.app.Activity;
import android.app.Dialog;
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

import app.alarm.AlarmStore;
import app.birthday.BirthdayRecord;
import app.birthday2.BirthdayAlarmTask;
import app.birthday2.BirthdayDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Creating, editing and deleting a birthday in its editor; saving arms its reminder.
 */
@RunWith(RobolectricTestRunner.class)
public class EditBirthdayActivityTest {

    /**
     * Set from freshStores before each test, so every test starts with no stored records.
     */
    private Context context;

    @Before
    public void setUp() {
        context = BirthdayActivityTest.freshStores();
    }

    /**
     * Writes into the editor's name field. It is used both for the blank name and for real names.
     */
    private static void type(Activity activity, String name) {
        EditText edit = (EditText) activity.findViewById(R.id.name);
        edit.setText(name);
    }

    /**
     * right_button is the editors' save action.
     */
    private static void save(Activity activity) {
        activity.findViewById(R.id.right_button).performClick();
    }

    @Test
    public void createEditAndDeleteBirthday() {
        // Only the date fields are set; the time of day stays as now. Later checks look at year
        // and month only.
        Calendar born = Calendar.getInstance();
        born.set(1990, Calendar.MAY, 1);
        // "starttime" supplies the date of a new record. No "id" extra is passed, so the editor
        // creates a record instead of loading one.
        Intent create = new Intent(context, EditBirthdayActivity.class)
                .putExtra("starttime", born.getTimeInMillis()).putExtra("isFromBirthdayList", true);
        EditBirthdayActivity activity = Robolectric.buildActivity(EditBirthdayActivity.class, create).setup().get();
        // an empty name is refused and nothing is stored
        type(activity, " ");
        // A name of one space is also refused, so surrounding blanks do not count as a name. The
        // editor stays open.
        save(activity);
        assertTrue(!activity.isFinishing());
        assertTrue(BirthdayDatabase.getInstance(context).getAllRecords().isEmpty());
        type(activity, "赵六");
        save(activity);
        assertTrue(activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultCode()); // a new record

        BirthdayDatabase db = BirthdayDatabase.getInstance(context);
        List<BirthdayRecord> all = db.getAllRecords();
        assertEquals(1, all.size());
        // Read back by id so the stored row itself is checked, not just the list entry.
        BirthdayRecord saved = db.getById(all.get(0).getId());
        assertEquals("赵六", saved.getName());
        assertEquals(0, saved.getType());
        assertEquals(1990, saved.getYear());
        assertEquals(Calendar.MAY, saved.getMonth());
        // the new birthday's same-day reminder is armed in the alarm engine for 1 May, 09:00
        assertEquals(1, saved.getReminders().size());
        // The reminder's next alarm lands on 1 May at 09:00. The year is not asserted, because the
        // next 1 May depends on today's date.
        long next = saved.getReminders().get(0).getNextAlarm().getTime();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(next);
        assertEquals(Calendar.MAY, at.get(Calendar.MONTH));
        assertEquals(1, at.get(Calendar.DAY_OF_MONTH));
        assertEquals(9, at.get(Calendar.HOUR_OF_DAY));
        // The earliest armed alarm must be this reminder, both as BirthdayAlarmTask and at the
        // same time. This shows that saving also scheduled it.
        AlarmStore.AlarmRecord armed = AlarmStore.getInstance(context).findNextAlarm();
        assertEquals(BirthdayAlarmTask.class.getCanonicalName(), armed.className);
        assertEquals(next, armed.time);

        // Opening with "id" loads the existing record, so the name field arrives filled in.
        Intent edit = new Intent(context, EditBirthdayActivity.class).putExtra("id", saved.getId());
        activity = Robolectric.buildActivity(EditBirthdayActivity.class, edit).setup().get();
        assertEquals("赵六", ((EditText) activity.findViewById(R.id.name)).getText().toString());
        type(activity, "赵小六");
        save(activity);
        assertEquals("赵小六", db.getById(saved.getId()).getName());
        // Saving an edit must keep exactly one reminder rather than add a second.
        assertEquals(1, db.getById(saved.getId()).getReminders().size());

        // A new editor instance is built because the previous one finished when it saved.
        activity = Robolectric.buildActivity(EditBirthdayActivity.class, edit).setup().get();
        activity.findViewById(R.id.delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the confirm click, so the deletion has finished before the
        // asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(3, shadowOf(activity).getResultCode());
        assertNull(db.getById(saved.getId()));
        assertTrue(db.getAllRecords().isEmpty());
        // Deleting also drops the reminder from AlarmStore, leaving no alarm armed.
        assertNull(AlarmStore.getInstance(context).findNextAlarm());
    }

    @Test
    public void ringSwitchedOffIsSavedAfterLeavingAndComingBack() {
        Calendar born = Calendar.getInstance();
        born.set(1990, Calendar.MAY, 1);
        BirthdayDatabase db = BirthdayDatabase.getInstance(context);
        // Inserted straight into the database, so only the load-by-id path of the editor is used
        // here.
        long id = db.insert(BirthdayActivityTest.record("赵六", 0, born, "S"));
        ActivityController<EditBirthdayActivity> editor = Robolectric.buildActivity(EditBirthdayActivity.class,
                new Intent(context, EditBirthdayActivity.class).putExtra("id", id)).setup();
        // One click flips the ring switch, and the final assert expects it off.
        editor.get().findViewById(R.id.ring_switch_icon).performClick();
        // the user leaves the editor and comes back to it before saving
        editor.pause().stop().restart().start().resume();
        save(editor.get());
        assertFalse(db.getById(id).isOpenRing());
    }
}
