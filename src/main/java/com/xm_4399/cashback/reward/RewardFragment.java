/*
 * Shows the reward web page in a pull-to-refresh WebView once the user is signed in; a signed-out
 * user is sent to TaoAuthorizeActivity on the first attempt and back to the previous main tab on
 * the next. loadPage starts every load: on creation, on pull, from the refresh and reload buttons,
 * and on return from RewardActivity (request 1008) or the authorization screen (request 1009). The
 * WebViewClient writes the current page into pageUrl and takes over every link, opening most of
 * them in RewardActivity. Page scripts reach the RewardJsBridge as runJS, to start sharing or to
 * read the user parameters, and the user parameters are given only while pageUrl is on an app
 * host.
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
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.xm_4399.cashback.R;
import com.xm_4399.cashback.common.ApiUrls;
import com.xm_4399.cashback.common.DeepLinkRouter;
import com.xm_4399.cashback.common.HongbaoUrls;
import com.xm_4399.cashback.common.ShareManager;
import com.xm_4399.cashback.common.UserPrefs;
import com.xm_4399.cashback.main.MainActivity;
import com.xm_4399.cashback.main.action.LotteryActivity;
import com.xm_4399.cashback.main.action.ShareCallBackActivity;
import com.xm_4399.cashback.main.entity.ShareInfo;
import com.xm_4399.cashback.mine.login.TaoAuthorizeActivity;
import com.fenlatec.devtool.json.GsonUtils;

import java.util.Locale;

/**
 * 集分宝红包.
 */
public class RewardFragment extends Fragment implements View.OnClickListener {

    /**
     * 当前Fragment,是否是第一次创建.
     */
    public static boolean firstCreated = true;

    /**
     * The hosting activity, captured in onCreateView; loadPage, onClick and the link handler cast
     * it to Activity.
     */
    private Context context;
    // webview的初始化地址: 集分宝红包
    private String url = HongbaoUrls.hongbaoUrl;
    private UserPrefs userInfo;
    /**
     * User parameters from LotteryActivity.buildBridgeParams; loadPage rebuilds them on each call
     * that has a context, and runJavaScript("user") hands them to the page.
     */
    private String userJson = "";
    /**
     * Reset to true at the start of each signed-in load and cleared by onReceivedError;
     * onPageFinished reads it to choose between the WebView and the failure layout, and
     * onProgressChanged reads it to choose the title.
     */
    private boolean loadSuccess = true;
    /**
     * Volatile because the WebViewClient callbacks write it, while runJavaScript reads it on the
     * WebView's JavaScript thread rather than the UI thread.
     */
    private volatile String pageUrl;
    /**
     * Bound to the looper of the thread that constructs the fragment; bridge calls post through it
     * so share work runs there.
     */
    private Handler handler = new Handler();

    private TextView titleView;
    private ImageView refreshView;
    private ImageView backView;
    private WebView webView;
    private PullToRefreshWebView pullRefreshWebView;
    private ProgressBar progressBar;
    private RelativeLayout progressLayout;
    private LinearLayout netFailedLayout;
    private Button reloadButton;

    /**
     * Last share payload parsed by the two-argument runJavaScript; it is replaced on every such
     * call and checked for null before any share.
     */
    public ShareInfo shareInfo = null;
    private ShareManager shareHelper;
    /**
     * True means the next signed-out loadPage opens the authorization screen, and false means it
     * returns to the last tab; each branch flips it, so signed-out calls alternate between the
     * two.
     */
    private boolean loginPending = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        userInfo = UserPrefs.getInstance(getActivity());
        // Built here so the bridge has user data from the start; the loadPage call in initWebView
        // then rebuilds it.
        userJson = LotteryActivity.buildBridgeParams(getActivity());

        View view = inflater.inflate(R.layout.fragment_reward, container, false);
        initViews(view);
        initWebView();

