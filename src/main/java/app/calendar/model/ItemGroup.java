/*
 * Calendar row that bundles a list of Event entries, each an independent holder of texts, a
 * java.util.Date and an Intent.
 */
package app.calendar.model;

import android.content.Intent;

import java.util.Date;
import java.util.List;

public class ItemGroup extends CalendarItem {
    public List<Event> items;

    public List<Event> getItems() {
        return items;
    }

    /**
     * Keeps the caller's list reference, so later changes to that list show through getItems.
     */
    public void setItems(List<Event> items) {
        this.items = items;
    }

    public static class Event {
        public String name;
        public String summary;
        public String detail;
        public Date date;
        public Intent intent;

        public String getDetail() {
            return detail;
        }

        public String getSummary() {
            return summary;
        }

        public Intent getIntent() {
            return intent;
        }

        public String getName() {
            return name;
        }

        public Date getDate() {
            return date;
        }

        public void setDetail(String value) {
            this.detail = value;
        }

        public void setSummary(String value) {
            this.summary = value;
        }

        public void setIntent(Intent intent) {
            this.intent = intent;
        }

        public void setName(String value) {
            this.name = value;
        }

        /**
         * Stores the Date reference itself; mutating the caller's Date afterwards changes this
         * event's date too.
         */
        public void setDate(Date date) {
            this.date = date;
        }
    }
}
