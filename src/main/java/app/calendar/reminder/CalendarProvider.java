/*
 * Answers per-day questions for the calendar: whether a day is a rest or make-up work day, its
 * festival names, its solar term and its description cards. Holiday replies are stored as raw
 * JSON, one per year, in preferences. getReminders parses all of them once into a static map keyed
 * by day, shared by every instance, and loadHolidays and upgrade set that map to null so the next
 * read rebuilds it. Festival lookups use two static month-day tables plus rules for the floating
 * days, and solar terms and extra festivals come from LunarCalendar on each call. Descriptions are
 * found by name, first in the preferences store and then in the bundled database.
 */
package app.calendar.reminder;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.draverix.calendar.fragment.SolarTermFragment;
import com.draverix.calendar.weather.entities.BaseApplication;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import almanac.LunarCalendar;
import app.calendar.net.PostRequestTask;
import app.calendar.net.UrlConfig;
import app.calendar.net.WeatherSection;
import app.prefs.CalendarPrefs;
import app.weather.LunarDate;

/**
 * Holidays, festivals and solar-term labels of a day, and the holiday reminders.
 * <p>
 * The public holidays of a year come from UrlConfig.holidaysUrl through PostRequestTask and are
 * kept in the preferences file calendar_holidays, one reply per year. Descriptions by name come
 * from HolidayLoader's store, else from the bundled HolidayDatabase.
 */
public class CalendarProvider {

    /**
     * Each key is a year written as text and each value is that year's raw reply; getReminders
     * parses every value in the file.
     */
    public static final String PREFS_HOLIDAYS = "calendar_holidays";
    /**
     * Maps a name to its description. saveDescriptions writes it, and findDesc reads it before it
     * tries the database.
     */
    public static final String PREFS_DESC = "calendar_holiday_desc";
    /**
     * The broadcast is sent with the app's own package set, so only this app receives it.
     */
    public static final String ACTION_HOLIDAY_UPDATE = "com.draverix.calendar.action.holiday.update";

    /**
     * A cache shared by all instances; null means it must be rebuilt from preferences on the next
     * read.
     */
    private static Map<String, Reminder> reminders;
    /** The application the cached reminders were read for. */
    private static Context remindersContext;

    /**
     * Keys are zero-padded month and day, e.g. 1 October is "1001"; getSolarFestival builds the
     * same form from a 0-based month.
     */
    private static final Map<String, String> SOLAR_FESTIVALS = new HashMap<>();
    /**
     * Keys use the 1-based lunar month and day; 除夕 is not listed because it depends on the length
     * of the twelfth month, which getLunarFestival checks.
     */
    private static final Map<String, String> LUNAR_FESTIVALS = new HashMap<>();

    static {
        SOLAR_FESTIVALS.put("0101", "元旦");
        SOLAR_FESTIVALS.put("0214", "情人节");
        SOLAR_FESTIVALS.put("0308", "妇女节");
        SOLAR_FESTIVALS.put("0312", "植树节");
        SOLAR_FESTIVALS.put("0315", "消费者日");
        SOLAR_FESTIVALS.put("0401", "愚人节");
        SOLAR_FESTIVALS.put("0501", "劳动节");
        SOLAR_FESTIVALS.put("0504", "青年节");
        SOLAR_FESTIVALS.put("0601", "儿童节");
        SOLAR_FESTIVALS.put("0701", "建党节");
        SOLAR_FESTIVALS.put("0801", "建军节");
        SOLAR_FESTIVALS.put("0910", "教师节");
        SOLAR_FESTIVALS.put("1001", "国庆节");
        SOLAR_FESTIVALS.put("1224", "平安夜");
        SOLAR_FESTIVALS.put("1225", "圣诞节");
        LUNAR_FESTIVALS.put("0101", "春节");
        LUNAR_FESTIVALS.put("0115", "元宵节");
        LUNAR_FESTIVALS.put("0202", "龙抬头");
        LUNAR_FESTIVALS.put("0505", "端午节");
        LUNAR_FESTIVALS.put("0707", "七夕节");
        LUNAR_FESTIVALS.put("0715", "中元节");
        LUNAR_FESTIVALS.put("0815", "中秋节");
        LUNAR_FESTIVALS.put("0909", "重阳节");
        LUNAR_FESTIVALS.put("1208", "腊八节");
        LUNAR_FESTIVALS.put("1223", "小年");
    }

