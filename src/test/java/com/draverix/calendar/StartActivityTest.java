/*
 * Drives StartActivity through its first-run agreement dialog: accept, decline, decline under a
 * brand check, and the two links. It also covers a later launch that skips the dialog and waits
 * out the splash delay. It extends WithAppServer so that any network work the launch does reaches
 * the local server, and each test's background tasks end before the next test starts.
 */
package com.draverix.calendar;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.draverix.calendar.weather.entities.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.prefs.CalendarPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest extends WithAppServer {

    @Test
    public void firstRunAgreementThenConfigOpensMainTab() throws Exception {
        final StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Dialog agreement = ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        agreement.findViewById(R.id.dialog_ok).performClick();
        // A one-element array lets the lambda store the intent it polled for. MainTab is started
        // only after background work, so the test polls for it rather than reading it once.
        final Intent[] next = {null};
        Await.until(() -> (next[0] = shadowOf(start).getNextStartedActivity()) != null);
        assertEquals(MainTab.class.getName(), next[0].getComponent().getClassName());
        assertEquals(3, BaseApplication.launchCount);
        // After acceptance the stored flag reads false, and the later-run test relies on that same
        // value to skip the dialog.
        assertFalse(new CalendarPrefs(start).isAgreementShown());
    }

    @Test
    public void laterRunOpensMainTabWithoutAgreement() {
        // The first activity is only created so the test can reach its prefs object and store the
        // flag. The second, fully set up activity then reads the flag and shows no agreement.
        StartActivity start = Robolectric.buildActivity(StartActivity.class).create().get();
        start.prefs.setAgreementShown(false);
        start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Moving the looper's clock forward by exactly splashDelay runs the delayed launch of
        // MainTab.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(start.splashDelay));
        assertEquals(MainTab.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    @Test
    public void declineClosesTheApp() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // With the default build brand, declining finishes the activity and starts nothing.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel).performClick();
        assertTrue(start.isFinishing());
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void declineOnSamsungOffersTheVisitorMode() {
        // ShadowBuild changes only the reported brand for this test. With it set, declining opens
        // a second dialog and the activity stays open.
        ShadowBuild.setBrand("samsung");
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Dialog agreement = ShadowDialog.getLatestDialog();
        agreement.findViewById(R.id.dialog_cancel).performClick();
        assertFalse(start.isFinishing());
        // The latest dialog has to be a new one, not the agreement, and it has to be showing.
        assertTrue(ShadowDialog.getLatestDialog() != agreement && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void agreementLinksOpenTheWebPages() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Dialog agreement = ShadowDialog.getLatestDialog();
        // Both links in the agreement dialog start WebViewActivity and pass their page in the
        // "url" extra.
        agreement.findViewById(R.id.agreement_text).performClick();
        Intent page = shadowOf(start).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://www.calendar-app.example/legal/userAgreement.html", page.getStringExtra("url"));
        agreement.findViewById(R.id.secret_text).performClick();
        // The privacy page url is checked only for the query parameters it ends with.
        assertTrue(shadowOf(start).getNextStartedActivity().getStringExtra("url").endsWith("source=xiaomi&aidx=18_"));
    }
}
