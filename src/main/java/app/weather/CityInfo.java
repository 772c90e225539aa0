/*
 * Plain holder of one city row: three public string fields, each returned unchanged by its getter,
 * with no checks or defaults.
 */
package app.weather;

/**
 * One row of the city database: the weather city id, the name and its province.
 */
public class CityInfo {

    public String cityId;
    public String cityName;
    public String provinceName;

    public String getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public String getProvinceName() {
        return provinceName;
    }
}
