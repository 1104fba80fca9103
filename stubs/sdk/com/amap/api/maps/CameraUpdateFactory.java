package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

/**
 * STAND-IN for the AMap map SDK (a native OpenGL map renderer that cannot load on a JVM, not served): makes camera moves.
 */
public class CameraUpdateFactory {

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(target, zoom);
    }
}
