package com.xm_4399.cashback.common.weibo;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

/**
 * Posts a Weibo status with a picture (statuses/upload).
 */
public class WeiboShare extends WeiboApiBase {
	private static final String UPLOAD_URL = "https://api.weibo.com/2/statuses/upload.json";

	public WeiboShare(Context context, String appKey, Oauth2AccessToken accessToken) {
		super(context, appKey, accessToken);
	}

	/**
	 * Sends text and picture; lat and lon are added only when given. The listener's onComplete
	 * receives the server reply.
	 */
	public void share(String text, Bitmap pic, String lat, String lon, RequestListener listener) {
		WeiboParameters params = new WeiboParameters(appKey);
		params.put("status", text);
		params.put("pic", pic);
		if (!TextUtils.isEmpty(lat)) {
			params.put("lat", lat);
		}
		if (!TextUtils.isEmpty(lon)) {
			params.put("long", lon);
		}
		sendRequest(UPLOAD_URL, params, "POST", listener);
	}
}
