/*
 * Sends a device's push registration to the server through the inherited requestJson: the record
 * id, push user id, channel id and device type. The reply is expected in the shape of LoginInfo.
 */
package com.ralrotix.youbu.datacenter;

import android.content.Context;

import com.ralrotix.base.net.LxManagerBase;
import com.ralrotix.base.net.OnInfoRequestListener;
import com.ralrotix.youbu.bean.Constant;
import com.ralrotix.youbu.bean.LoginInfo;

import java.util.HashMap;
import java.util.Map;

public class PushManager extends LxManagerBase {

    public PushManager(Context context) {
        super(context);
    }
    
    public void uploadPushInfo(final OnInfoRequestListener listener,
            String id,
            String userId,
            String channelId,
            int deviceType) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        params.put("pushUserId", userId);
        params.put("channelId", channelId);
        // The device type goes as its decimal text, so 3 is sent as "3".
        params.put("deviceType", ""+deviceType);
        requestJson(listener, Constant.UPDATE_PUSH_INFO, params,
                LoginInfo.class);
    }
}
