/*
 * Converts schedule fields between three forms: the Schedule entity, the ScheduleData holder, and
 * a flat snake_case JSON string built with org.json. fromSchedule and copyToSchedule copy the same
 * thirteen fields in opposite directions, while toJson and fromJson write and read those fields as
 * JSON keys. Dates travel as epoch milliseconds. A missing repeat stop time is written as 0 and
 * read back as null. A JSONException is printed rather than thrown, so both JSON methods still
 * return a result even when it is incomplete.
 */
package app.schedule.json;

import com.draverix.calendar.scheduledata.entities.Schedule;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleCodec {

    /**
     * Builds one JSON object from the holder's getters. getTimezone substitutes a default zone
     * when none is set, so the timezone key is always written.
     */
    public static String toJson(ScheduleData data){
        JSONObject jsonObject = new JSONObject();
        try {
            // getStartTime never returns null, so an unset start is written as 0 rather than
            // causing a failure.
            jsonObject.put("start_time", data.getStartTime().getTime());
            jsonObject.put("duration", data.getDuration());
            jsonObject.put("timezone", data.getTimezone());
            jsonObject.put("repeat_type", data.getRepeatType());
            jsonObject.put("repeat_finished", data.isRepeatFinished());
            // getRepeatStopTime already returns null for a stored 0, so both branches emit a
            // millisecond number, and 0 is the marker that fromJson turns back into null.
            if(data.getRepeatStopTime() != null) {
                jsonObject.put("repeat_stop_time", data.getRepeatStopTime().getTime());
            }else{
                jsonObject.put("repeat_stop_time", 0);
            }
            jsonObject.put("repeat_count", data.getRepeatCount());
            jsonObject.put("repeat_frequency", data.getRepeatFrequency());
            // org.json's put removes the key when the value is null, so an unset repeat string is
            // left out of the output, and the has checks in fromJson map that absence back to
            // null.
            jsonObject.put("repeat_month", data.getRepeatMonth());
            jsonObject.put("repeat_monthday", data.getRepeatMonthDay());
            jsonObject.put("repeat_day", data.getRepeatDay());
            jsonObject.put("repeat_weekno", data.getRepeatWeekNumber());
            // Reads the public field directly instead of the getter; both return the same stored
            // string.
            jsonObject.put("repeat_yearday", data.repeatYearDay);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Copies the entity field by field into a new holder. The Date setters store milliseconds and
     * store 0 for a null Date.
     */
    public static ScheduleData fromSchedule(Schedule schedule){
        ScheduleData data = new ScheduleData();
        data.setRepeatType(schedule.getRepeatType());
        data.setStartTime(schedule.getStartTime());
        data.setDuration(schedule.getDuration());
        data.setTimezone(schedule.getTimezone());
        data.setRepeatFinished(schedule.isRepeatFinished());
        data.setRepeatStopTime(schedule.getRepeatStopTime());
        data.setRepeatCount(schedule.getRepeatCount());
        data.setRepeatFrequency(schedule.getRepeatFrequency());
        data.setRepeatMonth(schedule.getRepeatMonth());
        data.setRepeatMonthDay(schedule.getRepeatMonthDay());
        data.setRepeatDay(schedule.getRepeatDay());
        data.setRepeatWeekNumber(schedule.getRepeatWeekNumber());
        data.setRepeatYearDay(schedule.getRepeatYearDay());
        return data;
    }

    /**
     * The numeric and boolean keys are read with get calls that throw when the key is missing.
     * Parsing stops at that key, the fields already set keep their values, and the partly filled
     * holder is returned.
     */
    public static ScheduleData fromJson(String scheduleDataString){
        ScheduleData data = new ScheduleData();
        try {
            JSONObject jsonObject = new JSONObject(scheduleDataString);
            data.setStartTime(new Date(jsonObject.getLong("start_time")));
            data.setDuration(jsonObject.getInt("duration"));
            data.setTimezone(jsonObject.getString("timezone"));
            data.setRepeatType(jsonObject.getInt("repeat_type"));
            data.setRepeatFinished(jsonObject.getBoolean("repeat_finished"));
            // For example, 1700000000000 becomes a Date at that instant, while 0 becomes null,
            // matching what toJson writes for an absent stop time.
            long stop_time = jsonObject.getLong("repeat_stop_time");
            if(stop_time != 0) {
                data.setRepeatStopTime(new Date(jsonObject.getLong("repeat_stop_time")));
            }else{
                data.setRepeatStopTime(null);
            }
            data.setRepeatCount(jsonObject.getInt("repeat_count"));
            data.setRepeatFrequency(jsonObject.getInt("repeat_frequency"));
            // The text repeat keys are optional: an absent key becomes null, mirroring toJson's
            // omission of null strings.
            if(jsonObject.has("repeat_month"))
                data.setRepeatMonth(jsonObject.getString("repeat_month"));
            else
                data.setRepeatMonth(null);
            if(jsonObject.has("repeat_monthday"))
                data.setRepeatMonthDay(jsonObject.getString("repeat_monthday"));
            else
                data.setRepeatMonthDay(null);
            if(jsonObject.has("repeat_day"))
                data.setRepeatDay(jsonObject.getString("repeat_day"));
            else
                data.setRepeatDay(null);
            if(jsonObject.has("repeat_weekno"))
                data.setRepeatWeekNumber(jsonObject.getString("repeat_weekno"));
            else
                data.setRepeatWeekNumber(null);
            if(jsonObject.has("repeat_yearday"))
                data.setRepeatYearDay(jsonObject.getString("repeat_yearday"));
            else
                data.setRepeatYearDay(null);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Reverse of fromSchedule: overwrites the same thirteen fields on the given entity. An unset
     * start arrives as an epoch-zero Date rather than null.
     */
    public static void copyToSchedule(Schedule schedule, ScheduleData data){
        schedule.setRepeatType(data.getRepeatType());
        schedule.setStartTime(data.getStartTime());
        schedule.setDuration(data.getDuration());
        schedule.setTimezone(data.getTimezone());
        schedule.setRepeatFinished(data.isRepeatFinished());
        schedule.setRepeatStopTime(data.getRepeatStopTime());
        schedule.setRepeatCount(data.getRepeatCount());
        schedule.setRepeatFrequency(data.getRepeatFrequency());
        schedule.setRepeatMonth(data.getRepeatMonth());
        schedule.setRepeatMonthDay(data.getRepeatMonthDay());
        schedule.setRepeatDay(data.getRepeatDay());
        schedule.setRepeatWeekNumber(data.getRepeatWeekNumber());
        schedule.setRepeatYearDay(data.getRepeatYearDay());
    }
}
