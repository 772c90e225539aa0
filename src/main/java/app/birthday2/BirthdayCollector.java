/*
 * Scans every schedule from ScheduleStore and turns each one that passes the chosen filters into a
 * row of {title cut to 50 characters, date string, calendar type "S" or "L"}. A schedule qualifies
 * by its repeat interval: 354 or 365 when lunar is set, or 29 with at least one mark from
 * DayMarkProvider when leapMonth is set. When includeNamed is set, it also qualifies if its title
 * contains 生日 or birthday. The date strings take the dash forms that BirthdayManager's parser
 * reads back.
 */
package app.birthday2;

import android.content.Context;

import com.draverix.calendar.scheduledata.entities.Schedule;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.weather.LunarDate;

import app.schedule.json.DayMarkProvider;

import app.schedule.json.ScheduleStore;

public class BirthdayCollector {

    public Context context;
    public ScheduleStore scheduleStore;
    public DayMarkProvider reminderStore;

    public BirthdayCollector(Context context) {
        this.context = context;
        scheduleStore = new ScheduleStore(context);
        reminderStore = new DayMarkProvider();
    }

    /**
     * True when DayMarkProvider returns at least one mark for this schedule id. The && order means
     * it is only asked for repeat-type-29 schedules when leapMonth is set.
     */
    private boolean hasReminder(Schedule sch) {
        return reminderStore.getMarksForSchedule(context, sch.getId()).size() > 0;
    }

    private String shorten(String title) {
        // Titles of 50 or more characters keep their first 50; shorter titles and null pass
        // through as they are.
        if (title != null && title.length() >= 50) {
            title = title.substring(0, 50);
        }
        return title;
    }

    public List<String[]> collect(boolean lunar, boolean leapMonth, boolean includeNamed) {
        List<String[]> list = new ArrayList<String[]>();

        Schedule schedule;
        List<Schedule> schedList = scheduleStore.getAllSchedules();

        for (int i = 0; i < schedList.size(); i++) {
            schedule = schedList.get(i);
            int repeatType = schedule.getRepeatType();

            boolean include = false;

            // 重复间隔为354或365
            if ((lunar) && (repeatType == 354 || repeatType == 365)) {
                include = true;
            }
            // 重复间隔为29且有提醒
            if ((leapMonth) && (repeatType == 29) && hasReminder(schedule)) {
                include = true;
            }
            if (includeNamed) {
                String title = schedule.getTitle();
                // The match is case-sensitive, so "Birthday" with a capital B does not match.
                if (title.contains("生日") || title.contains("birthday")) {
                    include = true;
                }
            }
            if (!include) {
                continue;
            }

            String birth;
            String cal;
            String calendarType = schedule.getCalendarType();
            // Any calendar type other than "S" takes the lunar branch. With lunar set, a solar
            // date becomes "--MM-dd", e.g. "--03-07", which the parser reads as year 0.
            if (calendarType.equals("S")) {
                // 公历
                if (lunar) {
                    // 只显示月日
                    SimpleDateFormat o = new SimpleDateFormat("--MM-dd");
                    birth = o.format(schedule.getStartTime());
                } else {
                    SimpleDateFormat o = new SimpleDateFormat("yyyy-MM-dd");
                    birth = o.format(schedule.getStartTime());
                }
                cal = "S";
            } else {
                // 农历
                Calendar calen = Calendar.getInstance();
                calen.setTime(schedule.getStartTime());

                // Converts the solar start time to lunar year, month and day. The month is written
                // plus one and unpadded, so the result looks like "1990-3-7", or "--3-7" with
                // lunar set.
                LunarDate l = new LunarDate(calen);
                int y = l.getYear();
                int m = l.getMonth();
                int d = l.getDay();
                if (lunar) {
                    // 只显示月日
                    birth = "--" + (m + 1) + "-" + d;
                } else {
                    birth = y + "-" + (m + 1) + "-" + d;
                }
                cal = "L";
            }

            String[] arr = new String[] {
                    shorten(schedule.getTitle()), birth, cal
            };
            list.add(arr);
        }

        return list;
    }
}
