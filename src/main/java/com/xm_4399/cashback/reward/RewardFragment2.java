/*
 * Shows a three-tab list of red-packet ("hongbao") rewards under a set of list headers (notice
 * log, banners, totals, in-list filter bar), plus a second filter bar that sticks to the top once
 * the in-list one scrolls away. An index request fills the shared banner and log lists and the
 * user info, then loads page 1 of the tab the server names. Each tab keeps its own cached list,
 * next-page counter, "no more" flag and scroll position, and `displayedRewards` holds a copy of
 * the current tab's items for the adapter. Switching tabs, loading more pages and opening a packet
 * all update these per-tab fields and `displayedRewards` together. `onResume` either starts the
 * login screen or reloads the index, and a connectivity receiver reloads it when the network
 * returns before any user info has arrived.
 */
package com.xm_4399.cashback.reward;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ta.util.http.RequestParams;
import com.xm_4399.cashback.R;
import com.xm_4399.cashback.common.ApiUrls;
import com.xm_4399.cashback.common.CommonUtils;
import com.xm_4399.cashback.common.CustomDialog;
import com.xm_4399.cashback.common.DeepLinkRouter;
import com.xm_4399.cashback.common.HttpRequestManager;
import com.xm_4399.cashback.common.SignUtil;
import com.xm_4399.cashback.common.UserPrefs;
import com.xm_4399.cashback.main.MainActivity;
import com.xm_4399.cashback.mine.login.TaoAuthorizeActivity;
import com.xm_4399.cashback.reward.adapter.RewardListAdapter;
import com.xm_4399.cashback.reward.filter.FilterOptions;
import com.xm_4399.cashback.reward.filter.RewardDisplayUtils;
import com.xm_4399.cashback.reward.entity.FilterData;
import com.xm_4399.cashback.reward.entity.HongbaoEntity;
import com.xm_4399.cashback.reward.entity.HongbaoEntity.HongbaoBanner;
import com.xm_4399.cashback.reward.entity.HongbaoEntity.HongbaoResult;
import com.xm_4399.cashback.reward.entity.HongbaoEntity.HongbaoUserInfo;
import com.xm_4399.cashback.reward.entity.OpenHongbaoEntity;
import com.xm_4399.cashback.reward.entity.OpenHongbaoEntity.OpenHongbaoResult;
import com.xm_4399.cashback.reward.entity.RewardEntity;
import com.xm_4399.cashback.reward.entity.RewardEntity.RewardInfo;
import com.xm_4399.cashback.reward.entity.RewardEntity.RewardResult;
import com.xm_4399.cashback.reward.view.FooterQuestionView;
import com.xm_4399.cashback.reward.view.HeaderAdViewView;
import com.xm_4399.cashback.reward.view.HeaderFilterViewView;
import com.xm_4399.cashback.reward.view.HeaderNoticeView;
import com.xm_4399.cashback.reward.view.HeaderTotalView;
import com.xm_4399.cashback.reward.view.SmoothListView.FilterView;
import com.xm_4399.cashback.reward.view.SmoothListView.SmoothListView;
import com.fenlatec.devtool.json.GsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the click listener for the refresh and reload buttons, the row listener for
 * `RewardListAdapter`, and the pull-to-refresh and load-more listener for `SmoothListView`.
 */
public class RewardFragment2 extends Fragment implements View.OnClickListener, RewardListAdapter.OnRewardClickListener, SmoothListView.ISmoothListViewListener {
    private Activity activity;
    private RewardListAdapter adapter;
    /**
     * Filled in place by `handleIndexResult`, and the same instance is handed to the ad header's
     * `fillView` and `reSetData`, so it is cleared and refilled rather than replaced.
     */
    private List<HongbaoBanner> banners;
    private FooterQuestionView footerView;
    private FilterView topFilterView;

    // load failed
    private Button reloadButton;
    /**
     * Rebuilt by `initFilterData` on every index response and passed to the top filter bar only
     * when `initViews` runs.
     */
    private FilterData filterData;

    private HeaderFilterViewView headerFilterView;
    private HeaderAdViewView headerAdView;
    /**
     * The list child at adapter position 1. It is looked up once in the scroll listener and
     * cached, and it supplies `firstChildTopDp` and `firstChildHeightDp`.
     */
    private View firstChildView;
    private HeaderNoticeView headerNoticeView;

    private HeaderTotalView headerTotalView;
    /**
     * Log lines for the notice header. Like `banners`, it is updated in place so the header that
     * received it in `initViews` keeps the same instance.
     */
    private List<String> hongbaos;
    /**
     * Null until an index response carries user info, and set back to null in `onDestroy`. While
     * it is null, the connectivity receiver may reload the index and the failed layout stays
     * visible after a load.
     */
    private HongbaoUserInfo userHongbaoInfo;
    private SmoothListView listView;

    private LinearLayout loadingLayout;

    private LinearLayout failedLayout;
    /**
     * One-based tab number (1 to 3) taken from the index response or from `switchTab`. It starts
     * at -1 before any index response. Filter bars and the footer take zero-based positions, hence
     * the many `currentTab - 1` calls.
     */
    private int currentTab = -1;
    /**
     * Per-tab caches. Null means the tab has not been loaded since the last reset, while an empty
     * list means it was loaded and had no items; `switchTab` handles these two cases differently.
     */
    private List<RewardInfo> secondTabRewards;

    private List<RewardInfo> firstTabRewards;
    private List<RewardInfo> thirdTabRewards;
    private Context context;

    /**
     * The list the adapter shows, refilled from the current tab's cache or from fresh pages. It is
     * changed in place and followed by `notifyDataSetChanged`.
     */
    private List<RewardInfo> displayedRewards;

    private BroadcastReceiver connectivityReceiver; // 网络监听(是否有网)

    private UserPrefs userSession;
    /**
     * Next page to request for each tab. `appendRewards` increments it after every successful page
     * and an index reset sets it back to 1.
     */
    private int secondTabPage = 1;
    private int firstTabPage = 1;
    private int thirdTabPage = 1;
    /**
     * Each tab's last first-visible position plus one, written on every scroll and read by
     * `restoreScroll`.
     */
    private int firstTabScroll = 0;
    private int secondTabScroll = 0;
    private int thirdTabScroll = 0;
    private boolean fixScroll = false;
    private View stickyChildView;
    /**
     * True while the top filter bar should be shown. It is recomputed in both scroll callbacks,
     * cleared in `onResume`, and read by `restoreScroll` and `switchTab`.
     */
    private boolean showSticky = false; // 显示吸顶
    /**
     * False while the list is moving. Together with a negative `firstChildTopDp`, it makes
     * `onScroll` skip recomputing the sticky state.
     */
    private boolean scrollIdle = true; // 判断滚动停止
    private int firstChildTopDp;
    private int firstChildHeightDp = 180;

