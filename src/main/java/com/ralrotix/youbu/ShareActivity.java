/*
 * Shows five share targets, one each for QQ, Sina Weibo, WeChat, WeChat Moments and QZone, plus a
 * back button. Each share method follows the same steps. It registers dev info with BypassApproval
 * set to false for its platform and builds that platform's ShareParams with the same title, text
 * linking R.string.web_url and image R.string.img_url. It then shares through ShareSDK using the
 * one shared platformActionListener. That listener turns errors and completions into messages for
 * handler, which reports the outcome; cancellation is ignored.
 */
package com.ralrotix.youbu;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.ralrotix.base.util.O;

import java.util.HashMap;

public class ShareActivity extends Activity {

    /**
     * Message codes passed from platformActionListener to handler. They differ so that
     * handleMessage can tell failure from success.
     */
    private final int H_FAILURE = 100;
    private final int H_SUCCEED = 101;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);

        findViewById(R.id.back).setOnClickListener(onClickListener);

        findViewById(R.id.shared_qq).setOnClickListener(onClickListener);
        findViewById(R.id.shared_sina).setOnClickListener(onClickListener);
        findViewById(R.id.shared_weixin).setOnClickListener(onClickListener);
        findViewById(R.id.shared_friends).setOnClickListener(onClickListener);
        findViewById(R.id.shared_qzone).setOnClickListener(onClickListener);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.shared_qq:
                    qqShare();
                    break;
                case R.id.shared_sina:
                    sinaShare();
                    break;
                case R.id.shared_weixin:
                    wechatShare();
                    break;
                case R.id.shared_friends:
                    wechatFriends();
                    break;
                case R.id.shared_qzone:
                    qzoneShare();
                    break;
                case R.id.back:
                    finish();
                    break;
            }
        }
    };

    /**
     * One instance serves all five platforms, so the callbacks cannot tell which share they belong
     * to. They only post a message code.
     */
    private PlatformActionListener platformActionListener = new PlatformActionListener() {

        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
            handler.sendEmptyMessage(H_FAILURE);
        }

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
            handler.sendEmptyMessage(H_SUCCEED);
        }

        @Override
        public void onCancel(Platform platform, int action) {
        }
    };

    /**
     * Created with the no-argument constructor while the activity is being built, so handleMessage
     * runs on that thread's looper no matter which thread the ShareSDK callback comes from.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case H_FAILURE:
                    O.show(ShareActivity.this, "分享失败");
                    break;
                case H_SUCCEED:
                    O.show(ShareActivity.this, "分享成功");
                    break;
            }
        }
    };


    /**
     * WeChat Moments share with share type 2 and an image from img_url. Unlike QQ and QZone, no
     * titleUrl is set.
     */
    public void wechatFriends() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("BypassApproval", false);
        ShareSDK.setPlatformDevInfo(WechatMoments.NAME, map);

        WechatMoments.ShareParams sp = new WechatMoments.ShareParams();
        sp.setTitle("大家一起来运动吧 ");
        sp.setText("悠步运动，大家一起来。详情：" + getResources().getString(R.string.web_url));
        sp.setShareType(2);
        sp.setImageUrl(getResources().getString(R.string.img_url));

        Platform platform = ShareSDK.getPlatform(this, WechatMoments.NAME);

        platform.setPlatformActionListener(platformActionListener);
        platform.share(sp);
    }

    /**
     * QZone share. Besides the common fields it sets titleUrl to web_url, as qqShare does.
     */
    public void qzoneShare() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("BypassApproval", false);
        ShareSDK.setPlatformDevInfo(QZone.NAME, map);

        QZone.ShareParams sp = new QZone.ShareParams();
        sp.setTitle("大家一起来运动吧 ");
        sp.setText("悠步运动，大家一起来。详情：" + getResources().getString(R.string.web_url));
        sp.titleUrl = getResources().getString(R.string.web_url);
        sp.setShareType(2);
        sp.setImageUrl(getResources().getString(R.string.img_url));

        Platform platform = ShareSDK.getPlatform(this, QZone.NAME);

        platform.setPlatformActionListener(platformActionListener);
        platform.share(sp);
    }

    /**
     * QQ share built the same way as qzoneShare, including titleUrl.
     */
    public void qqShare() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("BypassApproval", false);
        ShareSDK.setPlatformDevInfo(QQ.NAME, map);

        QQ.ShareParams sp = new QQ.ShareParams();
        sp.setTitle("大家一起来运动吧 ");
        sp.setText("悠步运动，大家一起来。详情：" + getResources().getString(R.string.web_url));
        sp.titleUrl = getResources().getString(R.string.web_url);
        sp.setShareType(2);
        sp.setImageUrl(getResources().getString(R.string.img_url));

        Platform platform = ShareSDK.getPlatform(this, QQ.NAME);

        platform.setPlatformActionListener(platformActionListener);
        platform.share(sp);
    }

    /**
     * WeChat share with share type 1. imagePath and imageUrl are cleared first, so the only image
     * left in the params is the img_url set after them.
     */
    public void wechatShare() {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("BypassApproval", false);
        ShareSDK.setPlatformDevInfo(Wechat.NAME, map);

        Wechat.ShareParams sp = new Wechat.ShareParams();
        sp.setTitle("大家一起来运动吧 ");
        sp.setText("悠步运动，大家一起来。详情：" + getResources().getString(R.string.web_url));
        sp.setShareType(1);
        sp.imagePath = null;
        sp.imageUrl = null;
        sp.setImageUrl(getResources().getString(R.string.img_url));

        Platform platform = ShareSDK.getPlatform(this, Wechat.NAME);

        platform.setPlatformActionListener(platformActionListener);
        platform.share(sp);
    }

    /**
     * Sina Weibo share, configured like wechatShare: share type 1, image fields cleared, then the
     * img_url image set.
     */
    public void sinaShare() {

        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("BypassApproval", false);
        ShareSDK.setPlatformDevInfo(SinaWeibo.NAME, map);

        SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
        sp.setTitle("大家一起来运动吧 ");
        sp.setText("悠步运动，大家一起来。详情：" + getResources().getString(R.string.web_url));
        sp.setShareType(1);
        sp.imagePath = null;
        sp.imageUrl = null;
        sp.setImageUrl(getResources().getString(R.string.img_url));

        Platform platform = ShareSDK.getPlatform(this, SinaWeibo.NAME);

        platform.setPlatformActionListener(platformActionListener);
        platform.share(sp);
    }
}
