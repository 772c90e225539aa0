// Stand-in for the Baidu location SDK (com.baidu.location), a device service no package registry
// serves. start() reports one fix to the registered listeners on the main thread. The fix comes
// from the setting "baidu.location" (system property, "lat,lng,province,city,district,street,poi")
// when it is set, else from Android's LocationManager (last known fix) with the address from
// Geocoder; with neither the listeners get null.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {

    public static final String SETTING = "baidu.location";

    private final Context context;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    /**
     * The option is ignored in this stub, unlike Baidu's client, which applies it (scan interval,
     * coordinate type, whether to fetch the address).
     */
    public void setLocOption(LocationClientOption option) {
    }

    /**
     * One fix is reported per start here, whereas Baidu's client, given a scan span, keeps
     * reporting until stop.
     */
    public void start() {
        started = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation location = locate();
                for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    BDLocation locate() {
        String setting = System.getProperty(SETTING);
        if (setting != null && setting.length() > 0) {
            String[] parts = setting.split(",", -1);
            BDLocation location = new BDLocation();
            location.latitude = Double.parseDouble(parts[0].trim());
            location.longitude = Double.parseDouble(parts[1].trim());
            location.province = part(parts, 2);
            location.city = part(parts, 3);
            location.district = part(parts, 4);
            location.street = part(parts, 5);
            String poi = part(parts, 6);
            if (poi != null) {
                location.poiList.add(new Poi(poi));
            }
            return location;
        }
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            Location fix = null;
            if (manager != null) {
                fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (fix == null) {
                    fix = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            }
            // With no fix the listeners get null here, whereas Baidu's SDK hands over a BDLocation
            // whose location type tells the failure.
            if (fix == null) {
                return null;
            }
            BDLocation location = new BDLocation();
            // The raw platform coordinates are passed on unconverted, unlike Baidu's SDK, which
            // gives gcj02 or bd09ll as set in its option.
            location.latitude = fix.getLatitude();
            location.longitude = fix.getLongitude();
            List<Address> addresses = new Geocoder(context, Locale.CHINA)
                    .getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);
                location.province = address.getAdminArea();
                location.city = address.getLocality();
                location.district = address.getSubLocality();
                location.street = address.getThoroughfare();
                if (address.getFeatureName() != null) {
                    location.poiList.add(new Poi(address.getFeatureName()));
                }
            }
            return location;
        } catch (SecurityException | java.io.IOException e) {
            return null;
        }
    }

    private static String part(String[] parts, int index) {
        if (index >= parts.length) {
            return null;
        }
        String value = parts[index].trim();
        return value.length() == 0 ? null : value;
    }
}
