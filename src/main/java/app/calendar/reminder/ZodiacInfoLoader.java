/*
 * Keeps one day's zodiac fortunes in preferences. loadZodiacData downloads a sign's fortune and
 * merges it into a JSON object stamped with today's date. getInfo reads it back as a
 * ConstellationInfo only while that stamp still equals today. Type 1 and every other type each
 * have their own stored object, chosen by readData, so loading one type never touches the other.
 * getZodiacIndex separately maps a calendar date to a sign index by month and day.
 */
package app.calendar.reminder;

import android.content.Context;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.calendar.net.ConstellationInfo;
import app.calendar.net.UrlConfig;
import app.feedback.GsonProvider;
import app.prefs.XingZuoPrefs;
import util.HttpClient;
import util.StringUtils;

/**
 * Fetches a sign's fortune from the xingzuo server and keeps it in XingZuoPrefs for the day it
 * was fetched: {"date":"yyyy-MM-dd","<sign>":{fortune}}. Type 1 goes to the local xingzuo data,
 * other types to the other data.
 */
public class ZodiacInfoLoader {

    /**
     * First day (MMdd) of each sign, in the order of XingZuoActivity.zodiacNames.
     */
    private static final int[] SIGN_START = {321, 420, 521, 622, 723, 823, 923, 1024, 1123, 1222, 120, 219};

    /**
     * The cached fortune of the sign for today, or null when none was fetched today.
     */
    public static ConstellationInfo getInfo(Context context, String sign, int type) {
        // Any failure, such as unreadable JSON, a missing field or a Gson error, is logged and
        // turns into null, the same answer as an empty cache.
        try {
            String data = readData(new XingZuoPrefs(context), type);
            if (StringUtils.isEmpty(data)) {
                return null;
            }
            JSONObject object = new JSONObject(data);
            // A stamp from an earlier day makes the whole object stale, so the caller sees null
            // and has to load again.
            if (!today().equals(object.optString("date")) || !object.has(sign)) {
                return null;
            }
            return GsonProvider.getGson().fromJson(object.getJSONObject(sign).toString(), ConstellationInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Index of the sign the date falls in.
     */
    public static int getZodiacIndex(Calendar date) {
        // Month and day packed as MMdd; 25 January gives (0+1)*100+25 = 125.
        int md = (date.get(Calendar.MONTH) + 1) * 100 + date.get(Calendar.DAY_OF_MONTH);
        // Starts at 9 because 1 to 19 January come before every start in the table, and the sign
        // starting on 1222 runs on into them; 10 January (110) matches nothing and keeps 9.
        int index = 9;
        int best = 0;
        // Picks the latest start not after md: for 125 only 120 qualifies, giving index 10; for
        // 1225 the largest start up to it is 1222, giving 9.
        for (int i = 0; i < SIGN_START.length; i++) {
            if (SIGN_START[i] <= md && SIGN_START[i] > best) {
                best = SIGN_START[i];
                index = i;
            }
        }
        return index;
    }

    /**
     * Downloads and stores the sign's fortune. False when the server gives nothing usable.
     */
    public static Boolean loadZodiacData(Context context, String sign, int type) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("name", sign);
        params.put("type", String.valueOf(type));
        // Network errors thrown here reach the caller; only an empty reply is answered with false.
        String result = HttpClient.get(UrlConfig.xingzuoDataUrl, params);
        if (StringUtils.isEmpty(result)) {
            return false;
        }
        JSONObject fortune = new JSONObject(result);
        // A reply without a "today" field is never stored, so the cache only holds replies that
        // have one.
        if (!fortune.has("today")) {
            return false;
        }
        XingZuoPrefs prefs = new XingZuoPrefs(context);
        String data = readData(prefs, type);
        JSONObject object = StringUtils.isEmpty(data) ? new JSONObject() : new JSONObject(data);
        // On a new day the old object is dropped with every sign in it, so the stored data only
        // ever covers one date.
        if (!today().equals(object.optString("date"))) {
            object = new JSONObject();
            object.put("date", today());
        }
        // Replaces an earlier fortune of the same sign for today; other signs loaded today are
        // kept.
        object.put(sign, fortune);
        if (type == 1) {
            prefs.setLocalXingzuoData(object.toString());
        } else {
            prefs.setLocalOtherXingzuoData(object.toString());
        }
        return true;
    }

    private static String readData(XingZuoPrefs prefs, int type) {
        return type == 1 ? prefs.getLocalXingzuoData() : prefs.getLocalOtherXingzuoData();
    }

    private static String today() {
        // A new formatter on each call, since SimpleDateFormat instances are not thread-safe;
        // getInfo and loadZodiacData both compare against this same format.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Calendar.getInstance().getTime());
    }
}
