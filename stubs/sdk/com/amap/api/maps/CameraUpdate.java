package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

/**
 * STAND-IN for the AMap map SDK (a native OpenGL map renderer that cannot load on a JVM, not served): a camera move; made by CameraUpdateFactory.
 */
public class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