    public CalendarProvider() {
    }

    /**
     * Every lookup uses the application instance rather than a caller's context; the callers treat
     * null as having no context.
     */
    private static Context appContext() {
        return BaseApplication.getInstance();
    }

    /**
     * Produces zero-padded yyyy-MM-dd with a 1-based month, e.g. year 2024, MONTH 0, day 5 gives
     * "2024-01-05". Locale.US keeps the digits ASCII. This string is both the map key and every
     * holiday reminder's note, so sorting the strings sorts by date.
     */
    private static String key(Calendar calendar) {
        return String.format(Locale.US, "%04d-%02d-%02d", calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    // ---- public holidays ----

    /** Every day covered by a stored holiday entry, keyed yyyy-MM-dd. */
    public synchronized Map<String, Reminder> getReminders() {
        Context context = appContext();
        // The map is rebuilt when nothing is cached or when the application context differs from
        // the one it was read for; with no context, an empty map is cached.
        if (reminders == null || remindersContext != context) {
            Map<String, Reminder> map = new HashMap<>();
            if (context != null) {
                SharedPreferences prefs = context.getSharedPreferences(PREFS_HOLIDAYS, Context.MODE_PRIVATE);
                // Every stored year goes into the same map; if two entries cover the same day,
                // whichever getAll yields later wins.
                for (Object json : prefs.getAll().values()) {
                    // String.valueOf turns any non-string stored value into text before it is
                    // parsed.
                    addHolidays(map, String.valueOf(json));
                }
            }
            reminders = map;
            remindersContext = context;
        }
        // Callers receive the cached map itself, not a copy.
        return reminders;
    }

    private static Calendar parseDay(String text) {
        // Only three dash-separated integer parts are accepted, e.g. "2024-10-01". Null input, a
        // wrong part count or a non-numeric part gives null.
        String[] parts = text == null ? new String[0] : text.split("-");
        if (parts.length != 3) {
            return null;
        }
        Calendar day = Calendar.getInstance();
        // clear() drops the current time of day, so the result is midnight and after() comparisons
        // in addHolidays depend on the date alone.
        day.clear();
        try {
            // A Calendar is lenient by default, so an out-of-range date such as "2024-02-30" rolls
            // over to 1 March instead of failing.
            day.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
        } catch (NumberFormatException e) {
            return null;
        }
        return day;
    }

    private static String monthDay(Calendar day) {
        // The month and day are not padded, e.g. 1 October gives "10月1日".
        return (day.get(Calendar.MONTH) + 1) + "月" + day.get(Calendar.DAY_OF_MONTH) + "日";
    }

    /**
     * Adds the days of one year's holiday reply, {"year":y,"holidays":[{name,date,start,end,work[]}]}:
     * each day from start to end maps to a rest entry (type 1; note = start, content = the number of
     * days, tag = the period, category = the make-up work days), each work day to a type 2 entry.
     */
    private static void addHolidays(Map<String, Reminder> map, String json) {
        // A JSON error anywhere stops the rest of the reply, but the days already added stay in
        // the map.
        try {
            JSONArray holidays = new JSONObject(json).getJSONArray("holidays");
            for (int i = 0; i < holidays.length(); i++) {
                JSONObject holiday = holidays.getJSONObject(i);
                String name = holiday.getString("name");
                Calendar start = parseDay(holiday.getString("start"));
                Calendar end = parseDay(holiday.getString("end"));
                // A holiday whose start or end cannot be parsed is skipped, and so are its work
                // days.
                if (start == null || end == null) {
                    continue;
                }
                // optJSONArray gives null when "work" is absent, and the loop condition treats
                // that as an empty list.
                JSONArray work = holiday.optJSONArray("work");
                StringBuilder workText = new StringBuilder();
                for (int j = 0; work != null && j < work.length(); j++) {
                    Calendar workDay = parseDay(work.getString(j));
                    if (workDay == null) {
                        continue;
                    }
                    Reminder workReminder = new Reminder();
                    workReminder.setTitle(name);
                    workReminder.setType(2);
                    workReminder.setNote(key(workDay));
                    workReminder.setContent("1");
                    // Work days are put into the map first, so if a date were both a work day and
                    // inside the period, the rest entry written below would replace it.
                    map.put(key(workDay), workReminder);
                    // Collects the work days as e.g. "9月29日、10月12日", adding the separator only
                    // after the first day.
                    workText.append(workText.length() > 0 ? "、" : "").append(monthDay(workDay));
                }
                Reminder reminder = new Reminder();
                reminder.setTitle(name);
                reminder.setType(1);
                reminder.setNote(key(start));
                reminder.setTag(monthDay(start) + "~" + monthDay(end));
                // Turns the list into e.g. "9月29日、10月12日上班", or "" when the holiday has no work
                // days.
                reminder.setCategory(workText.length() > 0 ? workText + "上班" : "");
                int days = 0;
                // start is cloned so the loop can move forward without changing start, whose key
                // was already used as the note.
                Calendar day = (Calendar) start.clone();
                // The range includes both ends: start 2024-10-01 and end 2024-10-07 map seven keys
                // to this one shared Reminder, and the content becomes "7". An end before the
                // start adds no days and sets the content to "0".
                while (!day.after(end)) {
                    map.put(key(day), reminder);
                    day.add(Calendar.DAY_OF_MONTH, 1);
                    days++;
                }
                // The count is set after the loop on the same object already in the map, so every
                // mapped day sees the final total.
                reminder.setContent(String.valueOf(days));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** The rest periods (type 1) of a year, in date order. */
    public List<Reminder> getHolidays(int year) {
        List<Reminder> list = new ArrayList<>();
        for (Reminder reminder : getReminders().values()) {
            // One Reminder object is mapped to every day of its period, and contains drops the
            // repeats. The year is taken from the note, which is the start day, so a period that
            // crosses into the next year is listed only under its starting year.
            if (reminder.getType() == 1 && reminder.getNote().startsWith(year + "-") && !list.contains(reminder)) {
                list.add(reminder);
            }
        }
        // Sorting the notes as strings gives date order because key() pads every part with zeros.
        Collections.sort(list, (a, b) -> a.getNote().compareTo(b.getNote()));
        return list;
    }

    /** 1 rest day (休), 2 make-up work day (班), 0 neither. */
    public int getDayType(Calendar calendar) {
        Reminder reminder = getReminders().get(key(calendar));
        if (reminder == null) {
            return 0;
        }
        // A stored reminder of any other type counts as neither a rest day nor a work day.
        return reminder.getType() == 1 || reminder.getType() == 2 ? reminder.getType() : 0;
    }

    /**
     * Fetches this year's (or next year's) holidays from UrlConfig.holidaysUrl, stores them and tells
     * the screens with ACTION_HOLIDAY_UPDATE.
     */
    public void loadHolidays(boolean thisYear) {
        final Context context = appContext();
        if (context == null) {
            return;
        }
        // For example, in 2024 a thisYear of false asks for 2025; the same year later becomes the
        // preferences key.
        final int year = Calendar.getInstance().get(Calendar.YEAR) + (thisYear ? 0 : 1);
        new PostRequestTask(context, true, new PostRequestTask.Callback() {
            @Override
            public void onResult(String result) {
                // The reply is first parsed into a throwaway map; a reply that yields no days,
                // whether bad JSON or an empty list, is dropped so the stored year stays as it
                // was.
                Map<String, Reminder> check = new HashMap<>();
                addHolidays(check, result);
                if (check.isEmpty()) {
                    return;
                }
                // commit writes at once, before the cache is cleared and the broadcast is sent, so
                // receivers that call getReminders read the new data.
                context.getSharedPreferences(PREFS_HOLIDAYS, Context.MODE_PRIVATE).edit().putString(String.valueOf(year), result).commit();
                synchronized (CalendarProvider.this) {
                    // Setting the cache to null makes the next getReminders call re-read every
                    // stored year, the new one included.
                    reminders = null;
                }
                context.sendBroadcast(new Intent(ACTION_HOLIDAY_UPDATE).setPackage(context.getPackageName()));
            }

            // An empty reply changes nothing that is stored or cached.
            @Override
            public void onEmpty() {
            }
        }).execute(UrlConfig.holidaysUrl, "{\"year\":" + year + "}");
    }

    /** Drops the stored holidays, descriptions and their ETags, so they are fetched again. */
    public void upgrade() {
        // Clears both preference files, the holiday and description ETags and the description
        // year, then the cache. Holidays and descriptions come back only after they are fetched
        // again.
        Context context = appContext();
        if (context != null) {
            context.getSharedPreferences(PREFS_HOLIDAYS, Context.MODE_PRIVATE).edit().clear().commit();
            context.getSharedPreferences(PREFS_DESC, Context.MODE_PRIVATE).edit().clear().commit();
            CalendarPrefs prefs = new CalendarPrefs(context);
            prefs.setHolEtag("");
            prefs.setHolDescEtag("");
            prefs.setHolDescYear(0);
        }
        synchronized (this) {
            reminders = null;
        }
    }

    // ---- descriptions ----

    /**
     * The description reminder of a holiday, festival or solar term by name. Its time field holds
     * WeatherSection JSON; a solar term's card also holds its three pentads as items (title the
     * pentad, desc its order, value its description). null when the name is unknown.
     */
    public Reminder getReminder(Context context, String name) {
        // Returns null for a missing context, a null or empty name, or a name that neither store
        // describes.
        if (context == null || name == null || name.length() == 0) {
            return null;
        }
        String desc = findDesc(context, name);
        if (desc == null) {
            return null;
        }
        WeatherSection section = new WeatherSection();
        section.setDisplayName(name);
        WeatherSection.WeatherCard card = new WeatherSection.WeatherCard();
        card.setTitle(name);
        ArrayList<String> details = new ArrayList<>();
        details.add(desc);
        card.setDetails(details);
        JSONObject hous = null;
        try {
            // HOU_JSON is parsed on every call. A name with no entry, or JSON that fails to parse,
            // leaves hous null, so the card gets no items, just as for a holiday or festival.
            hous = new JSONObject(SolarTermFragment.HOU_JSON).optJSONObject(name);
        } catch (JSONException e) {
        }
        // The two arrays run in parallel: order[i] is the label for the pentad found under
        // keys[i].
        String[] order = {"一候", "二候", "三候"};
        String[] keys = {"first_hou", "second_hou", "third_hou"};
        for (int i = 0; hous != null && i < keys.length; i++) {
            WeatherSection.WeatherDetailItem item = new WeatherSection.WeatherDetailItem();
            // optString gives "" when the key is missing, so the item then has an empty title and
            // a desc such as "二候 ".
            item.setTitle(hous.optString(keys[i]));
            item.setDesc(order[i] + " " + item.getTitle());
            String houDesc = findDesc(context, item.getTitle());
            // A pentad with no stored description gets "" so that its item is still shown.
            item.setValue(houDesc == null ? "" : houDesc);
            card.getItems().add(item);
        }
        List<WeatherSection.WeatherCard> cards = new ArrayList<>();
        cards.add(card);
        section.setCards(cards);
        Reminder reminder = new Reminder();
        reminder.setTitle(name);
        reminder.setContent(desc);
        // The section is serialized into the time field, so readers must turn it back into a
        // WeatherSection with Gson.
        reminder.setTime(new Gson().toJson(section));
        return reminder;
    }

    /** The description of a name from HolidayLoader's store, else from the bundled HolidayDatabase. */
    private static String findDesc(Context context, String name) {
        // A description in the preferences store wins, and the database is opened only when the
        // store does not have the name.
        String desc = context.getSharedPreferences(PREFS_DESC, Context.MODE_PRIVATE).getString(name, null);
        if (desc == null) {
            HolidayDatabase holidayDatabase = new HolidayDatabase(context);
            SQLiteDatabase db = holidayDatabase.openDatabase();
            // If the bundled database cannot be opened, the name counts as unknown and the result
            // is null.
            if (db == null) {
                return null;
            }
            Cursor cursor = db.query(HolidayDatabase.TABLE_FESTIVAL_DETAIL, new String[]{HolidayDatabase.COLUMN_FESTIVAL_DESC},
                    HolidayDatabase.COLUMN_FESTIVAL_NAME + " = ?", new String[]{name}, null, null, null);
            // Only the first matching row is used.
            if (cursor.moveToFirst()) {
                desc = cursor.getString(0);
            }
            cursor.close();
            // Each database lookup opens and closes the database again, so getReminder for a solar
            // term with three pentads may do this four times.
            holidayDatabase.close();
        }
        return desc;
    }

    /**
     * Stores the descriptions of a reply {"year":y,"descs":[{name,date,desc}]} by name. Returns
     * false when it holds none.
     */
    public static boolean saveDescriptions(Context context, String json) {
        try {
            // A missing "descs" array, or any entry that lacks name or desc, throws and returns
            // false; the editor is committed only after the loop, so nothing is written in that
            // case.
            JSONArray descs = new JSONObject(json).getJSONArray("descs");
            // An empty list returns false and leaves the stored descriptions untouched.
            if (descs.length() == 0) {
                return false;
            }
            SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_DESC, Context.MODE_PRIVATE).edit();
            for (int i = 0; i < descs.length(); i++) {
                JSONObject desc = descs.getJSONObject(i);
                // A repeated name keeps the last description in the reply; names that are not in
                // the reply keep their old values.
                editor.putString(desc.getString("name"), desc.getString("desc"));
            }
            editor.commit();
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    // ---- festivals ----

    /**
     * The solar festival of a day (month 0-based, dayOfWeek as Calendar.DAY_OF_WEEK), including
     * 母亲节 (second Sunday of May), 父亲节 (third Sunday of June) and 感恩节 (fourth Thursday of
     * November). "" when none.
     */
    public String getSolarFestival(int year, int month, int day, int dayOfWeek) {
        // Fixed dates are checked before the weekday rules, e.g. month 9, day 1 builds "1001" and
        // returns 国庆节.
        String name = SOLAR_FESTIVALS.get(String.format(Locale.US, "%02d%02d", month + 1, day));
        if (name != null) {
            return name;
        }
        // week tells which occurrence of that weekday in the month the day is: days 1 to 7 give 1,
        // 8 to 14 give 2, 15 to 21 give 3 and 22 to 28 give 4. For example, a Sunday on 12 May
        // gives week 2, so 母亲节.
        int week = (day - 1) / 7 + 1;
        if (month == 4 && dayOfWeek == Calendar.SUNDAY && week == 2) {
            return "母亲节";
        }
        if (month == 5 && dayOfWeek == Calendar.SUNDAY && week == 3) {
            return "父亲节";
        }
        if (month == 10 && dayOfWeek == Calendar.THURSDAY && week == 4) {
            return "感恩节";
        }
        return "";
    }

    /**
     * The lunar festival of a lunar month (0-based) and day; monthLength makes the last day of the
     * twelfth month 除夕. "" when none.
     */
    public String getLunarFestival(int lunarMonth, int lunarDay, int monthLength) {
        // This is checked before the table so that the last day of the twelfth month (0-based 11)
        // is 除夕 whether that month has 29 or 30 days; monthLength must be that month's real day
        // count.
        if (lunarMonth == 11 && lunarDay == monthLength) {
            return "除夕";
        }
        // The month is shifted to match the 1-based keys, e.g. lunarMonth 7, day 15 builds "0815"
        // and returns 中秋节.
        String name = LUNAR_FESTIVALS.get(String.format(Locale.US, "%02d%02d", lunarMonth + 1, lunarDay));
        return name == null ? "" : name;
    }

    /** The lunar festival of a lunar date; leap months have none. */
    public String getLunarFestival(LunarDate lunarDate) {
        // A leap month repeats a month number, so skipping it keeps a lunar festival from being
        // reported twice in one year.
        if (lunarDate.isLeapMonth()) {
            return "";
        }
        // getMonthDays is given the month plus one; the length it returns drives the 除夕 test.
        int length = LunarDate.getMonthDays(lunarDate.getYear(), lunarDate.getMonth() + 1);
        return getLunarFestival(lunarDate.getMonth(), lunarDate.getDay(), length);
    }

    /** Lunar festival of a solar day in the "true,name" form, "" when none. */
    public String getFestival(Calendar calendar) {
        String name = getLunarFestival(new LunarDate(calendar));
        // "true," marks the name as lunar, matching the form getHolidayInfo uses.
        return name.length() > 0 ? "true," + name : "";
    }

    public String getSolarFestival(Calendar calendar) {
        return getSolarFestival(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.DAY_OF_WEEK));
    }

    /**
     * An alias with no logic of its own; it gives the same result as getSolarFestival.
     */
    public String getSolarLabel(Calendar calendar) {
        return getSolarFestival(calendar);
    }

    /** Other dated festivals (寒食节), "" when none. */
    public String getOtherFestival(Calendar calendar) {
        // A new LunarCalendar and the whole month's map are built on every call, and this day's
        // yyyy-MM-dd key is then looked up in that map; the month is passed 1-based.
        String name = new LunarCalendar(appContext()).getExtraFestivalMap(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1).get(key(calendar));
        return name == null ? "" : name;
    }

    /** Name of the solar term on that day, "" when none. */
    public String getSolarTerm(Calendar calendar) {
        // The month is shifted to 1-based for LunarCalendar; an empty result means no term falls
        // on that day.
        return new LunarCalendar(appContext()).getSolarTermName(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Returns the same value as getSolarTerm; the context argument is not passed on.
     */
    public String getSolarTermLabel(Context context, Calendar calendar) {
        return getSolarTerm(calendar);
    }

    /** The solar term of the day, else the 三伏 or 数九 period that starts on it, else "". */
    public String getSanFuJiuText(Context context, Calendar calendar) {
        String term = getSolarTerm(calendar);
        if (term.length() > 0) {
            return term;
        }
        // Unlike getOtherFestival, this uses the context the caller passes, not the application
        // instance, and it is reached only when the day has no solar term.
        String name = new LunarCalendar(context).getFestivalMap(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1).get(key(calendar));
        return name == null ? "" : name;
    }

    /**
     * Today's festival for the notification as "lunarFlag,name": a lunar festival ("true,..."),
     * else a solar festival, a solar term or a 伏/九 start ("false,..."); "" when none.
     */
    public String getHolidayInfo(Context context, Calendar calendar) {
        // The checks run in a fixed order: lunar festival, then solar festival, then solar term or
        // 伏/九 start, and only the first found is returned. For example, a day that is both 中秋节 and
        // 国庆节 gives "true,中秋节".
        String lunar = getLunarFestival(new LunarDate(calendar));
        if (lunar.length() > 0) {
            return "true," + lunar;
        }
        String solar = getSolarFestival(calendar);
        if (solar.length() > 0) {
            return "false," + solar;
        }
        String other = getSanFuJiuText(context, calendar);
        if (other.length() > 0) {
            return "false," + other;
        }
        return "";
    }
}
