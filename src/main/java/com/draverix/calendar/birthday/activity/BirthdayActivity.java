/*
 * Shows one list of birthdays, memorials or counted-down days, picked by the "item_type" extra,
 * and sends taps to the matching editor, delete or import screen. loadItems filters the
 * BirthdayDatabase records by record type, builds Item rows with a day count and sorts them.
 * refreshList runs that synchronously from onCreate, and LoadTask runs it after a sort change or
 * an update broadcast; both then copy allItems into shownItems, which ListAdapter reads when
 * binding each row. The sort order is kept in the "birthday" preferences under SORT_WAY_KEY and
 * affects only birthday lists.
 */
package com.draverix.calendar.birthday.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draverix.calendar.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import app.calendar.reminder.DateUtils;
import app.weather.LunarDate;

import almanac2.LunarConverter;

import app.feedback.LunarDateUtil;
import app.feedback.PinyinHelper;
import app.feedback.StatusBarUtils;

import app.birthday2.BirthdayDatabase;
import app.birthday2.DaysUntilCalculator;

import app.birthday.BirthdayRecord;

import app.util.BackgroundTask;
import util.StringUtils;

import app.birthday2.BirthdayFormatter;
import app.feedback.EllipsizeUtil;
import app.birthday2.LunarFormatter;

import dialog.ActionSheet;

public class BirthdayActivity extends AppCompatActivity {

    /**
     * List kinds chosen by the "item_type" extra; loadItems matches TYPE_BIRTHDAY, TYPE_MEMORIAL
     * and the remaining case to record types 0, 1 and 2.
     */
    public static final int TYPE_BIRTHDAY = 0;

    public static final int TYPE_MEMORIAL = 1;

    public static final int TYPE_DAYS_MATTER = 2;
    /**
     * No code here compares against this value, so a list of this kind takes the else branch of
     * each type test: it loads type 2 records, sorts by date, opens EditDaysMatterActivity and
     * always shows its count with 还有.
     */
    public static final int TYPE_OTHER = 3;

    /**
     * SharedPreferences file name, opened with mode 0, the private mode value.
     */
    public static final String PREFS_NAME = "birthday";

    public static final String RATE_KEY = "rate";
    /**
     * Holds SORT_BY_DATE or SORT_BY_NAME; a missing entry reads as SORT_BY_DATE.
     */
    public static final String SORT_WAY_KEY = "sortWay";
    public static final int SORT_BY_DATE = 0;
    public static final int SORT_BY_NAME = 1;

    public RelativeLayout noBirthLayout;
    public ListView listView;
    public TextView createButton;

    /**
     * Obtained through BirthdayDatabase.getInstance in onCreate; loadItems reads every record from
     * it on each load.
     */
    public BirthdayDatabase database;

    public int itemType;

    public boolean needsReload = false;

    /**
     * allItems is rebuilt by loadItems, while shownItems is what the adapter reads. The adapter
     * sees new rows only once refreshList or LoadTask.onPostExecute copies allItems over and
     * notifies it.
     */
    public List<Item> shownItems = new ArrayList<Item>();
    public List<Item> allItems = new ArrayList<Item>();

    public ListAdapter adapter;

    public ChangeReceiver changeReceiver = new ChangeReceiver();

