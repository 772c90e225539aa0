/*
 * Plain serializable data holder for one reminder, whose fields are exposed both directly and
 * through getters and setters that only read or assign them.
 */
package app.calendar.reminder;

import java.io.Serializable;

/**
 * 每个提醒信息
 */
public class Reminder implements Serializable {
    public static final int MODE_SINGLE = 1;
    public static final int MODE_MULTI = 2;
    /**
     * Fixed, so that earlier serialized reminders keep deserializing while the fields stay
     * compatible; changing it makes them fail with InvalidClassException.
     */
    public static final long serialVersionUID = 5072763095609636539L;
    public long id;
    /**
     * 是否启用
     */
    public boolean enabled;
    /**
     * 详细内容
     */
    public String content;
    /**
     * 时间点
     */
    public String time;
    /**
     * 标签
     */
    public String tag;
    /**
     * 提醒类型
     */
    public int type;
    /**
     * 标题
     */
    public String title;

    public String note;

    public String category;

    /**
     * Starts at 0 until set; the code here only stores and returns it.
     */
    public long lastShown=0;

    public long getLastShown() {
        return lastShown;
    }

    public void setLastShown(long lastShown) {
        this.lastShown = lastShown;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }
    public void setContent(String content) {
        this.content = content;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
