/*
 * Binds a fixed array of colour strings to round swatches and keeps the current choice as a string
 * in selectedColor. Binding shows the check on the item whose string matches it ignoring case. A
 * tap rewrites selectedColor and rebinds every row so the old check goes away, and only then calls
 * the listener with the position and colour. Subclasses pass their own array through the protected
 * constructor and may override showColor.
 */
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
 * Row of font colour swatches for the widget configure screens. The swatch equal to the colour
 * passed in is marked, and a tap marks the tapped one and reports its colour. BackgroundAdapter
 * shows its own list the same way.
 */
public class FontColorAdapter extends RecyclerView.Adapter<FontColorAdapter.ColorHolder> {

    public static final String[] COLORS = {"#000000", "#ffffff", "#698E6C", "#4A90E2", "#E25C5C", "#F5A623", "#9B59B6"};

    public Context context;
    public String selectedColor;
    public FontColorItemClickListener listener;
    private final String[] colors;

    public FontColorAdapter(Context context, String selectedColor) {
        this(context, selectedColor, COLORS);
    }

    /**
     * colors is kept by reference and never reassigned; every position given to binding and clicks
     * indexes into it.
     */
    protected FontColorAdapter(Context context, String selectedColor, String[] colors) {
        this.context = context;
        this.selectedColor = selectedColor;
        this.colors = colors;
    }

    public void setOnItemClickListener(FontColorItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ColorHolder(LayoutInflater.from(context).inflate(R.layout.widget_color_item_widgets, parent, false));
    }

    @Override
    public void onBindViewHolder(ColorHolder holder, final int position) {
        final String color = colors[position];
        showColor(holder.colorView, position, color);
        // Matching is by string, so a selectedColor of "#FFFFFF" still marks the "#ffffff" item. A
        // selectedColor that is not in the list, or is null, marks none.
        holder.checkView.setVisibility(color.equalsIgnoreCase(selectedColor) ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedColor = color;
                // The rebind is what hides the mark on the previously checked row; it also
                // refreshes the position each click handler captured.
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onItemClick(position, color);
                }
            }
        });
    }

    protected void showColor(ImageView colorView, int position, String color) {
        GradientDrawable swatch = new GradientDrawable();
        swatch.setShape(GradientDrawable.OVAL);
        // Color.parseColor throws on a string it cannot parse, so every list entry must be a valid
        // colour string. The stroke width is 2 pixels, not dp.
        swatch.setColor(Color.parseColor(color));
        swatch.setStroke(2, Color.GRAY);
        colorView.setImageDrawable(swatch);
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    public static class ColorHolder extends RecyclerView.ViewHolder {
        public ImageView colorView;
        public ImageView checkView;

        public ColorHolder(View itemView) {
            super(itemView);
            colorView = (ImageView) itemView.findViewById(R.id.color_view);
            checkView = (ImageView) itemView.findViewById(R.id.color_check);
        }
    }

    public interface FontColorItemClickListener {
        void onItemClick(int position, String color);
    }
}
