/*
 * Shows one footprint track on an AMap map as a polyline with a start and an end marker. With no
 * open tag in the intent it starts a new recording through FootprintManager and uses the tag that
 * open() returns. Points are read from DBManager once the map has loaded. Later points arrive by
 * broadcast and are appended, or replace the last point, then drawn. Leaving a new recording with
 * fewer than two points asks for confirmation and deletes it on OK. onDestroy closes any open
 * recording and unregisters the receiver.
 */
package com.ralrotix.youbu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.ralrotix.base.amap.AMapView;
import com.ralrotix.base.amap.Logger;
import com.ralrotix.base.util.UtilTime;
import com.ralrotix.base.ui.BaseActivity;
import com.ralrotix.youbu.bean.Footprint;
import com.ralrotix.youbu.datacenter.DBManager;
import com.ralrotix.youbu.datacenter.FootprintManager;
import com.ralrotix.youbu.view.AlterDialog;

import java.util.ArrayList;
import java.util.List;

public class FootprintActivity extends BaseActivity
{
    private static final String TAG = "FootprintActivity";
    
    /**
     * Intent extra key read with getLongExtra. A missing extra yields -1, which marks a new
     * recording.
     */
    public static String OPEN_GPS_TAG = "OPEN_GPS_TAG";
    
    /**
     * Open tag that identifies the track's rows in the database. It comes from the intent, or from
     * FootprintManager.open() for a new recording.
     */
    private long openGPSTag;
    
    private AMapView mapView;
    
    private AMap amap;
    
    private Polyline polyLine;
    
    private Marker startMarker;
    
    private Marker endMarker;
    
    /**
     * Stays null until reInitFootprint runs after the map loads, and the broadcast receiver
     * ignores points until then.
     */
    private List<Footprint> footprintList;
    
    /**
     * True only when this screen started the recording. It hides the delete button and enables the
     * exit confirmation.
     */
    private boolean isNewFootprint;
    
    private DialogInterface.OnClickListener dialogOnClickListener = new DialogInterface.OnClickListener()
    {
        
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            dialog.dismiss();
            // On OK the rows under this open tag are deleted before finishing. Any other button
            // only closes the dialog and keeps the screen.
            if (which == DialogInterface.BUTTON_POSITIVE)
            {
                DBManager.instance().deleteFootprintByOpenTag(FootprintActivity.this, (int) openGPSTag);
                FootprintActivity.this.finish();
            }
            
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_footprint);
        openGPSTag = this.getIntent().getLongExtra(OPEN_GPS_TAG, -1);
        View deleteV = findViewById(R.id.footprint_delete);
        deleteV.setOnClickListener(onClickListener);
        // A negative tag means no track was passed in, so the screen switches to recording mode
        // and relabels the back button as stop.
        if (openGPSTag < 0)
        {
            isNewFootprint = true;
            deleteV.setVisibility(View.GONE);
            TextView backTV = (TextView) findViewById(R.id.back_tv);
            backTV.setText("停止");
            openGPSTag = FootprintManager.getInstance(this).open();
        }
        
        findViewById(R.id.back).setOnClickListener(onClickListener);
        findViewById(R.id.open_title).setOnClickListener(onClickListener);
        mapView = (AMapView) findViewById(R.id.footprint_map);
        mapView.onCreate(savedInstanceState);
        amap = mapView.getMap();
        // Nothing is drawn until this listener fires, because drawLine returns early while
        // isMapLoaded is false.
        amap.setOnMapLoadedListener(onMapLoadedListener);
        amap.setOnMarkerClickListener(onMarkerClickListener);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(FootprintManager.FOOTPRINT_CHANGED_ACTION);
        // Registered here and unregistered in onDestroy, so point updates reach this screen for
        // its whole lifetime.
        registerReceiver(broadcastReceiver, intentFilter);

    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key follows the same exit path as the on-screen back button, and the event is
        // consumed.
        if(KeyEvent.KEYCODE_BACK == keyCode)
        {
            eixtActivity();
            return true;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }
    
    private void showExitDialog()
    {
        Bundle bundle = new Bundle();
        // The dialog's message and button labels are passed through these bundle keys, which
        // AlterDialog reads from its arguments.
        bundle.putString("alert-message", "未获得足迹记录，是否确定退去？");
        bundle.putString("ok-btn-text", "确定");
        bundle.putString("cancel-btn-text", "取消");
        
        AlterDialog alterDialog = new AlterDialog();
        alterDialog.setArguments(bundle);
        alterDialog.setOnClickListener(dialogOnClickListener);
        alterDialog.show(getFragmentManager(), "footprint_dialog");
    }
    
