/*
 * Draws one column of a temperature chart: a high and a low value, each as a dot at mid-width with
 * a degree label and lines running to the left and right edges toward neighbouring values.
 * setRange supplies the shared vertical scale and the gray state, and setData supplies two
 * three-entry arrays. onDraw maps each value through valueToY against a baseline that leaves a
 * text row and padding at the top and bottom. Paints and font metrics are built once in the
 * constructor, and both measuring and drawing read those metrics.
 */
package com.draverix.calendar.weather.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class WeatherLineView extends View {
    public Context context;
    public TextPaint textPaint;
    /**
     * Default only; initPaints overwrites this, lineWidth and pointRadius with density-scaled
     * values.
     */
    public int textSize = 25;
    public int textColor = Color.BLACK;

    public Paint redLinePaint;
    public Paint blueLinePaint;
    public Paint fillPaint;
    public Paint.FontMetrics fontMetrics;
    public int lineWidth = 2;
    public int pointRadius = 6;
    public int verticalPadding = 6;

    /**
     * Lower and upper ends of the vertical scale, set by setRange; values between them are spread
     * linearly over the line area.
     */
    public int minValue;
    public int maxValue;
    /**
     * Indexed 0, 1 and 2: entry 1 is drawn at mid-width, entry 0 at the left edge and entry 2 at
     * the right edge.
     */
    public float[] highTemps;
    public float[] lowTemps;

    public float density;

    /**
     * When set, both labels are drawn gray instead of black; the lines and dots keep their
     * colours.
     */
    public boolean grayed = false;

    public static final int DEFAULT_WIDTH_DP = 80;
    public static final int DEFAULT_HEIGHT_DP = 80;

    public WeatherLineView(Context context) {
        this(context, null);
        this.context = context;
    }

    public WeatherLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        this.context = context;
    }

    /**
     * Only this constructor does the setup, and the other two reach it through this(...), so every
     * instance has its paints and fontMetrics before it is measured or drawn.
     */
    public WeatherLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        readAttributes(context, attrs, defStyleAttr);
        initPaints();
    }

    private void readAttributes(Context context, AttributeSet attrs, int defStyleAttr) {

    }

    // Height above the baseline for a value, scaled to the space left after the two text rows
    private float valueToY(float t) {
        // Example: min 10, max 30, a view 200 px high, a text row of 40 px and padding 6 give
        // lineHeight = 200 - 80 - 12 = 108, so t = 20 maps to 10 * 108 / 20 = 54 px above the
        // baseline.
        int count = maxValue - minValue;
        int h = (int) (fontMetrics.bottom - fontMetrics.top);
        int lineHeight = getHeight() - 2 * h - 2 * verticalPadding;
        return (t - minValue) * lineHeight / count;
    }

    public static int dpToPx(Context context, float dp) {
        // Scales by display density, then truncates: at density 2.0, 80 dp becomes 160 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * type 0 measures width and any other value measures height. An EXACTLY spec is returned
     * unchanged. Otherwise a default is built from padding plus 80 dp, and for height also two
     * text rows and twice verticalPadding. AT_MOST then caps that default at the offered size,
     * while UNSPECIFIED keeps it.
     */
    private int measureSize(int mode, int size, int type) {
        int result = size;

        if (mode != MeasureSpec.EXACTLY) {
            if (type == 0) {
                result = getPaddingLeft() + getPaddingRight() + dpToPx(getContext(), DEFAULT_WIDTH_DP);
            } else {
                int h = (int) (fontMetrics.bottom - fontMetrics.top);
                result = 2 * h + getPaddingTop() + getPaddingBottom() + dpToPx(getContext(), DEFAULT_HEIGHT_DP);
                result = result + 2 * verticalPadding;
            }

            result = mode == MeasureSpec.AT_MOST ? Math.min(result, size) : result;
        }

        return result;
    }

    private void initPaints() {
        Resources res = getContext().getResources();
        float density = res.getDisplayMetrics().density;
        this.density = density;
        // Example at density 3.0: line width 5 px (5.1 truncated), dot radius 9 px, text size 45
        // px.
        lineWidth = (int) (1.7f * density);
        pointRadius = (int) (3f * density);
        textSize = (int) (15f * density);

        this.textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

        this.textPaint.setTextSize(textSize);
        this.textPaint.setColor(Color.parseColor("#000000"));
        // Read after setTextSize so the metrics match the scaled size; top is negative (above the
        // baseline), so bottom - top is the full text row height used by valueToY, onMeasure and
        // onDraw.
        this.fontMetrics = textPaint.getFontMetrics();

        // Shared by both dots; onDraw sets its colour before each circle.
        this.fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.fillPaint.setStyle(Paint.Style.FILL);
        this.fillPaint.setStrokeWidth(lineWidth);
        this.fillPaint.setColor(Color.parseColor("#ff4a7d"));

        this.redLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.redLinePaint.setStyle(Paint.Style.STROKE);
        this.redLinePaint.setStrokeWidth(lineWidth);
        this.redLinePaint.setColor(Color.parseColor("#ff4a7d"));

        this.blueLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.blueLinePaint.setStyle(Paint.Style.STROKE);
        this.blueLinePaint.setStrokeWidth(lineWidth);
        this.blueLinePaint.setColor(Color.parseColor("#5ca9ff"));
    }

    /**
     * The arrays are kept as given, not copied; onDraw reads indices 0 to 2 of each, and nothing
     * is drawn until both are non-null.
     */
    public void setData(float[] high, float[] low) {
        this.highTemps = high;
        this.lowTemps = low;

        invalidate();
    }

    public void setRange(int min, int max, boolean grey) {
        grayed = grey;
        this.minValue = min;
        this.maxValue = max;

        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if(highTemps == null || lowTemps == null) {
            return;
        }

        int h = (int) (fontMetrics.bottom - fontMetrics.top);
        // Baseline of the chart area: a full text row plus padding is kept free below it for the
        // low label.
        float base = getHeight() - h - verticalPadding;

        // High temp circle
        float startHighY = base - valueToY(highTemps[1]);

        // fontMetrics.top is negative, so subtracting it puts the label's top edge at the high
        // dot, and the padding added below shifts it further down.
        int y = (int) (startHighY - fontMetrics.top);
        String text = ((int) highTemps[1]) + "°";
        int x = (int) (getWidth() / 2 - textPaint.measureText(text) / 2);

        y += verticalPadding;

        // The colour is set on every draw because one paint serves both labels and the gray state
        // can change between draws.
        if(grayed) {
            textPaint.setColor(Color.parseColor("#9F9F9F"));
        } else {
            textPaint.setColor(Color.parseColor("#000000"));
        }

        canvas.drawText(text, x, y, textPaint);

        // A neighbouring value of 100 draws no connecting line on that side
        if(highTemps[0] != 100) {
            canvas.drawLine(0, base - valueToY(highTemps[0]),
                    getWidth() / 2, base - valueToY(highTemps[1]), blueLinePaint);
        }

        if(highTemps[2] != 100) {
            canvas.drawLine(getWidth() / 2, base - valueToY(highTemps[1]),
                    getWidth(), base - valueToY(highTemps[2]), blueLinePaint);
        }

        // Set here because drawing the low dot below changes the shared paint colour.
        fillPaint.setColor(Color.parseColor("#5ca9ff"));

        canvas.drawCircle(getWidth() / 2, base - valueToY(highTemps[1]),
                pointRadius, fillPaint);

        // Low temp circle
        float startLowY = base - valueToY(lowTemps[1]);
        text = ((int) lowTemps[1]) + "°";
        x = (int) (getWidth() / 2 - textPaint.measureText(text) / 2);

        // Subtracting the descent and the padding puts the label just above the low dot.
        y = (int) (startLowY - fontMetrics.bottom);
        y -= verticalPadding;

        if(grayed) {
            textPaint.setColor(Color.parseColor("#9F9F9F"));
        } else {
            textPaint.setColor(Color.parseColor("#000000"));
        }

        canvas.drawText(text, x, y, textPaint);

        if(lowTemps[0] != 100) {
            canvas.drawLine(0, base - valueToY(lowTemps[0]),
                    getWidth() / 2, base - valueToY(lowTemps[1]), redLinePaint);
        }

        if(lowTemps[2] != 100) {
            canvas.drawLine(getWidth() / 2, base - valueToY(lowTemps[1]),
                    getWidth(), base - valueToY(lowTemps[2]), redLinePaint);
        }

        fillPaint.setColor(Color.parseColor("#ff4a7d"));

        canvas.drawCircle(getWidth() / 2, base - valueToY(lowTemps[1]),
                pointRadius, fillPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        setMeasuredDimension(
                measureSize(widthSpecMode, widthSpecSize, 0),
                measureSize(heightSpecMode, heightSpecSize, 1)
        );
    }
}