    /**
     * Compared in dp against the top of the last header view. With 0, the sticky bar appears once
     * that header's top reaches the top edge of the list or moves above it.
     */
    private int stickyThreshold = 0; // 吸顶临界点
    private int displayHeight;
    private int headerBottomDp;
    /**
     * Adapter position of the last header view. It starts at 4 and is replaced in `initViews` by
     * the real header count minus one.
     */
    private int lastHeaderPosition = 4;

    /**
     * Guards `loadIndex` so only one index request runs at a time. Both response paths clear it,
     * and `onPause` also clears it unless the user left through a deep link.
     */
    private boolean indexLoading = false;

    /**
     * Guards `openHongbao` against a second open request while one is running. The callbacks and
     * `onPause` clear it.
     */
    private boolean hongbaoOpening = false; // 点击打开红包
    /**
     * Alternates in `onResume` for a signed-out user: true starts the login screen, false sends
     * the app back to the previous main tab.
     */
    private boolean loginPromptAllowed = true;
    /**
     * Set when a row's deep link is opened, so the next `onResume` skips the index reload and the
     * next `onPause` keeps the loading guards.
     */
    private boolean returningFromLink = false; // 标记从外部链接(深度链接)返回
    /**
     * Set when a page of that tab comes back empty. Once set, `onLoadMore` stops requesting that
     * tab until a non-empty page or a reset clears it.
     */
    private boolean firstTabNoMore = false;
    private boolean secondTabNoMore = false;
    private boolean thirdTabNoMore = false;
    /**
     * Used only to post the delayed `stopLoadMore` and `stopRefresh` calls. The no-argument
     * `Handler` binds to the looper of the thread that creates the fragment.
     */
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    public RewardFragment2() {
        // Created once per fragment instance, so the headers built later and the index responses
        // share these two lists.
        banners = new ArrayList<HongbaoBanner>();
        hongbaos = new ArrayList<String>();
    }

