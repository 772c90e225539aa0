/*
 * Hosts a ViewPager with one WeatherFragment page per stored city, plus a title bar (city name,
 * today's date with lunar text, location icon) and a row of dot indicators. onCreateView chooses
 * the city to open: the "cityid" intent extra, else the first saved id in CityPrefs, else the
 * stored location id unless it is "0". loadCities then rebuilds the cities and fragments lists,
 * which stay index-aligned, and points currentIndex at that city. Page selection, addCity and
 * onCityIdChanged keep currentIndex, the dots and the title in step, while scroll callbacks from
 * the pages fade in the title background.
 */
package com.draverix.calendar.weather.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.draverix.calendar.R;
import com.draverix.calendar.weather.CityManagerActivity;
import com.draverix.calendar.weather.WeatherActivity;
import com.draverix.calendar.weather.WeatherAddCity;

import app.weather.ActivityUtils;
import app.weather.CityStore;
import app.weather.CurrentWeather;
import app.weather.LunarDate;
import app.weather.WeatherResponse;
import app.weather.citylist.FragmentListPagerAdapter;

import android.support.annotation.RequiresApi;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.prefs.CityPrefs;
import app.prefs.LocationPrefs;

import app.calendar.reminder.DateUtils;
import util.StringUtils;

public class WeatherViewPager extends Fragment implements View.OnClickListener, WeatherFragment.WeatherScrollCallback {
    /**
     * The same list instance is handed to the pager adapter in onCreateView, and entry i is the
     * page for cities.get(i).
     */
    public List<Fragment> fragments = new ArrayList<>();
    public LinearLayout pointContainer;
    public ViewPager viewPager;
    public ImageView currentPointView;
    public ImageView[] pointViews;
    /**
     * Index of the shown page in both fragments and cities; read when rebuilding dots and titles.
     */
    public int currentIndex = 0;
    public Handler handler = new Handler();
    public FragmentListPagerAdapter pagerAdapter;
    /**
     * Holds the fragment most recently created by loadCities or addCity, which after loadCities is
     * the last page rather than the one at currentIndex.
     */
    public WeatherFragment currentFragment;
    public int titleAlpha;
    public TextView tipText;

    @BindView(R.id.weather_title_layout) public RelativeLayout weatherTitleLayout;
    @BindView(R.id.city_name) public TextView cityName;
    @BindView(R.id.location_icon) public ImageView locationIcon;
    @BindView(R.id.date) public TextView dateText;
    @BindView(R.id.weather_add_icon) public ImageView weatherAddIcon;
    @BindView(R.id.weather_menu_bt) public ImageView weatherMenuBt;

    /**
     * Id of the city to open; loadCities selects the page whose city id matches it.
     */
    public String cityId;
    public List<WeatherResponse> cities = new ArrayList<>();
    public WeatherResponse currentCity = null;
    public long lunarTime = 0;
    public RelativeLayout cityLayout;
    public LocationPrefs locationHelper;

    public boolean cityAdded = false;

    /**
     * Appends the city and a new page, then jumps to that page when there is more than one city;
     * with a single city currentIndex is left as it was. The pager and title are touched only once
     * they exist, so this can run before onCreateView.
     */
    public void addCity(WeatherResponse city, boolean add) {
        this.currentCity = city;
        this.cityAdded = add;

        if (fragments == null) {
            fragments = new ArrayList<>();
        }

        cities.add(city);
        currentFragment = new WeatherFragment(getActivity(), city);
        currentFragment.setScrollCallback(WeatherViewPager.this);

        fragments.add(currentFragment);
        if(pagerAdapter != null) {
            pagerAdapter.notifyDataSetChanged();
        }

        // Example: with cities growing from 2 to 3, currentIndex becomes 2, the new last page.
        if (cities.size() > 1) {
            currentIndex = cities.size() - 1;
        }

        if(viewPager != null) {
            if (currentIndex < cities.size())
                viewPager.setCurrentItem(currentIndex, false);
        }

        // cityName is non-null only once the views are bound.
        if (cityName != null) {
            updateCityTitle(currentIndex);
        }
        updatePointViews(getActivity());
    }

    public int getCurrentIndex() {
        return currentIndex;
    }


    public WeatherFragment getCurrentFragment() {
        // Returns null rather than throwing when the index is past the end, for example before
        // loadCities has run.
        if(fragments != null && fragments.size() > currentIndex) {
            return (WeatherFragment)fragments.get(currentIndex);
        }
        return null;
    }

