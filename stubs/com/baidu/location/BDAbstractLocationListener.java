// Stand-in for the Baidu location SDK (com.baidu.location), which no package registry serves:
// the callback a LocationClient reports to.
package com.baidu.location;

public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}
