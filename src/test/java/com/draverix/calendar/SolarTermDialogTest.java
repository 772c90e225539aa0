/*
 * Covers both ways SolarTermDialog is filled. Launched with a term name, it shows the term's text
 * and hides desc_text, and its detail button starts HolidayDetailActivity and then finishes.
 * Launched with the intent that SolarTermFragment builds from a row's image, it shows the pentad
 * named in the "hou" extra, with desc_text visible.
 */
package com.draverix.calendar;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import com.draverix.calendar.fragment.SolarTermFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The term card dialog looks the term up by name and shows its first detail; "enter detail"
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
        // desc_text is hidden when the dialog shows a term and shown when it shows a pentad, as
        // the second test checks.
        assertEquals(View.GONE, dialog.findViewById(R.id.desc_text).getVisibility());

        dialog.findViewById(R.id.enter_detail).performClick();
        // getNextStartedActivity takes the launched intent off the shadow's queue, so each started
        // activity can be read only once.
        Intent next = shadowOf(dialog).getNextStartedActivity();
        assertEquals(HolidayDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("立春", next.getStringExtra("name"));
        assertTrue(next.getBooleanExtra("is_solar_term", false));
        // The dialog closes itself after it hands off to the detail screen.
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void pentadFromTheTermTabShowsItsDescription() {
        // Every media source is given 200 ms of duration and no preparation delay, so any media
        // the fragment sets up has information for ShadowMediaPlayer to report.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SolarTermFragment fragment = new SolarTermFragment();
        // commitNow attaches the fragment synchronously, so getView() returns its view on the next
        // line rather than null.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = fragment.getView().findViewById(R.id.recycler_view);
        Layout.of(list, 20000);
        list.getChildAt(0).findViewById(R.id.solar_term_name_img).performClick();
        // The intent the fragment started is replayed into a real SolarTermDialog, so the dialog
        // is tested with exactly the extras the fragment sends.
        Intent intent = shadowOf(host).getNextStartedActivity();
        SolarTermDialog dialog = Robolectric.buildActivity(SolarTermDialog.class, intent).setup().get();

        assertEquals(intent.getStringExtra("hou"), ((TextView) dialog.findViewById(R.id.name_text)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.desc_text).getVisibility());
        // The pentad's name appears both as the title and at the end of the description.
        assertTrue(((TextView) dialog.findViewById(R.id.desc_text)).getText().toString().endsWith(intent.getStringExtra("hou")));
        assertTrue(((TextView) dialog.findViewById(R.id.desc_text1)).getText().length() > 0);
    }
}
