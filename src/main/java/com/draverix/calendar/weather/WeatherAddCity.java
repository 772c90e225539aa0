/*
 * Lets the user choose a city to add and returns it to the caller with
 * setResult(RESULT_CITY_SELECTED), carrying "city", "cityid", "isLocation" and an empty
 * "province". Choices come from a grid of hot cities, from a search list shown once text is typed,
 * or from device location through LocationHelper2. On create a background thread loads the
 * hot-city JSON, from the network when available and otherwise from the built-in string. It parses
 * that JSON into fresh lists and posts MSG_CITY_LIST_LOADED, on which messageHandler rebuilds the
 * views from those lists. Location results also arrive at messageHandler, which reads the located
 * city from LocationPrefs. Cities picked by hand are refused once CityStore's limit is reached;
 * located cities skip that check.
 */
package com.draverix.calendar.weather;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.mobstat.StatService;
import com.draverix.calendar.R;

import app.weather.citylist.HotCityAdapter;
import app.weather.citylist.CitySearchAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.weather.LocationHelper2;
import app.weather.CityStore;
import display.ScreenUtils;

import app.prefs.CalendarPrefs;

import org.json.JSONArray;
import org.json.JSONObject;

import util.NetworkUtils;
import util.HttpClient;
import util.StringUtils;

import app.feedback.StatusBarUtils;

import app.prefs.LocationPrefs;
import app.calendar.net.UrlConfig;

public class WeatherAddCity extends AppCompatActivity {

    /**
     * Matches the requestPermissions call in the grid listener; onRequestPermissionsResult checks
     * it before locating.
     */
    public static final int PERMISSION_REQUEST_CODE = 123;
    @BindView(R.id.permission_dialog)
    public LinearLayout permissionDialog;
    public EditText queryEditText;
    public TextView hotCityText;
    public ImageView clearButton;
    public GridView cityGridView;
    public ListView cityListView;
    public HotCityAdapter hotCityAdapter;
    public CitySearchAdapter searchCityAdapter;
    public LocationPrefs locationHelper;
    public CalendarPrefs calendarPrefs;

    /**
     * Built-in hot-city list: a JSON array of objects with "cityid" and "city" strings.
     * fetchCityList overwrites it with the network response when online.
     */
    public String cityJson = "[{\"cityid\":\"1000\",\"city\":\"东莞\"}," +
            "{\"cityid\":\"104\",\"city\":\"大连\"},{\"cityid\":\"1045\",\"city\":\"南京\"},{\"cityid\":\"1061\",\"city\":\"无锡\"},{\"cityid\":\"1084\",\"city\":\"常州\"},{\"cityid\":\"1093\",\"city\":\"苏州\"},{\"cityid\":\"1185\",\"city\":\"杭州\"},{\"cityid\":\"1208\",\"city\":\"宁波\"},{\"cityid\":\"1286\",\"city\":\"南昌\"},{\"cityid\":\"1399\",\"city\":\"济南\"},{\"cityid\":\"1407\",\"city\":\"青岛\"},{\"cityid\":\"1547\",\"city\":\"合肥\"},{\"cityid\":\"1654\",\"city\":\"福州\"},{\"cityid\":\"1665\",\"city\":\"厦门\"},{\"cityid\":\"1742\",\"city\":\"石家庄\"},{\"cityid\":\"182\",\"city\":\"长春\"},{\"cityid\":\"1909\",\"city\":\"太原\"},{\"cityid\":\"2\",\"city\":\"北京\"},{\"cityid\":\"2182\",\"city\":\"西安\"},{\"cityid\":\"2331\",\"city\":\"兰州\"},{\"cityid\":\"24\",\"city\":\"天津\"},{\"cityid\":\"2440\",\"city\":\"西宁\"},{\"cityid\":\"250\",\"city\":\"哈尔滨\"},{\"cityid\":\"2635\",\"city\":\"成都\"},{\"cityid\":\"2827\",\"city\":\"昆明\"},{\"cityid\":\"284739\",\"city\":\"银川\"},{\"cityid\":\"2982\",\"city\":\"贵阳\"},{\"cityid\":\"3084\",\"city\":\"拉萨\"},{\"cityid\":\"3173\",\"city\":\"香港\"},{\"cityid\":\"3176\",\"city\":\"澳门\"},{\"cityid\":\"3179\",\"city\":\"台北\"},{\"cityid\":\"379\",\"city\":\"郑州\"},{\"cityid\":\"39\",\"city\":\"上海\"},{\"cityid\":\"52\",\"city\":\"重庆\"},{\"cityid\":\"537\",\"city\":\"武汉\"},{\"cityid\":\"650\",\"city\":\"长沙\"},{\"cityid\":\"776\",\"city\":\"南宁\"},{\"cityid\":\"886\",\"city\":\"广州\"},{\"cityid\":\"892\",\"city\":\"深圳\"},{\"cityid\":\"900\",\"city\":\"汕头\"},{\"cityid\":\"917\",\"city\":\"佛山\"},{\"cityid\":\"94\",\"city\":\"沈阳\"}]";
    /**
     * Replaced whole by parseCityJson on the worker thread and read on the UI thread; volatile
     * makes the new list references visible there. Both stay empty until a parse completes.
     */
    public volatile List<String> cityNames = new ArrayList<>();
    public volatile List<String> cityIds = new ArrayList<>();
    public boolean isFirstIn = false;
    public boolean isLocating = false;
    public boolean isLocated = false;

