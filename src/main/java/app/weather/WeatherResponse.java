/*
 * Gson model for one city's weather as sent by the server: current conditions, a list of
 * ForecastDay, hourly entries, life-index prompts and alerts, plus city id, names and the time the
 * city was added. The nested classes HourlyForecast, Alert and LifeIndex each map one array
 * element. All of it implements Serializable so the whole object graph can be stored or passed on.
 * Most values stay strings, so any parsing is left to the caller.
 */
package app.weather;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class WeatherResponse implements Serializable {
    /**
     * Fixed id for Java serialization; changing it makes older serialized copies unreadable. Gson
     * ignores static fields.
     */
    public static final long serialVersionUID = -2806664543770279559L;
    /**
     * Mapped from "addcurrentMillis" as a primitive long, so it reads 0 when the key is absent.
     */
    @SerializedName(value = "addcurrentMillis")
    public long 	   addCurrentMillis;//添加时间
    @SerializedName(value = "cityid")
    public String  cityId; //城市ID

    /**
     * CurrentWeather is a separate type, so it must also be Serializable for Java serialization of
     * this object to succeed.
     */
    @SerializedName(value = "current_conditions")
    public CurrentWeather currentConditions = null;
    @SerializedName(value = "forecast_conditions")
    public ArrayList<ForecastDay> forecastConditions = new ArrayList<ForecastDay>(4);

    /**
     * cityName and city start as empty strings rather than null, so Gson leaves them "" when the
     * keys are absent, as long as it builds the object through the default constructor.
     */
    @SerializedName(value = "city_name")
    public String cityName = "";
    @SerializedName(value = "city")
    public String city = "";
    @SerializedName(value = "hourly")
    public ArrayList<HourlyForecast> hourly = new ArrayList<HourlyForecast>();
    /**
     * Mapped from "current_date_time" as a long; its unit is not fixed by this class.
     */
    @SerializedName(value = "current_date_time")
    public long currentDateTime;
    /**
     * The key "limit" fills a list of LifeIndex entries, each a date and a prompt string.
     */
    @SerializedName(value = "limit")
    public  ArrayList<LifeIndex> limit = new  ArrayList<>();
    @SerializedName(value = "alert")
    public  ArrayList<Alert> alerts = new ArrayList<>();
    /**
     * Boxed Boolean starting at false; code that unboxes it breaks if JSON supplies an explicit
     * null.
     */
    @SerializedName(value = "isLocation")
    public Boolean isLocation = false;

    public long getAddCurrentMillis() {
        return addCurrentMillis;
    }
    /**
     * The list getters return the live lists, so changes made by a caller show up in this
     * response.
     */
    public ArrayList<Alert> getAlerts(){
        return this.alerts;
    }
    public String getCityName() {
        return this.cityName;
    }

    public String getCity(){
        return this.city;
    }

    public String getCityId() {
        return this.cityId;
    }

    public long getCurrentDateTime() {
        return this.currentDateTime;
    }

    public ArrayList<HourlyForecast> getHourly() {
        return hourly;
    }

    public  ArrayList<LifeIndex> getLimit() {
        return limit;
    }

    public CurrentWeather getCurrentConditions() {
        return currentConditions;
    }

    public ArrayList<ForecastDay> getForecastConditions() {
        return forecastConditions;
    }

    public Boolean getIsLocation() {
        return isLocation;
    }

    /**
     * Lets a caller mark an entry as the location city after parsing, regardless of what the JSON
     * said.
     */
    public void setIsLocation(Boolean isLocation) {
        this.isLocation = isLocation;
    }

    public void setAddCurrentMillis(long addCurrentMillis) {
        this.addCurrentMillis = addCurrentMillis;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setCity(String city){this.city = city;}

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setCurrentDateTime(long currentDateTime) {
        this.currentDateTime = currentDateTime;
    }

    public void setCurrentConditions(CurrentWeather currentConditions) {
        this.currentConditions = currentConditions;
    }

    /**
     * One element of the "hourly" array. Every field, including hour, temp and humidity, stays the
     * string the server sent, and unlike the outer lists there is no default beyond null.
     */
    public static class HourlyForecast implements Serializable {
        @SerializedName(value = "hour")
        public String hour = null;
        @SerializedName(value = "temp")
        public String temp = null;
        @SerializedName(value = "windDir")
        public String windDir = null;
        @SerializedName(value = "windSpeed")
        public String windSpeed = null;
        @SerializedName(value = "condition")
        public String condition = null;
        @SerializedName(value = "iconDay")
        public String iconDay = null;
        @SerializedName(value = "iconNight")
        public String iconNight = null;
        @SerializedName(value = "realFeel")
        public String realFeel = null;
        @SerializedName(value = "pressure")
        public String pressure = null;
        @SerializedName(value = "humidity")
        public String humidity = null;
        @SerializedName(value = "uvi")
        public String uvi = null;

        /**
         * Plain accessors: getters return stored values and setters assign without checks.
         */
        public String getCondition() {
            return condition;
        }

        public String getHour() {
            return hour;
        }

        public String getHumidity() {
            return humidity;
        }

        public String getIconDay() {
            return iconDay;
        }

        public String getIconNight() {
            return iconNight;
        }

        public String getPressure() {
            return pressure;
        }

        public String getRealFeel() {
            return realFeel;
        }

        public String getTemp() {
            return temp;
        }

        public String getUvi() {
            return uvi;
        }

        public String getWindDir() {
            return windDir;
        }

        public String getWindSpeed() {
            return windSpeed;
        }

        public void setCondition(String condition) {
            this.condition = condition;
        }

        public void setHour(String hour) {
            this.hour = hour;
        }

        public void setHumidity(String humidity) {
            this.humidity = humidity;
        }

        public void setIconDay(String iconDay) {
            this.iconDay = iconDay;
        }

        public void setIconNight(String iconNight) {
            this.iconNight = iconNight;
        }

        public void setPressure(String pressure) {
            this.pressure = pressure;
        }

        public void setRealFeel(String realFeel) {
            this.realFeel = realFeel;
        }

        public void setTemp(String temp) {
            this.temp = temp;
        }

        public void setUvi(String uvi) {
            this.uvi = uvi;
        }

        public void setWindDir(String windDir) {
            this.windDir = windDir;
        }

        public void setWindSpeed(String windSpeed) {
            this.windSpeed = windSpeed;
        }
    }
    /**
     * One element of the "alert" array. pub_time is mapped into pubTime and infoid into infoId;
     * the level and type strings are kept without interpretation.
     */
    public static class Alert implements Serializable {
        @SerializedName(value = "content")
        public String content;
        @SerializedName(value = "infoid")
        public String infoId;
        @SerializedName(value = "level")
        public String level;
        @SerializedName(value = "name")
        public String name;
        @SerializedName(value = "pub_time")
        public String pubTime;
        @SerializedName(value = "title")
        public String title;
        @SerializedName(value = "type")
        public String type;

        /**
         * Accessors only; a key missing from the JSON comes back as null.
         */
        public String getContent() {
            return content;
        }
        public String getInfoId() {
            return infoId;
        }
        public String getLevel() {
            return level;
        }
        public String getName() {
            return name;
        }
        public String getPubTime() {
            return pubTime;
        }
        public String getTitle() {
            return title;
        }
        public String getType() {
            return type;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public void setInfoId(String infoId) {
            this.infoId = infoId;
        }

        public void setLevel(String level) {
            this.level = level;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPubTime(String pubTime) {
            this.pubTime = pubTime;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    /**
     * One element of the "limit" array, pairing a date string with a prompt text.
     */
    public static class LifeIndex implements Serializable {
        @SerializedName(value = "date")
        public String date = null;
        @SerializedName(value = "prompt")
        public String prompt = null;

        /**
         * Accessors only; no date parsing happens here.
         */
        public String getDate() {
            return date;
        }

        public String getPrompt() {
            return prompt;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setPrompt(String prompt) {
            this.prompt = prompt;
        }
    }
}