    /**
     * Clears and refills cities from CityStore and builds one page per city in the same order.
     * currentIndex becomes the last city whose id equals cityId. With no match it keeps its old
     * value while still in range, and otherwise it resets to 0. If CityPrefs already holds ids,
     * they are then rewritten from the list.
     */
    public void loadCities() {
        if(fragments == null) {
            fragments = new ArrayList<>();
        }

        fragments.clear();

        if(cities == null) {
            cities = new ArrayList<>();
        }

        cities.clear();
        cities.addAll(CityStore.getCities(getActivity()));

        if (cities != null && cities.size() > 0) {
            int size = cities.size();
            for(int i=0; i<size; i++) {
                WeatherResponse response = cities.get(i);
                currentFragment = new WeatherFragment(getActivity(), response);
                currentFragment.setScrollCallback(WeatherViewPager.this);
                fragments.add(currentFragment);

                if (!StringUtils.isEmpty(cityId)) {
                    if (response != null && !StringUtils.isEmpty(response.getCityId())) {
                        if (response.getCityId().equals(cityId)) {
                            currentIndex = i;
                        }
                    }
                }
            }
        }

        if(currentIndex >= cities.size() || currentIndex < 0) {
            currentIndex = 0;
        }

        CityPrefs prefs = new CityPrefs(getActivity());

        if(cities != null && prefs.hasCityIds()) {
            String ids = "";
            // Location cities are skipped and each id is followed by a comma: a location city
            // followed by cities b and c gives "b,c,".
            for (int i = 0; i < cities.size(); i++) {
                if (cities.get(i) != null && !cities.get(i).getIsLocation()) {
                    ids += cities.get(i).getCityId() + ",";
                }
            }

            prefs.saveCityIds(ids);
        }
    }

