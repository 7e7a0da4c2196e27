/*
 * Keeps the stored user profile in UserPrefs current by posting to the index or user_info API,
 * copying the parsed fields into preferences, and then reporting the result through
 * UserInfoCallback. fetchUserInfo picks the path. A stored user id of "0" leads to the signed
 * bind-user request in fetchBindUserInfo, and any other id leads to requestIndexInfo. When the
 * response text contains "invalid device_id", either path shows a toast and fires no callback.
 * Once started, the service runs a background loop that checks every five minutes whether the app
 * is in the foreground. If it is, the loop posts message 100 to the handler, which refetches and
 * broadcasts whether the mine dot should show.
 */
package com.xm_4399.cashback.main.action;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.ta.util.http.RequestParams;
import com.xm_4399.cashback.R;
import com.xm_4399.cashback.common.ApiUrls;
import com.xm_4399.cashback.common.CommonUtils;
import com.xm_4399.cashback.common.HttpRequestManager;
import com.xm_4399.cashback.common.SignUtil;
import com.xm_4399.cashback.common.UserPrefs;
import com.xm_4399.cashback.main.MainActivity;
import com.xm_4399.cashback.main.entity.UserInfo;
import com.xm_4399.cashback.mine.entity.BindAliUserInfo;
import com.xm_4399.cashback.mine.entity.BindAliUserInfo.AliUserInfo;
import com.fenlatec.devtool.json.GsonUtils;

/**
 * The static fetch and save helpers work without a running instance; only the polling in
 * onStartCommand needs the service to be started.
 */
public class GetUserInfoService extends Service {

	/**
	 * Callbacks run only when both context and callback are non-null. isParseJsonFailed is true
	 * when a response arrived but could not be parsed or had no result, and false when the request
	 * itself failed.
	 */
	public interface UserInfoCallback {
		public void onUserInfo(Context context, UserInfo userInfo);

		public void onAliUserInfo(Context context, AliUserInfo aliUserInfo);

		public void onFetchFailed(Context context, boolean isParseJsonFailed);
	}

	/**
	 * A stored user id of "0" selects the bind-user request, and only when a bind token exists.
	 * With no token nothing is sent and no callback ever fires.
	 */
	public static void fetchUserInfo(Context context,
			UserInfoCallback callback) {
		UserPrefs userPrefs = UserPrefs.getInstance(context);

		if ("0".equals(userPrefs.getUserId())) {
			String bindToken = userPrefs.getBindUserToken();
			if (bindToken != null && bindToken.length() > 0) {
				fetchBindUserInfo(context, callback);
			}
		} else {
			fetchIndexInfo(context, callback);
		}
	}

	/**
	 * The caller's params are posted as they are, in place of the set fetchIndexInfo would build
	 * with CommonUtils.buildRequestParams(context, true).
	 */
	public static void fetchUserInfoWithParams(Context context,
			UserInfoCallback callback, RequestParams params) {

		requestIndexInfo(context, callback, params);

	}

