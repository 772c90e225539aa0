package app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.draverix.calendar.R;

/**
 * Row of background choices for the widget configure screens. Item 0 is the picture background
 * (colour "#111111", the configure screen then picks and crops a photo); the others are plain
 * colours. The item equal to the colour passed in is marked.
 */
public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.BgHolder> {

    public static final String PICTURE_COLOR = "#111111";
    public static final String[] COLORS = {PICTURE_COLOR, "#ffffff", "#000000", "#698E6C", "#4A90E2", "#E25C5C", "#F5A623", "#9B59B6"};

    public Context context;
    public String selectedColor;
    public BgItemClickListener listener;

    public BackgroundAdapter(Context context, String selectedColor) {
        this.context = context;
        this.selectedColor = selectedColor;
    }

    public void setOnItemClickListener(BgItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public BgHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BgHolder(LayoutInflater.from(context).inflate(R.layout.widget_color_item_widgets, parent, false));
    }

    @Override
    public void onBindViewHolder(BgHolder holder, final int position) {
        final String color = COLORS[position];
        if (position == 0) {
            holder.colorView.setImageResource(R.drawable.widget_bg_picture_widgets);
        } else {
            GradientDrawable swatch = new GradientDrawable();
            swatch.setShape(GradientDrawable.OVAL);
            swatch.setColor(Color.parseColor(color));
            swatch.setStroke(2, Color.GRAY);
            holder.colorView.setImageDrawable(swatch);
        }
        holder.checkView.setVisibility(color.equalsIgnoreCase(selectedColor) ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedColor = color;
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onItemClick(position, color);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return COLORS.length;
    }

    public static class BgHolder extends RecyclerView.ViewHolder {
        public ImageView colorView;
        public ImageView checkView;

        public BgHolder(View itemView) {
            super(itemView);
            colorView = (ImageView) itemView.findViewById(R.id.color_view);
            checkView = (ImageView) itemView.findViewById(R.id.color_check);
        }
    }

    public interface BgItemClickListener {
        void onItemClick(int position, String color);
    }
}
