/*
 * Sends the step rows that are not yet uploaded from the local database to the server, once a
 * minute. A Timer thread posts H_UPLOAD_STEPS to the handler, which acts only while a user is
 * logged in. uploadSteps() loads the pending rows into stepsList, sends them as a JSON array, and
 * sets uploading until the answer comes. stepsResponse() then marks those same rows uploaded on
 * success. On failure it posts up to three extra attempts, 30 seconds apart.
 */
package com.ralrotix.youbu.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.google.gson.Gson;
import com.ralrotix.base.net.OnInfoRequestListener;
import com.ralrotix.base.net.ResultInfo;
import com.ralrotix.base.util.O;
import com.ralrotix.youbu.YoubuApplication;
import com.ralrotix.youbu.bean.LoginInfo;
import com.ralrotix.youbu.bean.Steps;
import com.ralrotix.youbu.bean.UploadSteps;
import com.ralrotix.youbu.datacenter.DBManager;
import com.ralrotix.youbu.datacenter.StepsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class UploadService extends Service {
    private static final String TAG = "UploadService";

    private long UPLOAD_PERIOD = 60 * 1000; // 1min
    private int FAIL_COUNT = 3;
    /**
     * Number of failed answers in a row since the last success or reset.
     */
    private int stepsFailCount = 0;
    private int REPEAT_INTERVAL = 30 * 1000;

    private final String STEPS_TAG = "STEPS_TAG";
    private final String SHAKE_TAG = "SHAKE_TAG";

    private static final int H_UPLOAD_STEPS = 10;
    private static final int H_UPLOAD_SHAKE = 11;

    private List<Steps> stepsList;
    /**
     * Set while a request is awaiting its answer, so no tick or retry replaces stepsList with rows
     * that request does not hold.
     */
    private boolean uploading;
    private Timer timer;
    private TimerTask timerTask;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        timer = new Timer();
        timerTask = new UploadTimerTask();
        // First run at once, then every minute.
        timer.scheduleAtFixedRate(timerTask, 0, UPLOAD_PERIOD);

        O.o(TAG, "onCreate()");
    }

    private DBManager dbManager = DBManager.instance();

    class UploadTimerTask extends TimerTask {

        @Override
        public void run() {
            // Only posts a message; uploadSteps runs on the handler's thread.
            handler.sendEmptyMessage(H_UPLOAD_STEPS);
        }

    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // With no login, both messages are dropped, and the next tick tries again.
            LoginInfo loginInfo = ((YoubuApplication) getApplication())
                    .getLoginInfo();
            if (loginInfo != null) {
                switch (msg.what) {
                    case H_UPLOAD_STEPS:
                        uploadSteps();
                        break;

                    case H_UPLOAD_SHAKE:
                        uploadShake();
                        break;

                }
            }
        }
    };

    private void uploadSteps() {
        if (uploading) {
            return;
        }
        String id = ((YoubuApplication) getApplication()).getLoginInfo().data.id;

        // stepsList is the set the success branch marks uploaded; rows stored after this query
        // stay pending until a later tick.
        stepsList = dbManager.queryNoUploadSteps(this, id);
        List<UploadSteps> list = new ArrayList<UploadSteps>();
        for (int i = 0; i < stepsList.size(); i++) {
            UploadSteps us = new UploadSteps();
            us.count = stepsList.get(i).getCount();
            us.time = stepsList.get(i).getDate();
            us.goal = stepsList.get(i).getGoal();
            list.add(us);

        }
        // With nothing to send, no request is made and uploading stays false.
        if (list.size() == 0) {
            return;
        }
        Gson gson = new Gson();
        String upload = gson.toJson(list);
        StepsManager sm = new StepsManager(this);
        YoubuApplication app = (YoubuApplication) getApplication();
        LoginInfo loginInfo = app.getLoginInfo();
        O.o(TAG, "loginInfo:" + loginInfo + " data:"
                + loginInfo.data);
        // Set just before the request; stepsResponse clears it when the answer comes.
        uploading = true;
        sm.uploadSteps(onInfoRequestListener, loginInfo.data.id, upload,
                STEPS_TAG);

    }

    private void uploadShake() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.cancel();
        timer.purge();
        timer = null;
        timerTask.cancel();
        timerTask = null;
        // Drops queued upload and retry messages, so nothing is sent after destroy.
        handler.removeMessages(H_UPLOAD_STEPS);
        O.o(TAG, "UploadService destroy");
    }

    private OnInfoRequestListener onInfoRequestListener = new OnInfoRequestListener() {

        @Override
        public void onInfoRequest(ResultInfo info, Object object) {
            O.o(TAG, "upload" + info.msg + " tag:" + object);
            // The tag given with the request tells which kind of upload this answer belongs to.
            if (STEPS_TAG.equals(object)) {
                stepsResponse(info);
            } else if (SHAKE_TAG.equals(object)) {
                shakeResponse(info);
            }
        }

    };

    private void stepsResponse(ResultInfo info) {
        // Cleared first, so the retry or the next tick can send again.
        uploading = false;
        if (info.status == ResultInfo.STATUS_SUCCEED) {
            stepsFailCount = 0;
            // 上传成功后将状态改为上传成功
            dbManager.changeUploadState(this, stepsList);
        } else {
            // Example: three failures in a row post three retries 30 s apart; a fourth failure
            // resets the count and leaves the rows to the minute timer.
            if (stepsFailCount < FAIL_COUNT) {
                stepsFailCount++;
                handler.sendEmptyMessageDelayed(H_UPLOAD_STEPS,
                        REPEAT_INTERVAL);
            } else {
                stepsFailCount = 0;
            }
        }
    }

    private void shakeResponse(ResultInfo info) {

    }

}
