/*
 * Hosts the H5 feedback page in a WebView and gives that page a small JavaScript bridge.
 * initWebView loads the page and wires the clients. onReceivedError clears pageLoadedOk, and
 * onPageFinished then swaps the WebView for the failure layout. Tapping reload or resuming the
 * fragment resets the flag and reloads. The bridge hands out the user parameters only while the
 * current page shares the feedback URL's scheme and host. A picked image comes back through
 * onActivityResult and is pushed into the page as a base64 data URI.
 */
package com.xm_4399.cashback.feedback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import com.umeng.analytics.MobclickAgent;
import com.xm_4399.cashback.R;
import com.xm_4399.cashback.common.ApiUrls;
import com.xm_4399.cashback.common.CommonUtils;
import com.xm_4399.cashback.common.DeepLinkRouter;
import com.xm_4399.cashback.main.MainActivity;
import com.xm_4399.cashback.main.action.ActivityFeedbackActivity;
import com.xm_4399.cashback.main.action.LotteryActivity;

public class FeedbackFragment extends Fragment implements View.OnClickListener {
	private ImageView backButton;
	private WebView webView;
	private ProgressBar progressBar;
	private RelativeLayout progressLayout;
	private LinearLayout connectFailedLayout;
	private Button reloadButton;

	private String feedbackUrl = "";
	private String userInfo = "";
	private boolean pageLoadedOk = true;
	/**
	 * Written on the UI thread in onPageStarted and read by the bridge, which WebView calls on a
	 * background thread, hence volatile.
	 */
	private volatile String currentPageUrl;

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		feedbackUrl = ApiUrls.getBaseUrl() + "mobile_h5/suggest.html";
		// Computed once per view creation, so the bridge returns the parameters as they were at
		// that moment.
		userInfo = LotteryActivity.buildBridgeParams(getActivity());

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setUserAgentString(LotteryActivity.buildUserAgent(getActivity()));
		// Pages can call window.runJS.runJavaScript(code); only the method marked
		// @JavascriptInterface is exposed.
		webView.addJavascriptInterface(new JavascriptBridge(), "runJS");

		webView.loadUrl(feedbackUrl);
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
					progressLayout.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
					progressLayout.setVisibility(View.VISIBLE);
				}
				super.onProgressChanged(view, newProgress);
			}

		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				currentPageUrl = url;
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// pageLoadedOk stays false after any error until reload or onResume resets it, so
				// later finishes in the same session also show the failure layout.
				if (pageLoadedOk) {
					updateLoadState(true);
				} else {
					updateLoadState(false);
				}
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl) {
				pageLoadedOk = false;
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url != null && url.contains("byby://")) {
					DeepLinkRouter.handleUri(getActivity(), url, "");
				} else {
					view.loadUrl(url);
				}
				return true;
			}
		});
	}

	private void updateLoadState(boolean success) {
		if (success) {
			webView.setVisibility(View.VISIBLE);
			connectFailedLayout.setVisibility(View.GONE);
		} else {
			webView.setVisibility(View.GONE);
			connectFailedLayout.setVisibility(View.VISIBLE);
		}
		progressBar.setVisibility(View.GONE);
		progressLayout.setVisibility(View.GONE);
	}

	/**
	 * Compares only scheme and host, case-insensitively, and ignores port and path. A page on the
	 * same host with an upper-case scheme passes, while another host fails. Null, a page without a
	 * host, or feedbackUrl still empty before initWebView all give false.
	 */
	private boolean isFeedbackOrigin(String url) {
		if (url == null) {
			return false;
		}
		Uri page = Uri.parse(url);
		Uri base = Uri.parse(feedbackUrl);
		return base.getHost() != null && base.getScheme() != null
				&& base.getHost().equalsIgnoreCase(page.getHost())
				&& base.getScheme().equalsIgnoreCase(page.getScheme());
	}

	public class JavascriptBridge {
		@JavascriptInterface
		public String runJavaScript(String code) {
			// Any other code, or a page from another origin, gets an empty string rather than
			// userInfo.
			if ("user".equals(code) && isFeedbackOrigin(currentPageUrl)) {
				return userInfo;
			}
			return "";
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 201
				&& resultCode == Activity.RESULT_OK) {
			// Reads the chosen image, encodes it as a PNG data URI, and hands it to the page's
			// callback_gallery_show through a javascript: URL. Nothing is sent if the bitmap
			// cannot be decoded.
			Uri uri = Uri.parse(data.getDataString());
			Bitmap bitmap = CommonUtils.getBitmapFromUri(getActivity(), uri);
			if(bitmap != null){
				String base64 = "data:image/png;base64," + CommonUtils.bitmapToBase64(bitmap);
				String sendUrl = "javascript:callback_gallery_show(\"" + base64 + "\")";
				webView.loadUrl(sendUrl);
			}
		}
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		switch (id) {
		case R.id.connect_net_failed_reload:
			// Resets the flag first, so the reload's onPageFinished shows the WebView unless a new
			// error arrives.
			pageLoadedOk = true;
			progressBar.setVisibility(View.VISIBLE);
			progressLayout.setVisibility(View.VISIBLE);
			connectFailedLayout.setVisibility(View.GONE);
			webView.loadUrl(feedbackUrl);
			break;
		case R.id.feedback_back:
			// Finishes the activity only when ActivityFeedbackActivity.resumed is set; onResume
			// shows the back button under the same condition.
			if (ActivityFeedbackActivity.resumed) {
				getActivity().finish();
			}
			break;
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_feedback, container, false);
		backButton = (ImageView) view.findViewById(R.id.feedback_back);
		webView = (WebView) view.findViewById(R.id.feedback_webview);
		progressBar = (ProgressBar) view.findViewById(R.id.feedback_progress);
		progressLayout = (RelativeLayout) view.findViewById(R.id.feedback_progress_layout);
		connectFailedLayout = (LinearLayout) view.findViewById(R.id.feedback_connect_net_failed);
		reloadButton = (Button) view.findViewById(R.id.connect_net_failed_reload);

		backButton.setOnClickListener(this);
		reloadButton.setOnClickListener(this);

		// Must run after the views are found, because the clients it installs use progressBar,
		// progressLayout and connectFailedLayout.
		initWebView();
		MainActivity.logEvent(getActivity(), "yijianfankui");
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with onPageStart in onResume, both keyed by the class name, so analytics records
		// the time this page was visible.
		MobclickAgent.onPageEnd(getClass().getName());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Retries the page on return if the last load failed.
		if (!pageLoadedOk) {
			pageLoadedOk = true;
			webView.loadUrl(feedbackUrl);
		}
		if (ActivityFeedbackActivity.resumed) {
			backButton.setVisibility(View.VISIBLE);
		} else {
			backButton.setVisibility(View.GONE);
		}
		MobclickAgent.onPageStart(getClass().getName());
	}
}
