/*
 * Reads almanac data from a SQLite database opened through DatabaseHelper and turns rows into
 * DayAlmanac objects, HuangliEntry lists or joined strings. Each public lookup opens its own
 * database, stores the handle in the shared database field, queries one or two tables and closes
 * the helper before it returns. Rows in the huangli table are keyed by a yyyyMMdd integer. getYiJi
 * and getShichenList first turn a date string into values from IndexTable and then look up a
 * second table by those values. A missing database or row gives null, an empty string, an empty
 * list or the unchanged input object, depending on the method.
 */
package almanac2;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import util.StringUtils;

public class AlmanacDao {
    /**
     * getDayInfo adds one to this for each non-empty column it reads and copies the running value
     * into DayAlmanac.count.
     */
    public int matchCount;
    /**
     * Holds the handle from the most recent DatabaseHelper.openDatabase call; every lookup method
     * replaces it.
     */
    public SQLiteDatabase database;
    /**
     * Cursor over the keyword search in findDaysInRange; it is closed after its rows are copied.
     */
    public Cursor rangeCursor;
    /**
     * Cursor over the huangli row read by getDayInfo; it is closed once the DayAlmanac is built.
     */
    public Cursor dayCursor;
    /**
     * findDaysInRange searches the yi column when mode equals this value and the ji column for any
     * other mode.
     */
    public static final int MODE_YI = 0;

    /**
     * getCaixi reads these columns by position, so data_xi must stay first and data_cai second;
     * the returned string keeps that order.
     */
    public static final String[] caixiColumns = {
            "data_xi", "data_cai"
    };
    /**
     * Projection for huanglishichen rows; getShichenList reads yi, ji and sc by name, so their
     * order here does not matter.
     */
    public static final String[] almanacColumns = {
            "id", "gz", "sc", "ji", "yi"
    };
    /**
     * getYiJi reads jx at index 1 and gz at index 2, so reordering this array changes which values
     * it passes to the YJData lookup.
     */
    public static final String[] indexColumns = {
            "_Date", "jx", "gz"
    };
    /**
     * Projection for YJData; getYiJi reads yi and ji by name.
     */
    public static final String[] yjColumns = {
            "jx", "gz", "ji", "yi"
    };
    /**
     * Projection for the advices table; fillAdvice filters on Code and dayGz and copies fetus,
     * favonian and terrible.
     */
    public static final String[] adviceColumns = {
            "AutoCode", "Code", "dayGz", "fetus", "favonian", "terrible"
    };

