/*
 * Extends CalendarRecord and keeps its type name in the inherited title field, so getTypeName and
 * getTitle always agree; only the news URL is its own field.
 */
package app.calendar.net;

/**
 * A channel of the news menu as the server lists it; its type name is the tab title.
 */
public class NewsMenuItem extends CalendarRecord {

    public String newsUrl;

    public String getTypeName() {
        return title;
    }

    public void setTypeName(String typeName) {
        this.title = typeName;
    }

    public String getNewsUrl() {
        return newsUrl;
    }

    public void setNewsUrl(String newsUrl) {
        this.newsUrl = newsUrl;
    }
}
