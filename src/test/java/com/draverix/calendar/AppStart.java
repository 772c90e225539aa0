/*
 * Launches the app as the launcher does and prints, for each screen reached, the text of its
 * visible views; nothing is asserted. The agreement dialog is accepted when shown. The main looper
 * is then stepped until the splash starts its next activity, and MainTab is built from that intent
 * and printed with the tab it opened on.
 */
package com.draverix.calendar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import app.calendar.server.AppServer;
import app.feedback.CipherUtils;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, as the launcher does it: StartActivity, then MainTab once the splash hands
 * over. Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The server address must be set before any activity starts, so every request goes to it.
        System.setProperty("calendar.server", AppServer.start());
        // the holiday request's transport key is not in the sources: the stand-in server's
        CipherUtils.transportKey = AppServer.TRANSPORT_KEY;
        // the host has no media decoder: the solar-term sounds get a plain one-minute track
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), StartActivity.class);
        StartActivity start = Robolectric.buildActivity(StartActivity.class, launch).setup().get();
        print(start, "");
        Dialog agreement = ShadowDialog.getLatestDialog();
        // The dialog may be missing or already closed, so it is clicked only while showing.
        if (agreement != null && agreement.isShowing()) {
            print(agreement.getWindow().getDecorView(), "agreement dialog");
            agreement.findViewById(R.id.dialog_ok).performClick();
        }
        Intent next = null;
        // Up to 500 rounds, each running 20 ms of looper time and sleeping 10 ms so background
        // work can post its results; the loop ends as soon as a started activity is seen.
        for (int i = 0; i < 500 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            next = shadowOf(start).getNextStartedActivity();
            Thread.sleep(10);
        }
        // Building MainTab from the captured intent passes on whatever extras the splash set.
        MainTab main = Robolectric.buildActivity(MainTab.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        print(main, "tab " + main.currentTab + " (" + main.tabFragments[main.currentTab].getClass().getSimpleName() + ")");
        AppServer.stopAll();
    }

    private static void print(Activity activity, String extra) {
        print(activity.getWindow().getDecorView(), activity.getClass().getSimpleName() + " " + extra);
    }

    private static void print(View root, String title) {
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("== " + title + "\n" + texts);
    }

    private static void collect(View view, StringBuilder out) {
        // A view that is not shown hides its whole subtree, so the walk stops there.
        if (!view.isShown()) {
            return;
        }
        // Only non-empty texts are printed, one per line in depth-first order, each indented by
        // two spaces.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
