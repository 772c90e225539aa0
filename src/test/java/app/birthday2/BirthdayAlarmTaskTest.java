/*
 * Follows a birthday reminder end to end. A record inserted through BirthdayDatabase gets a stored
 * next alarm that is also armed in AlarmStore; a change to the default reminder time or to the
 * clock re-arms it; and BirthdayAlarmTask.handleEvent starts AlarmActivity for reminders already
 * due and moves them past now. Due reminders are forced by writing a past next-alarm time straight
 * into the alarm table through BirthdayAlarmDao.
 */
package app.birthday2;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import android.os.Looper;
import android.widget.TextView;

import com.draverix.calendar.R;
import com.draverix.calendar.alarm.MixedAlarmReceiver;
import com.draverix.calendar.birthday.activity.AlarmActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.Calendar;

import app.alarm.AlarmStore;
import app.birthday.AnniversaryRecord;
import app.birthday.BirthdayAlarmDao;
import app.birthday.BirthdayDbHelper;
import app.birthday.BirthdayRecord;
import app.prefs.AlarmPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Birthday reminders: armed in the alarm engine, re-armed when the reminder time or the clock
 * changes, and shown by AlarmActivity when due.
 */
@RunWith(RobolectricTestRunner.class)
public class BirthdayAlarmTaskTest {

    private Context context;

