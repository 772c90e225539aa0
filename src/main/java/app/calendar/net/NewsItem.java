/*
 * A mutable news row, filled through setters when it is built from a reply or read back from the
 * cache. Several getters are aliases: getId and getRecordKey both return newsId, getDate returns
 * publishTime, getUrl returns detailUrl and getImages returns the thumbnails list itself. nid is
 * kept apart from newsId and feeds none of those getters.
 */
package app.calendar.net;

import java.util.ArrayList;
import java.util.List;

/**
 * One news row as the news server lists it; cached as JSON by NewsRepository. newsId marks the
 * row as read.
 */
public class NewsItem {

    /**
     * Separate from newsId; it is not the value that marks the row as read.
     */
    public String nid;
    public String newsId;
    public String title;
    public String source;
    public String publishTime;
    public String imageUrl;
    public String detailUrl;
    /**
     * Starts as an empty list, so getImages returns null only after setThumbnails is given null.
     */
    public List<String> thumbnails = new ArrayList<>();

    public void setNid(String nid) {
        this.nid = nid;
    }

    public String getNid() {
        return nid;
    }

    public void setNewsId(String newsId) {
        this.newsId = newsId;
    }

    public String getNewsId() {
        return newsId;
    }

    public String getId() {
        return newsId;
    }

    public String getRecordKey() {
        return newsId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getDate() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    /**
     * Returns the stored list itself, so a caller that changes it changes this item.
     */
    public List<String> getImages() {
        return thumbnails;
    }

    /**
     * Stores the given list itself, without copying it.
     */
    public void setThumbnails(List<String> thumbnails) {
        this.thumbnails = thumbnails;
    }
}
