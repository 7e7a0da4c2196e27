/*
 * Base for Weibo API callers: it holds the context, app key and token given at construction, and
 * sendRequest sends an asynchronous call with the token added to the parameters.
 */
package com.xm_4399.cashback.common.weibo;

import android.content.Context;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.sina.weibo.sdk.utils.LogUtil;

public abstract class WeiboApiBase {
	private static final String TAG = WeiboApiBase.class.getName();

	protected Context context;
	protected String appKey;
	protected Oauth2AccessToken accessToken;

	/**
	 * 构造函数。
	 * 
	 * @param context
	 *            Context
	 * @param appKey
	 *            应用的App Key
	 * @param accessToken
	 *            access_token信息
	 */
	public WeiboApiBase(Context context, String appKey,
			Oauth2AccessToken accessToken) {
		this.context = context;
		this.appKey = appKey;
		this.accessToken = accessToken;
	}

	/**
	 * 发送请求。
	 * 
	 * @param url
	 * @param params
	 * @param httpMethod
	 * @param listener
	 */
	protected void sendRequest(String url, WeiboParameters params,
			String httpMethod, RequestListener listener) {
		// Any missing argument only logs an error and returns, so the listener is never called.
		if (null == accessToken || TextUtils.isEmpty(url) || null == params
				|| TextUtils.isEmpty(httpMethod) || null == listener) {
			LogUtil.e(TAG, "Argument error!");
			return;
		}
		// Adds access_token to the params object the caller passed in.
		params.put("access_token", accessToken.getToken());
		AsyncWeiboRunner weiboRunner = new AsyncWeiboRunner(context);
		// Runs in the background; results arrive through the listener.
		weiboRunner.requestAsync(url, params, httpMethod, listener);
	}
}
