/*
 * Shares text, an image or a web page to Weibo once a valid stored token exists. getInstance must
 * be called first: it sets the static context, preference store, auth info and share API that the
 * share and auth methods rely on, and the context must be an Activity because it is cast. share
 * authorizes through SsoHandler when needed, then dispatchShare picks a request type from the
 * client's supported API level.
 */
package com.xm_4399.cashback.common.weibo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.utils.Utility;
import com.xm_4399.cashback.common.CommonUtils;
import com.xm_4399.cashback.common.UserPrefs;

public class ShareHelper {

	/**
	 * Permissions requested on authorization, passed to every AuthInfo built here.
	 */
	private static String scope = "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,"
			+ "invitation_write";
	private static IWeiboShareAPI shareApi;

	private static ShareHelper instance;

	private static AuthInfo authInfo;
	/**
	 * Created anew by each authorize call; onAuthActivityResult forwards to whichever handler is
	 * current.
	 */
	private static SsoHandler ssoHandler;

	/**
	 * Overwritten on every getInstance call, even when the instance is reused, so the latest
	 * caller's context is the one used.
	 */
	private static Context appContext;
	private static UserPrefs sessionStore;

	private final String logTag = ShareHelper.class.getSimpleName();

	private ImageObject createImageObject(Bitmap bmp) {
		ImageObject imageObject = new ImageObject();

		BitmapDrawable bd = new BitmapDrawable(bmp);

		imageObject.setImageObject(bd.getBitmap());
		return imageObject;
	}

	private TextObject createTextObject(String text) {
		TextObject textObj = new TextObject();
		textObj.text = text;
		return textObj;
	}

	public static IWeiboShareAPI getShareApi() {
		return shareApi;
	}

	/**
	 * The instance, auth info and share API are rebuilt whenever instance is null or refresh is
	 * true; otherwise only the context and preference store change.
	 */
	public static ShareHelper getInstance(Context context, boolean refresh) {
		appContext = context;
		sessionStore = UserPrefs.getInstance(appContext);
		if (instance == null || refresh) {
			instance = new ShareHelper();

			authInfo = new AuthInfo(appContext, "YOUR_WEIBO_APP_KEY",
					"http://www.cashback.example", scope);

			shareApi = WeiboShareSDK.createWeiboAPI(context, "YOUR_WEIBO_APP_KEY");
			shareApi.registerApp();
		}
		return instance;
	}

	/**
	 * With the client installed, API level 10351 or higher sends a multi message, -1 clears the
	 * stored token and auth type and shows an error toast, and any other level sends a single web
	 * page message. Without the client, a multi message goes through the web flow.
	 */
	private void dispatchShare(String title, String description, Bitmap img,
			String url) {
		if (CommonUtils.isPackageInstalled(appContext, "com.sina.weibo")) {
			Log.i(logTag, "已安装客户端");

			int supportApi = shareApi.getWeiboAppSupportAPI();

			if (supportApi >= 10351) {

				Log.i(logTag, "大于等于10351");
				shareMultiMessage(title, description, img, url);

			} else if (supportApi == -1) {

				// Clearing the token and setting type 0 makes the next share call authorize again,
				// because share reuses only a valid token with type 1 or 2.
				sessionStore.saveShareToken(null);
				sessionStore.setShareLastWeiboType(0);

				CommonUtils.showToast(appContext, "调用微博客户端分享异常，请重新启动应用");
			} else {
				Log.i(logTag, "小于10351");

				shareSingleMessage(title, description, img, url);
			}

		} else {
			Log.i(logTag, "未安装客户端");
			shareMultiMessage(title, description, img, url);
		}
	}

	/**
	 * Adds the description as text and the bitmap as image only when each is present; with both
	 * absent, the message is empty.
	 */
	private void shareMultiMessage(String title, String description,
			Bitmap img, String url) {
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

		if (description != null && description.length() > 0) {
			weiboMessage.textObject = createTextObject(description);
		}

		if (img != null) {
			weiboMessage.mediaObject = createImageObject(img);
		}

		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();

		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		if (CommonUtils.isPackageInstalled(appContext, "com.sina.weibo")) {
			shareApi.sendRequest((Activity) appContext, request);
		} else {
			// Without the client, the request carries auth info and the stored token, or an empty
			// string when the token is missing or expired.
			AuthInfo authInfo = new AuthInfo(appContext, "YOUR_WEIBO_APP_KEY",
					"http://www.cashback.example", scope);

			Oauth2AccessToken token = sessionStore.getShareToken();
			String accessToken = "";
			if (token != null && token.isSessionValid()) {
				accessToken = token.getToken();
			}

			shareApi.sendRequest((Activity) appContext, request, authInfo,
					accessToken, new WeiboAuthListener() {

						@Override
						public void onWeiboException(WeiboException e) {
						}

						@Override
						public void onComplete(Bundle bundle) {
						}

						@Override
						public void onCancel() {
						}
					});
		}
	}

