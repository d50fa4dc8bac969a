// Stand-in for the AMap map SDK's Marker (com.amap.api.maps.model): a marker an AMap keeps, with
// its position, title, icon and whether its info window is shown.
package com.amap.api.maps.model;

public class Marker {
    private LatLng position;
    private final String title;
    private final BitmapDescriptor icon;
    private boolean infoWindowShown;

    /** Used by AMap.addMarker. */
    public Marker(MarkerOptions options) {
        title = options.title;
        icon = options.icon;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
