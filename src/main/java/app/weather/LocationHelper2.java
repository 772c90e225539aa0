/*
 * Gets one device location fix through the Baidu LocationClient, turns it into a city id through
 * an HTTP lookup, stores the result in LocationPrefs and reports the outcome to the caller's
 * Handler as a Message whose what is one of the RESULT_ constants. startLocation shows a progress
 * dialog, then registers a listener, configures the client and starts it. The listener checks the
 * fix and copies address parts into this object's public fields. A worker thread then reads those
 * fields to build the request and the saved values. Each path that sends a message also dismisses
 * the dialog.
 */
package app.weather;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.draverix.calendar.R;

import java.util.List;

import org.json.JSONObject;

import app.prefs.LocationPrefs;
import util.HttpClient;
import util.StringUtils;
import app.calendar.net.UrlConfig;

public class LocationHelper2 {

	/**
	 * Message.what codes for the handler: CHANGED or UNCHANGED when the looked-up city id differs
	 * from or matches the one already in LocationPrefs, FAILED for every other outcome that sends
	 * a message.
	 */
	public static final int RESULT_CHANGED = 1;
	public static final int RESULT_FAILED = 2;
	public static final int RESULT_UNCHANGED = 3;


	/**
	 * Written by the worker thread just before it sends a success message carrying this value.
	 */
	public int resultType;


	/**
	 * Address parts copied from the latest fix by the listener and read later by the worker
	 * thread; province is rewritten there before use.
	 */
	public String city;
	public String province;
	public String district;
	public String street;
	public String poi;
	public float longitude;
	public float latitude;
	public String cityShort;


	public LocationClient locationClient = null;
	public Context context = null;

	/**
	 * Cleared at each start; set true after a fix passes the checks, and also when a null location
	 * arrives.
	 */
	public boolean located = false;

	public Handler handler = null;

	public LocationHelper2(Context contextin, Handler handlerin) {
		this.context = contextin;
		this.handler = handlerin;
	}