	/**
	 * A field is written only when it is present, so an absent field keeps its stored value.
	 * Token, user id, nick, jifenbao, invite id, VIP level and growth value must also be
	 * non-empty. Alipay, message count and the two phone fields are stored whenever they are
	 * non-null, so an empty string overwrites them.
	 */
	public static void saveAliUserInfo(AliUserInfo bindAliUserInfo,
			UserPrefs userPrefs) {
		String token = bindAliUserInfo.getToken();
		String userId = bindAliUserInfo.getUser_id();
		String nick = bindAliUserInfo.getNick();
		String alipay = bindAliUserInfo.getAlipay();
		String jifenbao = bindAliUserInfo.getJifenbao();
		String msgNum = bindAliUserInfo.getMessage_num();
		String inviteId = bindAliUserInfo.getInvite_id();
		String vipLevel = bindAliUserInfo.getVip_level();
		String vipValue = bindAliUserInfo.getGrowth_value();
		String bindPhone =bindAliUserInfo.getPhone();
		String needBindPhone=bindAliUserInfo.getNeed_bind_phone();
		if (token != null && token.length() > 0) {
			userPrefs.setBindUserToken(token);
		}

		if (userId != null && userId.length() > 0) {
			userPrefs.setBindUserId(userId);
		}

		if (nick != null && nick.length() > 0) {
			userPrefs.setBindUserNick(nick);
		}

		if (alipay != null) {
			userPrefs.setBindUserAli(alipay);
		}

		if (jifenbao != null && jifenbao.length() > 0) {
			userPrefs.setBindUserJifenbao(jifenbao);
		}

		if (msgNum != null) {
			userPrefs.setBindUserCenterMsgNum(msgNum);
		}

		if (inviteId != null && inviteId.length() > 0) {
			userPrefs.setInviter(inviteId);
		}

		if (vipLevel != null && vipLevel.length() > 0) {
			userPrefs.setMyVipLevel(vipLevel);
		}
		if(bindPhone!=null){
			userPrefs.setUserBindPhone(bindPhone);
		}
		if(needBindPhone!=null){
			userPrefs.setUserNeedBindPhone(needBindPhone);
		}
		if (vipValue != null && vipValue.length() > 0) {
			// Growth value is stored as an int. Text such as "12a" makes Integer.valueOf throw,
			// the exception is dropped, and the previous value stays.
			try {
				userPrefs.setMyVipGrowLastValue(Integer.valueOf(vipValue));
			} catch (Exception exception) {
			}
		}

	}

	public static void fetchIndexInfo(Context context,
			UserInfoCallback callback) {

		RequestParams params = CommonUtils.buildRequestParams(context, true);

		requestIndexInfo(context, callback, params);

	}

