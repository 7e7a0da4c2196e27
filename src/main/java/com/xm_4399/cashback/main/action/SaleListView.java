/*
 * Builds and drives one tab of a pull-to-refresh, paged list of sale goods for a search keyword,
 * with sort, category and price filters. The constructor picks an adapter from a saved display
 * preference. createView inflates the layout, wires the scroll, refresh, load-more and click
 * listeners, and may fetch page 1; refresh() handles later or forced loads. Every fetch goes
 * through loadData, whose callback appends the page to goodsList, rebuilds the paired list,
 * updates footer hints and the empty or network-failure views, and advances pageIndex. Mode 0
 * signs its request and may move SearchResultActivityNew to tab 1 once results run out; other
 * modes call a per-user URL. createView must run before any load, since the callbacks use the
 * views it finds.
 */
package com.xm_4399.cashback.main.action;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.xm_4399.cashback.main.MainActivity;
import com.xm_4399.cashback.main.adapter.HomeListAdapter;
import com.xm_4399.cashback.main.adapter.NineSalesAdapter;
import com.xm_4399.cashback.main.entity.ListNineSalesInfo;
import com.xm_4399.cashback.main.entity.ListNineSalesInfo.NineSalesInfo;
import com.fenlatec.devtool.json.GsonUtils;
import com.fenlatec.devtool.widget.view.HeaderView;
import com.fenlatec.devtool.widget.view.PullRefreshListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SaleListView {

    private Context context;
    /**
     * Stays raw text; loadData URL-encodes only its own parameter copy.
     */
    private String keyword = "";
    private PullRefreshListView pullListView;

    /**
     * Set by onRefresh and cleared by the next page-1 success, which then delays stopRefresh by
     * one second.
     */
    private boolean isPullRefresh = false;
    /**
     * Guards loadData: while true, further calls are dropped, not queued. It is cleared only in
     * the callbacks, when the Activity is not finishing, and in the mode 0 no-more branch of
     * onLoadMore.
     */
    private boolean isLoading = false;
    /**
     * Read once in the constructor and decides which adapter class is built; every cast of adapter
     * elsewhere depends on it still matching.
     */
    private boolean isNewStyle = true;

    /**
     * Becomes true after the first successful response. Page-1 loads stop the header only once it
     * is set, and refresh() uses it to skip repeat loads.
     */
    private boolean hasLoaded = false;

    /**
     * Set when a page comes back shorter than the page size or empty, and cleared at the start of
     * each success. In mode 0 it turns load-more into a hand-off to tab 1.
     */
    private boolean noMoreData = false;
    /**
     * The first load-more attempt after the end only arms this; the second checks the bottom and
     * switches tabs. Reload and pull refresh reset it.
     */
    private boolean pendingEnd = false;

    /**
     * The next page to request: a success sets it to the loaded page and then adds one, so after
     * page 1 it is 2.
     */
    private int pageIndex = 1;
    private TextView noDataText;
    private String pageTag;
    /**
     * Set per mode in the constructor and passed to HomeListAdapter and to ItemClickHandler on
     * item click.
     */
    private String promotionId = "YOUR_PID_1";
    private UserPrefs userPrefs;
    private ArrayList<NineSalesInfo> goodsList;
    /**
     * 0 selects the signed goods_list API; any other value uses the user API URL, with different
     * footer text and id.
     */
    private int mode = 0;
    private BaseAdapter adapter;
    /**
     * goodsList split into rows of two for HomeListAdapter, rebuilt from scratch after every
     * non-empty page.
     */
    private ArrayList<ArrayList<NineSalesInfo>> groupedGoodsList;

    private String sortOrder = "";
    private String categoryId = "0";
    /**
     * When both prices are 0, mode 0 sends neither price parameter; other modes always put both
     * into the URL.
     */
    private int beginPrice = 0;
    private int endPrice = 0;

    private String moreText = "查看更多";
    private LinearLayout netFailedLayout;
    private Button reloadButton;
    private LinearLayout loadingLayout;
    private ImageView topButton;

    public BaseAdapter getAdapter() {
        return this.adapter;
    }

    /**
     * Reads the display style from UserPrefs and builds the matching adapter over goodsList or
     * groupedGoodsList. loadData later clears and fills these same list objects in place, never
     * reassigning the fields, then calls notifyDataSetChanged. No request is made here.
     */
    public SaleListView(Context context, String keyword, int chooseMode, String sortOrder, String category,
                        int beginPrice, int endPrice) {
        this.context = context;
        this.pageTag = "10";
        this.keyword = keyword;
        this.mode = chooseMode;
        userPrefs = UserPrefs.getInstance(context);
        isNewStyle = userPrefs.isSaleShowStyle();
        this.sortOrder = sortOrder;
        this.categoryId = category;
        this.beginPrice = beginPrice;
        this.endPrice = endPrice;

        goodsList = new ArrayList<ListNineSalesInfo.NineSalesInfo>();
        groupedGoodsList = new ArrayList<ArrayList<NineSalesInfo>>();
        if (mode == 0) {
            moreText = "查看更多";
            promotionId = "YOUR_PID_1";
        } else {
            moreText = "无更多数据";
            promotionId = "YOUR_PID_2";
        }

        if (isNewStyle) {
            adapter = new NineSalesAdapter(context, goodsList, mode);
        } else {
            // goodsList is still empty, so this adds nothing; it only keeps the paired list
            // derived from goodsList.
            groupedGoodsList.addAll(pairGoods(goodsList));
            adapter = new HomeListAdapter(context, groupedGoodsList, mode, pageTag, promotionId);
        }
    }

    /**
     * Walks the list two at a time, using the loop's i++ plus the one inside, and puts each pair
     * in a new row; an odd count leaves a last row of one. Example: five goods give rows [0,1],
     * [2,3], [4]; an empty list gives no rows.
     */
    public static ArrayList<ArrayList<NineSalesInfo>> pairGoods(ArrayList<NineSalesInfo> goodsList) {
        ArrayList<ArrayList<NineSalesInfo>> groupList = new ArrayList<ArrayList<NineSalesInfo>>();
        int size = goodsList.size();
        for (int i = 0; i < size; i++) {
            ArrayList<NineSalesInfo> goods = new ArrayList<NineSalesInfo>();
            goods.add(goodsList.get(i));
            i++;
            if (i < size) {
                goods.add(goodsList.get(i));
            }
            groupList.add(goods);
        }
        return groupList;
    }

    /**
     * Acts only when scrolling settles to idle or a new touch drag starts; onScroll is empty, so
     * nothing happens during motion.
     */
    private void setupScrollListener(
            final PullRefreshListView listView, final ImageView topButton) {

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // The bottom rule comes first: in mode 0 with nothing more to load, reaching
                    // the last row switches tabs. Otherwise, with more than 9 rows, stopping
                    // within the last four starts the next page early; getCount includes header
                    // and footer rows. Example: 22 rows with last visible 18 gives 18 >= 18, so
                    // loadMore runs.
                    if (view.getLastVisiblePosition() >= view.getCount() - 1 && mode == 0 && noMoreData) {
                        SearchResultActivityNew.selectPage(1);
                    } else if (view.getLastVisiblePosition() >= view.getCount() - 4 && view.getCount() > 9) {
                        listView.loadMore();
                    }
                    // Both top-button checks run, so when the first visible row is under 3 the
                    // hide wins even if the last visible row is past 9.
                    if (view.getLastVisiblePosition() > 9 && topButton != null) {
                        topButton.setVisibility(View.VISIBLE);
                    }
                    if (view.getFirstVisiblePosition() < 3 && topButton != null) {
                        topButton.setVisibility(View.GONE);
                    }
                } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    // A new drag clears any long-press selection (new style) or pressed row (old
                    // style) and redraws.
                    if (isNewStyle && adapter != null && ((NineSalesAdapter) adapter).getSelectedPosition() != -1) {
                        ((NineSalesAdapter) adapter).setSelectedPosition(-1);
                        adapter.notifyDataSetChanged();
                    } else if (!isNewStyle && adapter != null && ((HomeListAdapter) adapter).getPressedPosition() != -1) {
                        ((HomeListAdapter) adapter).setPressedPosition(-1);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
    }

    /**
     * Starts a request only if none is in flight; all state changes happen in the callback.
     * pageSize only decides when a page counts as the last, and the request sends no size.
     */
    private void loadData(final String pageTag, final int page, final int pageSize,
                          final int chooseMode, String keyword, String sortOrder, String category,
                          int beginPrice, int endPrice) {
        if (!isLoading) {
            isLoading = true;
            try {
                // The encoded keyword is what goes into the params, the signature string and the
                // user URL.
                keyword = URLEncoder.encode(keyword, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The device id is cached in a static on MainActivity, filled on first use, and is
            // part of the mode 0 signature.
            if (MainActivity.deviceId == null || MainActivity.deviceId.length() == 0) {
                MainActivity.deviceId = CommonUtils.getDeviceId(context);
            }

            RequestParams params;
            String url;
            if (chooseMode == 0) {
                params = CommonUtils.buildRequestParams(context, false);
                params.put("page", "" + page);
                String time = CommonUtils.getTimestampSeconds();
                params.put("time", time);
                params.put("k", keyword);
                params.put("order", sortOrder);
                params.put("mid", category);
                String userToken = userPrefs.getBindUserToken();
                params.put("token", userToken);
                String signBefore;
                // The signature input joins every signed key=value pair with no separator, keys in
                // alphabetical order, and includes the price pair only when a price filter is set.
                // Adding, renaming or reordering a parameter changes the sign that SignUtil
                // builds.
                if (beginPrice == 0 && endPrice == 0) {
                    signBefore = "device_id=" + MainActivity.deviceId + "k=" + keyword
                            + "mid=" + category + "order=" + sortOrder
                            + "page=" + page + "time=" + time
                            + "token=" + userToken + "ver=" + MainActivity.deviceKey;
                } else {
                    params.put("begin_price", "" + beginPrice);
                    params.put("end_price", "" + endPrice);
                    signBefore = "begin_price=" + beginPrice
                            + "device_id=" + MainActivity.deviceId
                            + "end_price=" + endPrice + "k=" + keyword + "mid=" + category
                            + "order=" + sortOrder + "page=" + page + "time=" + time
                            + "token=" + userToken + "ver="
                            + MainActivity.deviceKey;
                }
                String sign = SignUtil.buildSign(signBefore);
                params.put("sign", sign);
                url = ApiUrls.getApiUrl("goods_list");

            } else {
                // A user id of "0" falls back to the bound account's id before it goes into the
                // uid query parameter.
                String userId = userPrefs.getUserId();
                if ("0".equals(userId)) {
                    userId = userPrefs.getBindUserId();
                }

                params = CommonUtils.buildRequestParams(context, true);
                // Filters travel in the URL query here, with prices sent even when 0, while params
                // comes from buildRequestParams with true.
                url = "" + userPrefs.getUserApiUrl() + "?method=atbItemsGet&k=" + keyword
                        + "&page=" + page + "&order=" + sortOrder + "&mid="
                        + category + "&begin_price=" + beginPrice
                        + "&end_price=" + endPrice + "&uid=" + userId;
            }
            HttpRequestManager.getInstance(context).post(url,
                    params, new HttpRequestManager.ResponseCallback() {
                        @Override
                        public void onSuccess(int statusCode, String response) {
                            // Does nothing once the hosting Activity is finishing; the cast
                            // requires context to be an Activity.
                            if (context != null && !((Activity) context).isFinishing()) {
                                // pageIndex first becomes the page just loaded so the later check
                                // can spot a page-1 result, and is incremented at the end.
                                // noMoreData is reset so that only this response decides it.
                                pageIndex = page;
                                isLoading = false;
                                noMoreData = false;

                                loadingLayout.setVisibility(View.GONE);
                                netFailedLayout.setVisibility(View.GONE);
                                pullListView.setPullLoadEnable(true);

                                // A body containing the invalid device_id text only shows a toast
                                // and leaves the list unchanged.
                                if (response != null && response.contains("invalid device_id")) {
                                    CommonUtils.showToast(context, context.getResources().getString(R.string.invalid_device_id));
                                } else if (response != null && response.length() > 0) {
                                    ListNineSalesInfo salesInfo = GsonUtils.fromJson(
                                            ListNineSalesInfo.class, response);
                                    if (salesInfo != null) {
                                        // A page-1 result replaces the old list, so refresh and
                                        // reload restart from the top.
                                        if (page == 1 && goodsList != null && goodsList.size() > 0) {
                                            goodsList.clear();
                                        }
                                        List<NineSalesInfo> pageGoods = salesInfo.getData();
                                        if (pageGoods != null && pageGoods.size() > 0) {

                                            goodsList.addAll(pageGoods);

                                            // The paired list is rebuilt from the whole goodsList
                                            // rather than appended, because a previous odd count
                                            // leaves a half row that the new goods must fill.
                                            if (groupedGoodsList != null && groupedGoodsList.size() > 0) {
                                                groupedGoodsList.clear();
                                            }
                                            groupedGoodsList.addAll(pairGoods(goodsList));

                                            adapter.notifyDataSetChanged();
                                            // A page shorter than pageSize counts as the last.
                                            // With pageSize 10, a page 1 of 7 goods in mode 0
                                            // shows the clickable no-more footer (7 > 5), while 4
                                            // goods just disable loading. A short later page
                                            // always shows the footer, with true as its last
                                            // argument outside mode 0.
                                            if (pageGoods.size() < pageSize) {
                                                noMoreData = true;
                                                if (page == 1 && goodsList != null && goodsList.size() < pageSize) {
                                                    if (chooseMode == 0 && goodsList.size() > 5) {
                                                        pullListView.setNoMoreHint(moreText, new MoreClickListener(), false);
                                                    } else {
                                                        pullListView.setPullLoadEnable(false);
                                                    }
                                                } else {
                                                    if (chooseMode == 0) {
                                                        pullListView.setNoMoreHint(moreText, new MoreClickListener(), false);
                                                    } else {
                                                        pullListView.setNoMoreHint(moreText, new MoreClickListener(), true);
                                                    }
                                                }
                                            }
                                        } else {
                                            // An empty page 1 means no results, so loading stops
                                            // and mode 0 moves to tab 1; an empty later page only
                                            // marks the end.
                                            if (page == 1) {
                                                pullListView.setPullLoadEnable(false);
                                                if (chooseMode == 0) {
                                                    SearchResultActivityNew.selectPage(1);
                                                }
                                            } else {
                                                noMoreData = true;
                                                if (chooseMode == 0) {
                                                    pullListView.setNoMoreHint(moreText, new MoreClickListener(), false);
                                                } else {
                                                    pullListView.setNoMoreHint(moreText, new MoreClickListener(), true);
                                                }
                                            }
                                        }
                                    } else {
                                        // Unparsable JSON stops loading; mode 0 moves to tab 1
                                        // only if no goods are shown yet.
                                        pullListView.setPullLoadEnable(false);
                                        if ((goodsList == null || goodsList.size() == 0) && chooseMode == 0) {
                                            SearchResultActivityNew.selectPage(1);
                                        }
                                    }
                                } else {
                                    // An empty body keeps existing goods and shows a network-error
                                    // toast; with no goods it acts like an empty first page.
                                    if (goodsList != null && goodsList.size() != 0) {
                                        CommonUtils.showToast(context, context.getString(R.string.net_connect_error));
                                    } else {
                                        pullListView.setPullLoadEnable(false);
                                        if (chooseMode == 0) {
                                            SearchResultActivityNew.selectPage(1);
                                        }
                                    }
                                }

                                // The no-goods hint follows goodsList whichever branch ran above.
                                if (goodsList != null && goodsList.size() != 0) {
                                    showEmptyHint(false, "");
                                } else {
                                    showEmptyHint(true, "暂时没有这类商品哦，请换个搜索词试试");
                                }

                                // Page-1 loads stop the header only once hasLoaded is set. A pull
                                // refresh keeps the header for another second on the main looper
                                // before stopRefresh, while a refresh() call stops it at once.
                                // Later pages stop the footer only while more data is expected, so
                                // the no-more hint stays.
                                if (pageIndex == 1) {
                                    if (hasLoaded) {
                                        pullListView.showRefreshFinish();
                                        pullListView.stopLoadMore();
                                        try {
                                            if (isPullRefresh) {
                                                isPullRefresh = false;
                                                Handler handler = new Handler(context.getMainLooper());
                                                handler.postDelayed(new Runnable() {
                                                    public void run() {
                                                        pullListView.stopRefresh();
                                                    }
                                                }, 1000);
                                            } else {
                                                pullListView.stopRefresh();
                                            }
                                        } catch (Exception e) {
                                            pullListView.stopRefresh();
                                        }
                                    }
                                } else {
                                    pullListView.stopRefresh();
                                    if (!noMoreData) {
                                        pullListView.stopLoadMore();
                                    }
                                }
                                // Ends one past the loaded page, for example 3 after page 2, which
                                // onLoadMore requests next.
                                pageIndex++;
                                hasLoaded = true;
                            }
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            // Failure keeps the current page index and list. With goods shown,
                            // only a toast appears, picked by whether CommonUtils reports a
                            // network type. With none, an empty type shows the reload layout and a
                            // known type shows the no-goods hint.
                            if (context != null && !((Activity) context).isFinishing()) {
                                isLoading = false;
                                loadingLayout.setVisibility(View.GONE);
                                pullListView.stopRefresh();
                                pullListView.stopLoadMore();
                                showEmptyHint(false, "");

                                String netType = CommonUtils.getNetworkType(context);
                                if (goodsList != null && goodsList.size() != 0) {
                                    netFailedLayout.setVisibility(View.GONE);
                                    if (netType != null && netType.length() > 0) {
                                        CommonUtils.showToast(context, context.getString(R.string.net_connect_error));
                                    } else {
                                        CommonUtils.showToast(context, context.getString(R.string.net_connect_failed2pull));
                                    }
                                } else {
                                    pullListView.setPullLoadEnable(false);
                                    if (netType != null && netType.length() > 0) {
                                        showEmptyHint(true, "暂时没有这类商品哦，请换个搜索词试试");

                                        netFailedLayout.setVisibility(View.GONE);
                                    } else {
                                        netFailedLayout.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        }
                    });
        }
    }

    /**
     * A null or empty hintText keeps the earlier text and only changes visibility, as the hide
     * calls rely on.
     */
    private void showEmptyHint(boolean isShow, String hintText) {
        if (hintText != null && hintText.length() > 0) {
            noDataText.setText(hintText);
        }
        if (isShow) {
            noDataText.setVisibility(View.VISIBLE);
        } else {
            noDataText.setVisibility(View.GONE);
        }
    }

    /**
     * Must be called once before any load or refresh(), since it assigns every view field the
     * callbacks use. initialTab is this view's tab index, compared with the tab selected in
     * SearchResultActivityNew.
     */
    @SuppressLint("NewApi")
    public View createView(int initialTab) {
        View view = LayoutInflater.from(context).inflate(R.layout.activity_sale_pager, null);
        pullListView = (PullRefreshListView) view.findViewById(R.id.home_sale_content);
        noDataText = (TextView) view.findViewById(R.id.home_sale_nodata);
        netFailedLayout = (LinearLayout) view.findViewById(R.id.home_sale_connect_net_failed);
        reloadButton = (Button) view.findViewById(R.id.connect_net_failed_reload);
        loadingLayout = (LinearLayout) view.findViewById(R.id.home_loading_layout);
        topButton = (ImageView) view.findViewById(R.id.home_sale_top);
        // Retries page 1 from the network-failed layout and shows the loading layout, which the
        // callbacks hide again.
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingEnd = false;

                // Puts the footer back from the no-more hint to the load-more hint before the new
                // first page.
                pullListView.setLoadMoreHint(moreText, new MoreClickListener());

                netFailedLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                loadData(pageTag, 1, 10, mode, keyword, sortOrder, categoryId, beginPrice, endPrice);
            }
        });

        topButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                topButton.setVisibility(View.GONE);
                CommonUtils.scrollToTop(pullListView);
            }
        });
        setupScrollListener(pullListView, topButton);
        pullListView.setHeaderArrowImgStyle(R.drawable.pulltorefresh_down_arrow);
        pullListView.setRefreshBackground(R.drawable.refresh_header_type_2);
        // The adapter from the constructor is attached here and never replaced.
        pullListView.setAdapter(adapter);
        pullListView.setLoadMoreHint(moreText, new MoreClickListener());

        pullListView.setXListViewListener(new PullRefreshListView.XListViewListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts at page 1 and sets isPullRefresh so the success
                // callback delays closing the header.
                pendingEnd = false;

                isPullRefresh = true;
                pullListView.setLoadMoreHint(moreText, new MoreClickListener());
                loadData(pageTag, 1, 10, mode, keyword, sortOrder, categoryId, beginPrice, endPrice);
            }

            @Override
            public void onLoadMore() {
                // In mode 0 after the last page, load-more becomes a two-step tab switch when more
                // than 9 goods are shown. The first attempt only arms pendingEnd and closes the
                // indicators. The next waits 500 ms and switches to tab 1 if the list still sits
                // on its last row. With 9 or fewer goods it just closes the indicators; every
                // other case requests pageIndex.
                if (mode == 0 && noMoreData) {
                    if (goodsList != null && goodsList.size() > 9) {
                        if (!pendingEnd) {
                            pendingEnd = true;
                            isLoading = false;
                            pullListView.stopRefresh();
                            pullListView.stopLoadMore();
                        } else {
                            isLoading = false;
                            pullListView.stopRefresh();
                            pullListView.stopLoadMore();
                            try {
                                Handler handler = new Handler(context.getMainLooper());
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        if (pullListView.getLastVisiblePosition() >= pullListView.getCount() - 1) {
                                            SearchResultActivityNew.selectPage(1);
                                        }
                                    }
                                }, 500);
                            } catch (Exception e) {
                                // If posting the delayed check throws, the same bottom check runs
                                // at once.
                                if (pullListView.getLastVisiblePosition() >= pullListView.getCount() - 1) {
                                    SearchResultActivityNew.selectPage(1);
                                }
                            }
                        }
                    } else {
                        isLoading = false;
                        pullListView.stopRefresh();
                        pullListView.stopLoadMore();
                    }
                    // Re-applied on each attempt so the footer keeps the no-more hint after
                    // stopLoadMore.
                    pullListView.setNoMoreHint(moreText, new MoreClickListener(), false);
                } else {
                    loadData(pageTag, pageIndex, 10, mode, keyword, sortOrder, categoryId, beginPrice, endPrice);
                }
            }
        });

        pullListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Only the new style handles clicks here, and a click while a long-press selection
                // is shown just clears that selection.
                if (isNewStyle) {
                    if (((NineSalesAdapter) adapter).getSelectedPosition() != -1) {
                        ((NineSalesAdapter) adapter).setSelectedPosition(-1);
                        adapter.notifyDataSetChanged();
                    } else {
                        try {
                            // List positions count header rows, so they are shifted to goodsList
                            // indices. A position past the data, such as a footer, throws inside
                            // the try and is ignored.
                            int headerCount = pullListView.getHeaderViewsCount();
                            final int dataPosition = position - headerCount;
                            if (goodsList != null && goodsList.get(dataPosition) != null) {
                                final NineSalesInfo saleInfo = goodsList.get(dataPosition);
                                ItemClickHandler.handleNineSalesClick(
                                        context, saleInfo, pageTag, -1, promotionId);
                                // For bound accounts the item is marked accessed after 2 seconds,
                                // then redrawn. This runs on the Handler of the current thread and
                                // marks the captured item, wherever a refresh has moved it.
                                if (CommonUtils.isAccountBound(userPrefs)) {
                                    // 电商点击状态更新
                                    new Handler().postDelayed(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    saleInfo.setAccessed("1");
                                                    adapter.notifyDataSetChanged();
                                                }
                                            }, 2000);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        });

        pullListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // In the new style a long press marks the row as selected and returns true,
                // consuming the event so no click follows; the old style returns false.
                if (!isNewStyle) {
                    return false;
                } else {
                    int headerCount = pullListView.getHeaderViewsCount();
                    final int dataPosition = position - headerCount;
                    ((NineSalesAdapter) adapter).setSelectedPosition(dataPosition);
                    adapter.notifyDataSetChanged();
                    return true;
                }
            }
        });
        // Data loads immediately only when this view's tab is the selected one; other tabs wait
        // for refresh(). If the lookup throws, selectedTab stays 0.
        int selectedTab = 0;
        try {
            // Mode 0 compares with the search page index and other modes with the own-page index.
            if (mode == 0) {
                selectedTab = SearchResultActivityNew.getSelectedPage();
            } else {
                selectedTab = SearchResultActivityNew.getSelectedOwnPage();
            }
        } catch (Exception ex) {

        }
        if (selectedTab == initialTab) {
            loadData(pageTag, 1, 10, mode, keyword, sortOrder, categoryId, beginPrice, endPrice);
        }
        return view;
    }

    /**
     * For bound accounts it first reloads the adapter's accessed ids from UserPrefs. It fetches
     * page 1 on the first call or when forced; otherwise it only redraws for bound accounts.
     */
    public void refresh(String sortOrder, boolean forceLoad) {
        if (CommonUtils.isAccountBound(userPrefs)) {
            if (isNewStyle) {
                ((NineSalesAdapter) adapter).updateAccessedIds(userPrefs);
            } else {
                ((HomeListAdapter) adapter).updateAccessedIds(userPrefs);
            }
        }

        if (!hasLoaded || forceLoad) {
            // Only a load stores the new sort, so a non-forced call after the first load ignores
            // sortOrder.
            this.sortOrder = sortOrder;
            if (hasLoaded) {
                // After the first load, the header is opened and set to refreshing by hand because
                // this is not a user pull. isPullRefresh stays false, so the success callback
                // closes the header without delay.
                pullListView.setPullRefreshing(forceLoad);
                // 手动调用下拉刷新不回滚listview，需要自己拉高header
                int tempHeight = pullListView.getHeadViewHeight();
                pullListView.setTempHeight(tempHeight);
                pullListView.getHeadView().setVisibleHeight(tempHeight);
                pullListView.getHeadView().setState(HeaderView.STATE_REFRESHING);
            }
            loadData(pageTag, 1, 10, mode, keyword, sortOrder, categoryId, beginPrice, endPrice);
        } else if (CommonUtils.isAccountBound(userPrefs)) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Attached to the footer hints: in mode 0 a click switches SearchResultActivityNew to tab 1,
     * and in other modes it does nothing.
     */
    public class MoreClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (mode == 0) {
                SearchResultActivityNew.selectPage(1);
            }
        }
    }
}
