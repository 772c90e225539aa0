/*
 * Hosts the weather screen: a pager fragment of city forecasts in the content frame and a
 * navigation drawer listing saved cities. On create it checks the launch intent, and may open the
 * add-city screen for a result. It then shows the pager and registers a receiver whose broadcasts
 * update the pager and the drawer. The drawer reports edit-mode changes, which resize it, and city
 * taps, which move the pager. Add-city results are saved to CityStore and then appended to the
 * pager, or used to build a new one; the receiver is unregistered in onDestroy.
 */
package com.draverix.calendar.weather;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import butterknife.ButterKnife;

import com.draverix.calendar.R;
import com.draverix.calendar.weather.view.DrawerLayout;
import com.draverix.calendar.weather.view.NavigationMenu;
import com.draverix.calendar.weather.view.WeatherViewPager;

import app.feedback.StatusBarUtils;
import util.StringUtils;
import app.weather.CityStore;
import app.weather.WeatherResponse;

/**
 * 天气主页
 */

public class WeatherActivity extends AppCompatActivity implements NavigationMenu.EditModeListener, NavigationMenu.CitySelectListener, View.OnClickListener {

    public DrawerLayout drawerLayout;
    /**
     * The menu's own LayoutParams object, changed in place by onEditModeChanged so the drawer
     * width follows edit mode.
     */
    public ViewGroup.LayoutParams drawerParams;
    /**
     * Screen size in pixels, read once in initViews; onEditModeChanged relies on these, so it
     * assumes initViews has already run.
     */
    public int screenWidth;
    public int screenHeight;

    /**
     * Created with the activity, so onDestroy unregisters the same instance that initViews
     * registered.
     */
    public WeatherActionReceiver actionReceiver = new WeatherActionReceiver();
    public static final String ACTION_GLOBAL_ACTIONS = "globalactions";
    public static final String ACTION_RECENT_APPS = "recentapps";
    public static final String REASON_HOME_KEY = "homekey";
    public static final String REASON_ASSIST = "assist";
    public static final String EXTRA_REASON = "reason";
    /**
     * Request code whose OK result carries a "position" extra selecting the pager page.
     */
    public static final int REQUEST_POSITION = 5;
    public WeatherViewPager weatherPager;
    //是否带有非空城市参数进入；isFromNotify：是否从通知栏或桌面Widget进入
    public boolean hasCityExtra = false, isFromNotify = false;

