/*
 * Holds a channel's type id and tab title behind plain getters and setters; NewsMenuItem reuses
 * the title field as its type name.
 */
package app.calendar.net;

/**
 * A news channel: its type id and the title its tab shows.
 */
public class CalendarRecord {

    public String typeId;
    public String title;

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String typeId) {
        this.typeId = typeId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
