/*
 * Calendar row that adds several text slots and an Android Intent to CalendarItem, all held in
 * public fields whose accessors store and return values unchanged.
 */
package app.calendar.model;

import android.content.Intent;

public class ActionItem extends CalendarItem {
    /**
     * Starts as an empty string, so getSummary returns non-null until it is set to null; every
     * other string added here starts null.
     */
    public String summary = "";
    public String hint;
    public String headline;
    public String caption;
    public String body;
    public String footer;

    public String primaryText;

    /**
     * Only held here; this class never starts the Intent.
     */
    public Intent launchIntent;

    public String getHeadline() {
        return headline;
    }

    public String getCaption() {
        return caption;
    }

    public String getBody() {
        return body;
    }

    public String getFooter() {
        return footer;
    }

    public String getPrimaryText() {
        return primaryText;
    }

    public Intent getLaunchIntent() {
        return launchIntent;
    }

    public String getHint() {
        return hint;
    }

    public String getSummary() {
        return summary;
    }

    public void setHeadline(String value) {
        this.headline = value;
    }

    public void setCaption(String value) {
        this.caption = value;
    }

    public void setBody(String value) {
        this.body = value;
    }

    public void setFooter(String value) {
        this.footer = value;
    }

    public void setPrimaryText(String value) {
        this.primaryText = value;
    }

    public void setLaunchIntent(Intent value) {
        this.launchIntent = value;
    }

    public void setSummary(String value) {
        this.summary = value;
    }

    public void setHint(String value) {
        this.hint = value;
    }
}
