/*
 * Opens AllEdit on its birthday tab for one fixed date and drives BirthEditFragment through the
 * shared Picker. One test picks a lunar date and saves a new record. The other edits the tab,
 * moves to another tab that lets the pager drop the birthday page, returns, and saves. Every test
 * starts from empty stores, and each save must leave exactly one record.
 */
package com.draverix.calendar.birthday.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.TextView;

import com.draverix.calendar.AllEdit;
import com.draverix.calendar.Picker;
import com.draverix.calendar.R;
import com.draverix.calendar.fragment.BirthEditFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;

import app.birthday.BirthdayRecord;
import app.birthday2.BirthdayDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A lunar birthday picked and saved from its tab of the combined editor.
 */
@RunWith(RobolectricTestRunner.class)
public class AllEditBirthdayTabTest {

    @Before
    public void setUp() {
        // Resetting the stores means the record counts checked below include only what this test
        // saved.
        BirthdayActivityTest.freshStores();
    }

    @Test
    public void birthdayTabSavesABirthday() {
        Context context = RuntimeEnvironment.getApplication();
        AllEdit edit = openBirthdayTab(context);
        View page = null;
        // The last BirthEditFragment found is used. If there is none, page stays null and the
        // lookups below fail.
        for (Fragment f : edit.getSupportFragmentManager().getFragments()) {
            if (f instanceof BirthEditFragment) {
                page = f.getView();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // the pager gets the screen below the title bar, so the page's fields show
        assertTrue(page.findViewById(R.id.name).getGlobalVisibleRect(new Rect()));
        ((EditText) page.findViewById(R.id.name)).setText("孙七");
        // the date picker, switched to the lunar calendar: 1990, 八月十五
        page.findViewById(R.id.birthday_header_right).performClick();
        // The idle lets the date dialog show before its views are checked.
        shadowOf(Looper.getMainLooper()).idle();
        // the lunar switch and 取消/确定 are laid out on the screen, not pushed below it by the wheels
        for (int id : new int[] {R.id.lunar_select_layout, R.id.negative_button, R.id.positive_button}) {
            assertTrue(ShadowDialog.getLatestDialog().findViewById(id).getGlobalVisibleRect(new Rect()));
        }
        // The lunar switch is tapped before picking, so the wheel positions are read as lunar
        // months and days.
        ShadowDialog.getLatestDialog().findViewById(R.id.lunar_select_layout).performClick();
        // 1990 becomes wheel item 89. Month item 7 is 八月 and day item 14 is the 15th, which
        // matches the saved month 7 and day 15.
        Picker.pick(1990, 7, 14);
        edit.findViewById(R.id.title_right_text).performClick();

        List<BirthdayRecord> all = BirthdayDatabase.getInstance(context).getAllRecords();
        assertEquals(1, all.size());
        assertEquals("孙七", all.get(0).getName());
        // Type 0 marks a birthday, as opposed to 1 for memorial days and 2 for countdowns in
        // BirthdayActivityTest.
        assertEquals(0, all.get(0).getType());
        assertEquals("L", all.get(0).getCalendarType());
        assertEquals(1990, all.get(0).getYear());
        assertEquals(7, all.get(0).getMonth()); // 八月, months counted from 0
        assertEquals(15, all.get(0).getDay());
    }

    @Test
    public void birthdayTabKeepsItsEditsAcrossAVisitToAnotherTab() {
        Context context = RuntimeEnvironment.getApplication();
        AllEdit edit = openBirthdayTab(context);
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment is taken from the fragments held by AllEdit, so it stays reachable even
        // while the pager has no page for it.
        Fragment birthTab = edit.fragments.get(AllEdit.TAB_BIRTHDAY);
        ((EditText) birthTab.getView().findViewById(R.id.name)).setText("孙七");
        // A single tap on the ring switch, and the saved record has to report the ring as off.
        birthTab.getView().findViewById(R.id.ring_switch_icon).performClick();
        // to the countdown tab, which lets the pager drop the birthday page, and back
        for (int tab : new int[] {R.id.tab_days_matter, R.id.tab_birthday}) {
            edit.findViewById(tab).performClick();
            // 50 steps of 20 ms move the clock forward one second. Calling computeScroll at each
            // step moves the pager's smooth scroll along, since nothing draws in the test.
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                edit.pager.computeScroll();
            }
        }
        // The view is fetched again because the page can be rebuilt while the birthday tab is
        // away.
        View page = birthTab.getView();
        // The date header still shows the date from the opening intent after the round trip.
        assertEquals("1988年7月8日", ((TextView) page.findViewById(R.id.birthday_header_date)).getText().toString());
        ((EditText) page.findViewById(R.id.name)).setText("孙八");
        edit.findViewById(R.id.title_right_text).performClick();

        List<BirthdayRecord> all = BirthdayDatabase.getInstance(context).getAllRecords();
        // One record with the later name shows that the visit to the other tab did not save a
        // copy.
        assertEquals(1, all.size());
        assertEquals("孙八", all.get(0).getName());
        assertFalse(all.get(0).isOpenRing());
    }

    /** AllEdit on its birthday tab, as the calendar's add button opens it for 1988-07-08. */
    private static AllEdit openBirthdayTab(Context context) {
        // getInstance followed by set changes only year, month and day and keeps the current time
        // of day in starttime.
        Calendar born = Calendar.getInstance();
        born.set(1988, Calendar.JULY, 8);
        Intent intent = new Intent(context, AllEdit.class).putExtra("type", "birthday")
                .putExtra("starttime", born.getTimeInMillis());
        return Robolectric.buildActivity(AllEdit.class, intent).setup().get();
    }
}
