/*
 * Builds and drives a paged, pull-to-refresh list of goods that shows either one item per row or
 * two items per row. The constructor reads the stored display style and picks a NineSalesAdapter
 * over goodsList or a HomeListAdapter over goodsPairs. createView inflates the layout, wires the
 * scroll, click and refresh listeners, and starts the first loadPage request. loadPage signs and
 * posts each request, parses the first page and later pages from different JSON shapes, appends to
 * goodsList and rebuilds goodsPairs from it, so the two lists stay in step. The requesting flag
 * and the nextPage counter are shared by the refresh, load-more and response paths, and createView
 * must run before anything that touches the view fields.
 */
package com.xm_4399.cashback.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ta.util.http.RequestParams;
import com.xm_4399.cashback.R;
import com.xm_4399.cashback.common.ApiUrls;
import com.xm_4399.cashback.common.CommonUtils;
import com.xm_4399.cashback.common.HttpRequestManager;
import com.xm_4399.cashback.common.ItemClickHandler;
import com.xm_4399.cashback.common.SignUtil;
import com.xm_4399.cashback.common.UserPrefs;
import com.xm_4399.cashback.main.adapter.HomeListAdapter;
import com.xm_4399.cashback.main.adapter.NineSalesAdapter;
import com.xm_4399.cashback.main.entity.ListHomeInfo;
import com.xm_4399.cashback.main.entity.ListNineSalesInfo;
import com.fenlatec.devtool.json.GsonUtils;
import com.fenlatec.devtool.widget.view.PullRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 商品列表页
 */
public class SalePager {
    private Context context;
    /**
     * Set when loadPage starts a request and cleared in either callback; while it is set, further
     * loadPage calls return at once, so a refresh and a load-more never run together.
     */
    private boolean requesting = false;  // 防止重复请求数据
    private PullRefreshListView saleList;
    private LinearLayout loadingLayout;
    /**
     * Flat list of every good loaded so far, across all pages; the one-per-row adapter reads it
     * directly.
     */
    private ArrayList<ListNineSalesInfo.NineSalesInfo> goodsList;  // 商品信息
    /**
     * goodsList regrouped two per row by pairUp; it is rebuilt from goodsList after each change so
     * the two-column adapter shows the same goods.
     */
    private ArrayList<ArrayList<ListNineSalesInfo.NineSalesInfo>> goodsPairs;
    /**
     * Decides which adapter class is in use; every cast of adapter elsewhere relies on this flag
     * matching it.
     */
    private boolean singleMode = true; // 是否是单页模式
    private BaseAdapter adapter;
    private String sceneId;
    /**
     * The success callback sets this to the requested page and then adds one, so after page 1
     * loads it is 2 and the next load-more asks for page 2.
     */
    private int nextPage = 1; // 加载下一页数据序号
    private HomeFeed.HomeFeedCallback listener;
    private ImageView topButton;
    private int type = 0;  // 商品类型
    private String tabId = "";
    private String sortType = "0";
    private int minValue = 0;
    private int maxValue = 0;
    /**
     * Goods total from the first-page response, kept as text; the position overlay appears only
     * when it is non-empty and not "0".
     */
    private String totalCount = "";
    private UserPrefs prefs;
    private LinearLayout positionLayout;
    private TextView curPositionText;
    private TextView sumText;
    /**
     * True while the list moves; onScroll updates the position overlay only while this is set.
     */
    private boolean scrolling = true;

    public SalePager(Context context, String sceneId, int type, String tabId, String sortType, int minValue, int maxValue, HomeFeed.HomeFeedCallback listener) {
        this.context = context;
        this.sceneId = sceneId;
        this.type = type;
        this.tabId = tabId;
        this.sortType = sortType;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.prefs = UserPrefs.getInstance(context);
        goodsList = new ArrayList<ListNineSalesInfo.NineSalesInfo>();
        goodsPairs = new ArrayList<ArrayList<ListNineSalesInfo.NineSalesInfo>>();
        this.listener = listener;
        // The stored style preference decides the starting mode; switchMode can change it later.
        singleMode = prefs.isSaleShowStyle();
        // 设置adapter
        if (singleMode) {
            adapter = new NineSalesAdapter(this.context, goodsList, 0);
        } else {
            goodsPairs.addAll(pairUp(goodsList));
            // In two-column mode the media id passed to the adapter depends only on whether type
            // is 0.
            String mediaId = type == 0 ? "PID_PLACEHOLDER_TYPE_0"
                    : "PID_PLACEHOLDER_OTHER";
            adapter = new HomeListAdapter(this.context, goodsPairs, 0, sceneId, mediaId);
        }
    }

