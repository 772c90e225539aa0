package com.draverix.calendar;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J41: the term card dialog looks the term up by name and shows its first detail; "enter detail"
 * opens the detail screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SolarTermDialogTest {

    @Test
    public void showsTermAndOpensDetail() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SolarTermDialog.class);
        intent.putExtra("name", "立春");
        intent.putExtra("date", "2月4日");
        SolarTermDialog dialog = Robolectric.buildActivity(SolarTermDialog.class, intent).setup().get();

        assertEquals("立春", ((TextView) dialog.findViewById(R.id.name_text)).getText().toString());
        assertEquals("2月4日", ((TextView) dialog.findViewById(R.id.date_text)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.desc_text1)).getText().toString().contains("二十四节气之首"));
        assertEquals(View.GONE, dialog.findViewById(R.id.desc_text).getVisibility());

        dialog.findViewById(R.id.enter_detail).performClick();
        Intent next = shadowOf(dialog).getNextStartedActivity();
        assertEquals(HolidayDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("立春", next.getStringExtra("name"));
        assertTrue(next.getBooleanExtra("is_solar_term", false));
        assertTrue(dialog.isFinishing());
    }
}
