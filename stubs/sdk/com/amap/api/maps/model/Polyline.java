package com.amap.api.maps.model;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the AMap map SDK (a native OpenGL map renderer that cannot load on a JVM, not served): a line on the map, width in pixels.
 */
public class Polyline {

    private final View map;
    private final float width;
    private final int color;
    private List<LatLng> points;

    public Polyline(PolylineOptions options, View map) {
        this.map = map;
        this.width = options.width;
        this.color = options.color;
        this.points = new ArrayList<LatLng>(options.points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<LatLng>(points);
        map.postInvalidate();
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }
}
