/*
 * Gets a one-shot device location from the com.baidu.location client, resolves it to a city id
 * over HTTP and stores the result in LocationPrefs. startLocation sets up the client and a
 * listener. That listener rejects unusable fixes and fills the shared fields, then starts a worker
 * thread that strips administrative suffixes, queries UrlConfig.mojiCityIdUrl and compares the
 * returned id with the cached one. The outcome goes to the caller's Handler as MSG_CACHED,
 * MSG_UPDATED or MSG_FAILED. stopLocation ends listening early.
 */
package app.weather;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;

import java.util.List;

import org.json.JSONObject;

import app.calendar.net.UrlConfig;
import app.prefs.CityPrefs;
import app.prefs.LocationPrefs;
import util.HttpClient;
import util.StringUtils;

public class LocationHelper {
    /**
     * what codes on the Handler: MSG_UPDATED means a new city id was saved, MSG_FAILED means no
     * usable result, and MSG_CACHED means the resolved id equals the one already stored.
     */
    public static final int MSG_UPDATED = 1;
    public static final int MSG_FAILED = 2;
    public static final int MSG_CACHED = 3;

    public final Context context;
    public LocationClient locationClient = null;
    public final Handler handler;
    /**
     * Reset to false on every start and set to true on a null fix or once a fix passes the
     * coordinate check; a caller can poll it to tell whether a callback was accepted.
     */
    public boolean located = false;
    public float latitude;
    public float longitude;
    /**
     * These fields are written by the location callback and then read and rewritten by the worker
     * thread, so they hold the latest fix only until the next start replaces them.
     */
    public String poiName;
    public String city;
    public String district;
    public String province;
    public String cityId;
    public String cityName;
    public String cityFull;
    public String street;

