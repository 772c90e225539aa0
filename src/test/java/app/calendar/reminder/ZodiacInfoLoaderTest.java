/*
 * Checks the zodiac sign index computed from a date and the per-day cache of fetched fortunes. The
 * static helper builds a 2026 date and passes it to ZodiacInfoLoader.getZodiacIndex. The fortune
 * test must run its steps in order: read the empty cache, load one sign, then age the stored date
 * through XingZuoPrefs.
 */
package app.calendar.reminder;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import app.prefs.XingZuoPrefs;
import com.draverix.calendar.WithAppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ZodiacInfoLoaderTest extends WithAppServer {

    /**
     * Calendar months are 0-based, so month - 1 turns 3 into 2 (March); the time of day stays the
     * current one.
     */
    private static int sign(int month, int day) {
        Calendar date = Calendar.getInstance();
        date.set(2026, month - 1, day);
        return ZodiacInfoLoader.getZodiacIndex(date);
    }

    /**
     * Each pair checks the last day of one sign against the first day of the next. 20 March gives
     * 11 and 21 March gives 0, so the index wraps there; 22 December and 19 January both give 9
     * across the year change.
     */
    @Test
    public void signBoundaries() {
        assertEquals(11, sign(3, 20));
        assertEquals(0, sign(3, 21));
        assertEquals(9, sign(12, 22));
        assertEquals(9, sign(1, 19));
        assertEquals(10, sign(1, 20));
    }

    @Test
    public void fetchedFortuneIsKeptForTheDayOnly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertNull(ZodiacInfoLoader.getInfo(app, "virgo", 1));
        assertTrue(ZodiacInfoLoader.loadZodiacData(app, "virgo", 1));
        assertNotNull(ZodiacInfoLoader.getInfo(app, "virgo", 1).getToday().getOverall());
        assertNull(ZodiacInfoLoader.getInfo(app, "leo", 1));

        XingZuoPrefs prefs = new XingZuoPrefs(app);
        // Rewrites the first "date" field in the stored JSON to a past day, so the cached entry no
        // longer matches today and getInfo must return null.
        prefs.setLocalXingzuoData(prefs.getLocalXingzuoData().replaceFirst("\"date\":\"[^\"]*\"", "\"date\":\"2000-01-01\""));
        assertNull(ZodiacInfoLoader.getInfo(app, "virgo", 1));
    }
}
