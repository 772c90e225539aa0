/*
 * Sets the installed version code through Robolectric's package manager, runs UpdateCheckTask with
 * a callback and waits for it. The tests expect the update answer to carry version code 38. A
 * newer answer reaches onUpdateFound and leaves the version and apk url in UpdatePrefs; an equal
 * one reaches onNoUpdate.
 */
package app.calendar.net;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.draverix.calendar.Await;
import com.draverix.calendar.WithAppServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.prefs.UpdatePrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTaskTest extends WithAppServer {

    /** The stand-in server offers version code 38. */
    private static void installedVersion(Application app, int versionCode) {
        // The mutable package info lets the test change the versionCode the task compares with the
        // server's.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.versionCode = versionCode;
    }

    private Boolean check(Application app) throws Exception {
        // A one-element array lets the anonymous callback write a result. null means no callback
        // has come yet, which Await.until polls for.
        final Boolean[] found = {null};
        new UpdateCheckTask(app, false, new UpdateCheckTask.UpdateCallback() {
            @Override
            public void onUpdateFound(UpdateInfo updateInfo) {
                found[0] = true;
            }

            @Override
            public void onNoUpdate() {
                found[0] = false;
            }
        }).execute();
        // The result is read only after a callback has set it, so execute's work has reported
        // before the return.
        Await.until(() -> found[0] != null);
        return found[0];
    }

    @Test
    public void newerServerVersionIsOffered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        installedVersion(app, 12);
        assertTrue(check(app));
        UpdatePrefs prefs = new UpdatePrefs(app);
        assertEquals("38", prefs.getVersion());
        // Only the end of the url is checked, so the host part may vary.
        assertTrue(prefs.getApkUrl().endsWith("/apk/calendar_1.1.apk"));
    }

    @Test
    public void equalVersionIsNotOffered() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        installedVersion(app, 38);
        assertEquals(false, check(app));
    }
}