	/**
	 * Used for clients below API 10351: one WeiboMessage holding a web page object built from all
	 * four arguments.
	 */
	private void shareSingleMessage(String title, String description,
			Bitmap img, String url) {
		WeiboMessage weiboMessage = new WeiboMessage();

		weiboMessage.mediaObject = createWebpageObject(title, description, img,
				url);

		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.message = weiboMessage;

		shareApi.sendRequest((Activity) appContext, request);
	}

	private WebpageObject createWebpageObject(String title, String description,
			Bitmap img, String url) {
		WebpageObject webpage = new WebpageObject();
		webpage.identify = Utility.generateGUID();
		webpage.title = title;
		webpage.description = description;
		if (img != null) {
			webpage.setThumbImage(img);
		}
		webpage.actionUrl = url;
		webpage.defaultText = description;
		return webpage;
	}

	public interface AuthCallback {
		void onTokenReceived(Oauth2AccessToken mAccessToken);
	}

	/**
	 * The hosting activity must pass its onActivityResult here, or the SSO login never reports
	 * back; this does nothing before the first authorize call.
	 */
	public void onAuthActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * Starts SSO login with the current context and the auth info from getInstance; the callback
	 * runs only when a valid token arrives.
	 */
	public void authorize(AuthCallback callback) {
		ssoHandler = new SsoHandler((Activity) appContext, authInfo);
		ssoHandler.authorize(new AuthListener(callback));
	}

	/**
	 * A valid token is saved with auth type 1 if the client is installed, or 2 if not, and then
	 * the callback runs; an error, an invalid token or a cancel shows a toast and finishes the
	 * context activity.
	 */
	class AuthListener implements WeiboAuthListener {

		private AuthCallback callback;

		AuthListener(AuthCallback callback) {
			this.callback = callback;
		}

		@Override
		public void onWeiboException(WeiboException e) {
			CommonUtils.showToast(appContext, "Auth exception : "
					+ e.getMessage());
			((Activity) appContext).finish();
		}

		@Override
		public void onComplete(Bundle values) {

			Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);

			if (token != null && token.isSessionValid()) {

				sessionStore.saveShareToken(token);

				if (CommonUtils.isPackageInstalled(appContext,
						"com.sina.weibo")) {
					sessionStore.setShareLastWeiboType(1);
				} else {
					sessionStore.setShareLastWeiboType(2);
				}

				if (callback != null) {
					callback.onTokenReceived(token);
				}

			} else {

				CommonUtils.showToast(appContext, "授权失败");
				((Activity) appContext).finish();
			}
		}

		@Override
		public void onCancel() {
			CommonUtils.showToast(appContext, "取消授权");
			((Activity) appContext).finish();
		}
	}

	/**
	 * Example: a token is saved as type 1 while the client is installed. If the client is later
	 * removed, hasClient is false and lastType is 1, so the user authorizes again and the type
	 * becomes 2 before sharing.
	 */
	public void share(final String title, final String description,
			final Bitmap img, final String url) {

		Oauth2AccessToken token = sessionStore.getShareToken();

		// With no token or an expired one, the share runs from the callback only after a valid
		// token arrives.
		if (token == null || !token.isSessionValid()) {

			authorize(new AuthCallback() {

				@Override
				public void onTokenReceived(Oauth2AccessToken mAccessToken) {
					dispatchShare(title, description, img, url);
				}
			});
			return;
		}

		boolean hasClient = CommonUtils.isPackageInstalled(appContext,
				"com.sina.weibo");
		int lastType = sessionStore.getShareLastWeiboType();

		if ((hasClient && lastType == 1) || (!hasClient && lastType == 2)) {
			dispatchShare(title, description, img, url);
		} else {
			authorize(new AuthCallback() {

				@Override
				public void onTokenReceived(Oauth2AccessToken mAccessToken) {
					dispatchShare(title, description, img, url);
				}
			});
		}
	}
}
