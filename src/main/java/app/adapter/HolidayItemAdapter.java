/*
 * Lists WeatherTag entries as "title:" and value rows, and is used as the nested list inside the
 * first card of HolidayDetailAdapter. Every row has view type 0 and the same layout. As in the
 * other adapters, the row view's tag holds the view type when the holder is built and the position
 * after binding. The click handler reads that position but does nothing with it.
 */
package app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draverix.calendar.R;

import app.calendar.net.WeatherSection;

import java.util.ArrayList;
import java.util.List;

public class HolidayItemAdapter extends RecyclerView.Adapter<HolidayItemAdapter.ItemViewHolder> {
    public List<WeatherSection.WeatherTag> items;
    public Context context;
    public OnItemClickListener listener;

    public HolidayItemAdapter(Context context, List<WeatherSection.WeatherTag> itemList){
        this.context = context;
        items = itemList;
        // A null list becomes empty, so getItemCount returns 0 rather than failing.
        if(items == null){
            items = new ArrayList<>();
        }
    }

    public interface OnItemClickListener{
        void onItemClick(int position);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        public TextView titleView;
        public TextView descView;

        public ItemViewHolder(View itemView){
            super(itemView);
            // The tag was set in onCreateViewHolder before this constructor runs, so the cast
            // finds an Integer.
            int type = (int) itemView.getTag();
            titleView = itemView.findViewById(R.id.title);
            descView = itemView.findViewById(R.id.des);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = (int) view.getTag();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // There is a single view type, so all holders share one recycle pool.
        return 0;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.ho_detail_fisrt_recy_item_layout, parent, false);
        itemView.setTag(viewType);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // This replaces the view-type tag with the position that onClick reads.
        holder.itemView.setTag(position);
        bindItem(holder, position);
    }

    private void bindItem(ItemViewHolder holder, int position) {
        WeatherSection.WeatherTag item = items.get(position);
        // A null entry leaves the row's text views holding whatever a recycled holder last showed.
        if(item == null){
            return;
        }
        // A colon is appended to the title, so "Title" displays as "Title:".
        holder.titleView.setText(item.getTitle() + ":");
        holder.descView.setText(item.getValue());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
