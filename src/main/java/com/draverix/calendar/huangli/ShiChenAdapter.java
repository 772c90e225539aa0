/*
 * Binds one double-hour map per row: the name joins the stem stored under "shichen1" with the
 * branch under "shichen", and the "jishi" value is shown below it. The row at the selected
 * position, fixed when the adapter is made, gets the highlight color on both texts, and every
 * other row gets the normal dark color, so choosing another hour means building a new adapter.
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

import java.util.HashMap;
import java.util.List;

/**
 * The twelve double hours of the almanac tab in one row: stem and branch, and 吉 or 凶. The
 * selected hour is highlighted. Map keys: shichen (branch), shichen1 (stem), jishi.
 */
public class ShiChenAdapter extends RecyclerView.Adapter<ShiChenAdapter.ShiChenViewHolder> {
    private final Context context;
    /**
     * Position in items to highlight; a value outside the list highlights nothing.
     */
    private final int selected;
    private final List<HashMap<String, Object>> items;

    public ShiChenAdapter(Context context, int selected, List<HashMap<String, Object>> items) {
        this.context = context;
        this.selected = selected;
        this.items = items;
    }

    @Override
    public ShiChenViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.shichen_item_calendar, parent, false);
        return new ShiChenViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ShiChenViewHolder holder, int position) {
        HashMap<String, Object> item = items.get(position);
        holder.nameText.setText(String.valueOf(item.get("shichen1")) + item.get("shichen"));
        // A missing jishi entry shows as empty text.
        Object jishi = item.get("jishi");
        holder.jishiText.setText(jishi == null ? "" : jishi.toString());
        // Both colors are set on every bind because rows are recycled; setting only the highlight
        // would leave it on reused rows.
        int color = position == selected ? Color.parseColor("#C8423B") : Color.parseColor("#333333");
        holder.nameText.setTextColor(color);
        holder.jishiText.setTextColor(color);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    public static class ShiChenViewHolder extends RecyclerView.ViewHolder {
        public TextView nameText;
        public TextView jishiText;

        public ShiChenViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.shichen_name);
            jishiText = itemView.findViewById(R.id.shichen_jishi);
        }
    }
}
