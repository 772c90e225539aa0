/*
 * Gson target for one city's current conditions: each @SerializedName maps a JSON key onto a
 * field, and the initializers leave an empty string or an empty list when a key is absent. The
 * getters only return fields, several of them under more than one name, and getLivingIndexes
 * replaces a null list on read. The class is Serializable with a fixed serialVersionUID.
 */
package app.weather;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Current conditions of one city as parsed by Gson. Every value is kept as the server's string;
 * the codes are integer strings and updateTime is epoch milliseconds.
 */
public class CurrentWeather implements Serializable {

    /**
     * Fixed, so a serialized instance stays readable after compatible field changes.
     */
    public static final long serialVersionUID = 1L;

    /**
     * The defaults hold only when a key is absent; an explicit JSON null sets the field to null,
     * and the getters return that null unchanged.
     */
    @SerializedName(value = "temp")
    public String temperature = "";
    @SerializedName(value = "realFeel")
    public String feelsLike = "";
    @SerializedName(value = "humidity")
    public String humidity = "";
    @SerializedName(value = "pressure")
    public String pressure = "";
    @SerializedName(value = "condition")
    public String condition = "";
    @SerializedName(value = "weatherCode")
    public String weatherCode = "";
    @SerializedName(value = "colorIndex")
    public String colorIndex = "";
    @SerializedName(value = "windDir")
    public String windDirection = "";
    @SerializedName(value = "windLevel")
    public String windLevel = "";
    @SerializedName(value = "tips")
    public String tips = "";
    @SerializedName(value = "aqi")
    public String aqi = "";
    @SerializedName(value = "so2")
    public String so2 = "";
    @SerializedName(value = "no2")
    public String no2 = "";
    /**
     * The field can be renamed safely; Gson matches the JSON key pm25, not the field name.
     */
    @SerializedName(value = "pm25")
    public String pm = "";
    @SerializedName(value = "pm10")
    public String pm10 = "";
    @SerializedName(value = "o3")
    public String o3 = "";
    @SerializedName(value = "co")
    public String co = "";
    @SerializedName(value = "pubTime")
    public String publishTime = "";
    @SerializedName(value = "updateTime")
    public String updateTime = "";
    /**
     * Each element is parsed into LivingIndexItem through that class's own annotations.
     */
    @SerializedName(value = "livingIndexes")
    public ArrayList<LivingIndexItem> livingIndexes = new ArrayList<>();

    public String getTemperature() {
        return temperature;
    }

    public String getTemp() {
        return temperature;
    }

    public String getTemperatureUnit() {
        // A constant symbol; the temperature string itself carries no unit.
        return "°";
    }

    public String getFeelsLike() {
        return feelsLike;
    }

    public String getHumidity() {
        return humidity;
    }

    public String getPressure() {
        return pressure;
    }

    public String getCondition() {
        return condition;
    }

    /**
     * getWeatherText, getDescription, getSummary and getCondition all return the same field.
     */
    public String getWeatherText() {
        return condition;
    }

    public String getDescription() {
        return condition;
    }

    public String getSummary() {
        return condition;
    }

    public String getWeatherCode() {
        return weatherCode;
    }

    /**
     * getIconCode and getIcon both return weatherCode, the same integer string.
     */
    public String getIconCode() {
        return weatherCode;
    }

    public String getIcon() {
        return weatherCode;
    }

    public String getColorIndex() {
        return colorIndex;
    }

    public String getWindDirection() {
        return windDirection;
    }

    public String getWindLevel() {
        return windLevel;
    }

    public String getWindPower() {
        return windLevel;
    }

    public String getWindInfo() {
        // Plain concatenation with no separator; an empty part leaves only the other, and a null
        // part prints as the text null.
        return windDirection + windLevel;
    }

    public String getTips() {
        return tips;
    }

    public String getTipText() {
        return tips;
    }

    public String getAqi() {
        return aqi;
    }

    public String getAirQuality() {
        return aqi;
    }

    public String getSo2() {
        return so2;
    }

    public String getNo2() {
        return no2;
    }

    public String getPm() {
        return pm;
    }

    public String getPm10() {
        return pm10;
    }

    public String getO3() {
        return o3;
    }

    public String getCo() {
        return co;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getTimeMillis() {
        // Returns the same string as getUpdateTime; nothing is parsed here.
        return updateTime;
    }

    public ArrayList<LivingIndexItem> getLivingIndexes() {
        // Replaces a null left by JSON with an empty list, so callers can iterate without a null
        // check; the list returned is the field itself, not a copy.
        if (livingIndexes == null) {
            livingIndexes = new ArrayList<>();
        }
        return livingIndexes;
    }

    /**
     * One living index (穿衣, 紫外线...): its name, the short value and the detail text.
     */
    public static class LivingIndexItem implements Serializable {
        /**
         * Unlike the outer class's fields, these have no defaults, so a missing key leaves null.
         */
        @SerializedName(value = "name")
        public String name;
        @SerializedName(value = "value")
        public String value;
        @SerializedName(value = "detail")
        public String detail;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getDetail() {
            return detail;
        }

        public void setDetail(String detail) {
            this.detail = detail;
        }
    }
}
