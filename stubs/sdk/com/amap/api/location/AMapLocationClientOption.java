// Stand-in for the AMap location SDK's AMapLocationClientOption (com.amap.api.location): the
// settings a client is given. Only "once" and the interval change what AMapLocationClient does;
// the client reads them each time a fix is due, so a change after setLocationOption still counts.
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        Hight_Accuracy
    }

    AMapLocationMode locationMode = AMapLocationMode.Hight_Accuracy;
    boolean needAddress = true;
    boolean onceLocation = false;
    boolean wifiActiveScan = true;
    boolean mockEnable = false;
    long interval = 2000;

    public void setLocationMode(AMapLocationMode locationMode) {
        this.locationMode = locationMode;
    }

    public void setNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    /** true: one fix per startLocation; false: a fix every interval until stopped. */
    public void setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
    }

    public void setWifiActiveScan(boolean wifiActiveScan) {
        this.wifiActiveScan = wifiActiveScan;
    }

    public void setMockEnable(boolean mockEnable) {
        this.mockEnable = mockEnable;
    }

    /** Milliseconds between fixes when not once. */
    public void setInterval(long interval) {
        this.interval = interval;
    }
}
