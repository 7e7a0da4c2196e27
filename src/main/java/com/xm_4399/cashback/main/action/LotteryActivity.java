/*
 * Shows a web page in a pull-to-refresh WebView and keeps its own list of visited URLs to drive
 * the back button and the hardware back key. Loads to hosts accepted by isPartnerUrl are sent as
 * POST with the signed body from fetchPostBody, and other URLs load by GET. Any new navigation
 * path should therefore go through loadPage or repeat that check. A JavaScript bridge named runJS
 * gives partner pages a signed device and token string and lets pages start a share. Each resume
 * after the first reloads the current page, and the title bar follows the title of each finished
 * page.
 */
package com.xm_4399.cashback.main.action;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.ta.util.http.RequestParams;
import com.xm_4399.cashback.R;
import com.xm_4399.cashback.common.ApiUrls;
import com.xm_4399.cashback.common.CommonUtils;
import com.xm_4399.cashback.common.DeepLinkRouter;
import com.xm_4399.cashback.common.ShareManager;
import com.xm_4399.cashback.common.SignUtil;
import com.xm_4399.cashback.common.UserPrefs;
import com.xm_4399.cashback.main.MainActivity;
import com.xm_4399.cashback.main.entity.ShareInfo;
import com.fenlatec.devtool.json.GsonUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

public class LotteryActivity extends Activity implements View.OnClickListener {

	private Context context;

	private UserPrefs userPrefs;

	private ImageView closeButton;

	private Button backButton;

	private TextView titleView;

	private LinearLayout connectFailedLayout;

	private RelativeLayout progressLayout;

	private ProgressBar progressBar;

	private WebView webView;

	private Button reloadButton;

	private ShareManager shareManager;

	private ArrayList<String> urlHistory;

	/** 加载页面是否成功 */
	private boolean loadSucceeded = true;

	/** 首次加载的url */
	private String initialUrl = "";

	/** 通过js获取用户信息相关,用于客户端与js交互 */
	private String bridgeParams = "";

	/**
	 * Replaced by the extra_lottery_title extra when that is non-empty. Shown until a page
	 * finishes, and again whenever a finished page has an empty title.
	 */
	private String defaultTitle = "8元包邮";

	/** 当前正在加载的页面url */
	private volatile String currentPageUrl;

	/**
	 * The host is lower-cased with Locale.US so the device locale cannot change the comparison. It
	 * matches when it equals a listed name or ends with a dot plus that name; the address entry
	 * matches only exactly. A null URL, or one without a host such as about:blank, gives false.
	 */
	private static boolean isPartnerUrl(String url) {
		if (url == null) {
			return false;
		}
		String host = Uri.parse(url).getHost();
		if (host == null) {
			return false;
		}
		host = host.toLowerCase(Locale.US);
		return host.equals("fanxian.com") || host.endsWith(".fanxian.com")
				|| host.equals("120.36.152.114") || host.equals("8yuan.cn")
				|| host.endsWith(".8yuan.cn");
	}

