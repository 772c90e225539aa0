/*
 * Feeds a RecyclerView with a flat list built from date groups: each AlarmItem is a header row
 * followed by one row per entry in its items list. getItem walks the groups to turn a flat
 * position into a header or a child, and as a side effect records groupIndex and childIndex, which
 * bindAllDayItem reads afterwards. onCreateViewHolder inflates one layout for headers and another
 * for both child types. It tags the view with its type so InfoViewHolder knows which views to look
 * up, and onBindViewHolder then replaces that tag with the bound position for the click callbacks.
 * Child rows take their backgrounds from the rows next to them and their colours from the day
 * difference between now and their date.
 */
package app.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draverix.calendar.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.weather.LunarDate;

import app.feedback.LunarDateUtil;

import app.calendar.reminder.DateUtils;
import util.StringUtils;


import app.calendar.model.OptionItem;
import app.calendar.model.RepeatingItem;

import app.calendar.net.AlarmItem;

public class InfoListAdapter extends RecyclerView.Adapter {

    /**
     * View types returned by getItemViewType. TYPE_OTHER covers every position whose item is
     * neither an AlarmItem nor an OptionItem, including the null returned past the end.
     */
    public static final int TYPE_GROUP = 0;
    public static final int TYPE_SCHEDULE = 1;
    public static final int TYPE_OTHER = 2;

    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
    /**
     * When true, OptionItem rows show the schedule icon in markText. All-day rows ignore this flag
     * and decide from their subtitle.
     */
    public boolean showMarkText = false;
    public List<AlarmItem> groups;
    public Context context;
    /**
     * Scratch value that every bind call overwrites with the day difference for the row being
     * bound. It means nothing between calls.
     */
    public int dayDiff = 0;
    /**
     * Replaced by a fresh instance for each OptionItem row bound in bindScheduleItem.
     */
    public Calendar calendar = Calendar.getInstance();
    public OnItemActionListener listener;
    /**
     * Set by getItem on every successful lookup: the group of the last looked-up position and the
     * child offset within it (0 for a header). Any getItem or getItemViewType call overwrites
     * them, so a reader must make its own getItem call last.
     */
    public int groupIndex, childIndex;

    /**
     * A null list is replaced by an empty one so countItems can iterate it. setData does not make
     * this replacement.
     */
    public InfoListAdapter(Context context, List<AlarmItem> groups, boolean showMarkText) {
        this.context = context;
        this.showMarkText = showMarkText;
        this.groups = groups;
        if(this.groups == null)
            this.groups = new ArrayList<AlarmItem>();
    }

    /**
     * Scans the flat positions in order and returns the first header whose date falls on the same
     * day as date, or -1 if none matches. Each step walks the groups again through getItemViewType
     * and getItem.
     */
    public int findPositionByDate(Calendar date) {
        int index = 0, count = getItemCount();
        boolean find = false;
        Calendar today = Calendar.getInstance();
        while (index < count) {
            if (getItemViewType(index) == InfoListAdapter.TYPE_GROUP) {
                AlarmItem item = (AlarmItem) getItem(index);
                if (LunarDateUtil.isSameDay(date, item.date)) {
                    find = true;
                    break;
                }
            }
            index++;
        }
        if (!find) {
            index = -1;
        }
        return index;
    }

    /**
     * One row per group plus one per child; for example, groups with 2 and 1 children give 2 + 3 =
     * 5 rows.
     */
    public int countItems(List<AlarmItem> groups) {
        int count = groups.size();
        for (AlarmItem group : groups) {
            count += group.items.size();
        }
        return count;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        count = countItems(groups);
        return count;
    }

    /**
     * Classifies a position by the object getItem returns. A position past the end yields null and
     * so TYPE_OTHER, never TYPE_GROUP, which matters when the bind methods look at position + 1.
     */
    @Override
    public int getItemViewType(int position) {
        int type = -1;
        if (getItem(position) instanceof AlarmItem) {
            type = TYPE_GROUP;
        } else if (getItem(position) instanceof OptionItem) {
            type = TYPE_SCHEDULE;
        } else {
            type = TYPE_OTHER;
        }
        return type;
    }

