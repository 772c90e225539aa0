/*
 * Lists date groups in a RecyclerView as one flat sequence, each AlarmItem header followed by its
 * OptionItem children, mapped through getItem, which also records groupIndex and childIndex. Every
 * row inflates the same layout. The view is tagged with its type so ScheduleViewHolder looks up
 * child views only for schedule rows, and onBindViewHolder then retags it with the position for
 * the click callbacks. Header rows are left empty, while schedule rows get a title, summary, end
 * text, an optional icon-and-name line and a reminder spacer.
 */
package app.list;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draverix.calendar.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import util.StringUtils;

import app.calendar.net.AlarmItem;

import app.calendar.model.OptionItem;

import app.feedback.LunarDateUtil;


public class ScheduleListAdapter extends RecyclerView.Adapter {

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_SCHEDULE = 1;
    public static final int TYPE_FOOTER = 2;

    public SimpleDateFormat monthDayFormat = new SimpleDateFormat("MM月dd日");
    public List<AlarmItem> groups;
    public Context context;
    public OnItemActionListener listener;
    /**
     * The group and child offset of the last successful getItem lookup, overwritten on each call.
     */
    public int groupIndex, childIndex;
    

    /**
     * A null list becomes an empty one so countItems can iterate it. setData does not make this
     * replacement.
     */
    public ScheduleListAdapter(Context context, List<AlarmItem> groups) {
        this.context = context;
        this.groups = groups;
        if(this.groups == null)
            this.groups = new ArrayList<AlarmItem>();
    }

