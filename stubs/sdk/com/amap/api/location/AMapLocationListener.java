// Stand-in for the AMap location SDK's AMapLocationListener (com.amap.api.location), which is not
// usable here: it receives the fixes that AMapLocationClient delivers on the main thread.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation amapLocation);
}
