package com.amap.api.maps.model;

import android.graphics.Color;

/**
 * STAND-IN for the AMap map SDK (a native OpenGL map renderer that cannot load on a JVM, not served): makes marker icons.
 */
public class BitmapDescriptorFactory {

    /**
     * The default marker in the given hue (0 red, 120 green, 240 blue).
     */
    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(Color.HSVToColor(new float[] {((hue % 360) + 360) % 360, 1f, 0.9f}));
    }
}
