// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.auth.sso.SsoHandler). There is no Weibo sign-in:
// authorize answers at once with a token for a local account (LOCAL_UID), valid for a day.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

	public static final String LOCAL_UID = "1000000001";
	public static final String LOCAL_TOKEN = "local-weibo-token";

	public SsoHandler(Activity activity, AuthInfo authInfo) {
	}

	public void authorize(WeiboAuthListener listener) {
		Bundle values = new Bundle();
		values.putString("uid", LOCAL_UID);
		values.putString("access_token", LOCAL_TOKEN);
		values.putString("expires_in", "86400");
		listener.onComplete(values);
	}

	/** The answer has already been given. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
