/*
 * Shows a bottom dialog with a grid of reminder times and reports the chosen minutes-before values
 * through ReminderListener. The picker's own selected list is the single state: grid taps add
 * values to it or remove them, and the adapter then rebuilds every item's checked flag from it
 * before redrawing. Each preset cell stands for one fixed value. The custom cell stands for every
 * selected value outside the presets and opens AlarmPickerDialog to add one, and the clear cell
 * empties the list. The positive button passes the list to the listener and closes the dialog; the
 * negative one only closes it.
 */
package app.list;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.draverix.calendar.R;
import com.draverix.calendar.scheduledata.entities.Schedule;
import com.draverix.calendar.view.CustomBottomDialog;
import com.draverix.calendar.view.GroupGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.calendar.reminder.ReminderOptions;

public class ReminderPicker {
    /**
     * Grid adapter whose option set is picked from the outer allDay and groupMode when it is built
     * in the picker's constructor; later changes to those fields do not change the options.
     */
    public class ReminderAdapter extends BaseAdapter {
        public List<ReminderItem> items = new ArrayList<>();

        /**
         * Minutes before the event for each cell, with the sentinels below standing for the clear
         * and custom cells. labels, values and types are indexed in parallel, so each string array
         * must have the same length as these lists.
         */
        public List<Integer> values;
        public String[] labels;
        public LayoutInflater inflater;
        public int[] types;
        public final Float density;

        /**
         * Sentinels stored in values and types; they are negative, unlike the preset minutes.
         */
        public final static int CLEAR_ALL = -1;
        public final static int CUSTOM = -2;
        public final static int LINKED = -3; // 和固定提醒时间连动的选项


        public ReminderAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            density = context.getResources().getDisplayMetrics().density;

            if (allDay) {
                if (groupMode) { // 取消，准时提醒，1天前, 3天前
                    labels = context.getResources().getStringArray(R.array.group_alarm_allday_times);

                    // 24 * 60 is one day and 3 * 24 * 60 is three days, in minutes; group mode has
                    // no custom cell.
                    values = Arrays.asList(new Integer[]{CLEAR_ALL, 0, 24 * 60, 3 * 24 * 60});
                    types = new int[]{CLEAR_ALL, LINKED, LINKED, LINKED};
                } else { // 取消，准时提醒，1天前, 3天前，自定义
                    labels = context.getResources().getStringArray(R.array.alarm_allday_times);

                    values = Arrays.asList(new Integer[]{CLEAR_ALL, 0, 24 * 60, 3 * 24 * 60, CUSTOM});
                    types = new int[]{CLEAR_ALL, LINKED, LINKED, LINKED, CUSTOM};
                }
            } else {
                if (groupMode) { // 取消，准时提醒，5分钟前，10分钟前,半小时前，1小时前，1天前, 3天前
                    labels = context.getResources().getStringArray(R.array.group_alarm_times);

                    values = Arrays.asList(new Integer[]{CLEAR_ALL, 0, 5, 10, 30, 60, 24 * 60, 3 * 24 * 60});
                    types = new int[]{CLEAR_ALL, LINKED, LINKED, LINKED, LINKED, LINKED, LINKED, LINKED,};
                } else {// 取消，准时提醒，5分钟前，10分钟前,半小时前，1小时前，1天前, 3天前，自定义
                    labels = context.getResources().getStringArray(R.array.alarm_times);

                    values = Arrays.asList(new Integer[]{CLEAR_ALL, 0, 5, 10, 30, 60, 24 * 60, 3 * 24 * 60, CUSTOM});
                    types = new int[]{CLEAR_ALL, LINKED, LINKED, LINKED, LINKED, LINKED, LINKED, LINKED, CUSTOM};
                }
            }

            // Items are built once here and again on each notifyDataSetChanged.
            buildItems();
        }

