/*
 * Has getters only, with no setters or constructor, so its fields must be assigned directly; each
 * getter returns its field unchanged, and a missing value stays null.
 */
package app.calendar.net;

/**
 * A news row of the zodiac news list: title, summary, date, picture and page.
 */
public class NewsItem2 {

    public String id;
    public String title;
    public String desc;
    public String date;
    public String imageUrl;
    public String url;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getDate() {
        return date;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getUrl() {
        return url;
    }
}
