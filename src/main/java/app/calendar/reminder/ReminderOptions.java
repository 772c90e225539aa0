/*
 * Turns reminder lead times, in minutes, into sorted lists and short Chinese labels.
 */
package app.calendar.reminder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.schedule.json.ScheduleInfo;

public class ReminderOptions {


    /**
     * Collects each non-null info's priority as a lead in minutes and sorts ascending, keeping
     * duplicates.
     */
    public List<Integer> getSortedMinutes(List<ScheduleInfo> scheduleInfos) {
        List<Integer> minutes = new ArrayList<>();
        for (int index = 0; index < scheduleInfos.size(); index++) {
            ScheduleInfo scheduleInfo = scheduleInfos.get(index);
            if (null == scheduleInfo) {
                continue;
            }
            int minute = scheduleInfo.getPriority();
            minutes.add(minute);
        }
        Collections.sort(minutes);
        return minutes;
    }

    /**
     * Larger leads are truncated to whole units, so 90 gives 1 hour and 2000 gives 1 day; a
     * negative value falls into the minutes branch.
     */
    public String getReminderLabel(int minute) {
        if (minute == 0) {
            return "正点提醒";
        }
        if (minute < 60) {
            return "提前" + minute + "分钟";
        }
        if (minute < 60 * 24) {
            return "提前" + minute / 60 + "小时";
        }
        return "提前" + minute / 60 / 24 + "天";
    }

    /**
     * Same as getReminderLabel except for the text at zero.
     */
    public String getSameDayReminderLabel(int minute) {
        if (minute == 0) {
            return "当天提醒";
        }
        if (minute < 60) {
            return "提前" + minute + "分钟";
        }
        if (minute < 60 * 24) {
            return "提前" + minute / 60 + "小时";
        }
        return "提前" + minute / 60 / 24 + "天";
    }

    /**
     * Puts the lead times to be shown in ascending order.
     */
    public void setAlarms(ArrayList<Integer> alarms) {
        // Sorts the caller's list in place, keeping no reference to it.
        sortMinutes(alarms);
    }

    public void sortMinutes(List<Integer> minutes) {
        // Natural Integer order, as Collections.sort gives without a comparator; a null element
        // throws NullPointerException.
        Collections.sort(minutes, new Comparator<Integer>() {
            @Override
            public int compare(Integer lhs, Integer rhs) {
                return lhs.compareTo(rhs);
            }
        });
    }

}
