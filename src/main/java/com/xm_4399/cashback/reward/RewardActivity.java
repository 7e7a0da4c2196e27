/*
 * Hosts a pull-to-refresh WebView that shows HongbaoUrls.hongbaoUrl, or a URL passed in the
 * "_extra_html_url" extra, and opens most followed links in a new instance of itself. Pages on the
 * app's own hosts, as judged by isAppPage, load by POST with the body from
 * LotteryActivity.fetchPostBody; other pages load by plain GET. The same choice is repeated on
 * pull-to-refresh and on both reload buttons. The WebView callbacks share load state through
 * loadSuccess, which each reload resets and onReceivedError clears, and through pageUrl, which
 * JsBridge reads from the script thread. Page scripts call the "runJS" bridge to fetch the user
 * JSON or to request a share, and shares run on the main thread.
 */
package com.xm_4399.cashback.reward;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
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
import com.xm_4399.cashback.R;
import com.xm_4399.cashback.common.ApiUrls;
import com.xm_4399.cashback.common.DeepLinkRouter;
import com.xm_4399.cashback.common.HongbaoUrls;
import com.xm_4399.cashback.common.ShareManager;
import com.xm_4399.cashback.common.UserPrefs;
import com.xm_4399.cashback.main.action.LotteryActivity;
import com.xm_4399.cashback.main.action.ShareCallBackActivity;
import com.xm_4399.cashback.main.entity.ShareInfo;
import com.fenlatec.devtool.json.GsonUtils;

public class RewardActivity extends Activity implements View.OnClickListener {

    private Context appContext;
    private UserPrefs userStore;

    private TextView titleView;
    private ImageView refreshButton;
    private ImageView backButton;
    private WebView webView;
    private PullToRefreshWebView pullRefreshLayout;
    private ProgressBar progressBar;
    private RelativeLayout progressLayout;
    private LinearLayout netFailedLayout;
    private Button reloadButton;

    /**
     * Starts as the default page and is replaced in onCreate by a non-empty extra URL. After that,
     * only pull-to-refresh updates it. The refresh and reload buttons load whatever it currently
     * holds.
     */
    private String currentUrl = HongbaoUrls.hongbaoUrl;
    private String initialUrl = "";
    /**
     * Built once in initViews and returned unchanged on each "user" bridge call.
     */
    private String userJson = "";
    /**
     * Set to true before every load and to false by onReceivedError. onPageFinished reads it to
     * choose between the WebView and the network-failure layout, so without the reset before a
     * reload the failure layout would stay visible.
     */
    private boolean loadSuccess = true;
    /**
     * Created with the activity on the main thread, so runnables posted from the bridge run on the
     * UI thread.
     */
    private Handler mainHandler = new Handler();
    /**
     * Written by the WebViewClient on the UI thread and read by the bridge on the WebView's script
     * thread, hence volatile.
     */
    private volatile String pageUrl = null;

    /**
     * Compares the URL's host, ignoring case, with the hosts of ApiUrls.getBaseUrl() and
     * HongbaoUrls.hongbaoUrl. A null URL, or one with no host such as about:blank, gives false.
     * The result decides both POST loading and whether the bridge returns the user JSON.
     */
    private boolean isAppPage(String url) {
        if (url == null)
            return false;
        String host = Uri.parse(url).getHost();
        if (host == null)
            return false;
        return host.equalsIgnoreCase(Uri.parse(ApiUrls.getBaseUrl()).getHost())
                || host.equalsIgnoreCase(Uri.parse(HongbaoUrls.hongbaoUrl).getHost());
    }

    /**
     * Holds the most recent parsed share request. Each share call replaces it, and it becomes null
     * when the share JSON cannot be parsed.
     */
    public ShareInfo shareInfo = null;

    private ShareManager shareHelper;

