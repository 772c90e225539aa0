/*
 * Robolectric tests of the reminder engine, from arming a reminder through the alert, snooze,
 * missed-reminder handling, re-arming and ring playback. Each test builds schedules through
 * schedule(), which stores them and gives them reminders. It then reads the next reminder time
 * with markTime() and checks that the shadow AlarmManager holds a system alarm at that time with
 * armedAt(). dueAlert() makes a reminder fall due during the test and waits until the engine has
 * moved its mark past it, so the tests that use it start with the alert's intent and a settled
 * store.
 */
package app.calendar.reminder;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draverix.calendar.Await;
import com.draverix.calendar.R;
import com.draverix.calendar.ScheduleAlertSetup;
import com.draverix.calendar.SetupAlarmRingsActivity;
import com.draverix.calendar.alarm.MixedAlarmReceiver;
import com.draverix.calendar.mvp.calendaralarm.CalendarAlert;
import com.draverix.calendar.mvp.calendaralarm.missedalarm.ScheduleMissedAlarm;
import com.draverix.calendar.scheduledata.entities.Schedule;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import app.alarm.AlarmStore;
import app.list.AlarmPlayer;
import app.news.RingtonePickerFragment;
import app.prefs.AlarmPrefs;
import app.prefs.MissedAlarmPrefs;
import app.schedule.ScheduleHelper;
import app.schedule.json.DayMarkProvider;
import app.schedule.json.ScheduleInfo;
import app.schedule.json.ScheduleStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs on Robolectric, so system services, activities and broadcasts are simulated in-process and
 * their shadows can be inspected.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderJobsTest {
    /**
     * One Application is shared by the helpers and every test method.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow records each alarm the code sets, with its trigger time and PendingIntent, which
     * armedAt() and clearSystemAlarms() read.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    @Before
    public void freshAlarmStore() {
        // Clearing the static instance before each test keeps a store built in an earlier test
        // from being used in this one.
        AlarmStore.instance = null;
    }

    /**
     * Cancels every alarm the shadow holds, so a later armedAt() check can pass only if the code
     * armed the alarm again.
     */
    private void clearSystemAlarms() {
        AlarmManager manager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            manager.cancel(alarm.operation);
        }
    }

    /**
     * Inserts the schedule before setting its reminders, so it has the id that markTime() later
     * looks marks up by. Each entry of minutes is a lead before the start: 10 on a timed schedule
     * gives a mark at start − 600000 ms, and 0 on an all-day one gives 09:00 of that day, as the
     * tests below check.
     */
    private Schedule schedule(String title, long start, boolean allDay, int... minutes) {
        Schedule schedule = new Schedule();
        schedule.setTitle(title);
        schedule.startTime = start;
        schedule.setAllDayEvent(allDay);
        new ScheduleStore(app).insert(schedule);
        ArrayList<Integer> list = new ArrayList<>();
        for (int minute : minutes) {
            list.add(minute);
        }
        new ScheduleHelper().setAlarms(app, list, schedule);
        return schedule;
    }

    /**
     * Needs an exact millisecond match between a recorded trigger time and the given time.
     */
    private boolean armedAt(long time) {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.triggerAtTime == time) {
                return true;
            }
        }
        return false;
    }

    /**
     * Start of the schedule's first mark, which is its next reminder time; throws if the schedule
     * has no mark.
     */
    private long markTime(Schedule schedule) {
        return new DayMarkProvider().getMarksForSchedule(app, schedule.getId()).get(0).getStartDate().getTime();
    }

    /** A reminder due within the current minute, which the alarm engine hands out at once. */
    private Intent dueAlert(String title) throws Exception {
        // Near the end of a minute the reminder two seconds ahead could fall into the next one.
        // Sleeping six seconds moves past the boundary first: at 12:00:57 it wakes at 12:01:03 and
        // the reminder is due at 12:01:05.
        if (Calendar.getInstance().get(Calendar.SECOND) >= 55) {
            Thread.sleep(6000);
        }
        // A lead of 0 makes the mark equal the start time, so armed holds the time the reminder
        // fires.
        final Schedule due = schedule(title, System.currentTimeMillis() + 2000, false, 0);
        final long armed = due.startTime;
        // The engine has already started the alert screen by the time schedule() returns.
        Intent alert = shadowOf(app).getNextStartedActivity();
        assertEquals(CalendarAlert.class.getName(), alert.getComponent().getClassName());
        // the engine's task moves the fired mark on a background thread: let it finish first. Its
        // re-runs within the minute can end before the time has passed; then the system alarm's
        // tick, which the host does not deliver, moves it
        Await.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The 500 ms margin keeps the manual tick from running before the due time, when
                // it would find nothing to move.
                if (System.currentTimeMillis() > armed + 500 && markTime(due) == armed) {
                    new AlarmScheduler().countMissedAlarms(app, "tick");
                }
                // Done once the mark no longer sits at the fired time.
                return markTime(due) != armed;
            }
        });
        return alert;
    }

    @Test
    public void aTimedReminderIsArmedAndShowsTheAlert() throws Exception {
        // An hour ahead with a 10-minute lead, so the mark is start − 600000 ms.
        Schedule later = schedule("体检", System.currentTimeMillis() + 3600000L, false, 10);
        assertEquals(later.startTime - 600000L, markTime(later));
        assertTrue(armedAt(markTime(later)));

        CalendarAlert alert = Robolectric.buildActivity(CalendarAlert.class, dueAlert("开会")).setup().get();
        assertEquals("开会", ((TextView) alert.findViewById(R.id.note)).getText().toString());
        // The count line reads 您有 followed by the number of due reminders, here 1, and the string
        // resource.
        assertEquals("您有1" + app.getString(R.string.item_alarm), ((TextView) alert.findViewById(R.id.num)).getText().toString());
    }

    @Test
    public void snoozeArmsTheReminderFiveMinutesLater() throws Exception {
        CalendarAlert alert = Robolectric.buildActivity(CalendarAlert.class, dueAlert("开会")).setup().get();
        // Taken after the alert is built, so the snoozed time must lie between before + 5 min and
        // the time after the click + 5 min.
        long before = System.currentTimeMillis();
        assertEquals("推迟5分钟", ((TextView) ((ViewGroup) alert.findViewById(R.id.delay_layout)).getChildAt(0)).getText().toString());
        // The first child of this layout is the 推迟5分钟 label checked above; clicking the layout
        // snoozes.
        alert.findViewById(R.id.delay_layout).performClick();

        // The due reminder is read back from the store to get its new mark.
        List<Schedule> all = new ScheduleStore(app).getActiveSchedules();
        long snoozed = markTime(all.get(0));
        assertTrue(snoozed >= before + 5 * 60000L && snoozed <= System.currentTimeMillis() + 5 * 60000L);
        assertTrue(armedAt(snoozed));
        // Snoozing also closes the alert.
        assertTrue(alert.isFinishing());
    }

    @Test
    @Config(qualifiers = "h1000dp") // room for the day's header row and both reminders
    public void remindersMissedWhileOffAreNotifiedAndListed() {
        // The device was off when both reminders came due three hours ago.
        long due = System.currentTimeMillis() - 3 * 3600000L;
        // Each schedule is first armed an hour ahead. Its mark is then moved to three hours ago
        // and an alarm at that past time is saved in the engine's store, as if the device had been
        // off when it fired.
        for (String title : new String[]{"早会", "复诊"}) {
            Schedule schedule = schedule(title, System.currentTimeMillis() + 3600000L, false, 0);
            List<ScheduleInfo> marks = new DayMarkProvider().getMarksForSchedule(app, schedule.getId());
            marks.get(0).setStartDate(new Date(due));
            new DayMarkProvider().updateMarks(app, marks);
            // The saved alarm is keyed by the schedule id and the scheduler's class name.
            new app.alarm.AlarmScheduler(app).store.saveAlarm(due, String.valueOf(schedule.getId()), AlarmScheduler.class.getCanonicalName());
        }

        // The boot broadcast finds the alarms whose time has passed and counts them as missed.
        new MixedAlarmReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        // Both ids are kept until the missed-reminder screen is opened.
        assertEquals(2, new MissedAlarmPrefs(app).getScheduleIds().size());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(R.id.wnl_miss_alarm_push_notify_id);

        // Opens the screen with the same intent the notification would send.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        ScheduleMissedAlarm screen = Robolectric.buildActivity(ScheduleMissedAlarm.class, open).setup().get();
        // Runs work posted to the main looper, so the list has its rows before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        // the day's header, then a row for each reminder
        assertEquals(3, screen.recyclerView.getChildCount());
        assertEquals("早会", ((TextView) screen.recyclerView.getChildAt(1).findViewById(R.id.title)).getText().toString());
        assertEquals("复诊", ((TextView) screen.recyclerView.getChildAt(2).findViewById(R.id.title)).getText().toString());
        // Opening the screen empties the missed list and removes the notification.
        assertTrue(new MissedAlarmPrefs(app).getScheduleIds().isEmpty());
        assertNull(shadowOf(manager).getNotification(R.id.wnl_miss_alarm_push_notify_id));
    }

    @Test
    public void bootAndTimeChangeArmTheNextReminderAgain() throws Exception {
        // Two hours ahead with a 30-minute lead.
        final Schedule schedule = schedule("复诊", System.currentTimeMillis() + 2 * 3600000L, false, 30);
        // Clears the alarm set at creation, so only the boot broadcast can arm it again.
        clearSystemAlarms();
        new MixedAlarmReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(armedAt(markTime(schedule)));

        clearSystemAlarms();
        new MixedAlarmReceiver().onReceive(app, new Intent(Intent.ACTION_TIME_CHANGED));
        // Unlike the boot case, the alarm is polled for, because re-arming after a time change can
        // finish after onReceive returns.
        Await.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return armedAt(markTime(schedule));
            }
        });
    }

    @Test
    public void changingTheAllDayReminderTimeReschedules() throws Exception {
        // Midnight at the start of tomorrow, the base of an all-day schedule.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        tomorrow.set(Calendar.HOUR_OF_DAY, 0);
        tomorrow.set(Calendar.MINUTE, 0);
        tomorrow.set(Calendar.SECOND, 0);
        tomorrow.set(Calendar.MILLISECOND, 0);
        final Schedule schedule = schedule("纪念日", tomorrow.getTimeInMillis(), true, 0);
        // With the default reminder time, a lead of 0 on an all-day schedule fires at 09:00.
        assertEquals(tomorrow.getTimeInMillis() + 9 * 3600000L, markTime(schedule));

        final ScheduleAlertSetup setup = Robolectric.buildActivity(ScheduleAlertSetup.class).setup().get();
        // Seconds after midnight: 7 × 3600 + 30 × 60 = 27000, that is 07:30.
        setup.selectedTime = 7 * 3600 + 30 * 60;
        // Marks the choice as changed so that saving applies it.
        setup.edited = true;
        setup.findViewById(R.id.title_right_button).performClick();
        // Saving finishes the screen, and the reschedule is checked only once that has happened.
        Await.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return setup.isFinishing();
            }
        });
        assertEquals(7 * 3600 + 30 * 60, new AlarmPrefs(app).getDefaultTime());
        // The existing schedule moves to tomorrow's 07:30: midnight + 27000000 ms.
        assertEquals(tomorrow.getTimeInMillis() + 7 * 3600000L + 30 * 60000L, markTime(schedule));
    }

    @Test
    public void aChosenRingtoneIsSavedAndPlayed() throws Exception {
        // The picker needs read access to external storage to list rings.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<SetupAlarmRingsActivity> screen = Robolectric.buildActivity(SetupAlarmRingsActivity.class).setup();
        SetupAlarmRingsActivity activity = screen.get();
        // The second fragment of the screen is the ring picker.
        RingtonePickerFragment picker = (RingtonePickerFragment) activity.fragments.get(1);
        // RingItem is an inner class, so it needs the picker as its outer instance.
        RingtonePickerFragment.RingItem ring = picker.new RingItem();
        ring.title = "山泉";
        ring.path = new File(app.getFilesDir(), "spring.mp3").getPath();
        picker.ringList.add(ring);
        // Registers a 1000 ms clip for the file's data source, so the shadow player accepts it
        // without a real file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(new File(ring.path))),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        ListView list = (ListView) picker.getView().findViewById(R.id.listView);
        // The ring just added is the last position of the list.
        list.performItemClick(null, picker.ringList.size() - 1, 0);
        assertEquals("山泉", new AlarmPrefs(app).getAlertRingName());

        AlarmPlayer player = new AlarmPlayer();
        player.start(app);
        // Starting the player plays the saved ring's file.
        assertEquals(DataSource.toDataSource(app, Uri.fromFile(new File(ring.path))), shadowOf(player.player).getDataSource());
        player.stop();
        assertFalse(player.playing);

        // closing the screen lets go of its ring-setting receiver
        screen.pause().stop().destroy();
        for (ShadowApplication.Wrapper registered : shadowOf(app).getRegisteredReceivers()) {
            assertFalse(registered.broadcastReceiver instanceof SetupAlarmRingsActivity.RingSettingReceiver);
        }
    }

    @Test
    public void losingAudioFocusStopsAPlayingRing() throws Exception {
        String path = new File(app.getFilesDir(), "bell.mp3").getPath();
        // Saves the path that the player's start() reads.
        new AlarmPrefs(app).setAlertRingPath(path);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(new File(path))),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        AlarmPlayer player = new AlarmPlayer();
        player.start(app);
        assertTrue(player.playing);
        // Sends a full loss of audio focus straight to the player's listener.
        player.focusListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        // Runs work posted to the main looper before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.playing);
    }
}