    @Before
    public void setUp() {
        // Both static handles are dropped, so each test starts with an empty database and alarm
        // store of its own.
        BirthdayDbHelper.sDatabase = null;
        AlarmStore.instance = null;
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void dueReminderShowsTheAlarmAndMovesToNextYear() {
        Calendar born = Calendar.getInstance();
        // The birthday is four days out and the reminder leads by three days, so the first alarm
        // falls about a day from now and is not yet due.
        born.add(Calendar.DAY_OF_MONTH, 4);
        born.add(Calendar.YEAR, -28); // a multiple of 4 years, so a 29 February stays one
        BirthdayRecord record = new BirthdayRecord();
        record.setName("王五");
        record.setYear(born.get(Calendar.YEAR));
        // Months are stored 0-based, exactly as Calendar.get(MONTH) returns them.
        record.setMonth(born.get(Calendar.MONTH));
        record.setDay(born.get(Calendar.DAY_OF_MONTH));
        record.setSyncState("n");
        AnniversaryRecord reminder = new AnniversaryRecord();
        reminder.setBeforeMinutes(3 * 24 * 60); // three days ahead
        record.getReminders().add(reminder);
        BirthdayDatabase db = BirthdayDatabase.getInstance(context);
        long id = db.insert(record);

        // Only one reminder exists, so the earliest armed alarm must equal that reminder's stored
        // next alarm.
        long armed = AlarmStore.getInstance(context).findNextAlarm().time;
        AnniversaryRecord stored = db.getById(id).getReminders().get(0);
        assertEquals(stored.getNextAlarm().getTime(), armed);

        // the reminder time of day moves from 09:00 to 08:00
        context.getSharedPreferences(AlarmPrefs.ALARM_PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putInt(AlarmPrefs.DEFAULT_TIME_KEY, 8 * 3600).commit();
        // The re-arm is read after this call, so it must follow the preference write. Moving from
        // 09:00 to 08:00 takes 3600 * 1000 ms off the alarm.
        db.updateReminders();
        long rearmed = AlarmStore.getInstance(context).findNextAlarm().time;
        assertEquals(armed - 3600 * 1000L, rearmed);

        // once due, the alarm screen shows the birthday four days ahead
        ContentValues due = new ContentValues();
        // One second in the past makes the reminder due now without waiting for real time.
        due.put(BirthdayAlarmDao.COLUMN_NEXT_ALARM, System.currentTimeMillis() - 1000);
        new BirthdayAlarmDao(context).updateById(stored.getId(), due);
        new BirthdayAlarmTask().handleEvent(context, "");
        Intent shown = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AlarmActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("王五", shown.getStringExtra("name"));
        // leftDay counts to the birthday itself rather than to the alarm, so it is still 4. The
        // age is the one reached on that birthday: 28.
        assertEquals(4, shown.getIntExtra("leftDay", -1));
        assertEquals(28, shown.getIntExtra("age", -1));
        assertTrue(shown.getBooleanExtra("isBirthday", false));
        // After being shown, the reminder's next alarm lies after now, so the next run will not
        // fire it again.
        assertTrue(db.getById(id).getReminders().get(0).getNextAlarm().getTime() > System.currentTimeMillis());

        AlarmActivity alarm = Robolectric.buildActivity(AlarmActivity.class, shown).setup().get();
        assertEquals("王五", ((TextView) alarm.dialog.findViewById(R.id.name)).getText().toString());
        // The day count is shown with two digits, so 4 appears as "04".
        assertEquals("04", ((TextView) alarm.dialog.findViewById(R.id.num)).getText().toString());
    }

    @Test
    public void timeChangeRearmsTheBirthdayReminder() {
        Calendar born = Calendar.getInstance();
        born.add(Calendar.DAY_OF_MONTH, 10);
        BirthdayRecord record = new BirthdayRecord();
        record.setName("赵六");
        record.setMonth(born.get(Calendar.MONTH));
        record.setDay(born.get(Calendar.DAY_OF_MONTH));
        record.setSyncState("n");
        record.getReminders().add(new AnniversaryRecord());
        BirthdayDatabase db = BirthdayDatabase.getInstance(context);
        long id = db.insert(record);
        long armed = AlarmStore.getInstance(context).findNextAlarm().time;

        // moved on a year while the clock ran a year ahead, then the clock is set back
        AnniversaryRecord stored = db.getById(id).getReminders().get(0);
        ContentValues stale = new ContentValues();
        // A year later: 365 * 24 * 3600 = 31,536,000 still fits an int before the final 1000L
        // widens the product to long.
        stale.put(BirthdayAlarmDao.COLUMN_NEXT_ALARM, armed + 365 * 24 * 3600 * 1000L);
        new BirthdayAlarmDao(context).updateById(stored.getId(), stale);
        // Arms the year-late time, as a clock running ahead would leave it. ACTION_TIME_CHANGED
        // must then bring both the stored and the armed alarm back to the original time.
        BirthdayAlarmTask.armNextAlarm(context);
        new MixedAlarmReceiver().onReceive(context, new Intent(Intent.ACTION_TIME_CHANGED));

        assertEquals(armed, db.getById(id).getReminders().get(0).getNextAlarm().getTime());
        assertEquals(armed, AlarmStore.getInstance(context).findNextAlarm().time);
    }

    @Test
    public void everyDueReminderIsShown() throws Exception {
        BirthdayDatabase db = BirthdayDatabase.getInstance(context);
        for (String name : new String[] {"李四", "张三"}) {
            Calendar today = Calendar.getInstance();
            BirthdayRecord record = new BirthdayRecord();
            record.setName(name);
            // Today's month and day, 36 years back, so both birthdays fall today.
            record.setYear(today.get(Calendar.YEAR) - 36);
            record.setMonth(today.get(Calendar.MONTH));
            record.setDay(today.get(Calendar.DAY_OF_MONTH));
            record.setSyncState("n");
            record.getReminders().add(new AnniversaryRecord());
            ContentValues due = new ContentValues();
            due.put(BirthdayAlarmDao.COLUMN_NEXT_ALARM, System.currentTimeMillis() - 1000);
            // insert returns the record id. Reading the record back yields the reminder's own id,
            // which the alarm table update is keyed on.
            long reminder = db.getById(db.insert(record)).getReminders().get(0).getId();
            new BirthdayAlarmDao(context).updateById(reminder, due);
        }
        new BirthdayAlarmTask().handleEvent(context, "");
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // handleEvent starts one activity per due reminder, and they are read here in start order.
        Intent first = app.getNextStartedActivity();
        Intent second = app.getNextStartedActivity();
        // the screen is singleTop: the second start reaches the one already shown as a new intent
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP,
                context.getPackageManager().getActivityInfo(first.getComponent(), 0).launchMode);
        // The second intent arrives as a new intent to the screen already built. It is shown
        // first, and pressing ok returns to the first reminder rather than closing.
        AlarmActivity alarm = Robolectric.buildActivity(AlarmActivity.class, first).setup().newIntent(second).get();
        TextView name = (TextView) alarm.dialog.findViewById(R.id.name);
        assertEquals(second.getStringExtra("name"), name.getText().toString());
        alarm.dialog.findViewById(R.id.ok).performClick();
        assertEquals(first.getStringExtra("name"), name.getText().toString());
        assertFalse(alarm.isFinishing());
        alarm.dialog.findViewById(R.id.ok).performClick();
        // Idling runs the work the second click posted, after which the screen is finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(alarm.isFinishing());
    }
}
