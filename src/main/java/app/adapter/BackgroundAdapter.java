/*
 * Reuses the font colour row for background choices, passing in a longer list and drawing an icon
 * for the first item.
 */
package app.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.draverix.calendar.R;

/**
 * Row of background choices for the widget configure screens. Item 0 is the picture background
 * (colour "#111111", the configure screen then picks and crops a photo); the others are plain
 * colours. The item equal to the colour passed in is marked.
 */
public class BackgroundAdapter extends FontColorAdapter {

    public static final String PICTURE_COLOR = "#111111";
    /**
     * Hides FontColorAdapter.COLORS, and the constructor's unqualified COLORS resolves to this
     * array. PICTURE_COLOR must stay at index 0 to match the position check in showColor.
     */
    public static final String[] COLORS = {PICTURE_COLOR, "#ffffff", "#000000", "#698E6C", "#4A90E2", "#E25C5C", "#F5A623", "#9B59B6"};

    public BackgroundAdapter(Context context, String selectedColor) {
        super(context, selectedColor, COLORS);
    }

    @Override
    protected void showColor(ImageView colorView, int position, String color) {
        // The picture item is drawn from a drawable instead of a parsed swatch. A tap on it still
        // reports PICTURE_COLOR, and its check mark still follows selectedColor.
        if (position == 0) {
            colorView.setImageResource(R.drawable.widget_bg_picture_widgets);
        } else {
            super.showColor(colorView, position, color);
        }
    }

    public interface BgItemClickListener extends FontColorItemClickListener {
    }
}