    // 设置商品两两分组
    public static ArrayList<ArrayList<ListNineSalesInfo.NineSalesInfo>> pairUp(ArrayList<ListNineSalesInfo.NineSalesInfo> goodsList) {
        ArrayList<ArrayList<ListNineSalesInfo.NineSalesInfo>> pairUps =
                new ArrayList<ArrayList<ListNineSalesInfo.NineSalesInfo>>();
        ArrayList<ListNineSalesInfo.NineSalesInfo> pairUp = null;
        int len = goodsList.size();
        // Each pass takes the item at idx and, by advancing idx inside the loop, the next one too,
        // so the loop steps two items at a time; 5 goods give [0,1], [2,3], [4], and an empty list
        // gives an empty result.
        for (int idx = 0; idx < len; idx++) {
            pairUp = new ArrayList<ListNineSalesInfo.NineSalesInfo>();
            pairUp.add(goodsList.get(idx));
            idx++;
            if (idx < len) {
                pairUp.add(goodsList.get(idx));
            }
            pairUps.add(pairUp);
        }
        return pairUps;
    }

    // 滑动监听器
    private void bindScrollListener(final PullRefreshListView listView, final ImageView topButton) {
        // Handles paging, the back-to-top button, the position overlay and clearing highlights as
        // the list scrolls.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // listview的滚动状态改变时
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // 滚动到判断开始加载下一页
                    if (view.getLastVisiblePosition() >= view.getCount() - 4 &&
                            view.getCount() > 9) {
                        // On idle, paging starts when the last visible row is within the final
                        // four and the list holds more than nine rows; with 20 rows it fires from
                        // position 16 onward.
                        listView.loadMore();
                    }
                    // Threshold is 10 rows in single mode and 5 in two-column mode, roughly the
                    // same number of goods since each double row holds two.
                    if (singleMode && view.getLastVisiblePosition() > 10 && topButton != null) {
                        topButton.setVisibility(View.VISIBLE);
                    } else if (!singleMode && view.getLastVisiblePosition() > 5 && topButton != null) {
                        topButton.setVisibility(View.VISIBLE);
                    }
                    // Near the top this hides the button again, overriding the show above.
                    if (view.getFirstVisiblePosition() < 3 && topButton != null) {
                        topButton.setVisibility(View.GONE);
                    }
                    scrolling = false;
                } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // listview停止滚动
                    scrolling = false;
                } else {
                    // 滚动列表时手动取消选中状态
                    if (singleMode && adapter != null && ((NineSalesAdapter) adapter).getSelectedPosition() != -1) {
                        ((NineSalesAdapter) adapter).setSelectedPosition(-1);
                        adapter.notifyDataSetChanged();
                    } else if (!singleMode && adapter != null &&
                            ((HomeListAdapter) adapter).getPressedPosition() != -1) {
                        ((HomeListAdapter) adapter).setPressedPosition(-1);
                        adapter.notifyDataSetChanged();
                    }
                    // Any non-idle state clears the long-press selection or the pressed highlight
                    // in whichever adapter is active, so no highlight stays on a row that scrolls
                    // away.
                    scrolling = true;
                }
                // Hidden on every state change; only onScroll shows it again, and only while
                // scrolling is true.
                positionLayout.setVisibility(View.GONE);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (totalCount != null && totalCount.length() > 0 && !"0".equals(totalCount)) {
                    int lastIdx = view.getLastVisiblePosition();
                    // While moving past the same row thresholds, the back-to-top button gives way
                    // to the position overlay.
                    if ((singleMode && lastIdx > 10) || (!singleMode && lastIdx > 5)) {
                        if (scrolling) {
                            topButton.setVisibility(View.GONE);
                            positionLayout.setVisibility(View.VISIBLE);
                            if (singleMode) {
                                curPositionText.setText(String.valueOf(lastIdx - 1));
                            } else {
                                // Each double row holds two goods, so the count doubles; a last
                                // visible row of 12 shows 22 here, and 11 in single mode.
                                curPositionText.setText(String.valueOf((lastIdx - 1) * 2));
                            }
                            sumText.setText(totalCount);
                        }
                    }
                }
            }
        });
    }

    /**
     * 加载一页的数据
     *
     * @param sceneId  场景标识
     * @param page     页码
     * @param size     一次拉取多少条数据
     * @param tabId    标签ID
     * @param sortType 排序类型
     * @param minValue 最小值
     * @param maxValue 最大值
     */
    private void loadPage(final String sceneId, final int page, String size, String tabId,
                          String sortType, int minValue, int maxValue) {
        // Drops the call while another request is in flight instead of queueing it.
        if (requesting) {
            return;
        }
        requesting = true;
        RequestParams params = CommonUtils.buildRequestParams(context, false);
        params.put("page", page + "");
        String timestamp = CommonUtils.getTimestampSeconds();
        params.put("time", timestamp);
        String bindUserToken = prefs.getBindUserToken();
        params.put("token",bindUserToken);
        // The signed text joins device_id, page, time, token and ver as key=value pairs in that
        // order with no separators; the page, time and token must be the same values put into
        // params above.
        String str2Sign="device_id=" + MainActivity.deviceId +"page=" + page + "time=" + timestamp +"token="+bindUserToken+ "ver=" + MainActivity.deviceKey;
        String sign = SignUtil.buildSign(str2Sign);
        params.put("sign", sign);
        // Page 1 goes to the "home" endpoint and later pages to "goods"; the two reply in
        // different JSON shapes, handled separately below.
        String api = page > 1 ? "goods" : "home";
        HttpRequestManager.getInstance(context).post(ApiUrls.getApiUrl(api), params, new HttpRequestManager.ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, String result) {
                // Ignores replies once the screen is finishing; the cast assumes context is an
                // Activity.
                if (context == null || ((Activity) context).isFinishing()) {
                    return;
                }
                // 加载完下一页后更新页码及状态
                boolean noMore = false;
                nextPage = page;
                requesting = false;
                loadingLayout.setVisibility(View.GONE);
                saleList.setPullLoadEnable(true);
                // A device-id error only shows a toast and leaves the list unchanged.
                if (result != null && result.contains("invalid device_id")) {
                    CommonUtils.showToast(context, context.getResources().getString(R.string.invalid_device_id));
                } else if (result != null && result.length() > 0) {
                    if (page == 1) {
                        // 第一页返回是以下结构:{"result":{"goods":[]}}
                        prefs.setUserClickGoodsIds(""); // 清空已访问的ID
                        ListHomeInfo.HomeResult goodsObj = null;
                        ListHomeInfo info = GsonUtils.fromJson(ListHomeInfo.class, result);
                        if (info != null) {
                            goodsObj = info.getResult();
                            // The caller receives the whole first-page result, and the adapter is
                            // set on the list again on each first-page load.
                            listener.onSuccess(context, goodsObj, 1);
                            saleList.setAdapter(adapter);
                        }
                        if (goodsObj != null) {
                            totalCount = goodsObj.getGoods_total();
                            // A first page replaces rather than appends, so a refresh clears the
                            // old goods before adding the new ones.
                            if (goodsList != null && goodsList.size() > 0) {
                                goodsList.clear();
                                goodsPairs.clear();
                                adapter.notifyDataSetChanged();
                            }
                            List<ListNineSalesInfo.NineSalesInfo> goods = goodsObj.getGoods();
                            if (goods != null && goods.size() > 0) {
                                goodsList.addAll(goods);
                                if (goodsPairs != null && goodsPairs.size() > 0) {
                                    goodsPairs.clear();
                                }
                                goodsPairs.addAll(pairUp(goodsList));
                                adapter.notifyDataSetChanged();
                            } else {
                                CommonUtils.showToast(context, "好货正在赶来，请稍后来看看哦");
                                // An empty first page turns off load-more, as there is nothing to
                                // page from.
                                saleList.setPullLoadEnable(false);
                            }
                        } else {
                            saleList.setPullLoadEnable(false);
                        }
                    } else {
                        // 第N页返回是以下结构:{"result":[]}
                        ListNineSalesInfo info = GsonUtils.fromJson(ListNineSalesInfo.class, result);
                        if (info != null) {
                            List<ListNineSalesInfo.NineSalesInfo> list = info.getResult();
                            if (list != null && list.size() > 0) {
                                // 加载下一页数据
                                goodsList.addAll(list);
                                if (goodsPairs != null && goodsPairs.size() > 0) {
                                    goodsPairs.clear();
                                }
                                goodsPairs.addAll(pairUp(goodsList));
                                adapter.notifyDataSetChanged();
                            } else {
                                // An empty later page shows a hint that opens another tab, and
                                // noMore keeps stopLoadMore below from resetting that footer.
                                saleList.showNoMoreHint("点击查看更多商品", new TabSwitchListener());
                                noMore = true;
                            }
                        } else {
                            saleList.setPullLoadEnable(false);
                        }
                    }
                } else {
                    // A null or empty reply turns off load-more only when nothing has been loaded
                    // yet.
                    if (goodsList == null || goodsList.size() == 0) {
                        saleList.setPullLoadEnable(false);
                        if (page == 1) {
                            CommonUtils.showToast(context, "好货正在赶来，请稍后来看看哦");
                        }
                    }
                }
                // nextPage equals 1 only when page 1 was just loaded; the refresh header is then
                // closed after a 1000 ms delay, while later pages stop it at once.
                if (nextPage == 1) {
                    saleList.showRefreshFinish();
                    saleList.stopLoadMore();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            saleList.stopRefresh();
                        }
                    }, 1000);
                } else {
                    saleList.stopRefresh();
                    if (!noMore) {
                        saleList.stopLoadMore();
                    }
                }
                nextPage++;
            }

            @Override
            public void onFailure(Throwable error, String content) {
                if (context == null || ((Activity) context).isFinishing()) {
                    return;
                }
                // The caller's error path runs only when the first page fails and nothing is
                // loaded yet.
                if (page == 1 && (goodsList == null || goodsList.size() == 0)) {
                    listener.onError();
                }
                requesting = false;
                loadingLayout.setVisibility(View.GONE);
                saleList.stopRefresh();
                saleList.stopLoadMore();
                boolean netConnected = CommonUtils.isNetworkAvailable(context);
                // With no goods, load-more stays off; otherwise the toast tells a first-page error
                // with a network apart from any other failure.
                if (goodsList == null || goodsList.size() == 0) {
                    saleList.setPullLoadEnable(false);
                } else {
                    saleList.setPullLoadEnable(true);
                    if (netConnected && page == 1) {
                        CommonUtils.showToast(context, context.getString(R.string.net_connect_error));
                    } else {
                        // 加载下一页出现网络异常提示
                        CommonUtils.showToast(context, context.getString(R.string.net_connect_failed2pull));
                    }
                }
            }
        });
    }

    @SuppressLint("NewApi")
    public View createView() {
        // Inflated without a parent; the view fields below are only set here, so loadPage and the
        // listeners need this call first.
        View styleView = LayoutInflater.from(context).inflate(R.layout.activity_sale_pager,
                null);
        saleList = (PullRefreshListView) styleView.findViewById(R.id.home_sale_content);
        loadingLayout = (LinearLayout) styleView.findViewById(R.id.home_loading_layout);
        topButton = (ImageView) styleView.findViewById(R.id.home_sale_top);
        positionLayout = (LinearLayout) styleView.findViewById(R.id.home_sale_layout);
        curPositionText = (TextView) styleView.findViewById(R.id.home_sale_cur_position);
        sumText = (TextView) styleView.findViewById(R.id.home_sale_sum);
        topButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                topButton.setVisibility(View.GONE);
                CommonUtils.scrollToTop(saleList);
            }
        });
        bindScrollListener(saleList, topButton);
        // 设置头部箭头图标
        saleList.setHeaderArrowImgStyle(R.drawable.pulltorefresh_down_arrow);
        // 设置刷新页面背景
        saleList.setRefreshBackground(R.drawable.refresh_header_type_2);
        // 设置加载更多提示
        saleList.setLoadMoreHint("点击查看更多商品", new TabSwitchListener());
        // 去除listview顶部可能会出现的顶部分割线
        saleList.setHeaderDividersEnabled(false);
        // Pull-down dismisses the share prompt and reloads page 1; load-more asks for nextPage,
        // which the last successful reply set.
        saleList.setXListViewListener(new PullRefreshListView.XListViewListener() {
            @Override
            public void onRefresh() {
                dismissSharePrompt();
                loadPage(sceneId, 1, "10", tabId, sortType, minValue, maxValue);
            }

            @Override
            public void onLoadMore() {
                loadPage(sceneId, nextPage, "10", tabId, sortType, minValue, maxValue);
            }
        });
        saleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!singleMode) {
                    ((HomeListAdapter) adapter).setSharePromptClosed(true);
                } else {
                    // A tap with no long-press selection opens the item; a tap while a row is
                    // selected only clears the selection and the share prompt.
                    if (((NineSalesAdapter) adapter).getSelectedPosition() == -1) {
                        try {
                            // Subtracts the header rows to index goodsList; a bad index is caught
                            // and the tap is ignored.
                            final int pos = position - saleList.getHeaderViewsCount();
                            if (goodsList != null && goodsList.get(pos) != null) {
                                final ListNineSalesInfo.NineSalesInfo itemData = goodsList.get(pos);
                                ItemClickHandler.handleNineSalesClick(context, itemData, sceneId, type, "");
                                // For a bound account the item is marked accessed 2000 ms after
                                // the tap.
                                if (CommonUtils.isAccountBound(prefs)) {
                                    // 绑定用户点击2秒后令其状态为已访问
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            itemData.setAccessed("1");
                                        }
                                    }, 2000);
                                }
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        ((NineSalesAdapter) adapter).setSelectedPosition(-1);
                        ((NineSalesAdapter) adapter).setSharePromptDismissed(true);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });

        saleList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                boolean consumed = false;
                if (!singleMode) {
                    ((HomeListAdapter) adapter).setSharePromptClosed(true);
                } else {
                    // In single mode a long press selects the row and returns true so no click
                    // follows; in two-column mode it returns false.
                    int pos = position - saleList.getHeaderViewsCount();
                    ((NineSalesAdapter) adapter).setSelectedPosition(pos);
                    adapter.notifyDataSetChanged();
                    ((NineSalesAdapter) adapter).setSharePromptDismissed(true);
                    consumed = true;
                }
                return consumed;
            }
        });
        // Starts the first-page load as soon as the view is built.
        loadPage(sceneId, 1, "10", tabId, sortType, minValue, maxValue);
        return styleView;
    }

    // 点击提示跳转至MainActivity并切换tab
    public class TabSwitchListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Opens MainActivity and asks it to switch to tab 3.
            Intent intent = new Intent(context, MainActivity.class);
            context.startActivity(intent);
            MainActivity.checkTab(3);
        }
    }

    /**
     * Rebuilds the adapter for the new mode; goodsPairs is regrouped from goodsList so no goods
     * are lost.
     */
    public void switchMode(Context context, boolean singleMode) {
        if (singleMode) {
            adapter = new NineSalesAdapter(this.context, goodsList, 0);
            this.singleMode = true;
        } else {
            if (goodsPairs != null && goodsPairs.size() > 0) {
                goodsPairs.clear();
            }
            goodsPairs.addAll(pairUp(goodsList));
            String mediaId = type == 0 ?
                    "PID_PLACEHOLDER_TYPE_0" : "PID_PLACEHOLDER_OTHER";
            adapter = new HomeListAdapter(this.context, goodsPairs, 0, sceneId, mediaId);
            this.singleMode = false;
        }
        // Keeps roughly the same goods on screen: two-column row 4 becomes single row 8, and
        // single row 7 becomes two-column row 3.
        int pos = saleList.getFirstVisiblePosition();
        if (this.singleMode) {
            pos = pos * 2;
        } else {
            pos = pos / 2;
        }
        saleList.setAdapter(adapter);
        try {
            // A failed jump is ignored, leaving the list at its default position.
            saleList.setSelection(pos);
        } catch (Exception e) {
        }
    }

    /**
     * Only the adapter for the current mode takes the visited IDs.
     */
    public void applyPrefs(UserPrefs prefs) {
        // A null adapter makes this a no-op; otherwise the list is redrawn with the new visited
        // state.
        if (adapter != null) {
            if (singleMode) {
                ((NineSalesAdapter) adapter).updateAccessedIds(prefs);
            } else {
                ((HomeListAdapter) adapter).updateAccessedIds(prefs);
            }
            adapter.notifyDataSetChanged();
        }
    }

    public PullRefreshListView getListView() {
        return saleList;
    }

    public void refresh() {
        // Reloads page 1 like a pull-down but keeps the share prompt, and does nothing while a
        // request is in flight.
        loadPage(sceneId, 1, "10", tabId, sortType, minValue, maxValue);
    }

    void clearSelection() {
        // Same clearing as during scrolling; it redraws only when something was selected or
        // pressed.
        if (singleMode && ((NineSalesAdapter) adapter).getSelectedPosition() != -1) {
            ((NineSalesAdapter) adapter).setSelectedPosition(-1);
            adapter.notifyDataSetChanged();
        } else if (!singleMode && ((HomeListAdapter) adapter).getPressedPosition() != -1) {
            ((HomeListAdapter) adapter).setPressedPosition(-1);
            adapter.notifyDataSetChanged();
        }
    }

    void dismissSharePrompt() {
        // Closes the share prompt in whichever adapter the current mode uses, then redraws.
        if (singleMode) {
            ((NineSalesAdapter) adapter).setSharePromptDismissed(true);
            adapter.notifyDataSetChanged();
        } else if (!singleMode) {
            ((HomeListAdapter) adapter).setSharePromptClosed(true);
            adapter.notifyDataSetChanged();
        }
    }
}
