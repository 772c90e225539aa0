/*
 * Lists the user's records of one kind (friends' birthdays, other anniversaries or countdown days,
 * picked by the item_type extra) and lets the user tick rows and delete them in one batch.
 * onCreate builds the title bar, select buttons and list, then LoadTask reads every record from
 * BirthdayDatabase, keeps those of the chosen kind, sorts them and copies them into the shared
 * items list that BirthdayListAdapter renders. Row clicks and the select buttons flip
 * BirthdayItem.selected and refresh the count hint. The title bar's delete button asks for
 * confirmation and runs DeleteTask, which removes each ticked record and finishes with result code
 * 3; leaving any other way returns RESULT_CANCELED, set before loading starts.
 */
package com.draverix.calendar.birthday.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.draverix.calendar.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import almanac2.LunarConverter;
import app.birthday2.BirthdayDatabase;
import app.birthday2.DaysUntilCalculator;
import app.util.BackgroundTask;
import dialog.CustomDialog;
import app.birthday2.BirthdayFormatter;
import app.feedback.EllipsizeUtil;
import app.birthday2.LunarFormatter;
import app.weather.LunarDate;
import app.birthday.BirthdayRecord;
import app.feedback.LunarDateUtil;
import app.feedback.PinyinHelper;
import app.feedback.StatusBarUtils;

/**
 * 功能：生日-批量删除
 */
public class DeleteBirthdayActivity extends AppCompatActivity {

    /**
     * Its adapter stays null until the first LoadTask completes, which is why the select-button
     * handlers null-check getAdapter().
     */
    public ListView listView;
    /**
     * Rows the adapter draws, and where the selection lives; LoadTask clears and refills this same
     * list rather than replacing it, so the adapter and the listeners always read one instance.
     */
    public List<BirthdayItem> items = new ArrayList<>();
    /**
     * State of the select-all button: true after a press that ticked every row, false after the
     * next press, which inverted every row.
     */
    public boolean allSelected = false;
    public BirthdayDatabase database;
    public TextView selectHint;
    public int itemType = 0;//0是“友友生日”，1是“其他纪念日”，2是“倒数日”
    /**
     * Number of ticked rows captured when delete is pressed, then read back to fill the
     * confirmation message.
     */
    public int deleteCount;

    /**
     * These static accessors let the inner tasks, listeners and adapter reach the activity's
     * fields and private methods through an explicit activity argument.
     */
    public static int getDeleteCount(DeleteBirthdayActivity activity) {
        return activity.deleteCount;
    }

    /**
     * Returns the value it stored, so a caller can assign and use it in one expression.
     */
    public static int setDeleteCount(DeleteBirthdayActivity activity, int deleteCount) {
        activity.deleteCount = deleteCount;
        return deleteCount;
    }

    public static int getCheckedCount(DeleteBirthdayActivity activity) {
        return activity.countChecked();
    }

    public static List getItems(DeleteBirthdayActivity activity) {
        return activity.items;
    }

    public static void updateSelectCount(DeleteBirthdayActivity activity, int deleteCount) {
        activity.updateSelectHint(deleteCount);
    }

    public static ListView getListView(DeleteBirthdayActivity activity) {
        return activity.listView;
    }

    public static BirthdayDatabase getDatabase(DeleteBirthdayActivity activity) {
        return activity.database;
    }

    public static void deleteSelected(DeleteBirthdayActivity activity) {
        activity.deleteSelectedFromDb();
    }

    /**
     * Issues one database delete per ticked row, keyed by birthdayId; unticked rows are left
     * alone. It runs from DeleteTask.doInBackground, and the delete button only starts that task
     * when at least one row is ticked.
     */
    private void deleteSelectedFromDb() {
        for (BirthdayItem item : items) {
            if (item.selected) {
                database.delete(item.birthdayId);
            }
        }
    }