    /**
     * Starts a LoadTask each time the update action arrives; onCreate registers it for that one
     * action only.
     */
    public class ChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.draverix.calendar.action.birthday.update")) {
                needsReload = false;
                new LoadTask(context).execute();
            }
        }

    }

    /**
     * One list row. month is zero-based as in Calendar, so converters and LunarFormatter get month
     * + 1. getView skips the calendar conversion, weekday and zodiac when year is zero or less.
     * daysLeft drives both the date sort and the large number: 0 shows as 今天 and 1 as 明天.
     */
    public class Item {

        public long id;
        public String name;
        /**
         * Pinyin of the name from PinyinHelper, compared by nameComparator.
         */
        public String sortKey;
        public int remindType;
        public boolean isLunar;
        public int year;
        public int month;
        public int day;
        public boolean showAge;
        public int daysLeft;
    }

    /**
     * Binds shownItems rows. calendar is shared by all binds: getView sets it to the row's solar
     * date when the year is above zero, and the day count for non-birthday lists reads it later in
     * the same bind.
     */
    public class ListAdapter extends BaseAdapter {

        public Context context;
        public LayoutInflater inflater;
        public Calendar calendar;
        /**
         * Row height in pixels, converted from R.dimen.list_item_height and applied to every row
         * in getView.
         */
        public int itemHeight;


        public ListAdapter(Context context) {
            super();
            this.context = context;
            inflater = LayoutInflater.from(context);
            calendar = Calendar.getInstance();
            itemHeight = (int) context.getResources().getDimension(R.dimen.list_item_height);
        }

        @Override
        public Item getItem(int position) {
            return shownItems.get(position);
        }

        /**
         * Returns the position; itemClickListener reads the record id from the Item itself.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getCount() {
            return shownItems.size();
        }

        /**
         * Builds three texts per row: the date line (stored date, the other calendar's date in
         * parentheses, weekday), the side text (zodiac and constellation for birthdays, passed or
         * remaining days otherwise) and the day count with an age tag. Colours and visibilities
         * are set on each bind because convertView may come from a row styled differently.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // This holder is only kept when a new view is inflated; a recycled view brings its own
            // holder from its tag.
            ViewHolder holder = new ViewHolder();

            if (convertView == null) {

                convertView = inflater.inflate(R.layout.birthday_list_item, null);

                holder.nameView = (TextView) convertView.findViewById(R.id.name);

                holder.alarmView = (ImageView)convertView.findViewById(R.id.alarm);

                holder.birthView = (TextView) convertView.findViewById(R.id.birth);
                holder.otherView = (TextView) convertView.findViewById(R.id.other);

                holder.leftDaysView = (TextView) convertView.findViewById(R.id.left_days);
                holder.ageView = (TextView) convertView.findViewById(R.id.age_text);
                holder.tianView = (TextView) convertView.findViewById(R.id.tian);
                holder.moreView = (TextView) convertView.findViewById(R.id.more_text);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Inflating with a null parent drops the layout's own size, so every row gets the
            // fixed height from the constructor.
            convertView.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, itemHeight));

            Item item = getItem(position);

            String birthValue = "";
            String ageValue;
            String ageTextValue = "";
            String additional = "";
            String week = "";

            // Lunar date: convert to solar so the parenthesised text and the weekday come from the
            // solar calendar. lunarToSolar takes and returns a 1-based month, hence +1 going in
            // and -1 coming out; e.g. stored month 4 goes in as 5, and a returned 6 becomes
            // Calendar month 5.
            if(item.isLunar){
                if (item.year > 0) {
                    int[] cStyleSolarDate = LunarConverter.lunarToSolar(item.year, item.month + 1, item.day);
                    int cSolarYear = cStyleSolarDate[0];
                    int cSolarMonth = cStyleSolarDate[1] - 1;
                    int cSolarDay = cStyleSolarDate[2];

                    // Passing !item.isLunar formats the converted date in the calendar opposite to
                    // the stored one. substring(temp + 1) then drops everything through the first
                    // character of the first R.string.nian match; a text without a match is kept
                    // whole.
                    ageTextValue = BirthdayFormatter.formatDate(context, cSolarYear, cSolarMonth, cSolarDay, !item.isLunar);
                    int temp = ageTextValue.indexOf(context.getResources().getString(R.string.nian));

                    if (temp > -1){
                        ageTextValue = ageTextValue.substring(temp + 1, ageTextValue.length());
                    }

                    calendar.set(cSolarYear, cSolarMonth, cSolarDay);
                    int weekDay = calendar.get(Calendar.DAY_OF_WEEK);
                    week = DateUtils.getWeekdayName(BirthdayActivity.this, weekDay);
                }

                // The main date keeps the stored calendar, giving main + "(" + other + ")" + " | "
                // + weekday, with each extra part added only when it is non-empty.
                birthValue = BirthdayFormatter.formatDate(context, item.year, item.month, item.day, item.isLunar);

                if(ageTextValue != null && !ageTextValue.equals("")){
                    birthValue = birthValue + "(" + ageTextValue + ")";
                }

                if (!StringUtils.isEmpty(week)){
                    birthValue = birthValue + " | " + week;
                }
            }else{
                // Solar date: the lunar counterpart comes from a LunarDate built at 09:00:00.000
                // on that day, then goes through the same formatting and cut as above.
                if(item.year > 0){
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(item.year, item.month, item.day, 9, 0, 0);
                    calendar.set(Calendar.MILLISECOND, 0);
                    LunarDate lunarDate = new LunarDate(calendar);

                    int cYear = lunarDate.getYear();
                    int cMonth = lunarDate.getMonth();
                    int cDay = lunarDate.getDay();

                    ageTextValue = BirthdayFormatter.formatDate(context, cYear, cMonth, cDay, !item.isLunar);
                    int temp = ageTextValue.indexOf(context.getResources().getString(R.string.nian));

                    if (temp > -1){
                        ageTextValue = ageTextValue.substring(temp + 1, ageTextValue.length());
                    }

                    // the adapter's calendar keeps this date for the day count below
                    this.calendar.set(item.year, item.month, item.day);
                    int weekDay = this.calendar.get(Calendar.DAY_OF_WEEK);
                    week = DateUtils.getWeekdayName(BirthdayActivity.this, weekDay);
                }

                birthValue = BirthdayFormatter.formatDate(context, item.year, item.month, item.day, item.isLunar);

                if(ageTextValue != null && !ageTextValue.equals("")){
                    birthValue = birthValue + "(" + ageTextValue + ")";
                }

                if (!StringUtils.isEmpty(week)){
                    birthValue = birthValue + " | " + week;
                }
            }

            // Reset so the birthday branch below starts with empty zodiac and constellation text.
            ageValue = "";
            additional = "";

            holder.birthView.setText(birthValue);

            // Birthdays show zodiac, then constellation, both taken from the solar date. A lunar
            // date is converted again as above; a solar date is used as stored. With year zero or
            // less, a solar date still gets its constellation, while a lunar one gets neither.
            if(itemType == TYPE_BIRTHDAY) {
                if (item.isLunar) {
                    if (item.year > 0) {
                        int[] cStyleSolarDate = LunarConverter.lunarToSolar(item.year, item.month + 1, item.day);
                        int cSolarYear = cStyleSolarDate[0];
                        int cSolarMonth = cStyleSolarDate[1] - 1;
                        int cSolarDay = cStyleSolarDate[2];
                        // getConstellation and getZodiac take a 1-based month, hence cSolarMonth +
                        // 1.
                        int constellationResId = LunarFormatter.getConstellation(cSolarMonth + 1, cSolarDay);

                        additional = context.getString(constellationResId);

                        int zodiacResId = LunarFormatter.getZodiac(context, cSolarYear, cSolarMonth + 1, cSolarDay);
                        ageValue = context.getString(zodiacResId);
                    }
                } else {
                    if (item.year > 0) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.set(item.year, item.month, item.day, 9, 0, 0);
                        calendar.set(Calendar.MILLISECOND, 0);

                        int constellationResId = LunarFormatter.getConstellation(item.month + 1, item.day);
                        additional = context.getString(constellationResId);

                        int zodiacResId = LunarFormatter.getZodiac(context, item.year, item.month + 1, item.day);
                        ageValue = context.getString(zodiacResId);
                    } else {
                        int constellationResId = LunarFormatter.getConstellation(item.month + 1, item.day);
                        additional = context.getString(constellationResId);
                        ageValue = "";
                    }
                }

                // Joins the two: zodiac Z and constellation C give "Z,C". Either one alone is
                // shown without the comma, and two empty texts leave the line empty.
                String s = "";

                if (ageValue != null && !ageValue.equals("")) {
                    s = s + ageValue;
                }

                if (additional != null && !additional.equals("")) {
                    if (s != null && !s.equals("")) {
                        s = s + ",";
                    }

                    s = s + additional;
                }

                holder.otherView.setText(s);

            }else{
                // This is set on every bind for the same recycling reason. It is overridden below
                // only for a date already past.
                holder.otherView.setTextColor(getResources().getColor(R.color.desc_color));

                String s;

                // Counts from the date left in the adapter's calendar to now. Zero gives the
                // same-day text for the list kind. A negative count is shown as remaining days
                // with the sign dropped, e.g. -7 becomes 还有7天. A positive count shows days already
                // passed in the past colour.
                int days = LunarDateUtil.daysBetween(calendar, Calendar.getInstance());

                if(days == 0){
                    s = itemType == BirthdayActivity.TYPE_MEMORIAL ? "纪念日当天" : "倒数日当天";
                }else if(days < 0){
                    s = "还有" + -days + "天";
                }else{
                    s = "已过" + days + "天";
                    holder.otherView.setTextColor(getResources().getColor(R.color.past_desc_color));
                }

                holder.otherView.setText(s);
            }

            // Default colours for every row; only the past days-matter branch below changes them.
            holder.leftDaysView.setTextColor(getResources().getColor(R.color.dayafter_text_color));
            holder.moreView.setTextColor(getResources().getColor(R.color.desc_color));
            holder.nameView.setTextColor(getResources().getColor(R.color.text_color));
            holder.birthView.setTextColor(getResources().getColor(R.color.desc_color));

            // On today and tomorrow a word replaces the number and the unit and prefix views are
            // hidden; any other count shows them again.
            if(item.daysLeft == 0){
                holder.leftDaysView.setText(Html.fromHtml("<big>今天</big>"));
                holder.tianView.setVisibility(View.GONE);
                holder.moreView.setVisibility(View.GONE);
            }else if(item.daysLeft == 1){
                holder.leftDaysView.setText(Html.fromHtml("<big>明天</big>"));
                holder.tianView.setVisibility(View.GONE);
                holder.moreView.setVisibility(View.GONE);
            }else{
                holder.tianView.setVisibility(View.VISIBLE);
                holder.moreView.setVisibility(View.VISIBLE);
                // Only days-matter lists use a signed count. E.g. daysLeft -12 shows 12 with 已过
                // and greys the whole row, while other lists show the count with 还有.
                if(itemType == BirthdayActivity.TYPE_DAYS_MATTER){
                    if(item.daysLeft > 0){
                        holder.leftDaysView.setText(Html.fromHtml("<big><big>" + item.daysLeft +"</big></big>"));
                        holder.moreView.setText("还有");
                    }else{
                        holder.leftDaysView.setText(Html.fromHtml("<big><big>" + -item.daysLeft +"</big></big>"));
                        holder.moreView.setText("已过");
                        holder.leftDaysView.setTextColor(getResources().getColor(R.color.desc_color));
                        holder.moreView.setTextColor(getResources().getColor(R.color.past_desc_color));
                        holder.nameView.setTextColor(getResources().getColor(R.color.desc_color));
                        holder.birthView.setTextColor(getResources().getColor(R.color.past_desc_color));
                    }
                }else {
                    holder.leftDaysView.setText(Html.fromHtml("<big><big>" + item.daysLeft +"</big></big>"));
                    holder.moreView.setText("还有");
                }
            }

            // Birthdays and memorials add an age tag: on the day itself it comes from getAgeResId
            // and getAgeText, on every other day from the descriptive variants. If the text is
            // exactly 生日 or 出生, the trimmed name is shown without ellipsizing and the tag is
            // cleared.
            if(itemType == BirthdayActivity.TYPE_BIRTHDAY || itemType == BirthdayActivity.TYPE_MEMORIAL) {
                if(item.daysLeft == 0){
                    int ageResId = BirthdayFormatter.getAgeResId(context, item.year, item.month, item.day, item.isLunar);
                    ageTextValue = BirthdayFormatter.getAgeText(context, ageResId);
                }else{
                    int ageResId = BirthdayFormatter.getAgeDescResId(context, item.year, item.month, item.day, item.isLunar);
                    ageTextValue = BirthdayFormatter.getAgeDescText(context, ageResId);
                }

                if (!StringUtils.isEmpty(ageTextValue) && (ageTextValue.equals("生日") || ageTextValue.equals("出生"))) {
                    holder.nameView.setText(item.name.trim());
                    holder.ageView.setText("");
                } else {
                    // Memorials reuse the age wording, swapping 周岁 for 周年; the trimmed name is
                    // then shortened by EllipsizeUtil with limit 13 and the tag shown in 【】.
                    if(itemType == BirthdayActivity.TYPE_MEMORIAL && ageTextValue.contains("周岁")){
                        ageTextValue = ageTextValue.replace("周岁", "周年");
                    }
                    String name = EllipsizeUtil.ellipsize(item.name.trim(), 13);
                    holder.nameView.setText(name);
                    holder.ageView.setText("【" + ageTextValue + "】");
                }
            }else{
                holder.nameView.setText(item.name.trim());
            }

            return convertView;
        }

        public class ViewHolder {

            public TextView nameView;
            public ImageView alarmView;
            public TextView birthView;
            public TextView otherView;
            public TextView leftDaysView;
            public TextView ageView;
            public TextView tianView;
            public TextView moreView;
        }
    }

    /**
     * Opens the editor for the list kind as a new entry. "starttime" carries the current time and
     * "isFromBirthdayList" marks the caller; request code 0 is the code onActivityResult checks.
     */
    public OnClickListener createClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            if(itemType == TYPE_BIRTHDAY){
                intent.setClass(BirthdayActivity.this, EditBirthdayActivity.class);
            }else if(itemType == TYPE_MEMORIAL){
                intent.setClass(BirthdayActivity.this, EditMemorialActivity.class);
            }else{
                intent.setClass(BirthdayActivity.this, EditDaysMatterActivity.class);
            }

            intent.putExtra("starttime", Calendar.getInstance().getTimeInMillis());
            intent.putExtra("isFromBirthdayList", true);
            startActivityForResult(intent, 0);
        }
    };

    /**
     * Opens the same editor for an existing row, passing the Item's record id instead of a start
     * time. getItemAtPosition goes through ListAdapter.getItem, so position indexes shownItems.
     */
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
            Item item = (Item) arg0.getItemAtPosition(position);

            Intent intent = new Intent();

            if(itemType == TYPE_BIRTHDAY){
                intent.setClass(BirthdayActivity.this, EditBirthdayActivity.class);
            }else if(itemType == TYPE_MEMORIAL){
                intent.setClass(BirthdayActivity.this, EditMemorialActivity.class);
            }else{
                intent.setClass(BirthdayActivity.this, EditDaysMatterActivity.class);
            }


            intent.putExtra("id", item.id);
            intent.putExtra("isFromBirthdayList", true);
            startActivityForResult(intent, 0);
        }
    };


    /**
     * Sorts ascending by daysLeft with an explicit three-way compare. E.g. rows with 3, 10 and -5
     * sort as -5, 3, 10, so days-matter rows already passed, which carry negative counts, come
     * first.
     */
    public Comparator<Item> dateComparator = new Comparator<Item>() {

        public int compare(Item obj1, Item obj2) {
            int k1 = obj1.daysLeft;
            int k2 = obj2.daysLeft;
            return (k1 == k2) ? 0 : ((k1 > k2) ? 1 : -1);
        }
    };

    /**
     * Orders by pinyin sortKey with String.compareTo, which compares UTF-16 code units, so upper-
     * and lower-case letters are not interleaved.
     */
    public Comparator<Item> nameComparator = new Comparator<Item>() {

        public int compare(Item obj1, Item obj2) {
            String k1 = obj1.sortKey;
            String k2 = obj2.sortKey;
            return k1.compareTo(k2);
        }
    };


    /**
     * Same as createClickListener; onCreate attaches it to the title-bar button and then hides
     * that button.
     */
    public OnClickListener addClickListener = new OnClickListener() {

        @Override
        public void onClick(View arg0) {
            Intent intent = new Intent();
            if(itemType == TYPE_BIRTHDAY){
                intent.setClass(BirthdayActivity.this, EditBirthdayActivity.class);
            }else if(itemType == TYPE_MEMORIAL){
                intent.setClass(BirthdayActivity.this, EditMemorialActivity.class);
            }else{
                intent.setClass(BirthdayActivity.this, EditDaysMatterActivity.class);
            }
            intent.putExtra("starttime", Calendar.getInstance().getTimeInMillis());
            intent.putExtra("isFromBirthdayList", true);
            startActivityForResult(intent, 0);
        }
    };

    /**
     * overridePendingTransition comes right after finish so the given animations replace the
     * default exit transition.
     */
    public OnClickListener backClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
            overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
        }
    };

    /**
     * Marks the stored sort order in the menu's submenu: index 3 gets the check icon for date,
     * index 4 for name, and the other icon is cleared. It does nothing for other list kinds and
     * needs a submenu with at least five items.
     */
    public void updateSortMenu(MenuItem menuItem){
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        int sortWay = settings.getInt(SORT_WAY_KEY, BirthdayActivity.SORT_BY_DATE);

        if(itemType == TYPE_BIRTHDAY){
            if(sortWay == SORT_BY_DATE){
                menuItem.getSubMenu().getItem(4).setIcon(null);
                menuItem.getSubMenu().getItem(3).setIcon(R.drawable.birthday_menu_dialog_sort_checked);
            }else{
                menuItem.getSubMenu().getItem(3).setIcon(null);
                menuItem.getSubMenu().getItem(4).setIcon(R.drawable.birthday_menu_dialog_sort_checked);
            }
        }
    }
    
    /**
     * Rebuilds allItems from every database record, skipping records with day zero or less and
     * records whose type does not match the list kind. Birthdays and memorials take their count
     * from DaysUntilCalculator against today; days-matter rows count to their one stored date. No
     * views are touched, so both LoadTask.doInBackground and refreshList can call it.
     */
    private void loadItems(){
        allItems.clear();

        Calendar today = Calendar.getInstance();

        List<BirthdayRecord> records = database.getAllRecords();
        for (BirthdayRecord record : records) {
            if(itemType == TYPE_BIRTHDAY){
                if(record.getDay() <= 0){
                    continue;
                }

                if(record.getType() != 0){
                    continue;
                }

                Item item = new Item();
                item.id = record.getId();
                item.name = record.getName();
                item.sortKey = PinyinHelper.toPinyin(record.getName());
                item.remindType = record.getRemindType();
                // Calendar type "L", in any letter case, marks a lunar date; any other value is
                // read as solar.
                item.isLunar = record.getCalendarType().equalsIgnoreCase("L");
                item.year = record.getYear();
                item.month = record.getMonth();
                item.day = record.getDay();
                item.showAge = BirthdayFormatter.isShowAge(record);

                DaysUntilCalculator d = new DaysUntilCalculator(this, today, record);

                item.daysLeft = d.getDaysUntil();

                allItems.add(item);
            }else if(itemType == TYPE_MEMORIAL){
                if(record.getDay() <= 0){
                    continue;
                }

                if(record.getType() != 1){
                    continue;
                }

                Item item = new Item();
                item.id = record.getId();
                item.name = record.getName();
                item.sortKey = PinyinHelper.toPinyin(record.getName());
                item.remindType = record.getRemindType();
                item.isLunar = record.getCalendarType().equalsIgnoreCase("L");
                item.year = record.getYear();
                item.month = record.getMonth();
                item.day = record.getDay();
                item.showAge = BirthdayFormatter.isShowAge(record);

                DaysUntilCalculator d = new DaysUntilCalculator(this, today, record);
                item.daysLeft = d.getDaysUntil();

                allItems.add(item);
            }else{
                if(record.getDay() <= 0){
                    continue;
                }

                if(record.getType() != 2){
                    continue;
                }

                Item item = new Item();
                item.id = record.getId();
                item.name = record.getName();
                item.sortKey = PinyinHelper.toPinyin(record.getName());
                item.remindType = record.getRemindType();
                item.isLunar = record.getCalendarType().equalsIgnoreCase("L");
                item.year = record.getYear();
                item.month = record.getMonth();
                item.day = record.getDay();
                item.showAge = BirthdayFormatter.isShowAge(record);

                // Days matter counts to the stored date itself, not to a yearly repeat. A lunar
                // date is first turned into its solar day, with the month shifted to 1-based and
                // back as in getView.
                Calendar calendar = Calendar.getInstance();

                if(!item.isLunar){
                    calendar.set(item.year, item.month, item.day);
                }else{
                    int[] t = LunarConverter.lunarToSolar(item.year, item.month + 1, item.day);
                    calendar.set(t[0], t[1] - 1, t[2]);
                }

                // Counts from now to that day; ListAdapter reads a positive result as days
                // remaining and a negative one as days passed.
                item.daysLeft = LunarDateUtil.daysBetweenDates(new Date(), calendar.getTime());

                allItems.add(item);
            }
        }

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
        int sortWay = settings.getInt(SORT_WAY_KEY, BirthdayActivity.SORT_BY_DATE);

        // Lists of zero or one item are left as built. Birthdays follow the stored sort way, and a
        // value other than the two known ones keeps database order; the other kinds always sort by
        // date. Collections.sort is stable, so rows with equal keys keep database order.
        if(allItems != null && allItems.size() > 1){
            if(itemType == TYPE_BIRTHDAY){
                if(sortWay == SORT_BY_DATE){
                    Collections.sort(allItems, dateComparator);
                }else if(sortWay == SORT_BY_NAME){
                    Collections.sort(allItems, nameComparator);
                }
            }else if(itemType == TYPE_MEMORIAL){
                Collections.sort(allItems, dateComparator);
            }else{
                Collections.sort(allItems, dateComparator);
            }
        }
    }

    /**
     * Synchronous load, used from onCreate: it rebuilds allItems on the calling thread, copies
     * them into shownItems and shows the empty layout when nothing matched. adapter and
     * noBirthLayout must already be set, as onCreate does before calling it.
     */
    private void refreshList(){
        loadItems();
        shownItems.clear();
        shownItems.addAll(allItems);
        adapter.notifyDataSetChanged();

        if (shownItems.size() == 0) {
            noBirthLayout.setVisibility(View.VISIBLE);
        } else {
            noBirthLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Handlers shared by the ActionSheet and the onMenu* methods. The sort actions store the new
     * order with commit(), which returns only after the value is written, so the LoadTask started
     * next reads the new order.
     */
    public ActionSheet.ActionListener menuActions = new ActionSheet.ActionListener() {

        @Override
        public void onSortByName(ActionSheet sheet) {
            SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(SORT_WAY_KEY, SORT_BY_NAME);
            editor.commit();
            new LoadTask(BirthdayActivity.this).execute();
        }

        @Override
        public void onSortByDate(ActionSheet sheet) {
            SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(SORT_WAY_KEY, SORT_BY_DATE);
            editor.commit();
            new LoadTask(BirthdayActivity.this).execute();
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onAdd() {
            Intent intent = new Intent();
            if(itemType == TYPE_BIRTHDAY){
                intent.setClass(BirthdayActivity.this, EditBirthdayActivity.class);
            }else if(itemType == TYPE_MEMORIAL){
                intent.setClass(BirthdayActivity.this, EditMemorialActivity.class);
            }else{
                intent.setClass(BirthdayActivity.this, EditDaysMatterActivity.class);
            }
            intent.putExtra("starttime", Calendar.getInstance().getTimeInMillis());
            intent.putExtra("isFromBirthdayList", true);
            startActivityForResult(intent, 0);
        }

        // Passes the list kind as "item_type" and uses request code 0, the same as the editors.
        @Override
        public void onDelete() {
            Intent intent = new Intent();
            intent.setClass(BirthdayActivity.this, DeleteBirthdayActivity.class);
            intent.putExtra("item_type", itemType);
            startActivityForResult(intent, 0);
        }

        // Import is started without a result, and this list closes with the same animations as the
        // back button.
        @Override
        public void onImport() {
            Intent intent = new Intent();
            intent.setClass(BirthdayActivity.this, ImportTypeActivity.class);
            startActivity(intent);
            finish();
            overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
        }
    };

    public void onMenuAdd(MenuItem item){
        menuActions.onAdd();
    }

    public void onMenuDelete(MenuItem item){
        menuActions.onDelete();
    }

    public void onMenuImport(MenuItem item){
        menuActions.onImport();
    }

    /**
     * The sort handlers never read their ActionSheet argument, so passing null is fine on the menu
     * path.
     */
    public void onMenuSortByName(MenuItem item){
        menuActions.onSortByName(null);
    }

    public void onMenuSortByDate(MenuItem item){
        menuActions.onSortByDate(null);
    }

    /**
     * Only clears needsReload when a screen started with request code 0 returns anything other
     * than RESULT_CANCELED; the list itself reloads through ChangeReceiver or the sort actions,
     * not here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0 && resultCode != Activity.RESULT_CANCELED){
            needsReload = false;
        }
    }

    /**
     * Order matters: the adapter and noBirthLayout are set before refreshList, which uses both.
     * The receiver is registered last, so no broadcast can start a LoadTask before they exist.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.title_bg_color), false);

        setContentView(R.layout.birthday_main);

        database = BirthdayDatabase.getInstance(this);

        // A missing extra opens the birthday list.
        itemType = getIntent().getIntExtra("item_type", BirthdayActivity.TYPE_BIRTHDAY);

        TextView addBtn = (TextView) findViewById(R.id.right_button);
        addBtn.setBackgroundResource(R.drawable.add_schedule_icon);
        addBtn.setOnClickListener(addClickListener);
        addBtn.setVisibility(View.GONE);

        ImageView backBtn = (ImageView) findViewById(R.id.left_button);
        backBtn.setOnClickListener(backClickListener);

        TextView titleTextView = (TextView) findViewById(R.id.title_text);


        if(itemType == TYPE_BIRTHDAY){
            titleTextView.setText(R.string.birthday_list);
        }else if(itemType == TYPE_MEMORIAL){
            titleTextView.setText(R.string.memorial_list);
        }else{
            titleTextView.setText(R.string.daysmatter_list);
        }

        final ImageView helpButton = (ImageView) findViewById(R.id.right_img);
        helpButton.setVisibility(View.GONE);
        helpButton.setBackgroundResource(R.drawable.birthday_help_icon);
        helpButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        listView = (ListView) findViewById(R.id.list);
        listView.setAdapter(null);


        adapter = new ListAdapter(this);
        listView.setAdapter(adapter);

        listView.setDivider(null);
        // Scales 10 by the factor from StatusBarUtils.getDensity; e.g. 2.75 gives 27.5, which the
        // int cast truncates to 27 pixels.
        listView.setDividerHeight((int) (StatusBarUtils.getDensity(this) * 10));
        listView.setOnItemClickListener(itemClickListener);

        createButton = (TextView) findViewById(R.id.create_birthday);
        createButton.setOnClickListener(createClickListener);
        TextView noText = (TextView) findViewById(R.id.no_text);

        if(itemType == TYPE_BIRTHDAY){
            noText.setText("不错过家人、好友生日");
        }else if(itemType == TYPE_MEMORIAL){
            noText.setText("创建纪念日");
        }else{
            noText.setText("创建倒数日");
        }

        // Hidden until a load finds no rows; tapping it opens the editor for a new entry, like the
        // create button.
        noBirthLayout = (RelativeLayout) findViewById(R.id.no_birth_layout);
        noBirthLayout.setVisibility(View.GONE);

        noBirthLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();

                if(itemType == TYPE_BIRTHDAY){
                    intent.setClass(BirthdayActivity.this, EditBirthdayActivity.class);
                    intent.putExtra("starttime", Calendar.getInstance().getTimeInMillis());
                }else if(itemType == TYPE_MEMORIAL){
                    intent.setClass(BirthdayActivity.this, EditMemorialActivity.class);
                    intent.putExtra("starttime", Calendar.getInstance().getTimeInMillis());
                }else{
                    intent.setClass(BirthdayActivity.this, EditDaysMatterActivity.class);
                    intent.putExtra("starttime", Calendar.getInstance().getTimeInMillis());
                }


                intent.putExtra("isFromBirthdayList", true);
                startActivityForResult(intent, 0);
            }
        });
        needsReload = false;

        refreshList();

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.draverix.calendar.action.birthday.update");
        registerReceiver(changeReceiver, filter);
    }

    /**
     * Reload used by ChangeReceiver and the sort actions. doInBackground runs loadItems and
     * returns null because the result is never read. onPostExecute repeats the tail of
     * refreshList: it copies into shownItems, notifies the adapter and toggles the empty layout.
     */
    public class LoadTask extends BackgroundTask<Integer, Integer, Integer> {

        public LoadTask(Context context) {
            super(context);
        }

        @Override
        public Integer doInBackground(Integer... params) {
            loadItems();
            return null;
        }

        @Override
        public void onPostExecute(Integer result) {
            super.onPostExecute(result);

            shownItems.clear();
            shownItems.addAll(allItems);
            adapter.notifyDataSetChanged();

            if (shownItems.size() == 0) {
                noBirthLayout.setVisibility(View.VISIBLE);
            } else {
                noBirthLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Pairs with the registerReceiver call in onCreate, so the receiver is removed before the
     * activity is destroyed.
     */
    @Override
    public void onDestroy() {
        unregisterReceiver(changeReceiver);
        super.onDestroy();
    }
}
