/*
 * Carries one record and its reminder list between BirthdayDao, BirthdayDatabase and the screens.
 * The record owns the reminder list: setReminders copies what it is given, getReminders hands out
 * the live list, and clone deep-copies it. equals compares the listed content fields and the
 * reminders in order. hashCode uses only id and name, both of which equals also checks.
 */
package app.birthday;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One row of the birthday table: a birthday (type 0), memorial day (1) or countdown (2). The month
 * is 0-based here and 1-based in the table.
 */
public class BirthdayRecord implements Serializable, Cloneable {

	private long id;
	private String uuid;
	private String syncState;
	/**
	 * created and modified default to the moment the object is built, so a new record has
	 * timestamps even if nobody sets them.
	 */
	private Date created = new Date();
	private Date modified = new Date();
	private int ownerId;
	private String mobile;
	private int sex;
	private String name;
	private String note;
	private int year;
	private int month;
	private int day;
	/**
	 * Defaults to solar. The shown callers detect lunar with a case-insensitive "L" match, so any
	 * other value counts as solar.
	 */
	private String calendarType = "S";
	private int ignoreYear;
	/**
	 * Starts at the epoch instead of null.
	 */
	private Date birthdayTime = new Date(0);
	private int type;
	private boolean openRing = true;
	private int remindType;
	private int sequence;
	private ArrayList<AnniversaryRecord> reminders = new ArrayList<>();

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	/** "n" new, "u" updated, "d" deleted. */
	public String getSyncState() {
		return syncState;
	}

	public void setSyncState(String syncState) {
		this.syncState = syncState;
	}

	public Date getCreated() {
		return created;
	}

	public void setCreated(Date created) {
		this.created = created;
	}

	public Date getModified() {
		return modified;
	}

	public void setModified(Date modified) {
		this.modified = modified;
	}

	public int getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(int ownerId) {
		this.ownerId = ownerId;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	/** "S" solar, "L" lunar. */
	public String getCalendarType() {
		return calendarType;
	}

	public void setCalendarType(String calendarType) {
		this.calendarType = calendarType;
	}

	/** 1 when the year is unknown or not shown. */
	public int getIgnoreYear() {
		return ignoreYear;
	}

	public void setIgnoreYear(int ignoreYear) {
		this.ignoreYear = ignoreYear;
	}

	public Date getBirthdayTime() {
		return birthdayTime;
	}

	public void setBirthdayTime(Date birthdayTime) {
		this.birthdayTime = birthdayTime;
	}

	/** 0 birthday, 1 memorial day, 2 countdown (column is_memorial). */
	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isOpenRing() {
		return openRing;
	}

	public void setOpenRing(boolean openRing) {
		this.openRing = openRing;
	}

	public int getRemindType() {
		return remindType;
	}

	public void setRemindType(int remindType) {
		this.remindType = remindType;
	}

	public int getSequence() {
		return sequence;
	}

	/** The birthday_alarm rows; never null, and callers edit it in place. */
	public List<AnniversaryRecord> getReminders() {
		return reminders;
	}

	public void setReminders(List<AnniversaryRecord> reminders) {
		// Stores a copy, so later edits to the caller's list do not reach the record. Null becomes
		// an empty list, which keeps getReminders never null.
		this.reminders = reminders == null ? new ArrayList<AnniversaryRecord>()
				: new ArrayList<>(reminders);
	}

	@Override
	public BirthdayRecord clone() {
		try {
			BirthdayRecord copy = (BirthdayRecord) super.clone();
			// super.clone copies field references, so the list and each reminder are replaced with
			// copies. created, modified and birthdayTime remain Date objects shared with the
			// original.
			copy.reminders = new ArrayList<>();
			for (AnniversaryRecord r : reminders) {
				copy.reminders.add(r.clone());
			}
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	private static boolean same(Object a, Object b) {
		// Null-safe equality: two nulls are equal, and one null against a value is not.
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof BirthdayRecord)) {
			return false;
		}
		BirthdayRecord other = (BirthdayRecord) o;
		// syncState, created, modified, ownerId, mobile, sex, birthdayTime, remindType and
		// sequence are not compared, so records that differ only there are equal. The reminders
		// need the same order and, per AnniversaryRecord.equals, the same birthdayId and lead for
		// each element.
		return id == other.id && same(uuid, other.uuid) && same(name, other.name)
				&& same(note, other.note) && year == other.year && month == other.month
				&& day == other.day && same(calendarType, other.calendarType)
				&& ignoreYear == other.ignoreYear && type == other.type
				&& openRing == other.openRing && reminders.equals(other.reminders);
	}

	@Override
	public int hashCode() {
		// id is cast to int before the multiply, e.g. id 2 with a null name gives 62. Every input
		// here is also checked by equals, so equal records hash alike.
		return (int) id * 31 + (name == null ? 0 : name.hashCode());
	}
}
