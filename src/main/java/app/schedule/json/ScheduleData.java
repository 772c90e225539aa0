/*
 * Holds one schedule's timing and repeat rule, plus the occurrences computed for it, in a form
 * that both Gson and Java serialization can carry. Times live in public long millisecond fields,
 * and the accessors convert them to and from Date. On the stop time, 0 stands for no value when
 * read back. The SerializedName annotations set the Gson keys, while ScheduleCodec writes its own
 * snake_case keys through the getters, so the two JSON shapes differ.
 */
package app.schedule.json;

import android.annotation.SuppressLint;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleData implements Cloneable, Serializable {

    public static final long serialVersionUID = -672906699040197062L;

    /**
     * Gson also accepts a "start" key on input but writes "startTime" on output.
     */
    @SerializedName(alternate = {"start"}, value = "startTime")
    public long startTime;

    @SerializedName(value = "duration")
    public int duration;

    /**
     * Gson also accepts "tz" on input. A null value is replaced lazily by getTimezone.
     */
    @SerializedName(alternate = {"tz"}, value = "timezone")
    public String timezone;

    @SerializedName(value = "repeatType")
    public int repeatType;

    @SerializedName(value = "repeatFinished")
    public boolean repeatFinished;

    @SerializedName(value = "repeatStopTime")
    public long repeatStopTime;

    @SerializedName(value = "repeatCount")
    public int repeatCount;

    @SerializedName(value = "repeatFrequency")
    public int repeatFrequency;

    @SerializedName("repeatMonth")
    public String repeatMonth;

    @SerializedName("repeatMonthDay")
    public String repeatMonthDay;

    @SerializedName("repeatDay")
    public String repeatDay;

    @SerializedName("repeatWeekNumber")
    public String repeatWeekNumber;

    @SerializedName("repeatYearDay")
    public String repeatYearDay;

    /**
     * These two fields have no annotation, so Gson uses the field names as keys.
     */
    public long updateTime;
    /**
     * May be null; getOccurrenceDates treats null as an empty list.
     */
    public List<ScheduleOccurrence> occurrences;

    public static final int REPEAT_NONE = 0;
    public static final int REPEAT_DAILY = 1;
    public static final int REPEAT_LUNAR_YEARLY = 5;

    public static final int MAX_DAYS_IN_MONTH = 31;

    public static final int DAYS_IN_WEEK = 7;
    public static final int DAYS_IN_LUNAR_MONTH = 29;
    public static final int DAYS_IN_YEAR = 365;
    public static final int DAYS_IN_LUNAR_YEAR = 354;

    /**
     * Each call creates a fresh SimpleDateFormat, so no formatter instance is shared between
     * calls. A parse failure is printed and yields null.
     */
    @SuppressLint("SimpleDateFormat")
    public static Date parseDate(String dateStr, String format){
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        Date date = null;
        try {
            date = dateFormat.parse(dateStr);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * A null Date is stored as 0, which getRepeatStopTime maps back to null.
     */
    public void setRepeatStopTime(Date date){
        if(date != null) {
            repeatStopTime = date.getTime();
        }else{
            repeatStopTime = 0;
        }
    }

    public void setRepeatType(int repeatType){
        this.repeatType = repeatType;
    }

    public void setRepeatWeekNumber(String weekNo){
        repeatWeekNumber = weekNo;
    }

    public void setRepeatYearDay(String yearDay){
        repeatYearDay = yearDay;
    }

    /**
     * A null Date is stored as 0, but getStartTime does not map 0 back to null.
     */
    public void setStartTime(Date date){
        if(date != null) {
            startTime = date.getTime();
        }else{
            startTime = 0;
        }
    }

    public void setTimezone(String timezone){
        this.timezone=timezone;
    }

    /**
     * A null Date is stored as 0; getUpdateTime then returns a Date at epoch zero.
     */
    public void setUpdateTime(Date date){
        if(date != null) {
            updateTime = date.getTime();
        }else{
            updateTime = 0;
        }
    }

    public int getDuration(){
        return duration;
    }

    public List<ScheduleOccurrence> getOccurrences(){
        return occurrences;
    }

    /**
     * super.clone copies the fields one level deep, so the clone shares the same occurrences list
     * object with the original. Primitive fields are copied, and String fields are immutable.
     */
    @Override
    public Object clone() {
        ScheduleData data = null;
        try {
            data = (ScheduleData)super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Returns a new list on each call, empty when occurrences is null. An occurrence whose date is
     * null contributes a null entry.
     */
    public List<Date> getOccurrenceDates(){
        List<Date> list = new ArrayList<>();
        if(occurrences!=null){
            for(ScheduleOccurrence occurrence:occurrences){
                list.add(occurrence.getDate());
            }
        }
        return list;
    }

    public int getRepeatCount(){
        return repeatCount;
    }

    public String getRepeatDay(){
        return repeatDay;
    }

    public int getRepeatFrequency(){
        return repeatFrequency;
    }

    public String getRepeatMonth(){
        return repeatMonth;
    }

    public String getRepeatMonthDay(){
        return repeatMonthDay;
    }

    public Date getRepeatStopTime(){
        if(repeatStopTime != 0 ) {
            return new Date(repeatStopTime);
        }else{
            return null;
        }
    }

    public int getRepeatType(){
        return repeatType;
    }

    public String getRepeatWeekNumber(){
        return repeatWeekNumber;
    }

    public String getRepeatYearDay(){
        return repeatYearDay;
    }

    /**
     * A new Date is built on every call, so changing the returned object leaves startTime
     * unchanged. An unset start reads as epoch zero, not null.
     */
    public Date getStartTime(){
        return new Date(startTime);
    }

    /**
     * A missing zone is replaced with "Asia/Shanghai" and written back to the field, so the first
     * call changes the object's state.
     */
    public String getTimezone(){
        if(timezone == null){
            timezone = "Asia/Shanghai";
        }
        return timezone;
    }

    public Date getUpdateTime(){
        return new Date(updateTime);
    }

    public boolean isNullOrAbsent(JSONObject obj, String fieldName) throws JSONException {
        return obj.get(fieldName) == JSONObject.NULL || obj.isNull(fieldName);
    }

    public boolean isRepeatFinished(){
        return repeatFinished;
    }

    public void setDuration(int duration){
        this.duration = duration;
    }

    public void setOccurrences(List<ScheduleOccurrence> occurrences){
        this.occurrences = occurrences;
    }

    public void setRepeatCount(int repeatCount){
        this.repeatCount = repeatCount;
    }

    public void setRepeatDay(String repeatDay){
        this.repeatDay = repeatDay;
    }

    public void setRepeatFinished(boolean repeatFinished){
        this.repeatFinished = repeatFinished;
    }

    public void setRepeatFrequency(int frequency){
        this.repeatFrequency = frequency;
    }

    public void setRepeatMonth(String repeatMonth){
        this.repeatMonth = repeatMonth;
    }

    public void setRepeatMonthDay(String repeatMonthDay){
        this.repeatMonthDay = repeatMonthDay;
    }
}
