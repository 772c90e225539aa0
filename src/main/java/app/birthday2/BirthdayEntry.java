/*
 * Holds one candidate birthday as plain public fields, with no behaviour or checks; the code that
 * fills it decides every value.
 */
package app.birthday2;

/**
 * One birthday read from contacts or schedules, before it is imported. month is 0-based.
 */
public class BirthdayEntry {
    public String name;
    public int type;
    public int year;
    public int month;
    public int day;
    public int sex;
    public boolean lunar;
    public boolean selected;
    public boolean duplicate;
}
