/*
 * Manages the user's list of weather cities: a RecyclerView fed by WeatherCityAdapter, with drag
 * reordering through an ItemTouchHelper, an edit mode, adding cities and refreshing all of them.
 * The editing flag tracks the adapter's edit mode and decides what the add button does: outside
 * edit mode it opens WeatherAddCity for a result, inside it ends editing, saves the order and
 * broadcasts. Chosen cities come back in onActivityResult and are stored by AddCityTask; refresh
 * runs WeatherRefreshTask, and both show a cancellable progress dialog and reload the adapter on
 * success. Tapping a city returns its position to the caller.
 */
package com.draverix.calendar.weather;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.mobstat.StatService;
import com.draverix.calendar.R;

import app.feedback.StatusBarUtils;
import app.weather.AddCityTask;
import app.weather.ItemTouchCallback;
import app.weather.WeatherRepository;
import app.weather.WeatherRefreshTask;
import app.weather.citylist.WeatherCityAdapter;

import util.NetworkUtils;

import dialog.DialogBuilder;

public class CityManagerActivity extends AppCompatActivity implements
		WeatherRepository, View.OnClickListener {
	public ItemTouchHelper itemTouchHelper;
	public RecyclerView recyclerView;
	public boolean editing = false;
	public WeatherCityAdapter adapter;
	public RelativeLayout updateLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		StatusBarUtils.setStatusBarColor(this, getResources().getColor(R.color.title_bg_color), false);
		setContentView(R.layout.navigation_menu);
		// Fills addFinishbt and attaches the @OnClick listeners; it must run before any handler
		// below can touch addFinishbt.
		ButterKnife.bind(this);
		density = getResources().getDisplayMetrics().density;

		adapter = new WeatherCityAdapter(this, this);
		updateLayout = (RelativeLayout) findViewById(R.id.update_layout);
		// Replaces the debouncing listener that ButterKnife.bind put on this view just above, so
		// refresh taps reach onClick directly.
		updateLayout.setOnClickListener(this);
		updateImg = (ImageView) findViewById(R.id.update_img);
		updateImg.setBackgroundResource(R.drawable.weather_update_icon);
		// The refresh icon starts hidden, and any leftover animation is dropped so it does not
		// spin.
		updateImg.setVisibility(View.GONE);
		if (updateImg.getAnimation() != null) {
			updateImg.setAnimation(null);
		}

		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		recyclerView.setHasFixedSize(true);
		recyclerView.setAdapter(adapter);
		LinearLayoutManager manager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(manager);
		adapter.setHeaderClickListener(addCityListener);
		// ItemTouchCallback wraps the adapter so that drag gestures on rows reorder it; the add
		// button's saveOrder call persists that order when editing ends.
		ItemTouchHelper.Callback callback = new ItemTouchCallback(adapter);
		itemTouchHelper = new ItemTouchHelper(callback);
		itemTouchHelper.attachToRecyclerView(recyclerView);
		adapter.setCityActionListener(new WeatherCityAdapter.OnCityActionListener() {

			@Override
			public void onCityClick(String cityId, int position) {
				Intent intent = new Intent(); 
                // The tapped row's position goes back to the caller under "position" with
                // RESULT_OK.
                intent.putExtra("position", position);
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
			}

			@Override
			public boolean onDragStart(int position) {
				// A drag that starts outside edit mode switches the adapter into edit mode;
				// editWeatherView is read only when this callback runs, and it is assigned further
				// down in onCreate, before any drag can fire.
				if(!editing){
					editWeatherView.setBackgroundResource(R.drawable.weather_finish_icon);
					adapter.setEditMode(true);
					editing = true;
				}
					
				return false;
			}
		});
		editWeatherView = (TextView) findViewById(R.id.edit_weather);
		editWeatherView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Entering edit mode hides the refresh icon and this button and relabels the add
				// button as finish; the add_bt branch of onClick restores the label, this button's
				// visibility and the adapter's mode.
				updateImg.setVisibility(View.GONE);
				editWeatherView.setVisibility(View.GONE);
				adapter.setEditMode(true);
				editing = true;
				addFinishbt.setText("完成");
			}
		});
		TextView addWeatherBack = (TextView) findViewById(R.id.back_bt);
		// This listener replaces the one ButterKnife.bind set on back_bt, so back taps finish here
		// with the slide transition.
		addWeatherBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CityManagerActivity.this.finish();
				overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
			}
		});

	}

	/**
	 * Opens the city picker from the list header with the same request code as the add button.
	 */
	public View.OnClickListener addCityListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			StatService.onEvent(CityManagerActivity.this, "添加城市", "添加城市");
			Intent intent = new Intent(CityManagerActivity.this,
					WeatherAddCity.class);
			startActivityForResult(intent, WeatherAddCity.REQUEST_CITY_EDIT);
			overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
		}
	};

	/**
	 * Screen density taken in onCreate; it is static so it can be read without an instance, and it
	 * stays 0 until the first onCreate has run.
	 */
	public static float density;
	public TextView editWeatherView;
	public ImageView updateImg;
	@BindView(R.id.add_bt)
	public TextView addFinishbt;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both request codes are handled alike; any other result code, including a cancelled
		// picker, leaves the list unchanged.
		if ((requestCode == WeatherAddCity.REQUEST_CITY_EDIT || requestCode == WeatherAddCity.REQUEST_ADD_CITY)
				&& resultCode == WeatherAddCity.RESULT_CITY_SELECTED) {
			String cityName = data.getStringExtra("city");
			String cityId = data.getStringExtra("cityid");
			boolean isLocationCity = data.getBooleanExtra("isLocation", false);
			data.getBooleanExtra("hasLocation", false);
			// The dialog is indeterminate and cancellable, so the user can dismiss it while the
			// task keeps running; this is why both callbacks check isShowing before cancelling it.
			final ProgressDialog progressDialog = ProgressDialog.show(this, "",
					this.getResources().getString(
							R.string.weather_weather_waiting), true, true);
			// Arguments are the city name, an empty string, the city id and the location flag; the
			// adapter is reloaded only on completion, while an error just closes the dialog.
			new AddCityTask(this, false, new AddCityTask.Callback() {

				@Override
				public void onComplete(Boolean result) {
					if (CityManagerActivity.this.adapter != null) {
						CityManagerActivity.this.adapter
								.reload(CityManagerActivity.this);
					}
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.cancel();
					}

				}

				@Override
				public void onError(Integer result) {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.cancel();
					}
				}
			}).execute(cityName, "", cityId, isLocationCity);
		}

	}

	@Override
	public void onStartDrag(RecyclerView.ViewHolder viewHolder) {

	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		StatusBarUtils.finishWithAnimation(this);
	}

	@Override
	@OnClick({R.id.add_bt, R.id.update_layout, R.id.back_bt })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_bt:
			// In edit mode this button acts as finish: it restores the normal label and edit
			// button, saves the adapter's order and broadcasts the delete.sequence action.
			if (editing) {
				addFinishbt.setText("+ 添加城市");
				editWeatherView.setVisibility(View.VISIBLE);
				adapter.setEditMode(false);
				editing = false;
				adapter.saveOrder();
				Intent deleteIntent = new Intent("com.draverix.calendar.weather.action.delete.sequence");
				sendBroadcast(deleteIntent);
			} else {
				Intent intent = new Intent(this, WeatherAddCity.class);
				startActivityForResult(intent, WeatherAddCity.REQUEST_CITY_EDIT);
				overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
			}
			break;
		case R.id.update_layout:
			// Refresh runs only when a network is available; otherwise a toast asks the user to
			// check the network and no task starts.
			if (NetworkUtils.isNetworkAvailable(this)) {
				Animation animation = AnimationUtils.loadAnimation(this,
						R.anim.weather_rotate_anim);
				updateImg.startAnimation(animation);
				final ProgressDialog progressDialog = ProgressDialog.show(this,
						"", this.getResources().getString(
								R.string.weather_weather_waiting), true, true);
				// onLoadFinished shows a failure dialog when result is false, and onUpdateFinished
				// reloads the adapter when result is true; both clear the spin animation and close
				// the progress dialog.
				new WeatherRefreshTask(this, false, new WeatherRefreshTask.Callback() {

					@Override
					public void onLoadFinished(Boolean result) {
						if (progressDialog != null
								&& progressDialog.isShowing()) {
							progressDialog.cancel();
						}
						if (updateImg.getAnimation() != null) {
							updateImg.setAnimation(null);
						}
						if (!result) {
							new DialogBuilder.Builder(
									CityManagerActivity.this).setMessage(
							CityManagerActivity.this.getString(R.string.failed_load_weather))
									.setPositiveButton(
											R.string.weather_close,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {

												}
											}).create().show();
						}

					}

					@Override
					public void onUpdateFinished(Boolean result) {
						if (updateImg.getAnimation() != null) {
							updateImg.setAnimation(null);
						}
						if (result) {
							if (CityManagerActivity.this.adapter != null) {
								CityManagerActivity.this.adapter.reload(CityManagerActivity.this);
							}
						}
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.cancel();
						}
					}
				}).execute();
			} else {
				Toast.makeText(
								this.getApplicationContext(),
								R.string.please_check_network_status,
								Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.back_bt:
			StatusBarUtils.finishWithAnimation(this);
			break;
		}
	}
}
