/*
 * Runs the settings screen. On start it wires the clickable rows and a push toggle, scans
 * installed app stores on a background thread, and sends a signed version-check request; the
 * result of that request decides whether tapping the update row opens the upgrade dialog. The same
 * signed request is also exposed as a static method for automatic checks, and both paths end in
 * one upgrade dialog. That dialog's reference, its views and the force flag live in static fields,
 * which a static handler reads when messages with the download notifier's codes arrive. Logout
 * tells push and the main screen, then clears the bound-user preferences, and the ID rows copy a
 * combined ID and device-number string.
 */
package com.xm_4399.cashback.settings;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ta.util.http.RequestParams;
import com.umeng.message.PushAgent;
import com.xm_4399.cashback.R;
import com.xm_4399.cashback.common.ApiUrls;
import com.xm_4399.cashback.common.AlibcTradeHelper;
import com.xm_4399.cashback.common.ApkDownloadTask;
import com.xm_4399.cashback.common.BaseTitleActivity;
import com.xm_4399.cashback.common.CommonUtils;
import com.xm_4399.cashback.common.CustomDialog;
import com.xm_4399.cashback.common.DownloadNotifier;
import com.xm_4399.cashback.common.HttpRequestManager;
import com.xm_4399.cashback.common.SignUtil;
import com.xm_4399.cashback.common.SwitchButton;
import com.xm_4399.cashback.common.UserPrefs;
import com.xm_4399.cashback.main.CBApplication;
import com.xm_4399.cashback.main.MainActivity;
import com.xm_4399.cashback.mine.BindPhoneActivity;
import com.xm_4399.cashback.mine.MineFragment;
import com.xm_4399.cashback.settings.adapter.AppListAdapter;
import com.xm_4399.cashback.settings.entity.MyAppInfo;
import com.xm_4399.cashback.settings.entity.VersionInfo;
import com.fenlatec.devtool.json.GsonUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends BaseTitleActivity implements OnClickListener {
	private Context context;
	private ScrollView scrollView;
	private TextView versionText, verCodeText, showStyleText, clearText,
			marketText, logoutText, userInfoText, copyText, userIdText, faqText, safeText;
	private LinearLayout updateLayout;
	private SwitchButton pushSwitch;
	private UserPrefs userPrefs;
	private ImageView qrCodeView;
	private VersionInfo versionInfo;
	/**
	 * Volatile because the background store scan assigns this reference while click handling on
	 * the UI thread reads it.
	 */
	private volatile ArrayList<MyAppInfo> marketApps;
	private Handler handler = new Handler();
	/**
	 * Set only by requestVersionCheck when the response carries a download URL; until that
	 * response arrives a tap on the update row reports the app as current.
	 */
	private boolean hasNewVersion = false;
	/**
	 * Filled in initViews and compared against the server's forced-version text in promptUpdate.
	 */
	private String currentVersion = "";
	/**
	 * Holds the semicolon-separated form built by showDeviceInfo, which the copy row later puts on
	 * the clipboard.
	 */
	private String deviceInfo = "";
	/**
	 * The value "0" is treated throughout as having no own user id, in which case the bound user
	 * id is shown instead.
	 */
	private String userId = "";
	private CBApplication app;

	/**
	 * Static so the static check path, the static progress handler and the instance path all reach
	 * the same dialog; each call to showUpdateDialog replaces it.
	 */
	private static Dialog updateDialog;
	/**
	 * Read by progressHandler to keep a forced dialog open after the download finishes; the
	 * dialog's own listeners use the parameter captured when it was built.
	 */
	private static boolean forceUpdate = false;

	/**
	 * 版本更新弹出的时候，进度以及取消的处理
	 */
	private static class UpdateDialogViews {
		/**
		 * Looked up once in showUpdateDialog and usable only while that dialog is open, since its
		 * dismiss listener drops the holder.
		 */
		TextView titleText, curSizeText, fullSizeText, percentText, msgText,
				confirmText, cancelText, confirmSingleText;
		LinearLayout confirmSingleLayout, sizeLayout;
		ProgressBar progressBar;
	}

	/**
	 * 更新版本的窗口对象
	 */
	private static UpdateDialogViews updateViews;

	/**
	 * 下载apk文件的进度状态的handler
	 */
	public static Handler progressHandler = new Handler() {
		// Progress messages carry a "current,full" string in megabytes; for "1.5,10.0" the labels
		// become "1.5M" and "/10.0M", the bar gets max 1000 and progress 150 (sizes times 100 so
		// integer bars keep two decimals), and the percent is 0.15, shown as "15%". Progress is
		// ignored once updateViews is null, meaning no dialog is open.
		public void handleMessage(android.os.Message msg) {
			if (updateViews != null && msg.what == DownloadNotifier.MSG_PROGRESS) {
				String text = (String) msg.obj;
				if (text != null && text.length() > 0) {
					String[] infos = text.split(",");
					if (infos != null && infos.length > 1) {
						double percent = 0.0;
						String curSize = infos[0];
						String fullSize = infos[1];

						updateViews.curSizeText.setText(curSize + "M");
						updateViews.fullSizeText.setText("/" + fullSize + "M");
						int max = (int) (Double.valueOf(fullSize) * 100);
						int progress = (int) (Double.valueOf(curSize) * 100);
						try {
							percent = Double.valueOf(curSize)
									/ Double.valueOf(fullSize);
						} catch (Exception e) {

						}
						String percentStr = percentFormat.format(percent);
						updateViews.progressBar.setMax(max);
						updateViews.progressBar.setProgress(progress);
						updateViews.percentText.setText(percentStr);
					}
				}
			} else if (msg.what == DownloadNotifier.MSG_DONE) {
				if (updateDialog != null && updateDialog.isShowing()
						&& !forceUpdate) {
					updateDialog.dismiss();
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Referenced only when a message is handled, by which time class initialization has set it
	 * even though it is declared after the handler.
	 */
	private static DecimalFormat percentFormat = new DecimalFormat("0%");

	/**
	 * 自动检查版本更新，有新版本时弹出升级对话框
	 * 
	 * @param ctx
	 *            上下文
	 */
	public static void checkUpdate(final Context ctx) {
		// Can be called from any screen without an instance, so it keeps its result only in the
		// static dialog fields.
		MainActivity.logEvent(ctx, "jiancegengxin_auto");
		String token = UserPrefs.getInstance(ctx).getBindUserToken();
		RequestParams requestParams = CommonUtils.buildRequestParams(ctx,
				false);
		requestParams.put("plat", "1");
		String time = CommonUtils.getTimestampSeconds();
		requestParams.put("time", time);
		requestParams.put("token", token);
		// The signed text joins the key=value pairs with no separators, in key order, so this
		// exact string decides the sign value; requestVersionCheck builds the same one.
		String signParam = "device_id=" + MainActivity.deviceId + "plat=1"
				+ "time=" + time + "token=" + token + "ver="
				+ MainActivity.deviceKey;
		String sign = SignUtil.buildSign(signParam);
		requestParams.put("sign", sign);

		HttpRequestManager.getInstance(ctx).post(ApiUrls.getApiUrl("new_ver"),
				requestParams, new HttpRequestManager.ResponseCallback() {

					@Override
					public void onSuccess(int statusCode, String response) {
						// 更新版本
						if (response != null) {
							VersionInfo version = GsonUtils.fromJson(
									VersionInfo.class, response);
							if (version != null) {
								String url = version.getData();
								String ver = version.getVer();
								String notice = version.getNotice();
								// No URL means no update, and a notice of "0" suppresses the
								// prompt even when a URL exists.
								if (url == null || url.length() <= 0
										|| (notice != null && notice.equals("0"))) {
									return;
								}

								// need参数代表要强制升级的版本号
								String need = version.getNeed();
								String realVersion = CommonUtils
										.getVersionName(ctx);
								String msg = "更新内容：\n" + version.getContent();
								// A plain substring test, so the app is forced to update whenever
								// its version name appears anywhere in the need text, e.g. need
								// "1.2.0,1.2.1" with version "1.2.1".
								if (need != null && need.contains(realVersion)) {
									forceUpdate = true;
									showUpdateDialog(ctx, ver, msg, url,
											forceUpdate);
								} else {
									// An optional update is only offered on WIFI, and otherwise
									// nothing is shown at all.
									forceUpdate = false;
									String netType = CommonUtils
											.getNetworkType(ctx);
									if ("WIFI".equals(netType)) {// 只有在wifi下面，才拉取更新弹框
										showUpdateDialog(ctx, ver, msg, url,
												forceUpdate);
									}
								}
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {

					}
				});

	}

	/**
	 * 更新版本弹框
	 * 
	 * @param ctx
	 *            上下文
	 * @param version
	 *            版本信息
	 */
	private void promptUpdate(Context ctx, VersionInfo version) {
		// Unlike the automatic check, this path ignores the notice flag and the network type,
		// because the user asked for it by tapping the update row.
		MainActivity.logEvent(ctx, "jiancegengxin");
		if (version != null) {
			String url = version.getData();
			String ver = version.getVer();
			// need参数代表要强制升级的版本号
			String need = version.getNeed();
			// The same substring rule as checkUpdate decides forcing, using the version name read
			// in initViews.
			String realVersion = currentVersion;
			String msg = "更新内容：\n" + version.getContent();
			if (need != null && need.contains(realVersion)) {
				forceUpdate = true;
			} else {
				forceUpdate = false;
			}
			showUpdateDialog(ctx, ver, msg, url, forceUpdate);
		}
	}

	/**
	 * Fills the version row and the hasNewVersion and versionInfo fields so that a later tap on
	 * the update row can prompt without another request.
	 */
	private void requestVersionCheck(final Context ctx, final String token) {
		RequestParams params = CommonUtils.buildRequestParams(ctx, false);
		params.put("token", token);
		params.put("plat", "1");
		String time = CommonUtils.getTimestampSeconds();
		params.put("time", time);
		String signParam = "device_id=" + MainActivity.deviceId + "plat=1"
				+ "time=" + time + "token=" + token + "ver="
				+ MainActivity.deviceKey;
		String sign = SignUtil.buildSign(signParam);
		params.put("sign", sign);

		HttpRequestManager.getInstance(ctx).post(ApiUrls.getApiUrl("new_ver"),
				params, new HttpRequestManager.ResponseCallback() {

					@Override
					public void onSuccess(int statusCode, String response) {
						// The callback can arrive after the screen closes, and touching its views
						// or showing toasts then would act on a finished activity.
						if (isFinishing()) {
							return;
						}
						// 把数据绑定到视图
						if (response != null && response.contains("invalid device_id")) {
							CommonUtils.showToast(context,
									getString(R.string.invalid_device_id));
						} else {
							if (response != null) {
								// Kept in the field because promptUpdate later reads the URL,
								// version and forced-version list from it.
								versionInfo = GsonUtils.fromJson(
										VersionInfo.class, response);
								if (versionInfo != null) {
									String url = versionInfo.getData();
									// An empty or missing URL means this version is current, and
									// so does a reply that cannot be parsed.
									if (url == null || url.length() == 0) {
										versionText.setText("当前为最新版");
									} else {
										// 显示更新
										hasNewVersion = true;
										versionText.setText("有新版本");
									}
								} else {
									versionText.setText("当前为最新版");
								}
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						if (!isFinishing()) {
							CommonUtils.showToast(ctx, "网络不良，请检查网络设置");
						}
					}
				});

	}

	/**
	 * The grid lists only the stores found by loadMarketApps, and a chosen item opens this app's
	 * store page in that store.
	 */
	@SuppressLint("InflateParams")
	private void showMarketPopup(final Context ctx, View parent,
			final ArrayList<MyAppInfo> infos) {
		LayoutInflater inflater = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.settings_market_pop, null);
		final GridView gridView = (GridView) view
				.findViewById(R.id.settings_market_grid);
		TextView cancelText = (TextView) view
				.findViewById(R.id.settings_market_cancel);
		gridView.setAdapter(new AppListAdapter(ctx, infos));
		final PopupWindow pw = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The screen is dimmed while the popup is up, and the dismiss listener below restores full
		// alpha however the popup closes.
		CommonUtils.setWindowAlpha(ctx, 0.6f);
		gridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MyAppInfo info = infos.get(position);
				final String pkg = info.getAppPackage();
				openMarket(pkg);
				if (pw != null && pw.isShowing()) {
					pw.dismiss();
				}
			}
		});
		// A transparent selector removes the grid's default press highlight.
		gridView.setSelector(new ColorDrawable(0));
		cancelText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pw != null && pw.isShowing()) {
					pw.dismiss();
				}
			}
		});

		pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				CommonUtils.setWindowAlpha(ctx, 1f);
			}
		});

		// Focusable so the popup takes key input such as back, with the background drawable set so
		// the window can be dismissed.
		pw.setFocusable(true);
		pw.setAnimationStyle(R.style.AnimBottom);
		pw.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		pw.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Clears every bound-user preference and resets the VIP level to "-1" and the grow value to
	 * -1. It leaves the user id and the push setting alone, and it is static so other screens can
	 * run the same reset.
	 */
	public static void clearUserSession(Context ctx, UserPrefs userPrefs) {
		userPrefs.setBindUserId("");
		userPrefs.setBindUserToken("");
		userPrefs.setBindUserCenterMsgNum("");
		userPrefs.setBindUserAli("");
		userPrefs.setBindUserJifenbao("");
		userPrefs.setBindUserPortrait("");
		userPrefs.setBindUserNick("");
		userPrefs.setMyVipLevel("-1");
		userPrefs.setMyVipGrowLastValue(-1);
		userPrefs.setUserClickGoodsIds("");
		userPrefs.setCenterMsgNum("");
		userPrefs.setAli("");
		userPrefs.setJifenbao("");
	}

	/**
	 * The confirm step runs in a fixed order: it logs out of the trade helper, tells push and the
	 * main screen, then wipes the stored session and closes this screen.
	 */
	@SuppressLint("RtlHardcoded")
	private void showLogoutDialog(final Context ctx, final UserPrefs userPrefs) {
		final CustomDialog logoutDialog = new CustomDialog(ctx);
		logoutDialog.showDialog("确定退出当前账号", "确定", "取消", 0);
		logoutDialog.setConfirmClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlibcTradeHelper.logout(ctx, (AlibcTradeHelper.AuthCallback) null);
				// Called before clearUserSession so the bound user id passed here is still the one
				// being logged out.
				MainActivity.setupPush(ctx, userPrefs, true, 1, userPrefs.getBindUserId());
				Intent intent = new Intent();
				intent.putExtra(MainActivity.extraMineDotShow, false);
				intent.putExtra(MainActivity.extraLogoutUser, true);
				intent.setAction(MainActivity.mineDotAction);
				// The broadcast asks the main screen to hide the mine dot and marks the change as
				// a logout.
				sendBroadcast(intent);

				clearUserSession(ctx, userPrefs);
				logoutDialog.dismiss();
				finish();
			}
		});
	}

	/**
	 * 弹出升级对话框
	 * 
	 * @param ctx
	 *            上下文
	 * @param ver
	 *            版本号
	 * @param msg
	 *            版本升级的提示信息
	 * @param url
	 *            版本升级的apk文件下载路径
	 * @param forceUpdate
	 *            是否强制升级
	 */
	private static void showUpdateDialog(final Context ctx, final String ver,
			String msg, final String url, final boolean forceUpdate) {
		// Builds one dialog per call and stores it and its views in the static fields, which
		// overwrites any earlier ones.
		if (ctx != null) {
			final ApkDownloadTask task = new ApkDownloadTask();
			updateDialog = new AlertDialog.Builder(ctx).create();
			updateDialog.setCanceledOnTouchOutside(false);
			// Shown before the content is set, so the custom layout replaces the content the
			// AlertDialog installs when it is shown.
			updateDialog.show();
			Window window = updateDialog.getWindow();
			window.setContentView(R.layout.settings_update_dialog);

			WindowManager.LayoutParams attrs = updateDialog.getWindow()
					.getAttributes();
			// Integer math takes 80 percent of the value from getScreenSize; for 1080 it gives
			// 1080 / 10 * 8 = 864.
			attrs.width = CommonUtils.getScreenSize(ctx, 0) / 10 * 8;
			updateDialog.getWindow().setAttributes(attrs);

			updateViews = new UpdateDialogViews();
			updateViews.titleText = (TextView) window
					.findViewById(R.id.settings_update_dialog_title);
			updateViews.curSizeText = (TextView) window
					.findViewById(R.id.settings_update_dialog_cursize);
			updateViews.fullSizeText = (TextView) window
					.findViewById(R.id.settings_update_dialog_fullsize);
			updateViews.percentText = (TextView) window
					.findViewById(R.id.settings_update_dialog_percent);
			updateViews.msgText = (TextView) window
					.findViewById(R.id.settings_update_dialog_msg);
			updateViews.confirmText = (TextView) window
					.findViewById(R.id.settings_update_dialog_confirm);
			updateViews.cancelText = (TextView) window
					.findViewById(R.id.settings_update_dialog_cancel);
			updateViews.confirmSingleText = (TextView) window
					.findViewById(R.id.settings_update_dialog_confirm_single);
			updateViews.confirmSingleLayout = (LinearLayout) window
					.findViewById(R.id.settings_update_dialog_confirm_single_layout);
			updateViews.sizeLayout = (LinearLayout) window
					.findViewById(R.id.settings_update_dialog_size_layout);
			updateViews.progressBar = (ProgressBar) window
					.findViewById(R.id.settings_update_dialog_progress);

			updateViews.titleText.setText("发现新版本（" + ver + "）");
			// A forced update swaps the two-button row for a single confirm button and cannot be
			// cancelled by back; only the optional update wires a cancel button, which also stops
			// a download in progress.
			if (forceUpdate) {
				updateViews.cancelText.setVisibility(View.GONE);
				updateViews.confirmText.setVisibility(View.GONE);
				updateViews.confirmSingleLayout.setVisibility(View.VISIBLE);
				updateDialog.setCancelable(false);
			} else {
				updateDialog.setCancelable(true);
				updateViews.cancelText.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						MainActivity.logEvent(ctx, "jiancegengxin-quxiao");
						task.cancel(true);
						updateDialog.dismiss();
					}
				});
			}
			if (msg != null && msg.length() > 0) {
				updateViews.msgText.setText(msg);
			}
			// Both confirm buttons share this listener, which branches on the two-button confirm
			// label. When it reads 确认 the download starts: an optional update relabels the button
			// so a second press only closes the dialog while the download runs on. A forced update
			// never changes the label, so each press takes the download branch again.
			OnClickListener listener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					MainActivity.logEvent(ctx, "jiancegengxin-queren");
					String text = updateViews.confirmText.getText().toString();
					if ("确认".equals(text)) {
						if (!forceUpdate) {
							updateViews.confirmText.setText("后台更新");
						} else {
							updateViews.confirmText.setVisibility(View.GONE);
						}
						updateViews.sizeLayout.setVisibility(View.VISIBLE);
						updateViews.progressBar.setVisibility(View.VISIBLE);
						// The APK is cached as Version/yilan_<ver>.apk under the download
						// directory, so a version that was already downloaded installs at once
						// without another download.
						String filePath = DownloadNotifier.getDownloadDir()
								+ File.separator + "Version" + File.separator
								+ "yilan_" + ver + ".apk";
						File file = new File(filePath);
						if (file.exists()) {
							if (!forceUpdate && updateDialog != null
									&& updateDialog.isShowing()) {
								updateDialog.dismiss();
							}
							DownloadNotifier.installApk(ctx, file);
						} else {
							CommonUtils.showToast(ctx, "开始下载最新版本");
							task.start(ctx, url, "yilan_" + ver);
						}
					} else {
						if (!forceUpdate) {
							updateDialog.dismiss();
						}
					}
				}
			};
			updateViews.confirmSingleText.setOnClickListener(listener);
			updateViews.confirmText.setOnClickListener(listener);
			updateDialog
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							// Clearing the static holder stops progressHandler from writing to
							// views of a closed dialog.
							updateViews = null;
						}
					});
		}
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_settings;
	}

	/**
	 * Sets up every view and listener, then starts the two background jobs: the store scan and the
	 * version request.
	 */
	@Override
	@SuppressLint("HandlerLeak")
	protected void initViews() {
		setPageTitle("设置");
		context = this;
		userPrefs = UserPrefs.getInstance(this);
		app = (CBApplication) getApplication();
		// Starts empty so the market row sees an empty list rather than null until the background
		// scan hands over its result.
		marketApps=new ArrayList<MyAppInfo>();

		versionText = (TextView) findViewById(R.id.setting_version);
		verCodeText = (TextView) findViewById(R.id.setting_ver_code);
		showStyleText = (TextView) findViewById(R.id.setting_show_style);
		clearText = (TextView) findViewById(R.id.setting_clear);
		marketText = (TextView) findViewById(R.id.setting_market);
		logoutText = (TextView) findViewById(R.id.setting_user_logout);
		userInfoText = (TextView) findViewById(R.id.setting_user_info);
		copyText = (TextView) findViewById(R.id.setting_user_copy);
		userIdText = (TextView) findViewById(R.id.setting_user_id);
		faqText = (TextView) findViewById(R.id.setting_faq);
		safeText=(TextView) findViewById(R.id.setting_safe);
		qrCodeView = (ImageView) findViewById(R.id.setting_qrcode);
		pushSwitch = (SwitchButton) findViewById(R.id.setting_push);
		updateLayout = (LinearLayout) findViewById(R.id.setting_update);
		scrollView = (ScrollView) findViewById(R.id.setting_parent_scroll);

		showStyleText.setOnClickListener(this);
		clearText.setOnClickListener(this);
		marketText.setOnClickListener(this);
		logoutText.setOnClickListener(this);
		updateLayout.setOnClickListener(this);
		verCodeText.setOnClickListener(this);
		qrCodeView.setOnClickListener(this);
		userIdText.setOnClickListener(this);
		faqText.setOnClickListener(this);
		safeText.setOnClickListener(this);

		pushSwitch.setChecked(userPrefs.isSettingPush());
		pushSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The choice is saved first, then push is switched on or off to match it right
				// away.
				userPrefs.setSettingPush(isChecked);
				PushAgent mPushAgent = PushAgent.getInstance(context);
				if (isChecked) {
					mPushAgent.enable();
				} else {
					mPushAgent.disable();
				}
			}
		});

		currentVersion = CommonUtils.getVersionName(this);
		verCodeText.setText("版本：V" + currentVersion);

		// 读取应用商店列表
		loadMarketApps();

		userId = userPrefs.getUserId();
		String bindToken = userPrefs.getBindUserToken();
		// Logout is offered only while a bound token is stored.
		if (bindToken != null && bindToken.length() > 0) {
			logoutText.setVisibility(View.VISIBLE);
		} else {
			logoutText.setVisibility(View.GONE);
		}
		// The ID, QR code and phone-binding rows appear when the user has an own id or a bound
		// token. The QR code needs an inviter code, taken from preferences or else fetched through
		// loadUserInfo, whose handler delivers it as what 100.
		if (!"0".equals(userId) || (bindToken != null && bindToken.length() > 0)) {
			String inviterCode = userPrefs.getInviter();
			if (inviterCode != null && inviterCode.length() > 0) {
				showUserId(inviterCode, userId);
			} else {
				userIdText.setVisibility(View.GONE);
				MineFragment.loadUserInfo(context, userPrefs, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if (msg != null && msg.what == 100 && msg.obj != null) {
							String code = (String) msg.obj;
							if (code != null && code.length() > 0) {
								showUserId(code, userId);
							}
						}
						super.handleMessage(msg);
					}
				});
			}
			safeText.setVisibility(View.VISIBLE);
		} else {
			userIdText.setVisibility(View.GONE);
			safeText.setVisibility(View.GONE);
		}

		// Passes the bound token even when it is empty or null, so a guest also gets a version
		// check.
		requestVersionCheck(this, bindToken);

		trackEvent("shezhi");
	}

	/**
	 * Shows the rearranged own id, or the bound id when the own id is "0". It then draws a 120dp
	 * square QR code of the event URL for the inviter code, with the share icon in it.
	 */
	private void showUserId(String inviterCode,String userId){
		if ("0".equals(userId)) {
			String bindUserId = userPrefs.getBindUserId();
			userIdText.setText("ID:" + CommonUtils.rearrangeCode(bindUserId));
		} else {
			userIdText.setText("ID:" + CommonUtils.rearrangeCode(userId));
		}
		userIdText.setVisibility(View.VISIBLE);

		String url = ApiUrls.getEventUrl(inviterCode);
		int width = CommonUtils.dipToPx(context, 120f);
		int height = CommonUtils.dipToPx(context, 120f);
		CommonUtils.showQrCode(context, url, width, height, R.drawable.share_icon, qrCodeView);
	}

	@Override
	public void onClick(View v) {
		// A second tap that isCommonUtils.isDoubleClick reports is ignored, so one gesture cannot
		// open two screens or dialogs.
		if (!CommonUtils.isDoubleClick()) {
			switch (v.getId()) {
			case R.id.setting_show_style:
				startActivity(new Intent(this, CommodityShowStyle.class));
				break;
			case R.id.setting_faq:
				trackEvent("settings_changjianwenti");
				Intent faqIntent = new Intent(context, FAQActivity.class);
				startActivity(faqIntent);
				break;
			case R.id.setting_market:
				// One found store is opened directly, several open the picker popup, and none
				// gives a toast.
				if(marketApps!=null&&marketApps.size()==1){
					openMarket(marketApps.get(0).getAppPackage());
				}else if(marketApps!=null&&marketApps.size()>0){
					showMarketPopup(context, v, marketApps);
				}else{
					CommonUtils.showToast(context, "没有找到应用商店");
				}
				break;
			case R.id.setting_clear:
				CommonUtils.resetUserSession(context, userPrefs, app);
				CommonUtils.showToast(context, "缓存清除成功！");
				break;
			case R.id.setting_update:
				// 检查更新
				if (hasNewVersion) {
					promptUpdate(this, versionInfo);
				} else {
					CommonUtils.showToast(this, "当前已是最新版本");
				}
				break;
			case R.id.setting_user_logout:
				showLogoutDialog(context, userPrefs);
				break;
			case R.id.setting_ver_code:
				showDeviceInfo();
				break;
			case R.id.setting_qrcode:
			case R.id.setting_user_id:
				// The device id is fetched once and cached in MainActivity.deviceId for later use.
				String deviceId = MainActivity.deviceId;
				if (deviceId == null || deviceId.length() == 0) {
					deviceId = CommonUtils.getDeviceId(this);
					MainActivity.deviceId = deviceId;
				}
				String combinedInfo = "";
				// With own id "0" and no bound token, the copied text is "ID:;\n设备号:" followed by
				// the device id, which keeps the same field layout with an empty id.
				if ("0".equals(userId)) {
					String bindUserId = userPrefs.getBindUserId();
					String token = userPrefs.getBindUserToken();
					if (token != null && token.length() > 0) {
						combinedInfo = "ID:" + CommonUtils.rearrangeCode(bindUserId)
								+ ";\n设备号:" + deviceId;
					}else{
						combinedInfo = "ID:;\n设备号:" + deviceId;
					}
				} else {
					combinedInfo = "ID:" + CommonUtils.rearrangeCode(userId) + ";\n设备号:"
							+ deviceId;
				}
				CommonUtils.copyToClipboard(context, combinedInfo);
				CommonUtils.showToast(context, "ID已复制到剪贴板");
				break;
			case R.id.setting_safe:
				Intent bindIntent=new Intent(this, BindPhoneActivity.class);
				startActivity(bindIntent);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Always opens this app's own details page, and packageName only picks which installed store
	 * handles it; startActivity throws when that store cannot, which is caught to show a toast.
	 */
	private void openMarket(String packageName) {
		try {
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setData(Uri.parse("market://details?id=com.xm_4399.cashback"));
			intent.setPackage(packageName);
			startActivity(intent);
		} catch (Exception e) {
			CommonUtils.showToast(context, "请检查应用是否正常使用");
		}
	}
	
	/**
	 * The visible text separates ID and device number with a newline only, while the copied
	 * deviceInfo also puts a semicolon before it, matching the ID-row copy in onClick.
	 */
	private void showDeviceInfo() {
		userInfoText.setVisibility(View.VISIBLE);
		copyText.setVisibility(View.VISIBLE);
		String deviceId = MainActivity.deviceId;
		if (deviceId == null || deviceId.length() == 0) {
			deviceId = CommonUtils.getDeviceId(this);
			MainActivity.deviceId = deviceId;
		}
		if ("0".equals(userId)) {
			String bindUserId = userPrefs.getBindUserId();
			String token = userPrefs.getBindUserToken();
			if (token != null && token.length() > 0) {
				userInfoText.setText("ID:" + CommonUtils.rearrangeCode(bindUserId)
						+ "\n设备号:" + deviceId);
				deviceInfo = "ID:" + CommonUtils.rearrangeCode(bindUserId)
						+ ";\n设备号:" + deviceId;
			}else{
				userInfoText.setText("ID:" + "\n设备号:" + deviceId);
				deviceInfo = "ID:"+";\n设备号:" + deviceId;
			}
		} else {
			userInfoText.setText("ID:" + CommonUtils.rearrangeCode(userId)
					+ "\n设备号:" + deviceId);
			deviceInfo = "ID:" + CommonUtils.rearrangeCode(userId)
					+ ";\n设备号:" + deviceId;
		}
		copyText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtils.copyToClipboard(context, deviceInfo);
				CommonUtils.showToast(context, "复制成功");
				// Copying hides the two rows again, so the details show only until they are
				// copied.
				userInfoText.setVisibility(View.GONE);
				copyText.setVisibility(View.GONE);
			}
		});
		// Posting defers the scroll until the rows just made visible have been laid out, so the
		// scroll reaches the real bottom.
		handler.post(new Runnable() {
			@Override
			public void run() {
				scrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
	}

	/**
	 * Runs on its own thread because listing every installed package and loading labels and icons
	 * is slow work. It keeps only packages whose names match a fixed list of ten store packages.
	 */
	private void loadMarketApps() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<PackageInfo> pis = SettingsActivity.this
						.getPackageManager().getInstalledPackages(0);
				final ArrayList<MyAppInfo> found = new ArrayList<MyAppInfo>();
				if (pis != null) {
					for (int i = 0; i < pis.size(); i++) {
						PackageInfo packageInfo = pis.get(i);
						MyAppInfo info = new MyAppInfo();

						// The label is loaded for every package, before the name check, so
						// non-store packages pay this cost too.
						String appName = packageInfo.applicationInfo.loadLabel(
								SettingsActivity.this.getPackageManager())
								.toString();
						String appPackage = packageInfo.packageName;
						if (appPackage
								.equals("com.tencent.android.qqdownloader")
								|| appPackage.equals("com.qihoo.appstore")
								|| appPackage.equals("com.xiaomi.market")
								|| appPackage.equals("com.baidu.appsearch")
								|| appPackage
										.equals("com.dragon.android.pandaspace")
								|| appPackage.equals("com.hiapk.marketpho")
								|| appPackage.equals("com.wandoujia.phoenix2")
								|| appPackage.equals("cn.goapk.market")
								|| appPackage.equals("com.taobao.appcenter")
								|| appPackage.equals("com.tongbu.tui")) {
							info.setAppName(appName);
							info.setAppPackage(appPackage);
							info.setAppIcon(packageInfo.applicationInfo
									.loadIcon(SettingsActivity.this
											.getPackageManager()));

							found.add(info);
						}
					}
				}
				// Handed over whole, so the UI thread never reads the list while it is filled.
				marketApps = found;
			}
		}).start();
	}
}
