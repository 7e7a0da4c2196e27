/*
 * Shares web pages to WeChat (chat or timeline), QQ friends and Qzone through their SDKs, which
 * the constructor creates and registers once through initSdks. A WeChat message carries a
 * thumbnail: downloaded on a background thread when an image URL is given, otherwise a 150x150
 * copy of a bundled icon. QQ and Qzone shares report their outcome as toasts through one shared
 * listener. Both cast the stored context to Activity, so the manager must be built with one.
 */
package com.xm_4399.cashback.common;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.open.utils.ThreadManager;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.xm_4399.cashback.R;

import java.util.ArrayList;

/**
 * 分享管家
 */
public class ShareManager {
	
	private IWXAPI wxApi;
	private Tencent tencent;
	// 上下文
	private Context context;
	
	public ShareManager(Context context) {
		this.context = context;
		initSdks();
	}
	
	/**
	 * 初始化调用各平台分享的SDK
	 */
	public void initSdks() {
		String wxAppId = "YOUR_WECHAT_APP_ID";
		wxApi = WXAPIFactory.createWXAPI(context, wxAppId);
		wxApi.registerApp(wxAppId);
		
		String qqAppId = "YOUR_QQ_APP_ID";
		tencent = Tencent.createInstance(qqAppId, context.getApplicationContext());
	}
	
    // 微信点击分享
    public void shareToWeChat(final Context context,final int scene,final String title,final String description,final String webpageUrl,final String imageUrl) {
		// Timeline sharing needs a WeChat client at or above a fixed support level; with an older
		// client the user only gets a toast and nothing is sent.
		if (scene == SendMessageToWX.Req.WXSceneTimeline
				&& wxApi.getWXAppSupportAPI() < 0x21020001) {
			CommonUtils.showToast(this.context, "您的微信版本还不支持朋友圈");
		} else {
			WXWebpageObject webpage = new WXWebpageObject();
			webpage.webpageUrl = webpageUrl;
			final WXMediaMessage mediaMessage = new WXMediaMessage(webpage);
			// 标题
			mediaMessage.title = title;
			// 分享图片处理
			if(imageUrl !=null && imageUrl.length()>0){
				// The download must stay off the main thread, so the whole send runs on a new
				// thread; any exception here is only printed and no toast is shown.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Bitmap thumbBmp = CommonUtils.downloadBitmap(imageUrl);
							mediaMessage.setThumbImage(thumbBmp);
							// 描述
							mediaMessage.description = description;
							SendMessageToWX.Req req = new SendMessageToWX.Req();
							// The current time in milliseconds serves as the transaction ID that
							// tells requests apart.
							req.transaction = String.valueOf(System.currentTimeMillis());
							req.message = mediaMessage;
							req.scene = scene;
							boolean isSuccess = wxApi.sendReq(req);
							// sendReq returning false is reported to the user as WeChat not being
							// installed.
							if(!isSuccess) {
								CommonUtils.showToast(context, "您还没有安装微信");
							}				
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			}else{
				Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), R.drawable.share_icon);
				Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 150, 150, true);
				// The full-size decode is recycled once the scaled copy exists, so only the
				// 150x150 thumbnail is kept.
				thumb.recycle();
				mediaMessage.setThumbImage(thumbBmp);
				
				// 描述
				mediaMessage.description = description;
				
				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = String.valueOf(System.currentTimeMillis());
				req.message = mediaMessage;
				req.scene = scene;
				boolean isSuccess = wxApi.sendReq(req);
				if(!isSuccess) {
					CommonUtils.showToast(context, "您还没有安装微信");
				}			
			}
		}
	}
	
	/**
	 * QQ分享回调
	 */
	IUiListener qqListener = new IUiListener() {
		
		// Errors and cancellations show the same retry toast; only onComplete reports success.
		@Override
		public void onError(UiError uiError) {
			CommonUtils.showToast(context, "分享失败，请重新分享哦");
		}
		
		@Override
		public void onComplete(Object response) {
			CommonUtils.showToast(context, "分享成功");
		}
		
		@Override
		public void onCancel() {
			CommonUtils.showToast(context, "分享失败，请重新分享哦");
		}
	};
	
	/**
	 * 分享到QQ好友
	 */
	public void shareToQQ(final String title,final String summary,final String targetUrl,final String imageUrl) {
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", title);
		params.putString("summary", summary);
		params.putString("targetUrl", targetUrl);
		params.putString("imageUrl", imageUrl);
		// The cast throws unless the manager was created with an Activity.
		Activity activity = (Activity) context;
		tencent.shareToQQ(activity, params, qqListener);
	}
	
	/**
	 * 分享到QQ空间
	 */
	public void shareToQzone(final String title,final String summary,final String targetUrl,final String imageUrl) {
		final Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", title);//标题
		params.putString("summary", summary);//摘要
		params.putString("targetUrl", targetUrl);//内容地址 
		// Qzone takes a list of image URLs, so the single URL is wrapped; a null imageUrl becomes
		// a one-element list holding null.
		ArrayList<String> imageUrls = new ArrayList<String>();
		imageUrls.add(imageUrl);
		params.putStringArrayList("imageUrl", imageUrls);
		shareToQzoneOnMain(params);
	}
	
	/**
	 * 分享到QQ空间，主线程中操作
	 */
	private void shareToQzoneOnMain(final Bundle bundle) {
		final Activity activity = (Activity) context;
		// The SDK call is posted to the main thread's handler, so the share runs after this method
		// returns.
		ThreadManager.getMainHandler().post(new Runnable() {
			@Override
			public void run() {
				tencent.shareToQzone(activity, bundle, qqListener);				
			}
		});
	}
	
	
}
