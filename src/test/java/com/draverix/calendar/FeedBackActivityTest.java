/*
 * Types a complaint on the feedback screen, submits it, and checks that the server received the
 * text and that the screen closed.
 */
package com.draverix.calendar;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

import app.calendar.server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest extends WithAppServer {

    @Test
    public void feedbackTextReachesTheServer() throws Exception {
        final FeedBackActivity activity = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.feedback_content)).setText("周历通知不显示");
        activity.findViewById(R.id.feedback_submit).performClick();
        Await.until(activity::isFinishing);
        List<Map<String, String>> received = AppServer.received("saveFeedBackInfo");
        // The last saveFeedBackInfo request is read, so earlier requests of that kind do not
        // matter.
        assertEquals("周历通知不显示", received.get(received.size() - 1).get("content"));
        assertTrue(activity.isFinishing());
    }
}
