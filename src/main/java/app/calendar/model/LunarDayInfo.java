/*
 * Calendar row holding what is shown for one day across the solar and lunar calendars, as public
 * fields whose accessors store and return values unchanged. Text fields start null, flags false
 * and numbers 0. Nothing here computes, checks or cross-links any of them, so whichever code fills
 * the row decides their content and keeps related fields in agreement.
 */
package app.calendar.model;

import android.content.Intent;

public class LunarDayInfo extends CalendarItem {
    /**
     * A String independent of the int weekIndex; neither setter updates the other.
     */
    public String weekday;                 // 星期
    /**
     * Primitive flag, false until setRestDay(true); isRestDay returns the field directly.
     */
    public boolean restDay;                // 休息日标志
    public int weekIndex;                  // 周数
    public boolean leapMonth;              // 是否闰月
    public String extraText;
    public String zodiac;                  // 生肖
    /**
     * Holds the name only; leapMonth is a separate flag and no code here folds it into this text.
     */
    public String lunarMonthName;          // 月份
    public String lunarDayName;            // 日期
    /**
     * The year, month and day fields here are three independent strings, each set on its own.
     */
    public String ganZhiYear;              // 干支历年
    public String ganZhiMonth;             // 干支历月
    public String ganZhiDay;               // 干支历日
    public Intent intent;                  // 意图
    public String note;
    /**
     * Has a setter but no getter, so it can only be read through the public field.
     */
    public String windInfo;
    /**
     * yiText and jiText are separate fields with their own setters and getters; both start null,
     * not empty.
     */
    public String yiText;
    public String jiText;
    public String constellation;
    /**
     * Kept as a String, separate from the inherited timeMillis; nothing here keeps the two in
     * agreement.
     */
    public String solarDate;               // 当前阳历日期
    public String solarTermName;           // 节气
    /**
     * No range check and 0 until set; it is stored apart from solarDate and lunarDayName, so
     * setting one never changes the others.
     */
    public int dayNumber;                  // 日
    /**
     * Kept apart from festival; getOtherFestival and getFestival each return the value as set, or
     * null if never set.
     */
    public String otherFestival;           // 其它节日
    public String festival;                // 节日
    /**
     * Independent of yiText and jiText; changing one leaves the others as they were.
     */
    public String almanac;

    public String getWeekday() {
        return this.weekday;
    }

    public String getExtraText() {
        return this.extraText;
    }

    public String getGanZhiMonth() {
        return this.ganZhiMonth;
    }

    public String getLunarMonthName() {
        return this.lunarMonthName;
    }

    public String getGanZhiDay() {
        return this.ganZhiDay;
    }

    public String getSolarTermName() {
        return this.solarTermName;
    }

    public int getDayNumber() {
        return this.dayNumber;
    }

    public String getLunarDayName() {
        return this.lunarDayName;
    }

    public Intent getIntent() {
        return this.intent;
    }

    public String getNote() {
        return this.note;
    }

    public boolean isRestDay() {
        return this.restDay;
    }

    public boolean isLeapMonth() {
        return this.leapMonth;
    }

    public void setSolarDate(String value) {
        this.solarDate = value;
    }

    public void setJiText(String value) {
        this.jiText = value;
    }

    public void setConstellation(String value) {
        this.constellation = value;
    }

    public void setGanZhiYear(String value) {
        this.ganZhiYear = value;
    }

    public void setYiText(String value) {
        this.yiText = value;
    }

    public void setZodiac(String value) {
        this.zodiac = value;
    }

    public void setOtherFestival(String value) {
        this.otherFestival = value;
    }

    public void setFestival(String value) {
        this.festival = value;
    }

    public void setAlmanac(String value) {
        this.almanac = value;
    }

    public void setWeekIndex(int value) {
        this.weekIndex = value;
    }

    public void setWeekday(String value) {
        this.weekday = value;
    }

    public void setRestDay(boolean value) {
        this.restDay = value;
    }

    public void setExtraText(String value) {
        this.extraText = value;
    }

    public void setLeapMonth(boolean value) {
        this.leapMonth = value;
    }

    public void setGanZhiMonth(String value) {
        this.ganZhiMonth = value;
    }

    public void setLunarMonthName(String value) {
        this.lunarMonthName = value;
    }

    public void setGanZhiDay(String value) {
        this.ganZhiDay = value;
    }

    public void setSolarTermName(String value) {
        this.solarTermName = value;
    }

    public void setDayNumber(int value) {
        this.dayNumber = value;
    }

    public void setLunarDayName(String value) {
        this.lunarDayName = value;
    }

    public void setIntent(Intent value) {
        this.intent = value;
    }

    public void setNote(String value) {
        this.note = value;
    }

    public String getSolarDate() {
        return this.solarDate;
    }

    public String getJiText() {
        return this.jiText;
    }

    public String getConstellation() {
        return this.constellation;
    }

    public String getGanZhiYear() {
        return this.ganZhiYear;
    }

    public String getYiText() {
        return this.yiText;
    }

    public String getZodiac() {
        return this.zodiac;
    }

    public String getOtherFestival() {
        return otherFestival;
    }

    public String getFestival() {
        return this.festival;
    }

    public String getAlmanac() {
        return this.almanac;
    }

    public int getWeekIndex() {
        return this.weekIndex;
    }

    public void setWindInfo(String windInfo) {
        this.windInfo = windInfo;
    }
}
