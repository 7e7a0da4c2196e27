/*
 * Sends GET and POST requests through one shared asynchronous HTTP client and passes each result
 * to an optional ResponseCallback. getInstance builds a single instance on first use and binds it
 * to the Context it receives then, and later contexts are ignored. A POST is skipped entirely when
 * the device brand is "generic" or the model is "sdk", and in that case no callback ever fires.
 */
package com.xm_4399.cashback.common;

import android.content.Context;

import com.ta.util.http.AsyncHttpClient;
import com.ta.util.http.AsyncHttpResponseHandler;
import com.ta.util.http.RequestParams;

public class HttpRequestManager {
	private static HttpRequestManager instance;
	private Context context;
	private AsyncHttpClient client;
	public HttpRequestManager(Context context){
		this.context = context;
		this.client = new AsyncHttpClient();
	}
	public static HttpRequestManager getInstance(Context context){
		if(instance==null){
			instance = new HttpRequestManager(context);
		}
		return instance;
	}
	public void post(String url, RequestParams params, final ResponseCallback callback){
		String brand=CommonUtils.getDeviceBrand();
		String model = CommonUtils.getDeviceModel();
		// The request goes out only when neither value matches; a null brand or model counts as
		// not matching.
		if ((brand==null||!brand.equals("generic"))&&(model==null||!model.equals("sdk"))) {
			this.client.post(context, url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(Throwable error, String content) {
					// A null callback is allowed, and sendClickReport passes one; the response is
					// then dropped.
					if(callback!=null){
						callback.onFailure(error, content);
					}
				}
				@Override
				public void onSuccess(int statusCode, String content) {
					if(callback!=null){
						callback.onSuccess(statusCode, content);
					}

				}
			});
		}
	}
	public void get(String url, final ResponseCallback callback){
		this.client.get(context, url, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				if(callback!=null){
					callback.onFailure(error, content);
				}
			}
			@Override
			public void onSuccess(int statusCode, String content) {
				if(callback!=null){
					callback.onSuccess(statusCode, content);
				}

			}
		});
	}
	
	public interface ResponseCallback {
		public void onSuccess(int statusCode, String content);
		public void onFailure(Throwable error, String content);
	}
}
