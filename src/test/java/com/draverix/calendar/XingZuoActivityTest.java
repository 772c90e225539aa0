/*
 * Selects a sign through XingZuoPrefs and opens XingZuoActivity, which fetches the fortune from
 * the local server and shows it. Switching to the week tab changes the text and the score. The
 * chooser dialog returns the picked position as a result and also stores it in the prefs.
 */
package com.draverix.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.calendar.reminder.ZodiacInfoLoader;
import app.prefs.XingZuoPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class XingZuoActivityTest extends WithAppServer {

    /**
     * Reads a TextView's current text as a String, which keeps the polling lambdas short.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void fortuneIsFetchedThenShownPerPeriod() throws Exception {
        // Position 4 is the sign shown as 狮子座, whose key "leo" is used for the week lookup below.
        new XingZuoPrefs(RuntimeEnvironment.getApplication()).setPosition(4);
        final XingZuoActivity activity = Robolectric.buildActivity(XingZuoActivity.class).setup().get();
        // The fields fill in only after the fetch, so the test polls until the lucky colour is
        // non-empty.
        Await.until(() -> text(activity, R.id.lucky_color).length() > 0);
        assertEquals("狮子座", text(activity, R.id.xz_name));
        assertEquals("金色", text(activity, R.id.lucky_color));
        assertTrue(text(activity, R.id.zonghe_des).startsWith("今日"));

        // the handler the ButterKnife binding routes the tab to (its click debouncer is global)
        activity.onClick(activity.findViewById(R.id.week_bt));
        assertEquals("本周运势", text(activity, R.id.week_bt));
        assertTrue(text(activity, R.id.zonghe_des).startsWith("本周"));
        // the overall score is the week's too
        String weekStars = ZodiacInfoLoader.getInfo(activity, "leo", 1).getWeek().getOverall();
        // The score shown is 20 times the star count, so four stars read "80".
        assertEquals(String.valueOf(20 * Integer.parseInt(weekStars)), text(activity, R.id.zonghe_lucky_num));
    }

    @Test
    public void chooserReturnsAndStoresTheSign() {
        // Starting at position 0 makes picking position 2 a real change, which the stored value
        // then shows.
        new XingZuoPrefs(RuntimeEnvironment.getApplication()).setPosition(0);
        XingZuoActivity activity = Robolectric.buildActivity(XingZuoActivity.class).setup().get();
        activity.onClick(activity.findViewById(R.id.xz_choses));
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(XingZuoDialog.class.getName(), open.getComponent().getClassName());

        XingZuoDialog dialog = Robolectric.buildActivity(XingZuoDialog.class, open).setup().get();
        // The idle lets the grid fill in, so that child 2 exists.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = (RecyclerView) dialog.findViewById(R.id.recycler_view);
        grid.getChildAt(2).performClick();
        dialog.findViewById(R.id.dialog_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertEquals(2, shadowOf(dialog).getResultIntent().getIntExtra("pos", -1));
        // The dialog stores the choice in the prefs itself, as well as returning it in the "pos"
        // extra.
        assertEquals(2, new XingZuoPrefs(dialog).getPosition());
    }
}
