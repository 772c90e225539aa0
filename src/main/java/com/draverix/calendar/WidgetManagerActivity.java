/*
 * Shows a one-column list of the app's home-screen widgets. Each entry has a preview image, a
 * configure activity, a provider class and a flag for whether an instance already exists. Tapping
 * an added widget opens its configure activity. Tapping one not yet added asks the launcher to pin
 * it on Android 8.0 and later, or else opens a help page in WebViewActivity. A pin request carries
 * a broadcast that WidgetAddReceiver picks up to rebuild the list and show a toast, and onRestart
 * also rebuilds the list so the flags reflect widgets placed while the activity was away.
 */
package com.draverix.calendar;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.draverix.calendar.widget.Widget1x1;
import com.draverix.calendar.widget.Widget1x11;
import com.draverix.calendar.widget.Widget1x1Configure;
import com.draverix.calendar.widget.Widget2x2;
import com.draverix.calendar.widget.Widget2x2Configure;
import com.draverix.calendar.widget.Widget4x4;
import com.draverix.calendar.widget.WidgetJieQi1x1Configure;
import com.draverix.calendar.widget.WidgetMonth4x3Configure;
import com.draverix.calendar.widget.WidgetMonthHuangLi4x4;
import com.draverix.calendar.widget.WidgetMonthHuangli4x4Configure;
import com.draverix.calendar.widget.WidgetSolarTerm4x2;
import com.draverix.calendar.widget.WidgetSolarTerm4x2Configure;
import com.draverix.calendar.widget.WidgetWeatherMonth4x2;
import com.draverix.calendar.widget.WidgetWeatherMonth4x2Configure;
import com.draverix.calendar.widget.WidgetWeatherSchedule4x2;
import com.draverix.calendar.widget.WidgetWeatherSchedule4x2Configure;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import app.adapter.WidgetAdapter;

import com.draverix.calendar.widget.DataManager;

import util.RomUtils;
import app.feedback.StatusBarUtils;

import app.calendar.model.WidgetItem;

public class WidgetManagerActivity extends Activity {

	/**
	 * Used both as the receiver's filter and as the action of the pin callback intent, so the two
	 * must stay equal.
	 */
	public static final String ACTION_CREATE_APPWIDGET = "action.create.appwidget";
	/**
	 * Set only on API 23 and later. Below that it stays null, and onItemSelected checks for null
	 * before pinning.
	 */
	public AppWidgetManager appWidgetManager;
	public WidgetAddReceiver addWidgetReceiver;

	public WidgetAdapter adapter;

	/**
	 * Provider class of the most recent pin request.
	 */
	public ComponentName pinComponent;
	public DataManager launcherHelper;

	@BindView(R.id.layout)
	public RelativeLayout layout;

	@BindView(R.id.recycler_view)
	public RecyclerView recyclerView;

	public List<WidgetItem> widgetItems = new ArrayList<>();
	public int selectedIndex = 0;

	/**
	 * An inner class so it can reach the list, the adapter and this activity for the toast.
	 */
	public class WidgetAddReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			switch (action) {
				case ACTION_CREATE_APPWIDGET:
					// Reloading recomputes each added flag, so the newly pinned widget now opens
					// its configure activity when tapped.
					loadWidgetItems();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					Toast.makeText(WidgetManagerActivity.this, "添加成功,请在手机桌面查看", Toast.LENGTH_LONG).show();
					break;
			}
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		StatusBarUtils.setStatusBarColor(WidgetManagerActivity.this, getResources().getColor(R.color.title_bg_color), false);
		setContentView(R.layout.widget_manager_layout);