    public LocationHelper(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    /**
     * The context parameter shadows the field; the client is built from its application context,
     * while the worker later uses the field when it opens preferences. Each call creates a fresh
     * client without stopping the earlier one.
     */
    public void startLocation(final Context context) {
        located = false;
        try {
            locationClient = new LocationClient(context.getApplicationContext());
            locationClient.registerLocationListener(new BDAbstractLocationListener() {
                @Override
                public void onReceiveLocation(BDLocation bdLocation) {
                    // A null fix counts as finished: failure is reported and execution falls
                    // through to stop the client below.
                    if (bdLocation == null) {
                        Message msg = new Message();
                        msg.what = MSG_FAILED;
                        handler.sendMessage(msg);
                        located = true;
                    } else {
                        latitude = (float) bdLocation.getLatitude();
                        longitude = (float) bdLocation.getLongitude();
                        // Float.toString switches to exponent form for magnitudes below 0.001, so
                        // 0.0005 gives "5.0E-4"; together with the exact 0,0 check this drops
                        // near-zero coordinates. Returning here skips the stop call, so the client
                        // keeps running and a later fix gets another chance.
                        String locType = String.valueOf(latitude);

                        if ((!StringUtils.isEmpty(locType) && locType.contains("E")) || (latitude == 0 && longitude == 0)) {
                            // 定位结果无效，直接返回
                            return;
                        }
                        located = true;
                        district = bdLocation.getDistrict();
                        city = bdLocation.getCity();
                        cityFull = bdLocation.getCity();
                        province = bdLocation.getProvince();
                        street = bdLocation.getStreet();
                        // The POI name comes from the POI region if there is one; otherwise it
                        // falls back to the first entry of the POI list, and it stays null if both
                        // are missing. A value from an earlier fix is not cleared, so it can carry
                        // over.
                        if (bdLocation.getPoiRegion() != null) {
                            poiName = bdLocation.getPoiRegion().getName();
                        }
                        List<Poi> pois = bdLocation.getPoiList();
                        if (StringUtils.isEmpty(poiName)) {
                            if (pois != null && pois.size() > 0) {
                                poiName = pois.get(0).getName();
                            }
                        }
                        // The HTTP lookup needs both city and province; without them the callback
                        // returns and the client keeps running for another fix.
                        if (!StringUtils.isEmpty(city) && !StringUtils.isEmpty(province)) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Suffixes are removed before building the query, for
                                        // example a province "广东省" becomes "广东" and "北京市" becomes
                                        // "北京". cityFull was copied before this, so it keeps the
                                        // unstripped city name.
                                        if (province != null && province.contains("省")) {
                                            province = province.replace("省", "");
                                        }
                                        if (province != null && province.contains("市")) {
                                            province = province.replace("市", "");
                                        }
                                        if (city != null && city.contains("市")) {
                                            city = city.replace("市", "");
                                        }
                                        // The query values are concatenated without URL encoding,
                                        // so the district, city and province reach the server
                                        // exactly as the location client returned them.
                                        String str = HttpClient.get(UrlConfig.mojiCityIdUrl
                                                + "district=" + district + "&city=" + city + "&province=" + province);
                                        if (str != null) {
                                            JSONObject json = new JSONObject(str.toString());
                                            String resultMsg = json.optString("msg");
                                            String code = "OK";
                                            // Only a "msg" of exactly "OK" counts as success; any
                                            // other value, a null body or any exception sends
                                            // MSG_FAILED. A success with an empty cityId sends no
                                            // message at all.
                                            if (code.equals(resultMsg)) {
                                                JSONObject object = json.getJSONObject("data");
                                                cityId = object.optString("cityId", "");
                                                cityName = object.optString("name", null);
                                                if (!StringUtils.isEmpty(cityId)) {
                                                    // 拼接显示的城市名
                                                    if (!StringUtils.isEmpty(district)) {
                                                        cityName = district;
                                                    } else {
                                                        cityName = city;
                                                    }
                                                    if (!StringUtils.isEmpty(poiName)) {
                                                        cityName = cityName + poiName;
                                                    } else {
                                                        if (!StringUtils.isEmpty(street)) {
                                                            cityName = cityName + street;
                                                        }
                                                    }
                                                    LocationPrefs preferences = new LocationPrefs(context);
                                                    // Same id as stored: the name, coordinates, full
                                                    // city and province are refreshed and MSG_CACHED is
                                                    // sent without oldCityID or hasLocation, then the
                                                    // thread returns.
                                                    if (preferences.getCityId().equals(cityId)) {
                                                        // 缓存起来
                                                        preferences.setCityId(cityId);
                                                        preferences.setCityName(cityName);
                                                        preferences.setFullCity(cityFull);
                                                        preferences.setProvince(province);
                                                        preferences.setLatitude(latitude);
                                                        preferences.setLongitude(longitude);

                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("cityid", cityId);
                                                        bundle.putString("city", cityName);
                                                        bundle.putBoolean("isLocation", true);
                                                        Message msg = new Message();
                                                        msg.setData(bundle);
                                                        msg.what = MSG_CACHED;
                                                        handler.sendMessage(msg);
                                                        return;
                                                    }

                                                    // The old id must be read before setCityId below
                                                    // overwrites it; both the hasLocation check and the
                                                    // selected-city check depend on it.
                                                    String oldCityId = preferences.getCityId();
                                                    //判断数据库的定位城市是否是0
                                                    Bundle bundle = new Bundle();
                                                    // A stored id of "0" is the marker that no location
                                                    // city was saved before, so the receiver gets
                                                    // hasLocation false.
                                                    if (!preferences.getCityId().equals("0")) {
                                                        bundle.putBoolean("hasLocation", true);
                                                    } else {
                                                        bundle.putBoolean("hasLocation", false);
                                                    }
                                                    // 当前选中的城市是旧的定位城市时，改为新的定位城市；不相等则什么都不做
                                                    CityPrefs cityPreferences = new CityPrefs(context);
                                                    String id = cityPreferences.getSelectedCityId();
                                                    if (!StringUtils.isEmpty(id)) {
                                                        // The user's selected city follows the location only
                                                        // when it was the old location city; a city the user
                                                        // picked by hand is left as it is.
                                                        if (id.equals(oldCityId)) {
                                                            cityPreferences.setSelectedCityId(cityId);
                                                        }
                                                    }
                                                    preferences.setCityId(cityId);
                                                    preferences.setCityName(cityName);
                                                    preferences.setLatitude(latitude);
                                                    preferences.setLongitude(longitude);
                                                    preferences.setFullCity(cityFull);
                                                    preferences.setProvince(province);
                                                    // MSG_UPDATED carries the new and old ids, the
                                                    // display name, isLocation and hasLocation, so the
                                                    // receiver can swap the old entry for the new one.
                                                    Message msg = Message.obtain();
                                                    bundle.putString("cityid", cityId);
                                                    bundle.putString("oldCityID", oldCityId);
                                                    bundle.putString("city", cityName);
                                                    bundle.putBoolean("isLocation", true);
                                                    msg.setData(bundle);
                                                    msg.what = MSG_UPDATED;
                                                    handler.sendMessage(msg);
                                                }
                                            }else{
                                                Message msg = new Message();
                                                msg.what = MSG_FAILED;
                                                handler.sendMessage(msg);
                                            }
                                        }else{
                                            Message msg = new Message();
                                            msg.what = MSG_FAILED;
                                            handler.sendMessage(msg);
                                        }
                                    } catch (Exception e) {
                                        Message msg = new Message();
                                        msg.what = MSG_FAILED;
                                        handler.sendMessage(msg);
                                    }
                                }
                            }).start();
                        } else {
                            // 没有城市或省份时直接返回，不停止定位
                            return;
                        }
                    }
                    // Reached after a null fix or once the worker thread has started, so the
                    // client stops while the HTTP lookup is still running; the early returns above
                    // skip this.
                    locationClient.stop();
                }
            });

            // The options ask for the high-accuracy mode, bd09mc coordinates, address fields and
            // POI data; the callback above relies on the address fields and POI data.
            LocationClientOption option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 高精度定位模式
            option.setCoorType("bd09mc");// 设置返回的定位结果坐标系
            option.setIsNeedAddress(true);// 需要地址信息
            option.setNeedDeviceDirect(true);// 需要设备方向结果
            option.setOpenGps(true);// 使用gps
            option.setLocationNotify(true);// gps有效时输出GPS结果
            option.setIsNeedLocationPoiList(true);// 需要POI结果
            option.setIsNeedLocationDescribe(true);// 需要位置语义化结果
            locationClient.setLocOption(option);
            locationClient.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops the most recent client if one was created; it sends no message and leaves located and
     * the fields unchanged.
     */
    public void stopLocation() {
        if (locationClient != null) {
            locationClient.stop();
        }
    }
}
