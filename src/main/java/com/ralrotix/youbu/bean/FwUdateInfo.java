package com.ralrotix.youbu.bean;

import com.ralrotix.base.net.ResultInfo;

/**
 * 固件检查的结果：newVersion 为空表示没有更新的固件
 */
public class FwUdateInfo extends ResultInfo {
    private static final long serialVersionUID = 1L;
    public Data data;

    public class Data {
        public Version newVersion;
    }

    /**
     * name is the file to download, md5 its digest.
     */
    public class Version {
        public String name;
        public String md5;
    }
}
