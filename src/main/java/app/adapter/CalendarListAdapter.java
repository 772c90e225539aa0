/*
 * Flattens a list of day groups into one RecyclerView list in which each AlarmItem header row is
 * followed by the entries of its items list, and binds header rows, schedule rows and all-day
 * rows. getItem maps an adapter position onto that nested structure by walking the groups.
 * getItemViewType, the bind methods and findDayPosition all go through getItem, and it records the
 * looked-up row's group in groupIndex for bindOtherItem. A new row's view tag carries its view
 * type so the holder finds the right child views, and binding then replaces the tag with the
 * position that clicks report to OnDayClickListener.
 */
package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draverix.calendar.R;

import app.calendar.model.CalendarItem;
import app.calendar.model.OptionItem;
import app.calendar.model.RepeatingItem;
import app.calendar.net.AlarmItem;
import app.calendar.reminder.DateUtils;
import app.feedback.LunarDateUtil;
import util.StringUtils;
import app.weather.LunarDate;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarListAdapter extends RecyclerView.Adapter {
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
    /**
     * Rows come in three view types, chosen by the class of the object getItem returns: AlarmItem
     * headers are VIEW_TYPE_GROUP, OptionItem entries are VIEW_TYPE_ITEM, and anything else is
     * VIEW_TYPE_OTHER, including the null returned past the end.
     */
    public static final int VIEW_TYPE_GROUP = 0;
    public static final int VIEW_TYPE_ITEM = 1;
    public static final int VIEW_TYPE_OTHER = 2;

    private Context context;
    private List<AlarmItem> groups;

    /**
     * Group index of the row most recently returned by getItem; every getItem call overwrites it,
     * so it only describes a row right after that row's own lookup.
     */
    private int groupIndex;
    private int childIndex;
    private boolean highlightToday = false;
    /**
     * Shared between bind calls. bindGroup, bindScheduleItem and bindOtherItem each set it for the
     * row being bound before reading it.
     */
    private int dayOffset = 0; //当前日期距离今天的天数

    /**
     * A null list is replaced by an empty one so getItemCount and getItem can iterate without null
     * checks.
     */
    public CalendarListAdapter(Context context, List<AlarmItem> groups, boolean highlightToday) {
        this.context = context;
        this.highlightToday = highlightToday;
        this.groups = groups;

        if (groups == null) {
            this.groups = new ArrayList<AlarmItem>();
        }

    }

    /**
     * Returns the adapter position of the first header whose date falls on the same day as the
     * given calendar, or -1 when no header matches; entry rows are skipped and never compared.
     */
    public int findDayPosition(Calendar day) {
        boolean found = false;
        Calendar today = Calendar.getInstance();
        int pos = 0;

        // Each getItemViewType and getItem call walks the groups again, so the search costs
        // roughly rows times groups.
        int adapterCount = this.getItemCount();


        for (pos = 0; pos < adapterCount; ++pos) {
            int type = getItemViewType(pos);
            if (type == VIEW_TYPE_GROUP) {
                Calendar date = ((AlarmItem) getItem(pos)).date;

                if (LunarDateUtil.isSameDay(day, date)) {
                    found = true;
                    break;
                }
            }
        }

        if (!found) {
            return -1;
        }

        return pos;
    }

    /**
     * Binds an OptionItem row: it picks the card background from the neighbouring rows and hides
     * RepeatingItem rows. It labels the entry relative to today from its start time. Row 0 is
     * always a header, so an entry row's position - 1 is never negative.
     */
    private void bindScheduleItem(DayViewHolder dayHolder, int position) {
        // The first entry under a header hides the dash line; it takes the bottom-cap background
        // when it is the group's only entry and the middle background otherwise.
        if (getItemViewType(position - 1) == VIEW_TYPE_GROUP) {
            dayHolder.dashLine.setVisibility(View.INVISIBLE);
            if (position - 1 >= 0 && countItems(groups) > position - 1) {
                // The row just above is the header, so its items list is this row's own group.
                AlarmItem item = (AlarmItem) getItem(position - 1);
                if (item.items.size() == 1) {
                    dayHolder.itemLayout.setBackgroundResource(R.drawable.list_item_down_bg);
                } else {
                    dayHolder.itemLayout.setBackgroundResource(R.drawable.list_item_mid_bg);
                }
            }

        } else {
            dayHolder.dashLine.setVisibility(View.VISIBLE);
            // A later entry gets the bottom-cap background when it is its group's last entry:
            // either the next row is a header or this is the final row. Past the end getItem
            // returns null, which reads as VIEW_TYPE_OTHER, so the second check catches the final
            // row.
            if (getItemViewType(position + 1) == VIEW_TYPE_GROUP) {
                dayHolder.itemLayout.setBackgroundResource(R.drawable.list_item_down_bg);
            } else if (position + 1 >= countItems(groups)) {
                dayHolder.itemLayout.setBackgroundResource(R.drawable.list_item_down_bg);
            } else {
                dayHolder.itemLayout.setBackgroundResource(R.drawable.list_item_mid_bg);
            }
        }

        Object object = getItem(position);

        // RepeatingItem rows, and any object that is not an OptionItem, are bound with the card
        // set to GONE.
        if(object != null && object instanceof RepeatingItem) {
            dayHolder.itemLayout.setVisibility(View.GONE);
        } else if(object != null && object instanceof OptionItem) {
            OptionItem item = (OptionItem) object;
            if(item != null) {
                dayHolder.itemLayout.setVisibility(View.VISIBLE);

                dayHolder.titleText.setText(item.getTitle());
                dayHolder.summaryText.setText(item.getSubtitle());

                Calendar startCal = Calendar.getInstance();
                startCal.setTimeInMillis(item.getStartMillis());

                // The offset counts days from now to the entry's start; zero and positive values
                // use the upcoming colours, negative values the past colours.
                dayOffset = LunarDateUtil.daysBetween(Calendar.getInstance(), startCal);

                if (dayOffset >= 0) {
                    //此处加载shape
                    dayHolder.summaryText.setBackgroundResource(R.drawable.item_schedule_shape_corner);
                    dayHolder.titleText.setTextColor(context.getResources().getColor(R.color.text_color));
                    dayHolder.todayText.setTextColor(Color.parseColor("#c81818"));
                    dayHolder.dayNumText.setTextColor(Color.parseColor("#c81818"));
                    dayHolder.dayText.setTextColor(Color.parseColor("#000000"));
                    dayHolder.alarmDescText.setTextColor(Color.parseColor("#a36f3a"));

                    // Offsets 0 and 1 show the single words for today and tomorrow; larger offsets
                    // show the count plus 天后, so dayOffset 5 shows 5 and 天后.
                    if (dayOffset == 0) {
                        dayHolder.dayText.setVisibility(View.GONE);
                        dayHolder.dayNumText.setVisibility(View.GONE);
                        dayHolder.todayText.setText("今天");
                        dayHolder.todayText.setVisibility(View.VISIBLE);
                    } else if (dayOffset == 1) {
                        dayHolder.dayText.setVisibility(View.GONE);
                        dayHolder.dayNumText.setVisibility(View.GONE);
                        dayHolder.todayText.setText("明天");
                        dayHolder.todayText.setVisibility(View.VISIBLE);
                    } else {
                        //此处设置一个单位
                        dayHolder.dayNumText.setText(dayOffset + "");
                        dayHolder.dayText.setText("天后");
                        dayHolder.dayNumText.setVisibility(View.VISIBLE);
                        dayHolder.dayText.setVisibility(View.VISIBLE);
                        dayHolder.todayText.setVisibility(View.GONE);
                    }
                } else {
                    //此处加载shape
                    dayHolder.summaryText.setBackgroundResource(R.drawable.item_schedule_pass_shape_corner);
                    dayHolder.titleText.setTextColor(context.getResources().getColor(R.color.desc_color));
                    dayHolder.todayText.setTextColor(Color.parseColor("#666666"));
                    dayHolder.dayNumText.setTextColor(Color.parseColor("#666666"));
                    dayHolder.dayText.setTextColor(Color.parseColor("#7e7e7e"));
                    dayHolder.alarmDescText.setTextColor(Color.parseColor("#7e7e7e"));
                    // An offset of -1 shows the word for yesterday; smaller offsets show the
                    // magnitude with 天前, so dayOffset -3 shows 3 and 天前.
                    if (dayOffset == -1) {
                        dayHolder.dayText.setVisibility(View.GONE);
                        dayHolder.dayNumText.setVisibility(View.GONE);
                        dayHolder.todayText.setText("昨天");
                        dayHolder.todayText.setVisibility(View.VISIBLE);
                    } else {
                        //此处设置一个单位
                        dayHolder.dayNumText.setText(-dayOffset + "");
                        dayHolder.dayText.setText("天前");
                        dayHolder.dayNumText.setVisibility(View.VISIBLE);
                        dayHolder.dayText.setVisibility(View.VISIBLE);
                        dayHolder.todayText.setVisibility(View.GONE);
                    }
                }
            } else {
                dayHolder.itemLayout.setVisibility(View.GONE);
            }
        } else {
            dayHolder.itemLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Binds a non-OptionItem entry as an all-day row labelled "全天"; the item is cast to
     * CalendarItem. The day offset is computed from the date of the header that the row belongs to.
     */
    private void bindOtherItem(DayViewHolder dayHolder, int position) {
        // Dash line and background follow the same neighbour rules as in bindScheduleItem.
        if (getItemViewType(position - 1) == VIEW_TYPE_GROUP) {
            dayHolder.dashLine.setVisibility(View.INVISIBLE);
            if (position - 1 >= 0 && countItems(groups) > position - 1) {
                AlarmItem item = (AlarmItem) getItem(position - 1);
                if (item.items.size() == 1) {
                    dayHolder.itemLayout.setBackgroundResource(R.drawable.list_item_down_bg);
                } else {
                    dayHolder.itemLayout.setBackgroundResource(R.drawable.list_item_mid_bg);
                }
            }

        } else {
            dayHolder.dashLine.setVisibility(View.VISIBLE);
            if (getItemViewType(position + 1) == VIEW_TYPE_GROUP) {
                dayHolder.itemLayout.setBackgroundResource(R.drawable.list_item_down_bg);
            } else if (position + 1 >= countItems(groups)) {
                dayHolder.itemLayout.setBackgroundResource(R.drawable.list_item_down_bg);
            } else {
                dayHolder.itemLayout.setBackgroundResource(R.drawable.list_item_mid_bg);
            }
        }

        if(getItem(position) != null) {
            CalendarItem item = (CalendarItem) getItem(position);
            // groupIndex was just set to this row's group by the getItem(position) call above. The
            // neighbour lookups before it can leave groupIndex on the following group, so this
            // read must stay after that call. Unlike schedule rows, the offset comes from the
            // group's date, not from the entry.
            dayOffset = LunarDateUtil.daysBetween(Calendar.getInstance(), groups.get(groupIndex).date);
            dayHolder.summaryText.setText("全天");
            dayHolder.titleText.setText(item.getTitle());

            String sub = item.getSubtitle();

            if (dayOffset >= 0) {
                //此处加载shape
                if(!StringUtils.isEmpty(sub)) {
                    // The subtitle text picks the badge: 生日, 纪念日 or 倒数日 select the birthday,
                    // memorial or daysmatter shape, and any other text selects the schedule shape.
                    // An empty subtitle sets no background here.
                    if(sub.contains("生日")) {
                        dayHolder.summaryText.setBackgroundResource(R.drawable.item_birthday_shape_corner);
                    } else if(sub.contains("纪念日")) {
                        dayHolder.summaryText.setBackgroundResource(R.drawable.item_memorial_shape_corner);
                    } else if(sub.contains("倒数日")) {
                        dayHolder.summaryText.setBackgroundResource(R.drawable.item_daysmatter_shape_corner);
                    } else {
                        dayHolder.summaryText.setBackgroundResource(R.drawable.item_schedule_shape_corner);
                    }
                }

                dayHolder.titleText.setTextColor(context.getResources().getColor(R.color.text_color));
                dayHolder.todayText.setTextColor(Color.parseColor("#c81818"));
                dayHolder.dayNumText.setTextColor(Color.parseColor("#c81818"));
                dayHolder.dayText.setTextColor(Color.parseColor("#000000"));
                dayHolder.alarmDescText.setTextColor(Color.parseColor("#a36f3a"));

                // Same offset labels as schedule rows: 0 and 1 as words, larger values as a count
                // with 天后.
                if (dayOffset == 0) {
                    dayHolder.dayText.setVisibility(View.GONE);
                    dayHolder.dayNumText.setVisibility(View.GONE);
                    dayHolder.todayText.setText("今天");
                    dayHolder.todayText.setVisibility(View.VISIBLE);
                } else if (dayOffset == 1) {
                    dayHolder.dayText.setVisibility(View.GONE);
                    dayHolder.dayNumText.setVisibility(View.GONE);
                    dayHolder.todayText.setText("明天");
                    dayHolder.todayText.setVisibility(View.VISIBLE);
                } else {
                    //此处设置一个单位
                    dayHolder.dayNumText.setText(dayOffset + "");
                    dayHolder.dayText.setText("天后");
                    dayHolder.dayNumText.setVisibility(View.VISIBLE);
                    dayHolder.dayText.setVisibility(View.VISIBLE);
                    dayHolder.todayText.setVisibility(View.GONE);
                }
            } else {
                //此处加载shape
                if(!StringUtils.isEmpty(sub)) {
                    // Past rows apply the same subtitle rules to pick among the matching pass
                    // shapes.
                    if(sub.contains("生日")) {
                        dayHolder.summaryText.setBackgroundResource(R.drawable.item_birthday_pass_shape_corner);
                    } else if(sub.contains("纪念日")) {
                        dayHolder.summaryText.setBackgroundResource(R.drawable.item_memorial_pass_shape_corner);
                    } else if(sub.contains("倒数日")) {
                        dayHolder.summaryText.setBackgroundResource(R.drawable.item_daysmatter_pass_shape_corner);
                    } else {
                        dayHolder.summaryText.setBackgroundResource(R.drawable.item_schedule_pass_shape_corner);
                    }
                }

                dayHolder.titleText.setTextColor(context.getResources().getColor(R.color.desc_color));
                dayHolder.todayText.setTextColor(Color.parseColor("#666666"));
                dayHolder.dayNumText.setTextColor(Color.parseColor("#666666"));
                dayHolder.dayText.setTextColor(Color.parseColor("#7e7e7e"));
                dayHolder.alarmDescText.setTextColor(Color.parseColor("#7e7e7e"));
                // -1 shows the word for yesterday, other negative offsets their magnitude with 天前.
                if (dayOffset == -1) {
                    dayHolder.dayText.setVisibility(View.GONE);
                    dayHolder.dayNumText.setVisibility(View.GONE);
                    dayHolder.todayText.setText("昨天");
                    dayHolder.todayText.setVisibility(View.VISIBLE);
                } else {
                    //此处设置一个单位
                    dayHolder.dayNumText.setText(-dayOffset + "");
                    dayHolder.dayText.setText("天前");
                    dayHolder.dayNumText.setVisibility(View.VISIBLE);
                    dayHolder.dayText.setVisibility(View.VISIBLE);
                    dayHolder.todayText.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Binds a header row: month label, day of month ("今" for today), weekday and lunar date,
     * greyed out for past days. It also sets dayOffset.
     */
    private void bindGroup(DayViewHolder dayHolder, int position) {

        // The header's own AlarmItem supplies the date; Calendar.MONTH is zero-based, so a March
        // date yields 2 and is shown as month 3.
        Calendar date = ((AlarmItem) getItem(position)).date;
        int currentYear = date.get(Calendar.YEAR);
        int currentMonth = date.get(Calendar.MONTH);
        currentMonth += 1;
        dayHolder.groupMonthText.setText(DateUtils.fillZero(currentMonth) + "月");
        // The month label shows on the first row, and whenever the previous row is an OptionItem
        // whose start falls in a different year or month than this header. It is hidden when that
        // entry is in the same month, or when the previous row is any other kind of entry.
        if (position == 0) {
            dayHolder.groupMonthText.setVisibility(View.VISIBLE);
        } else {
            if (position - 1 >= 0) {
                CalendarItem previous = (CalendarItem) getItem(position - 1);
                if (previous != null && previous instanceof OptionItem) {
                    OptionItem option = (OptionItem) previous;

                    Calendar tempCal = Calendar.getInstance();
                    tempCal.setTimeInMillis(option.getStartMillis());

                    int year = tempCal.get(Calendar.YEAR);
                    int month = tempCal.get(Calendar.MONTH);
                    month += 1;

                    if (currentYear == year && currentMonth == month) {
                        dayHolder.groupMonthText.setVisibility(View.GONE);
                    } else {
                        dayHolder.groupMonthText.setVisibility(View.VISIBLE);
                    }
                } else {
                    dayHolder.groupMonthText.setVisibility(View.GONE);
                }
            } else {
                dayHolder.groupMonthText.setVisibility(View.GONE);
            }
        }
        Calendar currentCal = Calendar.getInstance();

        // Here dayOffset is the header date's distance from today, and it decides both the 今 label
        // and the colours below.
        dayOffset = LunarDateUtil.daysBetween(currentCal, date);
        String weekDay = DateUtils.getWeekdayName(date.get(Calendar.DAY_OF_WEEK));
        LunarDate lunarDate = new LunarDate(date);

        dayHolder.groupDayText.setText(DateUtils.fillZero(date.get(Calendar.DATE)));

        dayHolder.groupWeekText.setText("I " + weekDay);
        dayHolder.groupLunarText.setText(lunarDate.getLunarText());

        if (dayOffset >= 0) {

            if (dayOffset == 0) {
                // Today's header replaces the day number with 今 in the main colour.
                dayHolder.groupDayText.setText("今");
                dayHolder.groupDayText.setTextColor(context.getResources().getColor(R.color.main_color));
            } else {
                dayHolder.groupDayText.setTextColor(context.getResources().getColor(R.color.text_color));
            }
            dayHolder.groupWeekText.setTextColor(Color.parseColor("#364240"));
            dayHolder.groupLunarText.setTextColor(context.getResources().getColor(R.color.desc_color));
        } else {
            dayHolder.groupDayText.setTextColor(context.getResources().getColor(R.color.desc_color));
            dayHolder.groupWeekText.setTextColor(Color.parseColor("#949494"));
            dayHolder.groupLunarText.setTextColor(Color.parseColor("#949494"));
        }

    }

    /**
     * Total row count is one header per group plus each group's entries; for example, groups with
     * 3 and 0 entries give 2 + 3 = 5 rows.
     */
    public int countItems(List<AlarmItem> list) {
        int count = list.size();

        for (AlarmItem item : list) {
            count += item.items.size();
        }

        return count;
    }

    @Override
    public int getItemCount() {
        return countItems(groups);
    }


    @Override
    public int getItemViewType(int position) {
        // getItem runs once for each check here, so one call can walk the groups twice.
        if (getItem(position) instanceof AlarmItem) {
            return VIEW_TYPE_GROUP;
        } else if(getItem(position) instanceof OptionItem) {
            return VIEW_TYPE_ITEM;
        } else {
            return VIEW_TYPE_OTHER;
        }
    }

    private OnDayClickListener listener;

    public void setListener(OnDayClickListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the groups with the given list, kept by reference, and rebinds every row.
     */
    public void setData(List<AlarmItem> datalist) {
        groups = datalist;
        super.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        DayViewHolder dayHolder = (DayViewHolder) holder;

        // This tag replaces the view type stored at creation; DayViewHolder's click handlers read
        // it back as the position passed to the listener.
        dayHolder.itemView.setTag(position);
        int viewType = getItemViewType(position);

        switch (viewType) {
            case VIEW_TYPE_GROUP:
                bindGroup(dayHolder, position);
                break;
            case VIEW_TYPE_ITEM:
                bindScheduleItem(dayHolder, position);
                break;
            case VIEW_TYPE_OTHER:
                bindOtherItem(dayHolder, position);
            default:
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        switch (viewType) {
            case VIEW_TYPE_GROUP:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_schedle_list_item_group_layout, parent, false);
                break;
            case VIEW_TYPE_ITEM:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_schedule_list_item_layout, parent, false);
                break;
            case VIEW_TYPE_OTHER:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_schedule_list_item_layout, parent, false);
                break;
            default:
                break;
        }

        // The view type goes into the tag before the holder is built, because DayViewHolder's
        // constructor reads it to decide which child views to look up.
        view.setTag(viewType);
        return new DayViewHolder(view);
    }

    /**
     * Indexed by group, not by adapter position.
     */
    public AlarmItem getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    /**
     * Walks the groups, using up one position for each header and then the size of its items list.
     * It returns the header, the child, or null past the end, and stores the group and child index
     * of the hit. With groups of 2 and 1 entries, position 3 passes group 0 (3 becomes 2, then 0)
     * and returns header 1. Position 5 returns null.
     */
    public Object getItem(int position) {

        AlarmItem group = null;
        int i = 0;

        for (i = 0; i < groups.size(); ++i) {
            group = groups.get(i);

            if (position == 0) {
                groupIndex = i;
                childIndex = 0;
                return group;
            }

            --position;
            if (position < group.items.size()) {
                groupIndex = i;
                childIndex = position;
                return group.items.get(position);
            }

            position -= group.items.size();
        }

        return null;
    }


    public interface OnDayClickListener {
        void onItemClick(int position);
        boolean onItemLongClick(int position);
    }

    /**
     * Holds the views of either layout: header holders fill only the group fields and entry
     * holders only the item fields, so the other fields stay null.
     */
    public class DayViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnLongClickListener {


        public int position;
        public TextView groupMonthText;
        public TextView groupDayText;
        public TextView groupWeekText;
        public TextView groupLunarText;
        public RelativeLayout itemLayout;
        public TextView summaryText;
        public TextView titleText;
        public TextView markText;
        public View dashLine;
        public TextView alarmDescText;
        public TextView todayText;
        public TextView dayNumText;
        public TextView dayText;

        public DayViewHolder(View itemView) {
            super(itemView);
            // Reads the view type that onCreateViewHolder put in the tag; this runs before binding
            // replaces the tag with a position.
            int type = (int) itemView.getTag();
            if (type == VIEW_TYPE_GROUP) {
                groupMonthText = itemView.findViewById(R.id.group_month_text);
                groupDayText = itemView.findViewById(R.id.group_day_text);
                groupWeekText = itemView.findViewById(R.id.group_week_text);
                groupLunarText = itemView.findViewById(R.id.group_lunar_text);
            } else {
                itemLayout = itemView.findViewById(R.id.item_layout);
                summaryText = itemView.findViewById(R.id.summary);
                titleText= itemView.findViewById(R.id.title);
                markText= itemView.findViewById(R.id.mark_text);
                dashLine= itemView.findViewById(R.id.dash_line);
                alarmDescText = itemView.findViewById(R.id.alarm_desc_text);
                todayText = itemView.findViewById(R.id.today_text);
                dayNumText = itemView.findViewById(R.id.day_num);
                dayText = itemView.findViewById(R.id.day_text);
            }

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                // The tag is the adapter position set in onBindViewHolder.
                listener.onItemClick((int)v.getTag());
            }
        }


        @Override
        public boolean onLongClick(View v) {
            if (listener != null) {
                // Without a listener the long click is not consumed.
                return listener.onItemLongClick((int)v.getTag());
            }
            return false;
        }
    }


}
