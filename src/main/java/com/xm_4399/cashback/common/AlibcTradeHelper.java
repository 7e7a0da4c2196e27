/*
 * Wraps the trade SDK for the app. The trade-page openers and login first check the shared
 * sdkReady flag. When the flag is false they only set initRequested and start initSdk, so the user
 * has to repeat the action after init succeeds. Every page opener goes through showTradePage,
 * which attaches a taoke pid and an isv_code taken from the stored user ids. When a trade reports
 * payment, the helper shows a reward dialog, posts the paid order ids and binds the logged-in
 * account again. Both backend requests carry a sign built by SignUtil from alphabetically ordered
 * fields.
 */
package com.xm_4399.cashback.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;

import com.ali.auth.third.core.model.Session;
import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.AlibcTradeSDK;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.android.trade.page.AlibcDetailPage;
import com.alibaba.baichuan.android.trade.page.AlibcMyCartsPage;
import com.alibaba.baichuan.android.trade.page.AlibcMyOrdersPage;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.ta.util.http.RequestParams;
import com.xm_4399.cashback.main.CBApplication;
import com.xm_4399.cashback.main.MainActivity;
import com.xm_4399.cashback.main.action.NineDetailActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlibcTradeHelper {

	/**
	 * Set true only by a successful async init and false by a failed one. It is static, so every
	 * caller and callback shares it.
	 */
	public static boolean sdkReady = false;

	/**
	 * Set by user-triggered entry points before starting init, so an init failure shows a toast
	 * only then. It is never cleared once set.
	 */
	private static boolean initRequested = false;

	/**
	 * Opens the cart natively with the default pid. When the SDK is not ready, this call only
	 * starts init and the cart is not shown.
	 */
	public static void openCart(final Activity context) {
		if (sdkReady) {
			showTradePage(context, new AlibcMyCartsPage(), OpenType.Native, "");
		} else {
			initRequested = true;
			initSdk(context);
		}
	}

	/**
	 * Initializes with the application instance, not the given context. The context is used only
	 * to show the failure toast.
	 */
	public static void initSdk(final Context context) {
		AlibcTradeSDK.asyncInit(CBApplication.getInstance(), new AlibcTradeInitCallback() {

			@Override
			public void onSuccess() {
				sdkReady = true;
				AlibcTradeSDK.setSyncForTaoke(false);
			}

			@Override
			public void onFailure(int code, String msg) {
				sdkReady = false;
				if (initRequested) {
					CommonUtils.showToast(context, "初始化失败，请退出再重新进入");
				}
			}
		});
	}

	/**
	 * Shared route for every page opener. A null or empty pid is replaced by the default pid
	 * string. The context must be an Activity because it is cast for AlibcTrade.show. The callback
	 * ignores failures and non-payment results.
	 */
	private static void showTradePage(final Context context, AlibcBasePage page, OpenType openType, String pid) {
		AlibcShowParams showParams = new AlibcShowParams(openType, false);
		if (pid == null || pid.length() == 0) {
			pid = "YOUR_TAOKE_PID";
		}
		AlibcTaokeParams taokeParams = new AlibcTaokeParams();
		taokeParams.setPid(pid);

		UserPrefs prefs = UserPrefs.getInstance(context);
		final String uid = prefs.getUserId();

		// Example: a stored uid of "0" with bind id "123" sends isv_code=123, while uid "57" sends
		// 57.
		String isvCode = "0".equals(uid) ? prefs.getBindUserId() : uid;
		Map<String, String> extraParams = new HashMap<String, String>();
		extraParams.put("isv_code", isvCode);

		AlibcTrade.show((Activity) context, page, showParams, taokeParams, extraParams, new AlibcTradeCallback() {

			@Override
			public void onTradeSuccess(AlibcTradeResult tradeResult) {
				// Payment results alone trigger the follow-ups, in this order: dialog, order
				// report, then account re-bind.
				if ("TYPEPAY".equals(tradeResult.resultType.name())) {
					showRewardDialog(context);
					reportPaidOrders(context, tradeResult);
					bindSessionIfLoggedIn(context);
				}
			}

			@Override
			public void onFailure(int code, String msg) {

			}

		});
	}

	/**
	 * Receives login and logout outcomes. Callers may pass null, and onLoginSuccess may receive a
	 * null session.
	 */
	public static interface AuthCallback {

		public void onLoginSuccess(Session session);

		public void onLogoutSuccess();

		public void onAuthFailed();
	}

	/**
	 * When the SDK is not ready, nothing happens: init is not started and the callback is never
	 * invoked.
	 */
	public static void logout(final Context context, final AuthCallback callback) {
		if (sdkReady) {
			AlibcLogin.getInstance().logout(new AlibcLoginCallback() {

				@Override
				public void onSuccess(int loginResult) {
					if (callback != null) {
						callback.onLogoutSuccess();
					}
				}

				@Override
				public void onFailure(int loginResult, String msg) {
					if (callback != null) {
						callback.onAuthFailed();
					}
				}
			});
		}
	}

	/**
	 * On success, the callback is notified before the account is bound, and the bind runs only if
	 * a session exists. When the SDK is not ready, init starts and the callback is not called.
	 */
	public static void login(final Context context, final AuthCallback callback) {
		if (sdkReady) {
			AlibcLogin.getInstance().showLogin(new AlibcLoginCallback() {
				@Override
				public void onFailure(int code, String msg) {
					if (callback != null) {
						callback.onAuthFailed();
					}
				}

				@Override
				public void onSuccess(int code) {
					Session session = AlibcLogin.getInstance().getSession();
					if (callback != null) {
						callback.onLoginSuccess(session);
					}
					if (session != null) {
						UserPrefs prefs = UserPrefs.getInstance(context);
						bindAliAccount(context, prefs, session.openId, session.nick);
					}
				}
			});
		} else {
			initRequested = true;
			initSdk(context);
		}
	}

	/**
	 * Opens an arbitrary URL in native mode with the default pid, or only starts init when the SDK
	 * is not ready.
	 */
	public static void openNativePage(final Context context, String url) {
		if (sdkReady) {
			showTradePage(context, new AlibcPage(url), OpenType.Native, "");
		} else {
			initRequested = true;
			initSdk(context);
		}
	}

	/**
	 * Needs no SDK readiness: starts NineDetailActivity directly with the six values as string
	 * extras.
	 */
	public static void openNineDetail(final Context context, String detailUrl, String detailId, String price, String payGai,
			String goTao, String auctionId) {
		Intent intent = new Intent(context, NineDetailActivity.class);
		intent.putExtra("ninedetail_url", detailUrl);
		intent.putExtra("ninedetail_id", detailId);
		intent.putExtra("ninedetail_price", price);
		intent.putExtra("ninedetail_pay_gai", payGai);
		intent.putExtra("ninedetail_pay_go_tao", goTao);
		intent.putExtra("ninedetail_pay_go_auction_id", auctionId);
		context.startActivity(intent);
	}

	/**
	 * Same as openNativePage but in H5 mode.
	 */
	public static void openH5Page(final Context context, String url) {
		if (sdkReady) {
			showTradePage(context, new AlibcPage(url), OpenType.H5, "");
		} else {
			initRequested = true;
			initSdk(context);
		}
	}

	/**
	 * Example: openType "2" selects native mode, while any other value such as "1" or null selects
	 * H5. After showing the page, the account is bound again if a session is logged in.
	 */
	public static void openDetail(final Context context, String itemID, String pid, String openType) {
		if (sdkReady) {
			showTradePage(context, new AlibcDetailPage(itemID), "2".equals(openType) ? OpenType.Native : OpenType.H5, pid);
			bindSessionIfLoggedIn(context);
		} else {
			initRequested = true;
			initSdk(context);
		}
	}

	/**
	 * Also reached from the reward dialog's confirm button after a payment.
	 */
	public static void openOrders(final Activity context) {
		if (sdkReady) {
			showTradePage(context, new AlibcMyOrdersPage(0, true), OpenType.Native, "");
		} else {
			initRequested = true;
			initSdk(context);
		}
	}

	/**
	 * Does nothing when the SDK is not ready, when there is no session, or when the user is not
	 * logged in.
	 */
	public static void bindSessionIfLoggedIn(Context context) {
		if (sdkReady) {
			Session session = AlibcLogin.getInstance().getSession();
			if (session != null && AlibcLogin.getInstance().isLogin()) {
				UserPrefs prefs = UserPrefs.getInstance(context);
				bindAliAccount(context, prefs, session.openId, session.nick);
			}
		}
	}

	/**
	 * Posts the account's openId and nick with the stored bind token; the response is ignored in
	 * both callbacks. The device id and key come from static fields on MainActivity.
	 */
	public static void bindAliAccount(Context context, UserPrefs prefs, String openId, String openNick) {
		String token = prefs.getBindUserToken();
		String key = MainActivity.deviceKey;
		String deviceId = MainActivity.deviceId;
		RequestParams requestParams = CommonUtils.buildRequestParams(context, false);
		String time = CommonUtils.getTimestampSeconds();
		requestParams.put("time", time);
		requestParams.put("user_id", openId);
		requestParams.put("nick", openNick);
		requestParams.put("token", token);
		// Each field appears as name=value in alphabetical order of the names, with no separators,
		// and the device key goes under ver. Example:
		// device_id=d1nick=n1time=100token=t1user_id=u1ver=k1.
		String sign = "device_id=" + deviceId + "nick=" + openNick + "time=" + time + "token=" + token + "user_id=" + openId
				+ "ver=" + key;
		sign = SignUtil.buildSign(sign);
		requestParams.put("sign", sign);
		HttpRequestManager.getInstance(context).post(ApiUrls.getApiUrl("bind_ali_account"), requestParams,
				new HttpRequestManager.ResponseCallback() {
					@Override
					public void onSuccess(int statusCode, String content) {

					}

					@Override
					public void onFailure(Throwable error, String content) {

					}
				});
	}

	/**
	 * Joins the paid order ids with commas and posts them with a null callback, so the outcome is
	 * never seen. Example: [A, B, C] becomes "A,B,C", while an empty list gives "" and nothing is
	 * sent.
	 */
	private static void reportPaidOrders(Context context, AlibcTradeResult alibcTradeResult) {
		if (alibcTradeResult != null) {
			List<String> paySuccessOrders = alibcTradeResult.payResult.paySuccessOrders;
			if (paySuccessOrders != null) {
				String ids = "";
				for (int i = 0; i < paySuccessOrders.size(); i++) {
					// The first id is written without a comma. An empty id keeps ids empty, so the
					// next id also gets no leading comma.
					if (ids != null && ids.length() > 0) {
						ids = ids + "," + paySuccessOrders.get(i);
					} else {
						ids = paySuccessOrders.get(i);
					}
				}
				if (ids != null && ids.length() > 0) {
					RequestParams params = CommonUtils.buildRequestParams(context, false);
					String time = CommonUtils.getTimestampSeconds();
					params.put("time", time);
					String token = UserPrefs.getInstance(context).getBindUserToken();
					params.put("token", token);
					params.put("ids", ids);
					// Same signing layout as bindAliAccount, with ids in place of nick and
					// user_id.
					String sign = "device_id=" + MainActivity.deviceId + "ids=" + ids + "time=" + time + "token=" + token
							+ "ver=" + MainActivity.deviceKey;
					sign = SignUtil.buildSign(sign);
					params.put("sign", sign);
					HttpRequestManager manager = HttpRequestManager.getInstance(context);
					manager.post(ApiUrls.getApiUrl("order_info"), params, null);
				}
			}
		}
	}

	/**
	 * Confirm dismisses the dialog and opens the orders page, which casts the context to Activity.
	 * Cancel only dismisses.
	 */
	private static void showRewardDialog(final Context context) {
		final CustomDialog customDialog = new CustomDialog(context);
		customDialog.showDialog("恭喜，您已成功在淘宝购买宝贝！", "看已买到宝贝", "继续逛", 3);

		customDialog.setButtonTextSize(14);
		customDialog.setTextGravity(Gravity.LEFT, -1);

		customDialog.setConfirmClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialog.dismiss();
				AlibcTradeHelper.openOrders((Activity) context);
			}
		});

		customDialog.setCancelClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customDialog.dismiss();
			}
		});

	}

}
