/*
 * Shows a product page in a WebView with back, forward and refresh controls, a price prompt and an
 * optional button that opens the page in an external shopping app. The launching Intent supplies
 * the start URL, product id, price text and two flags, which initViews reads before it starts
 * loading. As each page finishes, DetailWebViewClient tests its URL to decide whether the product
 * page itself is showing. That result sets the shared fields detailPageMatched, taobaoUrl and
 * currentUrl, the navigation icons and the prompt. The back key and the progress bar rely on the
 * same test.
 */
package com.xm_4399.cashback.main.action;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ali.auth.third.ui.context.CallbackContext;
import com.umeng.analytics.MobclickAgent;
import com.xm_4399.cashback.R;
import com.xm_4399.cashback.common.CommonUtils;
import com.xm_4399.cashback.main.MainActivity;

public class NineDetailActivity extends Activity implements View.OnClickListener {
	private WebView webView;
	private ImageView goBackButton, goForwardButton, refreshButton,
			promptDeleteButton;
	private ImageView backButton;
	private TextView titleView, promptText, navButton;
	private LinearLayout promptLayout, taobaoLayout;
	private ProgressBar progressBar;
	/**
	 * payFlag must be "1" for the price prompt to appear; taobaoUrl stays "" until a product page
	 * has finished loading.
	 */
	private String productId = "", detailUrl = "", currentUrl = "",
			payFlag = "0", taobaoUrl = "";
	/**
	 * promptClosed is set when the user dismisses the prompt and never cleared; taobaoUrlRecorded
	 * keeps taobaoUrl at the first matched URL; detailPageMatched never goes back to false once
	 * set.
	 */
	private boolean promptClosed = false, taobaoUrlRecorded = false,
			detailPageMatched = false;

