/*
 * Shows one city's weather page: a list of weather cards over a background chosen from the current
 * weather code and from day or night, plus at most one animated effect view inside a content
 * frame. Pull-to-refresh runs a save task. On success the task posts MSG_CITY_CHANGED to the
 * handler, which reloads the city from CityStore, updates the adapter and background, and restarts
 * the effect. Visibility changes start or stop effects, and may start a refresh when data is
 * missing or stale. Scrolling the list fades the effects, raises the opacity of a cover
 * background, and is reported to an optional callback.
 */
package com.draverix.calendar.weather.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.draverix.calendar.R;
import com.draverix.calendar.weather.entities.WeatherRefreshHeader;
import com.draverix.calendar.weather.star.StarSkyAnimation;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import app.weather.CityStore;
import app.weather.CurrentWeather;
import app.weather.LocationSaveTask;
import app.weather.RecyclerClickListener;
import app.weather.WeatherResponse;
import app.weather.citylist.WeatherAdapter;

import util.AirQualityUtils;
import util.DateRangeUtils;
import app.calendar.reminder.DateUtils;
import util.StringUtils;

import com.draverix.calendar.weather.view.CloudView;
import base.BaseFragment;
import com.draverix.calendar.weather.view.SunView;
import com.draverix.calendar.weather.view.NightView;
import com.draverix.calendar.weather.view.SnowView;

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;

public class WeatherFragment extends BaseFragment implements WeatherAdapter.ItemClickListener
{
	public WeatherResponse cityWeather;
	public Boolean isDay = true;

	public LinearLayoutManager layoutManager;

	public static int MSG_CITY_CHANGED = 1;


	public TextView weatherLayoutBg;
	public ImageView sunIcon;

	public FrameLayout contentLayout;

	public CloudView cloudView;
	public SunView sunView;
	public SnowView snowView;
	public NightView nightView;

	public StarSkyAnimation starSkyAnimation;


	public WeatherRefreshHeader refreshHeader;

	public WeatherAdapter adapter;

	public TwinklingRefreshLayout refresher;

	public OutRecyclerView recyclerView;

	private RecyclerView.OnItemTouchListener itemTouchListener;
	private RecyclerView.OnScrollListener scrollListener;


	public RelativeLayout meteorLayout;
	public MeteorView meteorView0, meteorView1, meteorView2,meteorView3;


	/**
	 * Implemented by the host screen. onWeatherScrolled receives the accumulated scroll offset of
	 * the list in dx and 0 in dy, not the per-event deltas.
	 */
	public interface WeatherScrollCallback {
		void onWeatherScrolled(RecyclerView recyclerView, int dx, int dy);
		void onWeatherLoaded(Context context, WeatherResponse weatherResponse);
	}

	public WeatherScrollCallback scrollCallback;


	public void setScrollCallback(WeatherScrollCallback callback) {
		this.scrollCallback = callback;
	}

	public void stopStarSky() {
		if (starSkyAnimation != null) {
			starSkyAnimation.cancelPending();
		}
	}

	//All weather codes
	public static String clearWeatherCodes = ",0,30,";
	/**
	 * Each list wraps its codes in commas, and callers wrap the current code the same way, so
	 * contains matches whole codes only: code 3 becomes ",3,", which is not found in ",1,31,"
	 * although a bare "3" would be.
	 */
	public static String cloudyWeatherCodes = ",1,31,";
	public static String fogWeatherCodes = ",2,";
	public static String rainWeatherCodes = ",18,32,";
	public static String snowWeatherCodes = ",45,46,";
	public static String thunderWeatherCodes = ",20,36,";
	public static String hazeWeatherCodes = ",29,";
	public static String dustWeatherCodes = ",35,";
	public static String sandWeatherCodes = ",5,";
	public static String showerWeatherCodes = ",13,34,";
	public static String drizzleWeatherCodes = ",6,";
	public static String lightRainWeatherCodes = ",14,";
	public static String heavyRainWeatherCodes = ",15,";
	public static String sleetWeatherCodes = ",16,";
	public static String freezingRainWeatherCodes = ",17,";
	public static String mixedRainWeatherCodes = ",18,";
	public static String lightSnowWeatherCodes = ",7,";
	public static String heavySnowWeatherCodes = ",8,";
	public static String sleetSnowWeatherCodes = ",9,";
	public static String windyWeatherCodes = ",3,33,";
	public static String hailWeatherCodes = ",10,";
	public static String tornadoWeatherCodes = ",4,";
	/**
	 * Comma-wrapped form of the current weather code, for example ",31,", set by
	 * applyWeatherEffect and initViews.
	 */
	public String currentWeatherCode;