    /**
     * Sent when the city-list thread ends.
     */
    public static final int MSG_CITY_LIST_LOADED = 4;
    /**
     * Custom codes shared with WeatherActivity.onActivityResult, which treats REQUEST_CITY_EDIT
     * and REQUEST_ADD_CITY alike and acts only on RESULT_CITY_SELECTED.
     */
    public static final int REQUEST_CITY_EDIT = 11;
    public static final int RESULT_CITY_SELECTED = 12;
    public static final int REQUEST_ADD_CITY = 13;
    public static final String EXTRA_IS_FIRST_IN = "is_first_in";

    /**
     * Set on cityListView, so it handles taps on search results and reads them from
     * CitySearchAdapter.
     */
    public AdapterView.OnItemClickListener hotCityClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            // Without a network the tap is ignored apart from a toast.
            if (!NetworkUtils.isNetworkAvailable(WeatherAddCity.this)) {
                Toast.makeText(WeatherAddCity.this, R.string.searching_calendar_apply_failed, Toast.LENGTH_SHORT).show();
                return;
            }
            CitySearchAdapter cityListAdapter = (CitySearchAdapter)cityListView.getAdapter();
            String cityName = cityListAdapter.getCityName(position);
            String cityId = cityListAdapter.getCityId(position);
            // Only the text before a "  -  " separator is kept, so "A  -  B" yields "A". A name
            // without the separator comes back whole.
            String[] cityName_ = cityName.split("  -  ");