    /**
     * Needs onCreateView to have run, since viewPager is only assigned there; false skips the
     * scroll animation.
     */
    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
        viewPager.setCurrentItem(currentIndex, false);
    }

    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Refreshes the dots only when the scroll position reports the last page, highlighting
            // that page.
            int count = pointViews.length;
            if (count - 1 == position) {

                for (int i=0; i<count; i++) {
                    pointViews[position].setBackgroundResource(R.drawable.point_black_selected);
                    if (position != i) {
                        pointViews[i].setBackgroundResource(R.drawable.point);
                    }
                }

            }
        }

        @Override
        public void onPageSelected(int position) {
            // Stored before the dots and title are refreshed, since updateCityTitle and later
            // scroll callbacks read it.
            currentIndex = position;
            int count = pointViews.length;
            // Skips the dot refresh when the dot array is shorter than the selected position.
            if(count > position) {
                for (int i=0; i<count; i++) {
                    pointViews[position].setBackgroundResource(R.drawable.point_black_selected);
                    if (position != i) {
                        pointViews[i].setBackgroundResource(R.drawable.point);
                    }
                }
            }
            // 更换标题
            updateCityTitle(currentIndex);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * Rebuilds one dot per fragment and highlights currentIndex. Dot size and margins are raw
     * pixels (10 px square with 5 px on each side), not dp. The array is replaced even when
     * pointContainer is null, so the listeners always see a count that matches fragments.
     */
    private void updatePointViews(Context context) {
        if (pointContainer != null) {
            pointContainer.removeAllViews();
        }

        pointViews = new ImageView[fragments.size()];
        for (int i = 0; i < fragments.size(); i++) {
            currentPointView = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(10, 10);
            params.setMargins(5, 0, 5, 0);
            currentPointView.setLayoutParams(params);
            pointViews[i] = currentPointView;
            if (i == currentIndex) {
                pointViews[i].setBackgroundResource(R.drawable.point_black_selected);
            } else {
                pointViews[i].setBackgroundResource(R.drawable.point);
            }
            if (pointContainer != null) {
                pointContainer.addView(pointViews[i]);
            }
        }
    }


    public WeatherViewPager() {
    }

    /**
     * Stores the city only; the pages are still built from CityStore by loadCities.
     */
    @SuppressLint("ValidFragment")
    public WeatherViewPager(WeatherResponse city) {
        this.currentCity = city;
    }

    public interface CityChangeListener {
        void onChanged(Context context, boolean finishActivity);
    }

    public CityChangeListener cityChangeListener;

    /**
     * Both screens are started through the activity, so their results go to the activity's
     * onActivityResult, not this fragment's.
     */
    @Override
    @OnClick({R.id.city_layout, R.id.weather_menu_bt})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.city_layout:
                Intent intent = new Intent(getActivity(), WeatherAddCity.class);
                ActivityUtils.getActivity(v).startActivityForResult(intent, WeatherAddCity.REQUEST_ADD_CITY);
                ActivityUtils.getActivity(v).overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
                break;
            case R.id.weather_menu_bt:
                Intent cityManagerIntent = new Intent(getActivity(), CityManagerActivity.class);

                getActivity().startActivityForResult(cityManagerIntent, WeatherActivity.REQUEST_POSITION);
                getActivity().overridePendingTransition(R.anim.out_anim, R.anim.enter_anim);
                break;
        }
    }

    @Override
    @RequiresApi(api = 17)
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.weather_viewpage_layout, container, false);
        // Binding must come before any use of the @BindView fields, such as dateText below.
        ButterKnife.bind(this, view);
        LunarDate lunarDate = new LunarDate(Calendar.getInstance());
        dateText.setText(DateUtils.getTodayDate() + " " + DateUtils.getTodayWeekday() + "   " + getActivity().getResources().getString(R.string.lunar_text) + lunarDate.getLunarText());
        viewPager = (ViewPager) view.findViewById(R.id.basePager);
        pointContainer = (LinearLayout) view.findViewById(R.id.viewGroup);

        cityLayout = (RelativeLayout)view.findViewById(R.id.city_layout);

        // This replaces the debouncing listener the binder set on the same view, so taps here
        // reach onClick directly.
        cityLayout.setOnClickListener(this);

        // The title background starts transparent; onWeatherScrolled raises its alpha as pages
        // scroll.
        weatherTitleLayout.getBackground().setAlpha(0);

        if(getActivity().getIntent().hasExtra("cityid") && !StringUtils.isEmpty(getActivity().getIntent().getStringExtra("cityid"))) {
            cityId = getActivity().getIntent().getStringExtra("cityid");
        }

        locationHelper = new LocationPrefs(getActivity());

        if(StringUtils.isEmpty(cityId)) {
            CityPrefs cityPrefs = new CityPrefs(getActivity());
            String cids = cityPrefs.getCityIds();
            if(!StringUtils.isEmpty(cids)) {
                // Takes the first entry of the comma-joined list, so "b,c," gives "b".
                cityId = cids.split(",")[0];
            } else {
                if(locationHelper != null) {
                    String locationCityId = locationHelper.getCityId();
                    if(!StringUtils.isEmpty(locationCityId) && !locationCityId.equals("0")) {
                        cityId = locationCityId;
                    }
                }
            }
        }

        // Runs before the adapter is built, so the adapter starts with the full page list and
        // currentIndex already points at cityId's page.
        loadCities();
        pagerAdapter = new FragmentListPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentIndex, false);
        viewPager.addOnPageChangeListener(new PageChangeListener());

        if(cities != null && cities.size() > currentIndex && cities.get(currentIndex) != null) {
            WeatherResponse response = cities.get(currentIndex);
            if(response != null) {
                String city = "";
                if (response.getIsLocation()) {
                    if (locationHelper == null) {
                        locationHelper = new LocationPrefs(getActivity());
                    }
                    city = locationHelper.getCityName();
                } else {
                    city = response.getCityName();
                }
                cityName.setText(city);
                // Names over 10 characters drop from text size 18 to 13, the same rule
                // updateCityTitle uses.
                if (city.length() > 10) {
                    cityName.setTextSize(13);
                } else {
                    cityName.setTextSize(18);
                }

                CurrentWeather weather = response.getCurrentConditions();
                if(weather != null) {
                    // timeMillis is a string here, and parseLong throws NumberFormatException if
                    // it is not a plain number.
                    lunarTime = Long.parseLong(weather.getTimeMillis());
                }

                // Here the icon follows the response's own location flag, whereas updateCityTitle
                // compares against the stored location city id.
                if(response.getIsLocation()) {
                    locationIcon.setVisibility(View.VISIBLE);
                } else {
                    locationIcon.setVisibility(View.GONE);
                }
            } else {
                locationIcon.setVisibility(View.GONE);
            }
        } else {
            locationIcon.setVisibility(View.GONE);
        }

        tipText = (TextView)view.findViewById(R.id.text);
        tipText.setVisibility(View.GONE);
        // lunarTime stays 0 when there are no current conditions, which leaves the tip empty.
        if(lunarTime == 0) {
            tipText.setText("");
        } else {
            tipText.setText(DateUtils.formatTime(lunarTime));
        }

        updatePointViews(getActivity());

        RelativeLayout shareLayout = (RelativeLayout)view.findViewById(R.id.share_bt);
        shareLayout.setVisibility(View.GONE);
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        return view;
    }

    public void setCityChangeListener(CityChangeListener listener) {
        cityChangeListener = listener;
    }

    @Override
    public void onWeatherLoaded(Context context, WeatherResponse response) {

    }

    @Override
    public void onWeatherScrolled(RecyclerView recyclerView, int dx, int dy) {
        // Converts horizontal scroll distance into title background alpha, one step per 3 px and
        // capped at 255: dx = -450 gives 150, and dx = 900 gives 300, which is capped to 255. The
        // lower clamp matters for dx = Integer.MIN_VALUE, whose Math.abs stays negative.
        titleAlpha = Math.abs(dx) / 3;
        if (titleAlpha < 0) {
            titleAlpha = 0;
        }
        if (titleAlpha > 255) {
            titleAlpha = 255;
        }

        // Re-applies the dot highlight for currentIndex once the views are bound.
        if (dateText != null && pointViews != null) {
            for(int i=0; i<pointViews.length; i++) {
                if(i == currentIndex) {
                    pointViews[i].setBackgroundResource(R.drawable.point_black_selected);
                } else {
                    pointViews[i].setBackgroundResource(R.drawable.point);
                }
            }
        }

        if (weatherTitleLayout != null) {
            weatherTitleLayout.getBackground().setAlpha(titleAlpha);
        }
    }

    /**
     * Only stops the effects of currentFragment; nothing is reloaded here.
     */
    public void refreshWeather() {
        if(currentFragment != null) {
            currentFragment.stopAllEffects();
        }
    }

    public void onCityDataChanged() {

    }

    /**
     * An empty id falls back to the stored location city id unless that is empty or "0", in which
     * case the previous cityId is kept. After reloading, the dots, title and pager follow
     * currentIndex, and viewPager must already exist.
     */
    public void onCityIdChanged(Context context, String cityId) {
        if(StringUtils.isEmpty(cityId)) {
            LocationPrefs locationHelper = new LocationPrefs(context);
            String cids = locationHelper.getCityId();
            if(!StringUtils.isEmpty(cids)) {
                if(!cids.equals("0")) {
                    this.cityId = cids;
                }
            }
        } else {
            this.cityId = cityId;
        }

        loadCities();
        if(pagerAdapter != null) {
            // The adapter receives the list that loadCities just rebuilt.
            pagerAdapter.replaceFragments(fragments);
        }

        if(currentIndex >= cities.size() && cities.size() > 0) {
            currentIndex = cities.size() - 1;
        }

        updatePointViews(context);

        updateCityTitle(currentIndex);

        // The one-argument form lets ViewPager animate the move, unlike the other calls in this
        // class.
        viewPager.setCurrentItem(currentIndex);
    }

    /**
     * An index out of range hides the icon and leaves the name as it was. For a location city the
     * name comes from LocationPrefs rather than from the response.
     */
    private void updateCityTitle(int index) {
        if(cities == null || cities.size() <= index) {
            locationIcon.setVisibility(View.GONE);
        } else {
            WeatherResponse response = cities.get(index);
            if(response != null) {
                // 判断是否是定位城市
                String city = "";
                if (response.getIsLocation()) {
                    if (locationHelper == null) {
                        locationHelper = new LocationPrefs(getActivity());
                    }
                    city = locationHelper.getCityName();
                } else {
                    city = response.getCityName();
                }
                cityName.setText(city);
                if (city.length() > 10) {
                    cityName.setTextSize(13);
                } else {
                    cityName.setTextSize(18);
                }

                LocationPrefs locationHelper = new LocationPrefs(getActivity());

                // For check current location
                if(locationHelper.getCityId().equals(response.getCityId())) {
                    locationIcon.setVisibility(View.VISIBLE);
                } else {
                    locationIcon.setVisibility(View.GONE);
                }
            } else {
                locationIcon.setVisibility(View.GONE);
            }
        }
    }
}
