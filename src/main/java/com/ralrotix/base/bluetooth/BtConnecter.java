/*
 * Broadcast receiver that logs the Bluetooth adapter's on, off and turning transitions, next to an
 * int state that the set and close methods move between the connection constants. Only those
 * explicit calls change the state; onReceive never touches it.
 */
package com.ralrotix.base.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BtConnecter  extends BroadcastReceiver {
    /**
     * Connection states as plain ints; only IS_CLOSED, CONNECTED and BROKEN are assigned in this
     * class.
     */
    private  final  int IS_CLOSED = 0,BT_UNUSABLE = 1,NO_ADDRESS = 2,
            NO_CONNECTION = 3,CONNECTED = 4,CONNECTING = 5,BROKEN = 6,ONSCANNING = 7;


    private int state = IS_CLOSED;
    /**
     * Sleep period in milliseconds for each pass of ConnectThread.
     */
    private final int INTERVAL = 500;
    public void connect(){
    }
    public void close(){
        if(state != CONNECTED){

        }
        state = IS_CLOSED;
    }
    public void setDeviceConnected(){
        state = CONNECTED;
    }
    public void setDeviceDisconnected(){
        // Only a live connection becomes BROKEN; a disconnect in any other state leaves the state
        // unchanged.
        if(state == CONNECTED){
            state = BROKEN;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            // -1 is the fallback when the extra is missing; it matches no case, so nothing is
            // logged.
            int states = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            switch (states) {
                case BluetoothAdapter.STATE_ON:
                    Log.v("BtReceiver", "BtReceiver:STATE_ON");
                    break;
                case BluetoothAdapter.STATE_OFF:
                    Log.v("BtReceiver", "BtReceiver:STATE_OFF");
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    Log.v("BtReceiver", "BtReceiver:STATE_TURNING_OFF");
                    break;
                case BluetoothAdapter.STATE_TURNING_ON:
                    Log.v("BtReceiver", "BtReceiver:STATE_TURNING_ON");
                    break;
            }
        }
    }
    /**
     * Loops forever reading state and sleeps INTERVAL ms per pass in either branch; an interrupt
     * is printed and the loop goes on.
     */
    class ConnectThread extends Thread{

        @Override
        public void run() {
            while(true){
                if(state != IS_CLOSED && state != CONNECTED && state != CONNECTING){
                    try {
                        sleep(INTERVAL);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
                try {
                    sleep(INTERVAL);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
