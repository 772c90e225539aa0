/*
 * Lets the user pick reminder offsets, in minutes before a schedule, from a grid of tiles and
 * hands the chosen list back to the calling screen. onCreate reads the current offsets, the
 * all-day and group flags and the schedule from the intent extras, then setupViews wires a
 * GroupGridView to the inner GridAdapter. Taps edit the shared selectedAlarms list, re-sort it,
 * make the adapter rebuild its tiles from that list, and redraw the per-alarm time rows in
 * updateAlarmDesc. The confirm button stays disabled until markEdited runs and returns the list
 * under KEY_ALARMS, while the cancel button and the back key ask before discarding edits.
 */
package com.draverix.calendar.schedule;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.draverix.calendar.R;
import com.draverix.calendar.ScheduleAlertSetup;
import com.draverix.calendar.scheduledata.entities.Schedule;
import com.draverix.calendar.view.GroupGridView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.calendar.reminder.AlarmScheduler;
import app.calendar.reminder.DateUtils;
import app.calendar.reminder.ReminderOptions;
import app.list.AlarmPickerDialog;
import dialog.MessageDialog;
import app.feedback.ScreenHelper;
import app.feedback.StatusBarUtils;
import app.prefs.AlarmPrefs;
import app.prefs.GuidePrefs;
import util.StringUtils;

