/*
 * Pairs a View with its AMap: the map's methods change the shared lists and camera, and onDraw
 * projects every line and then every marker through toScreen, so markers paint over lines.
 */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;

import java.util.List;

/**
 * STAND-IN for the AMap map SDK (a native OpenGL map renderer that cannot load on a JVM, not served): a plain view
 * with no map tiles. It keeps the camera, the lines and the markers of its AMap and draws them
 * in Web Mercator pixels around the camera target (256 dp per world at zoom 0). The map counts as
 * loaded once the view is first laid out. A tap on a marker goes to the marker click listener, and
 * unless that consumes it the marker's info window (its title) is shown.
 */
public class MapView extends View {

    private static final String KEY_LAT = "amap.camera.lat";
    private static final String KEY_LNG = "amap.camera.lng";
    private static final String KEY_ZOOM = "amap.camera.zoom";

    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private boolean loaded;
    private boolean destroyed;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        setBackgroundColor(0xfff2efe9);
        setClickable(true);
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_ZOOM)) {
            LatLng target = new LatLng(savedInstanceState.getDouble(KEY_LAT), savedInstanceState.getDouble(KEY_LNG));
            map.moveCamera(new CameraUpdate(target, savedInstanceState.getFloat(KEY_ZOOM)));
        }
    }

    /**
     * Nothing renders between draws, so there is nothing to resume or pause.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        destroyed = true;
        map.polylines.clear();
        map.markers.clear();
        map.mapLoadedListener = null;
        map.markerClickListener = null;
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putDouble(KEY_LAT, map.target.latitude);
        outState.putDouble(KEY_LNG, map.target.longitude);
        outState.putFloat(KEY_ZOOM, map.zoom);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!loaded) {
            loaded = true;
            post(new Runnable() {
                @Override
                public void run() {
                    if (!destroyed && map.mapLoadedListener != null) {
                        map.mapLoadedListener.onMapLoaded();
                    }
                }
            });
        }
    }

    /**
     * Screen position of a point: {x, y}.
     */
    private float[] toScreen(LatLng p) {
        double worldSize = 256 * density * Math.pow(2, map.zoom);
        return new float[] {
                (float) (getWidth() / 2f + (mercatorX(p) - mercatorX(map.target)) * worldSize),
                (float) (getHeight() / 2f + (mercatorY(p) - mercatorY(map.target)) * worldSize)};
    }

    private static double mercatorX(LatLng p) {
        return (p.longitude + 180) / 360;
    }

    private static double mercatorY(LatLng p) {
        double lat = Math.toRadians(Math.max(-85.0511, Math.min(85.0511, p.latitude)));
        return (1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        for (Polyline line : map.polylines) {
            List<LatLng> points = line.getPoints();
            if (points.size() < 2) {
                continue;
            }
            Path path = new Path();
            for (int i = 0; i < points.size(); i++) {
                float[] xy = toScreen(points.get(i));
                if (i == 0) {
                    path.moveTo(xy[0], xy[1]);
                } else {
                    path.lineTo(xy[0], xy[1]);
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(line.getWidth());
            paint.setColor(line.getColor());
            canvas.drawPath(path, paint);
        }
        float radius = 7 * density;
        paint.setTextSize(14 * density);
        for (Marker marker : map.markers) {
            if (marker.getPosition() == null) {
                continue;
            }
            float[] xy = toScreen(marker.getPosition());
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(marker.getIcon().getColor());
            canvas.drawCircle(xy[0], xy[1], radius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2 * density);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(xy[0], xy[1], radius, paint);
            if (marker.isInfoWindowShown() && marker.getTitle() != null) {
                float textWidth = paint.measureText(marker.getTitle());
                float pad = 6 * density;
                float bottom = xy[1] - radius - pad;
                float top = bottom - paint.getTextSize() - 2 * pad;
                paint.setStyle(Paint.Style.FILL);
                canvas.drawRect(xy[0] - textWidth / 2 - pad, top, xy[0] + textWidth / 2 + pad, bottom, paint);
                paint.setColor(Color.DKGRAY);
                canvas.drawText(marker.getTitle(), xy[0] - textWidth / 2, bottom - pad - paint.descent(), paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a finger lift is read, as a tap on a marker, and a lift after a drag counts too;
        // the map never pans or zooms by gesture, unlike the AMap SDK's map view, which moves
        // under drag and pinch by default.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Marker hit = markerAt(event.getX(), event.getY());
            if (hit != null && (map.markerClickListener == null || !map.markerClickListener.onMarkerClick(hit))) {
                for (Marker marker : map.markers) {
                    if (marker != hit && marker.isInfoWindowShown()) {
                        marker.hideInfoWindow();
                    }
                }
                hit.showInfoWindow();
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * The topmost marker within 24 dp of the point, or null.
     */
    private Marker markerAt(float x, float y) {
        float slop = 24 * density;
        for (int i = map.markers.size() - 1; i >= 0; i--) {
            Marker marker = map.markers.get(i);
            if (marker.getPosition() != null) {
                float[] xy = toScreen(marker.getPosition());
                if (Math.hypot(xy[0] - x, xy[1] - y) <= slop) {
                    return marker;
                }
            }
        }
        return null;
    }
}
