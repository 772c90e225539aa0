/*
 * Calendar row for a day's holiday information: naming and descriptive strings, a holiday flag and
 * an Intent, held in public fields whose accessors only store and return them. Nothing here
 * validates the fields or relates one to another, and each starts null or false.
 */
package app.calendar.model;

import android.content.Intent;

public class HolidayItem extends CalendarItem {
    public String tag;
    public String extra;
    public String description;
    public String shortName;
    /**
     * Primitive flag, so isHoliday returns false until it is set to true.
     */
    public boolean holiday;
    public String workInfo;
    public String remark;
    /**
     * Kept apart from shortName; neither setter fills in the other.
     */
    public String holidayName;
    public String lunarText;
    /**
     * Stored only; this class never starts it.
     */
    public Intent intent;

    public void setLunarText(String value) {
        this.lunarText = value;
    }

    public void setHolidayName(String value) {
        this.holidayName = value;
    }

    public void setIntent(Intent value) {
        this.intent = value;
    }

    public void setRemark(String value) {
        this.remark = value;
    }

    public void setWorkInfo(String value) {
        this.workInfo = value;
    }

    public void setHoliday(boolean value) {
        this.holiday = value;
    }

    public void setShortName(String value) {
        this.shortName = value;
    }

    public void setTag(String value) {
        this.tag = value;
    }

    public void setExtra(String value) {
        this.extra = value;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public String getLunarText() {
        return lunarText;
    }

    public String getHolidayName() {
        return holidayName;
    }

    public Intent getIntent() {
        return intent;
    }

    public String getRemark() {
        return remark;
    }

    public String getWorkInfo() {
        return workInfo;
    }

    public String getShortName() {
        return shortName;
    }

    public String getTag() {
        return tag;
    }

    public String getExtra() {
        return extra;
    }

    public String getDescription() {
        return description;
    }

    public boolean isHoliday() {
        return holiday;
    }
}