    /**
     * Builds a DayAlmanac from the huangli row whose day equals the yyyyMMdd value, or returns
     * null when the database cannot be opened or no row matches. Each of the sixteen text columns
     * goes through the same step: an empty value becomes the placeholder 无, and any other value is
     * copied and adds one to matchCount. For example, a row with only yi, ji and jishi filled
     * gives those three strings and 无 in the other thirteen fields, and raises matchCount by
     * three.
     */
    public DayAlmanac getDayInfo(int day, Context context) {
        DatabaseHelper helper = new DatabaseHelper(context);
        this.database = helper.openDatabase();
        if (helper.getDatabase() == null) {
            return null;
        }
        try {
            // A SQLException is only printed, so the method goes on to the cursor checks below.
            this.dayCursor = queryDayDetails(day, this.database);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        DayAlmanac dayAlmanac = null;
        if (this.dayCursor != null) {
            if (this.dayCursor.getCount() > 0) {
                dayAlmanac = new DayAlmanac();
                // Only the first row is read.
                this.dayCursor.moveToFirst();
                int yiIndex = this.dayCursor.getColumnIndex("yi");
                String _yi = this.dayCursor.getString(yiIndex);
                if (_yi.length() < 1) {
                    dayAlmanac.setYi("无");
                } else {
                    dayAlmanac.setYi(this.dayCursor.getString(yiIndex));
                    this.matchCount++;
                }

                int jiIndex = this.dayCursor.getColumnIndex("ji");
                String _ji = this.dayCursor.getString(jiIndex);
                if (_ji.length() < 1) {
                    dayAlmanac.setJi("无");
                } else {
                    dayAlmanac.setJi(this.dayCursor.getString(jiIndex));
                    this.matchCount++;
                }

                int caishenIndex = this.dayCursor.getColumnIndex("caishen");
                String _caishen = this.dayCursor.getString(caishenIndex);
                if (_caishen.length() < 1) {
                    dayAlmanac.setCaishen("无");
                } else {
                    dayAlmanac.setCaishen(this.dayCursor.getString(caishenIndex));
                    this.matchCount++;
                }

                int xishenIndex = this.dayCursor.getColumnIndex("xishen");
                String _xishen = this.dayCursor.getString(xishenIndex);
                if (_xishen.length() < 1) {
                    dayAlmanac.setXishen("无");
                } else {
                    dayAlmanac.setXishen(this.dayCursor.getString(xishenIndex));
                    this.matchCount++;
                }

                int chongshaIndex = this.dayCursor.getColumnIndex("chongsha");
                String _chongsha = this.dayCursor.getString(chongshaIndex);
                if (_chongsha.length() < 1) {
                    dayAlmanac.setChongsha("无");
                } else {
                    dayAlmanac.setChongsha(this.dayCursor.getString(chongshaIndex));
                    this.matchCount++;
                }

                int fushenIndex = this.dayCursor.getColumnIndex("fushen");
                String _fushen = this.dayCursor.getString(fushenIndex);
                if (_fushen.length() < 1) {
                    dayAlmanac.setFushen("无");
                } else {
                    dayAlmanac.setFushen(this.dayCursor.getString(fushenIndex));
                    this.matchCount++;
                }

                int pengzubaijiIndex = this.dayCursor.getColumnIndex("pengzubaiji");
                String _pengzubaiji = this.dayCursor.getString(pengzubaijiIndex);
                if (_pengzubaiji.length() < 1) {
                    dayAlmanac.setPengzubaiji("无");
                } else {
                    dayAlmanac.setPengzubaiji(this.dayCursor.getString(pengzubaijiIndex));
                    this.matchCount++;
                }

                int shiershenIndex = this.dayCursor.getColumnIndex("shiershen");
                String _shiershen = this.dayCursor.getString(shiershenIndex);
                if (_shiershen.length() < 1) {
                    dayAlmanac.setShiershen("无");
                } else {
                    dayAlmanac.setShiershen(this.dayCursor.getString(shiershenIndex));
                    this.matchCount++;
                }

                int taishenIndex = this.dayCursor.getColumnIndex("taishen");
                String _taishen = this.dayCursor.getString(taishenIndex);
                if (_taishen.length() < 1) {
                    dayAlmanac.setTaishen("无");
                } else {
                    dayAlmanac.setTaishen(this.dayCursor.getString(taishenIndex));
                    this.matchCount++;
                }

                int riwuxingIndex = this.dayCursor.getColumnIndex("riwuxing");
                String _riwuxing = this.dayCursor.getString(riwuxingIndex);
                if (_riwuxing.length() < 1) {
                    dayAlmanac.setRiwuxing("无");
                } else {
                    dayAlmanac.setRiwuxing(this.dayCursor.getString(riwuxingIndex));
                    this.matchCount++;
                }

                int xingxiuIndex = this.dayCursor.getColumnIndex("xingxiu");
                String _xingxiu = this.dayCursor.getString(xingxiuIndex);
                if (_xingxiu.length() < 1) {
                    dayAlmanac.setXingxiu("无");
                } else {
                    dayAlmanac.setXingxiu(this.dayCursor.getString(xingxiuIndex));
                    this.matchCount++;
                }

                int yangguishenIndex = this.dayCursor.getColumnIndex("yangguishen");
                String _yangguishen = this.dayCursor.getString(yangguishenIndex);
                if (_yangguishen.length() < 1) {
                    dayAlmanac.setYangguishen("无");
                } else {
                    dayAlmanac.setYangguishen(this.dayCursor.getString(yangguishenIndex));
                    this.matchCount++;
                }

                int yinguishenIndex = this.dayCursor.getColumnIndex("yinguishen");
                String _yinguishen = this.dayCursor.getString(yinguishenIndex);
                if (_yinguishen.length() < 1) {
                    dayAlmanac.setYinguishen("无");
                } else {
                    dayAlmanac.setYinguishen(this.dayCursor.getString(yinguishenIndex));
                    this.matchCount++;
                }

                int caiIndex = this.dayCursor.getColumnIndex("cai");
                String _cai = this.dayCursor.getString(caiIndex);
                if (_cai.length() < 1) {
                    dayAlmanac.setCai("无");
                } else {
                    dayAlmanac.setCai(this.dayCursor.getString(caiIndex));
                    this.matchCount++;
                }

                int xiIndex = this.dayCursor.getColumnIndex("xi");
                String _xi = this.dayCursor.getString(xiIndex);
                if (_xi.length() < 1) {
                    dayAlmanac.setXi("无");
                } else {
                    dayAlmanac.setXi(this.dayCursor.getString(xiIndex));
                    this.matchCount++;
                }

                int jishiIndex = this.dayCursor.getColumnIndex("jishi");
                String _jishi = this.dayCursor.getString(jishiIndex);
                if (_jishi.length() < 1) {
                    dayAlmanac.setJishi("无");
                } else {
                    dayAlmanac.setJishi(this.dayCursor.getString(jishiIndex));
                    this.matchCount++;
                }

                // count takes matchCount after the sixteen columns above, so one call raises it by
                // at most sixteen.
                dayAlmanac.setCount(matchCount);
            }
            // The cursor is closed whether or not a row was found; helper.close below releases the
            // database.
            this.dayCursor.close();
        }
        helper.close();
        return dayAlmanac;
    }

    /**
     * Returns the data_xi and data_cai values of the caixi row whose date_str equals _Date, joined
     * by one space; values A and B give "A B". Returns an empty string when the database is
     * missing or no row matches.
     */
    public String getCaixi(String _Date, Context context) {
        DatabaseHelper helper = new DatabaseHelper(context);
        this.database = helper.openDatabase();
        if (this.database == null) {
            return "";
        }
        Cursor caixiCursor = this.database.query("caixi", caixiColumns, "date_str = ?", new String[]{String.valueOf(_Date)}, null, null, null);
        String caixiLine = "";
        // An empty cursor is closed here so that the early return does not leave it open.
        if (caixiCursor == null || caixiCursor.getCount() == 0) {
            if (caixiCursor != null) {
                caixiCursor.close();
            }
            return "";
        }
        if (caixiCursor.moveToFirst()) {
            caixiLine = caixiCursor.getString(0) + " " + caixiCursor.getString(1);
        }
        caixiCursor.close();
        this.database.close();
        helper.close();
        return caixiLine;
    }

    /**
     * Lists the days between two dates, both ends included, whose yi text (mode MODE_YI) or ji
     * text (any other mode) contains keyword. Months are 0-based as in Calendar, and Calendar
     * normalizes the inputs, so startMonth 0 with startDay 32 becomes 1 February. Each result
     * carries only its day value. Returns null when the database cannot be opened and an empty
     * list when nothing matches.
     */
    public List<DayAlmanac> findDaysInRange(int mode, Context context, String keyword, int startDay, int startMonth, int startYear, int endDay, int endMonth, int endYear) {
        Calendar dateFrom = Calendar.getInstance();
        dateFrom.set(startYear, startMonth, startDay);
        Calendar dateTo = Calendar.getInstance();
        dateTo.set(endYear, endMonth, endDay);
        List<DayAlmanac> dayAlmanacList = new ArrayList<>();
        int fromYear = dateFrom.get(Calendar.YEAR);
        int fromMonth = dateFrom.get(Calendar.MONTH);
        int fromDay = dateFrom.get(Calendar.DAY_OF_MONTH);
        int toYear = dateTo.get(Calendar.YEAR);
        int toMonth = dateTo.get(Calendar.MONTH);
        int toDay = dateTo.get(Calendar.DAY_OF_MONTH);
        // Dates are stored as yyyyMMdd integers
        int startDate = ((fromYear * 10000) + ((fromMonth + 1) * 100)) + fromDay;
        // Packed the same way as startDate, with the month shifted back to 1-based: 15 March 2024
        // (month 2) gives 2024*10000 + 3*100 + 15 = 20240315, so integer comparison follows date
        // order.
        int endDate = ((toYear * 10000) + ((toMonth + 1) * 100)) + toDay;
        DatabaseHelper helper = new DatabaseHelper(context);
        this.database = helper.openDatabase();
        if (helper.getDatabase() == null) {
            return null;
        }
        try {
            if (mode == MODE_YI) {
                this.rangeCursor = queryByYi(startDate, endDate, keyword, this.database);
            } else {
                this.rangeCursor = queryByJi(startDate, endDate, keyword, this.database);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        dayAlmanacList.clear();
        int dRow = 0;
        if (this.rangeCursor != null) {
            // average holds the row count; rows are visited by position, in the day order that the
            // query applied.
            int average = this.rangeCursor.getCount();
            while (true) {
                int row = dRow;
                if (row >= average) {
                    break;
                }
                this.rangeCursor.moveToPosition(row);
                DayAlmanac dayAlmanac = new DayAlmanac();
                int dayIndex = this.rangeCursor.getColumnIndex("day");
                int data = this.rangeCursor.getInt(dayIndex);
                // Unpacks yyyyMMdd; 20240229 gives year 2024, month 2, day 29.
                int year = data / 10000;
                int month = (data % 10000) / 100;
                int day = data % 100;
                // Skip stored dates that do not exist in that month (leap years respected)
                Integer[] monthList = {0, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
                // Gregorian leap rule: divisible by 400, or by 4 but not by 100. 2000 and 2024 get
                // 29 days in February and 1900 gets 28.
                if (((year % 400) == 0) || ((((year % 4) == 0) && ((year % 100) != 0)))) {
                    monthList[2] = monthList[2] + 1;
                }
                // monthList is indexed by month, so the stored month must be 1 to 12. A stored
                // 20230229 is dropped because 29 exceeds 28.
                if (day <= monthList[month]){
                    dayAlmanac.setDay(data);
                    dayAlmanacList.add(dayAlmanac);
                }
                dRow = row + 1;
            }
            this.rangeCursor.close();
        }
        helper.close();
        return dayAlmanacList;
    }

    /**
     * Returns day, yi and ji of the huangli rows with this day; the int is concatenated into the
     * WHERE clause.
     */
    public Cursor queryDay(int day, SQLiteDatabase db) throws SQLException {
        return db.query("huangli", new String[]{"day", "yi", "ji"}, "day = " + day, null, null, null, null, null);
    }

    /**
     * Returns rows with day from startDate to endDate inclusive whose ji contains keyword
     * anywhere, sorted by day. The keyword is bound as a parameter wrapped in % wildcards, so an
     * empty keyword matches every non-null ji.
     */
    public Cursor queryByJi(int startDate, int endDate, String keyword, SQLiteDatabase db) throws SQLException {
        return db.query("huangli", new String[]{"day", "yi", "ji"}, "day >= " + startDate + " AND day <= " + endDate + " AND ji like ?", new String[]{"%" + keyword + "%"}, null, null, "day", null);
    }

    /**
     * Same as queryByJi, but the keyword is matched inside the yi column.
     */
    public Cursor queryByYi(int startDate, int endDate, String keyword, SQLiteDatabase db) throws SQLException {
        return db.query("huangli", new String[]{"day", "yi", "ji"}, "day >= " + startDate + " AND day <= " + endDate + " AND yi like ?", new String[]{"%" + keyword + "%"}, null, null, "day", null);
    }

    /**
     * Fetches the day column and the sixteen text columns that getDayInfo copies into a
     * DayAlmanac.
     */
    public Cursor queryDayDetails(int day, SQLiteDatabase db) throws SQLException {
        return db.query("huangli", new String[]{"day", "xishen", "yi", "ji", "caishen", "chongsha", "fushen", "pengzubaiji", "shiershen", "taishen", "riwuxing", "xingxiu", "yangguishen", "yinguishen", "cai", "xi", "jishi"}, "day = " + day, null, null, null, null, null);
    }

    /**
     * Looks up _Date in IndexTable to get a jx and gz pair, then returns the YJData yi and ji for
     * that pair joined as yi|ji. Returns an empty string when the database is missing, the date
     * has no index row, either value is empty, or no YJData row matches.
     */
    public String getYiJi(String _Date, Context context) {
        DatabaseHelper helper = new DatabaseHelper(context);
        this.database = helper.openDatabase();
        if (this.database == null) {
            return "";
        }
        Cursor indexCursor = this.database.query("IndexTable", indexColumns, "_Date = ?", new String[]{String.valueOf(_Date)}, null, null, null);
        if (indexCursor == null || indexCursor.getCount() == 0) {
            if (indexCursor != null) {
                indexCursor.close();
            }
            return "";
        }
        String jx = "";
        String gz = "";
        if (indexCursor.moveToFirst()) {
            jx = indexCursor.getString(1);
            gz = indexCursor.getString(2);
        }
        indexCursor.close();
        String yiji = "";
        if (!StringUtils.isEmpty(jx) && !StringUtils.isEmpty(gz)) {
            Cursor yjCursor = this.database.query("YJData", yjColumns, "jx = ? AND gz = ?", new String[]{String.valueOf(jx), String.valueOf(gz)}, null, null, null);
            if (yjCursor != null && yjCursor.getCount() > 0 && yjCursor.moveToFirst()) {
                String strYi = yjCursor.getString(yjCursor.getColumnIndex("yi"));
                String strJi = yjCursor.getString(yjCursor.getColumnIndex("ji"));
                yiji = strYi + "|" + strJi;
            }
            if (yjCursor != null) {
                yjCursor.close();
            }
        }
        this.database.close();
        helper.close();
        return yiji;
    }

    /**
     * Returns one HuangliEntry for each huanglishichen row that shares the gz IndexTable gives for
     * _Date, with only yi, ji and sc filled. The list is empty when the database is missing, the
     * date has no index row or gz is empty. getColumnIndexOrThrow throws if a named column is
     * absent.
     */
    public List<HuangliEntry> getShichenList(String _Date, Context context) {
        List<HuangliEntry> shichenList = new ArrayList<>();
        DatabaseHelper helper = new DatabaseHelper(context);
        this.database = helper.openDatabase();
        if (this.database == null) {
            return shichenList;
        }
        Cursor indexCursor = this.database.query("IndexTable", indexColumns, "_Date = ?", new String[]{String.valueOf(_Date)}, null, null, null);
        if (indexCursor == null || indexCursor.getCount() == 0) {
            if (indexCursor != null) {
                indexCursor.close();
            }
            return shichenList;
        }
        String gz = "";
        if (indexCursor.moveToFirst()) {
            gz = indexCursor.getString(indexCursor.getColumnIndexOrThrow("gz"));
        }
        indexCursor.close();
        if (!StringUtils.isEmpty(gz)) {
            Cursor shichenCursor = this.database.query("huanglishichen", almanacColumns, "gz = ?", new String[]{String.valueOf(gz)}, null, null, null);
            if (shichenCursor != null) {
                int average = shichenCursor.getCount();
                for (int i = 0; i < average; i++) {
                    shichenCursor.moveToPosition(i);
                    HuangliEntry huangliEntry = new HuangliEntry();
                    String yi = shichenCursor.getString(shichenCursor.getColumnIndexOrThrow("yi"));
                    String ji = shichenCursor.getString(shichenCursor.getColumnIndexOrThrow("ji"));
                    String sc = shichenCursor.getString(shichenCursor.getColumnIndexOrThrow("sc"));
                    huangliEntry.setYi(yi);
                    huangliEntry.setJi(ji);
                    huangliEntry.setSc(sc);
                    shichenList.add(huangliEntry);
                }
            }
            if (shichenCursor != null) {
                shichenCursor.close();
            }
        }
        this.database.close();
        helper.close();
        return shichenList;
    }

    /**
     * Adds advice fields to dayAlmanac from the advices row whose Code equals d as text (d = 5
     * matches "5") and whose dayGz equals gz. The fetus value replaces taishen, and favonian and
     * terrible are set. The same object is returned, and it is left unchanged when the database is
     * missing, gz is empty or no row matches.
     */
    public DayAlmanac fillAdvice(int d, String gz, Context context, DayAlmanac dayAlmanac) {
        DatabaseHelper helper = new DatabaseHelper(context);
        this.database = helper.openDatabase();
        if (this.database == null) {
            return dayAlmanac;
        }
        if (!StringUtils.isEmpty(gz)) {
            Cursor indexCursor = this.database.query("advices", adviceColumns, "Code = ? AND dayGz = ?", new String[]{"".concat(String.valueOf(d)), String.valueOf(gz)}, null, null, null);
            if (indexCursor != null && indexCursor.getCount() > 0) {
                if (indexCursor.moveToFirst()) {
                    dayAlmanac.setTaishen(indexCursor.getString(indexCursor.getColumnIndex("fetus")));
                    dayAlmanac.setFavonian(indexCursor.getString(indexCursor.getColumnIndex("favonian")));
                    dayAlmanac.setTerrible(indexCursor.getString(indexCursor.getColumnIndex("terrible")));
                }
            }
            if (indexCursor != null) {
                indexCursor.close();
            }
        }
        this.database.close();
        helper.close();
        return dayAlmanac;
    }
}
