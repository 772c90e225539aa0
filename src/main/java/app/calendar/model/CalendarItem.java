/*
 * Base type for the calendar rows: a title, subtitle, time, duration, color, position, selection
 * flag and a numeric type. Subclasses add fields for particular kinds of row, and CalendarView
 * sorts rows into sections by comparing getType with the constants below.
 */
package app.calendar.model;

public class CalendarItem {
    public String title;
    public String subtitle;
    public boolean selected;
    public int type;
    public long timeMillis;
    public int index;
    public int duration;
    public int color;

    /**
     * OptionItem overrides this getter and setIndex to use its own slot field, so on those rows
     * this index field stays untouched.
     */
    public int getIndex() {
        return index;
    }

    public int getDuration() {
        return duration;
    }

    public int getColor() {
        return color;
    }

    public long getTimeMillis() {
        return timeMillis;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public void setIndex(int value) {
        this.index = value;
    }

    public void setDuration(int value) {
        this.duration = value;
    }

    public void setColor(int value) {
        this.color = value;
    }

    public void setTimeMillis(long timeMillis) {
        this.timeMillis = timeMillis;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Takes a boxed Boolean that is unboxed into the primitive field, so passing null throws
     * NullPointerException.
     */
    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    //typeid
    public static final int TYPE_NONE = 0;

    public static final int TYPE_SOLAR = 1;

    public static final int TYPE_LUNAR = 2;

    public static final int TYPE_TODAY = 3;

    public static final int TYPE_EXTRA = 4;

    public static final int TYPE_ALMANAC = 5;

    public static final int TYPE_OTHER = 6;

    /**
     * Same value as TYPE_LUNAR, so a type check cannot tell the two apart; filtering by either one
     * matches the same rows.
     */
    public static final int TYPE_LUNAR_DAY = 2;
    public static final int TYPE_MONTH_TITLE = 14;
    public static final int TYPE_WEEK_TITLE = 15;
    public static final int TYPE_EVENT = 16;

}