		ButterKnife.bind(this);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			appWidgetManager = getSystemService(AppWidgetManager.class);
		}

		launcherHelper = new DataManager(this);


		// The list is filled before setupRecyclerView builds the adapter from it.
		loadWidgetItems();
		setupRecyclerView(); // RecyclerView设置

		addWidgetReceiver = new WidgetAddReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_CREATE_APPWIDGET);

		// Registered here and removed in onDestroy, so callbacks arrive only while the activity
		// exists.
		registerReceiver(addWidgetReceiver, intentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (addWidgetReceiver != null) {
			unregisterReceiver(addWidgetReceiver);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}


	@OnClick({R.id.back_bt, R.id.setting_bt})
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.back_bt:
				finish();
				break;
			case R.id.setting_bt:
				Intent intent = new Intent(WidgetManagerActivity.this, WebViewActivity.class);
				intent.putExtra("url", "https://www.app-help.example/appchanneldata/24Calendar_help_widget?aidx=18_");
				startActivity(intent);
				break;
		}
	}

	/***
	 * 重新加载WidgetItem
	 */
	private void loadWidgetItems() {

		// Clears first so repeated reloads replace the entries instead of appending to them. The
		// same list object is refilled, never swapped for a new one.
		widgetItems.clear();

		//1x1-JieQi
		WidgetItem item6 = new WidgetItem();
		// The order of entries here is the order shown, and onItemSelected looks entries up by
		// position.
		item6.title = "节气日历1x1";
		item6.imageRes = R.drawable.widget_item_jiqi_1x1;
		item6.imageName = "widget_item_jiqi_1x1";
		item6.configureClass = WidgetJieQi1x1Configure.class;
		item6.widgetClass = Widget1x11.class;
		item6.added = isWidgetAdded(this, Widget1x11.class);
		widgetItems.add(item6);

		//1x1
		WidgetItem item5 = new WidgetItem();
		item5.title = "日历1x1";
		item5.imageRes = R.drawable.widget_item_1x1;
		item5.imageName = "widget_item_1x1";
		item5.configureClass = Widget1x1Configure.class;
		item5.widgetClass = Widget1x1.class;
		item5.added = isWidgetAdded(this, Widget1x1.class);
		widgetItems.add(item5);

		//2x2
		WidgetItem item4 = new WidgetItem();
		item4.title = "节气日历2x2";
		item4.imageRes = R.drawable.widget_item_2x2;
		item4.imageName = "widget_item_2x2";
		item4.configureClass = Widget2x2Configure.class;
		item4.widgetClass = Widget2x2.class;
		item4.added = isWidgetAdded(this, Widget2x2.class);
		widgetItems.add(item4);

		//4x2-1-SolarTerm
		WidgetItem item7 = new WidgetItem();
		item7.title = "节气日历4x2";
		item7.imageRes = R.drawable.widget_item_4x2;
		item7.imageName = "widget_item_4x2";
		item7.configureClass = WidgetSolarTerm4x2Configure.class;
		item7.widgetClass = WidgetSolarTerm4x2.class;
		item7.added = isWidgetAdded(this, WidgetSolarTerm4x2.class);
		widgetItems.add(item7);

		//4x2-2-Weather
		WidgetItem item8 = new WidgetItem();
		item8.title = "天气日历4x2";
		item8.imageRes = R.drawable.widget_item_weather_month_4x2;
		item8.imageName = "widget_item_weather_month_4x2";
		item8.configureClass = WidgetWeatherMonth4x2Configure.class;
		item8.widgetClass = WidgetWeatherMonth4x2.class;
		item8.added = isWidgetAdded(this, WidgetWeatherMonth4x2.class);
		widgetItems.add(item8);

		//4x2-3-WeatherSchedule
		WidgetItem item9 = new WidgetItem();
		item9.title = "时间日历4x2";
		item9.imageRes = R.drawable.widget_item_schedule_4x2;
		item9.imageName = "widget_item_schedule_4x2";
		item9.configureClass = WidgetWeatherSchedule4x2Configure.class;
		item9.widgetClass = WidgetWeatherSchedule4x2.class;
		item9.added = isWidgetAdded(this, WidgetWeatherSchedule4x2.class);
		widgetItems.add(item9);


		//4x3
		WidgetItem item3 = new WidgetItem();
		item3.title = "天气日历4x3";
		item3.imageRes = R.drawable.widget_item_month_4x4;
		item3.imageName = "widget_item_month_4x4";
		item3.configureClass = WidgetMonth4x3Configure.class;
		item3.widgetClass = Widget4x4.class;
		item3.added = isWidgetAdded(this, Widget4x4.class);
		widgetItems.add(item3);

		//黄历—4x4
		WidgetItem item10 = new WidgetItem();
		item10.title = "节气日历4x4";
		item10.imageRes = R.drawable.widget_item_huangli_month_4x4;
		item10.imageName = "widget_item_huangli_month_4x4";
		item10.configureClass = WidgetMonthHuangli4x4Configure.class;
		item10.widgetClass = WidgetMonthHuangLi4x4.class;
		item10.added = isWidgetAdded(this, WidgetMonthHuangLi4x4.class);
		widgetItems.add(item10);

	}

	/**
	 * True when the provider has at least one placed instance. A null or empty id array counts as
	 * not added. It calls AppWidgetManager.getInstance, so it works on every API level, unlike the
	 * field set in onCreate.
	 */
	public static boolean isWidgetAdded(Context context, Class<?> cls) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, cls));
		return appWidgetIds != null && appWidgetIds.length > 0;
	}

	/**
	 * 初始化RecyclerView设置
	 */
	private void setupRecyclerView() {
		adapter = new WidgetAdapter(this, widgetItems);
		recyclerView.setHasFixedSize(true);
		// A span count of 1 gives a single column.
		GridLayoutManager gridLayoutManager = new GridLayoutManager(WidgetManagerActivity.this, 1);
		recyclerView.setLayoutManager(gridLayoutManager);
		recyclerView.setAdapter(adapter);
		// Adapter clicks pass a position in widgetItems.
		adapter.setOnItemClickListener(new WidgetAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(int index) {
				onItemSelected(index);
			}
		});
	}

	@Override
	public void onRestart() {
		super.onRestart();
		loadWidgetItems();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}

	}

	/**
	 * 点击回调
	 */
	private void onItemSelected(int index) {
		WidgetItem item = widgetItems.get(index);
		selectedIndex = index;
		if (item.added) { // 已添加,打开设置页面
			Intent settingIntent = new Intent(WidgetManagerActivity.this, item.configureClass);
			settingIntent.putExtra("setting", true);
			startActivity(settingIntent);
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // Android 8.0+ 特性
				// A getPermissionState result of 0 is taken to mean notifications are enabled.
				boolean isNotificationEnable = RomUtils.getPermissionState(this) == 0;
				// On these two device brands with notifications off, the help page is shown
				// instead of a pin request.
				if ((RomUtils.brand.contains("xiaomi") || RomUtils.brand.contains("vivo")) && !isNotificationEnable) {
					Intent intent = new Intent(WidgetManagerActivity.this, WebViewActivity.class);
					intent.putExtra("url", "https://www.app-help.example/appchanneldata/24Calendar_help_widget?aidx=18_");
					startActivity(intent);
				} else {
					// Pinning needs both the manager, which exists only on API 23 and later, and
					// launcher support. Without either, the help page is shown.
					if (appWidgetManager != null && appWidgetManager.isRequestPinAppWidgetSupported()) {
						pinComponent = new ComponentName(this, item.widgetClass);
						Intent intent = new Intent();
						intent.setAction(ACTION_CREATE_APPWIDGET);
						// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for
						// every widget. The broadcast is sent after the launcher places the
						// widget.
						PendingIntent pd = PendingIntent.getBroadcast(this, 0,
								intent, PendingIntent.FLAG_UPDATE_CURRENT);
						appWidgetManager.requestPinAppWidget(pinComponent, null, pd);
					} else {
						Intent intent = new Intent(this, WebViewActivity.class);
						intent.putExtra("url", "https://www.app-help.example/appchanneldata/24Calendar_help_widget?aidx=18_");
						startActivity(intent);
					}
				}
			} else {
				// Pin requests need Android 8.0 or later, so older versions only get the help
				// page.
				Intent intent = new Intent(WidgetManagerActivity.this, WebViewActivity.class);
				intent.putExtra("url", "https://www.app-help.example/appchanneldata/24Calendar_help_widget?aidx=18_");
				startActivity(intent);
			}
		}
	}
}
