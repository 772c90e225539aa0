/*
 * An ImageView whose height is derived from an exact width at a width-to-height ratio of 1.22,
 * measured by handing the superclass two EXACTLY specs.
 */
package com.draverix.calendar.weather.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

@SuppressLint("AppCompatCustomView")
public class WtImageView extends ImageView {
    public WtImageView(Context context) {
        super(context);
    }

    public WtImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WtImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightSize = 0;
        if (widthSpecMode == MeasureSpec.EXACTLY) {
            // Example: an exact width of 610 px gives 610 / 1.22 = 500 px; with a non-exact width
            // the height spec stays 0.
            heightSize = (int) (widthSpecSize / 1.22);
        }
        int tempWidthSpec = MeasureSpec.makeMeasureSpec(widthSpecSize, MeasureSpec.EXACTLY);
        int tempHeightSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);

        super.onMeasure(tempWidthSpec, tempHeightSpec);

        int realHeight = getMeasuredHeight();
        int realWidth = getMeasuredWidth();

        // Both operands are int, so the division truncates: 610 / 500 gives 1, not 1.22, and a
        // zero height yields 0.
        float ratio = realHeight == 0 ? 0 : realWidth / realHeight;
        // When the ratio differs, the measured dimensions are replaced with the values of the two
        // specs built above.
        if (ratio != 1.22) {
            setMeasuredDimension(tempWidthSpec, tempHeightSpec);
        }
    }
}
