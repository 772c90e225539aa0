/*
 * Binds a list of weather alerts to rows of weather_alert_item. The adapter inflates one holder
 * per row, the holder looks up its three text views once, and binding fills them from the alert at
 * that position.
 */
package app.weather.citylist;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draverix.calendar.R;

import java.util.ArrayList;

import app.weather.WeatherResponse;

/**
 * The weather alerts of a city: title, publish time and text.
 */
public class AlertAdapter extends RecyclerView.Adapter<AlertAdapter.AlertHolder> {

    public Context context;
    public ArrayList<WeatherResponse.Alert> alerts;

    public AlertAdapter(Context context, ArrayList<WeatherResponse.Alert> alerts) {
        this.context = context;
        this.alerts = alerts;
    }

    public static class AlertHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView time;
        public TextView content;

        public AlertHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            time = (TextView) itemView.findViewById(R.id.time);
            content = (TextView) itemView.findViewById(R.id.des);
        }
    }

    @Override
    public AlertHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot set to false lets RecyclerView add the row itself.
        return new AlertHolder(LayoutInflater.from(context).inflate(R.layout.weather_alert_item, parent, false));
    }

    @Override
    public void onBindViewHolder(AlertHolder holder, int position) {
        WeatherResponse.Alert alert = alerts.get(position);
        // An alert without a title shows its name instead.
        holder.title.setText(alert.getTitle() != null ? alert.getTitle() : alert.getName());
        holder.time.setText(alert.getPubTime());
        holder.content.setText(alert.getContent());
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
        return alerts == null ? 0 : alerts.size();
    }
}
