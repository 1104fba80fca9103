/*
 * Lets the user share an invitation to QQ, WeChat or Sina Weibo through ShareSDK, or by SMS
 * through the system composer. ShareSDK.initSDK runs in onCreate, before any button can call a
 * share method. Each platform method sets BypassApproval to false in that platform's dev info,
 * builds its ShareParams with title, text and the app icon as image data, and registers the shared
 * platformActionListener before calling share. A ShareSDK error and a missing SMS app both end in
 * the same toast posted through handler.
 */
package com.ralrotix.youbu;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.ralrotix.base.ui.BaseActivity;

import java.util.HashMap;

public class InviteActivity extends BaseActivity{
	
	/**
	 * One listener dispatches every button by view id; ids not listed do nothing.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.shared_weixin:
				wechatShare();
				break;
			case R.id.shared_qq:
				qqShare();
				break;
			case R.id.shared_sina:
				sinaShare();
				break;
			case R.id.shard_contacts:
				shareSms();
				break;
			case R.id.back:
				finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Only errors reach the user, as a message to handler; completion and cancellation are
	 * ignored.
	 */
	private PlatformActionListener platformActionListener = new PlatformActionListener() {
		
		@Override
		public void onError(Platform platform, int action, Throwable t) {
			handler.sendEmptyMessage(0);
		}
		
		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> res) {
			
		}
		
		@Override
		public void onCancel(Platform platform, int action) {
			
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite);
		
		findViewById(R.id.shared_weixin).setOnClickListener(onClickListener);
		findViewById(R.id.shared_qq).setOnClickListener(onClickListener);
		findViewById(R.id.shared_sina).setOnClickListener(onClickListener);
		findViewById(R.id.shard_contacts).setOnClickListener(onClickListener);
		findViewById(R.id.back).setOnClickListener(onClickListener);
	
		ShareSDK.initSDK(this);
	}

	
// *****************************	分享到QQ ***************************************************************************
	
	public void qqShare() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("BypassApproval", false);
		ShareSDK.setPlatformDevInfo(QQ.NAME, map);
		
		QQ.ShareParams sp = new QQ.ShareParams();
		sp.setTitle("分享测试title");
		sp.setText("分享测试text");
		// Only the QQ share sets a title link, taken from the web_url string resource.
		sp.titleUrl = getResources().getString(R.string.web_url);
		sp.setShareType(2);
		//设置分享图片
		Bitmap imageData = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
		sp.setImageData(imageData);
		
		Platform platform = ShareSDK.getPlatform(this, QQ.NAME);
		platform.setPlatformActionListener(platformActionListener); // 设置分享事件回调
		platform.share(sp);
	}
	
	// *****************************	分享到weixin ***************************************************************************

	public void wechatShare() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("BypassApproval", false);
		ShareSDK.setPlatformDevInfo(Wechat.NAME, map);
		
		Wechat.ShareParams sp = new Wechat.ShareParams();
		sp.setTitle("分享测试title");
		sp.setText("分享测试text");
		sp.setShareType(1);
		//设置分享图片
		sp.imagePath = null;
		sp.imageUrl =null;
		Bitmap imageData = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
		sp.setImageData(imageData);
		
		Platform platform = ShareSDK.getPlatform(this, Wechat.NAME);
		platform.setPlatformActionListener(platformActionListener); // 设置分享事件回调
		platform.share(sp);
	}
	// *****************************	分享到sina ***************************************************************************

	public void sinaShare() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("BypassApproval", false);
		ShareSDK.setPlatformDevInfo(SinaWeibo.NAME, map);
		
		SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
		sp.setTitle("分享测试title");
		sp.setText("分享测试text");
		sp.setShareType(1);
		//设置分享图片
		sp.imagePath = null;
		sp.imageUrl =null;
		Bitmap imageData = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
		sp.setImageData(imageData);
		
		Platform platform = ShareSDK.getPlatform(this, SinaWeibo.NAME);
		platform.setPlatformActionListener(platformActionListener); // 设置分享事件回调
		platform.share(sp);
	}
	// *****************************	分享短信息 ***************************************************************************

	public void shareSms() {
		// smsto: with no recipient opens a composer with only the body filled;
		// ActivityNotFoundException, thrown when no app handles ACTION_SENDTO, falls back to the
		// failure toast.
		Uri smsToUri = Uri.parse("smsto:");
		Intent mIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		mIntent.putExtra("sms_body","分享测试text");
		try {
			startActivity(mIntent);
		} catch (ActivityNotFoundException e) {
			handler.sendEmptyMessage(0);
		}
	}
	
	/**
	 * Created with the no-argument constructor while the activity is built on the main thread, so
	 * it binds to the main looper and the toast is shown there whichever thread sends the message;
	 * any message, whatever its what, shows the same failure toast.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Toast.makeText(InviteActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
		}
		
	};
	
	
}
