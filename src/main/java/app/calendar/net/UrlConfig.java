/*
 * Collects the endpoint URLs the app calls, built as constants from fixed hosts. The weather and
 * member roots come from getWeatherRoot and getMemberRoot, which return the same text as
 * weatherHost and memberHost. URLs ending in "?" expect the caller to append a query string.
 */
package app.calendar.net;

public class UrlConfig {

    public static final String gitHost = "https://git.devserver.example:8443";

    // 配置
    public static final String appVersion = "1.1.3";

    public static final String memberHost = "https://member.appserver.example";
    public static final String weatherHost = "https://weather.appserver.example";

    public static final String memberRoot = getMemberRoot();
    public static final String weatherCityUrl = getWeatherRoot() + "/static/weather/weathercity";
    public static final String mojiWeatherUrl = getWeatherRoot() + "/maya_https/weather/getMoJiWeather";
    public static final String mojiHotCitysUrl = getWeatherRoot() + "/maya_https/weather/MoJiHotCitys";
    public static final String mojiCityIdUrl = getWeatherRoot() + "/maya_https/weather/getMoJiCityId?";
    public static final String danmuListUrl = getWeatherRoot() + "/maya/weather/getDanmuList";
    public static final String saveAndPushUrl = getWeatherRoot() + "/maya/weather/saveAndPush?";

    public static final String dfMenuListUrl = "https://www.appserver.example/ddn_app/news/dfMenuList";
    public static final String dfNewsUrl = "https://www.appserver.example/ddn_app/news/getDfNews?";
    public static final String appUpdateUrl = "https://www.appserver.example/ddn_app/AppUpdate?";


    public static final String xingzuoDataUrl = getWeatherRoot() + "/calendar/xingzuo/getXzData?";

    public static final String huangliExtendUrl = getWeatherRoot() + "/calendar/huangli/getExtendList";

    /**
     * memberRoot is set by a method call, so it is not a compile-time constant. These two fields
     * read it during static initialization and must stay declared below it, or they would see
     * null.
     */
    public static final String holidaysUrl = memberRoot + "/auth/api/queryHolidays";

    public static final String holidayDescUrl = memberRoot + "/auth/api/queryHolidayDesc";

    public static final String holidayCachePath = "data/data/com.draverix.calendar/files/holiday_data_cache";

    public static String getMemberRoot() {
        return "https://member.appserver.example";
    }

    public static String getWeatherRoot() {
        return "https://weather.appserver.example";
    }

}