    /**
     * Called from `onCreateView`. It registers for connectivity changes and reloads the index on a
     * change, but only when all of these hold: the activity is alive and in the foreground, no
     * user info has loaded yet, a network type is reported, and the user is signed in.
     */
    private void registerConnectivityReceiver() {
        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    // 接收连接变化广播
                    if (getActivity() != null && !getActivity().isFinishing() && userHongbaoInfo == null && CommonUtils.isAppInForeground(getActivity())) {
                        String network = CommonUtils.getNetworkType(getActivity());
                        if (network != null && network.length() > 0) {
                            String uid = userSession.getUserId();
                            String token = userSession.getBindUserToken();
                            // Signed in means a user id other than "0" or a non-empty bound token;
                            // this is the opposite of the signed-out test in `onResume`.
                            if (!"0".equals(uid) || (token != null && token.length() != 0)) {
                                reloadIndex();
                            }
                        }
                    }

                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION); //网络状态改变动作
        if (connectivityReceiver != null) {
            getActivity().registerReceiver(connectivityReceiver, intentFilter);
        }
    }

    private void unregisterConnectivityReceiver() {
        if (connectivityReceiver != null) {
            // Runs from `onDestroy`, matching the registration done in `onCreateView`.
            getActivity().unregisterReceiver(connectivityReceiver);
        }
    }

    /**
     * Inflates the layout, resets the list and page counters, and wires the two buttons. The list
     * view, headers and adapter are not built here; `handleIndexResult` calls `initViews` after
     * the first index response, so until then only the loading, failed and refresh views exist.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // 列表数据
        displayedRewards = new ArrayList<RewardInfo>();
        secondTabPage = 1;
        firstTabPage = 1;
        thirdTabPage = 1;
        view = inflater.inflate(R.layout.fragment_reward_local, container, false);
        refreshView = (ImageView) view.findViewById(R.id.reward_refresh);
        loadingLayout = (LinearLayout) view.findViewById(R.id.reward_loading_layout);
        failedLayout = (LinearLayout) view.findViewById(R.id.reward_failed_layout);
        reloadButton = (Button) view.findViewById(R.id.reward_net_failed_reload); // 重新加载按钮

        context = getActivity();
        activity = getActivity();
        userSession = UserPrefs.getInstance(context);

        // 绑定事件响应
        refreshView.setOnClickListener(this);
        reloadButton.setOnClickListener(this);
        // Kept so `handleIndexResult` can build the list views later from the inflated layout.
        rootView = view;

        // 绑定网络监听
        registerConnectivityReceiver();
        return view;
    }

    // 初始化控件
    private void initViews(View view) {
        topFilterView = (FilterView) view.findViewById(R.id.fv_top_filter);
        listView = (SmoothListView) view.findViewById(R.id.listView);

        // The top bar starts hidden; the scroll listener shows it once the in-list filter header
        // reaches the threshold.
        topFilterView.setVisibility(View.GONE);

        topFilterView.setFilterData(activity, filterData);

        if (headerNoticeView == null) {
            headerNoticeView = new HeaderNoticeView(activity);
            headerNoticeView.fillView(hongbaos, listView);
        }
        if (headerAdView == null) {
            headerAdView = new HeaderAdViewView(activity);
            headerAdView.fillView(banners, listView);
        }

        if (headerTotalView == null) {
            headerTotalView = new HeaderTotalView(activity);

            headerTotalView.fillView(userHongbaoInfo, listView);
        }
        if (headerFilterView == null) {
            headerFilterView = new HeaderFilterViewView(activity);
            headerFilterView.fillView(new Object(), listView); // 不填实体项
        }

        // Both filter bars show the same two totals, taken from the status-2 and status-1 counts.
        if (userHongbaoInfo != null) {
            headerFilterView.getFilterView().setTagText(userHongbaoInfo.getTotal_status_2(), userHongbaoInfo.getTotal_status_1());
            topFilterView.setTagText(userHongbaoInfo.getTotal_status_2(), userHongbaoInfo.getTotal_status_1());

        }

        // 列表底部
        if (footerView == null) {
            footerView = new FooterQuestionView(activity);
            footerView.fillView(ApiUrls.getBaseUrl() + "mobile_h5/" + "find_order.html", listView);
        }

        // 初始化适配器
        adapter = new RewardListAdapter(activity, displayedRewards, this);
        listView.setAdapter(adapter);

        listView.setLoadMoreEnable(true);

        // The adapter position of the last header; the scroll listener uses it to
        // find the in-list filter header.
        lastHeaderPosition = listView.getHeaderViewsCount() - 1;

    }

    /**
     * 加载指定tab的红包列表分页数据
     */
    private void loadRewards(int tabType, final int page, final RewardsCallback callback) {
        // 显示等待提示
        if (page == 1) {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        // 配置请求参数
        RequestParams params = CommonUtils.buildRequestParams(getActivity(), false);
        String timestamp = CommonUtils.getTimestampSeconds();
        String token = userSession.getBindUserToken();
        params.put("token", token);

        params.put("page", page + "");
        params.put("tab", tabType + "");
        params.put("time", timestamp);
        // The signed string lists the same token, page, tab and time values that go into the
        // params, with keys in alphabetical order. For example, page 2 of tab 1 produces
        // "device_id=…page=2tab=1time=…token=…ver=…" before `SignUtil.buildSign` hashes it.
        String originalStr = "device_id=" + MainActivity.deviceId + "page=" + page + "tab=" + tabType + "time=" + timestamp + "token=" + token + "ver="
                + MainActivity.deviceKey;
        String sign = SignUtil.buildSign(originalStr);
        params.put("sign", sign);

        // A final copy of `tabType` so the anonymous callback can report which tab the response
        // belongs to.
        final int tab = tabType;

        // 执行请求
        HttpRequestManager.getInstance(context).post(ApiUrls.getApiUrl("hongbao_list"), params, new HttpRequestManager.ResponseCallback() {

            @Override
            public void onFailure(Throwable error, String content) {
                // Skips all view work once the host activity is finishing or the context was never
                // set.
                if (context == null || ((Activity) context).isFinishing()) {
                    return;
                }

                // stop animation

                listView.stopLoadMore();
                loadingLayout.setVisibility(View.GONE);

                // 之前没有数据时显示无数据提示
                if (displayedRewards == null || displayedRewards.size() == 0) {
                    headerFilterView.getFilterView().setNoDataView(View.VISIBLE, false, tab - 1);
                }
                footerView.setTextDisplay(currentTab - 1);

                // Only a failed first page shows a toast; a failed later page just stops the
                // load-more indicator.
                if (page == 1) {
                    CommonUtils.showToast(RewardFragment2.this.context, getResources().getString(R.string.net_connect_failed2pull));
                }

            }

            @Override
            public void onSuccess(int statusCode, String content) {
                if (context == null || ((Activity) context).isFinishing()) {
                    return;
                }
                loadingLayout.setVisibility(View.GONE);
                // Stopping load-more one second later keeps the indicator visible briefly even for
                // fast responses.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        listView.stopLoadMore();
                    }
                }, 1000);
                if (content != null && content.length() > 0) {
                    RewardEntity entity = GsonUtils.fromJson(RewardEntity.class, content);
                    if (entity != null) {
                        RewardResult result = entity.getResult();
                        if (result != null) {
                            ArrayList<RewardInfo> data = result.getData();
                            if (data != null) {
                                // The callback runs before the empty check, so displayedRewards
                                // already holds this page, if its tab is still shown, when its
                                // size is tested.
                                callback.onRewardsLoaded(data, tab, page);
                                if (displayedRewards.size() < 1 && page == 1) {
                                    headerFilterView.getFilterView().setNoDataView(View.VISIBLE, true, tab - 1);
                                } else {
                                    headerFilterView.getFilterView().setNoDataView(View.GONE, true, tab - 1);
                                }
                                // An empty page marks that tab as exhausted and a non-empty one
                                // clears the mark. Tab numbers outside 1 to 3 change no flag.
                                // `onLoadMore` reads these flags.
                                if (data.size() > 0) {
                                    if (tab == 1) {
                                        firstTabNoMore = false;
                                    } else if (tab == 2) {
                                        secondTabNoMore = false;
                                    } else if (tab == 3) {
                                        thirdTabNoMore = false;
                                    }

                                } else {
                                    if (tab == 1) {
                                        firstTabNoMore = true;
                                    } else if (tab == 2) {
                                        secondTabNoMore = true;
                                    } else if (tab == 3) {
                                        thirdTabNoMore = true;
                                    }
                                }
                            }
                        }
                    }
                }
                // Runs on every success, including responses that failed to parse or had no data
                // list.
                footerView.setTextDisplay(currentTab - 1);
            }
        });

    }

    /**
     * Called from `loadRewards` only when the response parses and carries a non-null data list.
     * Each caller checks that the tab is still current before touching `displayedRewards` and the
     * caches.
     */
    private interface RewardsCallback {
        void onRewardsLoaded(ArrayList<RewardInfo> rewards, int tab, int page);
    }

    /**
     * 拆(抢)红包
     */
    private void openHongbao(Context context, UserPrefs userPrefs, final int position, final RewardInfo reward) {
        // 避免重复打开红包
        if (!hongbaoOpening) {
            // Set before the request and cleared in each callback. If the activity is finishing,
            // the callbacks return early and the flag stays set until `onPause` clears it.
            hongbaoOpening = true;
            RequestParams params = CommonUtils.buildRequestParams(context, false);
            String timestamp = CommonUtils.getTimestampSeconds();
            String token = userPrefs.getBindUserToken();
            params.put("token", token);
            params.put("id", reward.getId());
            params.put("time", timestamp);
            // Same signing scheme as the list request, with the packet id in place of page and
            // tab.
            String originalStr = "device_id=" + MainActivity.deviceId + "id=" + reward.getId() + "time=" + timestamp + "token=" + token + "ver="
                    + MainActivity.deviceKey;
            String sign = SignUtil.buildSign(originalStr);
            params.put("sign", sign);

            HttpRequestManager.getInstance(context).post(ApiUrls.getApiUrl("open_hongbao"), params, new HttpRequestManager.ResponseCallback() {
                @Override
                public void onFailure(Throwable error, String content) {
                    if (RewardFragment2.this.context == null || ((Activity) RewardFragment2.this.context).isFinishing()) {
                        return;
                    }

                    hongbaoOpening = false;

                    CommonUtils.showToast(RewardFragment2.this.context, getResources().getString(R.string.net_connect_failed2pull));

                }

                @Override
                public void onSuccess(int statusCode, String content) {

                    if (RewardFragment2.this.context == null || ((Activity) RewardFragment2.this.context).isFinishing()) {
                        return;
                    }

                    hongbaoOpening = false;

                    // Fallback toast text used when the body is empty, fails to parse, or carries
                    // no message.
                    String msg = RewardFragment2.this.context.getResources().getString(R.string.net_connect_error);
                    if (content != null && content.length() > 0) {
                        OpenHongbaoEntity entity = GsonUtils.fromJson(OpenHongbaoEntity.class, content);
                        if (entity != null) {
                            String code = entity.getCode();
                            if (entity.getMessage() != null && entity.getMessage().length() > 0) {
                                msg = entity.getMessage();
                            }
                            String jifenbao = "";
                            String tips = "";
                            OpenHongbaoResult result = entity.getResult();
                            if (result != null) {
                                jifenbao = result.getJifenbao();
                                if (result.getTips() != null && result.getTips().length() > 0) {
                                    tips = result.getTips();
                                }
                            }

                            // Only code "200" counts as opened and shows the result dialog. Any
                            // other code toasts the server's message, or the fallback.
                            if ("200".equals(code)) {
                                // 拆红包成功
                                showOpenDialog("", tips, 5, true, false, jifenbao, position, reward);
                                return;
                            }
                        }
                    }

                    CommonUtils.showToast(RewardFragment2.this.context, msg);

                }
            });
        }

    }

    /**
     * Requests the index (banners, log, user info). While `indexLoading` is set, further calls do
     * nothing, including those from pull-to-refresh, the buttons and the connectivity receiver.
     */
    private void loadIndex() {
        if (!indexLoading) {
            indexLoading = true;

            // Scrolls back to the top before reloading, so the sticky state and saved positions
            // start from the header area.
            if (listView != null && listView.getChildCount() > 0) {
                listView.setSelection(0);
            }

            // 显示等待提示
            loadingLayout.setVisibility(View.VISIBLE);
            // 配置请求参数
            RequestParams params = CommonUtils.buildRequestParams(getActivity(), false);

            String token = userSession.getBindUserToken();
            params.put("token", token);

            String timestamp = CommonUtils.getTimestampSeconds();
            params.put("time", timestamp);
            // Signed string for the index request, with keys in the same alphabetical order as the
            // other requests but without page, tab or id.
            String originalStr = "device_id=" + MainActivity.deviceId + "time=" + timestamp + "token=" + token + "ver=" + MainActivity.deviceKey;
            String sign = SignUtil.buildSign(originalStr);
            params.put("sign", sign);
            HttpRequestManager.getInstance(context).post(ApiUrls.getApiUrl("hongbao_index"), params, new HttpRequestManager.ResponseCallback() {

                @Override
                public void onFailure(Throwable error, String content) {
                    if (context == null || ((Activity) context).isFinishing()) {
                        return;
                    }

                    indexLoading = false;
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (listView != null) {
                                listView.stopRefresh();
                            }
                        }
                    }, 1000);
                    loadingLayout.setVisibility(View.GONE);
                    // After a failure, the failed layout stays hidden if earlier user info is
                    // still held, so a failed refresh keeps the old content on screen.
                    if (userHongbaoInfo != null) {
                        failedLayout.setVisibility(View.GONE);
                    } else {
                        failedLayout.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onSuccess(int statusCode, String content) {
                    if (context == null || ((Activity) context).isFinishing()) {
                        return;
                    }
                    if (content != null && content.length() > 0) {
                        HongbaoEntity entity = GsonUtils.fromJson(HongbaoEntity.class, content);
                        if (entity != null) {

                            HongbaoResult result = entity.getResult();
                            if (result != null) {
                                // Handled only when the body parses and has a result. Otherwise
                                // the layouts below are still updated from whatever
                                // `userHongbaoInfo` already holds.
                                handleIndexResult(result);
                            }
                        }
                    }

                    loadingLayout.setVisibility(View.GONE);
                    if (userHongbaoInfo != null) {
                        failedLayout.setVisibility(View.GONE);
                    } else {
                        failedLayout.setVisibility(View.VISIBLE);
                    }
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (listView != null) {
                                listView.stopRefresh();
                            }
                        }
                    }, 1000);

                    // Cleared last, after the layouts are updated and the delayed `stopRefresh` is
                    // posted.
                    indexLoading = false;
                }

            });

        }
    }

    /**
     * 首页请求后，处理获取到的报文
     */

    private void handleIndexResult(HongbaoResult result) {

        // Applies an index result. Banners and log lines replace the shared lists only when the
        // response has some, so an empty or missing list keeps the previous items. The user info
        // is always replaced, even with null. When user info is present, all tab state is reset
        // and page 1 of the server's tab is requested. Finally the views are built on the first
        // pass or refreshed on later ones.
        ArrayList<HongbaoBanner> banner = result.getBanner();
        userHongbaoInfo = result.getUser_hongbao_info();
        ArrayList<String> hongbaoLog = result.getHongbao_log();
        if (banner != null && banner.size() > 0) {
            if (banners.size() > 0) {
                banners.clear();
            }
            banners.addAll(banner);
        }
        if (hongbaoLog != null && hongbaoLog.size() > 0) {
            if (hongbaos.size() > 0) {
                hongbaos.clear();
            }
            hongbaos.addAll(hongbaoLog);
        }
        if (userHongbaoInfo != null) {

            // 初始化列表
            if (displayedRewards != null && displayedRewards.size() > 0) {
                // The adapter is told at once so old rows disappear before the new first page
                // arrives.
                displayedRewards.clear();
                adapter.notifyDataSetChanged();
            }

            firstTabNoMore = false;
            secondTabNoMore = false;
            thirdTabNoMore = false;
            secondTabRewards = null;
            firstTabRewards = null;
            thirdTabRewards = null;
            secondTabPage = 1;
            firstTabPage = 1;
            thirdTabPage = 1;
            // The server picks the starting tab. A tab string that is not a number makes
            // `Integer.valueOf` throw a `NumberFormatException`.
            currentTab = Integer.valueOf(userHongbaoInfo.getTab());
            final int tab = currentTab;
            if (headerFilterView != null && headerFilterView.getFilterView() != null) {
                headerFilterView.getFilterView().setNoDataView(View.GONE, true, currentTab - 1);

            }
            // Page 1 of the chosen tab. The callback drops the page if the user has switched tabs
            // before the response arrives.
            loadRewards(tab, 1, new RewardsCallback() {
                @Override
                public void onRewardsLoaded(ArrayList<RewardInfo> rewards, int loadedTab, final int loadedPage) {
                    if (loadedTab == currentTab) {
                        if (loadedPage == 1 && displayedRewards != null && displayedRewards.size() > 0) {
                            displayedRewards.clear();
                        }
                        displayedRewards.addAll(rewards);
                        adapter.notifyDataSetChanged();

                        // The cache is updated after the screen list. For page 1 this clears and
                        // refills the tab cache and advances its page counter to 2.
                        appendRewards(rewards, tab, loadedPage);

                    }
                }
            });
        }

        // Must run before `initViews`, which hands `filterData` to the top filter bar.
        initFilterData();

        // `initViews` and `bindListeners` run when a header is missing or no user info came back.
        // Otherwise only the existing headers and tag counts are refreshed.
        if (headerNoticeView == null || userHongbaoInfo == null || headerFilterView == null) {
            initViews(rootView);
            bindListeners();
        } else {
            // 重置header视图
            headerNoticeView.reSetData(hongbaos);
            headerAdView.reSetData(banners);
            headerTotalView.dealWithTheView(userHongbaoInfo);

            headerFilterView.getFilterView().setTagText(userHongbaoInfo.getTotal_status_2(), userHongbaoInfo.getTotal_status_1());
            topFilterView.setTagText(userHongbaoInfo.getTotal_status_2(), userHongbaoInfo.getTotal_status_1());

        }

        // Both filter bars and the footer are set to the current tab on every index result.
        headerFilterView.getFilterView().setTabStatus(currentTab - 1);

        topFilterView.setTabStatus(currentTab - 1);

        footerView.setTextDisplay(currentTab - 1);

    }

    /**
     * 1009 is the request code `onResume` uses for the login screen. If login does not return
     * `RESULT_OK`, `loginPromptAllowed` is cleared, so the next `onResume` takes the branch that
     * returns to the previous main tab.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1009 && resultCode != Activity.RESULT_OK) {
            loginPromptAllowed = false;
        }

    }

    /**
     *
     * 显示打开红包的结果
     */

    private void showOpenDialog(String bigMsg, String smallMsg, int ico, boolean cancelable, boolean canceledOnTouchOutside, final String jifenbao, final int index,
            final RewardInfo reward) {

        // Builds and shows the "opened" dialog. All count and list bookkeeping waits until the
        // dialog is dismissed.
        final CustomDialog dialog = new CustomDialog(RewardFragment2.this.context, 9);

        dialog.showDialog(bigMsg, "知道了", null, ico);
        SpannableStringBuilder style;
        if (jifenbao != null && jifenbao.length() > 0) {
            // The span starts after the four-character greeting and covers the amount plus one
            // more character. For example, amount "15" colors indices 4 to 7, which is "15" and
            // the following "枚".
            String totalStr = "恭喜你，" + jifenbao + "枚集分宝到小8账号啦！";
            style = new SpannableStringBuilder(totalStr);
            style.setSpan(new ForegroundColorSpan(RewardFragment2.this.context.getResources().getColor(R.color.my_payment_red)), 4, 4 + jifenbao.length() + 1,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            dialog.setMsg(style);

        }
        if (smallMsg != null && smallMsg.length() > 0) {
            dialog.setSmallMsg(smallMsg, 0);

        }
        dialog.setConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // On dismiss, the remaining-packet count is decreased and the amount added to the total.
        // The opened packet is then removed or marked in the caches according to the current tab,
        // and more items are loaded if the list has run short.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

                int canGetCount = 0;
                if (userHongbaoInfo != null) {
                    // For example, a status-1 count of "3" becomes 2 and both filter bars show 2.
                    // A count of "0" gives -1, which is not stored. A non-numeric count throws
                    // `NumberFormatException`.
                    canGetCount = Integer.valueOf(userHongbaoInfo.getTotal_status_1()) - 1;

                    if (canGetCount > -1) {
                        userHongbaoInfo.setTotal_status_1("" + canGetCount);
                        headerFilterView.getFilterView().setTagText(userHongbaoInfo.getTotal_status_2(), "" + canGetCount);
                        topFilterView.setTagText(userHongbaoInfo.getTotal_status_2(), "" + canGetCount);

                    }
                    if (headerTotalView != null) {
                        int curHas = headerTotalView.getRewardJifenbao();
                        // An empty or non-numeric amount throws inside the try, and the catch
                        // leaves the header total and stored amount unchanged.
                        try {
                            curHas += Integer.valueOf(jifenbao);
                            headerTotalView.setRewardJifenbao(curHas);

                            userHongbaoInfo.setJifenbao("" + curHas);

                        } catch (Exception e) {
                        }

                    }
                }
                // 标记为已经打开
                if (currentTab == 2) {

                    // On tab 2 the packet is removed from the cache and from the screen list, both
                    // matched by `equals` on the same object passed to the click handler.
                    secondTabRewards.remove(reward);
                    displayedRewards.remove(reward);
                    if (displayedRewards.size() < 1) {
                        headerFilterView.getFilterView().setNoDataView(View.VISIBLE, true, 1);
                    }

                } else if (currentTab == 1) {

                    // 删掉该条数据
                    firstTabRewards.remove(reward);
                    // On tab 1 the opened packet leaves the list. If tab 3 is cached, its entry
                    // with the same id is instead marked as opened (status "3") with the amount
                    // text.
                    displayedRewards.remove(reward);
                    if (displayedRewards.size() < 1) {
                        headerFilterView.getFilterView().setNoDataView(View.VISIBLE, true, 0);
                    }

                    // 更新第三个tab中同一红包的状态
                    if (thirdTabRewards != null) {
                        // Matches by id, because tab 3's cache holds separate objects loaded from
                        // a different request.
                        for (int i = 0; i < thirdTabRewards.size(); i++) {
                            String id = thirdTabRewards.get(i).getId();
                            if (id != null && id.equals(reward.getId())) {
                                thirdTabRewards.get(i).setJifenbao("已打开，获得" + jifenbao + "枚集分宝");
                                thirdTabRewards.get(i).setStatus("3");
                                break;
                            }
                        }
                    }

                } else if (currentTab == 3) {

                    // 按position更新显示
                    if (thirdTabRewards != null && thirdTabRewards.size() > index) {
                        // On tab 3 the row is located by its position. This assumes
                        // `displayedRewards` has the same order as `thirdTabRewards`, which
                        // `switchTab` and the load callbacks keep by copying or appending in the
                        // same order.
                        thirdTabRewards.get(index).setJifenbao("已打开，获得" + jifenbao + "枚集分宝");
                        thirdTabRewards.get(index).setStatus("3");

                    }
                    displayedRewards.get(index).setJifenbao("已打开，获得" + jifenbao + "枚集分宝");
                    displayedRewards.get(index).setStatus("3");

                    // 从第一个tab中移除同一红包
                    if (firstTabRewards != null) {

                        // Also drops the packet from tab 1's cache, matched by id, so tab 1 no
                        // longer offers a packet that is already open.
                        for (int i = 0; i < firstTabRewards.size(); i++) {
                            String id = firstTabRewards.get(i).getId();
                            if (id != null && id.equals(reward.getId())) {
                                firstTabRewards.remove(i);
                                break;
                            }
                        }
                    }

                }
                adapter.notifyDataSetChanged();
                // Loads more when fewer than 10 rows remain and fewer than the remaining count.
                // For example, 4 rows shown with `canGetCount` 6 starts a load; 8 rows with 6
                // remaining do not.
                if (displayedRewards != null && displayedRewards.size() < 10 && displayedRewards.size() < canGetCount) {
                    listView.startLoadMore();
                }

            }
        });

        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
    }

    /**
     * Adds a loaded page to the cache of the tab the page belongs to. Page 1 empties the cache
     * first. The tab's page counter is advanced even when the page is empty, so after page 1 the
     * next request is page 2. Tab numbers outside 1 to 3 are ignored.
     */
    private void appendRewards(ArrayList<RewardInfo> rewards, int tab, int page) {

        if (rewards != null) {
            if (tab == 1) {

                if (page == 1) {
                    if (firstTabRewards != null && firstTabRewards.size() > 0) {
                        firstTabRewards.clear();
                    }

                }

                firstTabPage++;

                if (firstTabRewards == null) {
                    firstTabRewards = new ArrayList<RewardInfo>();
                }
                firstTabRewards.addAll(rewards);
            } else if (tab == 2) {
                if (page == 1) {
                    if (secondTabRewards != null && secondTabRewards.size() > 0) {
                        secondTabRewards.clear();
                    }

                }

                secondTabPage++;

                if (secondTabRewards == null) {
                    secondTabRewards = new ArrayList<RewardInfo>();
                }
                secondTabRewards.addAll(rewards);
            } else if (tab == 3) {
                if (page == 1) {
                    if (thirdTabRewards != null && thirdTabRewards.size() > 0) {
                        thirdTabRewards.clear();
                    }

                }

                thirdTabPage++;

                if (thirdTabRewards == null) {
                    thirdTabRewards = new ArrayList<RewardInfo>();
                }
                thirdTabRewards.addAll(rewards);
            }
        }

    }

    /**
     * 动态调整列表底部高度
     * 
     * @param rewards
     */
    private void adjustListHeight(List<RewardInfo> rewards) {
        // Sets the footer height so the list fills the screen below the headers. Each row counts
        // as 110dp plus a 1dp divider, so 3 rows count as 333dp, and an empty tab counts as 165dp.
        // Tab bar, header gap, footer, the main tab group and the top of the sticky header view
        // are then subtracted from the screen height.
        int screenHeight = CommonUtils.getScreenSize(context, 1);
        int tabHeight = CommonUtils.dipToPx(context, 49.0F);

        int height;
        int headerGap = CommonUtils.dipToPx(context, 42.0F);
        int listcontentHeight = CommonUtils.dipToPx(context, 165.0F);
        if (rewards != null && rewards.size() > 0) {

            // 拟每个item高度110dp+1dp分割线
            listcontentHeight = CommonUtils.dipToPx(context, (float) (110 * rewards.size() + rewards.size()));
        } else {
            // With no rows, the no-data view is made invisible rather than gone, so it keeps its
            // space while the height is computed.
            headerFilterView.getFilterView().setNoDataView(View.INVISIBLE, true, currentTab - 1);
        }
        int footerHeight = CommonUtils.dipToPx(context, 33.5f);

        int topFilterHeight = MainActivity.getTabGroupHeight();
        // Reads `stickyChildView`, which the scroll listener sets on its first run; this method is
        // reached only from `switchTab` after listeners are bound.
        height = screenHeight - tabHeight - headerGap - listcontentHeight - footerHeight - topFilterHeight - stickyChildView.getTop();

        // 找出正好填充空白列表的高度
        if (height <= CommonUtils.dipToPx(context, 35f) && currentTab == 2) {
            // 无法完全填充的offset留给可能无数据提示文字
            footerView.setTextHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        } else {
            // 调整底部高度
            footerView.setTextHeight(height);
        }

    }

    /**
     * 绑定监听事件
     */
    private void bindListeners() {
        // Both filter bars open the same tab. A click on one switches the tab and sets the other
        // bar's state, so the two stay in step. A click on the already-current tab does nothing.
        headerFilterView.setOnFilterClickListener(new HeaderFilterViewView.OnFilterClickListener() {
            @Override
            public void onFilterClick(int position) {
                if (currentTab != position + 1) {
                    switchTab(position);
                    topFilterView.setTabStatus(position);
                }

            }

        });

        topFilterView.setOnFilterClickListener(new FilterView.OnFilterClickListener() {
            @Override
            public void onFilterClick(int position) {
                // 检测是否需要加载数据
                if (currentTab != position + 1) {
                    headerFilterView.getFilterView().setTabStatus(position);
                    switchTab(position);

                }

            }

        });

        listView.setRefreshEnable(true);
        listView.setLoadMoreEnable(true);
        listView.setSmoothListViewListener(this);

        // 监听滚动，控制吸顶筛选栏
        listView.setOnScrollListener(new SmoothListView.OnSmoothScrollListener() {
            @Override
            public void onSmoothScrolling(View view) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // Stores first visible position plus one for the current tab. `restoreScroll`
                // subtracts the one again.
                int first = listView.getFirstVisiblePosition();
                if (currentTab == 1) {
                    firstTabScroll = first + 1;
                } else if (currentTab == 2) {
                    secondTabScroll = first + 1;
                } else if (currentTab == 3) {
                    thirdTabScroll = first + 1;
                }

                // While idle with the first child already scrolled above the top, nothing more is
                // recomputed. Otherwise the cached children are read and the sticky state is
                // decided.
                if (scrollIdle && firstChildTopDp < 0) {
                    // 停止滚动且首项已偏移时不更新
                } else {
                    if (firstChildView == null) {
                        // Child index is adapter position minus the first visible position, so `1
                        // - firstVisibleItem` finds the view for adapter position 1. It is looked
                        // up only once and then cached.
                        firstChildView = listView.getChildAt(1 - firstVisibleItem);
                    }
                    if (firstChildView != null) {
                        firstChildTopDp = RewardDisplayUtils.pxToDp(context, firstChildView.getTop());
                        firstChildHeightDp = RewardDisplayUtils.pxToDp(context, firstChildView.getHeight());
                    }
                    if (stickyChildView == null) {
                        // lastHeaderPosition is the adapter position of the last header view, set in
                        // initViews.
                        stickyChildView = listView.getChildAt(lastHeaderPosition - firstVisibleItem);
                    }
                    if (stickyChildView != null) {
                        headerBottomDp = RewardDisplayUtils.pxToDp(context, stickyChildView.getTop());

                    }

                    // Sticky once the last header's top, in dp, is at or above the threshold.
                    if (headerBottomDp > stickyThreshold) {
                        showSticky = false;
                        topFilterView.setVisibility(View.GONE);
                    } else {
                        showSticky = true;
                        topFilterView.setVisibility(View.VISIBLE);
                    }
                    // Once the first visible row is at or past the last header, that header has
                    // scrolled out of view, so the bar is forced visible whatever its cached top
                    // says.
                    if (firstVisibleItem >= lastHeaderPosition) {
                        showSticky = true;
                        topFilterView.setVisibility(View.VISIBLE);
                    }

                    if (fixScroll && showSticky) {
                        fixScroll = false;
                    }
                    // Passes the final sticky decision to the top bar itself, not only its
                    // visibility.
                    topFilterView.setStickyTop(showSticky);

                }

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 判断滚动是否停止
                scrollIdle = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

                    int lastItemPosition = view.getLastVisiblePosition();
                    // Starts loading when the last visible position is within 4 of the end and the
                    // list has more than 9 entries, headers included. For example, with 20
                    // entries, position 16 triggers a load and position 15 does not.
                    if (lastItemPosition >= view.getCount() - 4 && view.getCount() > 9) {
                        listView.startLoadMore();

                    }

                    // Repeats the sticky decision from `onScroll` for the resting position; any
                    // exception is swallowed so a failed lookup leaves the previous state.
                    try {

                        if (firstChildView == null) {
                            firstChildView = listView.getChildAt(1 - listView.getFirstVisiblePosition());
                        }
                        if (firstChildView != null) {
                            firstChildTopDp = RewardDisplayUtils.pxToDp(context, firstChildView.getTop());
                            firstChildHeightDp = RewardDisplayUtils.pxToDp(context, firstChildView.getHeight());
                        }
                        if (stickyChildView == null) {
                            stickyChildView = listView.getChildAt(lastHeaderPosition - listView.getFirstVisiblePosition());
                        }
                        if (stickyChildView != null) {
                            headerBottomDp = RewardDisplayUtils.pxToDp(context, stickyChildView.getTop());

                        }

                        if (headerBottomDp > stickyThreshold) {
                            showSticky = false;
                            topFilterView.setVisibility(View.GONE);
                        } else {
                            showSticky = true;
                            topFilterView.setVisibility(View.VISIBLE);
                        }
                        if (listView.getFirstVisiblePosition() >= lastHeaderPosition) {
                            showSticky = true;
                            topFilterView.setVisibility(View.VISIBLE);
                        }
                        if (fixScroll && showSticky) {
                            fixScroll = false;
                        }

                        topFilterView.setStickyTop(showSticky);
                    } catch (Exception e) {
                    }

                    // One second after scrolling stops, the bar's visibility is applied again from
                    // the final `showSticky`.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (showSticky) {
                                topFilterView.setVisibility(View.VISIBLE);
                            } else {
                                topFilterView.setVisibility(View.GONE);
                            }
                        }
                    }, 1000);

                }

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 打开详情页

                position = position - listView.getHeaderViewsCount();
                if (displayedRewards != null && displayedRewards.size() > 0 && displayedRewards.size() > position && position > -1) {
                    RewardInfo reward = displayedRewards.get(position);
                    if (reward != null) {
                        String link = reward.getLink();
                        if (link != null && link.length() > 0 && link.contains("byby://")) {
                            returningFromLink = true;
                            DeepLinkRouter.handleUri(activity, link, "");
                        }
                    }
                }
            }
        });
    }

    /**
     * 切换tab
     * 
     * @param tag
     *            0-2
     */
    private void switchTab(int tag) {
        // 检测是否需要加载数据
        if (currentTab == tag + 1) {
            // `tag` is zero-based while `currentTab` is one-based. `currentTab` is updated before
            // any load, so responses for the previous tab fail their callback's tab check and are
            // dropped.
            return;
        }
        currentTab = tag + 1;

        // 清空该显示的列表
        if (displayedRewards != null && displayedRewards.size() > 0) {
            displayedRewards.clear();
            adapter.notifyDataSetChanged();
        }

        // There are three cases. A non-empty cache is shown at once with its saved scroll
        // position. A loaded but empty cache shows the no-data view. A null cache is requested
        // from the server, starting at that tab's page counter.
        if (tag == 0 && firstTabRewards != null && firstTabRewards.size() > 0) {
            headerFilterView.getFilterView().setNoDataView(View.GONE, false, tag);

            listView.setLoadMoreEnable(true);
            displayedRewards.addAll(firstTabRewards);
            adjustListHeight(firstTabRewards);
            adapter.notifyDataSetChanged();
            restoreScroll(tag);
            footerView.setTextDisplay(tag);
        } else if (tag == 1 && secondTabRewards != null && secondTabRewards.size() > 0) {
            headerFilterView.getFilterView().setNoDataView(View.GONE, false, tag);
            listView.setLoadMoreEnable(true);
            displayedRewards.addAll(secondTabRewards);
            adjustListHeight(secondTabRewards);

            adapter.notifyDataSetChanged();
            restoreScroll(tag);
            footerView.setTextDisplay(tag);
        } else if (tag == 2 && thirdTabRewards != null && thirdTabRewards.size() > 0) {
            headerFilterView.getFilterView().setNoDataView(View.GONE, false, tag);
            listView.setLoadMoreEnable(true);
            displayedRewards.addAll(thirdTabRewards);
            adjustListHeight(thirdTabRewards);
            adapter.notifyDataSetChanged();
            restoreScroll(tag);
            footerView.setTextDisplay(tag);
        } else {
            if (tag == 0 && firstTabRewards != null) { // 没有数据
                footerView.setTextDisplay(0);
                adjustListHeight(null);
                headerFilterView.getFilterView().setNoDataView(View.VISIBLE, true, tag);
            } else if (tag == 1 && secondTabRewards != null) { // 没有数据
                footerView.setTextDisplay(1);
                adjustListHeight(null);
                headerFilterView.getFilterView().setNoDataView(View.VISIBLE, true, tag);

            } else if (tag == 2 && thirdTabRewards != null) { // 没有数据
                footerView.setTextDisplay(2);
                adjustListHeight(null);
                headerFilterView.getFilterView().setNoDataView(View.VISIBLE, true, tag);

            } else {
                footerView.setTextDisplay(2);

                adjustListHeight(null);
                headerFilterView.getFilterView().setNoDataView(View.INVISIBLE, true, tag);

                // After an index reset or `resetState`, a null cache goes with a page counter of
                // 1, so this normally requests page 1.
                int page = 1;
                if (tag == 0) {
                    page = firstTabPage;
                } else if (tag == 1) {
                    page = secondTabPage;
                } else if (tag == 2) {
                    page = thirdTabPage;
                }
                final int selectedTab = currentTab;
                loadRewards(selectedTab, page, new RewardsCallback() {
                    @Override
                    public void onRewardsLoaded(ArrayList<RewardInfo> rewards, int loadedTab, final int loadedPage) {
                        if (loadedTab == currentTab) {
                            if (loadedPage == 1 && displayedRewards != null && displayedRewards.size() > 0) {
                                displayedRewards.clear();
                            }
                            displayedRewards.addAll(rewards);
                            adapter.notifyDataSetChanged();
                            // 吸顶时首次加载该tab后跳到筛选栏位置
                            if (showSticky && listView != null
                                    && ((selectedTab == 1 && firstTabRewards == null) || (selectedTab == 2 && secondTabRewards == null)
                                    || (selectedTab == 3 && thirdTabRewards == null))) {
                                int headerCount = listView.getHeaderViewsCount();
                                if (headerCount > 2) {
                                    listView.setSelection(headerCount - 1);
                                }

                            }
                            appendRewards(rewards, selectedTab, loadedPage);

                        }
                    }
                });

            }
        }

    }

    /**
     * Rebuilds the filter data from the fixed option lists and records the display height.
     * `handleIndexResult` calls it on every index result.
     */
    private void initFilterData() {

        displayHeight = RewardDisplayUtils.getDisplayHeight(activity);

        filterData = new FilterData();
        filterData.setCategory(FilterOptions.getCategories());
        filterData.setSorts(FilterOptions.getSortOptions());
        filterData.setFilters(FilterOptions.getCountries());

    }

    /**
     * 恢复滚动位置
     *
     * @param tab
     *            tab索引
     */
    private void restoreScroll(int tab) {
        // Acts only while the top bar is sticky; otherwise the list stays where it is. For
        // example, a saved value of 9 with 4 headers and 20 rows selects position 8. A saved value
        // of 6 or less falls back to position 3, the last header.
        if (showSticky) {
            int selection = 0;
            int first = listView.getHeaderViewsCount();
            if (tab == 0) {
                selection = firstTabScroll;
            } else if (tab == 1) {
                selection = secondTabScroll;
            } else if (tab == 2) {
                selection = thirdTabScroll;
            }
            // 列表数目足够时恢复上次滚动的位置，否则滚动到筛选栏
            if (displayedRewards.size() > selection && selection > first + 2) {
                listView.setSelection(selection - 1);
            } else {
                listView.setSelection(first - 1);
            }

        }

    }

    @Override
    public void onResume() {
        // 检查登录状态
        String uid = userSession.getUserId();
        String token = userSession.getBindUserToken();
        if ("0".equals(uid) && (token == null || token.length() == 0)) {

            // 如果用户没有登录，显示授权登录界面
            if (loginPromptAllowed) {
                loginPromptAllowed = false;
                Intent intentChangeLogin = new Intent(context, TaoAuthorizeActivity.class);
                intentChangeLogin.putExtra("extra_login_callback_type", 5);
                ((Activity) context).startActivityForResult(intentChangeLogin, 1009);
            } else {
                loginPromptAllowed = true;
                // Second signed-out resume in a row: re-arm the prompt and switch the main screen
                // back to its previous tab.
                MainActivity.checkTab(MainActivity.lastTabIndex);

            }

        } else {
            if (returningFromLink) {
                // 从外部链接回来不重新加载
                returningFromLink = false;
            } else {
                showSticky = false;
                if (listView != null && listView.getChildCount() > 0) {
                    listView.setSelection(0);

                }
                if (topFilterView != null) {
                    topFilterView.setVisibility(View.GONE);
                }
                loadIndex();
            }

        }
        super.onResume();
    }

    @Override
    public void onPause() {
        // Clearing the guards lets the reload on the next resume start new requests even if
        // earlier ones have not answered. When returning from a deep link they are kept, because
        // that resume does not reload.
        if (!returningFromLink) {
            indexLoading = false;
            hongbaoOpening = false;
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // 取消网络监听
        unregisterConnectivityReceiver();
        // Clears the user info and paging state. The next index response then goes through the
        // first-load path again, and the connectivity receiver from the next `onCreateView` can
        // reload.
        userHongbaoInfo = null;
        headerNoticeView = null;
        secondTabPage = 1;
        firstTabPage = 1;
        thirdTabPage = 1;

        firstTabNoMore = false;
        secondTabNoMore = false;
        thirdTabNoMore = false;

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The refresh icon and the reload button both go through `reloadIndex`.
        int id = v.getId();
        switch (id) {
        case R.id.reward_refresh: {
            reloadIndex();
            break;
        }
        case R.id.reward_net_failed_reload: {
            reloadIndex();
            break;
        }
        }
    }

    private ImageView refreshView;
    private View rootView;

    /**
     * Shows the loading layout and hides the failed one before `loadIndex`. If an index request is
     * already running, `loadIndex` does nothing and the layouts stay as set here until that
     * request answers.
     */
    private void reloadIndex() {
        loadingLayout.setVisibility(View.VISIBLE);
        failedLayout.setVisibility(View.GONE);
        loadIndex();
    }

    /**
     * 重置状态
     */
    public void resetState() {
        // Public reset of all tab caches, paging counters and no-more flags. The adapter is not
        // notified here, so the change shows on the next refresh of the list.
        if (displayedRewards != null && displayedRewards.size() > 0) {
            displayedRewards.clear();
        }

        firstTabNoMore = false;
        secondTabNoMore = false;
        thirdTabNoMore = false;

        secondTabRewards = null;
        firstTabRewards = null;
        thirdTabRewards = null;
        secondTabPage = 1;
        firstTabPage = 1;
        thirdTabPage = 1;
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads the whole index, which resets every tab and requests page 1 of
        // the server's tab.
        loadIndex();

    }

    @Override
    public void onLoadMore() {
        // Runs only when rows are shown and the current tab has not reached an empty page. The
        // next page number comes from that tab's counter, and the callback drops the page if the
        // tab has changed meanwhile.
        if (displayedRewards != null && displayedRewards.size() > 0) {
            if ((currentTab == 1 && firstTabNoMore) || (currentTab == 2 && secondTabNoMore) || (currentTab == 3 && thirdTabNoMore)) {

            } else {
                int page = 1;
                if (currentTab == 2) {
                    page = secondTabPage;
                } else if (currentTab == 1) {
                    page = firstTabPage;
                } else if (currentTab == 3) {
                    page = thirdTabPage;
                }
                final int tab = currentTab;
                loadRewards(tab, page, new RewardsCallback() {
                    @Override
                    public void onRewardsLoaded(ArrayList<RewardInfo> rewards, int loadedTab, final int loadedPage) {
                        if (loadedTab == currentTab) {
                            if (loadedPage == 1 && displayedRewards != null && displayedRewards.size() > 0) {
                                displayedRewards.clear();
                            }
                            displayedRewards.addAll(rewards);
                            adapter.notifyDataSetChanged();

                            appendRewards(rewards, tab, loadedPage);

                        }
                    }
                });

            }

        }

    }

    @Override
    public void onRewardClick(int position, RewardInfo reward) {
        // 点击红包项
        openHongbao(context, userSession, position, reward);
    }
}
