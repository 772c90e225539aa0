/*
 * Declares the one callback that a city row's drag handle uses to start a drag.
 */
package app.weather;

import android.support.v7.widget.RecyclerView;

/**
 * Told when the user starts dragging a city row by its handle.
 */
public interface WeatherRepository {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