            // finishWithCity may refuse at the city limit and return without finishing; the
            // keyboard is hidden and the event logged either way.
            finishWithCity(cityName_[0], cityId, false);
            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(queryEditText.getWindowToken(), 0);
            StatService.onEvent(WeatherAddCity.this, "WeatherAddCity", "搜索城市：" + cityName_[0], 1);
        }
    };

    public AdapterView.OnItemClickListener gridItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            HotCityAdapter hotCityAdapter = (HotCityAdapter)cityGridView.getAdapter();
            if (!NetworkUtils.isNetworkAvailable(WeatherAddCity.this)) {
                Toast.makeText(WeatherAddCity.this, R.string.searching_calendar_apply_failed, Toast.LENGTH_SHORT).show();
                return;
            }
            // Entries the adapter marks as checked ignore taps.
            if (!hotCityAdapter.isChecked(position)) {
                String cityName = hotCityAdapter.getName(position);
                String cityId = hotCityAdapter.getCode(position);
                LocationPrefs locationHelper = new LocationPrefs(WeatherAddCity.this);
                // The locate cell is recognised by its text, the same string that parseCityJson
                // put first in both lists.
                if (cityName != null && cityName.equals(getString(R.string.locate))) {
                    if (ContextCompat.checkSelfPermission(WeatherAddCity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        // Without the permission, the in-page dialog is shown if preferences allow
                        // it, otherwise a toast. The permission is then requested, and locating
                        // starts from onRequestPermissionsResult once it is granted.
                        if (calendarPrefs != null && calendarPrefs.isLocationPermissionShow()) {
                            permissionDialog.setVisibility(View.VISIBLE);
                        } else {
                            Toast.makeText(WeatherAddCity.this, "请检查定位权限是否打开", Toast.LENGTH_LONG).show();
                        }
                        ActivityCompat.requestPermissions(WeatherAddCity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSION_REQUEST_CODE);
                    } else {
                        // With the permission already held, locating starts now and reports to
                        // messageHandler.
                        new LocationHelper2(WeatherAddCity.this, messageHandler).startLocation(WeatherAddCity.this);
                    }
                } else {
                    isLocated = false;
                    // A hand-picked city goes through the limit check in finishWithCity.
                    finishWithCity(cityName, cityId, false);
                    StatService.onEvent(WeatherAddCity.this, "WeatherAddCity", "热门城市：" + cityName, 1);
                }
            }
        }
    };

    /**
     * Created while the activity is constructed on the main thread, so the no-argument Handler
     * uses the main looper. Location results and the worker thread's message therefore run on the
     * UI thread.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch(message.what) {
                // A changed and an unchanged location both count as success. The city is read back
                // from LocationPrefs and returned only if its id is non-empty, with isLocation
                // true so the limit check is skipped.
                case LocationHelper2.RESULT_CHANGED:
                case LocationHelper2.RESULT_UNCHANGED:
                    Toast.makeText(WeatherAddCity.this, getString(R.string.weather_location_ok), Toast.LENGTH_LONG).show();
                    LocationPrefs l = new LocationPrefs(WeatherAddCity.this);
                    String cityName = l.getCityName();
                    String cityId = l.getCityId();
                    if (!StringUtils.isEmpty(cityId)) {
                        isLocated = true;
                        finishWithCity(cityName, cityId, true);
                        StatService.onEvent(WeatherAddCity.this, "WeatherAddCity", "热门城市定位：" + cityName, 1);
                    }
                    break;
                case LocationHelper2.RESULT_FAILED:
                    Toast.makeText(WeatherAddCity.this, getString(R.string.weather_location_error), Toast.LENGTH_SHORT).show();
                    break;
                // An empty id list means the load or parse failed or the JSON was empty, since a
                // completed non-empty parse always adds the locate entry. Otherwise the views are
                // rebuilt so the grid adapter gets the new lists.
                case MSG_CITY_LIST_LOADED:
                    if (cityIds.size() == 0) {
                        Toast.makeText(WeatherAddCity.this, getString(R.string.please_check_network_status), Toast.LENGTH_LONG).show();
                    } else {
                        initViews();
                    }
                    break;
            }

            super.handleMessage(message);
        }
    };

    public TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String filterText = s.toString();
            applySearchFilter(filterText);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setStatusBarColor(this, 0, true);
        setContentView(R.layout.weather_manager_add_city);
        ButterKnife.bind(this);
        // Must exist before the grid listener calls isLocationPermissionShow, although that
        // listener also tolerates null.
        calendarPrefs = new CalendarPrefs(this);
        Intent in = getIntent();
        if (in.hasExtra(EXTRA_IS_FIRST_IN)) {
            isFirstIn = in.getBooleanExtra(EXTRA_IS_FIRST_IN, false);
        }
        ScreenUtils.init(this);
        // Runs asynchronously, so the initViews call below shows the lists as they are now,
        // usually empty; the handler calls initViews again once loading ends.
        fetchCityList();
        locationHelper = new LocationPrefs(this);
        initViews();
        setupBackButton();
    }

    private void setupBackButton() {
        TextView back = (TextView) findViewById(R.id.title_left_button);
        back.setBackgroundResource(R.drawable.back_black_bt);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Called from onCreate and again from messageHandler. Each call builds new adapters from the
     * current cityNames and cityIds and sets the listeners again.
     */
    private void initViews() {
        queryEditText = (EditText) findViewById(R.id.query_edittext);
        queryEditText.addTextChangedListener(searchTextWatcher);
        queryEditText.setTextColor(Color.WHITE);
        hotCityText = (TextView) findViewById(R.id.hot_city_text);
        clearButton = (ImageView) findViewById(R.id.deleted);
        clearButton.setVisibility(View.GONE);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                queryEditText.setText("");
            }
        });
        if (queryEditText.getText().toString() == null || queryEditText.getText().toString().equals("")) {
            clearButton.setVisibility(View.GONE);
        }

        searchCityAdapter = new CitySearchAdapter(this);
        cityListView = (ListView) findViewById(R.id.city_list);
        cityListView.setOnItemClickListener(hotCityClickListener);
        // The adapter gets the list objects that are current at this moment; a later replacement
        // is only seen after another initViews.
        hotCityAdapter = new HotCityAdapter(this, cityNames, cityIds, isLocating);
        cityGridView = (GridView) findViewById(R.id.gridview);
        cityGridView.setAdapter(hotCityAdapter);
        cityGridView.setOnItemClickListener(gridItemClickListener);
        TextView v = (TextView) findViewById(R.id.location_city);
        LocationPrefs locationHelper;
        locationHelper = new LocationPrefs(this);
        String str = "";
        // Shows the label followed by the stored current city, or nothing after it when none is
        // stored.
        if (!StringUtils.isEmpty(locationHelper.getCurrentCity())){
        str = locationHelper.getCurrentCity();
        }
        v.setText(getString(R.string.current_city_text) + "  " + str);
    }

    private void finishWithCity(String cityName, String cityId, Boolean isLocation) {
        // Only non-location picks are checked against CityStore's limit; on refusal the activity
        // stays open.
        if (!isLocation) {
            boolean isUpToSix = CityStore.isCityLimitReached(this);
            if (isUpToSix) {
                Toast.makeText(this, R.string.weather_cityadd_error_2, Toast.LENGTH_SHORT).show();
                return;
            }
        }

        Intent intent = new Intent();
        intent.putExtra("province", "");
        intent.putExtra("city", cityName);
        intent.putExtra("cityid", cityId);
        intent.putExtra("isLocation", isLocation);
        // WeatherActivity looks for RESULT_CITY_SELECTED here, not RESULT_OK. The back button
        // finishes without a result, which the caller ignores.
        this.setResult(RESULT_CITY_SELECTED, intent);
        finish();
    }
    private void applySearchFilter(String text) {
        // Empty text brings back the hot-city grid; any other text runs a search and shows the
        // result list in its place.
        if(text.length() == 0) {
            this.hotCityText.setText(this.getString(R.string.hot_cities));
            this.clearButton.setVisibility(View.GONE);
            this.cityGridView.setAdapter(this.hotCityAdapter);
            this.cityListView.setVisibility(View.GONE);
            this.cityGridView.setVisibility(View.VISIBLE);
        } else {
            this.hotCityText.setText("");
            this.clearButton.setVisibility(View.GONE);
            this.searchCityAdapter.search(text);
            this.cityListView.setAdapter(this.searchCityAdapter);
            this.cityListView.setVisibility(View.VISIBLE);
            this.cityGridView.setVisibility(View.GONE);
            // When the "weathercity_tmp" database file is absent and there is no network, the user
            // is told to check the network; the search still runs.
            String dbPath = this.getApplicationContext().getDatabasePath("weathercity_tmp").getPath();
            File dbFile = new File(dbPath);
            if(!dbFile.isFile() && !NetworkUtils.isNetworkAvailable(this)) {
                Toast.makeText(this, R.string.please_check_network_status, Toast.LENGTH_LONG).show();
            }
        }
    }

    //城市列表
    public void fetchCityList() {
        // The network fetch and the parsing run off the UI thread; their results reach it only
        // through the message.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (NetworkUtils.isNetworkAvailable(WeatherAddCity.this)) {
                        // Online, the response replaces the built-in JSON before parsing; offline,
                        // the built-in list is parsed.
                        cityJson= HttpClient.get(UrlConfig.mojiHotCitysUrl);
                    }
                    parseCityJson(cityJson);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Message message = new Message();
                message.what = MSG_CITY_LIST_LOADED;
                messageHandler.sendMessage(message);
            }
        });
        thread.start();
    }

    //解析城市列表
    public void parseCityJson(String json) throws Exception {
        // Empty json leaves both lists empty. Each item must carry "city" and "cityid"; otherwise
        // getString throws and the lists read so far are not handed on. New lists are filled and
        // handed on once complete, so an adapter never reads lists still being filled.
        List<String> cityNames = new ArrayList<>();
        List<String> cityIds = new ArrayList<>();
        if(!StringUtils.isEmpty(json)) {
            JSONArray array = new JSONArray(json.toString());
            // The locate entry goes first in both lists, so the grid shows it at position 0; the
            // 42 built-in cities become 43 entries.
            cityNames.add(this.getString(R.string.locate));
            cityIds.add(this.getString(R.string.locate));
            int length = array.length();

            for(int i = 0; i < length; ++i) {
                JSONObject item = array.getJSONObject(i);
                String city = item.getString("city");
                String cityId = item.getString("cityid");
                cityNames.add(city);
                cityIds.add(cityId);
            }
        }
        this.cityIds = cityIds;
        this.cityNames = cityNames;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end use the same name so the stats service can pair them.
        StatService.onPageStart(this, "添加页");
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "添加页");
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks the current permission state rather than grantResults; a denial leads to nothing
        // more.
        if (requestCode == PERMISSION_REQUEST_CODE && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            new LocationHelper2(this, messageHandler).startLocation(this);
        }
    }
}
