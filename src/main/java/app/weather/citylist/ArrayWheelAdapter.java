/*
 * Base for list adapters over city search results. Subclasses supply setItems and the view
 * methods, and these helpers read a city's name and id by row position.
 */
package app.weather.citylist;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import app.weather.CityInfo;

/**
 * A list adapter over the cities of a search.
 */
public abstract class ArrayWheelAdapter extends BaseAdapter {

    public List<CityInfo> items = new ArrayList<>();

    public abstract void setItems(List<CityInfo> items);

    public String getCityName(int position) {
        return items.get(position).getCityName();
    }

    public String getCityId(int position) {
        return items.get(position).getCityId();
    }
}
