/*
 * Lists calendar entries for a day: OptionItem entries are schedules, and RepeatingItem entries
 * are birthdays, memorial days or countdown days, told apart by repeatCount. Every row uses one
 * layout. getItemViewType returns 2 for RepeatingItem and 1 otherwise, and that value is tagged on
 * the new view. onBindViewHolder retags the view with its position and picks a bind method by
 * class. A tap reads the position back through getItems and opens either a schedule preview or one
 * of three detail activities.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.calendar.model.CalendarItem;
import app.calendar.model.OptionItem;
import app.calendar.model.RepeatingItem;
import app.list.SchedulePreviews;
import com.draverix.calendar.R;
import com.draverix.calendar.birthday.activity.BirthdayDetailActivity;
import com.draverix.calendar.birthday.activity.DaysMatterDetailActivity;
import com.draverix.calendar.birthday.activity.MemorialDetailActivity;
import util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Schedule list adapter for schedules, birthdays, memorial days and countdown days
 */
public class ScheduleListAdapter extends RecyclerView.Adapter<ScheduleListAdapter.ScheduleViewHolder> {

    public Context context;
    /**
     * Its time in milliseconds is passed to SchedulePreviews.openPreviewAt as the last argument
     * when a schedule row is tapped.
     */
    public Calendar calendar;
    public List<CalendarItem> items;
    public ScheduleClickListener clickListener;

    /**
     * A null list is replaced by an empty ArrayList so counts and lookups have a list to work on.
     */
    public ScheduleListAdapter(Context context, Calendar calendar, List<CalendarItem> items) {
        this.context = context;
        this.calendar = calendar;
        this.items = items;
        if (this.items == null)
            this.items = new ArrayList<>();
    }

    /**
     * Binds a RepeatingItem: repeatCount 0 is a birthday, 1 a memorial day, and any other value a
     * countdown day, each with its own label text, label background and icon.
     */
    private void bindBirthdayItem(ScheduleViewHolder holder, int position) {
        CalendarItem calendarItem = items.get(position);
        RepeatingItem item = null;
        if (calendarItem != null && calendarItem instanceof RepeatingItem) {
            item = (RepeatingItem) calendarItem;
        }

        if (item != null) {
            // The last row hides its connector line with INVISIBLE rather than GONE, so the line
            // keeps its space and row heights stay the same.
            if(position == items.size() - 1) {
                holder.lineView.setVisibility(View.INVISIBLE);
            } else {
                holder.lineView.setVisibility(View.VISIBLE);
            }

            // The label is hidden, though its text and background are still set below.
            holder.markTextView.setVisibility(View.GONE);

            if (item.getRepeatCount() == 0) {
                // 生日
                holder.markTextView.setText("生日");
                holder.markTextView.setBackgroundResource(R.drawable.item_birthday_shape_corner);
                holder.iconView.setBackgroundResource(R.drawable.birthday_point_icon);
                // All three branches give the line the same colour.
                holder.lineView.setBackgroundColor(Color.parseColor("#B98146"));
            } else if (item.getRepeatCount() == 1) {
                // 纪念日
                holder.markTextView.setText("纪念日");
                holder.markTextView.setBackgroundResource(R.drawable.item_memorial_shape_corner);
                holder.iconView.setBackgroundResource(R.drawable.memorial_point_icon);
                holder.lineView.setBackgroundColor(Color.parseColor("#B98146"));
            } else {
                // 倒数日
                holder.markTextView.setText("倒数日");
                holder.markTextView.setBackgroundResource(R.drawable.item_daysmatter_shape_corner);
                holder.iconView.setBackgroundResource(R.drawable.daysmatter_point_icon);
                holder.lineView.setBackgroundColor(Color.parseColor("#B98146"));
            }

            holder.summaryView.setText(item.getSubtitle());
            holder.titleView.setText(item.getTitle());
        }
    }

