/*
 * A mutable row of the solar term list, holding a term's name, description, date and pentads. It
 * also carries flags for the current term, header rows and highlighting. Each pentad is a HouEntry
 * with its own name and java.util.Date, kept apart from the term's Calendar. Every accessor simply
 * stores or returns its field.
 */
package app.calendar.net;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * One solar term row: its name, description, date and three pentads (hou).
 */
public class SolarTermItem {
    private String name;
    private String desc;
    /**
     * Stores the Calendar it is given rather than a copy, so changing that Calendar later changes
     * this row's date.
     */
    private Calendar date;
    private int index;
    private int hour;
    private boolean current;
    /**
     * Marks a header row rather than a term; the other term fields can then be left unset.
     */
    private boolean header;
    private boolean highlighted;
    /**
     * Null until setHouEntries is called; the getter returns the stored list itself.
     */
    private List<HouEntry> houEntries;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public Calendar getDate() {
        return date;
    }

    public void setDate(Calendar date) {
        this.date = date;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getHour() {
        return hour;
    }

    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public List<HouEntry> getHouEntries() {
        return houEntries;
    }

    public void setHouEntries(List<HouEntry> houEntries) {
        this.houEntries = houEntries;
    }

    /**
     * One pentad of a term.
     */
    public static class HouEntry {
        /**
         * Each pentad has its own java.util.Date, which is separate from the term's Calendar and
         * is null until it is set.
         */
        private String name;
        private Date date;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public Date getDate() {
            return date;
        }

        public void setDate(Date date) {
            this.date = date;
        }
    }
}