	/**
	 * Results arrive asynchronously through handler; the two true arguments make the dialog
	 * indeterminate and cancelable.
	 */
	public void startLocation(final Context _context) {

		final ProgressDialog progressDialog = ProgressDialog.show(
				_context, "", _context.getResources().getString(R.string.now_get_location), true, true);
		located = false;
		try {
			locationClient = new LocationClient(_context.getApplicationContext());
			// 声明LocationClient类
			locationClient.registerLocationListener(new BDAbstractLocationListener() {
				@Override
				public void onReceiveLocation(BDLocation location) {
					if (location != null) {
						latitude = (float) location.getLatitude();
						longitude = (float) location.getLongitude();
						// Float.toString switches to exponent form below 0.001, so a latitude such
						// as 0.0001 prints as 1.0E-4 and is rejected here, as is the 0,0 fix.
						String lat = String.valueOf(latitude);

						// 纬度为科学计数法或经纬度均为0时视为定位失败
						if ((!StringUtils.isEmpty(lat) && lat.contains("E"))
								|| (latitude == 0 && longitude == 0)) {
							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							Message msg = new Message();
							msg.what = RESULT_FAILED;
							handler.sendMessage(msg);
							return;
						}

						located = true;
						district = location.getDistrict();
						city = location.getCity();

						cityShort = city;
						province = location.getProvince();
						street = location.getStreet();
						// The POI region name is preferred; the first entry of the POI list is the
						// fallback when that name is empty.
						if (location.getPoiRegion() != null)
							poi = location.getPoiRegion().getName();

						List<Poi> poiList = location.getPoiList();
						if (StringUtils.isEmpty(poi)) {
							if (poiList != null && poiList.size() > 0)
								poi = poiList.get(0).getName();
						}
						// City and province feed both the lookup URL and the stored values, so a
						// fix lacking either is reported as failed.
						if (StringUtils.isEmpty(city) || StringUtils.isEmpty(province)) {
							if (progressDialog != null && progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
							Message msg = new Message();
							msg.what = RESULT_FAILED;
							handler.sendMessage(msg);
							return;
						}

						// The HTTP lookup runs on its own thread; the listener goes on to stop the
						// client without waiting for it.
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									String retstr = null;
									// Every occurrence of 省 and then 市 is removed from province;
									// the stripped value is both sent in the query and saved by
									// setProvince.
									if (province != null && province.contains("省")) {
										province = province.replace("省", "");
									}
									if (province != null && province.contains("市")) {
										province = province.replace("市", "");
									}
									retstr = HttpClient.get(UrlConfig.mojiCityIdUrl
											+ "district=" + district + "&city=" + city
											+ "&province=" + province);
									// Success needs a non-empty body whose msg field equals OK and
									// whose data object holds a non-empty cityId.
									if (!StringUtils.isEmpty(retstr)) {
										JSONObject jsonObj = new JSONObject(retstr);
										String status = jsonObj.optString("msg");
										if ("OK".equals(status)) {
											JSONObject cityObj = jsonObj.getJSONObject("data");
											String cityId = cityObj.optString("cityId", "");
											cityObj.optString("name", "");
											String oldCityId = null;

											if (!StringUtils.isEmpty(cityId)) {
												LocationPrefs h = new LocationPrefs(_context);
    											oldCityId = h.getCityId();


												if (!oldCityId.equals(cityId))
													resultType = RESULT_CHANGED;
												else
													resultType = RESULT_UNCHANGED;

												// The display name joins district (or city when
												// district is empty) with poi (or street). For
												// example, district A and poi B give AB; empty
												// district, city C, empty poi and street D give CD.
												String cityStr;
												if (!StringUtils.isEmpty(district)) {
													cityStr = district;
												} else {
													cityStr = city;
												}
												if (!StringUtils.isEmpty(poi)) {
													cityStr += poi;
												} else if (!StringUtils.isEmpty(street)){
													cityStr += street;
												}


												// Prefs are written before the message is sent, so
												// the handler already sees the new values.
												h.setCityId(cityId);
												h.setCityName(cityStr);
												h.setLatitude(latitude);
												h.setLongitude(longitude);
												h.setCity(cityShort);
												h.setProvince(province);


                                                if (progressDialog != null
                                                        && progressDialog.isShowing()) {
                                                    progressDialog.dismiss();
                                                }

                                                Message msg = new Message();
                                                msg.what = resultType;
                                                handler.sendMessage(msg);
											}
										} else {
										    Message msg = new Message();
		                                    msg.what = RESULT_FAILED;
		                                    handler.sendMessage(msg);
		                                    if (progressDialog != null
                                                    && progressDialog.isShowing()) {
                                                progressDialog.dismiss();
                                            }
										}
									} else {
									    Message msg = new Message();
	                                    msg.what = RESULT_FAILED;
	                                    handler.sendMessage(msg);
	                                    if (progressDialog != null
	                                            && progressDialog.isShowing()) {
	                                        progressDialog.dismiss();
	                                    }
									}
								} catch (Exception e) {
    								Message msg = new Message();
                                    msg.what = RESULT_FAILED;
                                    handler.sendMessage(msg);
                                    if (progressDialog != null && progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
								}
							}
						}).start();

					} else {
						// A null location is reported as failed.
						Message msg = new Message();
						msg.what = RESULT_FAILED;
						handler.sendMessage(msg);
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						located = true;
					}
					// Stopping here ends updates after one delivered fix; it runs for a null
					// location and after the worker thread is started.
					locationClient.stop();
				}
			});

			// Address and POI list are requested because the listener reads city, province,
			// district, street and the POI list from each fix.
			LocationClientOption option = new LocationClientOption();

			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

			option.setCoorType("bd09mc");

			option.setIsNeedAddress(true);

			option.setNeedDeviceDirect(true);

			option.setOpenGps(true);

			option.setLocationNotify(true);

			option.setIsNeedLocationPoiList(true);

			option.setIsNeedLocationDescribe(true);

			locationClient.setLocOption(option);
			locationClient.start();
		} catch (Exception e) {
			// Any exception while creating or starting the client stops it if it was created,
			// closes the dialog and reports failure.
			e.printStackTrace();
			if(locationClient!=null){
				locationClient.stop();
			}
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			Message msg = new Message();
			msg.what = RESULT_FAILED;
			handler.sendMessage(msg);
		}
	}

}