    /**
     * Binds an OptionItem schedule row: title, start and optional end time, colours and the
     * schedule label and icon.
     */
    private void bindScheduleItem(ScheduleViewHolder holder, int position) {
        CalendarItem calendarItem = items.get(position);
        OptionItem item = null;
        if (calendarItem != null && calendarItem instanceof OptionItem) {
            item = (OptionItem) calendarItem;
        }

        if (item != null) {
            if(position == items.size() - 1) {
                holder.lineView.setVisibility(View.INVISIBLE);
            } else {
                holder.lineView.setVisibility(View.VISIBLE);
            }

            holder.titleView.setText(item.getTitle());

            // getEndText gives the end-time text. Example: subtitle "10:00" and
            // "11:00结束" shows "10:00 ~ 11:00".
            String endTime = item.getEndText();

            // With empty end text, the summary is the subtitle alone.
            if (StringUtils.isEmpty(endTime)) {
                holder.summaryView.setText(item.getSubtitle());
            } else {
                endTime = endTime.replace("结束", "");
                holder.summaryView.setText(item.getSubtitle() + " ~ " + endTime);
            }

            // Clickable schedules get grey with alpha 0xb2, that is 178 of 255 or about 70%
            // opacity, on both title and summary; others set only the title, to opaque near-black.
            if (item.isClickable()) {
                holder.titleView.setTextColor(0xb2888e92);
                holder.summaryView.setTextColor(0xb2888e92);
            } else {
                holder.titleView.setTextColor(0xff1b1d1f);
            }

            holder.markTextView.setVisibility(View.GONE);
            holder.markTextView.setText("日程");
            holder.markTextView.setBackgroundResource(R.drawable.item_schedule_shape_corner);
            holder.iconView.setBackgroundResource(R.drawable.schedule_point_icon);
            holder.lineView.setBackgroundColor(Color.parseColor("#B98146"));
        }
    }

    @Override
    public void onBindViewHolder(ScheduleViewHolder holder, int position) {
        // Only OptionItem and RepeatingItem entries are bound; any other entry leaves the recycled
        // row's earlier contents.
        holder.itemView.setTag(position);
        CalendarItem item = items.get(position);
        if (item != null && item instanceof OptionItem) {
            bindScheduleItem(holder, position);
        } else if (item != null && item instanceof RepeatingItem) {
            bindBirthdayItem(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 2 for RepeatingItem and 1 for anything else, including null; both types use the
        // same layout.
        CalendarItem item = items.get(position);
        if (item != null && item instanceof RepeatingItem) {
            return 2;
        }
        return 1;
    }

    @Override
    public ScheduleViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.main_schedule_item_layout, viewGroup, false);
        // ScheduleViewHolder's constructor unboxes this tag, so it must be set before the holder
        // is created.
        view.setTag(viewType);
        return new ScheduleViewHolder(view);
    }

    /**
     * Holds the views of the single shared row layout, whatever the item kind.
     */
    public class ScheduleViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        public TextView titleView, summaryView, markTextView;
        public View lineView;
        public ImageView iconView;

        public ScheduleViewHolder(View itemView) {
            super(itemView);

            int type = (int) itemView.getTag();

            summaryView = itemView.findViewById(R.id.summary);
            titleView = itemView.findViewById(R.id.title);
            markTextView = itemView.findViewById(R.id.mark_text);
            lineView = itemView.findViewById(R.id.line);
            iconView = itemView.findViewById(R.id.icon);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The position comes from the tag set in onBindViewHolder and is checked against the
            // list size through getItems.
            int position = (int) view.getTag();
            if (getItems(ScheduleListAdapter.this) != null
                    && getItems(ScheduleListAdapter.this).size() > position) {
                CalendarItem item = (CalendarItem) ScheduleListAdapter.getItems(ScheduleListAdapter.this).get(position);
                if (item != null && item instanceof OptionItem) {
                    OptionItem optionItem = (OptionItem) item;
                    // Passes the schedule's start time, text and end time, and the adapter
                    // calendar's time.
                    SchedulePreviews.openPreviewAt(ScheduleListAdapter.this.context, optionItem.getTimeMillis(),
                            optionItem.getText(), optionItem.getEndMillis(), ScheduleListAdapter.this.calendar.getTimeInMillis());
                } else if (item != null && item instanceof RepeatingItem) {
                    RepeatingItem repeatingItem = (RepeatingItem) item;
                    Intent intent;
                    // repeatCount 2 opens the countdown detail, 1 the memorial detail, and any
                    // other value the birthday detail; the entry's timeMillis travels as the "id"
                    // extra.
                    if (repeatingItem.getRepeatCount() == 2) {
                        intent = new Intent(context, DaysMatterDetailActivity.class);
                    } else if (repeatingItem.getRepeatCount() == 1) {
                        intent = new Intent(context, MemorialDetailActivity.class);
                    } else {
                        intent = new Intent(context, BirthdayDetailActivity.class);
                    }
                    intent.putExtra("id", repeatingItem.getTimeMillis());
                    ScheduleListAdapter.this.context.startActivity(intent);
                }

            }
        }
    }

    /**
     * Declares a callback taking a row position.
     */
    public interface ScheduleClickListener {
        public void onScheduleClick(int position);
    }

    /**
     * Returns the adapter's list as a raw List, which is why onClick casts each element to
     * CalendarItem.
     */
    public static List getItems(ScheduleListAdapter adapter) {
        return adapter.items;
    }
}
