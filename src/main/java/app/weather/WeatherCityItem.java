/*
 * Mutable row model whose setters only store values; the defaults give a row built without data an
 * icon of -1 and empty texts.
 */
package app.weather;

/**
 * One row of the city list: name, id, icon, temperature, today's range and whether it is the
 * located city.
 */
public class WeatherCityItem {

    public String id;
    public String name;
    /**
     * Both setPosition overloads store into this long; an int argument picks the int overload and
     * is widened.
     */
    public long position;
    public int icon = -1;
    public int colorIndex;
    public String temperature = "";
    public String description = "";
    public String dateRange = "";
    public boolean location;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setPosition(long position) {
        this.position = position;
    }

    public int getIconRes() {
        // Stays -1 until setIcon runs, which is not a valid drawable resource id.
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getColorIndex() {
        return colorIndex;
    }

    public void setColorIndex(int colorIndex) {
        this.colorIndex = colorIndex;
    }

    public String getTemp() {
        // getTemp pairs with setTemperature; both use the temperature field.
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDateRange() {
        return dateRange;
    }

    public void setDateRange(String dateRange) {
        this.dateRange = dateRange;
    }

    public boolean isLocation() {
        return location;
    }

    public void setLocation(boolean location) {
        this.location = location;
    }
}
