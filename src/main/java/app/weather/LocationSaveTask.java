/*
 * Adds one city to CityStore on a background task after a 500 ms pause and hands the outcome to a
 * Callback. doInBackground reads province from the first argument and the city id from the third.
 * It returns true only when both are non-empty and CityStore.addCities returns non-null, and any
 * exception yields false. onPostExecute routes a non-null result to onResult and a null one to
 * onError before the base class finishes.
 */
package app.weather;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.util.BackgroundTask;

public class LocationSaveTask extends BackgroundTask<Object, Void, Boolean> {

	public interface Callback {

		void onResult(Boolean result);

		void onError();
	}

	public Callback callback;
	public Context context;

	public LocationSaveTask(Context context, boolean showDialog,
			Callback callback) {
		super(context);
		this.context = context;
		this.callback = callback;

		super.setCancelable(true);
		super.setDefaultResult(false);
		super.setShowDialog(showDialog);

	}

	@Override
	public final void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	public final Boolean doInBackground(Object... arg0) {
		try {
			Thread.sleep(500);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		try {
			boolean ret = false;
			// The second argument is not read; with fewer than three arguments the access throws,
			// and the outer catch turns that into false.
			String province = (String) arg0[0];
			String city = (String) arg0[2];

			new CityStore(context);

			List<String> cityId = new ArrayList<String>();
			List<String> name = new ArrayList<String>();

			if (province != null && !province.equals("") && city != null
					&& !city.equals("")) {

				cityId.add(city);
				name.add(province);
				try {
					if (CityStore.addCities(
							context, cityId, System.currentTimeMillis()) != null) {
						ret = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return ret;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public final void onPostExecute(Boolean result) {

		if (result != null) {
			if (callback != null)
				callback.onResult(result);
		} else {
			if (callback != null)
				callback.onError();
		}
		super.onPostExecute(result);
	}
}
