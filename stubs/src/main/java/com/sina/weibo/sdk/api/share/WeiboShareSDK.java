// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk). There is no Weibo client: sendRequest answers
// as the client does after a share, by delivering an intent with errCode 0 to the sending
// activity's onNewIntent (later, on the main thread), which handleWeiboResponse reads.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class WeiboShareSDK {

	/** The last request sent to Weibo. */
	public static BaseRequest lastRequest;

	private static final String EXTRA_ERR_CODE = "_weibo_resp_errcode";
	private static final String EXTRA_TRANSACTION = "_weibo_transaction";

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {

			@Override
			public boolean registerApp() {
				return true;
			}

			/** High enough for multi-message shares (10351). */
			@Override
			public int getWeiboAppSupportAPI() {
				return 10351;
			}

			@Override
			public boolean sendRequest(Activity activity, BaseRequest request) {
				answer(activity, request);
				return true;
			}

			@Override
			public boolean sendRequest(Activity activity, BaseRequest request, AuthInfo authInfo, String token,
					WeiboAuthListener listener) {
				answer(activity, request);
				return true;
			}

			@Override
			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
					return false;
				}
				BaseResponse response = new BaseResponse();
				response.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
				response.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
				handler.onResponse(response);
				return true;
			}
		};
	}

	private static void answer(final Activity activity, BaseRequest request) {
		lastRequest = request;
		final Intent intent = new Intent("com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY");
		intent.setClass(activity, activity.getClass());
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra(EXTRA_ERR_CODE, 0);
		intent.putExtra(EXTRA_TRANSACTION, request.transaction);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				new Instrumentation().callActivityOnNewIntent(activity, intent);
			}
		});
	}
}
