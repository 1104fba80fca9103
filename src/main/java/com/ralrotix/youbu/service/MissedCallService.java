/*
 * Watches phone calls and messages in the background and reports them through four abstract
 * callbacks. onCreate registers a call state listener, an observer on the call log and an observer
 * on the mms-sms provider. Both observers post through a Handler created on the service's main
 * thread, and onDestroy unregisters all three. Ringing and off-hook states map to ringing and
 * offHook. A call log change whose newest entry is missed reports the missed call count, and any
 * message provider change reports new SMS plus MMS.
 */
package com.ralrotix.youbu.service;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.CallLog;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.ralrotix.base.util.O;
import com.ralrotix.base.util.UtilPhone;

/**
 *  1、读取未接来电和未读信息的抽象类
 */
public abstract class MissedCallService extends Service {

    private static final String TAG = "MissedCallService";

    private TelephonyManager telephonyManager;//电话的状态
    private MissedCallContentObserver missedCallContentObserver;//Content Provider的数据发生变化时,这个观察者就会收到通知。
    private MmsSmsContentObserver mmsSmsContentObserver;

    /**
     * The idle state is only logged, and subclasses get no callback for it.
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    O.o(TAG, "----------------挂断后回到空闲状态");
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    O.o(TAG, "----------------来电状态");
                    ringing();
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    O.o(TAG, "----------------接听状态");
                    offHook();
                    break;
            }
        }
    };

    public MissedCallService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        O.o(TAG, "----------onCreate");
        //电话状态
        telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        //注册监听器
        //PhoneStateListener 可以配置设置参数传递到listen()  指定特定的电话状态。
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        //观察者用法
        Handler handler = new Handler();
        missedCallContentObserver = new MissedCallContentObserver(this, handler);
        // Passing false means only changes to the call log URI itself are reported, not changes to
        // its descendants.
        getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, false,
                missedCallContentObserver);
        //短信的观察者
        mmsSmsContentObserver = new MmsSmsContentObserver(getApplicationContext(), handler);
        // Passing true makes changes under any child URI of the provider trigger onChange as well.
        getContentResolver().registerContentObserver(Uri.parse("content://mms-sms/"), true, mmsSmsContentObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each registration from onCreate is undone here, and LISTEN_NONE stops call state
        // callbacks to the same listener object.
        getContentResolver().unregisterContentObserver(missedCallContentObserver);
        //注销监听器
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        //注销短信观察者
        getContentResolver().unregisterContentObserver(mmsSmsContentObserver);
    }

    /**
     * 未接电话数
     */
    public abstract void missedCall(int count);

    /**
     * 新彩短信数
     */
    public abstract void haveNewMmsOrSms(int count);

    /**
     * 来电时回调
     */
    public abstract void ringing();

    /**
     * 接听时回调
     */
    public abstract void offHook();

    /**
     * Inspects only the newest call log entry on each change, so several calls logged at once
     * produce at most one callback.
     */
    class MissedCallContentObserver extends ContentObserver {
        private Context ctx;

        public MissedCallContentObserver(Context ctx, Handler handler) {
            super(handler);
            this.ctx = ctx;
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            ContentResolver cResolver = ctx.getContentResolver();
            // DEFAULT_SORT_ORDER is newest first, so moveToFirst lands on the latest call.
            Cursor csr = cResolver.query(CallLog.Calls.CONTENT_URI,
                    new String[]{
                            CallLog.Calls.NUMBER,// 拨入电话号码
                            CallLog.Calls.TYPE, // 拨入，拨出、未接
                            CallLog.Calls.NEW
                    }, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);
            if (csr != null) {
                if (csr.moveToFirst()) {//定位到最新的一条通话记录
                    int type = csr.getInt(csr.getColumnIndex(CallLog.Calls.TYPE));
                    switch (type) {
                        case CallLog.Calls.INCOMING_TYPE://呼入
                            O.o(TAG, "----------------呼入");
                            break;
                        case CallLog.Calls.MISSED_TYPE://未接
                            O.o(TAG, "----------------未接");
                            int isNew = csr.getInt(csr.getColumnIndex(CallLog.Calls.NEW));
                            // The count is queried separately through UtilPhone rather than taken
                            // from this cursor.
                            int count = UtilPhone.queryMissedCalls(MissedCallService.this);
                            //未接来电数量
                            missedCall(count);
                            O.o(TAG, "----------------未接 count:" + count);
                            break;
                        case CallLog.Calls.OUTGOING_TYPE://呼出
                            O.o(TAG, "----------------呼出");
                            break;
                        default: //挂断
                            O.o(TAG, "----------------挂断");
                            break;
                    }
                }
                // Once the cursor is non-null it is closed on every path, including an empty call
                // log.
                csr.close();
            }
        }
    }

    public class MmsSmsContentObserver extends ContentObserver {
        private Context ctx;

        public MmsSmsContentObserver(Context ctx, Handler handler) {
            super(handler);
            this.ctx = ctx;
        }

        @Override
        public void onChange(boolean selfChange) {
            // The reported value is new MMS plus new SMS. The log line queries both counts again,
            // so it can differ from what was reported.
            int count = UtilPhone.queryNewMmsCount(ctx) + UtilPhone.queryNewSmsCount(ctx);
            haveNewMmsOrSms(count);
            O.o(TAG, "----------------短信加彩信:" + (UtilPhone.queryNewMmsCount(ctx) + UtilPhone.queryNewSmsCount(ctx)));
        }
    }
}
