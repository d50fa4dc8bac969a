// Stand-in for the AMap map SDK's CameraUpdate (com.amap.api.maps): one change of the camera,
// a new centre or a new zoom level, applied by AMap.moveCamera.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public class CameraUpdate {
    final LatLng target;
    final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
