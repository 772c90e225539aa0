/*
 * Holds one reminder row. Its identity for equals and hashCode is the owning record plus the lead
 * time. So BirthdayRecord's list comparison treats two reminders with the same lead as the same,
 * whatever their row ids or alarm times.
 */
package app.birthday;

import java.io.Serializable;
import java.util.Date;

/**
 * One row of the birthday_alarm table: a reminder of a birthday, memorial day or countdown.
 */
public class AnniversaryRecord implements Serializable, Cloneable {

	private long id;
	private long birthdayId;
	private long alarmId;
	private long beforeMinutes;
	/**
	 * Starts at the epoch instead of null until BirthdayDatabase stamps the computed reminder
	 * instant.
	 */
	private Date nextAlarm = new Date(0);

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getBirthdayId() {
		return birthdayId;
	}

	public void setBirthdayId(long birthdayId) {
		this.birthdayId = birthdayId;
	}

	public long getAlarmId() {
		return alarmId;
	}

	public void setAlarmId(long alarmId) {
		this.alarmId = alarmId;
	}

	/** Minutes before the day's reminder time; the callers treat it as an int. */
	public int getBeforeMinutes() {
		return (int) beforeMinutes;
	}

	public void setBeforeMinutes(long beforeMinutes) {
		this.beforeMinutes = beforeMinutes;
	}

	public Date getNextAlarm() {
		return nextAlarm;
	}

	public void setNextAlarm(Date nextAlarm) {
		this.nextAlarm = nextAlarm;
	}

	/** The kind of reminder; it has no column and is kept in alarm_id. */
	public void setType(int type) {
		this.alarmId = type;
	}

	@Override
	public AnniversaryRecord clone() {
		try {
			AnniversaryRecord copy = (AnniversaryRecord) super.clone();
			// Date is mutable, so the copy gets its own instance. Otherwise setTime on the clone's
			// getNextAlarm would also move the original's alarm.
			copy.nextAlarm = nextAlarm == null ? null : new Date(nextAlarm.getTime());
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof AnniversaryRecord)) {
			return false;
		}
		AnniversaryRecord other = (AnniversaryRecord) o;
		return birthdayId == other.birthdayId && beforeMinutes == other.beforeMinutes;
	}

	@Override
	public int hashCode() {
		// Uses only the two fields equals compares, e.g. birthdayId 5 with a 60-minute lead hashes
		// to 215.
		return (int) (birthdayId * 31 + beforeMinutes);
	}
}