    /**
     * Must run after onCreate has settled initialUrl and currentUrl, since it picks the buttons
     * from initialUrl and starts loading currentUrl.
     */
    private void initViews() {
        shareHelper = new ShareManager(appContext);
        userJson = LotteryActivity.buildBridgeParams(this);

        titleView = (TextView) findViewById(R.id.reward_title);
        refreshButton = (ImageView) findViewById(R.id.reward_refresh);
        backButton = (ImageView) findViewById(R.id.reward_back);
        progressBar = (ProgressBar) findViewById(R.id.reward_progress);
        progressLayout = (RelativeLayout) findViewById(R.id.reward_progress_layout);
        pullRefreshLayout = (PullToRefreshWebView) findViewById(R.id.reward_webview);
        netFailedLayout = (LinearLayout) findViewById(R.id.reward_connect_net_failed);
        reloadButton = (Button) findViewById(R.id.connect_net_failed_reload);

        // When opened with an explicit URL, the screen shows a back button instead of refresh; the
        // default page shows only refresh.
        if (initialUrl != null && initialUrl.length() > 0) {
            refreshButton.setVisibility(View.GONE);
            backButton.setVisibility(View.VISIBLE);
        } else {
            refreshButton.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.GONE);
        }

        // pull down refresh
        pullRefreshLayout.d();
        pullRefreshLayout.a(R.drawable.refresh_header_type_2);
        pullRefreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        webView = pullRefreshLayout.getRefreshableView();
        pullRefreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {

            @Override
            public void onRefresh(PullToRefreshBase<WebView> pullRefresh) {
                // Refresh reloads the URL the WebView currently shows, not the start URL, and
                // stores it in currentUrl so the buttons later reload that same page.
                loadSuccess = true;
                currentUrl = webView.getUrl();
                if (isAppPage(currentUrl)) {
                    webView.postUrl(
                            currentUrl,
                            LotteryActivity.fetchPostBody(appContext,
                                    userStore));
                } else {
                    webView.loadUrl(currentUrl);
                }
                pullRefresh.a(1000L);
            }
        });

        // Runs after webView has been taken from the pull layout, because it configures and loads
        // that view.
        initWebView();

        backButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        reloadButton.setOnClickListener(this);
        titleView.setOnClickListener(this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUserAgentString(LotteryActivity.buildUserAgent(appContext));

        // 与H5页面的js交互
        JsBridge javascriptInterface = new JsBridge();
        // The bridge is registered as runJS before the first load, so the first page can already
        // call it.
        webView.addJavascriptInterface(javascriptInterface, "runJS");

        if (isAppPage(currentUrl)) {
            webView.postUrl(currentUrl,
                    LotteryActivity.fetchPostBody(appContext, userStore));
        } else {
            webView.loadUrl(currentUrl);
        }

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // pageUrl is updated on both start and finish, so bridge calls are checked against
                // the page now loading.
                pageUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                pageUrl = url;
                // onPageFinished also fires after a failed load, so the flag set earlier by
                // onReceivedError decides which view is shown.
                if (loadSuccess) {
                    webView.setVisibility(View.VISIBLE);
                    netFailedLayout.setVisibility(View.GONE);
                } else {
                    webView.setVisibility(View.GONE);
                    netFailedLayout.setVisibility(View.VISIBLE);
                }
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                loadSuccess = false;
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url != null && url.contains("byby://")) {
                    DeepLinkRouter.handleUri((Activity) appContext, url, "");
                } else {
                    if ((ApiUrls.getBaseUrl() + "event/taojifenbao_iphone.html").equals(url)) {
                        // 集分宝页面使用POST参数加载
                        view.postUrl(url, LotteryActivity.fetchPostBody(appContext, userStore));
                    } else {
                        Intent intentReward = new Intent(appContext,
                                RewardActivity.class);
                        intentReward.putExtra("_extra_html_url", url);
                        startActivity(intentReward);
                    }
                }
                return true;
            }

        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the page title, or the fixed fallback text when the title is empty, fills
                // the title bar and the progress overlay is hidden. Any lower value shows the
                // overlay again.
                progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    String title = webView.getTitle();
                    if (title != null && title.length() > 0)
                        titleView.setText(title);
                    else
                        titleView.setText("集分宝红包");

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set and the URL extra read before initViews, which looks up the views
        // and starts loading currentUrl.
        setContentView(R.layout.fragment_reward);

        appContext = this;
        userStore = UserPrefs.getInstance(this);

        initialUrl = getIntent().getStringExtra(
                "_extra_html_url");
        if (initialUrl != null && initialUrl.length() > 0)
            currentUrl = initialUrl;

        initViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Refresh and the failure layout's reload share one path: reset loadSuccess, then
            // reload currentUrl by POST or GET using the same isAppPage rule.
            case R.id.reward_refresh:
            case R.id.connect_net_failed_reload:
                loadSuccess = true;
                if (isAppPage(currentUrl)) {
                    webView.postUrl(
                            currentUrl,
                            LotteryActivity.fetchPostBody(appContext,
                                    userStore));
                } else {
                    webView.loadUrl(currentUrl);
                }
                break;
            case R.id.reward_back:
                // Back first steps through WebView history and closes the screen only when no
                // history is left.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    ((Activity) appContext).finish();
                }
                break;
            case R.id.reward_title:
                // Tapping the title scrolls the page back to the top.
                webView.scrollTo(0, 0);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back behaves like the back button. true is returned for every key code, so no key
        // reaches the default handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                ((Activity) appContext).finish();
            }
        }
        return true;
    }

    /**
     * Its methods are called on a WebView thread rather than the UI thread, which is why pageUrl
     * is volatile and share work is posted to mainHandler.
     */
    public class JsBridge {

        @JavascriptInterface
        public String runJavaScript(String eventName) {
            // The user JSON is returned only while the current page is on an app host. A foreign
            // page, or any other event name, gets an empty string.
            if ("user".equals(eventName)) {
                if (!isAppPage(pageUrl))
                    return "";
                return userJson;
            } else {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                return "";
            }
        }

        // H5页面请求分享
        @JavascriptInterface
        public void runJavaScript(final String type, final String share) {
            // Parses the share JSON, and type picks the target. WeChat moments passes 1 and WeChat
            // friend passes 0 to shareToWeChat. Sina launches ShareCallBackActivity with
            // EXTRA_SHARE_WEIBO_FROM 2 and the parsed info. Unknown types and unparsable JSON do
            // nothing.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    shareInfo = GsonUtils.fromJson(ShareInfo.class, share);
                    if (shareInfo != null) {
                        if ("share_microMessageCircle".equals(type)) {
                            // 微信朋友圈
                            shareHelper.shareToWeChat(appContext, 1, shareInfo.getTitle(),
                                    shareInfo.getDescription(), shareInfo.getShare_url(), shareInfo
                                            .getIcon_url());
                        } else if ("share_microMessageFriend"
                                .equals(type)) {
                            // 微信好友
                            shareHelper.shareToWeChat(appContext, 0, shareInfo.getTitle(),
                                    shareInfo.getDescription(), shareInfo.getShare_url(), shareInfo
                                            .getIcon_url());
                        } else if ("share_QZone".equals(type)) {
                            // QQ空间
                            shareHelper.shareToQzone(shareInfo.getTitle(),
                                    shareInfo.getDescription(), shareInfo.getShare_url(), shareInfo
                                            .getIcon_url());
                        } else if ("share_sina".equals(type)) {
                            // 新浪微博
                            Intent shareIntent = new Intent(
                                    appContext,
                                    ShareCallBackActivity.class);
                            shareIntent
                                    .putExtra(ShareCallBackActivity.EXTRA_SHARE_WEIBO_FROM,
                                            2);
                            shareIntent.putExtra(
                                    ShareCallBackActivity.EXTRA_SHARE_INFO,
                                    shareInfo);
                            appContext.startActivity(shareIntent);
                        }
                    }
                }
            });
        }

    }

}
