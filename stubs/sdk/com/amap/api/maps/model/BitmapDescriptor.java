package com.amap.api.maps.model;

/**
 * STAND-IN for the AMap map SDK (a native OpenGL map renderer that cannot load on a JVM, not served): a marker's icon. The stand-in draws markers as dots, so the icon is the dot's colour.
 */
public class BitmapDescriptor {

    private final int color;

    BitmapDescriptor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
