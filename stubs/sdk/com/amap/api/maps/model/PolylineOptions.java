package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the AMap map SDK (a native OpenGL map renderer that cannot load on a JVM, not served): how a line is made.
 */
public class PolylineOptions {

    final List<LatLng> points = new ArrayList<LatLng>();
    float width = 10;
    int color = 0xff000000;

    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    /**
     * Asks for great-circle segments; at the scale of a walk they are the straight segments drawn.
     */
    public PolylineOptions geodesic(boolean geodesic) {
        return this;
    }
}
