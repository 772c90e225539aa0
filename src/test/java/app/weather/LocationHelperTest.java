/*
 * Drives LocationHelper through three fixes and checks the message it sends each time. A fix in a
 * new city moves the saved and the selected city, the same fix again is reported as cached, and no
 * fix fails. The fix comes from a system property, which is cleared after the class so it cannot
 * reach later tests.
 */
package app.weather;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.baidu.location.LocationClient;
import com.draverix.calendar.Await;
import com.draverix.calendar.WithAppServer;

import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.prefs.CityPrefs;
import app.prefs.LocationPrefs;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest extends WithAppServer {

    @AfterClass
    public static void clearLocationSetting() {
        System.clearProperty(LocationClient.SETTING);
    }

    private static Message locate(Application app, final List<Message> messages) throws Exception {
        final int before = messages.size();
        // Each call makes a new helper whose handler appends to the shared list; before marks
        // where this call's message will land.
        new LocationHelper(app, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // The copy is needed because the looper recycles the message once handleMessage
                // returns.
                Message copy = Message.obtain(msg);
                messages.add(copy);
            }
        }).startLocation(app);
        Await.until(() -> messages.size() > before);
        return messages.get(before);
    }

    @Test
    public void newLocatedCityMovesTheSelection_sameCityIsReportedUnchanged_noFixFails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<Message> messages = new ArrayList<>();
        new LocationPrefs(app).setCityId("2");
        new CityPrefs(app).setSelectedCityId("2");
        System.setProperty(LocationClient.SETTING, "31.23,121.47,上海市,上海市,浦东新区,世纪大道,东方明珠");

        Message moved = locate(app, messages);
        assertEquals(LocationHelper.MSG_UPDATED, moved.what);
        assertEquals("39", moved.getData().getString("cityid"));
        assertEquals("2", moved.getData().getString("oldCityID"));
        assertEquals("浦东新区东方明珠", moved.getData().getString("city"));
        assertEquals("39", new LocationPrefs(app).getCityId());
        assertEquals("39", new CityPrefs(app).getSelectedCityId());

        // The same fix leaves city 39 in place, so the second call reports MSG_CACHED.
        assertEquals(LocationHelper.MSG_CACHED, locate(app, messages).what);

        System.clearProperty(LocationClient.SETTING);
        assertEquals(LocationHelper.MSG_FAILED, locate(app, messages).what);
    }
}
