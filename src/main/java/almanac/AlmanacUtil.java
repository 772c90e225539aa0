/*
 * Turns a Calendar day into almanac data read through AlmanacDao. buildDayInfo fetches the day row
 * keyed by a yyyyMMdd integer and stamps it with the caller's gan-zhi. buildHourList fetches the
 * double-hour rows for the same date and marks each with the day's jishi verdict; its DayAlmanac
 * argument may be null.
 */
package almanac;

import android.content.Context;

import com.draverix.calendar.R;
import com.draverix.calendar.weather.entities.BaseApplication;

import org.json.JSONArray;
import org.json.JSONException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import almanac2.AlmanacDao;
import almanac2.DayAlmanac;
import almanac2.HuangliEntry;

/**
 * Builds the almanac of a day and its twelve double hours from the almanac database.
 */
public class AlmanacUtil {

    /**
     * Positions here index both BRANCH_IMAGES and BRANCH_ICONS, so all three must keep the same
     * order.
     */
    private static final String BRANCHES = "子丑寅卯辰巳午未申酉戌亥";
    private static final int[] BRANCH_IMAGES = {R.drawable.shichen_img_zi, R.drawable.shichen_img_chou, R.drawable.shichen_img_yin,
            R.drawable.shichen_img_mao, R.drawable.shichen_img_chen, R.drawable.shichen_img_si, R.drawable.shichen_img_wu,
            R.drawable.shichen_img_wei, R.drawable.shichen_img_shen, R.drawable.shichen_img_you, R.drawable.shichen_img_xu,
            R.drawable.shichen_img_hai};
    private static final int[] BRANCH_ICONS = {R.drawable.shichen_icon_zi, R.drawable.shichen_icon_chou, R.drawable.shichen_icon_yin,
            R.drawable.shichen_icon_mao, R.drawable.shichen_icon_chen, R.drawable.shichen_icon_si, R.drawable.shichen_icon_wu,
            R.drawable.shichen_icon_wei, R.drawable.shichen_icon_shen, R.drawable.shichen_icon_you, R.drawable.shichen_icon_xu,
            R.drawable.shichen_icon_hai};

    /**
     * The almanac of a day with its gan-zhi (stem and branch), or null when the database has no
     * row for it.
     */
    public static DayAlmanac buildDayInfo(Calendar calendar, String stem, String branch) {
        // Packs the date as yyyyMMdd; Calendar.MONTH is 0-based, hence the +1, so 3 May 2024
        // becomes 20240503.
        int day = calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100 + calendar.get(Calendar.DAY_OF_MONTH);
        DayAlmanac dayAlmanac = new AlmanacDao().getDayInfo(day, BaseApplication.getInstance());
        if (dayAlmanac != null) {
            dayAlmanac.setDay(day);
            dayAlmanac.setDayGanZhi(stem + branch);
        }
        return dayAlmanac;
    }

    /**
     * The twelve double hours of a day with their gan-zhi, yi and ji, each marked 吉 or 凶 from the
     * day's jishi.
     */
    public static List<HuangliEntry> buildHourList(Context context, Calendar calendar, DayAlmanac dayAlmanac) {
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
        // Wrapped in a new ArrayList so the returned list is independent of the list object the
        // DAO returned.
        ArrayList<HuangliEntry> entries = new ArrayList<>(new AlmanacDao().getShichenList(date, context));
        JSONArray jishi = null;
        if (dayAlmanac != null && dayAlmanac.getJishi() != null) {
            try {
                // The i-th element of jishi goes to the i-th double hour; unparsable text leaves
                // every entry unmarked rather than failing.
                jishi = new JSONArray(dayAlmanac.getJishi());
            } catch (JSONException e) {
                jishi = null;
            }
        }
        for (int i = 0; i < entries.size(); i++) {
            HuangliEntry entry = entries.get(i);
            entry.setGz(entry.getSc());
            // When jishi is shorter than the hour list, the later hours keep whatever verdict the
            // DAO gave them.
            if (jishi != null && i < jishi.length()) {
                entry.setJiXiong(jishi.optString(i));
            }
        }
        return entries;
    }

    public static int branchImageRes(String branch) {
        // indexOf gives -1 for a branch not in BRANCHES; Math.max turns that into 0, so an unknown
        // branch shows the 子 picture.
        return BRANCH_IMAGES[Math.max(0, BRANCHES.indexOf(branch))];
    }

    public static int branchIconRes(String branch) {
        return BRANCH_ICONS[Math.max(0, BRANCHES.indexOf(branch))];
    }
}