        /**
         * Recreates every item from the current selected list, so the checked flags follow it.
         */
        private void buildItems() {
            items.clear();

            for (int i = 0; i < labels.length; i++) {
                ReminderItem item = new ReminderItem();
                item.label = new SpannableString(labels[i]);
                item.type = types[i];

                item.values = collectValues(i);

                if (item.type == CLEAR_ALL) {
                    // The clear cell is lit only when nothing is selected.
                    item.checked = selected.size() == 0;
                } else {
                    item.checked = anySelected(item.values);
                }

                items.add(item);
            }
        }

        // 从已选中的数据中获取匹配的部分
        private ArrayList<Integer> collectValues(int pos) {
            ArrayList<Integer> vals = new ArrayList<Integer>();

            // Example: with presets 0, 5, 10, 30, 60, 1440 and 4320 and selected [10, 45], the
            // custom cell gets [45], the 10-minute cell gets [10] and the clear cell gets an empty
            // list.
            switch (values.get(pos)) {
                case CUSTOM:
                    for (Integer val : selected) {
                        if (!values.contains(val)) {
                            vals.add(val);
                        }
                    }
                    break;
                case CLEAR_ALL:
                    break;
                default:
                    vals.add(values.get(pos));
            }
            return vals;
        }

        // 用于判定已选中的数据中是否有匹配的项
        private boolean anySelected(ArrayList<Integer> vals) {
            for (Integer val : vals) {
                if (selected.contains(val)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public ReminderItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; click handling reads the item through
            // getItemAtPosition instead.
            return position;
        }

        @Override
        public int getCount() {
            // Counts labels, so the resource array length sets the number of cells.
            return labels.length;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ReminderViewHolder holder;
            View view;
            if (convertView == null) {
                holder = new ReminderViewHolder();

                view = inflater.inflate(R.layout.schedule_select_grid_item, null);
                holder.nameText = (TextView) view.findViewById(R.id.name_text);

                // 给自定义的view即item去一个tag
                view.setTag(holder);
            } else {
                holder = (ReminderViewHolder) convertView.getTag();
                view = convertView;
            }

            ReminderItem item = getItem(position);

            holder.nameText.setText(item.label);

            // 选中后不同的背景和文字的颜色
            if (item.checked) {
                holder.nameText.setTextColor(Color.WHITE);
                view.setBackgroundResource(R.drawable.birthday_alarm_item_selected);
            } else {
                holder.nameText.setTextColor(Color.BLACK);
                view.setBackgroundResource(R.drawable.birthday_alarm_item);
            }

            return view;
        }

        /**
         * Rebuilds items from selected first so the redraw sees the new checked flags; every
         * change to selected needs this call to show up.
         */
        @Override
        public void notifyDataSetChanged() {
            buildItems();
            super.notifyDataSetChanged();
        }


        public class ReminderItem {
            public SpannableString label;
            public int type;
            public boolean checked;
            public ArrayList<Integer> values;
        }

        public class ReminderViewHolder {
            public TextView nameText;
        }
    }

    public View view;
    public CustomBottomDialog dialog;

    public String title;

    public GroupGridView gridView;
    public TextView negativeButton;
    public TextView positiveButton;
    /**
     * Records whether the positive button was already enabled, so enablePositiveButton touches it
     * only once.
     */
    public boolean positiveEnabled = false;

    /**
     * Only passed on to AlarmPickerDialog; null when the three-argument constructor is used.
     */
    public Schedule schedule;

    public ReminderOptions updater;

    public Context context;

    public boolean allDay;//是否是全天的日程
    public boolean groupMode = false;//是否是群日程提醒

    /**
     * Minutes-before values currently chosen. The caller's list is copied in, so taps do not
     * change the caller's list; the positive button hands this one over instead.
     */
    public ArrayList<Integer> selected = new ArrayList<Integer>();

    public ReminderListener listener;

    public ReminderPicker(Context context, Schedule schedule, ArrayList<Integer> selectedAlarms, Boolean allDay) {
        this.context = context;

        this.schedule = schedule;

        // allDay is unboxed, so a null Boolean throws NullPointerException.
        this.allDay = allDay.booleanValue();

        // A null list starts with nothing selected, which lights the clear cell.
        if (selectedAlarms != null) {
            this.selected.clear();
            this.selected.addAll(selectedAlarms);
        }

        dialog = new CustomBottomDialog(context);
        view = dialog.inflateContent(R.layout.schedule_repeat_layout);

        updater = new ReminderOptions();

        setupViews();

        dialog.show();
    }

    public ReminderPicker(Context context, ArrayList<Integer> selectedAlarms, boolean allDay) {
        this(context, null, selectedAlarms, allDay);
    }

    // 设置点击结果的回调接口
    public void setListener(ReminderListener listener) {
        this.listener = listener;
    }

    private void setupViews() {
        gridView = (GroupGridView) view.findViewById(R.id.gridview);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, View v, int position,
                                    long id) {
                // Any tap, even one that changes nothing, enables the positive button.
                enablePositiveButton();

                final ReminderAdapter.ReminderItem item = (ReminderAdapter.ReminderItem) parent.getItemAtPosition(position);

                // Tapping a lit cell removes all of its values; for the custom cell that is every
                // non-preset value, so [5, 45] becomes [5]. A lit clear cell has no values, so
                // tapping it changes nothing.
                if (item.checked) {//选中状态去掉
                    selected.removeAll(item.values);
                } else {
                    switch (item.type) {
                        case ReminderAdapter.CUSTOM:
                            // Seeds the custom picker with the first custom value, or 0 when there
                            // is none.
                            int val = item.values.size() > 0 ? item.values.get(0) : 0;
                            // 调用自定义闹钟时间选择框
                            new AlarmPickerDialog(context, val, schedule)
                                    .setOnTimeSetListener(new AlarmPickerDialog.TimeSetListener() {
                                        @Override
                                        public void onTimeSet(int timing) {
                                            // Runs later, when the user confirms a time, so it
                                            // sorts and refreshes on its own; a value already
                                            // present is not added twice.
                                            if (!selected.contains(timing)) {
                                                selected.add(timing);
                                            }
                                            updater.sortMinutes(selected);
                                            ((ReminderAdapter) parent.getAdapter()).notifyDataSetChanged();
                                        }
                                    }).show();
                            break;
                        // Adds the cell's value unless it is already present, keeping selected
                        // free of duplicates.
                        case ReminderAdapter.LINKED:
                            for (Integer val1 : item.values) {
                                if (!selected.contains(val1)) {
                                    selected.add(val1);
                                }
                            }
                            break;
                        case ReminderAdapter.CLEAR_ALL:
                            selected.clear();
                            break;
                    }
                }

                // Runs right after the tap; for the custom cell nothing has changed yet, since its
                // value arrives through the callback.
                updater.sortMinutes(selected);
                ((ReminderAdapter) parent.getAdapter()).notifyDataSetChanged();
            }
        });

        // Built inside the constructor after allDay is stored, so the option set matches it.
        ReminderAdapter adapter = new ReminderAdapter(context);
        // 在真实数据和视图之间建立一个“桥梁”；负责对数据进行封装，在GridView显示的时候将数据动态的封装为视图
        gridView.setAdapter(adapter);

        TextView titleText = (TextView) view.findViewById(R.id.title_text);
        titleText.setText("提醒");

        negativeButton = (TextView) view.findViewById(R.id.negative_button);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        positiveButton = (TextView) view.findViewById(R.id.positive_button);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The listener receives this picker's own list object.
                if (listener != null) {
                    listener.onSelected(selected);
                }

                dialog.dismiss();
            }
        });
    }

    private void enablePositiveButton() {
        if (!positiveEnabled) {
            positiveEnabled = true;
            positiveButton.setEnabled(true);
        }
    }

    /**
     * Receives the minutes-before values; an empty list means all reminders were cleared.
     */
    public interface ReminderListener {
        public void onSelected(ArrayList<Integer> selected);
    }
}
