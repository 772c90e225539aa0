/*
 * STAND-IN for the app's own servers (the *.example hosts in UrlConfig, ServerUrls, NewsRepository and
 * MainTab's certificate URL), which cannot be had here. A plain JDK HTTP server on 127.0.0.1 that answers
 * every path the app calls from its own small data files (stubs/serverdata: cities, weather conditions,
 * news, horoscope signs, holidays, config, pages, images, certificate, APKs). Replies are looked up or
 * computed from that data for the request given (city, sign, year, page, version); an unknown key gets
 * the error reply the callers check for ({"msg":"NOT_FOUND","ret":-1}: msg is not "OK", no "is_update",
 * no "data"/"key", not a JSON array). Unknown paths answer 404.
 *
 * The app is pointed here with the system property calendar.server (read in ServerUrls.route), e.g.
 *   System.setProperty("calendar.server", AppServer.start());
 * By hand: java -cp <classes>:<gson.jar> app.calendar.server.AppServer [port]
 *
 * Paths (matched on the last path segment, so each host's prefix is accepted):
 *   doWhat            GET/POST; query or form (aidx, source, apkname, currentversion) or data=<base64 of that
 *                     query>; known apkname -> {"preps","is_update","channelversion","upgradeVo":{downurl,
 *                     updaterate,updatetimes,updatedesc},"is_recommend","recomVos":[{imgUrl,title,apkUrl,apkname}]}
 *   AppUpdate         apkname, currentversion (version code) -> {"isUpdate":0|1}
 *   getMoJiCityId     district, city, province -> {"msg":"OK","data":{"cityId","name"}}
 *   MoJiHotCitys      -> [{"cityid","city"}]
 *   getMoJiWeather    cityid=<id> or <id,id,...> -> WeatherResponse JSON (an array for a list); the
 *                     current_conditions keys: temp, realFeel, condition, weatherCode, humidity, pressure,
 *                     windDir, windLevel (the number alone), aqi, pm25, pm10, so2, no2, o3, co, colorIndex,
 *                     tips, pubTime, updateTime (epoch ms), livingIndexes[{name,value,detail}]; weather codes
 *                     are those WeatherFragment's code lists name (conditions.json)
 *   weathercity       -> [{"cityid","city","province","pinyin"}]
 *   getDanmuList      -> [{"content","uuid","time"}] (data plus what saveAndPush received)
 *   saveAndPush       POST content, uuid -> stored; {"msg":"OK"}
 *   dfMenuList        -> [{"typeid","typename","newsurl"}]
 *   getDfNews         typeid, rows, pgnum (1-based) -> [{"nid","newsid","title","source","ptime","imgsrc",
 *                     "detailurl","minimgs"}] (minimgs is a string holding a JSON array); past the end []
 *   getXzData         name=<english or chinese sign>[&type=0..4] -> {"name","cn","today","tomorrow","week",
 *                     "month","year","fortune"} each {overall,love,career,wealth,health (0-5),luckyColor,
 *                     luckyNumber,matchZodiac,overallDesc,loveDesc,careerDesc,wealthDesc,healthDesc,caption,
 *                     body,footer,summary,hint}; fortune is the entry of type (default 0, today)
 *   getExtendList     -> [{"title","type","url"}]
 *   queryHolidays / queryHolidayDesc  POST key=<CipherUtils>&paramd=<AesUtils(json {"year":y}, key)>; reply
 *                     {"ret":0,"data":<AesUtils(payload, k2)>,"key":<CipherUtils({"value":k2})>} with ETag and
 *                     Last-Modified (304 on a matching If-None-Match). AesUtils = AES/ECB/PKCS5Padding with the
 *                     UTF-8 key bytes, Base64; CipherUtils = the same with the key TRANSPORT_KEY. Payloads:
 *                     {"year","holidays":[{name,date,start,end,work[]}]} / {"year","descs":[{name,date,desc}]}
 *   saveFeedBackInfo  any form or query fields -> stored (received("saveFeedBackInfo")); {"msg":"OK","ret":0}
 *   *.pem, *.apk, *.png, pages  files from the data directory
 */
