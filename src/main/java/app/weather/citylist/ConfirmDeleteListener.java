/*
 * Runs when the user confirms a city delete. It removes the owner's city from CityStore and from
 * the adapter's list. For the located city it also clears the whole "location" preferences file.
 */
package app.weather.citylist;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import app.weather.CityStore;

public class ConfirmDeleteListener implements DialogInterface.OnClickListener
{
    public final DeleteClickListener owner;
    public ConfirmDeleteListener(DeleteClickListener owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        CityStore.removeCity(WeatherCityAdapter.getContext(owner.adapter), owner.city.getId(),owner.city.isLocation());
        if(owner.city.isLocation()){
            SharedPreferences sp = WeatherCityAdapter.getContext(owner.adapter).getSharedPreferences("location", Context.MODE_PRIVATE);
            sp.edit().clear().apply();
        }
        // The size check skips the list update when the bind-time position no longer exists, e.g.
        // position 3 in a 3-item list.
        if(owner.adapter.cities != null && owner.adapter.cities.size() > owner.position) {
            owner.adapter.cities.remove(owner.position);
            owner.adapter.cityCount--;
            owner.adapter.notifyDataSetChanged();
        }
    }
}
