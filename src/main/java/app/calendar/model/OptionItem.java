/*
 * Calendar row with a nested list of CalendarItem options, start and end times in milliseconds,
 * display and state flags and a rank. It redirects the inherited index accessors to its own slot
 * field, so getIndex and setIndex on an OptionItem never touch CalendarItem.index. CalendarView
 * also uses a bare OptionItem typed TYPE_EVENT as the single header row of its event section.
 */
package app.calendar.model;

import java.util.List;

/**
 * Row with nested options, which are themselves CalendarItems. endText is the end-time or status
 * text, such as "10:30 结束" or "已完成".
 */
public class OptionItem extends CalendarItem {
    /**
     * Stored as given, not copied; elements are typed CalendarItem, so the list may hold further
     * OptionItems.
     */
    public List<CalendarItem> options;
    public String endText;
    public String iconName;
    public int slot;
    public boolean visible;
    public boolean enabled;
    /**
     * Explicitly false, which is also the default for visible, enabled and clickable, so
     * isVisible, isEnabled and isClickable all return false on a new instance.
     */
    public boolean checked = false;
    public boolean clickable;
    public int rank;
    /**
     * startMillis and endMillis are set independently of each other and of endText; nothing here
     * checks that the end follows the start.
     */
    public long startMillis;
    public String text;
    public long endMillis;

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setClickable(boolean value) {
        this.clickable = value;
    }

    public void setChecked(boolean value) {
        this.checked = value;
    }

    public void setIconName(String value) {
        this.iconName = value;
    }

    public void setEndText(String value) {
        this.endText = value;
    }

    public void setVisible(boolean value) {
        this.visible = value;
    }

    public void setOptions(List<CalendarItem> value) {
        this.options = value;
    }

    public void setEnabled(boolean value) {
        this.enabled = value;
    }

    public void setRank(int value) {
        this.rank = value;
    }

    public void setStartMillis(long value) {
        this.startMillis = value;
    }

    public void setText(String value) {
        this.text = value;
    }

    public void setEndMillis(long value) {
        this.endMillis = value;
    }

    @Override
    public int getIndex() {
        // Reads slot rather than the inherited index, so writing the public index field directly
        // has no effect on what this returns.
        return slot;
    }

    @Override
    public void setIndex(int value) {
        // Writes slot only; the inherited index field keeps its old value.
        this.slot = value;
    }

    public String getIconName() {
        return this.iconName;
    }

    public String getEndText() {
        return this.endText;
    }

    public List<CalendarItem> getOptions() {
        return this.options;
    }

    public int getRank() {
        return this.rank;
    }

    public long getStartMillis() {
        return this.startMillis;
    }

    public String getText() {
        return this.text;
    }

    public long getEndMillis() {
        return this.endMillis;
    }

    public boolean isClickable() {
        return this.clickable;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public boolean isVisible() {
        return this.visible;
    }
}
