// Stand-in for the AMap map SDK's BitmapDescriptorFactory (com.amap.api.maps.model): makes marker
// icons from drawable resources.
package com.amap.api.maps.model;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