    /**
     * Pixels per dp, used to turn the 64dp drawer margin into pixels.
     */
    public float density;
    public NavigationMenu navigationMenu;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtils.setStatusBarColor(this, 0, true);
        // The layout must be set before ButterKnife binds and before initViews looks up views by
        // id.
        setContentView(R.layout.weather_layout);
        ButterKnife.bind(this);
        initViews();
    }

    private void initViews() {
        density = getResources().getDisplayMetrics().density;
        drawerLayout = (DrawerLayout) findViewById(R.id.activity_na);
        drawerLayout.setScrimColor(Color.TRANSPARENT);  //抽屉界面显示时阴影透明
        navigationMenu = (NavigationMenu) findViewById(R.id.navigation_menu);
        navigationMenu.bind(drawerLayout, this, this);
        drawerParams = navigationMenu.getLayoutParams();

        //当前是否有定位到的城市
        Intent in = getIntent();
        // The launch extras pick at most one branch. A non-empty "city" only marks hasCityExtra. A
        // true "location_fail", or a "cityid" extra that is present but empty, opens the add-city
        // screen at once; its result arrives in onActivityResult as REQUEST_ADD_CITY.
        if (in.hasExtra("city") && !StringUtils.isEmpty(in.getStringExtra("city"))) {
            hasCityExtra = true;
        } else if (in.hasExtra("location_fail") && in.getBooleanExtra("location_fail", false)) {
            hasCityExtra = false;
            Intent intent = new Intent(WeatherActivity.this, WeatherAddCity.class);
            startActivityForResult(intent, WeatherAddCity.REQUEST_ADD_CITY);
        } else if (in.hasExtra("cityid") && StringUtils.isEmpty(in.getStringExtra("cityid"))) {
            Intent intent = new Intent(WeatherActivity.this, WeatherAddCity.class);
            startActivityForResult(intent, WeatherAddCity.REQUEST_ADD_CITY);
        }
        //判断是否通过通知栏或桌面Widget进入
        if (in.hasExtra("isFromNotify") || in.hasExtra("isFromWidget")) {
            isFromNotify = true;
        }

        // The pager is shown even when the add-city screen was started above, so it already exists
        // when that result arrives and the city is appended instead of a new pager being built.
        weatherPager = new WeatherViewPager();
        showFragment(weatherPager);
        WindowManager wm = this.getWindowManager();
        screenWidth = wm.getDefaultDisplay().getWidth();
        screenHeight = wm.getDefaultDisplay().getHeight();

        IntentFilter actionFilter = new IntentFilter();    // 创建IntentFilter对象
        actionFilter.addAction("com.draverix.calendar.weather.action.delete.sequence");
        actionFilter.addAction("com.draverix.calendar.weather.action.location.success");
        actionFilter.addAction("com.draverix.calendar.weather.action.weather.update");
        actionFilter.addAction("com.draverix.calendar.weather.action.all.weather.update");
        actionFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        actionFilter.addAction("com.draverix.calendar.scrolled.alpha");
        actionFilter.addAction("com.draverix.calendar.has.danmu");
        actionFilter.addAction("com.draverix.calendar.get.share.img");
        // Registered for the activity's whole life and paired with unregisterReceiver in
        // onDestroy.
        registerReceiver(actionReceiver, actionFilter);
    }

    private void showFragment(Fragment f) {
        try {
            // replace swaps out any fragment already in content_frame, so the add-city path can
            // install a fresh pager. commit throws IllegalStateException once state has been
            // saved; that is caught here and leaves the old content.
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, f).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEditModeChanged(boolean isEditing) {
        // Editing makes the drawer the full screen width. Otherwise it leaves a 64dp strip: a 1080
        // px screen at density 2.0 gives 1080 - 128 = 952 px. Height is the full screen in both
        // cases.
        if (isEditing) {
            drawerLayout.setDrawerLockMode(1);
            drawerParams.width = screenWidth;
        } else {
            drawerLayout.setDrawerLockMode(0);
            drawerParams.width = screenWidth - (int) (64 * density);
        }
        drawerParams.height = screenHeight;
    }

    @Override
    public void onCitySelected(int itemIndex) {
        if (weatherPager != null) {
            // The drawer's item position is passed through unchanged as the page index.
            weatherPager.setCurrentIndex(itemIndex);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_POSITION:
                if (resultCode == RESULT_OK) {
                    // Falls back to page 0 when the extra is missing.
                    int currentPosition = data.getIntExtra("position", 0);
                    if (weatherPager != null) {
                        weatherPager.setCurrentIndex(currentPosition);
                    }
                }
                break;
            // Edit and add requests are handled alike. Only the custom RESULT_CITY_SELECTED
            // counts, so a back press (RESULT_CANCELED) changes nothing.
            case WeatherAddCity.REQUEST_CITY_EDIT:
            case WeatherAddCity.REQUEST_ADD_CITY:
                if (resultCode == WeatherAddCity.RESULT_CITY_SELECTED) {
                    String selectedCityName = data.getStringExtra("city");
                    String cityId = data.getStringExtra("cityid");
                    boolean isLocation = data.getBooleanExtra("isLocation", false);
                    // WeatherAddCity never puts "hasLocation" into its result, so this reads false
                    // for its results.
                    boolean hasLocation = data.getBooleanExtra("hasLocation", false);
                    CityStore cityStore = new CityStore(this);
                    WeatherResponse weatherResponse = new WeatherResponse();   //临时空数据，用于setpage
                    weatherResponse.setCityName(selectedCityName);
                    weatherResponse.setCityId(cityId);
                    weatherResponse.setCurrentDateTime(System.currentTimeMillis());
                    if (isLocation) {
                        weatherResponse.setIsLocation(Boolean.TRUE);
                    } else {
                        weatherResponse.setIsLocation(Boolean.FALSE);
                    }
                    // The city is saved before the drawer refreshes, so refreshCities sees it; the
                    // pager then receives the same placeholder object.
                    cityStore.addCity(weatherResponse);
                    navigationMenu.refreshCities(this);
                    if (weatherPager != null) {
                        weatherPager.addCity(weatherResponse, hasLocation);
                    } else {
                        // Reached only when no pager exists; the new pager starts from this city.
                        weatherPager = new WeatherViewPager(weatherResponse);
                        showFragment(weatherPager);
                    }
                }
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (actionReceiver != null) {
            unregisterReceiver(actionReceiver);
        }
    }

    /**
     * Passes city changes, home-key presses and share requests on to the pager, skipped while the
     * pager is null. City changes also reload the drawer's city list.
     */
    public class WeatherActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Both actions carry the affected "cityid". The drawer is refreshed even when the
            // pager is null.
            if (action.equals("com.draverix.calendar.weather.action.delete.sequence") || action.equals("com.draverix.calendar.weather.action.weather.update")) {
                String cityId = intent.getStringExtra("cityid");
                if (weatherPager != null) {
                    weatherPager.onCityIdChanged(context, cityId);
                }
                navigationMenu.refreshCities(context);
            } else if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                // The system puts a "reason" extra on this broadcast. Only "homekey" and
                // "recentapps" refresh the weather, so leaving through those keys reloads data.
                String reason = intent.getStringExtra(EXTRA_REASON);
                if (reason != null) {
                    boolean is1 = reason.equals(REASON_HOME_KEY);
                    boolean is2 = reason.equals(ACTION_RECENT_APPS);
                    if (is2 | is1) {
                        if (weatherPager != null) {
                            weatherPager.refreshWeather();
                        }
                    }
                }
            } else if (action.equals("com.draverix.calendar.get.share.img")) {
                // get.share.img maps to onCityDataChanged; no extras are read.
                if (weatherPager != null) {
                    weatherPager.onCityDataChanged();
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

        }
    }
}
