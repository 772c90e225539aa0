/*
 * Renders each HelpDetailActivity.StepEntry as one row of help_step_item_layout, with the step
 * text in R.id.des and its screenshot in R.id.img; rows have no click handling.
 */
package adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.draverix.calendar.HelpDetailActivity;
import com.draverix.calendar.R;

import java.util.List;

/**
 * The steps of one help guide: text above its screenshot.
 */
public class StepAdapter extends RecyclerView.Adapter<StepAdapter.StepViewHolder> {

    public Activity context;
    public List<HelpDetailActivity.StepEntry> items;

    public StepAdapter(Activity context, List<HelpDetailActivity.StepEntry> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public StepViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.help_step_item_layout, parent, false);
        return new StepViewHolder(view);
    }

    @Override
    public void onBindViewHolder(StepViewHolder holder, int position) {
        HelpDetailActivity.StepEntry entry = items.get(position);
        holder.textView.setText(entry.getText());
        // setImageResource sets the foreground image, whereas BrandAdapter sets its icon as the
        // view background.
        holder.imageView.setImageResource(entry.getImageRes());
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of a NullPointerException.
        return items == null ? 0 : items.size();
    }

    public class StepViewHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        public ImageView imageView;

        public StepViewHolder(View itemView) {
            super(itemView);
            // The ids des and img must exist in help_step_item_layout; otherwise findViewById
            // returns null and binding then fails.
            textView = (TextView) itemView.findViewById(R.id.des);
            imageView = (ImageView) itemView.findViewById(R.id.img);
        }
    }
}
