/*
 * Calendar row holding a list of CalendarRecord entries and a loaded flag, plus an independent
 * static Pair type holding one key string and one value string.
 */
package app.calendar.model;

import java.util.List;

import app.calendar.net.CalendarRecord;

public class RecordGroup extends CalendarItem {
    public List<CalendarRecord> records;
    /**
     * Changed only through setLoaded or the public field; setRecords leaves it alone, so a list
     * can be present while loaded is still false.
     */
    public boolean loaded = false;

    public List<CalendarRecord> getRecords() {
        return this.records;
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public void setLoaded(boolean value) {
        this.loaded = value;
    }

    public void setRecords(List<CalendarRecord> value) {
        this.records = value;
    }

    public static class Pair {
        public String key;
        public String value;

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }

        public void setKey(String value) {
            this.key = value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }
}