    private boolean isMapLoaded = false;
    
    private AMap.OnMapLoadedListener onMapLoadedListener = new AMap.OnMapLoadedListener()
    {
        
        @Override
        public void onMapLoaded()
        {
            Logger.log(TAG, "onMapLoaded");
            isMapLoaded = true;
            // This is the first point where the database is queried, so a track is never drawn
            // before the map can show it.
            reInitFootprint();
        }
    };
    
    /**
     * Set once a non-empty track has been drawn and centred. After that, broadcasts redraw without
     * recentring or re-querying.
     */
    private boolean isMoveToCenter = false;
    
    @Override
    public void onResume()
    {
        super.onResume();
        mapView.onResume();
    }
    
    public void reInitFootprint()
    {
        String uid = YoubuApplication.getYoubuContext().getLoginInfo().data.id;
        footprintList = DBManager.instance().queryFootprint(this, uid, openGPSTag);
        // An empty result leaves isMoveToCenter false, so later broadcasts reload from the
        // database until points exist.
        if (footprintList.size() > 0)
        {
            isMoveToCenter = true;
            drawLine(footprintList, true);
        }
    }
    
    private void gotoLatLng(LatLng latLng)
    {
        // Always uses zoom level 15, whatever the size of the track.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 15);
        amap.moveCamera(cameraUpdate);
    }
    
    private void drawLine(List<Footprint> list, boolean moveToCenter)
    {
        // Calls before the map loads are dropped. reInitFootprint redraws everything once
        // onMapLoaded fires.
        if (!isMapLoaded)
        {
            return;
        }
        PolylineOptions polylineOptions = new PolylineOptions();
        polylineOptions.width(15);
        polylineOptions.color(getResources().getColor(R.color.green));
        polylineOptions.geodesic(true);
        List<LatLng> latLngList = new ArrayList<LatLng>();
        // The -1 values are only placeholders. The first point overwrites all four, so an empty
        // list leaves them at -1 and the centring below is skipped.
        double maxLat = -1;
        double minLat = -1;
        double maxLng = -1;
        double minLng = -1;
        for (int i = 0; i < list.size(); i++)
        {
            Footprint footprint = list.get(i);
            double lat = footprint.getLatitude();
            double lng = footprint.getLongitude();
            if(i == 0)
            {
                maxLat = lat;
                minLat = lat;
                maxLng = lng;
                minLng = lng;
            }
            // An else-if is enough here: min never exceeds max, so a value can't be above max and
            // below min at once.
            if(lat > maxLat)
            {
                maxLat = lat;
            }
            else if(lat < minLat)
            {
                minLat = lat;
            }
            
            if(lng > maxLng)
            {
                maxLng = lng;
            }
            else if(lng < minLng)
            {
                minLng = lng;
            }
            
            LatLng latlng = new LatLng(lat, lng);
            latLngList.add(latlng);
            polylineOptions.add(latlng);
        }
        if(moveToCenter && maxLat != -1 && minLat != -1 && maxLng != -1 && minLng != -1)
        {
            // Centres on the middle of the bounding box. For example, latitudes 30.0 to 30.2 and
            // longitudes 120.0 to 120.4 give centre 30.1, 120.2.
            gotoLatLng(new LatLng((maxLat + minLat) / 2, (maxLng + minLng) / 2));
        }
        // One polyline is created and then reused through setPoints, so redraws replace its points
        // instead of stacking lines.
        if (polyLine == null)
        {
            polyLine = amap.addPolyline(polylineOptions);
        }
        polyLine.setPoints(latLngList);
        // The start marker is placed once at the first point and never moved afterwards.
        if (latLngList.size() > 0 && startMarker == null)
        {
            Footprint footprint = list.get(0);
            startMarker = drawStartMarker(latLngList.get(0), UtilTime.getFormatDate(footprint.getTime(), "yyyy-MM-dd HH:mm"));
        }
        // The end marker needs at least two points. It is created once and then moved to the
        // newest point on each redraw.
        if (latLngList.size() > 1 && endMarker == null)
        {
            Footprint footprint = list.get(list.size() - 1);
            endMarker = drawEndMarker(latLngList.get(latLngList.size() - 1), UtilTime.getFormatDate(footprint.getTime(), "yyyy-MM-dd HH:mm"));
        }
        else if (latLngList.size() > 1)
        {
            endMarker.setPosition(latLngList.get(latLngList.size() - 1));
        }
        
    }
    