public class ScheduleAlarmActivity extends android.support.v7.app.AppCompatActivity {
    public GroupGridView gridView;
    public TextView leftText;
    public TextView rightText;
    public ReminderOptions alarmHelper;
    /**
     * Selected reminder offsets in minutes, shared by the click handler, GridAdapter and
     * updateAlarmDesc; after each change it is re-sorted with alarmHelper.sortMinutes.
     */
    public ArrayList<Integer> selectedAlarms = new ArrayList<Integer>();
    public boolean allDay;
    public Schedule schedule;
    public String title;
    public String alarmHint;
    /**
     * Set once by markEdited; it decides whether cancelling asks for confirmation.
     */
    public boolean edited = false;
    public boolean[] selectedFlags;
    public boolean isGroup = false;
    /**
     * Request code for the all-day default time screen, checked in onActivityResult.
     */
    public final static int REQUEST_SETUP_ALARM = 1;
    /**
     * Extra key used both for the incoming offsets and for the list returned with RESULT_OK.
     */
    public final static String KEY_ALARMS = "alarms";
    public final static String KEY_ALL_DAY = "allday";
    public final static String KEY_SCHEDULE = "schedule";
    public final static String KEY_TITLE = "title";
    public final static String KEY_ALARM_HINT = "alarm_hint";
    public final static String KEY_IS_GROUP = "is_group";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.schedule_select_grid_layout);
        // 状态栏颜色
        StatusBarUtils.setStatusBarColor(this, this.getResources().getColor(R.color.main_color));
        // With no extras every field keeps its default: no alarms selected, not all-day, not a
        // group, and a null schedule.
        Bundle bundle = this.getIntent().getExtras();
        alarmHelper = new ReminderOptions();

        if (null != bundle) {
            if (!bundle.containsKey(KEY_ALARMS)) {
                return;
            }
            // The incoming list is copied into the existing selectedAlarms, so later edits change
            // only this activity's list.
            selectedAlarms.addAll(bundle.getIntegerArrayList(KEY_ALARMS));
            allDay = bundle.getBoolean(KEY_ALL_DAY);
            schedule = bundle.getParcelable(KEY_SCHEDULE);
            if (bundle.containsKey(KEY_TITLE)){
                title = bundle.getString(KEY_TITLE);
            }
            if (bundle.containsKey(KEY_ALARM_HINT)) {
                alarmHint = bundle.getString(KEY_ALARM_HINT);
            }
            if (bundle.containsKey(KEY_IS_GROUP)) {
                isGroup = bundle.getBoolean(KEY_IS_GROUP);
            }
        }
        // The notice about notifications appears on each launch for as long as the
        // "alarm_white_list" guide flag stays set.
        final GuidePrefs guidePrefs = new GuidePrefs(this);
        if (guidePrefs.isFlagSet("alarm_white_list")) {
            MessageDialog messageDialog = new MessageDialog.MessageDialogBuilder(this)
                    .setTitle("为了保证您能够收到日程提醒，请务必保证以下几点:")
                    .setTitleColor(Color.parseColor("#1b1d1f"))
                    .setTitleSize(20)
                    .setTitleLineSpacing(1.3f)
                    .setMessageColor(Color.parseColor("#888e92"))
                    .setMessageSize(16)
                    .setMessageLineSpacing(1.4f)
                    .setMessage("1.请为“幸福万年历”开启系统通知。\n2.请把“幸福万年历”加入360手机助手等各类手机助手的白名单内。\n这样才能保证您顺利收到提醒。")
                    .setPositiveButton("我知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the positive button clears the flag, so a notice closed any
                            // other way appears again on the next launch.
                            guidePrefs.clearFlag("alarm_white_list");
                        }
                    })
                    .create();
        messageDialog.show();
        }
        // setupViews must run after the extras are read, because the GridAdapter constructor picks
        // its tile set from allDay and isGroup.
        setupViews();
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the hint, the grid with its click handling, the title bar buttons and the all-day
     * hint, then fills the alarm time rows once.
     */
    private void setupViews() {
        TextView alarmHintView = (TextView) findViewById(R.id.alarm_hint);
        alarmHintView.setVisibility(View.VISIBLE);
        // The hint view is always shown, and its layout text is replaced only when a non-empty
        // hint was passed in.
        if (!StringUtils.isEmpty(alarmHint)) {
            alarmHintView.setText(alarmHint);
        }
        findViewById(R.id.summary_relative_layout).setVisibility(View.GONE);
        gridView = (GroupGridView) findViewById(R.id.gridview);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                markEdited();
                // The item comes from GridAdapter.getItem, so its ids and checked flag reflect the
                // list as it stood at the last rebuild.
                GridAdapter.AlarmItem item = (GridAdapter.AlarmItem) parent.getItemAtPosition(position);
                // A checked tile is toggled off by removing all its ids. For the custom tile that
                // drops every custom offset at once, and for the checked clear tile the ids are
                // empty, so nothing changes.
                if (item.checked) {
                    selectedAlarms.removeAll(item.ids);
                } else {

                    switch (item.type) {
                        case GridAdapter.TYPE_CLEAR:
                            // The clear tile empties the selection, which makes it the only
                            // checked tile after the rebuild.
                            selectedAlarms.clear();
                            break;
                        case GridAdapter.TYPE_NONE:
                            // A fixed tile adds its single offset, and the contains check keeps
                            // duplicates out.
                            for (int alarmId : item.ids) {
                                if (!selectedAlarms.contains(alarmId)) {
                                    selectedAlarms.add(alarmId);
                                }
                            }
                            break;
                        case GridAdapter.TYPE_CUSTOM:
                            // An unchecked custom tile has no collected ids while the items are
                            // current, so the picker normally starts at 0 minutes.
                            int startMinute = item.ids.size() > 0 ? item.ids.get(0) : 0;

                            AlarmPickerDialog pckr = new AlarmPickerDialog(ScheduleAlarmActivity.this, startMinute, schedule);
                            // The picker answers later, after the code below the switch has
                            // already run, so onTimeSet repeats the sort, the grid refresh and the
                            // row update itself.
                            pckr.setOnTimeSetListener(new AlarmPickerDialog.TimeSetListener() {
                                @Override
                                public void onTimeSet(int minute) {
                                    if (!selectedAlarms.contains(minute)) {
                                        selectedAlarms.add(minute);
                                    }
                                    alarmHelper.sortMinutes(selectedAlarms);
                                    ((GridAdapter) parent.getAdapter()).notifyDataSetChanged();
                                    updateAlarmDesc();
                                }

                            }).show();
                            break;
                    }
                }
                // notifyDataSetChanged is overridden to rebuild the items, so checked states
                // follow the re-sorted list before the rows are redrawn.
                alarmHelper.sortMinutes(selectedAlarms);
                ((GridAdapter) parent.getAdapter()).notifyDataSetChanged();
                updateAlarmDesc();
                String type = "";
                switch (position) {
                    case 0:
                        type = type + "不提醒";
                        break;
                    case 1:
                        type = type + "正点";
                        break;
                    case 2:
                        type = type + "5分钟前";
                        break;
                    case 3:
                        type = type + "10分钟前";
                        break;
                    case 4:
                        type = type + "30分钟前";
                        break;
                    case 5:
                        type = type + "1小时前";
                        break;
                    case 6:
                        type = type + "1天前";
                        break;
                    case 7:
                        type = type + "3天前";
                        break;
                    case 8:
                        type = type + "自定义";
                        break;
                }
            }
        });
        // The adapter is created here, after the extras were read, because its constructor
        // branches on allDay and isGroup.
        gridView.setAdapter(new GridAdapter(this));

        TextView centerTextView = (TextView) findViewById(R.id.center_text);
        // A title passed in the extras wins; otherwise the default alarm title string is used.
        if (StringUtils.isEmpty(title)) {
            centerTextView.setText(R.string.schedule_activity_alarm);
        } else {
            centerTextView.setText(title);
        }

        this.leftText = (TextView) this.findViewById(R.id.left_text);
        this.leftText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The discard prompt appears only after an edit. Its positive button cancels and
                // closes, and its negative button only dismisses the dialog.
                if (edited) {
                    new MessageDialog.MessageDialogBuilder(ScheduleAlarmActivity.this)
                            .setTitle(R.string.edit_des_cancellation)
                            .setMessage("本次编辑的内容将不保存")
                            .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    setResult(RESULT_CANCELED);
                                    finish();
                                }
                            })
                            .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).create().show();
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            }
        });

        this.rightText = (TextView) this.findViewById(R.id.right_text);
        // Confirm starts disabled and greyed; markEdited enables it and gives it its normal
        // colour.
        this.rightText.setEnabled(false);
        this.rightText.setTextColor(getResources().getColor(R.color.white_4));
        this.rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The list returned is the activity's sorted selectedAlarms itself.
                intent.putIntegerArrayListExtra(KEY_ALARMS, selectedAlarms);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        AlarmPrefs alarmPrefs = new AlarmPrefs(this);
        TextView hint = (TextView) this.findViewById(R.id.hint);
        // The all-day default time is read in seconds of the day. For example, 30600 gives 30600 /
        // 3600 = 8 hours and 30600 % 3600 / 60 = 30 minutes, each passed through
        // DateUtils.fillZero.
        if (allDay) {
            hint.setVisibility(View.VISIBLE);
            SpannableString sstr = new SpannableString("全天提醒时间为：" + DateUtils.fillZero(alarmPrefs.getDefaultTime() / 3600) + ":" + DateUtils.fillZero(alarmPrefs.getDefaultTime() % 3600 / 60) + "   更改");
            // Colours only the last two characters, the trailing "更改" label that acts as the link.
            sstr.setSpan(new ForegroundColorSpan(0xff33abee), sstr.length() - 2, sstr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            hint.setText(sstr);
            hint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The result is handled in onActivityResult, and onResume redraws this hint
                    // when the user comes back.
                    startActivityForResult(new Intent(ScheduleAlarmActivity.this, ScheduleAlertSetup.class), REQUEST_SETUP_ALARM);
                    // Records a Baidu statistics event for taps on the all-day setting.
                    StatService.onEvent(ScheduleAlarmActivity.this,"点全天提醒设置","点全天提醒设置");
                }
            });
        } else {
            hint.setVisibility(View.GONE);
        }
        // Draws the time rows for the offsets that came in with the intent.
        updateAlarmDesc();
    }

    /**
     * Adds one row per selected offset, showing the label from getReminderLabel and the absolute
     * time from AlarmScheduler.getAlarmTime, formatted as yyyy-MM-dd HH:mm.
     */
    private void updateAlarmDesc() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View view;
        LinearLayout alarmDescLayout = (LinearLayout) findViewById(R.id.alarm_desc_layout);
        // Sorting here keeps the rows in order whichever caller changed the list.
        alarmHelper.sortMinutes(selectedAlarms);
        if (selectedAlarms.size() > 0) {
            alarmDescLayout.setVisibility(View.VISIBLE);
            // Old rows are cleared first, because this runs after every tap and on every resume
            // and would otherwise stack duplicates.
            alarmDescLayout.removeAllViews();
            for (int i = 0; i < selectedAlarms.size(); i++) {
                int alarmMinutes = selectedAlarms.get(i);
                String alarmDesc = alarmHelper.getReminderLabel(alarmMinutes);
                view = layoutInflater.inflate(R.layout.schedule_alarm_desc_item_layout, null);
                TextView alarmDescText = (TextView) view.findViewById(R.id.left_text);
                TextView alarmTimeText = (TextView) view.findViewById(R.id.right_text);
                alarmDescText.setText(alarmDesc + ":");
                alarmTimeText.setText(dateFormat.format(AlarmScheduler.getAlarmTime(this, schedule, alarmMinutes)));
                alarmDescLayout.addView(view);
            }
        } else {
            // With no alarms the row container is hidden rather than left empty.
            alarmDescLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only the first call has an effect: it sets the edited flag and enables the confirm button
     * with its selector colour.
     */
    private void markEdited() {
        if (!edited) {
            edited = true;
            this.rightText.setEnabled(true);
            this.rightText.setTextColor(this.getResources().getColorStateList(R.color.title_text_color_selector));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful return from the all-day setup counts as an edit even though selectedAlarms
        // is unchanged, so confirm becomes available.
        if (requestCode == REQUEST_SETUP_ALARM && resultCode == RESULT_OK) {
            markEdited();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Supplies the grid tiles. labels, values and types are parallel by index, and the outer
     * allDay and isGroup choose among four sets; group sets leave out the custom tile.
     */
    public class GridAdapter extends BaseAdapter {
        /**
         * These sentinels are stored in values next to real minute offsets, and collectIds tells
         * the tile kinds apart by them.
         */
        public static final int TYPE_NONE = -3;
        public static final int TYPE_CUSTOM = -2;
        public static final int TYPE_CLEAR = -1;
        public String labels[];
        /**
         * Minute offsets for each tile: 0 is on time, 24 * 60 = 1440 is one day before and 24 * 60
         * * 3 = 4320 is three days before.
         */
        public List<Integer> values;
        public LayoutInflater inflater;
        /**
         * Rebuilt from selectedAlarms by rebuildItems; getView and the click handler read only
         * this list.
         */
        public List<AlarmItem> items = new ArrayList<AlarmItem>();
        public int types[];
        public final Float density;

        public GridAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            density = metrics.density;
            if (allDay) {
                if (isGroup) {
                    labels = context.getResources().getStringArray(R.array.group_alarm_allday_times);
                    // All-day sets offer only on-time, one-day and three-day offsets besides
                    // clearing.
                    values = Arrays.asList(TYPE_CLEAR, 0, 24 * 60, 24 * 60 * 3);
                    types = new int[]{TYPE_CLEAR, TYPE_NONE, TYPE_NONE, TYPE_NONE};
                } else {
                    labels = context.getResources().getStringArray(R.array.alarm_allday_times);
                    values = Arrays.asList(TYPE_CLEAR, 0, 24 * 60, 24 * 60 * 3, TYPE_CUSTOM);
                    types = new int[]{TYPE_CLEAR, TYPE_NONE, TYPE_NONE, TYPE_NONE, TYPE_CUSTOM};
                }
            } else {
                if (isGroup) {
                    labels = context.getResources().getStringArray(R.array.group_alarm_times);
                    values = Arrays.asList(TYPE_CLEAR, 0, 5, 10, 30, 60, 24 * 60, 24 * 60 * 3);
                    types = new int[]{TYPE_CLEAR, TYPE_NONE, TYPE_NONE, TYPE_NONE, TYPE_NONE, TYPE_NONE, TYPE_NONE, TYPE_NONE};
                } else {
                    labels = context.getResources().getStringArray(R.array.alarm_times);
                    values = Arrays.asList(TYPE_CLEAR, 0, 5, 10, 30, 60, 24 * 60, 24 * 60 * 3, TYPE_CUSTOM);
                    types = new int[]{TYPE_CLEAR, TYPE_NONE, TYPE_NONE, TYPE_NONE, TYPE_NONE, TYPE_NONE, TYPE_NONE, TYPE_NONE, TYPE_CUSTOM};
                }
            }
            rebuildItems();
        }

        /**
         * Recomputes every tile from the current selection. For example, with [5, 45] selected in
         * the personal timed set, the 5-minute tile is checked, the custom tile collects [45] and
         * is checked, and the clear tile is unchecked.
         */
        private void rebuildItems() {
            items.clear();
            for (int i = 0; i < labels.length; i++) {
                AlarmItem item = new AlarmItem();

                // The label is built from labels[i], so each resource array needs at least as many
                // entries as values and types.
                item.label = label(i);

                item.type = types[i];
                item.ids = collectIds(i);
                if (item.type == TYPE_CLEAR) {
                    // The clear tile is checked exactly when nothing is selected.
                    item.checked = selectedAlarms.size() == 0;
                } else {
                    item.checked = hasSelected(item.ids);
                }
                items.add(item);
            }

        }

        /**
         * Styles each tile label by index and size in dip. Most offset tiles split their leading
         * one or two characters onto their own line at 32 and put the rest at 10, while the first
         * two tiles get 15 and the custom index is left unstyled.
         */
        private SpannableString label(int i) {
            SpannableString s = new SpannableString(labels[i]);

            switch (i) {
                case 0:
                    s.setSpan(new AbsoluteSizeSpan(15, true), 0, s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    break;
                case 1:
                    s.setSpan(new AbsoluteSizeSpan(15, true), 0, s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    break;
                case 2://5分钟
                    if (allDay) {
                        // The substring calls assume the resource label is at least as long as the
                        // split point.
                        s = new SpannableString(labels[i].substring(0, 1) + "\n" + labels[i].substring(1));
                        s.setSpan(new AbsoluteSizeSpan(32, true), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        s.setSpan(new AbsoluteSizeSpan(10, true), 1, s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    } else {
                        s = new SpannableString(labels[i].substring(0, 1) + "\n" + labels[i].substring(1));
                        s.setSpan(new AbsoluteSizeSpan(32, true), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        s.setSpan(new AbsoluteSizeSpan(10, true), 1, s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                    break;
                case 3://10分钟
                    if (allDay) {
                        s = new SpannableString(labels[i].substring(0, 1) + "\n" + labels[i].substring(1));
                        s.setSpan(new AbsoluteSizeSpan(32, true), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        s.setSpan(new AbsoluteSizeSpan(10, true), 1, s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    } else {
                        // In the timed set indices 3 and 4 split after two characters; in the
                        // all-day sets index 3 splits after one.
                        s = new SpannableString(labels[i].substring(0, 2) + "\n" + labels[i].substring(2));
                        s.setSpan(new AbsoluteSizeSpan(32, true), 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        s.setSpan(new AbsoluteSizeSpan(10, true), 2, s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                    break;
                case 4://30分钟
                    if (allDay) {
                        // In the all-day personal set index 4 is the custom tile, so it gets one
                        // plain size instead of a split.
                        s = new SpannableString(labels[i]);
                        s.setSpan(new AbsoluteSizeSpan(15, true), 0, s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    } else {
                        s = new SpannableString(labels[i].substring(0, 2) + "\n" + labels[i].substring(2));
                        s.setSpan(new AbsoluteSizeSpan(32, true), 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                        s.setSpan(new AbsoluteSizeSpan(10, true), 2, s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                    break;
                case 5://1小时
                    s = new SpannableString(labels[i].substring(0, 1) + "\n" + labels[i].substring(1));
                    s.setSpan(new AbsoluteSizeSpan(32, true), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    s.setSpan(new AbsoluteSizeSpan(10, true), 1, s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    break;
                case 6://1天
                    s = new SpannableString(labels[i].substring(0, 1) + "\n" + labels[i].substring(1));
                    s.setSpan(new AbsoluteSizeSpan(32, true), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    s.setSpan(new AbsoluteSizeSpan(10, true), 1, s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    break;
                case 7://3天
                    s = new SpannableString(labels[i].substring(0, 1) + "\n" + labels[i].substring(1));
                    s.setSpan(new AbsoluteSizeSpan(32, true), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    s.setSpan(new AbsoluteSizeSpan(10, true), 1, s.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    break;
            }
            return s;
        }

        /**
         * Collects the offsets a tile stands for: none for clear, one for a fixed tile, and for
         * custom every selected offset that no fixed tile covers.
         */
        private ArrayList<Integer> collectIds(int i) {
            ArrayList<Integer> ids = new ArrayList<Integer>();
            switch (values.get(i)) {
                case TYPE_CLEAR:
                    return ids;
                case TYPE_CUSTOM:
                    for (int t : selectedAlarms) {
                        // values also holds the sentinels, so a selected value equal to -1 or -2
                        // would not be collected here.
                        if (!values.contains(t)) {
                            ids.add(t);
                        }
                    }
                    return ids;
            }
            ids.add(values.get(i));
            return ids;
        }

        /**
         * True when any of the tile's offsets is currently selected; an empty list gives false.
         */
        private boolean hasSelected(ArrayList<Integer> ids) {
            for (int t : ids) {
                if (selectedAlarms.contains(t)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public int getCount() {
            // Matches items.size() after a rebuild, because one item is created per label.
            return labels.length;
        }

        @Override
        public AlarmItem getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            View view;

            ViewHolder holder;
            // Inflates and measures a tile only when there is no recycled view; a recycled one
            // keeps its size and ViewHolder.
            if (null == convertView) {

                holder = new ViewHolder();
                view = inflater.inflate(R.layout.schedule_select_grid_item, null);
                holder.nameText = (TextView) view.findViewById(R.id.name_text);
                holder.selectionImage = (ImageView) view.findViewById(R.id.selection_image);
                //动态设置格子大小
                int width = (int) (ScreenHelper.getInstance(ScheduleAlarmActivity.this).getScreenWidth() - 46 * ScreenHelper.getInstance(ScheduleAlarmActivity.this).getDensity()) / 4;
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(width, width);
                view.setLayoutParams(lp);
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            AlarmItem item = getItem(i);
            holder.nameText.setText(item.label);
            // Checked tiles get the selection icon, the main colour background and white text;
            // unchecked tiles clear the icon so a recycled view does not keep it.
            if (item.checked) {
                holder.selectionImage.setImageResource(R.drawable.dialog_list_select);
                view.setBackgroundColor(getResources().getColor(R.color.main_color));
                holder.nameText.setTextColor(0xffffffff);
            } else {
                holder.selectionImage.setImageDrawable(null);
                view.setBackgroundColor(0xffffffff);
                holder.nameText.setTextColor(0xff1b1d1f);
            }
            return view;
        }

        @Override
        public void notifyDataSetChanged() {
            rebuildItems();
            super.notifyDataSetChanged();
        }

        public class ViewHolder {

            public TextView nameText;
            public ImageView selectionImage;
        }

        /**
         * One tile's state: its label, the offsets it stands for, its checked flag and its kind
         * from types.
         */
        public class AlarmItem {
            public SpannableString label;
            public ArrayList<Integer> ids;
            public boolean checked;
            public int type;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back reuses the cancel button's logic and consumes the key, so unsaved edits still get
        // the prompt.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //点击返回键或者左上角按钮,如果修改过，则提示是否保存了再退出
            leftText.performClick();
            return true; //intercept back key event
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        // Redraws the all-day hint on return, since the default time may have changed on the setup
        // screen; the click listener set in setupViews stays as it is.
        super.onResume();
        AlarmPrefs alarmPrefs = new AlarmPrefs(this);
        TextView hint = (TextView) this.findViewById(R.id.hint);
        if (allDay) {
            hint.setVisibility(View.VISIBLE);
            SpannableString sstr = new SpannableString("全天提醒时间为：" + DateUtils.fillZero(alarmPrefs.getDefaultTime() / 3600) + ":" + DateUtils.fillZero(alarmPrefs.getDefaultTime() % 3600 / 60) + "   更改");
            sstr.setSpan(new ForegroundColorSpan(0xff33abee), sstr.length() - 2, sstr.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            hint.setText(sstr);
        } else {
            hint.setVisibility(View.GONE);
        }
        // The rows are rebuilt on every resume, including the first one right after onCreate.
        updateAlarmDesc();
    }

}
