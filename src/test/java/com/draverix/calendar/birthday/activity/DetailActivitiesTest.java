/*
 * Each test inserts records into BirthdayDatabase with the helpers of BirthdayActivityTest, opens
 * a screen with the record's id as the long extra "id", and reads its text views. Type 0 is passed
 * for a birthday, 1 for a memorial and 2 for a days-matter record, and "S" or "L" marks a solar or
 * lunar date. editName() runs the detail's 编辑 button, the editor and its save, then hands the
 * result back to the detail screen.
 */
package com.draverix.calendar.birthday.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.draverix.calendar.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import almanac2.LunarConverter;
import app.birthday.BirthdayRecord;
import app.birthday2.BirthdayDatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The birthday, memorial-day and countdown detail screens, opened by id.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailActivitiesTest {

    private Context context;
    private BirthdayDatabase db;

    @Before
    public void setUp() {
        // The stores start empty for each test.
        context = BirthdayActivityTest.freshStores();
        db = BirthdayDatabase.getInstance(context);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private <T extends Activity> T open(Class<T> cls, long id) {
        return Robolectric.buildActivity(cls, new Intent(context, cls).putExtra("id", id)).setup().get();
    }

    @Test
    public void detailsShowTheRecordAndItsCounts() {
        // Three days ahead, 28 years back, so the coming birthday is the 28th.
        Calendar born = BirthdayActivityTest.daysFromNow(3);
        born.add(Calendar.YEAR, -28); // a multiple of 4 years, so a 29 February stays one
        long birthday = db.insert(BirthdayActivityTest.record("王五", 0, born, "S"));
        BirthdayDetailActivity detail = open(BirthdayDetailActivity.class, birthday);
        assertEquals("王五", text(detail, R.id.name));
        assertEquals("距离28岁生日还有3天", text(detail, R.id.birthday_left_day_content));

        Calendar wedding = BirthdayActivityTest.daysFromNow(0);
        wedding.add(Calendar.YEAR, -4);
        // Today, four years back, so today is the 4th anniversary.
        long memorial = db.insert(BirthdayActivityTest.record("结婚纪念日", 1, wedding, "S"));
        MemorialDetailActivity memorialDetail = open(MemorialDetailActivity.class, memorial);
        assertEquals("结婚纪念日", text(memorialDetail, R.id.mem_name));
        assertEquals("今天是4周年", text(memorialDetail, R.id.anniversary_content));

        // A days-matter date in the past counts days since it, and one in the future counts days
        // left.
        long past = db.insert(BirthdayActivityTest.record("毕业", 2, BirthdayActivityTest.daysFromNow(-5), "S"));
        DaysMatterDetailActivity matter = open(DaysMatterDetailActivity.class, past);
        assertEquals("毕业", text(matter, R.id.name));
        assertEquals("已过5天", text(matter, R.id.left_days));
        long future = db.insert(BirthdayActivityTest.record("考试", 2, BirthdayActivityTest.daysFromNow(10), "S"));
        assertEquals("还有10天", text(open(DaysMatterDetailActivity.class, future), R.id.left_days));

        matter.findViewById(R.id.edit_text).performClick();
        Intent started = shadowOf(matter).getNextStartedActivity();
        assertEquals(EditDaysMatterActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(past, started.getLongExtra("id", 0));

        // An id with no record makes the screen finish.
        DaysMatterDetailActivity missing = open(DaysMatterDetailActivity.class, 999);
        assertTrue(missing.isFinishing());
    }

    /** Edits the record through the detail screen's 编辑 and its editor; returns the detail's name. */
    private <T extends Activity> String editName(Class<T> cls, long id, int nameEdit, int nameText) {
        T detail = open(cls, id);
        detail.findViewById(R.id.edit_text).performClick();
        Intent started = shadowOf(detail).getNextStartedActivity();
        // Builds whichever editor the detail started, from that intent.
        Activity editor = Robolectric.buildActivity(shadowOf(started).getIntentClass().asSubclass(Activity.class), started).setup().get();
        ((EditText) editor.findViewById(nameEdit)).setText("新名字");
        editor.findViewById(R.id.right_button).performClick();
        // Hands the editor's result back to the detail screen so that it reloads the stored
        // record.
        shadowOf(detail).receiveResult(started, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        return text(detail, nameText);
    }

    @Test
    public void detailsShowTheRecordAsStoredAfterAnEdit() {
        Calendar date = BirthdayActivityTest.daysFromNow(3);
        assertEquals("新名字", editName(BirthdayDetailActivity.class,
                db.insert(BirthdayActivityTest.record("赵六", 0, date, "S")), R.id.name, R.id.name));
        assertEquals("新名字", editName(MemorialDetailActivity.class,
                db.insert(BirthdayActivityTest.record("结婚纪念日", 1, date, "S")), R.id.mem_name, R.id.mem_name));
        // The days-matter editor's name field is mem_name, while its detail shows the name in
        // name.
        assertEquals("新名字", editName(DaysMatterDetailActivity.class,
                db.insert(BirthdayActivityTest.record("考试", 2, date, "S")), R.id.mem_name, R.id.name));
    }

    @Test
    public void aLunarMemorialWithItsYearHiddenCountsInTheCurrentYear() {
        BirthdayRecord memorial = BirthdayActivityTest.record("纪念", 1, Calendar.getInstance(), "L");
        // Year 0 with the year ignored, in lunar month 7 (0-based, shown as 八月), day 15.
        memorial.setYear(0);
        memorial.setMonth(7);
        memorial.setDay(15);
        memorial.setIgnoreYear(1);
        long id = db.insert(memorial);
        // The converter takes 1-based months, so the same date is month 8, here in the current
        // year.
        int[] solar = LunarConverter.lunarToSolar(Calendar.getInstance().get(Calendar.YEAR), 8, 15);
        String solarText = solar[0] + "年" + solar[1] + "月" + solar[2] + "日";
        // Both the detail and the edit screen show the lunar date and its solar date for this
        // year.
        for (Activity screen : new Activity[]{open(MemorialDetailActivity.class, id), open(EditMemorialActivity.class, id)}) {
            assertEquals("八月十五", text(screen, R.id.birthday_header_date));
            assertEquals(solarText, text(screen, R.id.birthday_date_content));
        }
    }
}
