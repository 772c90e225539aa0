/*
 * Holds one day of a forecast as Gson-mapped string fields, split into a daytime group, a
 * night-time group, sun and moon times, and an update stamp. Every value stays a raw string:
 * nothing here parses temperatures, wind figures or times, so callers must convert and handle null
 * themselves. Instances sit in WeatherResponse.forecastConditions and are Serializable, so they
 * can be handed around as a whole along with that response.
 */
package app.weather;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ForecastDay implements Serializable {
    /**
     * Java serialization checks this fixed stream id; changing it makes previously serialized
     * copies of this class fail to deserialize. Gson skips static fields, so it never appears in
     * JSON.
     */
    public static final long serialVersionUID = 728279195801433743L;
    @SerializedName(value = "date")
    public String date;
    /**
     * The JSON keys differ from the field names in case (for example "updatetime" becomes
     * updateTime), so renaming a field is harmless but editing an annotation value changes which
     * key is read.
     */
    @SerializedName(value = "updatetime")
    public String updateTime = null;
    @SerializedName(value = "conditionDay")
    public String conditionDay = null;
    @SerializedName(value = "imgDay")
    public String imgDay = null;
    @SerializedName(value = "tempDay")
    public String tempDay = null;
    /**
     * Day wind values come from three separate keys (direction, power, speed), each kept as the
     * unconverted string the server sent.
     */
    @SerializedName(value = "winddirectDay")
    public String windDirectDay = null;
    @SerializedName(value = "windpowerDay")
    public String windPowerDay = null;
    @SerializedName(value = "windspeedDay")
    public String windSpeedDay = null;
    /**
     * The night group mirrors the day group but has no wind speed key of its own next to it;
     * windSpeedNight is mapped further down from "windspeedNight".
     */
    @SerializedName(value = "conditionNight")
    public String conditionNight = null;
    @SerializedName(value = "imgNight")
    public String imgNight = null;
    /**
     * Moon phase, moonrise and moonset are filled only when their keys are present; otherwise they
     * stay null.
     */
    @SerializedName(value = "moonphase")
    public String moonPhase = null;
    @SerializedName(value = "moonrise")
    public String moonRise = null;
    @SerializedName(value = "moonset")
    public String moonSet = null;
    /**
     * These fields have no initializer, yet like the others they start as null, so a missing key
     * gives null in both cases.
     */
    @SerializedName(value = "sunrise")
    public String sunrise;
    @SerializedName(value = "sunset")
    public String sunset;
    @SerializedName(value = "tempNight")
    public String tempNight = null;
    @SerializedName(value = "windspeedNight")
    public String windSpeedNight = null;
    @SerializedName(value = "winddirectNight")
    public String windDirectNight;
    @SerializedName(value = "windpowerNight")
    public String windPowerNight;
    /**
     * Mapped from the plain key "value"; unlike the rest it has no day or night counterpart.
     */
    @SerializedName(value = "value")
    public String value = null;

    /**
     * The setters only assign and do no checks, so null or empty strings are stored as given and
     * come back unchanged from the getters.
     */
    public void setMoonPhase(String moonPhase) {
        this.moonPhase = moonPhase;
    }

    public void setMoonRise(String moonRise) {
        this.moonRise = moonRise;
    }

    public void setMoonSet(String moonSet) {
        this.moonSet = moonSet;
    }

    public void setSunrise(String sunrise) {
        this.sunrise = sunrise;
    }

    public void setSunset(String sunset) {
        this.sunset = sunset;
    }

    public void setTempDay(String tempDay) {
        this.tempDay = tempDay;
    }

    public void setTempNight(String tempNight) {
        this.tempNight = tempNight;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setWindDirectDay(String windDirectDay) {
        this.windDirectDay = windDirectDay;
    }

    public void setWindDirectNight(String windDirectNight) {
        this.windDirectNight = windDirectNight;
    }

    public void setWindPowerDay(String windPowerDay) {
        this.windPowerDay = windPowerDay;
    }

    public void setWindPowerNight(String windPowerNight) {
        this.windPowerNight = windPowerNight;
    }

    public void setWindSpeedDay(String windSpeedDay) {
        this.windSpeedDay = windSpeedDay;
    }

    public void setWindSpeedNight(String windSpeedNight) {
        this.windSpeedNight = windSpeedNight;
    }

    public String getConditionDay() {
        return conditionDay;
    }

    public String getConditionNight() {
        return conditionNight;
    }

    public String getDate() {
        return date;
    }

    public String getImgDay() {
        return imgDay;
    }

    public String getImgNight() {
        return imgNight;
    }

    public String getMoonPhase() {
        return moonPhase;
    }

    public String getMoonRise() {
        return moonRise;
    }

    public String getMoonSet() {
        return moonSet;
    }

    public String getSunrise() {
        return sunrise;
    }

    public String getSunset() {
        return sunset;
    }

    public String getTempDay() {
        return tempDay;
    }

    public String getTempNight() {
        return tempNight;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public String getValue() {
        return value;
    }

    public String getWindDirectDay() {
        return windDirectDay;
    }

    public String getWindDirectNight() {
        return windDirectNight;
    }

    public String getWindPowerDay() {
        return windPowerDay;
    }

    public String getWindPowerNight() {
        return windPowerNight;
    }

    public String getWindSpeedDay() {
        return windSpeedDay;
    }

    public String getWindSpeedNight() {
        return windSpeedNight;
    }

    public void setConditionDay(String conditionDay) {
        this.conditionDay = conditionDay;
    }

    public void setConditionNight(String conditionNight) {
        this.conditionNight = conditionNight;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setImgDay(String imgDay) {
        this.imgDay = imgDay;
    }

    public void setImgNight(String imgNight) {
        this.imgNight = imgNight;
    }

    /**
     * Static accessor returning the fixed serialization id; it reads no instance state.
     */
    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}
