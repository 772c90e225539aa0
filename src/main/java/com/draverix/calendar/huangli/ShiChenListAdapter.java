/*
 * Binds one HuangliEntry per row of the twelve double hours: the name with optional luck, the
 * clock span taken by position from a fixed table, and the yi and ji texts. The row at the
 * selected position, fixed at construction, gets the highlight background, and every other row
 * gets white.
 */
package com.draverix.calendar.huangli;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draverix.calendar.R;

import java.util.List;

import almanac2.HuangliEntry;

/**
 * The list of the twelve double hours with their yi and ji; the selected hour is highlighted.
 */
public class ShiChenListAdapter extends RecyclerView.Adapter<ShiChenListAdapter.EntryViewHolder> {
    /**
     * Index i is the i-th double hour starting at 23:00, so position 0 shows 23:00-00:59 and
     * position 6 shows 11:00-12:59; entries must be in that order for the spans to match.
     */
    private static final String[] HOUR_RANGES = {"23:00-00:59", "01:00-02:59", "03:00-04:59", "05:00-06:59",
            "07:00-08:59", "09:00-10:59", "11:00-12:59", "13:00-14:59", "15:00-16:59", "17:00-18:59",
            "19:00-20:59", "21:00-22:59"};

    private final Context context;
    private final int selected;
    private final List<HuangliEntry> entries;

    public ShiChenListAdapter(Context context, int selected, List<HuangliEntry> entries) {
        this.context = context;
        this.selected = selected;
        this.entries = entries;
    }

    @Override
    public EntryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.shichen_list_item_calendar, parent, false);
        return new EntryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EntryViewHolder holder, int position) {
        HuangliEntry entry = entries.get(position);
        // With no luck text the name is just the hour followed by 时; otherwise a space and the
        // luck text are appended.
        String luck = entry.getJiXiong() == null ? "" : " " + entry.getJiXiong();
        holder.nameText.setText(entry.getSc() + "时" + luck);
        // Positions past the twelve spans show an empty time instead of failing.
        holder.timeText.setText(position < HOUR_RANGES.length ? HOUR_RANGES[position] : "");
        holder.yiText.setText(entry.getYi());
        holder.jiText.setText(entry.getJi());
        // White is set explicitly so that a recycled, highlighted row loses its highlight.
        holder.itemView.setBackgroundColor(position == selected ? Color.parseColor("#FCEFE3") : Color.WHITE);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return entries == null ? 0 : entries.size();
    }

    public static class EntryViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView timeText;
        public TextView yiText;
        public TextView jiText;

        public EntryViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.shichen_name);
            timeText = itemView.findViewById(R.id.shichen_time);
            yiText = itemView.findViewById(R.id.shichen_yi);
            jiText = itemView.findViewById(R.id.shichen_ji);
        }
    }
}
