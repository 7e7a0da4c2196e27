// Stand-in for the Tencent QQ open SDK (com.tencent.tauth.Tencent). There is no QQ: a share to QQ
// or Qzone is answered at once with onComplete({"ret":0}), as QQ answers a finished share.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

	/** The params of the last share to QQ or Qzone, as the app handed them over. */
	public static Bundle lastShare;

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		lastShare = params;
		listener.onComplete(okResponse());
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		lastShare = params;
		listener.onComplete(okResponse());
	}

	/** The answer has already been given, so nothing is left to handle. */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		return false;
	}

	private static JSONObject okResponse() {
		JSONObject response = new JSONObject();
		try {
			response.put("ret", 0);
		} catch (JSONException e) {
		}
		return response;
	}
}
