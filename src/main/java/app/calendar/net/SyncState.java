/*
 * Serializable record of one sync's schedule and state: whether it is enabled or dismissed, when
 * it was last checked and last updated, when it is next due, a count and a last date. It only
 * stores values through plain getters and setters; the rules for them live with its callers.
 */
package app.calendar.net;

import java.io.Serializable;
import java.util.Date;

public class SyncState implements Serializable {

    /**
     * A fixed serialVersionUID lets instances serialized before a compatible change to this
     * class's fields still deserialize.
     */
    public static final long serialVersionUID = -7060210544500464484L;

    public boolean enabled = true;
    public long lastUpdateTime; // 上一次有新结果出现的时间
    public long lastCheckTime;
    public long nextTime;
    public int count;
    public Date lastDate;
    public boolean dismissed = false;

    public long getLastUpdateTime() {
        return lastUpdateTime;
    }

    public Date getLastDate() {
        return lastDate;
    }

    public int getCount() {
        return count;
    }

    public long getLastCheckTime() {
        return lastCheckTime;
    }

    public long getNextTime() {
        return nextTime;
    }

    public boolean isDismissed() {
        return dismissed;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setLastCheckTime(long lastCheckTime) {
        this.lastCheckTime = lastCheckTime;
    }

    public void setLastDate(Date lastDate) {
        this.lastDate = lastDate;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setLastUpdateTime(long lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }

    public void setDismissed(boolean dismissed) {
        this.dismissed = dismissed;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setNextTime(long nextTime) {
        this.nextTime = nextTime;
    }
}