    private Marker drawStartMarker(LatLng latlng, String title)
    {
        // Hue 120 gives the start marker a green default pin, and hue 0 gives the end marker a red
        // one.
        return drawMarker(latlng, title, 120);
    }
    
    private Marker drawEndMarker(LatLng latlng, String title)
    {
        return drawMarker(latlng, title, 0);
    }
    
    private Marker drawMarker(LatLng latlng, String title, float hue)
    {
        MarkerOptions markerOption = new MarkerOptions();
        markerOption.position(latlng);
        markerOption.draggable(false);
        markerOption.title(title);
        
        markerOption.icon(BitmapDescriptorFactory.defaultMarker(hue));
        return amap.addMarker(markerOption);
    }

    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, android.content.Intent intent)
        {
            if(FootprintManager.FOOTPRINT_CHANGED_ACTION.equals(intent.getAction()))
            {
                boolean isUpdate = intent.getBooleanExtra(FootprintManager.FOOTPRINT_IS_UPDATE, false);
                Footprint footprint = (Footprint) intent.getSerializableExtra(FootprintManager.FOOTPRINT_FOOTPRINT);


                // Points with a zero latitude or longitude are dropped, as are all points that
                // arrive before the first database load.
                if(footprintList == null || footprint == null || footprint.getLongitude() == 0 ||footprint.getLatitude() == 0)
                {
                    return ;
                }
                // An update replaces the newest point instead of appending one. On an empty list
                // it adds the point instead.
                if(isUpdate)
                {
                    if(footprintList.size() == 0)
                    {
                        footprintList.add(footprint);
                    }
                    else
                    {
                        footprintList.set(footprintList.size() - 1, footprint);
                    }
                }
                else
                {
                    footprintList.add(footprint);
                }
                
                // Once centred, only the line is redrawn. Before that, a map-ready screen reloads
                // from the database so the first draw also centres.
                if(isMoveToCenter)
                {
                    drawLine(footprintList, false);
                    
                }
                else
                {
                    if(isMapLoaded)
                    {
                        reInitFootprint();
                    }
                }
            }

        };
    };

    private AMap.OnMarkerClickListener onMarkerClickListener = new AMap.OnMarkerClickListener()
    {
        Marker mMarker;

        @Override
        public boolean onMarkerClick(Marker marker)
        {
            // Stored in a field so the delayed runnable below can reach the tapped marker.
            mMarker = marker;
            if(marker.isInfoWindowShown())
            {
                // If the info window is already open, it is hidden 100 ms later and true is
                // returned to consume the tap.
                handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mMarker.hideInfoWindow();
                    }
                }, 100);
                return true;
            }
            else
            {
                // Returning false leaves the tap to the map's default handling.
                return false;
            }
        }
    };
    /**
     * Read only when a marker is tapped, after every field initialiser has run, so its later
     * declaration order does not matter.
     */
    private Handler handler = new Handler();

    @Override
    public void onPause()
    {
        super.onPause();
        mapView.onPause();
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Closes whatever recording FootprintManager reports open, whether this screen started it
        // or not.
        if(FootprintManager.getInstance(this).isOpenGPS())
        {
            FootprintManager.getInstance(this).close();
        }
        unregisterReceiver(broadcastReceiver);
        mapView.onDestroy();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }
    
    private View.OnClickListener onClickListener = new View.OnClickListener()
    {
        
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
            case R.id.footprint_delete:
                // The delete button is visible only for stored tracks, and it deletes without
                // asking for confirmation.
                DBManager.instance().deleteFootprintByOpenTag(FootprintActivity.this, (int) openGPSTag);
                FootprintActivity.this.finish();
                break;
            case R.id.back:
                eixtActivity();
                break;
            }
            
        }
    };
    
    private void eixtActivity()
    {
        // A new recording with fewer than two points asks for confirmation before leaving. Every
        // other case simply finishes.
        if (isNewFootprint && (footprintList == null || footprintList.size() < 2))
        {
            showExitDialog();
        }
        else
        {
            FootprintActivity.this.finish();
        }
    }
}