    /**
     * The view is tagged with its type before the holder is built, because InfoViewHolder reads
     * that tag to choose which child views to find. TYPE_SCHEDULE and TYPE_OTHER share one layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mItemView = null;
        switch (viewType) {
            case TYPE_GROUP:
                mItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.info_list_item_group_layout, parent, false);
                break;
            case TYPE_SCHEDULE:
            case TYPE_OTHER:
                mItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.info_list_item_schedule_layout1, parent, false);
                break;
        }
        mItemView.setTag(viewType);
        return new InfoViewHolder(mItemView);
    }

    public AlarmItem getGroup(int groupIndex) {
        return groups.get(groupIndex);
    }

    // Maps a flat adapter position to a group header or one of its children.
    public Object getItem(int position) {
        // Each group spans 1 + items.size() positions starting at index. With child counts 2 and
        // 1, position 4 skips group 0 (index becomes 3), is not 3, and is below 3 + 1 + 1, so
        // childIndex = 4 - 3 - 1 = 0 and the first child of group 1 is returned. Positions at or
        // past the total return null and leave groupIndex and childIndex unchanged.
        int index = 0;
        for (int i = 0; i < groups.size(); i++) {
            AlarmItem group = groups.get(i);
            if (position == index + 0) {
                groupIndex = i;
                childIndex = 0;
                return group;
            }
            if (position < index + 1 + group.items.size()) {
                groupIndex = i;
                childIndex = position - index - 1;
                return group.items.get(childIndex);
            }
            index += (1 + group.items.size());
        }
        return null;
    }

    /**
     * Replaces the list reference and redraws every row. Unlike the constructor, it does not
     * substitute an empty list for null.
     */
    public void setData(List<AlarmItem> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        InfoViewHolder holder = (InfoViewHolder) viewHolder;
        // Overwrites the type tag set in onCreateViewHolder. From here on the tag holds the
        // position at bind time, which onClick and onLongClick report.
        holder.itemView.setTag(position);
        switch (getItemViewType(position)) {
            case TYPE_GROUP:
                bindGroupHeader(holder, position);
                break;
            case TYPE_SCHEDULE:
                bindScheduleItem(holder, position);
                break;
            case TYPE_OTHER:
                bindAllDayItem(holder, position);
                break;
        }
    }

    /**
     * Binds a child whose item is neither an AlarmItem nor an OptionItem, casting it to
     * RepeatingItem. A child position is never 0, because position 0 is always the first header,
     * so position - 1 is a real row.
     */
    private void bindAllDayItem(InfoViewHolder holder, int position) {
        // The first child of a group hides its dash line. It gets the bottom background when it is
        // the only child in its group, otherwise the middle one. Later children get the bottom
        // background when the next row is a header or the list ends after them.
        if (getItemViewType(position - 1) == TYPE_GROUP) {
            holder.dashLine.setVisibility(View.INVISIBLE);
            if(position - 1 >= 0 && countItems(groups) > position - 1) {
                if (((AlarmItem) getItem(position - 1)).items.size() == 1) {
                    holder.itemLayout.setBackgroundResource(R.drawable.item_bottom_bg);
                } else {
                    holder.itemLayout.setBackgroundResource(R.drawable.item_mid_bg);
                }
            }
        } else {
            holder.dashLine.setVisibility(View.VISIBLE);
            if (getItemViewType(position + 1) == TYPE_GROUP) {
                holder.itemLayout.setBackgroundResource(R.drawable.item_bottom_bg);
            } else if(position + 1 >= countItems(groups)){
                holder.itemLayout.setBackgroundResource(R.drawable.item_bottom_bg);
            } else {
                holder.itemLayout.setBackgroundResource(R.drawable.item_mid_bg);
            }
        }
        // These getItem calls run after the neighbour checks, so groupIndex now points at this
        // row's own group, which getGroup reads further down.
        if(getItem(position) != null) {
            RepeatingItem item = (RepeatingItem) getItem(position);
            String date = "全天";
            holder.summaryText.setText(date);
            holder.titleText.setText(item.getTitle());

            String mark = item.getSubtitle();
            if (!StringUtils.isEmpty(mark)) {
                holder.markText.setVisibility(View.VISIBLE);
                // The icon is chosen by substring, tested in this order, so a subtitle holding
                // several keywords gets the first match. Any other non-empty subtitle gets the
                // schedule icon.
                if (mark.contains("生日")) {
                    holder.markText.setBackgroundResource(R.drawable.tools_birthday_icon);
                } else if (mark.contains("纪念日")) {
                    holder.markText.setBackgroundResource(R.drawable.tools_memorial_icon);
                } else if (mark.contains("倒数日")) {
                    holder.markText.setBackgroundResource(R.drawable.tools_daysmatter_icon);
                } else {
                    holder.markText.setBackgroundResource(R.drawable.tools_schedule_icon);
                }
            } else {
                holder.markText.setVisibility(View.GONE);
            }

            // The text always starts with a separator, followed by either the reminder count or
            // the no-reminder phrase; for example, getIndex() 3 gives "  |  3个提醒".
            SpannableStringBuilder spannableBuilder = new SpannableStringBuilder();
            spannableBuilder.clear();
            spannableBuilder.append("  |  ");
            if(item.getIndex() > 0) {
                spannableBuilder.append(item.getIndex() + "个提醒");
            } else {
                spannableBuilder.append("暂无提醒");
            }

            String alarmDesc = spannableBuilder.toString();
            if (StringUtils.isEmpty(alarmDesc)) {
                holder.alarmText.setVisibility(View.GONE);
            } else {
                holder.alarmText.setVisibility(View.VISIBLE);
                holder.alarmText.setText(spannableBuilder);
            }

            // Relies on the groupIndex left by the getItem call above. An all-day row takes its
            // date from its group header, not from the item.
            final AlarmItem group = getGroup(groupIndex);
            if (group != null) {
                // A non-negative day difference uses the regular colours and passes F16059 to
                // getDayAfterText. A negative one switches to the past_desc_color shades and
                // passes 6C6C6C.
                dayDiff = LunarDateUtil.daysBetween(Calendar.getInstance(), group.date);
                if (dayDiff >= 0) {
                    holder.titleText.setTextColor(context.getResources().getColor(R.color.text_color));
                    holder.dayNumText.setTextColor(context.getResources().getColor(R.color.desc_color));
                    holder.alarmText.setTextColor(context.getResources().getColor(R.color.desc_color));
                    holder.summaryText.setTextColor(context.getResources().getColor(R.color.desc_color));
                    holder.dayNumText.setText(Html.fromHtml(DateUtils.getDayAfterText(context, group.date, "#F16059")));
                } else {
                    holder.titleText.setTextColor(context.getResources().getColor(R.color.desc_color));
                    holder.dayNumText.setTextColor(context.getResources().getColor(R.color.past_desc_color));
                    holder.alarmText.setTextColor(context.getResources().getColor(R.color.past_desc_color));
                    holder.summaryText.setTextColor(context.getResources().getColor(R.color.past_desc_color));
                    holder.dayNumText.setText(Html.fromHtml(DateUtils.getDayAfterText(context, group.date, "#6C6C6C")));
                }
            }
        }
    }

