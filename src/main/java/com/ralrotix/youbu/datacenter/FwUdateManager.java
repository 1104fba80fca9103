/*
 * Builds the two firmware requests, a version check and a file download, and hands them to the
 * request helpers inherited from LxManagerBase, which report back through the caller's
 * OnInfoRequestListener. The check reply is parsed as FwUdateInfo, while the downloaded file is
 * saved on the device and described by FileInfo.
 */
package com.ralrotix.youbu.datacenter;

import android.content.Context;

import com.ralrotix.base.net.FileInfo;
import com.ralrotix.base.net.LxManagerBase;
import com.ralrotix.base.net.OnInfoRequestListener;
import com.ralrotix.base.util.UtilSystem;
import com.ralrotix.youbu.bean.Constant;
import com.ralrotix.youbu.bean.FwUdateInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 硬件固件与升级业务
 * @ClassName: FwUdateManager
 */
public class FwUdateManager extends LxManagerBase {

    public FwUdateManager(Context context) {
        super(context);
    }

    /**
     * 检查更新
     * @param type 类型
     * @param version 版本号
     */
    public void checkUpdate(final OnInfoRequestListener listener,
            String device, char type, int version) {
        Map<String, String> params = new HashMap<String, String>();
        // Joining with an empty string sends the character itself, so a type of 'B' goes as "B",
        // not as its numeric code 66.
        params.put("type", "" + type);
        params.put("version", "" + version);
        params.put("device", device);
        requestJson(listener, Constant.CHECK_FIRMWARE_URL, params,
                FwUdateInfo.class);
    }
    
    /**
     * 下载固件
     * @param context
     * @param listener
     * @param name 固件名称
     * @param tag
     */
    public void downloadFile(Context context, final OnInfoRequestListener listener, String name, String tag) {
        // The same name picks the server file through the file query parameter and also names the
        // local copy, so a download of x lands at the app file directory plus "/x".
        String urlString = Constant.FIRMWARE_DIR_URL+"?file="+name;
        String localPath = UtilSystem.getFile(context)+"/"+name;
        requestFile(listener, urlString, localPath, FileInfo.class, tag);
    }
}
