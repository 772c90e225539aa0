/*
 * Supplies wheel text for a run of consecutive integers: item i is minValue + i, and there are
 * maxValue - minValue + 1 items. getItem picks the formatting by item count. Ranges of 12, 24 or
 * 60 items, or of 13 to 31 items, go through DateUtils.fillZero and the optional format pattern.
 * rawNumbers skips fillZero for 24 and 60 items, and other counts mostly use the plain number.
 */
package app.datetime.picker;

import app.calendar.reminder.DateUtils;

/**
 * Numeric Wheel adapter.
 */
public class NumericWheelAdapter implements WheelAdapter {
    
    public static final int DEFAULT_MAX = 9;
    public static final int DEFAULT_MIN = 0;

    public int minValue;      
    public int maxValue;               
    public String format;
    public int extra = -1;
    /**
     * When true, 24- and 60-item ranges show the bare value instead of going through fillZero.
     */
    public boolean rawNumbers = false;

    public NumericWheelAdapter() {
        this(DEFAULT_MIN, DEFAULT_MAX);
    }

    public NumericWheelAdapter(int minValue, int maxValue) {
        this(minValue, maxValue, null);
    }

    public NumericWheelAdapter(int minValue, int maxValue, int extra) {
        this(minValue, maxValue, null);
        this.extra = extra;
    }

    /**
     * format, when set, is a String.format pattern applied to the value or its filled text; null
     * means no pattern.
     */
    public NumericWheelAdapter(int minValue, int maxValue, String format) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }
    
    public NumericWheelAdapter(boolean rawNumbers, int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.rawNumbers = rawNumbers;
    }
    
    @Override
    public int getItemsCount() {
        return maxValue - minValue + 1;
    }
    
    @Override
    public int getMaxTextLength() {
        String maxValueStr = Integer.toString(
                Math.max(Math.abs(maxValue), Math.abs(minValue)));
        int len = maxValueStr.length();
        if (minValue < 0) {
            len++;
        }
        return len;
    }

    @Override
    public String getItem(int index) {
        // Indexes outside 0..count-1 fall through to null, as the WheelAdapter contract allows.
        if (index >= 0 && index < getItemsCount()) {
            int value = minValue + index;
            if (getItemsCount() == 12) {
                return format != null 
                        ? String.format(format, DateUtils.fillZero(value))
                        : "" + DateUtils.fillZero(value);
            } else if (getItemsCount() == 24) {
                if (rawNumbers) {
                    return "" + value;
                } else {
                    return format != null 
                            ? String.format(format, DateUtils.fillZero(value))
                            : DateUtils.fillZero(value);
                }
            } else if (getItemsCount() == 60) {
                if (rawNumbers) {
                    return "" + value;
                } else {
                    return format != null 
                            ? String.format(format, DateUtils.fillZero(value))
                            : DateUtils.fillZero(value);
                }
            } else if (getItemsCount() > 12 && getItemsCount() < 32) {
                return format != null 
                        ? String.format(format, DateUtils.fillZero(value))
                        : "" + DateUtils.fillZero(value);
            } else {
                if (getItemsCount() == 366) {
                    if (rawNumbers) {
                        return "" + value;
                    }
                } else {
                    return format != null 
                            ? String.format(format, value)
                            : "" + value;
                }
            }
        }
        
        return null;
    }
}
