/*
 * Shows each HelpActivity.BrandEntry as an icon and title cell inflated from
 * help_brand_item_layout. A tap starts HelpDetailActivity with the entry's key as the "type" extra
 * and its title as "title". The list is held by reference, so changes to it appear only after the
 * adapter is notified.
 */
package adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draverix.calendar.HelpActivity;
import com.draverix.calendar.HelpDetailActivity;
import com.draverix.calendar.R;

import java.util.List;

/**
 * Grid of phone brands or security apps on the help screen; a tap opens the steps for that key.
 */
public class BrandAdapter extends RecyclerView.Adapter<BrandAdapter.BrandViewHolder> {

    public Activity context;
    public List<HelpActivity.BrandEntry> items;

    public BrandAdapter(Activity context, List<HelpActivity.BrandEntry> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public BrandViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.help_brand_item_layout, parent, false);
        return new BrandViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BrandViewHolder holder, int position) {
        // entry is final so the click listener created below can capture it. The listener is
        // replaced on every bind, so a recycled row always opens the entry now shown in it.
        final HelpActivity.BrandEntry entry = items.get(position);
        holder.iconView.setBackgroundResource(entry.getImageRes());
        holder.titleView.setText(entry.getTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HelpDetailActivity.class);
                // The key travels as "type" and the title as "title"; whoever reads this Intent
                // must use these exact names.
                intent.putExtra("type", entry.getKey());
                intent.putExtra("title", entry.getTitle());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before its data exists.
        return items == null ? 0 : items.size();
    }

    public class BrandViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView titleView;

        public BrandViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            titleView = (TextView) itemView.findViewById(R.id.title);
        }
    }
}
