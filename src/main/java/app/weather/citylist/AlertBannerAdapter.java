/*
 * Fills each vertical-banner row with one weather alert. createView inflates the row layout, then
 * bindView sets the alert's name, colors the icon background by warning level, and picks a type
 * icon by matching keywords in the name. Tapping a row opens the alert screen for the city id
 * given at construction. The item list must be non-empty, because the base constructor throws on
 * null or empty lists.
 */
package app.weather.citylist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draverix.calendar.R;
import com.draverix.calendar.weather.AlertActivity;
import com.draverix.calendar.weather.view.VerticalBannerView;

import java.util.List;

import app.prefs.CityPrefs;
import app.weather.WeatherResponse.Alert;

public class AlertBannerAdapter extends BannerAdapter<Alert> {

    /**
     * Used to build the Intent and, cast to Activity, to set the transition animation, so it must
     * be an Activity for clicks to work.
     */
    public Context context;
    public String cityId;

    public AlertBannerAdapter(Context context, String cityId, List<Alert> items) {
        super(items);
        this.context = context;
        this.cityId = cityId;

        preferences = new CityPrefs(context);
    }

    public List<Alert> alerts;
    public CityPrefs preferences;

    @Override
    public View createView(VerticalBannerView view) {
        return LayoutInflater.from(view.getContext()).inflate(R.layout.alert_list_item_layout, null);
    }

    @Override
    public void bindView(View view, final Alert alert) {
        // An alert with no name returns early, so the recycled view keeps its previous text, icons
        // and click listener.
        if (alert == null || util.StringUtils.isEmpty(alert.getName()))
            return;
        RelativeLayout itemLayout = (RelativeLayout) view.findViewById(R.id.item_layout);
        TextView name = (TextView) view.findViewById(R.id.alert_name);
        RelativeLayout icon = (RelativeLayout) view.findViewById(R.id.alert_icon_bg);
        ImageView type = (ImageView) view.findViewById(R.id.alert_icon);
        name.setText(alert.getName());

        // Default type icon, which stays in place when none of the keywords below matches the
        // name.
        type.setBackgroundResource(R.drawable.alert_cold_wave_small_icon);
        // The level is matched by a color character (yellow, blue, red). Any other level text
        // falls to the orange background.
        if (alert.getLevel().contains("黄")) {
            icon.setBackgroundResource(R.drawable.small_yellow_bg);
        } else if (alert.getLevel().contains("蓝")) {
            icon.setBackgroundResource(R.drawable.small_blue_bg);
        } else if (alert.getLevel().contains("红")) {
            icon.setBackgroundResource(R.drawable.small_red);
        } else {
            icon.setBackgroundResource(R.drawable.small_orange);
        }

        // Branch order matters because a name can hold several keywords, and only the first match
        // sets the icon.
        if (alert.getName().contains("台风")) {
            type.setBackgroundResource(R.drawable.alert_small_typhoon_icon);
        } else if (alert.getName().contains("暴雨")) {
            type.setBackgroundResource(R.drawable.alert_rain_small_icon);
        } else if (alert.getName().contains("寒潮") || alert.getName().equals("持续低温")) {
            type.setBackgroundResource(R.drawable.alert_cold_wave_small_icon);
        } else if (alert.getName().contains("大风") && !alert.getName().contains("雷雨大风")) {
            type.setBackgroundResource(R.drawable.alert_wind_small_icon);
        } else if (alert.getName().contains("沙尘")) {
            type.setBackgroundResource(R.drawable.alert_sand_storm_small_icn);
        } else if (alert.getName().contains("高温")) {
            type.setBackgroundResource(R.drawable.alert_high_temp_small_icon);
        } else if (alert.getName().contains("干旱")) {
            type.setBackgroundResource(R.drawable.alert_aridity_small_icon);
        } else if (alert.getName().contains("雷电")) {
            type.setBackgroundResource(R.drawable.alert_thunder_small_icon);
        } else if (alert.getName().contains("冰雹")) {
            type.setBackgroundResource(R.drawable.alert_hail_small_icon);
        } else if (alert.getName().contains("霜冻")) {
            type.setBackgroundResource(R.drawable.alert_frost_small_icon);
        } else if (alert.getName().contains("大雾")) {
            type.setBackgroundResource(R.drawable.alert_fog_small_icon);
        } else if (alert.getName().contains("霾")) {
            type.setBackgroundResource(R.drawable.alert_haze_small_icon);
        } else if (alert.getName().contains("道路结冰")) {
            type.setBackgroundResource(R.drawable.alert_lcy_road_small_icon);
        } else if (alert.getName().contains("雷雨大风")) {
            type.setBackgroundResource(R.drawable.alert_thunderstorms_small_icon);
        } else if (alert.getName().contains("森林火险")) {
            type.setBackgroundResource(R.drawable.alert_fire_small_icon);
        } else if (alert.getName().contains("暴雪")) {
            type.setBackgroundResource(R.drawable.alert_blizzard_small_icon);
        }

        // A new listener is set on every bind, replacing whatever an earlier alert left on a
        // recycled view.
        itemLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                Intent intent = new Intent(context, AlertActivity.class);
                // The extra key "cityid" carries the id passed to the constructor, not anything
                // taken from the alert itself.
                intent.putExtra("cityid", cityId);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.out_anim,
                        R.anim.enter_anim);

            }
        });
    }

}
