/*
 * Opens SolarTermChoseActivity and checks its items list, which mixes header and term entries. A
 * tap on a term row must finish the activity with RESULT_OK and the term's name as the "name"
 * extra.
 */
package com.draverix.calendar;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The term picker lists the 24 terms under four season headers; a tap returns the name.
 */
@RunWith(RobolectricTestRunner.class)
public class SolarTermChoseActivityTest {

    @Test
    public void picksATerm() {
        SolarTermChoseActivity activity = Robolectric.buildActivity(SolarTermChoseActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // 24 terms plus 4 season headers gives 28 items. Index 0 is a header, the first term sits
        // at index 1 and the last at index 27.
        assertEquals(28, list.getAdapter().getItemCount());
        assertTrue(activity.items.get(0).isHeader());
        assertEquals("立春", activity.items.get(1).getName());
        assertEquals("大寒", activity.items.get(27).getName());

        Layout.of(list, 20000);
        // Child 1 is tapped because child 0 is the header, which is not a term.
        list.getChildAt(1).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("立春", shadowOf(activity).getResultIntent().getStringExtra("name"));
    }
}