	/**
	 * userPrefs is taken before the request is sent, and the callback saves into that instance. A
	 * null parse result reports onFetchFailed(true), and a transport failure reports
	 * onFetchFailed(false).
	 */
	private static void requestIndexInfo(Context context,
			UserInfoCallback callback, RequestParams params) {

		final UserPrefs userPrefs = UserPrefs.getInstance(context);
		HttpRequestManager.getInstance(context).post(
				ApiUrls.getApiUrl("index"), params,
				new HttpRequestManager.ResponseCallback() {

					@Override
					public void onSuccess(int statusCode, String responseString) {
						// A response with this text is neither parsed nor reported, so the
						// caller's callback never fires and only the toast appears.
						if (responseString != null
								&& responseString.contains("invalid device_id")) {
							CommonUtils
									.showToast(
											context,
											context.getResources().getString(
													R.string.invalid_device_id));
						} else {
							UserInfo userInfo = GsonUtils.fromJson(
									UserInfo.class, responseString);
							if (userInfo == null || userPrefs == null) {
								if (context != null && callback != null) {
									callback.onFetchFailed(context, true);
								}
							} else {
								// Prefs are written before the callback runs, so a callback that
								// reads UserPrefs already sees the new values.
								saveUserInfo(userInfo, userPrefs);
								if (context != null && callback != null) {
									callback.onUserInfo(context, userInfo);
								}
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						if (context != null && callback != null) {
							callback.onFetchFailed(context, false);
						}
					}

				});
	}

	/**
	 * Uses the same rule as saveAliUserInfo. uid, show page, API URL, rank, search text and VIP
	 * level need non-empty text; the other strings are stored whenever they are non-null. The uid
	 * written here decides which branch fetchUserInfo takes on its next call.
	 */
	private static void saveUserInfo(UserInfo userInfo, UserPrefs userPrefs) {
		String uid = userInfo.getUid();
		String jifenbao = userInfo.getJifenbao();
		String alipay = userInfo.getAlipay();
		String useShowPage = userInfo.getUseShowPage();
		String apiUrl = userInfo.getApiUrl();
		String jfqRank = userInfo.getJfqRank();
		String searchText = userInfo.getSearch_text();
		String userCenterMsgNum = userInfo.getMessage_num();
		String loginRewardText = userInfo.getLogin_reward_text();
		String bindRewardText = userInfo.getBind_reward_text();
		String myVipLevel = userInfo.getVip_level();
		String myVipGrowLastValue = userInfo.getGrowth_value();
		String userBindPhone = userInfo.getPhone();
		String userNeedBindPhone = userInfo.getNeed_bind_phone();
		String hbOpen = userInfo.getHb_open();
		String topLogo = userInfo.getTop_logo();
		if (uid != null && uid.length() > 0) {
			userPrefs.setUserId(userInfo.getUid());
		}

		if (jifenbao != null) {
			userPrefs.setUserJifenbao(jifenbao);
		}

		if (alipay != null) {
			userPrefs.setUserAli(alipay);
		}

		if (useShowPage != null && useShowPage.length() > 0) {
			userPrefs.setUseShowPage(useShowPage);
		}

		if (apiUrl != null && apiUrl.length() > 0) {
			userPrefs.setUserApiUrl(apiUrl);
		}

		if (jfqRank != null && jfqRank.length() > 0) {
			userPrefs.setUserJfqRank(jfqRank);
		}

		if (searchText != null && searchText.length() > 0) {
			userPrefs.setUserSearchText(searchText);
		}

		if (userCenterMsgNum != null) {
			userPrefs.setUserCenterMsgNum(userCenterMsgNum);
		}

		if (loginRewardText != null) {
			userPrefs.setHomeLoginRewardText(loginRewardText);
		}

		if (bindRewardText != null) {
			userPrefs.setHomeBindRewardText(bindRewardText);
		}

		if (myVipLevel != null && myVipLevel.length() > 0) {
			userPrefs.setMyVipLevel(myVipLevel);
		}
		if(userBindPhone!=null){
			userPrefs.setUserBindPhone(userBindPhone);
		}
		if(userNeedBindPhone!=null){
			userPrefs.setUserNeedBindPhone(userNeedBindPhone);
		}
		// Text that Integer.valueOf rejects, such as "abc", throws. The exception is swallowed and
		// the old stored growth value stays.
		if (myVipGrowLastValue != null && myVipGrowLastValue.length() > 0) {
			try {
				userPrefs.setMyVipGrowLastValue(Integer
						.valueOf(myVipGrowLastValue));
			} catch (Exception exception) {
			}
		}
		if(hbOpen!=null){
			userPrefs.setUserHbOpen(hbOpen);
		}
		if(topLogo!=null){
			userPrefs.setUserTopLogo(topLogo);
		}
	}

	/**
	 * Without a bind token this returns at once and no callback fires.
	 */
	public static void fetchBindUserInfo(Context context,
			UserInfoCallback callback) {

		// This token check also covers callers that invoke the method directly rather than through
		// fetchUserInfo.
		final UserPrefs userPrefs = UserPrefs.getInstance(context);

		String bindToken = userPrefs.getBindUserToken();
		if (bindToken == null || bindToken.length() == 0) {
			return;
		}

		RequestParams params = CommonUtils.buildRequestParams(context, false);

		params.put("token", bindToken);

		String timeStr = CommonUtils.getTimestampSeconds();
		params.put("time", timeStr);
		// Pairs are joined with no separator in the key order device_id, time, token, ver. With
		// device id "d1", time "100", token "t" and key "k", the signed text is
		// "device_id=d1time=100token=tver=k". The static MainActivity fields are read at this
		// moment.
		String sign = SignUtil.buildSign("device_id=" + MainActivity.deviceId
				+ "time=" + timeStr + "token=" + bindToken + "ver="
				+ MainActivity.deviceKey);
		params.put("sign", sign);

		HttpRequestManager.getInstance(context).post(
				ApiUrls.getApiUrl("user_info"), params,
				new HttpRequestManager.ResponseCallback() {

					@Override
					public void onSuccess(int statusCode, String responseString) {
						if (responseString != null
								&& responseString.contains("invalid device_id")) {
							CommonUtils
									.showToast(
											context,
											context.getResources().getString(
													R.string.invalid_device_id));
						} else {
							BindAliUserInfo bindAliUserInfo = GsonUtils
									.fromJson(BindAliUserInfo.class,
											responseString);
							// There are three outcomes. A result present saves it and calls
							// onAliUserInfo. A parsed body without a result, or a body that did
							// not parse, calls onFetchFailed(true).
							if (userPrefs != null && bindAliUserInfo != null) {
								AliUserInfo aliUserInfo = bindAliUserInfo
										.getResult();

								if (aliUserInfo != null) {
									saveAliUserInfo(aliUserInfo, userPrefs);
									if (context != null && callback != null) {
										callback.onAliUserInfo(context,
												aliUserInfo);
									}
								} else {
									if (context != null && callback != null) {
										callback.onFetchFailed(context, true);
									}
								}

							} else {
								if (context != null && callback != null) {
									callback.onFetchFailed(context, true);
								}
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						if (context != null && callback != null) {
							callback.onFetchFailed(context, false);
						}
					}

				});
	}

	/**
	 * Returning null means the service cannot be bound; it is only started.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * The polling thread reads this flag and onDestroy clears it on the main thread, hence
	 * volatile. The loop sees the change only after its current sleep ends, up to five minutes
	 * later.
	 */
	volatile boolean running = true;
	private Context context;

	@Override
	public void onCreate() {
		super.onCreate();

		// The poll thread and the handler both check this for null and act only once it is set
		// here.
		context = GetUserInfoService.this;
	}

	@Override
	public void onDestroy() {
		running = false;
		super.onDestroy();
	}

	/**
	 * A service is created on the main thread, so this handler runs handleMessage there, and each
	 * fetch it triggers starts on that thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Only code 100 from the poll loop triggers a fetch; any other code just reaches the
			// default handling.
			if (msg.what == 100 && context != null) {

				fetchUserInfo(GetUserInfoService.this.context,
						new UserInfoCallback() {
							@Override
							public void onUserInfo(Context context,
									UserInfo userInfo) {
								// A count that is non-null, non-empty and not "0" shows the dot.
								// For example, "3" broadcasts true, while "0", "" or null
								// broadcasts false. Calling equals on the literal keeps the "0"
								// check safe for null.
								String messageNum = userInfo.getMessage_num();
								Intent intent = new Intent();
								if (!"0".equals(messageNum)
										&& messageNum != null
										&& messageNum.length() != 0) {
									intent.putExtra(
											MainActivity.extraMineDotShow, true);
								} else {
									intent.putExtra(
											MainActivity.extraMineDotShow, false);
								}
								intent.setAction(MainActivity.mineDotAction);
								sendBroadcast(intent);

							}

							@Override
							public void onAliUserInfo(Context context,
									AliUserInfo aliUserInfo) {

								// Applies the same dot rule as onUserInfo to the bind-user message
								// count.
								String messageNum = aliUserInfo
										.getMessage_num();
								Intent intent = new Intent();
								if (!"0".equals(messageNum)
										&& messageNum != null
										&& messageNum.length() != 0) {
									intent.putExtra(
											MainActivity.extraMineDotShow, true);
								} else {
									intent.putExtra(
											MainActivity.extraMineDotShow, false);
								}
								intent.setAction(MainActivity.mineDotAction);
								sendBroadcast(intent);
							}

							// A failed fetch broadcasts nothing, so the dot keeps its last state
							// until a later poll succeeds.
							@Override
							public void onFetchFailed(Context context,
									boolean isParseJsonFailed) {

							}

						});

			}
			super.handleMessage(msg);
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new Thread() {
			@Override
			public void run() {
				// The sleep runs outside the foreground check. The thread therefore wakes every
				// five minutes even in the background, but sends a message only when the app is in
				// front.
				while (running) {
					// 处于前台
					if (context != null && CommonUtils
							.isAppInForeground(context)) {

						handler.sendEmptyMessage(100);

					}

					try {
						// An interrupt only cuts this sleep short; the loop goes on as long as
						// running stays true.
						Thread.sleep(5 * 60 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
		return super.onStartCommand(intent, flags, startId);
	}
}
