/*
 * Shows a dialog anchored to the bottom of the screen with cyclic hour (0–23) and minute (0–59)
 * wheels, positioned from the values given to the constructor. init sets up the window, wires the
 * buttons and then calls setupWheels. OK dismisses the dialog and then hands it to the
 * OnTimeSetListener, which reads the choice through getSelectedHour and getSelectedMinute. The
 * negative button and outside touches only dismiss, and the initial fields never change.
 */
package app.datetime.picker;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.draverix.calendar.R;
import com.draverix.calendar.view.picker.WheelView;

public class TimePickerDialog extends Dialog {
    
    public WheelView hourWheel;
    public WheelView minuteWheel;

    public int initHour;
    public int initMinute;

    public OnTimeSetListener listener;

    public TimePickerDialog(Context context, int initHour, int initMinute) {
        super(context);
        init(initHour, initMinute);
    }

    public static interface OnTimeSetListener {
        void onTimeSet(TimePickerDialog view);
    }

    /**
     * requestWindowFeature has to come before setContentView, and setupWheels runs last because it
     * looks up views in the loaded layout.
     */
    private void init(int initHour, int initMinute) {
        this.initMinute = initMinute;
        this.initHour = initHour;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setCanceledOnTouchOutside(true);

        setContentView(R.layout.picker_time_layout);

        Window window = this.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        lp.dimAmount = 0.3f;  //灰度深浅. 0.0 - no dim, 1.0 - completely opaque
        
        findViewById(R.id.negative_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before notifying; the wheels keep their positions, so the listener can
                // still read them.
                dismiss();
                if (listener != null) {
                    listener.onTimeSet(TimePickerDialog.this);
                }
            }
        });
        
        setupWheels(initHour, initMinute);
    }

    /**
     * The wheel index equals the hour, because the adapter starts at 0.
     */
    public int getSelectedHour() {
        return hourWheel.getCurrentItem();
    }

    public int getSelectedMinute() {
        return minuteWheel.getCurrentItem();
    }

    /**
     * Setups wheels
     * @param hour   the current hour
     * @param minute the current minute
     */
    public void setupWheels(int hour, int minute) {
        // Sets fixed margins of 46 on each side and 2 on top and bottom, in pixels, on every call.
        View pickerLayout = findViewById(R.id.picker_layout);
        
        RelativeLayout.LayoutParams paramsLayout = 
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
        paramsLayout.setMargins(46, 2, 46, 2);
        pickerLayout.setLayoutParams(paramsLayout);

        // hours
        hourWheel = (WheelView) findViewById(R.id.hour);
        minuteWheel = (WheelView) findViewById(R.id.min);

        hourWheel.setVisibility(View.VISIBLE);
        minuteWheel.setVisibility(View.VISIBLE);

        NumericWheelAdapter hourAdapter = new NumericWheelAdapter(0, 23);
        hourWheel.setAdapter(hourAdapter);//设置时间范围
        hourWheel.setCyclic(true);//是否可循环滑动
        // hour is used directly as the index, so it must be 0–23; minute likewise must be 0–59.
        hourWheel.setCurrentItem(hour);//初始时间

        hourWheel.setVisibleItems(3);
        hourWheel.setItemHeight(30);

        NumericWheelAdapter minuteAdapter = new NumericWheelAdapter(0, 59);
        minuteWheel.setAdapter(minuteAdapter);//设置时间范围
        minuteWheel.setCyclic(true);//是否可循环滑动
        minuteWheel.setCurrentItem(minute);//初始时间

        minuteWheel.setVisibleItems(3);
        minuteWheel.setItemHeight(30);
    }

    /**
     * Returns this, so the listener can be set in the same expression that creates the dialog.
     */
    public TimePickerDialog setOnTimeSetListener(OnTimeSetListener listener) {
        this.listener = listener;
        return this;
    }
    
}