package app.calendar.server;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AppServer implements HttpHandler {

    /** Key of the CipherUtils layer of the holiday requests (see the header). */
    public static final String TRANSPORT_KEY = "calendarHolidayK";

    private static final List<AppServer> RUNNING = new ArrayList<>();
    private static final Map<String, List<Map<String, String>>> RECEIVED = new LinkedHashMap<>();

    private final HttpServer server;
    private final String base;

    private AppServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this);
        ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "app-server");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(pool);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Starts a server on a free port and returns its base URL "http://127.0.0.1:PORT". */
    public static String start() {
        return start(0);
    }

    /** Starts a server on the port given (0 = any free port) and returns "http://127.0.0.1:PORT". */
    public static synchronized String start(int port) {
        try {
            AppServer s = new AppServer(port);
            RUNNING.add(s);
            return s.base;
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the stand-in server on port " + port, e);
        }
    }

    /** Stops every server started in this process. */
    public static synchronized void stopAll() {
        for (AppServer s : RUNNING) {
            s.server.stop(0);
        }
        RUNNING.clear();
    }

    /** What the storing endpoints (saveFeedBackInfo, saveAndPush) received, oldest first. */
    public static List<Map<String, String>> received(String endpoint) {
        synchronized (RECEIVED) {
            List<Map<String, String>> list = RECEIVED.get(endpoint);
            return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<>(list);
        }
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        String url = start(port);
        System.out.println(url);
        System.out.println("-Dcalendar.server=" + url);
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ dispatch

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String name = path.substring(path.lastIndexOf('/') + 1);
            byte[] body = readAll(ex.getRequestBody());
            String rawQuery = fixRaw(ex.getRequestURI().getRawQuery());
            String rawBody = new String(body, StandardCharsets.UTF_8);
            Map<String, String> p = new LinkedHashMap<>();
            parseForm(rawQuery, p, true);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type == null || type.contains("form")) {
                parseForm(rawBody, p, true);
            }
            switch (name) {
                case "doWhat": json(ex, doWhat(p)); return;
                case "AppUpdate": json(ex, appUpdate(p)); return;
                case "getMoJiCityId": json(ex, cityId(p)); return;
                case "MoJiHotCitys": json(ex, hotCities()); return;
                case "getMoJiWeather": json(ex, weather(p)); return;
                case "weathercity": json(ex, cityList()); return;
                case "getDanmuList": json(ex, danmu()); return;
                case "saveAndPush": store("saveAndPush", p); json(ex, ok()); return;
                case "dfMenuList": json(ex, newsMenu()); return;
                case "getDfNews": json(ex, news(p)); return;
                case "getXzData": json(ex, xingzuo(p)); return;
                case "getExtendList": json(ex, replaceBase(data("config.json").getAsJsonObject().get("extend"))); return;
                case "queryHolidays": holidays(ex, rawBody, false); return;
                case "queryHolidayDesc": holidays(ex, rawBody, true); return;
                case "saveFeedBackInfo": store("saveFeedBackInfo", p); json(ex, ok()); return;
                default: break;
            }
            String file = null;
            if (name.endsWith(".pem")) {
                file = "cert/" + name;
            } else if (name.endsWith(".apk")) {
                file = "apk/" + name;
            } else if (name.endsWith(".png")) {
                file = "img/" + name;
            } else if (!name.isEmpty()) {
                file = "pages/" + name.replace(".html", "") + ".html";
            }
            byte[] bytes = file == null ? null : dataBytes(file);
            if (bytes == null) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                String ct = name.endsWith(".apk") ? "application/vnd.android.package-archive"
                        : name.endsWith(".png") ? "image/png"
                        : name.endsWith(".pem") ? "application/x-pem-file" : "text/html; charset=utf-8";
                send(ex, 200, ct, bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    // ------------------------------------------------------------------ config, update

    private JsonElement doWhat(Map<String, String> p) {
        if (p.containsKey("data")) {
            String decoded = decodeData(p.get("data"));
            if (decoded != null) {
                parseForm(decoded, p, false);
            }
        }
        JsonObject config = data("config.json").getAsJsonObject();
        JsonObject app = appConfig(config, p.get("apkname"));
        if (app == null) {
            return notFound();
        }
        JsonObject out = new JsonObject();
        out.addProperty("preps", app.get("preps").getAsInt());
        boolean newer = isOlder(p.get("currentversion"), app);
        out.addProperty("is_update", newer ? "1" : "0");
        if (newer) {
            out.addProperty("channelversion", app.get("versionCode").getAsInt());
            JsonObject vo = new JsonObject();
            vo.addProperty("downurl", app.get("downurl").getAsString().replace("{base}", base));
            vo.addProperty("updaterate", app.get("updaterate").getAsInt());
            vo.addProperty("updatetimes", app.get("updatetimes").getAsInt());
            vo.addProperty("updatedesc", app.get("updatedesc").getAsString());
            out.add("upgradeVo", vo);
        }
        boolean recommend = app.get("recommend").getAsBoolean();
        out.addProperty("is_recommend", recommend ? 1 : 0);
        if (recommend) {
            out.add("recomVos", replaceBase(config.get("recommend")));
        }
        return out;
    }

    private JsonElement appUpdate(Map<String, String> p) {
        JsonObject app = appConfig(data("config.json").getAsJsonObject(), p.get("apkname"));
        if (app == null) {
            return notFound();
        }
        JsonObject out = new JsonObject();
        out.addProperty("isUpdate", isOlder(p.get("currentversion"), app) ? 1 : 0);
        return out;
    }

    private static JsonObject appConfig(JsonObject config, String apkName) {
        JsonObject apps = config.getAsJsonObject("apps");
        return apkName != null && apps.has(apkName) ? apps.getAsJsonObject(apkName) : null;
    }

    /** A version code ("12") is compared with versionCode, a version name ("1.0") with versionName. */
    private static boolean isOlder(String current, JsonObject app) {
        if (current == null || current.isEmpty()) {
            return false;
        }
        if (current.matches("\\d+")) {
            return Long.parseLong(current) < app.get("versionCode").getAsLong();
        }
        String[] a = current.split("\\.");
        String[] b = app.get("versionName").getAsString().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? parseInt(a[i]) : 0;
            int y = i < b.length ? parseInt(b[i]) : 0;
            if (x != y) {
                return x < y;
            }
        }
        return false;
    }

    private static String decodeData(String data) {
        String s = data.replace(' ', '+');
        try {
            return new String(Base64.getDecoder().decode(s), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            try {
                return new String(Base64.getUrlDecoder().decode(s), StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e2) {
                return data.contains("=") ? data : null;
            }
        }
    }

    // ------------------------------------------------------------------ cities, weather

    private JsonObject findCityById(String id) {
        for (JsonElement e : data("cities.json").getAsJsonArray()) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String bare(String name) {
        if (name == null) {
            return "";
        }
        String s = name.trim();
        if (s.length() > 2 && (s.endsWith("市") || s.endsWith("区") || s.endsWith("县") || s.endsWith("省"))) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }

    private JsonObject findCityByName(String name) {
        String n = bare(name);
        if (n.isEmpty()) {
            return null;
        }
        for (JsonElement e : data("cities.json").getAsJsonArray()) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("name").getAsString().equals(n) || c.get("pinyin").getAsString().equalsIgnoreCase(n)) {
                return c;
            }
        }
        return null;
    }

    private JsonElement cityId(Map<String, String> p) {
        JsonObject found = null;
        String name = null;
        String district = bare(p.get("district"));
        if (!district.isEmpty()) {
            for (JsonElement e : data("cities.json").getAsJsonArray()) {
                JsonObject c = e.getAsJsonObject();
                if (c.has("districts")) {
                    for (JsonElement d : c.getAsJsonArray("districts")) {
                        if (bare(d.getAsString()).equals(district)) {
                            found = c;
                            name = d.getAsString();
                        }
                    }
                }
            }
        }
        if (found == null) {
            found = findCityByName(p.get("city"));
        }
        if (found == null) {
            found = findCityByName(p.get("province"));
        }
        if (found == null) {
            return notFound();
        }
        JsonObject d = new JsonObject();
        d.addProperty("cityId", found.get("id").getAsString());
        d.addProperty("name", name != null ? name : found.get("name").getAsString());
        JsonObject out = new JsonObject();
        out.addProperty("msg", "OK");
        out.add("data", d);
        return out;
    }

    private JsonElement hotCities() {
        JsonArray out = new JsonArray();
        for (JsonElement e : data("cities.json").getAsJsonArray()) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("hot").getAsBoolean()) {
                JsonObject o = new JsonObject();
                o.addProperty("cityid", c.get("id").getAsString());
                o.addProperty("city", c.get("name").getAsString());
                out.add(o);
            }
        }
        return out;
    }

    private JsonElement cityList() {
        JsonArray out = new JsonArray();
        for (JsonElement e : data("cities.json").getAsJsonArray()) {
            JsonObject c = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("cityid", c.get("id").getAsString());
            o.addProperty("city", c.get("name").getAsString());
            o.addProperty("province", c.get("province").getAsString());
            o.addProperty("pinyin", c.get("pinyin").getAsString());
            out.add(o);
        }
        return out;
    }

    private JsonElement weather(Map<String, String> p) {
        String ids = first(p, "cityid", "cityId", "cityids");
        if (ids == null) {
            return notFound();
        }
        JsonArray list = new JsonArray();
        for (String id : ids.split(",")) {
            JsonObject city = findCityById(id.trim());
            if (city != null) {
                list.add(weatherOf(city));
            }
        }
        if (list.size() == 0) {
            return notFound();
        }
        return ids.contains(",") ? list : list.get(0);
    }

    /** Mean temperature of the city on a day: a yearly cosine between its January and July means. */
    private static double meanTemp(JsonObject city, Calendar day) {
        double jan = city.get("jan").getAsDouble();
        double jul = city.get("jul").getAsDouble();
        int doy = day.get(Calendar.DAY_OF_YEAR);
        // Temperatures come from this cosine model plus a small hash offset, not from any
        // measurement, unlike a live weather source. For a city with jan 0 and jul 30, day 15
        // gives 15 - 15 × cos(0) = 0, and about day 197 gives 15 - 15 × cos(π) = 30, so every year
        // repeats the same curve.
        return (jan + jul) / 2 - (jul - jan) / 2 * Math.cos(2 * Math.PI * (doy - 15) / 365.0);
    }

    private static int hash(String... parts) {
        int h = 17;
        for (String s : parts) {
            h = h * 31 + s.hashCode();
        }
        return Math.abs(h % 1000);
    }

    private JsonObject conditionOf(JsonObject city, Calendar day, double mean) {
        JsonArray conds = data("conditions.json").getAsJsonArray();
        // The condition is picked only from a hash of the city id and the date. A city therefore
        // keeps one condition for a whole day, whenever it is asked, and every hourly entry
        // falling on that date shares it. Real weather, by contrast, changes through the day.
        int i = hash(city.get("id").getAsString(), fmt("yyyy-MM-dd", day)) % conds.size();
        JsonObject c = conds.get(i).getAsJsonObject();
        String code = c.get("code").getAsString();
        // Snow only below freezing and rain only above it: the other kind of precipitation takes its place.
        if (code.equals("7") && mean > 2) {
            c = conds.get(4).getAsJsonObject();
        } else if ((code.equals("13") || code.equals("14") || code.equals("15")) && mean < 0) {
            c = conds.get(6).getAsJsonObject();
        }
        return c;
    }

    private JsonObject weatherOf(JsonObject city) {
        String id = city.get("id").getAsString();
        Calendar now = Calendar.getInstance();
        JsonObject w = new JsonObject();
        w.addProperty("cityid", id);
        w.addProperty("city_name", city.get("name").getAsString());
        w.addProperty("city", city.get("name").getAsString());
        w.addProperty("isLocation", false);
        w.addProperty("addcurrentMillis", now.getTimeInMillis());
        w.addProperty("current_date_time", now.getTimeInMillis());

        // Forecast from yesterday on, so index 1 is today.
        JsonArray forecast = new JsonArray();
        JsonObject today = null;
        int baseAqi = city.get("aqi").getAsInt();
        for (int i = -1; i < 15; i++) {
            Calendar day = (Calendar) now.clone();
            day.add(Calendar.DAY_OF_MONTH, i);
            String date = fmt("yyyy-MM-dd", day);
            double mean = meanTemp(city, day) + (hash(id, date, "t") % 5) - 2;
            JsonObject cond = conditionOf(city, day, mean);
            JsonObject f = new JsonObject();
            f.addProperty("date", date);
            f.addProperty("tempDay", String.valueOf(Math.round(mean + 5)));
            f.addProperty("tempNight", String.valueOf(Math.round(mean - 5)));
            f.addProperty("conditionDay", cond.get("name").getAsString());
            f.addProperty("conditionNight", cond.get("name").getAsString());
            f.addProperty("imgDay", cond.get("code").getAsString());
            f.addProperty("imgNight", cond.get("night").getAsString());
            f.addProperty("value", String.valueOf(baseAqi + hash(id, date, "a") % 40 - 20));
            f.addProperty("winddirectDay", WIND_DIRS[hash(id, date, "w") % WIND_DIRS.length]);
            f.addProperty("windpowerDay", (1 + hash(id, date, "p") % 4) + "级");
            f.addProperty("windspeedDay", String.valueOf(2 + hash(id, date, "s") % 20));
            f.addProperty("winddirectNight", WIND_DIRS[hash(id, date, "wn") % WIND_DIRS.length]);
            f.addProperty("windpowerNight", (1 + hash(id, date, "pn") % 3) + "级");
            f.addProperty("windspeedNight", String.valueOf(2 + hash(id, date, "sn") % 15));
            // Sunrise and sunset move an hour either way over the year around 06:30 / 18:00.
            double shift = Math.cos(2 * Math.PI * (day.get(Calendar.DAY_OF_YEAR) - 172) / 365.0);
            int rise = (int) Math.round(390 - 60 * shift);
            int set = (int) Math.round(1080 + 60 * shift);
            f.addProperty("sunrise", date + String.format(Locale.US, " %02d:%02d", rise / 60, rise % 60));
            f.addProperty("sunset", date + String.format(Locale.US, " %02d:%02d", set / 60, set % 60));
            // Moonrise and moonset are the same fixed times every day. The moon phase on the next
            // line is the day of the month modulo 8 and does not follow the lunar cycle, so these
            // fields never match a real almanac.
            f.addProperty("moonrise", date + " 17:30");
            f.addProperty("moonset", date + " 06:10");
            f.addProperty("moonphase", MOON[day.get(Calendar.DAY_OF_MONTH) % MOON.length]);
            f.addProperty("updatetime", fmt("yyyy-MM-dd HH:mm", now));
            forecast.add(f);
            if (i == 0) {
                today = f;
            }
        }
        w.add("forecast_conditions", forecast);

        double mean = meanTemp(city, now);
        JsonArray hourly = new JsonArray();
        for (int h = 0; h < 24; h++) {
            Calendar t = (Calendar) now.clone();
            t.add(Calendar.HOUR_OF_DAY, h);
            double temp = mean - 5 * Math.cos(2 * Math.PI * (t.get(Calendar.HOUR_OF_DAY) - 3) / 24.0);
            JsonObject cond = conditionOf(city, t, mean);
            JsonObject o = new JsonObject();
            o.addProperty("hour", String.valueOf(t.get(Calendar.HOUR_OF_DAY)));
            o.addProperty("temp", String.valueOf(Math.round(temp)));
            o.addProperty("iconDay", cond.get("code").getAsString());
            o.addProperty("iconNight", cond.get("night").getAsString());
            o.addProperty("condition", cond.get("name").getAsString());
            o.addProperty("windDir", WIND_DIRS[hash(id, String.valueOf(h)) % WIND_DIRS.length]);
            o.addProperty("windSpeed", String.valueOf(2 + hash(id, "hs" + h) % 15));
            o.addProperty("realFeel", String.valueOf(Math.round(temp - 2)));
            o.addProperty("pressure", String.valueOf(1000 + hash(id, "hp" + h) % 30));
            o.addProperty("humidity", String.valueOf(30 + hash(id, "hh" + h) % 60));
            o.addProperty("uvi", String.valueOf(hash(id, "hu" + h) % 6));
            hourly.add(o);
        }
        w.add("hourly", hourly);

        JsonArray limit = new JsonArray();
        if (city.has("limit") && city.get("limit").getAsBoolean()) {
            for (int i = 0; i < 7; i++) {
                Calendar day = (Calendar) now.clone();
                day.add(Calendar.DAY_OF_MONTH, i);
                int dow = day.get(Calendar.DAY_OF_WEEK);
                JsonObject o = new JsonObject();
                o.addProperty("date", fmt("yyyy-MM-dd", day));
                o.addProperty("prompt", dow == Calendar.SATURDAY || dow == Calendar.SUNDAY ? "W" : LIMIT_DIGITS[dow - Calendar.MONDAY]);
                limit.add(o);
            }
        }
        w.add("limit", limit);

        JsonArray alerts = new JsonArray();
        if (city.has("alert")) {
            JsonObject a = city.getAsJsonObject("alert").deepCopy();
            a.addProperty("pub_time", fmt("yyyy-MM-dd HH:mm", now));
            a.addProperty("type", a.get("name").getAsString());
            a.addProperty("infoid", id + fmt("yyyyMMdd", now));
            alerts.add(a);
        }
        w.add("alert", alerts);

        int aqi = Integer.parseInt(today.get("value").getAsString());
        JsonObject cur = new JsonObject();
        int temp = (int) Math.round(mean - 5 * Math.cos(2 * Math.PI * (now.get(Calendar.HOUR_OF_DAY) - 3) / 24.0));
        cur.addProperty("temp", String.valueOf(temp));
        cur.addProperty("realFeel", String.valueOf(temp - 2));
        cur.addProperty("condition", today.get("conditionDay").getAsString());
        cur.addProperty("weatherCode", today.get("imgDay").getAsString());
        cur.addProperty("humidity", String.valueOf(30 + hash(id, "h") % 60));
        cur.addProperty("pressure", String.valueOf(1000 + hash(id, "p") % 30));
        cur.addProperty("windDir", today.get("winddirectDay").getAsString());
        cur.addProperty("windLevel", today.get("windpowerDay").getAsString().replace("级", ""));
        cur.addProperty("aqi", String.valueOf(aqi));
        cur.addProperty("pm25", String.valueOf(aqi * 2 / 3));
        cur.addProperty("pm10", String.valueOf(aqi));
        cur.addProperty("so2", String.valueOf(3 + aqi / 20));
        cur.addProperty("no2", String.valueOf(10 + aqi / 4));
        cur.addProperty("o3", String.valueOf(20 + aqi / 3));
        cur.addProperty("co", String.format(Locale.US, "%.1f", 0.3 + aqi / 200.0));
        cur.addProperty("colorIndex", String.valueOf(hash(id, "c") % 4));
        cur.addProperty("tips", temp < 10 ? "天气寒冷，注意添衣保暖。" : temp < 22 ? "天气凉爽，早晚注意增减衣物。" : "天气炎热，注意防暑降温。");
        cur.addProperty("pubTime", fmt("yyyy-MM-dd HH:mm", now));
        cur.addProperty("updateTime", String.valueOf(now.getTimeInMillis()));
        JsonArray living = new JsonArray();
        living.add(index("穿衣", temp < 5 ? "寒冷" : temp < 15 ? "较冷" : temp < 25 ? "舒适" : "炎热", "根据气温选择合适的衣物。"));
        living.add(index("紫外线", today.get("imgDay").getAsString().equals("0") ? "强" : "弱", "外出注意防晒。"));
        living.add(index("洗车", today.get("conditionDay").getAsString().contains("雨") ? "不宜" : "适宜", "未来天气决定是否洗车。"));
        living.add(index("感冒", Math.abs(Integer.parseInt(today.get("tempDay").getAsString())
                - Integer.parseInt(today.get("tempNight").getAsString())) > 8 ? "易发" : "少发", "昼夜温差大时注意预防感冒。"));
        living.add(index("运动", aqi > 100 ? "较不宜" : "适宜", "空气质量影响户外运动。"));
        cur.add("livingIndexes", living);
        w.add("current_conditions", cur);
        return w;
    }

    private static JsonObject index(String name, String value, String detail) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("value", value);
        o.addProperty("detail", detail);
        return o;
    }

    private static final String[] WIND_DIRS = {"北风", "东北风", "东风", "东南风", "南风", "西南风", "西风", "西北风"};
    private static final String[] LIMIT_DIGITS = {"14", "25", "38", "49", "50"};
    private static final String[] MOON = {"新月", "蛾眉月", "上弦月", "盈凸月", "满月", "亏凸月", "下弦月", "残月"};

    // ------------------------------------------------------------------ danmu

    private JsonElement danmu() {
        JsonArray out = new JsonArray();
        for (JsonElement e : data("config.json").getAsJsonObject().getAsJsonArray("danmu")) {
            out.add(e);
        }
        for (Map<String, String> m : received("saveAndPush")) {
            JsonObject o = new JsonObject();
            o.addProperty("content", m.get("content"));
            o.addProperty("uuid", m.get("uuid"));
            o.addProperty("time", m.get("time"));
            out.add(o);
        }
        return out;
    }

    // ------------------------------------------------------------------ news

    private JsonElement newsMenu() {
        JsonArray out = new JsonArray();
        for (JsonElement e : data("news.json").getAsJsonObject().getAsJsonArray("channels")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.addProperty("newsurl", base + "/app/news/getDfNews?typeid=" + o.get("typeid").getAsString());
            out.add(o);
        }
        return out;
    }

    private JsonElement news(Map<String, String> p) {
        String type = p.get("typeid");
        JsonObject items = data("news.json").getAsJsonObject().getAsJsonObject("items");
        if (type == null || !items.has(type)) {
            return notFound();
        }
        int rows = Math.max(1, parseInt(p.containsKey("rows") ? p.get("rows") : "15"));
        int page = Math.max(1, parseInt(p.containsKey("pgnum") ? p.get("pgnum") : "1"));
        JsonArray all = items.getAsJsonArray(type);
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * rows; i < Math.min(all.size(), page * rows); i++) {
            JsonObject src = all.get(i).getAsJsonObject();
            String id = type + (i + 1);
            JsonArray imgs = new JsonArray();
            for (int k = 0; k < src.get("imgs").getAsInt(); k++) {
                // Every news item points to the one image news.png for both imgsrc and each
                // minimgs entry. A real news feed gives each article its own pictures.
                imgs.add(base + "/img/news.png");
            }
            JsonObject o = new JsonObject();
            o.addProperty("nid", id);
            o.addProperty("newsid", "n" + id);
            o.addProperty("title", src.get("title").getAsString());
            o.addProperty("source", src.get("source").getAsString());
            o.addProperty("ptime", src.get("ptime").getAsString());
            o.addProperty("imgsrc", base + "/img/news.png");
            o.addProperty("detailurl", base + "/page/news_" + id);
            o.addProperty("minimgs", imgs.toString());
            out.add(o);
        }
        return out;
    }

    // ------------------------------------------------------------------ horoscope

    private JsonElement xingzuo(Map<String, String> p) {
        JsonObject xz = data("xingzuo.json").getAsJsonObject();
        String name = first(p, "name", "xz", "xingzuo", "sign");
        JsonObject sign = null;
        int index = 0;
        JsonArray signs = xz.getAsJsonArray("signs");
        for (int i = 0; i < signs.size(); i++) {
            JsonObject s = signs.get(i).getAsJsonObject();
            if (name != null && (s.get("en").getAsString().equalsIgnoreCase(name) || s.get("cn").getAsString().equals(name))) {
                sign = s;
                index = i;
            }
        }
        int type = parseInt(p.containsKey("type") ? p.get("type") : "0");
        JsonArray periods = xz.getAsJsonArray("periods");
        if (sign == null || type < 0 || type >= periods.size()) {
            return notFound();
        }
        Calendar now = Calendar.getInstance();
        JsonObject out = new JsonObject();
        out.addProperty("name", sign.get("en").getAsString());
        out.addProperty("cn", sign.get("cn").getAsString());
        for (int k = 0; k < periods.size(); k++) {
            Calendar day = (Calendar) now.clone();
            if (k == 1) {
                day.add(Calendar.DAY_OF_MONTH, 1);
            }
            String key = k <= 1 ? fmt("yyyyMMdd", day) : k == 2 ? fmt("yyyyww", day) : k == 3 ? fmt("yyyyMM", day) : fmt("yyyy", day);
            JsonObject entry = fortune(xz, sign, index, k, key);
            out.add(periods.get(k).getAsString(), entry);
            if (k == type) {
                out.add("fortune", entry);
            }
        }
        return out;
    }

    private static JsonObject fortune(JsonObject xz, JsonObject sign, int index, int period, String key) {
        JsonArray levels = xz.getAsJsonArray("levels");
        String periodName = xz.getAsJsonArray("periodNames").get(period).getAsString();
        JsonObject e = new JsonObject();
        int overall = 1;
        for (Map.Entry<String, JsonElement> a : xz.getAsJsonObject("aspects").entrySet()) {
            int stars = 1 + hash(sign.get("en").getAsString(), key, a.getKey(), String.valueOf(index)) % 5;
            if (a.getKey().equals("overall")) {
                overall = stars;
            }
            e.addProperty(a.getKey(), String.valueOf(stars));
            e.addProperty(a.getKey() + "Desc", periodName + a.getValue().getAsString() + "：" + levels.get(stars - 1).getAsString());
        }
        e.addProperty("luckyColor", sign.get("color").getAsString());
        e.addProperty("luckyNumber", sign.get("number").getAsString());
        e.addProperty("matchZodiac", sign.get("match").getAsString());
        e.addProperty("caption", String.valueOf(overall));
        e.addProperty("body", levels.get(overall - 1).getAsString());
        e.addProperty("footer", "幸运色：" + sign.get("color").getAsString() + "  幸运数字：" + sign.get("number").getAsString());
        e.addProperty("summary", sign.get("cn").getAsString() + periodName + "运势");
        e.addProperty("hint", "速配星座：" + sign.get("match").getAsString());
        return e;
    }

    // ------------------------------------------------------------------ holidays

    private void holidays(HttpExchange ex, String rawBody, boolean desc) throws Exception {
        Map<String, String> form = new LinkedHashMap<>();
        parseForm(rawBody, form, false);
        String key = form.get("key");
        String paramd = form.get("paramd");
        JsonElement payload = null;
        if (key != null && paramd != null) {
            String aesKey = aes(false, key.replace(' ', '+'), TRANSPORT_KEY);
            JsonObject req = JsonParser.parseString(aes(false, paramd.replace(' ', '+'), aesKey)).getAsJsonObject();
            String year = req.has("year") ? req.get("year").getAsString() : null;
            JsonObject all = data("holidays.json").getAsJsonObject();
            if (year != null && all.has(year)) {
                JsonObject out = new JsonObject();
                out.addProperty("year", Integer.parseInt(year));
                if (desc) {
                    JsonArray descs = new JsonArray();
                    for (JsonElement h : all.getAsJsonArray(year)) {
                        String n = h.getAsJsonObject().get("name").getAsString();
                        JsonObject d = new JsonObject();
                        d.addProperty("name", n);
                        d.addProperty("date", h.getAsJsonObject().get("date").getAsString());
                        d.addProperty("desc", all.getAsJsonObject("desc").get(n).getAsString());
                        descs.add(d);
                    }
                    out.add("descs", descs);
                } else {
                    out.add("holidays", all.getAsJsonArray(year));
                }
                payload = out;
            }
        }
        if (payload == null) {
            json(ex, notFound());
            return;
        }
        String text = payload.toString();
        String etag = "\"" + sha1(text) + "\"";
        ex.getResponseHeaders().set("ETag", etag);
        ex.getResponseHeaders().set("Last-Modified", "Mon, 01 Dec 2025 00:00:00 GMT");
        if (etag.equals(ex.getRequestHeaders().getFirst("If-None-Match"))) {
            ex.sendResponseHeaders(304, -1);
            return;
        }
        String k2 = randomKey();
        JsonObject keyJson = new JsonObject();
        keyJson.addProperty("value", k2);
        JsonObject out = new JsonObject();
        out.addProperty("ret", 0);
        out.addProperty("data", aes(true, text, k2));
        out.addProperty("key", aes(true, keyJson.toString(), TRANSPORT_KEY));
        json(ex, out);
    }

    private static String aes(boolean encrypt, String text, String key) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        if (encrypt) {
            return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
        return new String(c.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
    }

    private static String randomKey() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        Random r = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            sb.append(chars.charAt(r.nextInt(chars.length())));
        }
        return sb.toString();
    }

    private static String sha1(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    // ------------------------------------------------------------------ helpers

    private static void store(String endpoint, Map<String, String> p) {
        Map<String, String> copy = new LinkedHashMap<>(p);
        copy.put("time", String.valueOf(System.currentTimeMillis()));
        synchronized (RECEIVED) {
            List<Map<String, String>> list = RECEIVED.get(endpoint);
            if (list == null) {
                list = new ArrayList<>();
                RECEIVED.put(endpoint, list);
            }
            list.add(Collections.unmodifiableMap(copy));
        }
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("msg", "OK");
        o.addProperty("ret", 0);
        return o;
    }

    private static JsonObject notFound() {
        JsonObject o = new JsonObject();
        o.addProperty("msg", "NOT_FOUND");
        o.addProperty("ret", -1);
        return o;
    }

    private JsonElement replaceBase(JsonElement e) {
        return JsonParser.parseString(e.toString().replace("{base}", base));
    }

    private static String first(Map<String, String> p, String... keys) {
        for (String k : keys) {
            if (p.get(k) != null && !p.get(k).isEmpty()) {
                return p.get(k);
            }
        }
        return null;
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String fmt(String pattern, Calendar c) {
        SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.US);
        f.setTimeZone(TimeZone.getDefault());
        return f.format(c.getTime());
    }

    /** A request line sent with raw UTF-8 bytes arrives as ISO-8859-1 characters: read them back as UTF-8. */
    private static String fixRaw(String raw) {
        if (raw == null) {
            return null;
        }
        for (char ch : raw.toCharArray()) {
            if (ch > 0xFF) {
                return raw;
            }
        }
        return new String(raw.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
    }

    private static void parseForm(String s, Map<String, String> into, boolean decode) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            if (decode) {
                try {
                    k = URLDecoder.decode(k, "UTF-8");
                    v = URLDecoder.decode(v, "UTF-8");
                } catch (Exception e) {
                    // a stray % stays as it came
                }
            }
            if (!k.isEmpty()) {
                into.put(k, v);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void json(HttpExchange ex, JsonElement body) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", new GsonBuilder().disableHtmlEscaping().create().toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.flush();
    }

    // ------------------------------------------------------------------ data files

    private static final Map<String, JsonElement> CACHE = new LinkedHashMap<>();

    private static JsonElement data(String name) {
        synchronized (CACHE) {
            JsonElement e = CACHE.get(name);
            if (e == null) {
                byte[] b = dataBytes(name);
                if (b == null) {
                    throw new IllegalStateException("stand-in server data file missing: " + name);
                }
                e = JsonParser.parseString(new String(b, StandardCharsets.UTF_8));
                CACHE.put(name, e);
            }
            return e;
        }
    }

    /**
     * A data file from the system property calendar.server.data (a directory), the class path
     * (serverdata/NAME) or the stubs/serverdata directory of the working directory or one above it.
     */
    static byte[] dataBytes(String name) {
        if (name.contains("..")) {
            return null;
        }
        try {
            String dir = System.getProperty("calendar.server.data");
            if (dir != null) {
                File f = new File(dir, name);
                if (!f.isFile()) {
                    return null;
                }
                try (InputStream fin = new FileInputStream(f)) {
                    return readAll(fin);
                }
            }
            try (InputStream in = AppServer.class.getClassLoader().getResourceAsStream("serverdata/" + name)) {
                if (in != null) {
                    return readAll(in);
                }
            }
            for (File d = new File("").getAbsoluteFile(); d != null; d = d.getParentFile()) {
                File f = new File(d, "stubs/serverdata/" + name);
                if (f.isFile()) {
                    try (InputStream fin = new FileInputStream(f)) {
                        return readAll(fin);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
