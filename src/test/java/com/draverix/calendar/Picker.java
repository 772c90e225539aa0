/*
 * Sets the year, month and day wheels of the most recently shown dialog, taps its positive button,
 * then runs the main looper so whatever the confirm click posted has finished before the caller
 * checks the result.
 */
package com.draverix.calendar;

import android.app.Dialog;
import android.os.Looper;

import com.draverix.calendar.view.picker.WheelView;

import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Turns the wheels of the date picker that is showing and confirms: the year wheel starts at 1901,
 * month and day are the wheels' item positions.
 */
public class Picker {

    /**
     * The year is a calendar year and becomes a wheel index by subtracting 1901, so 1990 is item
     * 89; the month and day positions go to their wheels unchanged.
     */
    public static void pick(int year, int monthItem, int dayItem) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((WheelView) dialog.findViewById(R.id.year)).setCurrentItem(year - 1901);
        ((WheelView) dialog.findViewById(R.id.month)).setCurrentItem(monthItem);
        ((WheelView) dialog.findViewById(R.id.day)).setCurrentItem(dayItem);
        dialog.findViewById(R.id.positive_button).performClick();
        // Without this idle, work the click queued on the main thread could still be pending when
        // the caller reads saved data.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