    /**
     * One row per group plus one per child; for example, child counts 0 and 2 give 2 + 2 = 4 rows.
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

    @Override
    public int getItemViewType(int position) {
        // Group positions are headers; their holders keep every field null.
        return getItem(position) instanceof AlarmItem ? TYPE_HEADER : TYPE_SCHEDULE;
    }

    /**
     * The layout is the same for all rows. Only the tag differs, and it carries the type into the
     * ScheduleViewHolder constructor, which uses it to decide which views to look up.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mItemView = null;
        mItemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.info_list_item_schedule_layout, parent, false);
        mItemView.setTag(viewType);
        return new ScheduleViewHolder(mItemView);
    }

    public AlarmItem getGroup(int groupIndex) {
        return groups.get(groupIndex);
    }

    // Maps a flat adapter position to a group header or one of its children.
    public Object getItem(int position) {
        // Each group spans 1 + items.size() positions. With child counts 0 and 2, position 0 is
        // group 0, position 1 is group 1 (index 0 + 1 + 0), and position 3 gives childIndex 3 - 1
        // - 1 = 1. Positions at or past the end return null.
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
     * Replaces the list reference and redraws all rows, with no null substitution.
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
        ScheduleViewHolder holder = (ScheduleViewHolder) viewHolder;
        // Replaces the type tag with the bound position, which the click handlers report.
        holder.itemView.setTag(position);
        if (getItemViewType(position) == TYPE_HEADER) {
            bindPlaceholder(holder, position);
        } else {
            bindScheduleItem(holder, position);
        }
    }

    /**
     * Returns the first header position whose group date is the same day as date, or -1. Every
     * step walks the groups again through getItemViewType and getItem.
     */
    public int findPositionByDate(Calendar date) {
        int index = 0, count = getItemCount();
        boolean find = false;
        Calendar today = Calendar.getInstance();
        while (index < count) {
            if (getItemViewType(index) == TYPE_HEADER) {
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

    private void bindPlaceholder(ScheduleViewHolder holder, int position) {
    }

    /**
     * Assumes the item at position is an OptionItem. Position is never 0 here, because position 0
     * is the first header, so the previous-row check looks at a real row.
     */
    private void bindScheduleItem(ScheduleViewHolder holder, int position) {
        if (getItemViewType(position - 1) == TYPE_HEADER) {
            holder.dashLine.setVisibility(View.INVISIBLE);
        } else {
            holder.dashLine.setVisibility(View.VISIBLE);
        }

        OptionItem item = (OptionItem) getItem(position);
        holder.summaryText.setText(item.getSubtitle());
        holder.titleText.setText(item.getTitle());
        // A clickable item greys both title and summary with a translucent colour (alpha 0xB2).
        // Otherwise only the title is set, to an opaque dark colour.
        if (item.isClickable()) {
            holder.titleText.setTextColor(0xB2888E92);
            holder.summaryText.setTextColor(0xB2888E92);
        } else {
            holder.titleText.setTextColor(0xFF1B1D1F);
        }
        holder.endText.setText(item.getEndText());

        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder();
        // The from line appears only when getIconName() is non-empty. A non-zero getRank() is used
        // as a drawable resource id: two spaces are appended and an ImageSpan covers the first
        // one, so the image replaces it and the second space separates it from the name.
        if (!StringUtils.isEmpty(item.getIconName())) {
            if (item.getRank() != 0) {
                spannableBuilder.append("  ");
                Drawable d = context.getResources().getDrawable(item.getRank());
                // ImageSpan draws the drawable within its bounds, so the bounds are set to the
                // intrinsic size first.
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                spannableBuilder.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BOTTOM), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            spannableBuilder.append(item.getIconName());
        }
        
        String followDesc1 = spannableBuilder.toString();
        if (StringUtils.isEmpty(followDesc1)) {
            holder.fromText.setVisibility(View.GONE);
        } else {
            holder.fromText.setVisibility(View.VISIBLE);
            holder.fromText.setText(spannableBuilder);
        }

        // The same builder is reused for the reminder line. With getIndex() above 0 it holds "  ",
        // with " | " in front when the from line is visible. With 0 it stays empty and the alarm
        // text is hidden.
        spannableBuilder.clear();
        if(item.getIndex() > 0) {
            if (holder.fromText.getVisibility() == View.VISIBLE) {
                spannableBuilder.append(" | ");
            }
            spannableBuilder.append("  ");
        }

        String alarmDesc = spannableBuilder.toString();
        if (StringUtils.isEmpty(alarmDesc)) {
            holder.alarmText.setVisibility(View.GONE);
        } else {
            holder.alarmText.setVisibility(View.VISIBLE);
            holder.alarmText.setText(spannableBuilder);
        }
    }

    public interface OnItemActionListener {
        void onItemClick(int position);

        boolean onItemLongClick(int position);
    }

    /**
     * Header and footer types find no views, so all their fields stay null. Only schedule rows may
     * go through bindScheduleItem.
     */
    public class ScheduleViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public int viewPosition;

        public TextView hintText, summaryText, alarmText, fromText, endText, titleText, followerText;
        public View dashLine, followersLayout;
        public ImageView iconView;
        /**
         * Three follower slots, filled in index order 0 to 2 by the constructor for schedule rows.
         */
        public RelativeLayout[] followerLayouts = new RelativeLayout[3];
        public ImageView[] followerIcons = new ImageView[3], followerVipIcons = new ImageView[3];

        public ScheduleViewHolder(View view) {
            super(view);
            int viewType = (int) view.getTag();
            switch (viewType) {
                case TYPE_HEADER:
                    break;
                case TYPE_SCHEDULE:
                    summaryText = view.findViewById(R.id.summary);
                    titleText = view.findViewById(R.id.title);
                    alarmText = view.findViewById(R.id.alarm_desc_text);
                    fromText = view.findViewById(R.id.from_desc_text);
                    endText = view.findViewById(R.id.end);
                    dashLine = view.findViewById(R.id.dash_line);
                    iconView = view.findViewById(R.id.icon);
                    followersLayout = view.findViewById(R.id.followers_layout);
                    followerLayouts[0] = view.findViewById(R.id.follower0);
                    followerLayouts[1] = view.findViewById(R.id.follower1);
                    followerLayouts[2] = view.findViewById(R.id.follower2);
                    followerIcons[0] = view.findViewById(R.id.icon0);
                    followerIcons[1] = view.findViewById(R.id.icon1);
                    followerIcons[2] = view.findViewById(R.id.icon2);
                    followerVipIcons[0] = view.findViewById(R.id.vip0);
                    followerVipIcons[1] = view.findViewById(R.id.vip1);
                    followerVipIcons[2] = view.findViewById(R.id.vip2);
                    followerText = view.findViewById(R.id.follower_text);
                    break;
                case TYPE_FOOTER:
                    break;
            }
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
        }

        /**
         * Reports the position tagged at bind time. Clicks are dropped while no listener is set.
         */
        @Override
        public void onClick(View v) {
            if (listener != null) {
                int viewPosition = (int) v.getTag();
                listener.onItemClick(viewPosition);
            }
        }

        /**
         * The listener's result decides whether the long press is consumed. Without a listener, it
         * is not.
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