        // Static, so once the first view has been built it stays false for every later instance in
        // the process.
        firstCreated = false;
        return view;
    }

    /**
     * 初始化界面.
     *
     * @param view 根view
     */
    private void initViews(View view) {
        shareHelper = new ShareManager(context);

        titleView = (TextView) view.findViewById(R.id.reward_title);
        refreshView = (ImageView) view.findViewById(R.id.reward_refresh);
        backView = (ImageView) view.findViewById(R.id.reward_back);
        progressBar = (ProgressBar) view.findViewById(R.id.reward_progress);
        progressLayout = (RelativeLayout) view.findViewById(R.id.reward_progress_layout);
        pullRefreshWebView = (PullToRefreshWebView) view.findViewById(R.id.reward_webview);
        netFailedLayout = (LinearLayout) view.findViewById(R.id.reward_connect_net_failed);
        reloadButton = (Button) view.findViewById(R.id.connect_net_failed_reload);

        // Default title; onProgressChanged restores it whenever the page gives no usable title.
        titleView.setText("集分宝红包");

        // 下拉刷新
        pullRefreshWebView.d();
        pullRefreshWebView.a(R.drawable.refresh_header_type_2);
        pullRefreshWebView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // All later settings, clients and loads go to this inner WebView of the pull-to-refresh
        // widget.
        webView = pullRefreshWebView.getRefreshableView();
        pullRefreshWebView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WebView>() {

            @Override
            public void onRefresh(PullToRefreshBase<WebView> refresh) {
                // Only a page on an app host becomes the new url. A pull on any other page reloads
                // the last app page: with url at the home page and the view showing a foreign
                // host, the pull loads the home page again.
                String current = webView.getUrl();
                if (isAppPage(current)) {
                    url = current;
                }
                loadPage(context, userInfo);
                refresh.a(1000L);
            }
        });

        refreshView.setVisibility(View.VISIBLE);
        backView.setVisibility(View.GONE);

        backView.setOnClickListener(this);
        refreshView.setOnClickListener(this);
        reloadButton.setOnClickListener(this);
        // The title is clickable too; onClick scrolls the page back to its top.
        titleView.setOnClickListener(this);
    }

    /**
     * 初始化WebView配置.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUserAgentString(LotteryActivity.buildUserAgent(context));
        // Page scripts see the bridge as the global object runJS, and it is added before the first
        // loadPage.
        webView.addJavascriptInterface(new RewardJsBridge(), "runJS");
        loadPage(context, userInfo);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Recorded at the start of each load so a bridge call made while the page loads
                // already checks the new URL.
                pageUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                pageUrl = url;
                // The same loadSuccess value decides both views: the WebView is visible only if no
                // error was reported since the last loadPage reset.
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
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Marks the whole load as failed; the next onPageFinished then swaps in the
                // failure layout.
                loadSuccess = false;
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A URL containing the app scheme text anywhere is handed to DeepLinkRouter and
                // not loaded here.
                if (url != null && url.contains("byby://")) {
                    DeepLinkRouter.handleUri((Activity) context, url, "");
                } else {
                    // This one event page is reloaded in place by POST with the user body, instead
                    // of opening in a new screen.
                    if ((ApiUrls.getBaseUrl() + "event/taojifenbao_iphone.html").equals(url)) {
                        view.postUrl(url, LotteryActivity.fetchPostBody(context, UserPrefs.getInstance(getActivity())));
                        return true;
                    }

                    // Every other link opens in RewardActivity under request 1008; when it
                    // returns, onActivityResult reloads this page.
                    Intent intent = new Intent(getActivity(), RewardActivity.class);
                    intent.putExtra("_extra_html_url", url);
                    startActivityForResult(intent, 1008);
                }
                // Each branch returns true, so this WebView never follows a link by itself.
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                // At 100 the bar and its overlay hide, and any lower value shows them again, so a
                // new load brings them back.
                if (newProgress == 100) {
                    String title = webView.getTitle();
                    // A page title is used only if it is non-empty, the load did not fail and it
                    // is not the blank page's. After clearPage the title contains about:blank, so
                    // the default title returns.
                    if (title != null && title.length() > 0 && loadSuccess && !title.contains("about:blank")) {
                        titleView.setText(title);
                    } else {
                        titleView.setText("集分宝红包");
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

    /**
     * 加载空白页面.
     */
    public void clearPage() {
        if (webView != null) {
            // Goes straight to loadUrl, so url, loadSuccess and the overlays keep their values.
            webView.loadUrl("about:blank");
        }
    }

    /**
     * 已登录时加载页面, 未登录时跳转淘宝授权页面.
     *
     * @param context  context
     * @param userInfo UserPrefs
     */
    public void loadPage(Context context, UserPrefs userInfo) {
        // With a null userInfo nothing loads and userJson is not rebuilt.
        if (userInfo == null) {
            return;
        }
        if (context != null) {
            userJson = LotteryActivity.buildBridgeParams(context);
        }
        String userId = userInfo.getUserId();
        String bindUserToken = userInfo.getBindUserToken();
        // 未登录: 第一次打开授权页面, 再次调用时切回上一个标签.
        if ("0".equals(userId) && (bindUserToken == null || bindUserToken.length() == 0)) {
            if (loginPending) {
                loginPending = false;
                Intent intent = new Intent(context, TaoAuthorizeActivity.class);
                intent.putExtra("extra_login_callback_type", 5);
                ((Activity) context).startActivityForResult(intent, 1009);
            } else {
                loginPending = true;
                // A second signed-out attempt leaves this tab for MainActivity.lastTabIndex, and
                // loginPending is reset so the next attempt opens authorization again.
                MainActivity.checkTab(MainActivity.lastTabIndex);
            }
        } else {
            // The views may still be null here, since loadPage is public and can be called before
            // onCreateView has run.
            if (netFailedLayout != null) {
                netFailedLayout.setVisibility(View.GONE);
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            if (progressLayout != null) {
                progressLayout.setVisibility(View.VISIBLE);
            }
            // Reset before each load so that an error from the previous load does not hide this
            // one.
            loadSuccess = true;
            // fanxian.com 的页面用post方式加载
            if (url != null && isFanxianUrl(url) && webView != null) {
                webView.postUrl(url, LotteryActivity.fetchPostBody(this.context, userInfo));
            } else {
                if (webView != null) {
                    webView.loadUrl(url);
                }
            }
        }
    }

    /**
     * Accepts the listed domain itself or any subdomain, after lowercasing with Locale.US. For
     * example, an upper-case subdomain host is lowercased and then matches by its suffix, while a
     * host that ends in the domain with no dot in front fails both tests; a null URL or a URL with
     * no host gives false.
     */
    private static boolean isFanxianUrl(String pageUrl) {
        if (pageUrl == null) {
            return false;
        }
        String host = Uri.parse(pageUrl).getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.US);
        return host.equals("fanxian.com") || host.endsWith(".fanxian.com");
    }

    /**
     * True for hosts accepted by isFanxianUrl, or for a case-insensitive exact match with the host
     * of HongbaoUrls.hongbaoUrl. Subdomains of that home host do not count, and a null or
     * host-less URL gives false.
     */
    private static boolean isAppPage(String pageUrl) {
        if (isFanxianUrl(pageUrl)) {
            return true;
        }
        if (pageUrl == null || HongbaoUrls.hongbaoUrl == null) {
            return false;
        }
        String host = Uri.parse(pageUrl).getHost();
        String home = Uri.parse(HongbaoUrls.hongbaoUrl).getHost();
        return host != null && home != null && host.equalsIgnoreCase(home);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 从RewardActivity返回,重新加载页面.
        if (requestCode == 1008) {
            loadPage(context, userInfo);
        }
        // 从登录页面返回,重新加载页面.
        else if (requestCode == 1009) {
            // A login that did not return OK leaves loginPending false, so if the user is still
            // signed out the loadPage below returns to the last tab instead of opening
            // authorization again.
            if (resultCode != Activity.RESULT_OK) {
                loginPending = false;
            }
            loadPage(context, userInfo);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.reward_title:
                webView.scrollTo(0, 0);
                break;
            // 重新加载页面.
            case R.id.reward_refresh:
            case R.id.connect_net_failed_reload:
                loadPage(context, userInfo);
                break;
            case R.id.reward_back:
                // Steps back through the WebView history first and finishes the activity only when
                // there is none left.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    ((Activity) context).finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 网页注册回调, 供JavaScript调用的接口类
     */
    public class RewardJsBridge {
        /**
         * 注册带回调, app内部分享功能.
         *
         * @param eventName 注册名
         * @param json      分享内容
         */
        @JavascriptInterface
        public void runJavaScript(final String eventName, final String json) {
            // JavascriptInterface methods are called off the UI thread, so parsing and sharing are
            // posted to handler.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    shareInfo = GsonUtils.fromJson(ShareInfo.class, json);
                    if (shareInfo != null) {
                        // The circle event passes 1 and the friend event passes 0 as the second
                        // argument of shareToWeChat. An unknown event name still parses and stores
                        // shareInfo but shares nothing.
                        if ("share_microMessageCircle".equals(eventName)) {
                            shareHelper.shareToWeChat(context, 1
                                    , shareInfo.getTitle(), shareInfo.getDescription(),
                                    shareInfo.getShare_url(), shareInfo.getIcon_url());
                        } else if ("share_microMessageFriend".equals(eventName)) {
                            shareHelper.shareToWeChat(context, 0
                                    , shareInfo.getTitle(), shareInfo.getDescription()
                                    , shareInfo.getShare_url(), shareInfo.getIcon_url());
                        } else if ("share_QZone".equals(eventName)) {
                            shareHelper.shareToQzone(shareInfo.getTitle(), shareInfo.getDescription()
                                    , shareInfo.getShare_url(), shareInfo.getIcon_url());
                        } else if ("share_sina".equals(eventName)) {
                            // The last event starts ShareCallBackActivity with source value 2 and
                            // the parsed ShareInfo.
                            Intent shareIntent = new Intent(context, ShareCallBackActivity.class);
                            shareIntent.putExtra(ShareCallBackActivity.EXTRA_SHARE_WEIBO_FROM, 2);
                            shareIntent.putExtra(ShareCallBackActivity.EXTRA_SHARE_INFO, shareInfo);
                            context.startActivity(shareIntent);
                        }
                    }
                }
            });
        }

        /**
         * 注册是否带回调,获取userId等信息调用.
         *
         * @param eventName 注册名
         * @return String
         */
        @JavascriptInterface
        public String runJavaScript(final String eventName) {
            // An empty string is returned for any name other than user, and for user too unless
            // pageUrl is on an app host, so pages on other hosts get no user data.
            String content = "";
            if ("user".equals(eventName)) {
                if (isAppPage(pageUrl)) {
                    content = userJson;
                }
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
            return content;
        }
    }
}
