/*
 * Opens the detail screen with a name in the intent and checks what it shows. The title and date
 * come straight from the extras, and the list holds one card for the name. A name found in the
 * database gives a card titled 【name】 with its stored text, and the empty notice is hidden; an
 * unknown name still yields one card.
 */
package com.draverix.calendar;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The detail of a festival or solar term, read from the bundled holiday database.
 */
@RunWith(RobolectricTestRunner.class)
public class HolidayDetailActivityTest {

    @Test
    public void showsDescriptionOfTheName() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HolidayDetailActivity.class);
        intent.putExtra("name", "中秋节");
        intent.putExtra("date", "09月17日");
        intent.putExtra("is_solar_term", false);
        HolidayDetailActivity activity = Robolectric.buildActivity(HolidayDetailActivity.class, intent).setup().get();

        assertEquals("中秋节", ((TextView) activity.findViewById(R.id.title_text)).getText().toString());
        assertEquals("09月17日", ((TextView) activity.findViewById(R.id.date_text)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        // Rows exist only after layout; 4000 px leaves room for the single card.
        Layout.of(list, 4000);
        View card = list.getChildAt(0);
        assertEquals("【中秋节】", ((TextView) card.findViewById(R.id.title)).getText().toString());
        assertTrue(((TextView) card.findViewById(R.id.decs)).getText().toString().contains("月饼"));
        assertEquals(View.GONE, activity.findViewById(R.id.empty_text).getVisibility());
    }

    @Test
    public void unknownNameFallsBackToTheDescExtra() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HolidayDetailActivity.class);
        intent.putExtra("name", "某纪念日");
        intent.putExtra("desc", "一段说明");
        HolidayDetailActivity activity = Robolectric.buildActivity(HolidayDetailActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // With no database entry the list is not left empty: the desc extra fills its one item.
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
