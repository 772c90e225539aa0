/*
 * Handles the delete icon of one bound row, keeping the adapter, city and position captured at
 * bind time. With exactly one city left it only shows a tip toast. Otherwise it opens a confirm
 * dialog whose positive button runs ConfirmDeleteListener with this object as owner.
 */
package app.weather.citylist;

import android.view.View;
import android.widget.Toast;

import com.draverix.calendar.R;

import app.weather.WeatherCityItem;
import dialog.CommonDialog;

public class DeleteClickListener implements View.OnClickListener
{
    public final WeatherCityAdapter adapter;
    public final WeatherCityItem city;
    public final int position;
    public DeleteClickListener(WeatherCityAdapter adapter, WeatherCityItem city, int position)
    {
        this.adapter = adapter;
        this.city = city;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // A null list falls through to the dialog branch.
        if(adapter.cities != null && adapter.cities.size() == 1){
            Toast toast = Toast.makeText(WeatherCityAdapter.getContext(adapter), WeatherCityAdapter.getContext(adapter).getResources().getString(R.string.tip), Toast.LENGTH_SHORT);
            toast.show();
        }else{
            CommonDialog.DialogBuilder builder = new CommonDialog.DialogBuilder(WeatherCityAdapter.getContext(adapter));
            builder.setTitle("").setMessage("确定要删除“" + city.getName() + "”天气信息吗？");
            builder.setPositiveButton(R.string.alert_dialog_ok, new ConfirmDeleteListener(this)).setNegativeButton(R.string.cancel, null);
            builder.create().show();
        }
    }
}
