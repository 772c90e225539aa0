/*
 * Builds unsaved all-day Schedule objects: one for the first upcoming entry in an embedded JSON
 * holiday table, and one placeholder for tomorrow. findNextHolidaySchedule parses holidayJson into
 * HolidayItem records on every call. It walks them in array order and uses isUpcoming to stop at
 * the first entry whose date has not yet passed. Both builders fill the same fields the same way:
 * all-day flag, zero duration, default time zone ID, calendar type "S", a fresh random UUID and a
 * title. The caller gets the Schedule, or null from the holiday lookup.
 */
package app.list;

import android.content.Context;

import com.draverix.calendar.scheduledata.entities.Schedule;

import app.feedback.LunarDateUtil;
import app.schedule.json.ScheduleStore;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HolidaySchedules {

    /**
     * JSON array of objects, each with a yyyy-MM-dd "starttime" and a multi-line "content" notice.
     * The entries are in ascending date order, and findNextHolidaySchedule relies on that order to
     * return the nearest upcoming one.
     */
    public static final String holidayJson = "[" + "{"
            + "\"starttime\"" + ":" + "\"2016-02-07\"" + ","
            + "\"content\"" + ":" + "\"春节放假,回家啦!\n" +
            "\n" +
            "1、点击右上角保存，即可订阅春节放假提醒，节前3天将收到日程提醒。\n" +
            "\n" +
            "2、放假时间:2月7日－2月13日，共7天。\n" +
            "\n" +
            "3、调休上班:2月6日(周六)、2月14日(周六日)上班。\"" + "},"
            + "{"
            + "\"starttime\"" + ":" + "\"2016-04-02\"" + ","
            + "\"content\"" + ":" + "\"清明节放假安排\n" +
            "\n" +
            " 1、点击右上角“保存”，即可订阅清明节放假提醒，节前3天将收到日程提醒。\n" +
            "\n" +
            " 2、放假时间:4月2日－4月4日，共3天\n" +
            "\n" +
            " 3、调休上班：与周末连休，无需调班\"" + "},"
            + "{"
            + "\"starttime\"" + ":" + "\"2016-04-30\"" + ","
            + "\"content\"" + ":" + "\"劳动节放假安排，劳动人民最光荣！\n" +
            "\n" +
            " 1、点击右上角“保存”，即可订阅劳动节放假提醒，节前3天将收到日程提醒。\n" +
            "\n" +
            " 2、放假时间:4月30日－5月2日，共3天。\n" +
            "\n" +
            " 3、调休上班：5月2日补(周一)，无需调班\"" + "},"
            + "{"
            + "\"starttime\"" + ":" + "\"2016-06-09\"" + ","
            + "\"content\"" + ":" + "\"端午节放假安排\n" +
            "\n" +
            " 1、点击右上角“保存”，即可订阅端午节放假提醒，节前3天将收到日程提醒。\n" +
            "\n" +
            " 2、放假时间:6月9日－6月11日，共3天\n" +
            "\n" +
            " 3、调休上班：6月12日(周日)上班\"" + "},"
            + "{"
            + "\"starttime\"" + ":" + "\"2016-09-15\"" + ","
            + "\"content\"" + ":" + "\"内容：中秋节放假安排\n" +
            "\n" +
            " 1、点击右上角“保存”，即可订阅中秋节放假提醒，节前3天将收到日程提醒。\n" +
            "\n" +
            "2、放假时间:9月15日－9月17日，共3天\n" +
            "\n" +
            "3、调休上班:9月18日（周日）上班\"" + "},"
            + "{"
            + "\"starttime\"" + ":" + "\"2016-10-01\"" + ","
            + "\"content\"" + ":" + "\"国庆放假安排\n" +
            "\n" +
            " 1、点击右上角“保存”，即可订阅国庆节放假提醒，节前3天将收到日程提醒。\n" +
            "\n" +
            " 2、放假时间:10月1日－10月7日，共7天\n" +
            "\n" +
            "3、调休上班：10月8日(周六)上班、10月9日(周日)上班\"" + "}"
            + "]";

    /**
     * Returns a new Schedule for the earliest-listed entry that isUpcoming accepts, or null when
     * no entry qualifies or the JSON yields no items.
     */
    public static Schedule findNextHolidaySchedule(Context context) {
        Schedule schedule = null;
        List<HolidayItem> list = new ArrayList<>();
        // A JSONException stops parsing but keeps the items already added, so a bad entry late in
        // the array still leaves the earlier ones usable.
        try {
            JSONArray array = new JSONArray(holidayJson);
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                HolidayItem item = new HolidayItem();
                item.startTime = obj.getString("starttime");
                item.content = obj.getString("content");
                list.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (list.size() > 0){
            for (int i = 0; i < list.size(); i++) {
                HolidayItem item = list.get(i);
                // Array order decides the result: the loop breaks at the first upcoming entry, so
                // with sorted entries this is the nearest holiday.
                if (item != null && isUpcoming(item)) {
                    schedule = new Schedule();

                    ScheduleStore store = new ScheduleStore(context);
                    schedule.setAllDayEvent(true);
                    schedule.setDuration(0);

                    SimpleDateFormat smf = new SimpleDateFormat("yyyy-MM-dd");
                    Date date = null;
                    try {
                        date = smf.parse(item.startTime);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    // If the date fails to parse, the schedule starts at the current moment
                    // instead of getting a null start time.
                    schedule.setStartTime(date == null ? new Date() : date);
                    TimeZone tz = TimeZone.getDefault();
                    schedule.setTimezone(tz.getID());
                    schedule.setCalendarType("S");
                    schedule.setUuid(UUID.randomUUID().toString());
                    // The whole notice text, newlines included, becomes the title.
                    schedule.setTitle(item.content);
                    break;
                }
            }
        }
        return schedule;
    }

    /**
     * Builds an all-day Schedule that starts exactly one day after the current moment and keeps
     * the current time of day. For example, a call at 21:30 gives a start of 21:30 the next day,
     * in the default time zone.
     */
    public static Schedule createTomorrowSchedule(Context context) {
        Schedule schedule = new Schedule();
        ScheduleStore store = new ScheduleStore(context);
        schedule.setAllDayEvent(true);
        schedule.setDuration(0);
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        // Adding to DAY_OF_MONTH rolls over month and year ends, so a call on the last day of a
        // month yields the first day of the next.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        date.setTime(calendar.getTimeInMillis());
        schedule.setStartTime(date);
        TimeZone tz = TimeZone.getDefault();
        schedule.setTimezone(tz.getID());
        schedule.setCalendarType("S");
        schedule.setUuid(UUID.randomUUID().toString());
        schedule.setTitle("记录下明天重要的安排吧！轻敲幸福万年历让时间都听你的话~");
        return schedule;
    }


    /**
     * Plain holder for one parsed JSON entry; both fields hold the raw strings from holidayJson.
     */
    public static class HolidayItem{
        public String startTime;
        public String content;
    }

    /**
     * True when LunarDateUtil.daysBetween, measured from now to the entry's parsed start, is zero
     * or positive. The start is parsed with the same yyyy-MM-dd pattern that
     * findNextHolidaySchedule uses.
     */
    public static boolean isUpcoming(HolidayItem item){
        Calendar now = Calendar.getInstance();
        SimpleDateFormat smf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = smf.parse(item.startTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar start = Calendar.getInstance();
        start.setTime(date);
        return LunarDateUtil.daysBetween(now, start) >= 0;
    }
}
