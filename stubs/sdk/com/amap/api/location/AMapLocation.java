// Stand-in for the AMap location SDK's AMapLocation (com.amap.api.location): one location fix as
// AMapLocationClient builds it from the configured setting (province, city, coordinates).
package com.amap.api.location;

public class AMapLocation {
    private final int errorCode;
    private final String errorInfo;
    private final int locationType;
    private final String province;
    private final String city;
    private final double latitude;
    private final double longitude;

    AMapLocation(int errorCode, String errorInfo, int locationType, String province, String city,
                 double latitude, double longitude) {
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
        this.locationType = locationType;
        this.province = province;
        this.city = city;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /** 0 for a good fix. */
    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public int getLocationType() {
        return locationType;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