    /**
     * Writes the group date in the yyyy年MM月dd日 pattern, then "  | " and the weekday name, plus the
     * lunar text below. Both are coloured by the sign of the day difference, in the same way as
     * child rows.
     */
    private void bindGroupHeader(InfoViewHolder holder, int position) {
        final AlarmItem group = (AlarmItem) getItem(position);
        Calendar date = group.date;

        LunarDate lunarDate = new LunarDate(date);
        dayDiff = LunarDateUtil.daysBetween(Calendar.getInstance(), date);
        String dayOfWeek = DateUtils.getWeekdayName(date.get(Calendar.DAY_OF_WEEK));
        holder.dateText.setText(dateFormat.format(date.getTime()) + "  | " + dayOfWeek);
        holder.lunarText.setText(lunarDate.getLunarText());

        if (dayDiff >= 0) {
            holder.dateText.setTextColor(context.getResources().getColor(R.color.main_color));
            holder.lunarText.setTextColor(context.getResources().getColor(R.color.desc_color));
        } else {
            holder.dateText.setTextColor(context.getResources().getColor(R.color.desc_color));
            holder.lunarText.setTextColor(context.getResources().getColor(R.color.past_desc_color));
        }
    }

    /**
     * Applies the same background and dash-line rules as bindAllDayItem, then fills the row only
     * for OptionItem objects. A RepeatingItem, a null or any other object hides itemLayout
     * instead.
     */
    private void bindScheduleItem(InfoViewHolder holder, int position) {
        if (getItemViewType(position - 1) == TYPE_GROUP) {
            holder.dashLine.setVisibility(View.INVISIBLE);
            if(position - 1 >= 0 && countItems(groups) > position - 1) {
                if (((AlarmItem) getItem(position - 1)).items.size() == 1) {
                    holder.itemLayout.setBackgroundResource(R.drawable.item_bottom_bg);
                } else {
                    holder.itemLayout.setBackgroundResource(R.drawable.item_mid_bg);
                }
            }
        } else {
            holder.dashLine.setVisibility(View.VISIBLE);
            if (getItemViewType(position + 1) == TYPE_GROUP) {
                holder.itemLayout.setBackgroundResource(R.drawable.item_bottom_bg);
            } else if(position + 1 >= countItems(groups)){
                holder.itemLayout.setBackgroundResource(R.drawable.item_bottom_bg);
            } else {
                holder.itemLayout.setBackgroundResource(R.drawable.item_mid_bg);
            }
        }
        Object object = getItem(position);

        if(object != null && object instanceof RepeatingItem) {
            holder.itemLayout.setVisibility(View.GONE);
        }

        else if(object != null && object instanceof OptionItem) {
            OptionItem item = (OptionItem) object;
            if (item != null) {
                // Visibility is set back explicitly because a recycled holder may still have its
                // layout hidden from an earlier item.
                holder.itemLayout.setVisibility(View.VISIBLE);

                holder.titleText.setText(item.getTitle());
                holder.summaryText.setText(item.getSubtitle());

                if (showMarkText) {
                    holder.markText.setVisibility(View.VISIBLE);
                    holder.markText.setBackgroundResource(R.drawable.tools_schedule_icon);
                } else {
                    holder.markText.setVisibility(View.GONE);
                }

                // Built like the all-day text and then extended; for example, getIndex() 0 with
                // end text E gives "  |  暂无提醒  |  E".
                SpannableStringBuilder spannableBuilder = new SpannableStringBuilder();
                spannableBuilder.clear();
                spannableBuilder.append("  |  ");
                if(item.getIndex() > 0) {
                    spannableBuilder.append(item.getIndex() + "个提醒");
                } else {
                    spannableBuilder.append("暂无提醒");
                }
                // A non-empty getEndText() value is appended as one more " | " segment after the
                // reminder text.
                if (!StringUtils.isEmpty(item.getEndText())) {
                    spannableBuilder.append("  |  ");
                    spannableBuilder.append(item.getEndText());
                }

                String alarmDesc = spannableBuilder.toString();
                if (StringUtils.isEmpty(alarmDesc)) {
                    holder.alarmText.setVisibility(View.GONE);
                } else {
                    holder.alarmText.setVisibility(View.VISIBLE);
                    holder.alarmText.setText(spannableBuilder);
                }

                // The day difference comes from the item's own start time, unlike all-day rows,
                // which use the group date. The shared calendar field is replaced by a new
                // instance holding that time.
                calendar = Calendar.getInstance();
                calendar.setTimeInMillis(item.getStartMillis());
                dayDiff = LunarDateUtil.daysBetween(Calendar.getInstance(), calendar);
                if (dayDiff >= 0) {
                    holder.titleText.setTextColor(context.getResources().getColor(R.color.text_color));
                    holder.dayNumText.setTextColor(context.getResources().getColor(R.color.desc_color));
                    holder.alarmText.setTextColor(context.getResources().getColor(R.color.desc_color));
                    holder.summaryText.setTextColor(context.getResources().getColor(R.color.desc_color));
                    holder.dayNumText.setText(Html.fromHtml(DateUtils.getDayAfterText(context, calendar, "#F16059")));
                } else {
                    holder.titleText.setTextColor(context.getResources().getColor(R.color.desc_color));
                    holder.dayNumText.setTextColor(context.getResources().getColor(R.color.past_desc_color));
                    holder.alarmText.setTextColor(context.getResources().getColor(R.color.past_desc_color));
                    holder.summaryText.setTextColor(context.getResources().getColor(R.color.past_desc_color));
                    holder.dayNumText.setText(Html.fromHtml(DateUtils.getDayAfterText(context, calendar, "#6C6C6C")));
                }
            } else {
                holder.itemLayout.setVisibility(View.GONE);
            }
        } else {
            holder.itemLayout.setVisibility(View.GONE);
        }
    }

