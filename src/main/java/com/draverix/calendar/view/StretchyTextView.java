/*
 * Shows text that folds to maxLines lines, with a tappable bar and arrow to unfold it. setContent
 * shows every line, marks the state EXPANDED and clears layoutDone. The next onLayout compares the
 * line count with maxLines and either hides the bar or posts ExpandRunnable, which flips between
 * collapsed and expanded. A tap on the bar clears layoutDone again, so the following layout posts
 * another flip.
 */
package com.draverix.calendar.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draverix.calendar.R;

/**
 * 可折叠textview
 */

public class StretchyTextView extends LinearLayout implements View.OnClickListener {

    /**
     * Default fold limit; setMaxLineCount changes it, and the change takes effect at the next
     * check in onLayout.
     */
    public static final int DEFAULT_MAX_LINES = 100;

    public static final int STATE_NONE = 0;
    public static final int STATE_COLLAPSED = 1;
    public static final int STATE_EXPANDED = 2;

    public TextView contentView; // 主显示内容
    public TextView bottomTextView; // 底部可展开文本
    public RelativeLayout bottomLayout;
    public ImageView arrowView;

    public int maxLines = DEFAULT_MAX_LINES;
    /**
     * Holds one of the three STATE_ constants; ExpandRunnable reads it to pick the direction of
     * the next flip.
     */
    public int expandState; // 收起或者展开状态

    /**
     * Full line count read after setContent; it is 0 until that posted read has run.
     */
    public int lineCount; // 实际行数

    /**
     * Guards onLayout so the fold check runs once per setContent or tap rather than on every
     * layout pass.
     */
    public boolean layoutDone = false;

    public ExpandRunnable expandRunnable;

    public StretchyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_tv_stretchy, this);
        contentView = (TextView) view.findViewById(R.id.tv_stretchy_content);
        bottomTextView = (TextView) view.findViewById(R.id.tv_stretchy_bottom);
        arrowView = (ImageView) view.findViewById(R.id.iv_stretchy_bottom);
        bottomLayout = (RelativeLayout) view.findViewById(R.id.ll_stretchy_content);
        bottomLayout.setOnClickListener(this);
        setBottomTextGravity(Gravity.CENTER_HORIZONTAL);
        expandRunnable = new ExpandRunnable();
    }

    public void setContentTextColor(int color) {
        contentView.setTextColor(color);
    }

    public void setMaxLineCount(int count) {
        maxLines = count;
    }

    public void setContentTextSize(float textSize) {
        contentView.setTextSize(textSize);
    }

    /**
     * 设置内容
     */
    public final void setContent(CharSequence text) {
        contentView.setText(text, TextView.BufferType.NORMAL);
        lineCount = 0;
        // Lifting the limit lets the TextView lay out all lines, so the count read later is the
        // full one.
        contentView.setMaxLines(Integer.MAX_VALUE);
        // The line count is only known once the TextView has been laid out, so it is read on a
        // later pass of the message queue.
        post(new Runnable() {
            @Override
            public void run() {
                lineCount = contentView.getLineCount();
                Log.i("test","获取实际行数:" + lineCount);
            }
        });
        // Starting at EXPANDED makes the first posted ExpandRunnable collapse long text.
        expandState = STATE_EXPANDED;
        layoutDone = false;
        requestLayout();
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (!layoutDone) {
            layoutDone = true;

            // 显示文本展开
            Log.i("test","当前lines:" + contentView.getLineCount());
            Log.i("test","实际行数:" + lineCount);
            // Both counts are checked because the posted read may not have run yet, which leaves
            // lineCount at 0. Example with maxLines 100: text of 120 lines posts the flip, and
            // text of 80 lines hides the bar.
            if (lineCount > maxLines || contentView.getLineCount() > maxLines) {
                // 布局完成后再执行
                this.post(expandRunnable);
            } else {
                expandState = STATE_NONE;
                bottomLayout.setVisibility(GONE);
                // Short text has at most maxLines lines, so a limit of maxLines + 1 never cuts it.
                contentView.setMaxLines(maxLines + 1);
            }
        }
    }

    /**
     * 设置底部文本显示位置
     * @param gravity
     */
    public void setBottomTextGravity(int gravity) {
        bottomLayout.setGravity(gravity);
    }

    /**
     * Static accessors used by ExpandRunnable; the setters return the value just stored.
     */
    public static int getLineCount2(StretchyTextView tv) {
        return tv.lineCount;
    }

    public static int setLineCount(StretchyTextView tv, int lineCount) {
        tv.lineCount = lineCount;
        return tv.lineCount;
    }

    public static TextView getContentView(StretchyTextView tv) {
        return tv.contentView;
    }

    public static int getExpandState(StretchyTextView tv) {
        return tv.expandState;
    }

    public static int setExpandState(StretchyTextView tv, int state) {
        tv.expandState = state;
        return tv.expandState;
    }

    public static RelativeLayout getBottomLayout(StretchyTextView tv) {
        return tv.bottomLayout;
    }

    public static ImageView getArrowView(StretchyTextView tv) {
        return tv.arrowView;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onClick(View v) {
        // Clearing the flag makes the requested layout run the check in onLayout again. Long text
        // still exceeds maxLines, so it posts ExpandRunnable, which flips the current state.
        layoutDone = false;
        requestLayout();
    }

    /**
     * From EXPANDED it cuts the text to maxLines lines and shows the down arrow. From COLLAPSED it
     * shows every line and the up arrow. STATE_NONE changes nothing.
     */
    public class ExpandRunnable implements Runnable {

        @Override
        public void run() {
            if (getExpandState(StretchyTextView.this) == STATE_EXPANDED) {
                getContentView(StretchyTextView.this).setMaxLines(maxLines);
                getBottomLayout(StretchyTextView.this).setVisibility(View.VISIBLE);
                getArrowView(StretchyTextView.this).setBackgroundResource(R.drawable.arrow_down);
                // Storing the new state is what makes the next tap go the other way; for example,
                // COLLAPSED here turns into EXPANDED on the following run.
                setExpandState(StretchyTextView.this, STATE_COLLAPSED);
            } else if (getExpandState(StretchyTextView.this) == STATE_COLLAPSED) {
                Log.i("test", "需要收起");
                getContentView(StretchyTextView.this).setMaxLines(Integer.MAX_VALUE);
                getBottomLayout(StretchyTextView.this).setVisibility(View.VISIBLE);
                getArrowView(StretchyTextView.this).setBackgroundResource(R.drawable.arrow_up);
                setExpandState(StretchyTextView.this, STATE_EXPANDED);
            }
        }
    }
}