	/**
	 * Must run after setContentView, since it looks up views. bridgeParams is built once here, so
	 * its expires stamp and token stay those from when the activity started.
	 */
	protected void initViews() {

		context = LotteryActivity.this;
		userPrefs = UserPrefs.getInstance(this);
		urlHistory = new ArrayList<String>();
		shareManager = new ShareManager(context);
		bridgeParams = buildBridgeParams(LotteryActivity.this);
		initialUrl = getIntent().getStringExtra("_extra_html_url");

		String titleStr = getIntent().getStringExtra("extra_lottery_title");
		if (titleStr != null && titleStr.length() > 0) {
			defaultTitle = titleStr;
		}

		progressBar = (ProgressBar) findViewById(R.id.lottery_progress);
		progressLayout = (RelativeLayout) findViewById(R.id.lottery_progress_layout);
		pullRefreshWebView = (PullToRefreshWebView) findViewById(R.id.lottery_webview);
		backButton = (Button) findViewById(R.id.lottery_back_button);
		closeButton = (ImageView) findViewById(R.id.lottery_close_button);
		titleView = (TextView) findViewById(R.id.lottery_title);
		connectFailedLayout = (LinearLayout) findViewById(R.id.lottery_connect_net_failed);
		reloadButton = (Button) findViewById(R.id.connect_net_failed_reload);

		titleView.setText(defaultTitle);
		pullRefreshWebView.d();
		pullRefreshWebView.a(R.drawable.refresh_header_type_2);
		pullRefreshWebView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		webView = pullRefreshWebView.getRefreshableView();
		initWebView();

		reloadButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		titleView.setOnClickListener(this);

		pullRefreshWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {

			@Override
			public void onRefresh(PullToRefreshBase<WebView> refreshView) {

				// Refresh reloads the page the WebView is showing, or initialUrl if nothing is
				// loaded, without adding to urlHistory.
				String url = webView.getUrl();
				if (url != null && url.length() > 0) {
					loadPage(url);
				} else {
					loadPage(initialUrl);
				}

				refreshView.a(1000L);
			}
		});
	}

	private void loadPage(String url) {

		// Reset before every load so one failed page does not hide later ones. onReceivedError
		// clears the flag, and onPageFinished reads it to choose between the page and the failure
		// layout.
		loadSucceeded = true;

		if (isPartnerUrl(url)) {
			byte[] params = fetchPostBody(context, userPrefs);
			webView.postUrl(url, params);
		} else {
			webView.loadUrl(url);
		}
	}

	/**
	 * Signs device_id, then token only when it is non-empty, then ver, joined with no separator.
	 * With id "d1", token "t" and key "k", the text is "device_id=d1token=tver=k"; without a token
	 * it is "device_id=d1ver=k". initDeviceInfo is called before the static MainActivity fields
	 * are read.
	 */
	private static RequestParams buildRequestParams(Context context,
			String bindToken) {

		MainActivity.initDeviceInfo(context);

		RequestParams params = new RequestParams();
		params.put("device_id", MainActivity.deviceId);
		params.put("ver", MainActivity.deviceKey);

		String devIdParam = "device_id=" + MainActivity.deviceId;

		String tokenParam = "";
		if (bindToken != null && bindToken.length() > 0) {
			params.put("token", bindToken);
			tokenParam = "token=" + bindToken;
		}

		String deviceKeyParam = "ver=" + MainActivity.deviceKey;

		String paramsTemp = devIdParam + tokenParam + deviceKeyParam;
		String sign = SignUtil.buildSign(paramsTemp);
		params.put("sign", sign);

		return params;
	}

	/**
	 * The context is cast to Activity to reach the window manager, so only an Activity may be
	 * passed. Size is written height first in current-orientation pixels; a 1080 by 1920 portrait
	 * screen gives "1920*1080;".
	 */
	public static String buildUserAgent(Context context) {

		String deviceKey = MainActivity.deviceKey;
		String deviceFlag = "android;";
		String deviceBrandDevice = Build.BRAND + "_" + Build.DEVICE + ";";
		String sysInfo = Build.VERSION.RELEASE + ";";

		DisplayMetrics dm = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		String screenSizeStr = "" + screenHeight + "*" + screenWidth + ";";
		String netStatusStr = CommonUtils.getNetworkType(context) + ";";

		return "yiLanBYBY/" + deviceKey + "(" + deviceFlag
				+ deviceBrandDevice + sysInfo + screenSizeStr + netStatusStr;
	}

	/**
	 * 获取post相关参数
	 */
	public static byte[] fetchPostBody(Context context, UserPrefs userPrefs) {

		// Encodes the signed params as the RequestParams entity body, which is built anew on each
		// call. If reading the entity throws an IOException, null is returned.
		HttpEntity httpEntity = toHttpEntity(buildRequestParams(context,
				userPrefs.getBindUserToken()));

		byte[] postBody = null;
		try {
			postBody = EntityUtils.toByteArray(httpEntity);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return postBody;
	}

	private static HttpEntity toHttpEntity(RequestParams params) {
		return (params != null) ? params.getEntity() : null;
	}

	/**
	 * Signs device_id, expires, token and ver in that order, for example
	 * "device_id=d1expires=100token=tver=k", where expires is the current time in whole seconds. A
	 * missing token appears as the text "null" in both the signature and the result. Newlines are
	 * stripped because the signature is embedded in a single-quoted literal.
	 */
	public static String buildBridgeParams(Context context) {

		String deviceId = MainActivity.deviceId;
		String ver = MainActivity.deviceKey;
		String expires = "" + System.currentTimeMillis() / 1000;
		String token = UserPrefs.getInstance(context).getBindUserToken();
		String sign = SignUtil.buildSign("device_id=" + deviceId + "expires="
				+ expires + "token=" + token + "ver=" + ver);
		sign = sign.replaceAll("\n", "");

		return "{'device_id':'" + deviceId + "','ver':'" + ver
				+ "','expires':'" + expires + "','token':'" + token
				+ "','sign':'" + sign + "'}";

	}

	/**
	 * The bridge is registered before the first load so that page can call runJS. initialUrl
	 * becomes the first urlHistory entry, which goBack treats as the home page.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {

		WebSettings settings = webView.getSettings();

		settings.setJavaScriptEnabled(true);
		settings.setUserAgentString(buildUserAgent(context));
		settings.setUseWideViewPort(true);

		webView.addJavascriptInterface(new JsBridge(), "runJS");

		if (isPartnerUrl(initialUrl)) {
			byte[] params = fetchPostBody(context, userPrefs);
			webView.postUrl(initialUrl, params);
		} else {
			webView.loadUrl(initialUrl);
		}

		this.urlHistory.add(initialUrl);

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				if (url != null && url.startsWith("byby://")) {
					DeepLinkRouter.handleUri((Activity) context, url, "");
				} else {
					urlHistory.add(url);
					if (isPartnerUrl(url)) {
						byte[] params = fetchPostBody(context, userPrefs);
						view.postUrl(url, params);
					} else if (url != null && url.startsWith("alipays://")) {
						if (CommonUtils.isPackageInstalled(context,
								"com.eg.android.AlipayGphone")) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(url));
							startActivity(intent);
						} else {
							CommonUtils.showToast(context, "未安装相应应用");
						}
					} else {
						view.loadUrl(url);
					}
				}

				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url,
					android.graphics.Bitmap favicon) {
				// JavaScript bridge calls run on a WebView background thread and read this field,
				// hence volatile. Setting it at page start makes the bridge check the host of the
				// page now loading.
				currentPageUrl = url;
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				currentPageUrl = url;
				if (loadSucceeded) {
					webView.setVisibility(View.VISIBLE);
					connectFailedLayout.setVisibility(View.GONE);
				} else {
					webView.setVisibility(View.GONE);
					connectFailedLayout.setVisibility(View.VISIBLE);
				}

				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				loadSucceeded = false;
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {

				// At 100 the title comes from the page, or from defaultTitle when the page has
				// none, and the progress overlay hides. Any lower value shows the overlay again.
				progressBar.setProgress(newProgress);

				if (newProgress == 100) {
					String title = webView.getTitle();
					if (title != null && title.length() > 0) {
						titleView.setText(title);
					} else {
						titleView.setText(defaultTitle);
					}
					progressBar.setVisibility(View.GONE);
					progressLayout.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
					progressLayout.setVisibility(View.VISIBLE);
				}
				super.onProgressChanged(view, newProgress);
			}
		});

	}

	private PullToRefreshWebView pullRefreshWebView;

	/**
	 * With history [A, B, C] and C showing, this loads B and leaves [A, B]; the latest entry of the
	 * current URL counts, so [A, B, C, B] loads C. A current URL that is in no entry, for example
	 * after a server redirect, makes back do nothing.
	 */
	private void goBack() {
		// With one entry or none, the list has no earlier page, so the activity closes.
		if (urlHistory == null || urlHistory.size() <= 1) {
			finish();
			return;
		}

		String url = webView.getUrl();

		// Being on the first entry closes the activity even if later entries remain.
		if (url != null && url.equals(urlHistory.get(0))) { // 此处判断首页页面
			finish();
			return;
		}

		// The loop stops at index 1, so entry 0 is never removed. Only the matched entry is
		// dropped: [A, B, C] with B showing loads A and leaves [A, C].
		for (int i = urlHistory.size() - 1; i >= 1; i--) { // 如果是多级页面，循环历史记录返回上一层
			if (url != null && url.equals(urlHistory.get(i))) {
				loadPage(urlHistory.get(i - 1));
				urlHistory.remove(i);
				return;
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK) {

			// For request 1 with RESULT_OK, data and its extras must be non-null, or these calls
			// throw.
			Bundle bundle = data.getExtras();
			String scanResult = bundle
					.getString("_extra_scan_result");
			// The result must be longer than 17 characters, an http URL, and have exactly the listed
			// host or the API base's host. It is loaded by GET, without the signed params.
			String scanHost = scanResult != null ? Uri.parse(scanResult).getHost() : null;
			boolean validApiUrl = scanHost != null
					&& scanResult.length() > 17 && scanResult.startsWith("http://")
					&& (scanHost.equalsIgnoreCase("fanxian.com") || scanHost
							.equalsIgnoreCase(Uri.parse(ApiUrls.getBaseUrl()).getHost()));

			if (validApiUrl) {
				webView.loadUrl(scanResult);
			} else {
				CommonUtils.showToast(context, "请使用其他APP扫描您的二维码");
			}
		}

	}

	@Override
	public void onClick(View v) {
		// Reload always returns to initialUrl, not to the page that failed.
		switch (v.getId()) {
		case R.id.lottery_back_button:
			goBack();
			break;
		case R.id.lottery_close_button:
			finish();
			break;
		case R.id.lottery_title:
			webView.scrollTo(0, 0);
			break;
		case R.id.connect_net_failed_reload:
			loadPage(initialUrl);
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_lottery);
		initViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true stops the default back handling, so the activity closes only when goBack
		// calls finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Created with the activity on the main thread. Bridge calls arrive on another thread and post
	 * their UI work through this handler.
	 */
	private Handler mainHandler = new Handler();

	private ShareInfo shareInfo = null;

	/**
	 * Both methods share the JavaScript name runJavaScript, and a call from the page is matched to
	 * one of them by its argument count.
	 */
	public class JsBridge {

		@JavascriptInterface
		public String runJavaScript(final String flag) {
			String result = "";
			// The user string is returned only while the current page is on a partner host; any
			// other page, and any other flag, gets "".
			if ("user".equals(flag)) {
				if (isPartnerUrl(currentPageUrl)) {
					result = bridgeParams;
				}
			} else {
				mainHandler.post(new Runnable() {

					@Override
					public void run() {

					}

				});
			}

			return result;

		}

		@JavascriptInterface
		public void runJavaScript(final String flag, final String share) {

			// Parsing and sharing run on the main thread. shareInfo is a field, so each new share
			// request overwrites the last one. A null parse result, or a flag matching none of the
			// four branches, does nothing.
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					shareInfo = GsonUtils.fromJson(ShareInfo.class, share);
					if (shareInfo != null) {
						if ("share_microMessageCircle".equals(flag)) {
							shareManager.shareToWeChat(context,
									1,
									shareInfo.getTitle(),
									shareInfo.getDescription(),
									shareInfo.getShare_url(),
									shareInfo.getIcon_url());
						} else if ("share_microMessageFriend"
								.equals(flag)) {
							shareManager.shareToWeChat(context,
									0,
									shareInfo.getTitle(),
									shareInfo.getDescription(),
									shareInfo.getShare_url(),
									shareInfo.getIcon_url());
						} else if ("share_QZone".equals(flag)) {
							shareManager.shareToQzone(shareInfo.getTitle(),
									shareInfo.getDescription(),
									shareInfo.getShare_url(),
									shareInfo.getIcon_url());
						} else if ("share_sina".equals(flag)) {
							// The parsed ShareInfo travels as an Intent extra to
							// ShareCallBackActivity, so ShareInfo must be storable in an Intent.
							Intent shareIntent = new Intent(context,
									ShareCallBackActivity.class);
							shareIntent
									.putExtra(
											ShareCallBackActivity.EXTRA_SHARE_WEIBO_FROM,
											2);
							shareIntent.putExtra(
									ShareCallBackActivity.EXTRA_SHARE_INFO,
									shareInfo);
							context.startActivity(shareIntent);
						}
					}
				}
			});

		}

	}

	private boolean firstResume = true;

	@Override
	protected void onResume() {
		// The first resume follows onCreate, whose initWebView already started the load, so it is
		// skipped. Each later resume reloads the current page, and for partner hosts that rebuilds
		// the POST body.
		if (firstResume) {
			firstResume = false;
		} else {
			String url = webView.getUrl();
			if (url != null && url.length() > 0) {
				loadPage(url);
			} else {
				loadPage(initialUrl);
			}
		}

		super.onResume();
	}
}
