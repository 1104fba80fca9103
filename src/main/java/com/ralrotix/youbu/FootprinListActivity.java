/*
 * Lists the saved footprint tracks and opens one of them, or a new recording, in
 * FootprintActivity. Each resume reloads the rows from DBManager and hands them to the adapter.
 * The adapter works out each row's distance and average speed the first time the row is shown. It
 * then stores the result back into the list, so later scrolling reuses it. A row's open tag
 * travels as the item id and the intent extra, and FootprintActivity uses it to load that track.
 */
package com.ralrotix.youbu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.ralrotix.base.util.UtilFormat;
import com.ralrotix.youbu.bean.Footprint;
import com.ralrotix.youbu.datacenter.DBManager;
import com.ralrotix.base.util.UtilTime;

import java.util.ArrayList;
import java.util.List;

/**
 * View tracking record
 * 
 */
public class FootprinListActivity extends Activity
{
    /**
     * Created in onCreate and fed a fresh list on every onResume, so onCreate must run first.
     */
    private FootprintAdapter adapter;
    /**
     * Shown only when the database returns no tracks, and hidden otherwise.
     */
    private View nullHintView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_footprint_list);
        findViewById(R.id.back).setOnClickListener(onClickListener);
        findViewById(R.id.footprint_start).setOnClickListener(onClickListener);
        
        nullHintView = findViewById(R.id.fotprint_null_hint);
        
        ListView listView = (ListView) findViewById(R.id.footprint_list);
        adapter = new FootprintAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemClickListener);
    }
    
    /**
     * The id here is the row's open tag, because getItemId returns arr[2] and not the position.
     * FootprintActivity reads it as a long extra and shows that stored track instead of starting a
     * new one.
     */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
    {
        
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            Intent intent = new Intent(FootprinListActivity.this, FootprintActivity.class);
            intent.putExtra(FootprintActivity.OPEN_GPS_TAG, id);
            startActivity(intent);
        }
    };
    
    private View.OnClickListener onClickListener = new View.OnClickListener()
    {
        
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
            case R.id.back:
                finish();
                break;
            // No extra is sent, so FootprintActivity reads its default of -1 and starts a new
            // recording.
            case R.id.footprint_start:
                Intent intent = new Intent(FootprinListActivity.this, FootprintActivity.class);
                startActivity(intent);
            default:
                break;
            }
            
        }
    };
    
    @Override
    protected void onResume()
    {
        super.onResume();
        // The rows are reloaded on every resume, so a track recorded or deleted in
        // FootprintActivity shows on return. The new list also replaces any processed five-element
        // rows, so their stats are worked out again.
        List<Object[]> list = getFootprintList();
        if (list.size() == 0)
        {
            nullHintView.setVisibility(View.VISIBLE);
        }
        else
        {
            nullHintView.setVisibility(View.GONE);
        }
        adapter.setList(list);
        adapter.notifyDataSetChanged();
    }
    
    private List<Object[]> getFootprintList()
    {
        return DBManager.instance().getFootprintList(this);
    }
    
    /**
     * Binds three-element database rows and turns each one, on first display, into a five-element
     * row that also holds the distance and speed.
     */
    class FootprintAdapter extends BaseAdapter
    {
        
        LayoutInflater layoutInflater;
        
        /**
         * Starts empty so getCount returns 0 until onResume supplies the real list.
         */
        List<Object[]> list = new ArrayList<Object[]>();
        
        Context context;
        
        public FootprintAdapter(Context context)
        {
            this.context = context;
            layoutInflater = LayoutInflater.from(context);
        }
        
        public void setList(List<Object[]> list)
        {
            this.list = list;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            if (convertView == null)
            {
                convertView = layoutInflater.inflate(R.layout.item_footprint, null);
                Holder holder = new Holder();
                holder.startTime = (TextView) convertView.findViewById(R.id.footprint_start_time);
                holder.endTime = (TextView) convertView.findViewById(R.id.footprint_end_time);
                convertView.setTag(holder);
            }
            Holder holder = (Holder) convertView.getTag();
            Object[] arr = list.get(position);
            // A row straight from DBManager has three elements: two time strings and the Integer
            // open tag. Length 3 means the row is unprocessed, while a processed row has five
            // elements and skips this block.
            if (arr.length == 3)
            {
                // Reads every stored point of this track for the logged-in user, in the order
                // DBManager returns them.
                List<Footprint> footprints = DBManager.instance().queryFootprint(context, YoubuApplication.getYoubuContext().getLoginInfo().data.id,
                        (Integer) arr[2]);
                double journey = 0;
                Footprint old = null;
                // Adds up the straight-line distances in metres between each pair of neighbouring
                // points. With zero or one point the loop adds nothing and journey stays 0.
                for (Footprint fp : footprints)
                {
                    if (old == null)
                    {
                        old = fp;
                        continue;
                    }
                    LatLng oldLatLng = new LatLng(old.getLatitude(), old.getLongitude());
                    LatLng newLatLng = new LatLng(fp.getLatitude(), fp.getLongitude());
                    journey += AMapUtils.calculateLineDistance(oldLatLng, newLatLng);
                    old = fp;
                    
                }
                // Worked example: 3000 m over 1800 s gives 3000 / 1800 * 3.6 = 6.0 km/h. A zero
                // time span gives 0 instead of dividing by zero.
                double speedPerHour = 0;
                if (journey != 0)
                {
                    // The full strings are parsed here, before the substrings below cut them.
                    // Math.abs makes the result the same whichever of arr[0] and arr[1] is later.
                    long timeLength = (UtilTime.str2Date((String) arr[0]).getTime() - UtilTime.str2Date((String) arr[1]).getTime()) / 1000;
                    timeLength = Math.abs(timeLength);
                    // metres per second to kilometres per hour
                    speedPerHour = timeLength == 0 ? 0 : journey / timeLength * 3.6;
                }
                
                // Keeps the three original values and appends journey (metres) and speedPerHour
                // (km/h) as Doubles, which the display code below casts back.
                Object[] newArr = new Object[5];
                System.arraycopy(arr, 0, newArr, 0, 3);
                newArr[3] = journey;
                newArr[4] = speedPerHour;
                arr = newArr;
                // Keeps only the characters at indexes 2 through 15, so each time string must be
                // at least 16 characters long or substring throws.
                arr[0] = arr[0].toString().substring(2, 16);
                arr[1] = arr[1].toString().substring(2, 16);
                // The processed row is written back, so the next bind of this position skips the
                // query and the distance loop.
                list.set(position, arr);
            }
            
            // arr[1] is shown first and arr[0] second in the "time: … to …" text.
            holder.startTime.setText("时间：" + arr[1] + "至" + arr[0]);
            // The stored distance is in metres, so it is divided by 1000 to show kilometres.
            double joutney = (Double) arr[3] / 1000;
            double speedPerHour = (Double) arr[4];
            holder.endTime.setText("路程：" + UtilFormat.getFormat(joutney) + "km" + "    " + "时速：" + UtilFormat.getFormat(speedPerHour));
            holder.openTag = (Integer) arr[2];
            return convertView;
        }
        
        @Override
        public long getItemId(int position)
        {
            // Returns the Integer open tag as the item id, which onItemClickListener passes on to
            // FootprintActivity.
            return (Integer) list.get(position)[2];
        }
        
        @Override
        public Object getItem(int position)
        {
            return list.get(position);
        }
        
        @Override
        public int getCount()
        {
            return list.size();
        }
        
    }
    
    class Holder
    {
        TextView startTime;
        
        TextView endTime;
        
        int openTag;
    }
    
}