	@Override
	public Resources getResources() {
		// Each call resets the configuration to defaults before returning it, so text is laid out
		// at the default font scale of 1 whatever the device settings are.
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	/**
	 * 更新加载进度条，加载过商品详情页后才在加载时重新显示
	 */
	private class ProgressChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			progressBar.setProgress(newProgress);
			if (newProgress == 100) {
				progressBar.setVisibility(View.GONE);
			} else {
				// Until the first product page has matched, the bar is only hidden at 100 and is
				// not shown again here.
				if (detailPageMatched) {
					progressBar.setVisibility(View.VISIBLE);
				}
			}
			super.onProgressChanged(view, newProgress);
		}
	}

	private class DetailWebViewClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			currentUrl = url;

			// A product page is a URL whose path contains "/detail." or one of the two mobile
			// product paths, and which also contains productId. With productId "123",
			// ".../detail.htm?id=123" matches but ".../search?q=shoes" does not.
			if (url != null
					&& (url.contains("/detail.")
							|| url.contains("m.jd.com/product/") || url
								.contains("item.m.jd.com/"))
					&& url.contains(productId)) {
				detailPageMatched = true;

				if (!taobaoUrlRecorded) {
					taobaoUrl = url;
					taobaoUrlRecorded = true;
				}

				goBackButton.setImageResource(R.drawable.nine_back);
				// The product page is treated as the start page, so in-page back is disabled here;
				// the back key finishes the activity on it.
				goBackButton.setEnabled(false);
				setPromptVisible(true);
			} else {
				if (webView.canGoBack()) {
					goBackButton.setImageResource(R.drawable.nine_back_enable);
					goBackButton.setEnabled(true);
					setPromptVisible(false);
				} else {
					goBackButton.setImageResource(R.drawable.nine_back);
					setPromptVisible(true);
				}
			}

			// Only the icon changes; the click handler checks canGoForward itself.
			if (webView.canGoForward()) {
				goForwardButton.setImageResource(R.drawable.nine_forward_enable);
			} else {
				goForwardButton.setImageResource(R.drawable.nine_forward);
			}

			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every link loads inside this WebView and is marked handled, so no other app is asked
			// to open it.
			view.loadUrl(url);
			return true;
		}
	}

	/**
	 * Showing requires that the prompt was not dismissed and payFlag is "1"; "1".equals also
	 * covers a null flag. Hiding happens unconditionally.
	 */
	private void setPromptVisible(boolean visible) {
		if (visible) {
			if (!promptClosed && "1".equals(payFlag)) {
				promptLayout.setVisibility(View.VISIBLE);
			}
		} else {
			promptLayout.setVisibility(View.GONE);
		}
	}

	
	/**
	 * The external-app button shows only when that package is installed and the extra
	 * "ninedetail_pay_go_tao" equals "1"; in every other case it is hidden.
	 */
	private void updateTaobaoButton() {
		if (CommonUtils.isPackageInstalled(this, "com.taobao.taobao")) {
			String gotao = getIntent().getStringExtra("ninedetail_pay_go_tao");
			if (gotao!=null && gotao.equals("1")) {
				taobaoLayout.setVisibility(View.VISIBLE);
			} else {
				taobaoLayout.setVisibility(View.GONE);
			}
		}else {
			taobaoLayout.setVisibility(View.GONE);
		}
	}
	/**
	 * 初始化页面控件
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void initViews() {
		backButton = (ImageView) findViewById(R.id.nav_back);
		goBackButton = (ImageView) findViewById(R.id.ninedetail_goback);
		goForwardButton = (ImageView) findViewById(R.id.ninedetail_goforward);
		refreshButton = (ImageView) findViewById(R.id.ninedetail_refresh);
		promptDeleteButton = (ImageView) findViewById(R.id.ninedetail_prompt_del);

		titleView = (TextView) findViewById(R.id.nav_title);
		promptText = (TextView) findViewById(R.id.ninedetail_prompt_text);
		navButton = (TextView) findViewById(R.id.nav_btn);
		promptLayout = (LinearLayout) findViewById(R.id.ninedetail_prompt_layout);
		taobaoLayout = (LinearLayout) findViewById(R.id.ninedetail_gotao);
		progressBar = (ProgressBar) findViewById(R.id.ninedetail_progress);

		backButton.setOnClickListener(this);
		goBackButton.setOnClickListener(this);
		navButton.setOnClickListener(this);
		goForwardButton.setOnClickListener(this);
		refreshButton.setOnClickListener(this);
		promptDeleteButton.setOnClickListener(this);
		taobaoLayout.setOnClickListener(this);

		titleView.setText("商品详情");
		navButton.setBackgroundResource(R.drawable.refresh_icon);

		String price = getIntent().getStringExtra("ninedetail_price");
		promptText.setText(price);

		payFlag = getIntent().getStringExtra("ninedetail_pay_gai");
		detailUrl = getIntent().getStringExtra("ninedetail_url");
		productId = getIntent().getStringExtra("ninedetail_id");

		webView = (WebView) findViewById(R.id.ninedetail_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(detailUrl);
		webView.setWebViewClient(new DetailWebViewClient());
		webView.setWebChromeClient(new ProgressChromeClient());
		updateTaobaoButton();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_back:
			finish();
			break;
		case R.id.nav_btn:
			webView.reload();
			break;
		case R.id.ninedetail_goback:
			if (webView.canGoBack()) {
				webView.goBack();
			}
			break;
		case R.id.ninedetail_goforward:
			if (webView.canGoForward()) {
				webView.goForward();
			}
			break;
		case R.id.ninedetail_refresh:
			webView.reload();
			break;
		// Launches the external app's detail activity on taobaoUrl, the first product-page URL
		// recorded by onPageFinished.
		case R.id.ninedetail_gotao:
			MainActivity.logEvent(this,"open_taobao");
			Intent intent = new Intent();
		    intent.setAction(Intent.ACTION_VIEW);    
		    intent.setClassName("com.taobao.taobao", "com.taobao.tao.detail.activity.DetailActivity");
		    intent.setData(Uri.parse(taobaoUrl));
		    startActivity(intent);
			break;
		case R.id.ninedetail_prompt_del:
			// The dismissal lasts for the rest of this activity, because setPromptVisible checks
			// promptClosed before showing the prompt again.
			promptClosed = true;
			setPromptVisible(false);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every activity result goes to the auth library's CallbackContext, and super is not
		// called.
		CallbackContext.onActivityResult(requestCode, resultCode, data);
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ninedetail);
        initViews();
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Uses the same product-page test as onPageFinished, applied to currentUrl. On that page,
		// or with no history, the activity finishes; otherwise the WebView steps back. The key is
		// always consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 按返回键时
			if ( (currentUrl != null &&
					(currentUrl.contains("/detail.") || currentUrl.contains("m.jd.com/product/") || currentUrl.contains("item.m.jd.com/"))
					 && currentUrl.contains(productId))
				|| !webView.canGoBack()) {
				// 当前是商品详情页或无法后退时，退出当前Activity
				finish();
			} else {
				webView.goBack();
			}
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Ends the page timing before pausing the analytics session, the reverse of the order used
		// in onResume.
		MobclickAgent.onPageEnd(this.getClass().getName());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getName());
		MobclickAgent.onResume(this);
	}
}