    public interface OnItemActionListener {
        void onItemClick(int position);

        boolean onItemLongClick(int position);
    }

    /**
     * Holds the views for either layout. Which fields get found depends on the type tag and the
     * rest stay null, so a group holder must only be bound by bindGroupHeader.
     */
    public class InfoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public TextView markText, alarmText, dateText, summaryText, titleText, lunarText, dayNumText;
        public RelativeLayout itemLayout;
        public View dashLine;
        public int viewPosition;

        public InfoViewHolder(View view) {
            super(view);
            // Relies on onCreateViewHolder having tagged the view with its type as an Integer. An
            // untagged view would fail this unboxing cast.
            int viewType = (int) view.getTag();
            if (viewType == TYPE_GROUP) {
                dateText = view.findViewById(R.id.group_text);
                lunarText = view.findViewById(R.id.group_lunar_text);
            } else {
                itemLayout = view.findViewById(R.id.list_item_layout);
                summaryText = view.findViewById(R.id.summary);
                titleText = view.findViewById(R.id.title);
                markText = view.findViewById(R.id.mark_text);
                dashLine = view.findViewById(R.id.dash_line);
                alarmText = view.findViewById(R.id.alarm_desc_text);
                dayNumText = view.findViewById(R.id.day_num);
            }
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        /**
         * Reports the position stored in the tag at bind time, not the holder's current adapter
         * position. With no listener set, the click is ignored.
         */
        @Override
        public void onClick(View v) {
            if (listener != null) {
                int viewPosition = (int) v.getTag();
                listener.onItemClick(viewPosition);
            }
        }

        /**
         * Returns the listener's answer, so the listener decides whether the long press is
         * consumed. Without a listener, the press is reported as not consumed.
         */
        @Override
        public boolean onLongClick(View v) {
            if (listener != null) {
                int viewPosition = (int) v.getTag();
                return listener.onItemLongClick(viewPosition);
            }
            return false;
        }
    }
}
