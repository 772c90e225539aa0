// Stand-in for the Baidu location SDK (com.baidu.location): one location fix with its address.
package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

public class BDLocation {

    double latitude;
    double longitude;
    String province;
    String city;
    String district;
    String street;
    Poi poiRegion;
    List<Poi> poiList = new ArrayList<>();

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    /**
     * Nothing in this stub sets poiRegion, so this gives null, unlike the SDK, which fills it when
     * asked for.
     */
    public Poi getPoiRegion() {
        return poiRegion;
    }

    public List<Poi> getPoiList() {
        return poiList;
    }
}
