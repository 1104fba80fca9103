/*
 * Reads step history from the band over Bluetooth, one 15-minute slot per value, and stores it in
 * the local database. A read starts through update() from the timer (first after 2 minutes, then
 * every 2 hours) or from an ACTION_READ_HISTORY_STEPS broadcast. update() sets a window from
 * midnight of the day before the last full hour, or from the hour after the newest stored row, up
 * to that last full hour. requestHistory() asks the band for one hour and schedules a resend after
 * 6 seconds. Each HISTORY_UPDATE packet that matches the requested day and hour is saved,
 * requestTime moves on 2 hours, and H_NEXT asks for the next block. The receiver, the handler and
 * these methods all share onRead, requestTime, currentTime, onReadStep and resendCount.
 */
package com.ralrotix.youbu.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.ralrotix.base.util.O;
import com.ralrotix.base.util.UtilSystem;
import com.ralrotix.youbu.YoubuApplication;
import com.ralrotix.youbu.bean.BtKeys;
import com.ralrotix.youbu.bean.Steps;
import com.ralrotix.youbu.datacenter.BTManager;
import com.ralrotix.youbu.datacenter.DBManager;
import com.ralrotix.base.util.UtilTime;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class UpdateHistoryService extends Service {

    /**
     * Any component can broadcast this to start a read at once; update() ignores it while a read
     * is running or no user is logged in.
     */
    public static final String ACTION_READ_HISTORY_STEPS = "com.ralrotix.youbu.action.READ_HISTORY_STEPS";

    private static final String TAG = "UpdateHistoryService";
    /**
     * Length of one history slot: 900000 ms is 15 minutes, and each two-byte value in a packet
     * covers one slot.
     */
    private static final long INTERVAL = 900000;
    private static final long DELAY = 2 * 60 * 1000;
    private static final long UPDATE_PERIOD = 2 * 60 * 60 * 1000;
    /**
     * Wait before repeating a request that got no matching packet.
     */
    private static final long REREAD_INTERVAL = 6 * 1000;
    /**
     * 24 * 4
     */
    private final int ONE_DAY_COUNT = 96;

    /**
     * Handler codes: H_UPDATE starts a read, H_NEXT asks for the next block after a stored packet,
     * and H_RESEND_NEXT repeats the last request.
     */
    public static final int H_UPDATE = 10;
    public static final int H_NEXT = 11;
    public static final int H_RESEND_NEXT = 12;


    /**
     * 固件更新
     */
    public static boolean onFwUpdate;
    /**
     * 当前时间
     */
    private long currentTime;

    /**
     * 发送步数请求后，暂停读取历史记录的次数
     */
    private int onReadStep = 0;

    /**
     * 请求的时间
     */
    private long requestTime;
    private static final long ONE_MINUTE = 60 * 1000;
    private static final long ONE_HOUR = 60 * ONE_MINUTE;
    private static final long ONE_DAY = 24 * ONE_HOUR;
    private int today;

    private Timer timer;
    private TimerTask timerTask;


    /**
     * Registered in onCreate and runs on the main thread. The third branch catches an outgoing
     * step request whose first five bytes equal BtKeys.REQUEST_STEPS, and holds off the next three
     * history requests.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if ("com.ralrotix.youbu.action.ble.HISTORY_UPDATE".equals(intent.getAction())) {
                byte[] data = intent.getByteArrayExtra("PARAM_HISTORY_DATA");
                historyUpdate(data);
            } else if (ACTION_READ_HISTORY_STEPS.equals(intent.getAction())) {
                update();
            } else if ("com.ralrotix.youbu.action.ble.WRITE_CHARACTERISTIC"
                    .equals(intent.getAction())) {
                byte[] data = intent
                        .getByteArrayExtra("PARAM_CH_DATA");
                // The length check comes first, so the five index reads stay in bounds.
                if (data != null && data.length >= 5
                        && data[0] == BtKeys.REQUEST_STEPS[0]
                        && data[1] == BtKeys.REQUEST_STEPS[1]
                        && data[2] == BtKeys.REQUEST_STEPS[2]
                        && data[3] == BtKeys.REQUEST_STEPS[3]
                        && data[4] == BtKeys.REQUEST_STEPS[4]) {
                    onReadStep = 3;
                }
            }
        }
    };
    /**
     * True from update() until the window is finished or five resends fail. While it is set, the
     * timer and update() start no new read.
     */
    private boolean onRead = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        timer = new Timer();
        timerTask = new UpdateTimerTask();
        // The timer runs on its own thread. It only posts H_UPDATE, so update() runs on the
        // handler's thread.
        timer.scheduleAtFixedRate(timerTask, DELAY, UPDATE_PERIOD);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ralrotix.youbu.action.ble.HISTORY_UPDATE");
        intentFilter.addAction(ACTION_READ_HISTORY_STEPS);
        intentFilter.addAction("com.ralrotix.youbu.action.ble.WRITE_CHARACTERISTIC");
        registerReceiver(broadcastReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        if (timerTask != null) {
            timerTask.cancel();
        }
        unregisterReceiver(broadcastReceiver);
        // Drops any pending resend or H_NEXT, so no request goes out after the service is gone.
        handler.removeCallbacksAndMessages(null);
        O.o(TAG, "UpdateHistoryService destroy");
    }

    class UpdateTimerTask extends TimerTask {

        @Override
        public void run() {
            if (onRead) {
                O.o(TAG, "已经在读取历史记录");
            }
            // Posts only when no read is running and the window has gaps; update() checks onRead
            // again on the handler's thread.
            if (!onRead && needUpdate()) {
                handler.sendEmptyMessage(H_UPDATE);
            }
        }
    }

    /**
     * Runs on the timer thread, so it keeps its window in locals and leaves the read's
     * currentTime and requestTime alone.
     */
    private boolean needUpdate() {
        // Example: at 14:30 on day D, maxTime is 13:59:59 on D, and minTime is 13:30 minus 46 h,
        // which floors to 15:00:00 on D-2.
        long currentTime = System.currentTimeMillis() - ONE_HOUR;
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(currentTime);
        end.set(end.get(Calendar.YEAR), end.get(Calendar.MONTH),
                end.get(Calendar.DAY_OF_MONTH), end.get(Calendar.HOUR_OF_DAY),
                59, 59);
        String maxTime = UtilTime.getSecondFormat(end.getTime());

        long requestTime = currentTime - 46 * ONE_HOUR;
        end.setTimeInMillis(requestTime);
        end.set(end.get(Calendar.YEAR),
                end.get(Calendar.MONTH), end.get(Calendar.DAY_OF_MONTH), end.get(Calendar.HOUR_OF_DAY),
                0, 0);
        String minTime = UtilTime.getSecondFormat(end.getTime());
        DBManager dbManager = DBManager.instance();
        // Logged out means no user id to query, so no update is asked for.
        if (((YoubuApplication) getApplication()).getLoginInfo() == null) {
            return false;
        }
        String id = ((YoubuApplication) getApplication()).getLoginInfo().data.id;
        List<Steps> steps = dbManager.querySteps(this, id, maxTime, minTime);
        // True when fewer than 4 * 48 = 192 quarter-hour rows are found in the window.
        return steps.size() < 4 * 48;
    }

    /**
     * 获取历史数据
     **/
    private synchronized void update() {
        if(onRead){
            return;
        }
        if (((YoubuApplication) getApplication()).getLoginInfo() == null) {
            return;
        }

        // Example: at 14:30 on day D, currentTime becomes 13:00 on D and requestTime becomes 00:00
        // on D-1. A newest row at 10:45 on D plus 15 min gives 11:00, so the read starts there
        // instead.
        currentTime = System.currentTimeMillis() - ONE_HOUR;
        Calendar end = Calendar.getInstance();
        end.setTimeInMillis(currentTime);
        end.set(end.get(Calendar.YEAR), end.get(Calendar.MONTH),
                end.get(Calendar.DAY_OF_MONTH), end.get(Calendar.HOUR_OF_DAY),
                0, 0);
        currentTime = end.getTimeInMillis();

        requestTime = currentTime - ONE_DAY;
        end.setTimeInMillis(requestTime);
        end.set(end.get(Calendar.YEAR), end.get(Calendar.MONTH),
                end.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        requestTime = end.getTimeInMillis();
        // 从数据库中取出的最大时间 下一个时间点开始
        long dbMaxtime = dbMaxTime() + INTERVAL;
        if (dbMaxtime > requestTime) {
            // From the full hour: the minute goes out as 0 and the band answers from the hour.
            end.setTimeInMillis(dbMaxtime);
            end.set(Calendar.MINUTE, 0);
            requestTime = end.getTimeInMillis();
        }
        // Set before the first request, so timer ticks and repeated broadcasts leave this read
        // alone until it ends.
        onRead = true;
        requestHistory();
    }

    /**
     * 数据库中最新一条历史记录的时间（毫秒），无记录时返回 0
     */
    public long dbMaxTime() {
        // Needs a logged-in user; update() checks that before calling.
        DBManager dbManager = DBManager.instance();
        String id = ((YoubuApplication) getApplication()).getLoginInfo().data.id;
        String time = dbManager.queryHistoryMaxTime(this, id);
        // With no rows it returns 0, and 0 + INTERVAL is below requestTime, so update() keeps
        // midnight of the previous day.
        if (TextUtils.isEmpty(time)) {
            return 0;
        }

        Date date = UtilTime.str2Date(time);
        Calendar maxDate = Calendar.getInstance();
        maxDate.setTime(date);
        long maxTime = maxDate.getTimeInMillis();
        return maxTime;
    }

    /**
     * 请求历史步数
     */
    private void requestHistory() {
        Calendar current = Calendar.getInstance();
        current.setTimeInMillis(currentTime);
        Calendar requestDate = Calendar.getInstance();
        requestDate.setTimeInMillis(requestTime);

        // An empty window ends the read here, for example when the newest stored row is already at
        // currentTime's hour.
        if (requestTime >= currentTime) {
            onRead = false;
            return;
        }

        // 请求一条历史数据
        Calendar requestCalendar = Calendar.getInstance();
        requestCalendar.setTimeInMillis(requestTime);
        int calendarDate = requestCalendar.get(Calendar.DAY_OF_MONTH);
        Calendar today = Calendar.getInstance();
        int dateDay = today.get(Calendar.DAY_OF_MONTH);

        int byteDay = 0x00;

        // Flag 0 when the requested slot falls on today's day of month, 1 otherwise; historyUpdate
        // maps it back through getDay.
        if (dateDay == calendarDate) {
            byteDay = 0x00;
        } else {
            byteDay = 0x01;
        }
        // The minute is passed here, but the overload below sends 0 in its place.
        requestHistory((byte) byteDay, (byte) requestCalendar.get(Calendar.HOUR_OF_DAY), (byte) requestCalendar.get(Calendar.MINUTE));

    }

    private void requestHistory(byte day, byte hour, byte minute) {
        if (!onFwUpdate) {
            // Cancels the earlier resend, so only one resend timer is pending at a time.
            handler.removeMessages(H_RESEND_NEXT);
            // 分钟固定按 0 发送
            if (BTManager.instances(this).isConnected()) {
                // While onReadStep is positive nothing is sent. The round still counts onReadStep
                // down and gives back one resend, so the paused rounds don't use up the five
                // tries.
                if (onReadStep <= 0) {
                    BTManager.instances(this).readHistory(day, hour, (byte) 0);
                }
            }
            if (onReadStep > 0) {
                onReadStep--;
                if (resendCount > 0) {
                    resendCount--;
                }
            }

            // Scheduled whether or not a request went out; historyUpdate removes it when the
            // window ends, and the next request replaces it.
            handler.sendMessageDelayed(handler.obtainMessage(H_RESEND_NEXT, 0, 0, new byte[]{day, hour, 0}), REREAD_INTERVAL);
        }
    }

    private int resendCount = 0;
    /**
     * Built without a Looper argument, so it runs on the looper of the thread that creates the
     * service, together with update(), requestHistory() and the resend count.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case H_UPDATE:
                    update();
                    break;
                case H_NEXT:
                    requestHistory();
                    // Cleared after the next block is asked for, so each block gets its own five
                    // tries.
                    resendCount = 0;
                    break;
                case H_RESEND_NEXT: {
                    // After five resends of the same block, the read is given up and onRead
                    // cleared; a later tick or broadcast starts again from the newest stored row.
                    if (resendCount < 5) {
                        byte[] arr = (byte[]) msg.obj;
                        requestHistory(arr[0], arr[1], arr[2]);
                        resendCount++;
                    } else {
                        resendCount = 0;
                        onRead = false;
                        O.o(TAG, "重发5次，失败");
                    }
                    break;
                }
            }
        }

    };


    /**
     * Stores the slots through insetOrUpdateSteps.
     */
    private void newValueOfSteps(List<Steps> list) {
        DBManager dbManager = DBManager.instance();

        dbManager.insetOrUpdateSteps(this, list);

    }

    /**
     * 根据设备返回的日标记（0 当天，1 昨天）取得对应的月中日期
     */
    private int getDay(int packet) {
        // A flag of 0 means today, as requestHistory sends it. Any other value means the day 24
        // hours before now.
        Calendar current = Calendar.getInstance();
        int day;
        if (packet == 0) {
            // 当天
            day = current.get(Calendar.DAY_OF_MONTH);

        } else {
            // 1 昨天
            Calendar yesterday = Calendar.getInstance();
            // Yesterday is found by subtracting 24 hours, so at 10:00 on the 1st of a month, flag
            // 1 gives the last day of the previous month.
            yesterday.setTimeInMillis(current.getTimeInMillis() - ONE_DAY);
            day = yesterday.get(Calendar.DAY_OF_MONTH);
        }
        return day;

    }

    /**
     * 处理设备返回的历史数据包
     */
    public void historyUpdate(byte[] data) {
        // Layout read here: byte 1 is the day flag, byte 2 the hour, and from byte 4 on come
        // two-byte step counts.
        if (data == null || data.length < 4) {
            return;
        }
        int date = UtilSystem.byteToInt(data[1]);
        // Writes the day of month over the flag in the caller's array, so the check below compares
        // day with day.
        data[1] = (byte) getDay(date);

        date = UtilSystem.byteToInt(data[1]);
        int hour = UtilSystem.byteToInt(data[2]);

        Calendar requestCalendar = Calendar.getInstance();
        requestCalendar.setTimeInMillis(requestTime);

        // A packet for any hour other than the one last asked is dropped, and the pending resend
        // then repeats the request.
        if (date != requestCalendar.get(Calendar.DAY_OF_MONTH)
                || hour != requestCalendar.get(Calendar.HOUR_OF_DAY)) {
            O.w(TAG, "非请求时间数据");
            return;
        }

        List<Steps> list = new ArrayList<Steps>();// 需插入到数据库中的列表
        List<Steps> uploadList = new ArrayList<Steps>();

        // Example: a 20-byte packet gives i = 4, 6, ..., 18, which is eight counts for slots 0 to
        // 7, at requestTime, +15 min, up to +105 min.
        for (int i = 4; i + 1 < data.length; i += 2) {
            byte[] stepByte = new byte[2];
            stepByte[0] = data[i];
            stepByte[1] = data[i + 1];
            int steps = UtilSystem.bytesToInt(stepByte);

            // More than 7000 steps in one quarter hour counts as bad data; only that slot is
            // skipped.
            if (steps > 7000) {
                O.e(TAG, "丢弃错误数据数据  steps==" + steps);
                continue;
            }

            Date slotTime = getTime((i - 4) / 2);
            Calendar slotCalendar = Calendar.getInstance();
            slotCalendar.setTime(slotTime);
            // 丢弃 currentTime 所在小时之后的当天数据
            boolean discard = false;
            Calendar currentCalendar = Calendar.getInstance();
            currentCalendar.setTimeInMillis(currentTime);
            // Example: with currentTime at 13:00, a slot at 13:45 that day is kept and one at
            // 14:00 is dropped.
            if (slotCalendar.get(Calendar.DAY_OF_MONTH) == currentCalendar
                    .get(Calendar.DAY_OF_MONTH)
                    && slotCalendar.get(Calendar.HOUR_OF_DAY) > currentCalendar
                    .get(Calendar.HOUR_OF_DAY)) {
                discard = true;
            }
            if (!discard) {
                Steps step = new Steps();
                step.setCount(steps);
                step.setDate(slotTime);
                list.add(step);
                String userId = ((YoubuApplication) getApplication())
                        .getLoginInfo().data.id;
                step.setUid(userId);
                O.o(TAG, slotTime + " steps:" + step.getCount());
            }

        }
        newValueOfSteps(list);

        // Moves on 8 slots, or 2 hours, even when fewer counts were kept. Example: 00:00 becomes
        // 02:00, and the read ends once this reaches currentTime.
        requestTime = requestTime + INTERVAL * 8;
        if (requestTime < currentTime) {
            handler.sendEmptyMessageDelayed(H_NEXT, 1000);
        } else {
            // Removes the resend, so a finished read sends nothing more.
            handler.removeMessages(H_RESEND_NEXT);
            onRead = false;
        }

    }




    /**
     * Slot i of the packet just matched starts i * 15 min after requestTime, so this must run
     * before historyUpdate advances requestTime.
     */
    public Date getTime(int i) {
        Calendar c = Calendar.getInstance();
        long start = requestTime + i * INTERVAL;
        c.setTimeInMillis(start);

        return c.getTime();
    }

}
