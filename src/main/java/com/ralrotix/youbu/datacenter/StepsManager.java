/*
 * Posts a user's step records as one JSON string under "steps", together with the user's id, to
 * the upload URL, reading the reply as ResultInfo and passing the caller's tag through.
 */
package com.ralrotix.youbu.datacenter;

import android.content.Context;

import com.ralrotix.base.net.LxManagerBase;
import com.ralrotix.base.net.OnInfoRequestListener;
import com.ralrotix.base.net.ResultInfo;
import com.ralrotix.youbu.bean.Constant;

import java.util.HashMap;
import java.util.Map;

/**
 * 步数上传
 */
public class StepsManager extends LxManagerBase {

    public StepsManager(Context context) {
        super(context);
    }

    /**
     * @param steps JSON array of UploadSteps
     */
    public void uploadSteps(final OnInfoRequestListener listener, String id, String steps, Object tag) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        params.put("steps", steps);
        requestJson(listener, Constant.UPLOAD_STEPS_URL, params, ResultInfo.class, tag);
    }
}
