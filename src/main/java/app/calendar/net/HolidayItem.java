/*
 * An immutable row of the festival list: all four values are fixed in the constructor and only
 * read afterwards. The constructor takes the name before the date, which is the reverse of the
 * field order.
 */
package app.calendar.net;

/**
 * A row of the festival list: type 0 is a year header (name holds the year), type 1 a festival
 * on date (yyyy-MM-dd), lunar when it follows the lunar calendar.
 */
public class HolidayItem {
    private String date;
    private String name;
    private int type;
    private boolean lunar;

    public HolidayItem(String name, String date, int type, boolean lunar) {
        this.name = name;
        this.date = date;
        this.type = type;
        this.lunar = lunar;
    }

    public String getDate() {
        return date;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public boolean isLunar() {
        return lunar;
    }
}