    /**
     * Scans the whole list on each call; an empty list or no ticks gives 0, which makes the delete
     * button show a toast instead of the dialog.
     */
    private int countChecked() {
        int count = 0;
        for (BirthdayItem item : items) {
            if (item.selected) {
                count++;
            }
        }
        return count;
    }

    private void initData() {
        // Marks the result as cancelled up front, so finishing with the back arrow or back key
        // reports no change; only DeleteTask replaces it, with 3.
        setResult(Activity.RESULT_CANCELED);
        database = BirthdayDatabase.getInstance(DeleteBirthdayActivity.this);
        // The list stays empty until this task's onPostExecute copies the rows in and attaches the
        // adapter.
        DeleteBirthdayActivity.LoadTask task = new DeleteBirthdayActivity.LoadTask(this);
        task.execute();
    }

    private void initList() {
        listView = (ListView) findViewById(R.id.delete_list);
        listView.setClickable(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                StatService.onEvent(DeleteBirthdayActivity.this, "DeleteBirthdayActivity", "选择删除项");
                // The cast holds because LoadTask only ever installs a BirthdayListAdapter, and no
                // row can be clicked before it does.
                DeleteBirthdayActivity.BirthdayListAdapter adapter = (DeleteBirthdayActivity.BirthdayListAdapter) adapterView.getAdapter();
                DeleteBirthdayActivity.BirthdayItem item = (DeleteBirthdayActivity.BirthdayItem) adapter.getItem(i);
                // Toggles this row, then recounts every row instead of adjusting by one, so the
                // hint always matches the list.
                item.selected = !item.selected;
                int num = 0;
                for (DeleteBirthdayActivity.BirthdayItem b : (List<DeleteBirthdayActivity.BirthdayItem>) getItems(DeleteBirthdayActivity.this)) {
                    if (b.selected) {
                        num++;
                    }
                }
                updateSelectCount(DeleteBirthdayActivity.this, num);
                adapter.notifyDataSetChanged();
            }
        });
        listView.setDivider(null);
        // A cache colour hint of 0 is transparent, so no solid colour is drawn behind the rows
        // while scrolling.
        listView.setCacheColorHint(0);
    }

    private void initSelectButtons() {
        selectHint = (TextView) findViewById(R.id.select_hint);
        // Shows a count of 0 before any data has loaded.
        updateSelectHint(0);
        final Button selectAllButton = (Button) findViewById(R.id.select_all);
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // One press ticks every row; the next press inverts each row instead of clearing
                // it. Example: three rows, press once and all three are ticked with hint 3; untick
                // one by hand; press again and only that row ends up ticked, with hint 1.
                allSelected = !allSelected;
                if (allSelected) {
                    selectAllButton.setText(R.string.birthday_reverse_select);
                    StatService.onEvent(DeleteBirthdayActivity.this, "DeleteBirthdayActivity", "选择全部");
                    int count = 0;
                    for (DeleteBirthdayActivity.BirthdayItem i : (List<DeleteBirthdayActivity.BirthdayItem>) getItems(DeleteBirthdayActivity.this)) {
                        i.selected = true;
                        // Every row is ticked here, so count ends equal to the list size.
                        count++;
                    }
                    updateSelectCount(DeleteBirthdayActivity.this, count);
                    DeleteBirthdayActivity.BirthdayListAdapter adapter = (DeleteBirthdayActivity.BirthdayListAdapter) getListView(DeleteBirthdayActivity.this).getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    StatService.onEvent(DeleteBirthdayActivity.this, "DeleteBirthdayActivity", "反选");

                    selectAllButton.setText(R.string.birthday_select_all);
                    int num = 0;
                    for (DeleteBirthdayActivity.BirthdayItem i : (List<DeleteBirthdayActivity.BirthdayItem>) getItems(DeleteBirthdayActivity.this)) {
                        // Stores the inverted value and keeps it in b, so only rows that end up
                        // ticked are counted.
                        boolean b = i.selected = !i.selected;
                        if (b) {
                            num++;
                        }
                    }
                    updateSelectCount(DeleteBirthdayActivity.this, num);
                    DeleteBirthdayActivity.BirthdayListAdapter adapter = (DeleteBirthdayActivity.BirthdayListAdapter) getListView(DeleteBirthdayActivity.this).getAdapter();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });
        Button reverseButton = (Button) findViewById(R.id.select_reverse);
        // This separate invert button is hidden, but its listener is still attached; the
        // select-all button's second press does the same inversion.
        reverseButton.setVisibility(View.GONE);
        reverseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatService.onEvent(DeleteBirthdayActivity.this, "DeleteBirthdayActivity", "反选");

                int num = 0;
                for (DeleteBirthdayActivity.BirthdayItem i : (List<DeleteBirthdayActivity.BirthdayItem>) getItems(DeleteBirthdayActivity.this)) {
                    boolean b = i.selected = !i.selected;
                    if (b) {
                        num++;
                    }
                }
                updateSelectCount(DeleteBirthdayActivity.this, num);

                DeleteBirthdayActivity.BirthdayListAdapter adapter = (DeleteBirthdayActivity.BirthdayListAdapter) getListView(DeleteBirthdayActivity.this).getAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void initTitleBar() {
        TextView titleText = (TextView) findViewById(R.id.title_text);
        // Any itemType other than 0 or 1 is handled as countdown days, here and in every other
        // branch on itemType in this class.
        if (itemType == 0) {
            titleText.setText(R.string.birthday_delete_birthday2);
        } else if (itemType == 1) {
            titleText.setText(R.string.memorial_delete_memorial2);
        } else {
            titleText.setText(R.string.daysmatter_delete_daysmatter2);
        }

        ImageView leftButton = (ImageView) findViewById(R.id.left_button);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatService.onEvent(DeleteBirthdayActivity.this, "DeleteBirthdayActivity", "回退");

                // Finishes with the RESULT_CANCELED set in initData.
                finish();
            }
        });

        TextView rightButton = (TextView) findViewById(R.id.right_button);
        rightButton.setText("删除");
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatService.onEvent(DeleteBirthdayActivity.this, "DeleteBirthdayActivity", "删除");

                // Counted again on every press, because rows may have been toggled since the last
                // attempt.
                deleteCount = getCheckedCount(DeleteBirthdayActivity.this);
                if (deleteCount > 0) {
                    CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(DeleteBirthdayActivity.this);
                    if (itemType == 0) {
                        // The confirmation string is a format whose argument is the number of rows
                        // to delete.
                        builder.setMessage(String.format(getString(R.string.birthday_delete_confirm), getDeleteCount(DeleteBirthdayActivity.this)));
                    } else if (itemType == 1) {
                        builder.setMessage(String.format(getString(R.string.memorial_delete_confirm), getDeleteCount(DeleteBirthdayActivity.this)));
                    } else {
                        builder.setMessage(String.format(getString(R.string.daysmatter_delete_confirm), getDeleteCount(DeleteBirthdayActivity.this)));

                    }
                    builder.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            StatService.onEvent(DeleteBirthdayActivity.this, "DeleteBirthdayActivity", "确认删除");

                            // DeleteTask finishes the activity when it is done, so the list is not
                            // refreshed here.
                            DeleteBirthdayActivity.DeleteTask task = new DeleteBirthdayActivity.DeleteTask(DeleteBirthdayActivity.this);
                            task.execute();
                        }
                    }).setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelling only records the event; the dialog closes and the ticks
                            // are kept.
                            StatService.onEvent(DeleteBirthdayActivity.this, "DeleteBirthdayActivity", "取消删除");

                        }
                    }).create().show();
                } else {
                    // With nothing ticked, a toast for the current kind replaces the dialog.
                    if (itemType == 0) {
                        Toast.makeText(DeleteBirthdayActivity.this, R.string.birthday_delete_no_select, Toast.LENGTH_LONG).show();
                    } else if (itemType == 1) {
                        Toast.makeText(DeleteBirthdayActivity.this, R.string.memorial_delete_no_select, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(DeleteBirthdayActivity.this, R.string.daysmatter_delete_no_select, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * Views are built before data is loaded, because LoadTask's onPostExecute reads listView,
     * which initList sets.
     */
    private void initViews() {
        initTitleBar();
        initSelectButtons();
        initList();
    }

    /**
     * Builds the hint for the current kind, then colours the count red. The span starts at the
     * first place the count's digits occur and ends one character past them; e.g. count 12 found
     * at index 3 gives start 3 and end 3 + 2 + 1 = 6, covering the two digits and the character
     * after them.
     */
    private void updateSelectHint(int count) {
        String str;
        if (itemType == 0) {
            str = String.format(getString(R.string.birthday_select_birthday), count);
        } else if (itemType == 1) {
            str = String.format(getString(R.string.memorial_select_memorial), count);
        } else {
            str = String.format(getString(R.string.daysmatter_select_daysmatter), count);

        }

        int start = str.indexOf("" + count);
        int end = start + ("" + count).length() + 1;
        SpannableStringBuilder style = new SpannableStringBuilder(str);
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#dc3c3c")), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        selectHint.setText(style);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.birthday_delete);
        StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.main_color));

        // Kind of record to manage; 0 (friends' birthdays) when the extra is absent.
        itemType = getIntent().getIntExtra("item_type", 0);
        initViews();
        initData();
    }

    public class DeleteTask extends BackgroundTask<Integer, Integer, Integer> {

        public DeleteTask(Context context) {
            super(context);
            // Gives the task the deleting text as its message.
            setMessage(R.string.birthday_deleting);
        }

        @Override
        public Integer doInBackground(Integer... params) {
            // Deletes every ticked row's record; null is returned because nothing is passed on to
            // onPostExecute.
            DeleteBirthdayActivity.deleteSelected(DeleteBirthdayActivity.this);
            return null;
        }

        @Override
        public void onPostExecute(Integer integer) {
            super.onPostExecute(integer);

            // The caller receives result code 3 instead of RESULT_CANCELED only after a confirmed
            // deletion has run.
            DeleteBirthdayActivity.this.setResult(3);
            DeleteBirthdayActivity.this.finish();
        }
    }

    public class LoadTask extends BackgroundTask<Integer, Integer, Integer> {
        /**
         * Filled in doInBackground and copied into the activity's list only in onPostExecute, so
         * the adapter never reads a half-built list.
         */
        public List<BirthdayItem> items = new ArrayList<BirthdayItem>();

        public LoadTask(Context context) {
            super(context);
            setMessage(R.string.birthday_loading);
        }

        @Override
        public Integer doInBackground(Integer... params) {
            // Cleared first, so running the same task again cannot append duplicate rows.
            items.clear();
            // One shared now, so every row's daysToNext is measured from the same instant.
            final Calendar now = Calendar.getInstance();
            List<BirthdayRecord> records = getDatabase(DeleteBirthdayActivity.this).getAllRecords();
            for (BirthdayRecord record : records) {
                // Keeps records whose type equals itemType and whose day is above 0; a day of 0 or
                // less is skipped. The three branches build each item the same way.
                if (itemType == 0) {
                    if (record.getDay() > 0 && record.getType() == 0) {
                        BirthdayItem item = new BirthdayItem();
                        item.birthdayId = record.getId();
                        item.name = record.getName();
                        item.namePinyin = PinyinHelper.toPinyin(record.getName());
                        item.sequence = record.getSequence();
                        // A calendar type of "L", in either case, marks a lunar date; any other
                        // value is treated as solar.
                        item.lunar = record.getCalendarType().equalsIgnoreCase("L");
                        item.year = record.getYear();
                        item.month = record.getMonth();
                        item.day = record.getDay();
                        item.selected = false;

                        DaysUntilCalculator calculator = new DaysUntilCalculator(DeleteBirthdayActivity.this, now, record);
                        // daysToNext comes from DaysUntilCalculator for this record, measured
                        // against now.
                        item.daysToNext = calculator.getDaysUntil();
                        items.add(item);
                    }
                } else if (itemType == 1) {
                    if (record.getDay() > 0 && record.getType() == 1) {
                        BirthdayItem item = new BirthdayItem();
                        item.birthdayId = record.getId();
                        item.name = record.getName();
                        item.namePinyin = PinyinHelper.toPinyin(record.getName());
                        item.sequence = record.getSequence();
                        item.lunar = record.getCalendarType().equalsIgnoreCase("L");
                        item.year = record.getYear();
                        item.month = record.getMonth();
                        item.day = record.getDay();
                        item.selected = false;

                        DaysUntilCalculator calculator = new DaysUntilCalculator(DeleteBirthdayActivity.this, now, record);
                        item.daysToNext = calculator.getDaysUntil();
                        items.add(item);
                    }
                } else {
                    if (record.getDay() > 0 && record.getType() == 2) {
                        BirthdayItem item = new BirthdayItem();
                        item.birthdayId = record.getId();
                        item.name = record.getName();
                        item.namePinyin = PinyinHelper.toPinyin(record.getName());
                        item.sequence = record.getSequence();
                        item.lunar = record.getCalendarType().equalsIgnoreCase("L");
                        item.year = record.getYear();
                        item.month = record.getMonth();
                        item.day = record.getDay();
                        item.selected = false;

                        DaysUntilCalculator calculator = new DaysUntilCalculator(DeleteBirthdayActivity.this, now, record);
                        item.daysToNext = calculator.getDaysUntil();
                        items.add(item);
                    }
                }
            }
            SharedPreferences sp = DeleteBirthdayActivity.this.getSharedPreferences("birthday", Context.MODE_PRIVATE);
            // For birthdays, sortWay 0 (also the default) orders by days to the next occurrence, 1
            // by the name's pinyin, and any other value keeps the order the database returned. The
            // other kinds are always ordered by days.
            int sortWay = sp.getInt("sortWay", 0);
            if (itemType == 0) {
                if (sortWay == 0) {
                    Collections.sort(items, byDaysComparator);
                } else if (sortWay == 1) {
                    Collections.sort(items, byNameComparator);
                }
            } else {
                Collections.sort(items, byDaysComparator);
            }

            return null;
        }

        @Override
        public void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // Clearing and refilling keeps the list object the adapter already reads.
            getItems(DeleteBirthdayActivity.this).clear();
            getItems(DeleteBirthdayActivity.this).addAll(items);

            ListAdapter adapter = getListView(DeleteBirthdayActivity.this).getAdapter();
            BirthdayListAdapter baseAdapter;
            // The adapter is created on the first load and reused afterwards; notifyDataSetChanged
            // redraws the rows in both cases.
            if (adapter == null) {
                baseAdapter = new BirthdayListAdapter(DeleteBirthdayActivity.this);
                getListView(DeleteBirthdayActivity.this).setAdapter(baseAdapter);
            } else {
                baseAdapter = (BirthdayListAdapter) adapter;
            }
            baseAdapter.notifyDataSetChanged();
        }

        public Comparator<BirthdayItem> byDaysComparator = new Comparator<BirthdayItem>() {

            @Override
            public int compare(BirthdayItem lhs, BirthdayItem rhs) {
                // Sorts by daysToNext, fewest days first; e.g. 3 against 10 gives -7, so the 3-day
                // row comes first.
                return lhs.daysToNext - rhs.daysToNext;
            }

        };

        public Comparator<BirthdayItem> byNameComparator = new Comparator<BirthdayItem>() {

            @Override
            public int compare(BirthdayItem lhs, BirthdayItem rhs) {
                String pinyin1 = lhs.namePinyin;
                String pinyin2 = rhs.namePinyin;
                // String.compareTo orders by character code, so the comparison is case-sensitive.
                return pinyin1.compareTo(pinyin2);
            }

        };
    }

    /**
     * Row model copied from a BirthdayRecord. month is zero-based, as with Calendar; a year of 0
     * or less makes the row skip the converted date and the zodiac.
     */
    public class BirthdayItem {
        public long birthdayId;
        public String name;
        public String namePinyin;
        public int sequence;
        public boolean lunar;
        public int year;
        public int month;
        public int day;
        public int daysToNext;//距离下次过生日的天数
        /**
         * Whether the row is ticked for deletion; starts false and is flipped by row clicks and
         * the select buttons.
         */
        public boolean selected;
    }

    public class BirthdayListAdapter extends BaseAdapter {

        public Context context;
        public LayoutInflater inflater;
        /**
         * Scratch calendar reused across rows: getView sets it to the row's solar date only when
         * year is above 0, and anniversary and countdown rows measure days from it to now.
         */
        public Calendar calendar;

        public BirthdayListAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            calendar = Calendar.getInstance();
        }

        @Override
        public int getCount() {
            return getItems(DeleteBirthdayActivity.this).size();
        }

        @Override
        public BirthdayItem getItem(int i) {
            return (BirthdayItem) getItems(DeleteBirthdayActivity.this).get(i);
        }

        @Override
        public long getItemId(int i) {
            // Row position doubles as the id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            DeleteBirthdayActivity.BirthdayListAdapter.ViewHolder vh;
            // A new row view is inflated once and its child views are cached in the tag; a
            // recycled view reuses them.
            if (view == null) {
                view = inflater.inflate(R.layout.birthday_delete_list_item, null);
                vh = new DeleteBirthdayActivity.BirthdayListAdapter.ViewHolder();
                vh.selectIcon = (ImageView) view.findViewById(R.id.select);
                vh.nameView = (TextView) view.findViewById(R.id.name);
                vh.alarmIcon = (ImageView) view.findViewById(R.id.alarm);
                vh.birthView = (TextView) view.findViewById(R.id.birth);
                vh.otherView = (TextView) view.findViewById(R.id.other);

                view.setTag(vh);
            } else {
                vh = (DeleteBirthdayActivity.BirthdayListAdapter.ViewHolder) view.getTag();
            }
            DeleteBirthdayActivity.BirthdayItem item = getItem(i);
            if (item != null) {
                if (item.selected) {
                    vh.selectIcon.setBackgroundResource(R.drawable.birthday_friend_selected2);
                } else {
                    vh.selectIcon.setBackgroundResource(R.drawable.birthday_friend_unselected);
                }

                // Background is chosen by position: a lone row, the first row, the last row and
                // any middle row each get their own drawable.
                if (getCount() == 1) {
                    view.setBackgroundResource(R.drawable.birthday_list_item_bg);
                } else if (i == 0) {
                    view.setBackgroundResource(R.drawable.birthday_list_item_top_bg);
                } else if (i == getItems(DeleteBirthdayActivity.this).size() - 1) {
                    view.setBackgroundResource(R.drawable.birthday_list_item_bottom_bg);
                } else {
                    view.setBackgroundResource(R.drawable.birthday_list_item_mid_bg);
                }

                // The name is trimmed, then shortened by EllipsizeUtil with a limit of 10.
                vh.nameView.setText(EllipsizeUtil.ellipsize(item.name.trim(), 10));
                String subDate = "";
                String date = "";
                if (item.lunar) {
                    if (item.year > 0) {
                        // The converter takes and returns a one-based month, while item.month is
                        // zero-based; e.g. item.month 0 goes in as 1, and a returned month of 2
                        // becomes 1 (February) for Calendar and the formatter.
                        int[] solar = LunarConverter.lunarToSolar(item.year, item.month + 1, item.day);
                        int year = solar[0];
                        int month = solar[1] - 1;
                        int day = solar[2];
                        subDate = BirthdayFormatter.formatDate(context, year, month, day, !item.lunar);
                        calendar.set(year, month, day);
                    }

                    // The date is shown in the record's own calendar, with the converted date
                    // appended in brackets when one was made.
                    date = BirthdayFormatter.formatDate(context, item.year, item.month, item.day, item.lunar);
                    if (subDate != null && !subDate.equals("")) {
                        date += "(" + subDate + ")";
                    }
                } else {
                    if (item.year > 0) {
                        Calendar c = Calendar.getInstance();
                        // 9:00:00.000 gives the Calendar a fixed time of day before LunarDate
                        // converts it.
                        c.set(item.year, item.month, item.day, 9, 0, 0);
                        c.set(Calendar.MILLISECOND, 0);
                        LunarDate lunar = new LunarDate(c);
                        int year = lunar.getYear();
                        int month = lunar.getMonth();
                        int day = lunar.getDay();
                        subDate = BirthdayFormatter.formatDate(context, year, month, day, !item.lunar);
                        calendar.set(item.year, item.month, item.day);
                    }
                    // Solar records get the same pattern: the solar date first, then the lunar
                    // equivalent in brackets when the year is known.
                    date = BirthdayFormatter.formatDate(context, item.year, item.month, item.day, item.lunar);
                    if (subDate != null && !subDate.equals("")) {
                        date += "(" + subDate + ")";
                    }
                }

                vh.birthView.setText(date);

                // Birthdays show zodiac and constellation; the other kinds show a day count from
                // the row's date to now.
                if (itemType == 0) {
                    String other;
                    String zodiac = "";
                    String constellation = "";
                    if (item.lunar) {
                        if (item.year > 0) {
                            int[] solar = LunarConverter.lunarToSolar(item.year, item.month + 1, item.day);
                            int year = solar[0];
                            int month = solar[1] - 1;
                            int day = solar[2];
                            // Constellation is taken from the converted solar date (month made
                            // one-based again), and zodiac from the solar year, month and day.
                            int constellationRes = LunarFormatter.getConstellation(month + 1, day);
                            constellation = context.getString(constellationRes);
                            int zodiacRes = LunarFormatter.getZodiac(context, year, month + 1, day);
                            zodiac = context.getString(zodiacRes);
                        }
                    } else if (item.year > 0) {
                        Calendar c = Calendar.getInstance();
                        c.set(item.year, item.month, item.day, 9, 0, 0);
                        c.set(Calendar.MILLISECOND, 0);

                        int constellationRes = LunarFormatter.getConstellation(item.month + 1, item.day);
                        constellation = context.getString(constellationRes);
                        int zodiacRes = LunarFormatter.getZodiac(context, item.year, item.month + 1, item.day);
                        zodiac = context.getString(zodiacRes);
                    } else {
                        // Without a year only the constellation can be given, from month and day
                        // alone.
                        int constellationRes = LunarFormatter.getConstellation(item.month + 1, item.day);
                        constellation = context.getString(constellationRes);
                    }
                    other = "";
                    if (zodiac != null && !zodiac.equals("")) {
                        other += zodiac;
                    }
                    if (constellation != null && !constellation.equals("")) {
                        // A comma is added only when a zodiac is already there; e.g. both known
                        // gives "zodiac,constellation", and only a constellation gives it alone.
                        if (other != null && !other.equals("")) {
                            other += ",";
                        }
                        other += constellation;
                    }
                    vh.otherView.setText(other);
                } else {
                    // A result of 0 shows the day-of text for an anniversary or a countdown; any
                    // other value reads "already N days".
                    int days = LunarDateUtil.daysBetween(calendar, Calendar.getInstance());
                    String other;
                    if (days == 0) {
                        if (itemType == 1) {
                            other = "纪念日当天";
                        } else {
                            other = "倒数日当天";

                        }
                    } else {
                        other = "已经有" + days + "天";
                    }
                    vh.otherView.setText(other);
                }
            }
            return view;
        }

        public class ViewHolder {
            public ImageView selectIcon;
            public TextView nameView;
            public ImageView alarmIcon;
            public TextView birthView;
            public TextView otherView;
        }

    }
}
