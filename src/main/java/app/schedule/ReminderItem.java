/*
 * Holds one reminder row for the view: a label text and an alarm time, both already formatted as
 * strings.
 */
package app.schedule;

public class ReminderItem {
    public String text;
    public String time;

    public ReminderItem(String text, String time) {
        this.text = text;
        this.time = time;
    }

    public String getText() {
        return text;
    }

    public String getTime() {
        return time;
    }
}
