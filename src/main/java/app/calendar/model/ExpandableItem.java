/*
 * Calendar row that groups ChildItem entries under a name and can be shown expanded or collapsed.
 * It keeps the child list plus separate references to a start child and an end child. Nothing here
 * links those two references to the list, so each is set and read on its own. Expansion starts
 * false.
 */
package app.calendar.model;

import java.util.List;

public class ExpandableItem extends CalendarItem {
    public boolean expanded = false;
    public String groupName;
    /**
     * The setter stores the caller's list reference without copying it, so later changes to that
     * list show through getChildren.
     */
    public List<ChildItem> children;
    /**
     * Independent of children: setting the list does not update startItem or endItem, and either
     * may be null.
     */
    public ChildItem startItem;
    public ChildItem endItem;

    public ChildItem getStartItem() {
        return this.startItem;
    }

    public ChildItem getEndItem() {
        return this.endItem;
    }

    public List<ChildItem> getChildren() {
        return this.children;
    }

    public String getGroupName() {
        return this.groupName;
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    public void setStartItem(ChildItem value) {
        this.startItem = value;
    }

    public void setEndItem(ChildItem value) {
        this.endItem = value;
    }

    public void setExpanded(boolean value) {
        this.expanded = value;
    }

    public void setChildren(List<ChildItem> value) {
        this.children = value;
    }

    public void setGroupName(String value) {
        this.groupName = value;
    }

    /**
     * Static nested class, so a ChildItem exists without any ExpandableItem and the same instance
     * can be placed in several groups; count starts at 0.
     */
    public static class ChildItem {
        public String label;
        public String code;
        public String note;
        public String caption;
        public int count = 0;

        public String getCaption() {
            return this.caption;
        }

        public String getLabel() {
            return this.label;
        }

        public String getCode() {
            return this.code;
        }

        public int getCount() {
            return this.count;
        }

        public String getNote() {
            return this.note;
        }

        public void setCaption(String value) {
            this.caption = value;
        }

        public void setLabel(String value) {
            this.label = value;
        }

        public void setCode(String value) {
            this.code = value;
        }

        public void setCount(int value) {
            this.count = value;
        }

        public void setNote(String value) {
            this.note = value;
        }
    }
}
