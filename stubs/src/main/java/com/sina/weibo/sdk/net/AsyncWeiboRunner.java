// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.net.AsyncWeiboRunner). There is no Weibo server:
// a request is kept (lastUrl, lastParams, lastHttpMethod) and answered as done, on the main thread,
// with {"id":n,"text":<status>}.
package com.sina.weibo.sdk.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncWeiboRunner {

	public static volatile String lastUrl;
	public static volatile WeiboParameters lastParams;
	public static volatile String lastHttpMethod;
	private static int requestCount = 0;

	public AsyncWeiboRunner(Context context) {
	}

	public void requestAsync(String url, WeiboParameters params, String httpMethod, final RequestListener listener) {
		lastUrl = url;
		lastParams = params;
		lastHttpMethod = httpMethod;
		final JSONObject response = new JSONObject();
		try {
			synchronized (AsyncWeiboRunner.class) {
				response.put("id", ++requestCount);
			}
			Object status = params.get("status");
			response.put("text", status == null ? "" : status);
		} catch (JSONException e) {
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(response.toString());
			}
		});
	}
}