	@BindView(R.id.weather_state_bg)
	public ImageView weatherStateBg;

	public WeatherFragment() {}

	/**
	 * When the system recreates the fragment it uses the empty constructor, so context and
	 * cityWeather stay null in that case; the code below checks cityWeather for null before use.
	 */
	@SuppressLint("ValidFragment")
	public WeatherFragment(Context context, WeatherResponse cityWeather)
	{
		this.context = context;
		this.cityWeather = cityWeather;

	}

	public Context context;



	/**
	 * isDay is computed from the sunrise and sunset as passed, before the fallback below replaces
	 * empty ones. The fallback values only feed the background lookup, which needs non-empty
	 * times.
	 */
	private void updateBackground(String weatherCode, String sunset, String sunrise)
	{
		isDay = DateRangeUtils.isDaytime(sunrise, sunset);
		if (StringUtils.isEmpty(sunset) || StringUtils.isEmpty(sunrise)) {
			sunset = "2023-03-02 18:00";
			sunrise = "2023-03-02 06:00";
		}
		int res = AirQualityUtils.getWeatherBackground(weatherCode, sunset, sunrise);
		weatherStateBg.setBackgroundResource(res);
	}

	/**
	 * Created with the default constructor, so messages are handled on the looper of the thread
	 * that builds the fragment. It receives MSG_CITY_CHANGED from refreshWeather with the city id
	 * under the key "cityid".
	 */
	public Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == MSG_CITY_CHANGED)
			{
				String cityId = msg.getData().getString("cityid");
				if (adapter != null)
				{
					// The stored copy in CityStore is the source after a refresh; if it is
					// missing, nothing on the page changes.
					WeatherResponse weather = CityStore.getCityWeather(context, cityId);
					if(weather == null)
						return;

					cityWeather = weather;
					adapter.setWeatherInfo(weather);
					CurrentWeather current = cityWeather.getCurrentConditions();
					if(current != null)
					{
						String weatherCode = "," + current.getWeatherCode() + ",";
						// The second forecast entry supplies sunset and sunrise. With fewer than
						// two entries, fixed evening and morning times are passed in their place.
						if (cityWeather != null && cityWeather.getForecastConditions() != null && cityWeather.getForecastConditions().size() > 1)
						{
							updateBackground(weatherCode, cityWeather.getForecastConditions().get(1).getSunset(), cityWeather.getForecastConditions().get(1).getSunrise());
						}
						else
						{
							String startTime = "18:00";
							String endTime = "06:00";
							updateBackground(weatherCode, startTime, endTime);
						}
						// The old effect is stopped first, so only the new animation keeps
						// running.
						stopAllEffects();
						applyWeatherEffect();
					}
				}
			}
		}
	};

	private void applyWeatherEffect()
	{
		if(cityWeather == null || cityWeather.getCurrentConditions() == null)
		{
			stopAllEffects();
			return;
		}
		// Branches are tried in order, and the first match wins. Codes not in any list leave the
		// content frame as it was, after the stop done by the caller.
		currentWeatherCode = "," + cityWeather.getCurrentConditions().getWeatherCode() + ",";

		if (cloudyWeatherCodes.contains(currentWeatherCode) ||
				fogWeatherCodes.contains(currentWeatherCode))
		{
			showCloudView();
		}
		else if (heavyRainWeatherCodes.contains(currentWeatherCode))
		{
			showSnowView();
		}
		else if (heavySnowWeatherCodes.contains(currentWeatherCode) ||lightSnowWeatherCodes.contains(currentWeatherCode) ||sleetSnowWeatherCodes.contains(currentWeatherCode) ||
				windyWeatherCodes.contains(currentWeatherCode) || hailWeatherCodes.contains(currentWeatherCode)
				|| sandWeatherCodes.contains(currentWeatherCode))
		{
			showSunView();

		}
		else if (clearWeatherCodes.contains(currentWeatherCode))
		{
			// For clear codes, isDay false starts the meteors and the starry sky, and isDay true
			// shows the night view.
			if(!isDay)
			{
				startMeteors();
				showStarSky();
			}
			else
				showNightView();
		}
		else if (heavyRainWeatherCodes.contains(currentWeatherCode)||drizzleWeatherCodes.contains(currentWeatherCode) ||showerWeatherCodes.contains(currentWeatherCode) ||lightRainWeatherCodes.contains(currentWeatherCode) ||sleetWeatherCodes.contains(currentWeatherCode) ||
				freezingRainWeatherCodes.contains(currentWeatherCode)||mixedRainWeatherCodes.contains(currentWeatherCode))
		{
			showSnowView();
		}
		else if (rainWeatherCodes.contains(currentWeatherCode)||snowWeatherCodes.contains(currentWeatherCode))
		{
			// no animated effect for these codes
		}
		else if (thunderWeatherCodes.contains(currentWeatherCode))
		{
			// no animated effect for these codes
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		// The inflated root is kept when the view is recreated, while bind and initViews run each
		// time. For that reason initViews removes its earlier touch and scroll listeners before
		// adding new ones.
		if (rootView == null)
		{
			rootView = inflater.inflate(R.layout.blurred_weather_activity, container, false);
		}
		ButterKnife.bind(this, rootView);
		initViews(rootView, getActivity());
		return rootView;
	}

	public boolean pendingScroll = false;
	public int scrollTargetPosition;


	/**
	 * Brings the item at position to the top of the list, in one of three ways. If it is above the
	 * visible range, it smooth-scrolls. If it is visible, it scrolls by the child's top offset:
	 * with children 0 to 2 visible and position 1, it scrolls by the top of child 1. If it is
	 * below the visible range, it smooth-scrolls and sets pendingScroll, so the next onScrolled
	 * aligns it exactly.
	 */
	private void scrollToPosition(RecyclerView rv, int position)
	{
		int firstVisibleItemPosition = rv.getChildLayoutPosition(rv.getChildAt(0));
		int lastVisibleItemPosition = rv.getChildLayoutPosition(rv.getChildAt(rv.getChildCount() - 1));

		if (position < firstVisibleItemPosition)
		{
			rv.smoothScrollToPosition(position);
		}
		else if (position <= lastVisibleItemPosition)
		{
			int movePosition = position - firstVisibleItemPosition;
			if (movePosition >= 0 && movePosition < rv.getChildCount())
			{
				int top = rv.getChildAt(movePosition).getTop();
				// scrollState 0, set by the adapter click, animates the scroll; the touch listener
				// sets 1, which jumps there at once.
				if (scrollState == 0)
				{
					rv.smoothScrollBy(0, top);
				}
				else
				{
					rv.scrollBy(0, top);
				}
			}
		}
		else
		{
			rv.smoothScrollToPosition(position);
			scrollTargetPosition = position;
			pendingScroll = true;
		}
	}


	/**
	 * Vertical offset added up from onScrolled deltas, reset to 0 whenever the list is at its top
	 * and never negative.
	 */
	public int scrollOffset;
	/**
	 * Opacity of the cover background on a 0 to 100 scale, derived from scrollOffset.
	 */
	public int alphaProgress;
	public int scrollState = 0;

	@Override
	public void onUserVisibleChanged(boolean isVisibleToUser)
	{
		super.onUserVisibleChanged(isVisibleToUser);

		// Effect views are started and stopped on the UI thread, while the refresh decision below
		// runs on the calling thread.
		getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (isVisibleToUser)
				{
					applyWeatherEffect();
				}
				else
				{
					stopAllEffects();
				}
			}
		});

		// A refresh is only started once the adapter has items. Becoming hidden ends any refresh
		// animation in progress.
		if (isVisibleToUser)
		{
			if (adapter != null && adapter.getItemCount() > 0)
			{
				if (shouldRefresh() )
				{
					if (refresher != null)
					{
						refresher.startRefresh();
					}
				}
			}
		} else
		{
			if (refresher != null)
			{
				refresher.finishRefreshing();
			}
		}
	}

	/**
	 * Returns true when cityWeather lacks current conditions or forecasts, or when the last update
	 * time is 60 or more minutes before the current time in milliseconds. For example, an update
	 * time 90 minutes old gives between 90, so it returns true. A null cityWeather with no update
	 * time gives false.
	 */
	private boolean shouldRefresh() {
		CurrentWeather currentWeather= null;
		long between=0;
		if (cityWeather!=null&& cityWeather.getCurrentConditions()!=null){
			currentWeather = cityWeather.getCurrentConditions();
			String lastWeatherTime = currentWeather.getUpdateTime();
			// An empty or zero update time leaves between at 0, so only missing data can trigger a
			// refresh. A non-numeric value makes Long.parseLong throw NumberFormatException.
			if (!(StringUtils.isEmpty(lastWeatherTime) || Long.parseLong(lastWeatherTime) == 0))
			{
				between = DateUtils.minutesBetween(Long.parseLong(lastWeatherTime), System.currentTimeMillis());

			}
		}


		return ((cityWeather != null && (cityWeather.getCurrentConditions() == null || cityWeather.getForecastConditions() == null || cityWeather.getForecastConditions().size() == 0)) || ((between) >= 60));
	}

	private void initViews(final View inflate, Context context)
	{
		layoutManager = new LinearLayoutManager(context);

		sunIcon = inflate.findViewById(R.id.sun_icon);
		sunIcon.setVisibility(View.GONE);

		contentLayout = inflate.findViewById(R.id.fllayout);

		weatherLayoutBg = inflate.findViewById(R.id.weather_layout_bg);
		// The cover starts fully opaque; the first onScrolled sets it from alphaProgress.
		weatherLayoutBg.getBackground().setAlpha(255);

		meteorLayout = inflate.findViewById(R.id.meteor_layout);
		meteorView0 = inflate.findViewById(R.id.img_meteor0);
		meteorView1 = inflate.findViewById(R.id.img_meteor1);
		meteorView2 = inflate.findViewById(R.id.img_meteor2);
		meteorView3 = inflate.findViewById(R.id.img_meteor3);

		refreshHeader = new WeatherRefreshHeader(context);
		refresher = inflate.findViewById(R.id.refresher);
		refresher.setHeaderView(refreshHeader);
		refresher.setHeaderHeight(64);
		refresher.setMaxHeadHeight(100);
		refresher.setEnableLoadmore(false);
		refresher.setEnableOverScroll(false);
		refresher.setOnRefreshListener(new RefreshListenerAdapter()
		{
			@Override
			public void onRefresh(final TwinklingRefreshLayout refreshLayout)
			{
				if(cityWeather != null)
				{
					// The city id is passed as both arguments, so refreshWeather gives it to the
					// task as the first and the third parameter.
					refreshWeather(WeatherFragment.this.context, cityWeather.getCityId(), cityWeather.getCityId());
				}
			}
		});

		// The background is set here only when current conditions exist; otherwise it is first set
		// by the handler after a successful refresh.
		if (cityWeather != null && cityWeather.getCurrentConditions() != null)
		{
			String weatherCode = "," + cityWeather.getCurrentConditions().getWeatherCode() + ",";
			currentWeatherCode = weatherCode;

			if (cityWeather != null && cityWeather.getForecastConditions() != null && cityWeather.getForecastConditions().size() > 1)
			{
				updateBackground(currentWeatherCode,cityWeather.getForecastConditions().get(1).getSunset(), cityWeather.getForecastConditions().get(1).getSunrise());
			}
			else
			{
				String startTime = "18:00";
				String endTime = "06:00";
				updateBackground(currentWeatherCode, startTime, endTime);
			}
		}

		adapter = new WeatherAdapter(context, cityWeather);
		recyclerView = inflate.findViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);
		recyclerView.setAdapter(adapter);
		adapter.setItemClickListener(this);
		if (itemTouchListener != null)
		{
			recyclerView.removeOnItemTouchListener(itemTouchListener);
		}
		itemTouchListener = new RecyclerClickListener(new RecyclerClickListener.OnClickCallback()
		{
			@Override
			public void onItemClick(View v, int position)
			{
				// A tap on the first card, seen by the touch listener, jumps to the second card
				// without animation.
				if (position == 0)
				{
					scrollState = 1;
					scrollToPosition(recyclerView, 1);
				}
			}

			@Override
			public void onItemPressed(View v, int position)
			{
			}

			@Override
			public void onItemReleased(View v, int position)
			{
			}
		});
		recyclerView.addOnItemTouchListener(itemTouchListener);

		if (scrollListener != null)
		{
			recyclerView.removeOnScrollListener(scrollListener);
		}
		scrollListener = new RecyclerView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState)
			{
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy)
			{
				super.onScrolled(recyclerView, dx, dy);
				// At the very top, the offset is reset to 0, so errors from added deltas cannot
				// build up.
				if (!recyclerView.canScrollVertically(-1))
				{
					scrollOffset = 0;
					dy = 0;
				}
				scrollOffset += dy;

				if (scrollOffset < 0)
				{
					scrollOffset = 0;
				}

				int alpha;
				// Offsets above 1000 give full cover and the weakest effects. Below that, for
				// example at offset 400, alphaProgress is 80 and alpha is 50. The next steps cap
				// alpha at 200, invert it to 255 * 150 / 200 = 191, and keep it at 50 or more.
				if (Math.abs(scrollOffset) > 1000)
				{
					alphaProgress = 100;
					alpha = 255;
				}
				else
				{
					alphaProgress = Math.abs(scrollOffset) / 5;
					alpha = Math.abs(scrollOffset) / 8;
				}

				if (alphaProgress < 0)
				{
					alphaProgress = 0;
				}

				if (alphaProgress > 100)
				{
					alphaProgress = 100;
				}

				if (alpha > 200)
					alpha = 200;

				// Inverts the value, so a larger scroll fades the effects: 0 gives 255 and 200
				// gives 0, which is then raised to 50.
				alpha = 255 * (200 - alpha) / 200;

				if(alpha < 50)
					alpha = 50;

				if(sunView != null)
					sunView.setImgAlpha(alpha);

				if(snowView != null)
					snowView.setAlpha(alpha);

				// The night view is hidden once alphaProgress reaches 100, that is from offset 500
				// up.
				if(alphaProgress < 100)
				{
					if(nightView != null)
						nightView.setVisibility(View.VISIBLE);
				}
				else
				{
					if(nightView != null)
						nightView.setVisibility(View.GONE);
				}

				if(cloudView != null)
					cloudView.setAlpha(alpha);

				if (scrollCallback != null)
				{
					scrollCallback.onWeatherScrolled(WeatherFragment.this.recyclerView, scrollOffset, 0);
				}

				weatherLayoutBg.setVisibility(View.VISIBLE);
				weatherLayoutBg.getBackground().setAlpha((int) (alphaProgress * 2.55)); // 255 * alphaProgress / 100


				// Finishes a scroll started by scrollToPosition when its target was below the
				// visible range. The flag is cleared first, so the call below can set it again if
				// needed.
				if (pendingScroll)
				{
					pendingScroll = false;
					scrollToPosition(WeatherFragment.this.recyclerView, 1);
				}
			}
		};
		recyclerView.addOnScrollListener(scrollListener);
	}


	/**
	 * Runs LocationSaveTask with cloudId, an empty string and cityId. On success it posts
	 * MSG_CITY_CHANGED, so the handler reloads the page. With a null context it returns and does
	 * not finish the refresh animation.
	 */
	private void refreshWeather(final Context context, final String cloudId, final String cityId)
	{
		if (context == null)
		{
			return;
		}

		new LocationSaveTask(context, false, new LocationSaveTask.Callback()
		{
			@Override
			public void onResult(Boolean success)
			{
				if (success)
				{
					Message msg = Message.obtain();
					Bundle bundle = new Bundle();
					bundle.putString("cityid", cityId);
					msg.setData(bundle);
					msg.what = MSG_CITY_CHANGED;
					handler.sendMessage(msg);
					// Only the page still shown announces its city: the weather screen moves to the announced city.
					if (getUserVisibleHint())
						context.sendBroadcast(new Intent("com.draverix.calendar.weather.action.weather.update").putExtra("cityid", cityId).setPackage(context.getPackageName()));
					// cityWeather is updated here as well, so shouldRefresh sees the new data
					// before the posted message is handled.
					WeatherResponse weather = CityStore.getCityWeather(context, cityId);
					if(weather != null)
					{
						cityWeather = weather;
					}
				}
				// The refresh header is closed on success, on failure and on error alike.
				refresher.finishRefreshing();
			}

			@Override
			public void onError()
			{
				refresher.finishRefreshing();
			}
		}).execute(cloudId, "", cityId);
	}

	@Override
	public void onItemClick(int position)
	{
		// Clicks from the adapter on the first card animate the scroll to the second card.
		if (position == 0)
		{
			scrollState = 0;
			scrollToPosition(recyclerView, 1);
		}
	}


	/**
	 * Each stop checks for null, so this can run before any effect has been shown.
	 */
	public void stopAllEffects()
	{
		stopNightView();
		stopCloudView();
		stopSunView();
		stopSnowView();
		stopMeteors();
		stopStarSky();
		stopCloudAnimation();
	}

	private void stopCloudAnimation()
	{
		if (cloudView != null)
			cloudView.stop();
	}

	private void stopCloudView()
	{
		if(cloudView != null)
			cloudView.stop();
	}


	private void showCloudView()
	{
		Context context = getContext();
		if (context == null)
		{
			return;
		}
		// The cloud view is made once and reused, so the day flag it was built with stays until
		// the fragment's cloud view is replaced.
		if (cloudView == null)
		{
			cloudView = new CloudView(context, isDay, false);
		}
		cloudView.start();

		if (contentLayout != null)
		{
			contentLayout.removeAllViews();
			contentLayout.addView(cloudView);
		}
	}


	private void showOvercastView()
	{
		Context context = getContext();
		if (context == null)
		{
			return;
		}
		if (cloudView == null)
		{
			// As with showCloudView, an existing cloud view is reused, and these flags only apply
			// when none exists yet.
			cloudView = new CloudView(context, false, true);
		}
		cloudView.start();

		if (contentLayout != null)
		{
			contentLayout.removeAllViews();
			contentLayout.addView(cloudView);
		}
	}


	private void startMeteors()
	{
		if (meteorView0 != null)
		{
			meteorView0.start();
		}
		if (meteorView1 != null)
		{
			meteorView1.start();
		}
		if (meteorView2 != null)
		{
			meteorView2.start();
		}
		if (meteorView3 != null)
		{
			meteorView3.start();
		}
	}

	private void stopMeteors()
	{
		if (meteorView0 != null)
		{
			meteorView0.stop();
		}
		if (meteorView1 != null)
		{
			meteorView1.stop();
		}
		if (meteorView2 != null)
		{
			meteorView2.stop();
		}
		if (meteorView3 != null)
		{
			meteorView3.stop();
		}
	}

	private void showStarSky()
	{
		Context context = getContext();
		if (context == null)
		{
			return;
		}
		// A new star sky view is made on each call, and removeAllViews below replaces whichever
		// effect view was in the frame.
		starSkyAnimation = new StarSkyAnimation(context);
		starSkyAnimation.createEffectWithOptions(0, 0xFFFFFFFF, true);

		if (contentLayout != null)
		{
			contentLayout.removeAllViews();
			contentLayout.addView(starSkyAnimation);
		}
	}

	private void showNightView()
	{
		Context context = getContext();
		if (context == null)
		{
			return;
		}
		nightView = new NightView(context);
		nightView.start();

		if (contentLayout != null)
		{
			contentLayout.removeAllViews();
			contentLayout.addView(nightView);
		}
	}

	private void showSunView()
	{
		Context context = getContext();
		if (context == null)
		{
			return;
		}
		sunView = new SunView(context);
		sunView.start();

		if (contentLayout != null)
		{
			contentLayout.removeAllViews();
			contentLayout.addView(sunView);
		}
	}

	private void stopSunView()
	{
		if(snowView != null)
			snowView.stop();
	}

	public void stopNightView()
	{
		if(nightView != null)
			nightView.stop();
	}

	private void showSnowView()
	{
		Context context = getContext();
		if (context == null)
		{
			return;
		}
		snowView = new SnowView(context);
		snowView.start();

		if (contentLayout != null)
		{
			contentLayout.removeAllViews();
			contentLayout.addView(snowView);
		}
	}

	private void stopSnowView()
	{
		if(sunView != null)
			sunView.stop();
	}


	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Drops queued messages, so handleMessage does not run on a destroyed fragment.
		if (handler != null)
		{
			handler.removeCallbacksAndMessages(null);
		}

	}
}
