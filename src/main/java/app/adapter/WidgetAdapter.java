/*
 * Shows each WidgetItem of a caller-owned list as one row and reports taps as indexes into that
 * same list. The adapter never changes the list or an item's added flag. After the caller edits
 * them, it must call a notify method so the rows rebind with the new label, selected state and
 * captured index.
 */
package app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draverix.calendar.R;

import java.util.List;

import app.calendar.model.WidgetItem;

/**
 * Widget manager list: preview, title and an added / add label per widget; a tap reports the
 * row index.
 */
public class WidgetAdapter extends RecyclerView.Adapter<WidgetAdapter.WidgetHolder> {

    public Context context;
    /**
     * The caller's list itself, not a copy; item counts and binding read it live.
     */
    public List<WidgetItem> items;
    public OnItemClickListener listener;

    public WidgetAdapter(Context context, List<WidgetItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public WidgetHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WidgetHolder(LayoutInflater.from(context).inflate(R.layout.widget_manager_item_widgets, parent, false));
    }

    @Override
    public void onBindViewHolder(WidgetHolder holder, final int position) {
        WidgetItem item = items.get(position);
        holder.image.setImageResource(item.imageRes);
        holder.title.setText(item.title);
        holder.state.setText(item.added ? R.string.widget_added_widgets : R.string.widget_add_widgets);
        // The selected state mirrors added, so any selector in the row's resources can style the
        // added label differently without more code here.
        holder.state.setSelected(item.added);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // position is the value at bind time. It stays correct only while the list is
                    // unchanged or the adapter has been notified of changes.
                    listener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class WidgetHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView title;
        public TextView state;

        public WidgetHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.widget_image);
            title = (TextView) itemView.findViewById(R.id.widget_title);
            state = (TextView) itemView.findViewById(R.id.widget_state);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int index);
    }
}
