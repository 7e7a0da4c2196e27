/*
 * Builds and drives one paged, pull-to-refresh list of sale items, shown one per row or two per
 * row depending on a saved preference. The constructor fixes the query (channel, type, category
 * and shop ids, order, price range) and picks the adapter to match the row style. createView
 * inflates the layout, wires the listeners and may start the first load, and refresh and the
 * list's refresh and load-more callbacks all end up in loadPage. loadPage builds signed request
 * parameters for one of three request types and posts them. On reply it merges the items into
 * salesList, rebuilds groupedSalesList, and updates the empty, failed and loading views, which
 * createView must have found before any load runs.
 */
package com.xm_4399.cashback.main;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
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
import com.xm_4399.cashback.main.action.SortDetailActivity;
import com.xm_4399.cashback.main.adapter.HomeListAdapter;
import com.xm_4399.cashback.main.adapter.NineSalesAdapter;
import com.xm_4399.cashback.main.entity.ListNineSalesInfo;
import com.fenlatec.devtool.json.GsonUtils;
import com.fenlatec.devtool.widget.view.HeaderView;
import com.fenlatec.devtool.widget.view.PullRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;

public class SalesListPage
{
    /**
     * The reply handlers cast this to Activity to check isFinishing, and type 2 casts it to
     * SortDetailActivity, so those paths rely on it being an Activity.
     */
    private Context                                         context;
    private String                                          channel;
    private UserPrefs                                       settings;
    private PullRefreshListView                             listView;
    private ImageView                                       backToTopButton;
    /**
     * Flat list of every loaded item across pages, in arrival order. The single-row adapter and
     * the item click handler read it, and the code only changes it in place; it is assigned once,
     * in the constructor.
     */
    private ArrayList<ListNineSalesInfo.NineSalesInfo>      salesList;
    /**
     * Rebuilt from salesList by groupIntoPairs after new items arrive, so it holds ceil(n/2) rows;
     * for example, 7 items give 4 rows.
     */
    private ArrayList<ArrayList<ListNineSalesInfo.NineSalesInfo>> groupedSalesList;             // 用于二排
    private LinearLayout                                          netFailedLayout;
    private LinearLayout                                          loadingLayout;
    private Button                                                reloadButton;
    private TextView                                              noDataView;

    /**
     * Either a NineSalesAdapter or a HomeListAdapter, chosen by singleMode. The code elsewhere
     * casts it according to that flag, so the flag and the adapter must stay in step.
     */
    private BaseAdapter adapter;
    private boolean     singleMode = true;    // 一排or两排
    /**
     * Only picks the text of noDataView when the list ends up empty: the filter-no-result message
     * when true, the network-error message when false.
     */
    private boolean     isFilter   = false;

    /**
     * Makes loadPage send only one request at a time. The success and failure handlers clear it,
     * but only inside their activity-still-open checks.
     */
    private boolean     isLoading  = false;    //是否正在请求数据
    /**
     * False until the first successful reply has been handled. It decides whether a page-1 reply
     * ends the refresh animation, and whether refresh reloads or only redraws.
     */
    private boolean     hasLoaded  = false;
    /**
     * Next page to request. A reply sets it to the page it asked for and then adds one, so after
     * page 1 arrives it is 2 and load-more asks for page 2.
     */
    private int         page       = 1;
    /**
     * Selects the request that loadPage builds; value 2 also takes extra query pairs from a
     * SortDetailActivity.
     */
    private int         type       = 0;        //0今日，1单品类
    private String      cid        = "";
    private String      id         = "";
    private String      order      = "";
    private String      mid        = "0";
    /**
     * 0 means no lower bound. When both bounds are 0, the type 1 request and its signature leave
     * out the price fields entirely.
     */
    private int         beginPrice = 0;         //价格起始
    /**
     * 0 means no upper bound. Type 2 adds each bound only when it is nonzero, while type 1 sends
     * both bounds as soon as either is nonzero.
     */
    private int         endPrice   = 0;         //价格结束

    /**
     * Only stores the query and builds the adapter; no view or network work happens until
     * createView.
     */
    public SalesListPage(Context context, String channel, int type, String cid, String id,
                         String order, String mid, int beginPrice, int endPrice, boolean isFilter)
    {
        this.context = context;
        this.channel = channel;
        this.type = type;
        this.cid = cid;
        this.id = id;
        this.order = order;
        this.mid = mid;
        this.beginPrice = beginPrice;
        this.endPrice = endPrice;
        this.isFilter = isFilter;

        settings = UserPrefs.getInstance(context);
        salesList = new ArrayList<ListNineSalesInfo.NineSalesInfo>();
        groupedSalesList = new ArrayList<ArrayList<ListNineSalesInfo.NineSalesInfo>>();

        // The saved display style decides the adapter once here and is not read again, so a style
        // change needs a new page object.
        singleMode = settings.isSaleShowStyle();
        if (singleMode)
        {
            adapter = new NineSalesAdapter(context, salesList, 0);
        }
        else
        {
            // salesList is still empty at this point, so this adds no rows.
            groupedSalesList.addAll(groupIntoPairs(salesList));
            // The id handed to the two-row adapter depends only on type: 0 gets the first value,
            // any other type the second.
            String appId = (type == 0) ? "YOUR_TAOBAO_PID_1" : "YOUR_TAOBAO_PID_2";
            adapter = new HomeListAdapter(context, groupedSalesList, 0, channel, appId);
        }
    }


    /**
     * 将salesList两两分组
     */
    public static ArrayList<ArrayList<ListNineSalesInfo.NineSalesInfo>> groupIntoPairs(
            ArrayList<ListNineSalesInfo.NineSalesInfo> list)
    {
        // Walks the list two items at a time. The loop body reads item i, then pre-increments i to
        // take its neighbour, and the loop's own i++ moves past both. For example, 5 items give
        // [[0,1],[2,3],[4]]. An odd count leaves a one-item last row, and an empty list gives an
        // empty result. Each call returns a new outer list and leaves the input unchanged.
        ArrayList<ArrayList<ListNineSalesInfo.NineSalesInfo>> pairs =
                new ArrayList<ArrayList<ListNineSalesInfo.NineSalesInfo>>();

        for (int i = 0, size = list.size(); i < size; i++)
        {
            ArrayList<ListNineSalesInfo.NineSalesInfo> saleList =
                    new ArrayList<ListNineSalesInfo.NineSalesInfo>();
            saleList.add(list.get(i));
            if (++i < size)
            {
                saleList.add(list.get(i));
            }

            pairs.add(saleList);
        }

        return pairs;
    }

    /**
     * 滚动停止在列表底部附近时自动加载更多
     *
     * @param listView
     */
    public static void attachLoadMore(final PullRefreshListView listView)
    {
        // Replaces the list's scroll listener with one that only triggers load-more.
        // attachScrollListener sets a listener on the same slot, so whichever is set last wins.
        listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE)
                {
                    // Fires only when scrolling has stopped, the last visible row is within four
                    // of the end, and the view counts more than nine rows. For example, with 14
                    // rows and last visible index 10, 10 >= 10 holds and more is loaded; 9 rows
                    // never trigger it.
                    if (view.getLastVisiblePosition() >= view.getCount() - 4 && view.getCount() >
                        9)
                    {
                        listView.loadMore();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount)
            {
            }
        });
    }


    /**
     * 添加滚动到顶部的监听事件
     *
     * @param listView
     * @param toTopButton
     */
    private void attachScrollListener(final PullRefreshListView listView,
                                      final ImageView toTopButton)
    {
        // Combines the load-more rule with back-to-top visibility and clearing of the selection,
        // and replaces any scroll listener set before it.
        listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
                {
                    // Same load-more rule as attachLoadMore: idle, near the end, and more than
                    // nine rows.
                    if (view.getLastVisiblePosition() >= view.getCount() - 4 && view.getCount() >
                        9)
                    {
                        listView.loadMore();
                    }

                    // The back-to-top button appears once the last visible row is past index 9 and
                    // hides when the first visible row is below index 3. The hide test runs
                    // second, so when both hold, the button ends hidden.
                    if (view.getLastVisiblePosition() > 9 && toTopButton != null)
                    {
                        toTopButton.setVisibility(View.VISIBLE);
                    }

                    if (view.getFirstVisiblePosition() < 3 && toTopButton != null)
                    {
                        toTopButton.setVisibility(View.GONE);
                    }
                }
                else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
                {
                    // When the user starts dragging, any long-press selection (single mode) or
                    // pressed row (two-row mode) is cleared and redrawn. The cast follows
                    // singleMode, matching how adapter was built.
                    if (singleMode && adapter != null &&
                        ((NineSalesAdapter)adapter).getSelectedPosition() != -1)
                    {
                        ((NineSalesAdapter)adapter).setSelectedPosition(-1);
                        adapter.notifyDataSetChanged();
                    }
                    else if (!singleMode && adapter != null &&
                             ((HomeListAdapter)adapter).getPressedPosition() != -1)
                    {
                        ((HomeListAdapter)adapter).setPressedPosition(-1);
                        adapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount)
            {
            }
        });
    }

    /**
     * 加载商品
     *
     * @param channel 渠道
     * @param page    页码
     * @param number  加载的商品数量
     * @param order   排序标示
     * @param mid     商城ID
     */
    private void loadPage(final String channel, final int page, String number, String order,
                          String mid, int beginPrice, int endPrice)
    {
        // A call made while a request is pending is dropped without notice, so for example a
        // refresh during a load-more does nothing.
        if (!isLoading)
        {
            isLoading = true;

            String apiName = "";
            String token = settings.getBindUserToken();
            RequestParams params = null;

            if (type == 0)
            {
                params = CommonUtils.buildRequestParams(context, false);
                params.put("type", channel);
                params.put("page", page + "");
                params.put("number", number);
                String time = CommonUtils.getTimestampSeconds();
                params.put("time", time);
                params.put("token", token);
                // The signed string is key=value pairs joined with no separator, in alphabetical
                // key order. It includes device_id and ver from MainActivity, which are not put
                // into params on these lines.
                params.put("sign", SignUtil.buildSign("device_id=" + MainActivity.deviceId +
                        "number=" + number +
                        "page=" + page +
                        "time=" + time +
                        "token=" + token +
                        "type=" + channel +
                        "ver=" + MainActivity.deviceKey));
                apiName = "sales";
            }
            else if (type == 1)
            {
                params = CommonUtils.buildRequestParams(context, false);
                params.put("page", page + "");
                String time = CommonUtils.getTimestampSeconds();
                params.put("time", time);
                params.put("token", token);
                params.put("id", id);
                params.put("cid", cid);
                params.put("order", order);
                params.put("mid", mid);
                String sign = "";
                // With no price range the signed string leaves out both price keys. Otherwise both
                // are sent and signed even if one is 0; for example, begin 50 and end 0 signs
                // begin_price=50 and end_price=0.
                if (beginPrice == 0 && endPrice == 0)
                {
                    sign = SignUtil.buildSign("cid=" + cid +
                            "device_id=" + MainActivity.deviceId +
                            "id=" + id +
                            "mid=" + mid +
                            "order=" + order +
                            "page=" + page +
                            "time=" + time +
                            "token=" + token +
                            "ver=" + MainActivity.deviceKey);
                }
                else
                {
                    params.put("begin_price", beginPrice + "");
                    params.put("end_price", endPrice + "");
                    sign = SignUtil.buildSign("begin_price=" + beginPrice +
                            "cid=" + cid +
                            "device_id=" + MainActivity.deviceId +
                            "end_price=" + endPrice +
                            "id=" + id +
                            "mid=" + mid +
                            "order=" + order +
                            "page=" + page +
                            "time=" + time +
                            "token=" + token +
                            "ver=" + MainActivity.deviceKey);
                }
                params.put("sign", sign);

                apiName = "goods_list";
            }
            else if (type == 2)
            {
                // Starts from an empty RequestParams instead of buildRequestParams, so every field
                // sent comes from the pairs collected below.
                params = new RequestParams();
                String[] queryParams = null;
                try
                {
                    // The extra pairs come from the hosting SortDetailActivity. If context is some
                    // other class, the cast throws and is caught, and only this page's own pairs
                    // are used.
                    SortDetailActivity activity = (SortDetailActivity)context;
                    queryParams = activity.getQueryParams();
                }
                catch (Exception e)
                {
                    queryParams = null;
                }

                ArrayList<String> arrayList = new ArrayList<String>();

                if (queryParams != null && queryParams.length > 0)
                {
                    for (int i = 0; i < queryParams.length; i++)
                    {
                        // 价格不为0时排除原有的价格参数，下面按当前价格重新添加
                        if ((!queryParams[i].contains("begin_price") || beginPrice == 0) &&
                                (!queryParams[i].contains("end_price") || endPrice == 0))
                        {
                            arrayList.add(queryParams[i]);
                        }
                    }
                }

                // A current bound is appended only when nonzero, so a zero bound keeps whatever
                // value the activity's pairs carried.
                if (beginPrice != 0)
                {
                    arrayList.add("begin_price=" + beginPrice);
                }
                if (endPrice != 0)
                {
                    arrayList.add("end_price=" + endPrice);
                }
                String time = CommonUtils.getTimestampSeconds();
                // This page's own fields are appended after the activity's pairs, so a key present
                // in both appears twice in the signed list.
                arrayList.add("device_id=" + MainActivity.deviceId);
                arrayList.add("time=" + time);
                arrayList.add("token=" + token);
                arrayList.add("id=" + id);
                arrayList.add("mid=" + mid);
                arrayList.add("order=" + order);
                arrayList.add("page=" + page);
                arrayList.add("ver=" + MainActivity.deviceKey);

                for (int i = 0; i < arrayList.size(); i++)
                {
                    try
                    {
                        // Each pair is split on '='. A pair with nothing after the '=' gives a
                        // one-element array, the index throws, and the key is sent with an empty
                        // value.
                        params.put(arrayList.get(i).split("=")[0],
                                arrayList.get(i).split("=")[1]);
                    }
                    catch (Exception e)
                    {
                        params.put(arrayList.get(i).split("=")[0], "");
                    }
                }

                // 签名按参数排序后拼接
                queryParams = arrayList.toArray(new String[arrayList.size()]);
                // Sorting the whole pair strings before joining them puts the keys in the same
                // alphabetical order that types 0 and 1 write by hand; for example, cid=3 sorts
                // before device_id=....
                Arrays.sort(queryParams);

                String queryString = "";
                for (int i = 0; i < queryParams.length; i++)
                {
                    queryString += queryParams[i];
                }

                params.put("sign", SignUtil.buildSign(queryString));
                apiName = "goods_list";
            }

            // Both callbacks do nothing once the activity is finishing, and in that case isLoading
            // stays set.
            HttpRequestManager.getInstance(context).post(ApiUrls.getApiUrl(apiName), params,
                    new HttpRequestManager.ResponseCallback()
                    {

                        @Override
                        public void onSuccess(int statusCode, String content)
                        {
                            if (context != null && !((Activity)context).isFinishing())
                            {
                                // Set first to the requested page and increased by one at the end
                                // of this handler; the page-1 check below reads the requested
                                // value.
                                SalesListPage.this.page = page;
                                isLoading = false;
                                loadingLayout.setVisibility(View.GONE);
                                netFailedLayout.setVisibility(View.GONE);
                                listView.setPullLoadEnable(true);
                                boolean noMore = false;

                                // A reply reporting an invalid device id only shows a toast and
                                // leaves the list and paging untouched, apart from the page
                                // counter step at the end.
                                if (content != null && content.contains("invalid device_id"))
                                {
                                    CommonUtils.showToast(context, context.getResources()
                                                                          .getString(R.string
                                                                                             .invalid_device_id));
                                }
                                else if (content != null && content.length() > 0)
                                {
                                    ListNineSalesInfo info =
                                            GsonUtils.fromJson(ListNineSalesInfo.class, content);

                                    if (info != null)
                                    {
                                        // Page 1 replaces the list, and an empty page 1 leaves it
                                        // empty. Later pages append to it.
                                        if (page == 1)
                                        {
                                            // The old rows are cleared and the adapter notified
                                            // before anything is added, so a page-1 reply with no
                                            // items leaves the list empty on screen.
                                            if (salesList != null && salesList.size() > 0)
                                            {
                                                salesList.clear();
                                                groupedSalesList.clear();
                                                adapter.notifyDataSetChanged();
                                            }
                                        }

                                        if (info.getData() != null && info.getData().size() > 0)
                                        {
                                            salesList.addAll(info.getData());
                                            // 更新groupedSalesList并更新adapter
                                            if (salesList.size() < 10)
                                            {
                                                // The hint is shown when the whole list, not only
                                                // this page, holds fewer than 10 items. With pages
                                                // of 10, that happens on a short first page, such as
                                                // 7 items on page 1.
                                                listView.showNoMoreHint("没有更多商品了",
                                                        new EmptyClickListener());
                                            }

                                            if (groupedSalesList != null &&
                                                    groupedSalesList.size() > 0)
                                            {
                                                // The pairs are rebuilt from the full salesList
                                                // rather than appended. A lone item on the last row
                                                // therefore joins its partner when the next page
                                                // arrives.
                                                groupedSalesList.clear();
                                            }
                                            groupedSalesList.addAll(groupIntoPairs(salesList));
                                            adapter.notifyDataSetChanged();
                                        }
                                        else
                                        {
                                            // An empty page 1 disables load-more. An empty later
                                            // page sets noMore, so stopLoadMore is skipped below
                                            // and the no-more hint stays.
                                            if (page == 1)
                                            {
                                                listView.setPullLoadEnable(false);
                                            }
                                            else
                                            {
                                                noMore = true;

                                                listView.showNoMoreHint("没有更多商品了",
                                                        new EmptyClickListener());
                                            }
                                        }
                                    }
                                    else
                                    {
                                        // A body that does not parse disables load-more and keeps
                                        // the items already shown.
                                        listView.setPullLoadEnable(false);
                                    }
                                }
                                else
                                {
                                    // An empty body only shows a toast when items are already
                                    // shown; when there are none, load-more is turned off.
                                    if (salesList != null && salesList.size() != 0)
                                    {
                                        CommonUtils.showToast(context, "好货正在赶来，请稍后来看看哦");
                                    }
                                    else
                                    {
                                        listView.setPullLoadEnable(false);
                                    }
                                }

                                // The empty-view text is picked after every branch above, from the
                                // final size of salesList and the isFilter field.
                                if (salesList != null && salesList.size() != 0)
                                {
                                    noDataView.setVisibility(View.GONE);
                                }
                                else if (isFilter)
                                {
                                    noDataView.setText(context.getResources()
                                                              .getString(R.string.filter_no_result));
                                    noDataView.setVisibility(View.VISIBLE);
                                }
                                else
                                {
                                    noDataView.setText(context.getResources()
                                                              .getString(R.string.net_connect_error));
                                    noDataView.setVisibility(View.VISIBLE);
                                }

                                // A page-1 reply after the first one is a refresh: the header
                                // shows finished, and stopRefresh runs one second later on the
                                // main looper. If posting the delayed stop throws, it stops at
                                // once. The very first page-1 reply skips all of this.
                                if (SalesListPage.this.page == 1)
                                {
                                    if (hasLoaded)
                                    {
                                        listView.showRefreshFinish();

                                        listView.stopLoadMore();

                                        try
                                        {
                                            Handler handler =
                                                    new Handler(context.getMainLooper());
                                            handler.postDelayed(new Runnable()
                                            {

                                                @Override
                                                public void run()
                                                {
                                                    listView.stopRefresh();
                                                }
                                            }, 1000);
                                        }
                                        catch (Exception ex)
                                        {
                                            listView.stopRefresh();
                                        }

                                    }
                                }
                                else
                                {
                                    // A load-more reply stops both indicators, except that
                                    // stopLoadMore is skipped when noMore was set, leaving the
                                    // no-more hint in place.
                                    listView.stopRefresh();
                                    if (!noMore)
                                    {
                                        listView.stopLoadMore();
                                    }
                                }

                                // Turns the requested page into the next page to ask for; for
                                // example, after page 3 is handled, load-more requests page 4.
                                SalesListPage.this.page = SalesListPage.this.page + 1;
                                hasLoaded = true;
                            }
                        }

                        @Override
                        public void onFailure(Throwable error, String content)
                        {
                            // With items already shown, a failure only shows a toast whose text
                            // depends on whether the device has a network. With none shown, the
                            // full-screen failed layout and its reload button appear and load-more
                            // is turned off.
                            if (context != null && !((Activity)context).isFinishing())
                            {
                                isLoading = false;
                                listView.stopRefresh();
                                listView.stopLoadMore();
                                loadingLayout.setVisibility(View.GONE);
                                noDataView.setVisibility(View.GONE);
                                boolean isNetworkAvailable = CommonUtils.isNetworkAvailable(context);
                                if (salesList != null && salesList.size() != 0)
                                {
                                    listView.setPullLoadEnable(true);
                                    netFailedLayout.setVisibility(View.GONE);
                                    if (isNetworkAvailable)
                                    {
                                        CommonUtils.showToast(context, context.getString(R.string.net_connect_error));
                                    }
                                    else
                                    {
                                        CommonUtils.showToast(context, context.getString(R.string.net_connect_failed2pull));
                                    }
                                }
                                else
                                {
                                    listView.setPullLoadEnable(false);
                                    netFailedLayout.setVisibility(View.VISIBLE);
                                }
                            }

                        }

                    });
        }
    }

    /**
     * Inflates the page, binds the views the reply handlers use, and wires every listener. Only
     * the page whose pager equals loadPager starts loading here.
     */
    public View createView(int pager, int loadPager)
    {
        View saleView = LayoutInflater.from(context)
                                      .inflate(R.layout.activity_sale_pager, null);

        listView =
                (PullRefreshListView)saleView.findViewById(R.id.home_sale_content);
        noDataView = (TextView)saleView.findViewById(R.id.home_sale_nodata);
        netFailedLayout =
                (LinearLayout)saleView.findViewById(R.id.home_sale_connect_net_failed);
        reloadButton =
                (Button)saleView.findViewById(R.id.connect_net_failed_reload);
        loadingLayout =
                (LinearLayout)saleView.findViewById(R.id.home_loading_layout);
        backToTopButton =
                (ImageView)saleView.findViewById(R.id.home_sale_top);

        //重新连接
        reloadButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                netFailedLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                // Reload shows the loading layout and asks for page 1 again with the current order
                // and price range.
                loadPage(channel, 1, "10", order, mid, beginPrice, endPrice);
            }
        });

        //返回顶部
        backToTopButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                backToTopButton.setVisibility(View.GONE);
                CommonUtils.scrollToTop(listView);
            }
        });

        // Sets the combined scroll listener; calling attachLoadMore afterwards would replace it.
        attachScrollListener(listView, backToTopButton);

        listView.setHeaderArrowImgStyle(R.drawable.pulltorefresh_down_arrow);
        listView.setRefreshBackground(R.drawable.refresh_header_type_2);

        listView.setAdapter(adapter);
        // Sets a no-more hint with a click handler that does nothing.
        listView.setLoadMoreHint("没有更多商品了", new EmptyClickListener());
        listView.setXListViewListener(new PullRefreshListView.XListViewListener()
        {
            @Override
            public void onRefresh()
            {
                // A pull-down always asks for page 1, and its reply clears the old items before
                // adding new ones.
                loadPage(channel, 1, "10", order, mid, beginPrice, endPrice);
            }

            @Override
            public void onLoadMore()
            {
                // Load-more uses the page field, which the last successful reply left one past the
                // page it received.
                loadPage(channel, page, "10", order, mid, beginPrice, endPrice);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {


            @Override
            public void onItemClick(AdapterView<?> parent, View view, int rowPosition, long rowId)
            {


                // Taps do nothing here in two-row mode. In single mode, a tap while a long-press
                // selection exists only clears that selection; otherwise the tapped item is
                // opened.
                if (singleMode)
                {
                    int selected = ((NineSalesAdapter)adapter).getSelectedPosition();
                    if (selected == -1)
                    {
                        try
                        {
                            // Header rows shift positions, so their count is subtracted. A tap on
                            // a row outside salesList, such as a footer, makes get throw, and the
                            // empty catch below swallows it, so nothing happens.
                            final int position = rowPosition - listView.getHeaderViewsCount();
                            if (salesList != null && salesList.get(position) != null)
                            {
                                final ListNineSalesInfo.NineSalesInfo sales = salesList.get(position);
                                ItemClickHandler.handleNineSalesClick(context, sales, channel,
                                        type, "");

                                // 已绑定账号时，稍后将该商品标记为已访问
                                if (CommonUtils.isAccountBound(settings))
                                {
                                    // On a bound account, the item is marked accessed 2 seconds
                                    // after opening. The item tapped is kept, so a refresh in
                                    // between cannot move the mark to another row.
                                    new Handler().postDelayed(new Runnable()
                                    {
                                        public void run()
                                        {
                                            sales.setAccessed("1");
                                            adapter.notifyDataSetChanged();
                                        }
                                    }, 2000);
                                }
                            }
                        }
                        catch (Exception ex)
                        {
                        }
                    }
                    else
                    {
                        ((NineSalesAdapter)adapter).setSelectedPosition(-1);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int rowPosition, long rowId)
            {
                boolean consumed = false;
                if (singleMode)
                { // 一排
                    // Selects the long-pressed item and returns true, which consumes the gesture
                    // so no item click follows. In two-row mode false is returned.
                    int pos = rowPosition - listView.getHeaderViewsCount();
                    ((NineSalesAdapter)adapter).setSelectedPosition(pos);
                    adapter.notifyDataSetChanged();

                    consumed = true;
                }

                return consumed;
            }
        });

        // Pages whose index differs from loadPager stay empty until refresh or reload triggers
        // their first load.
        if (loadPager == pager)
        {
            loadPage(channel, 1, "10", order, mid, beginPrice, endPrice);
        }

        return saleView;
    }


    /**
     * A click handler that does nothing, passed with the no-more hints so that tapping a hint has
     * no effect.
     */
    public class EmptyClickListener implements View.OnClickListener
    {

        @Override
        public void onClick(View v)
        {
        }
    }
    
    /**
     * Null until createView has run.
     */
    public PullRefreshListView getListView()
    {
        return listView;
    }

    /**
     * 刷新列表数据
     */
    public void refresh(String order, boolean isFilter)
    {
        // On a bound account, the adapter first reloads its accessed-item ids from prefs, so the
        // next redraw shows the latest visited marks.
        if (CommonUtils.isAccountBound(settings))
        {
            if (singleMode)
            {
                ((NineSalesAdapter)adapter).updateAccessedIds(settings);
            }
            else
            {
                ((HomeListAdapter)adapter).updateAccessedIds(settings);
            }
        }

        // Once loaded and not filtering, refresh makes no request and only redraws, and only for a
        // bound account. The isFilter parameter only picks this branch; the field that chooses the
        // empty text keeps its constructor value.
        if (hasLoaded && !isFilter)
        {

            if (CommonUtils.isAccountBound(settings))
                adapter.notifyDataSetChanged();
        }
        else
        {
            // The new order is stored, so later load-more and reload calls use it too.
            this.order = order;

            //列表已经初始化
            if (hasLoaded)
            {
                // For a list already on screen, the pull header is opened to its full height and
                // put into the refreshing state by hand. Before the first load this step is
                // skipped.
                listView.setPullRefreshing(true);
                int tempHeight = listView.getHeadViewHeight();
                listView.setTempHeight(tempHeight);
                listView.getHeadView().setVisibleHeight(tempHeight);
                // 头部进入刷新中状态
                listView.getHeadView().setState(HeaderView.STATE_REFRESHING);
            }

            // Always asks for page 1, so a new order or a filter change replaces the list when the
            // reply arrives.
            loadPage(channel, 1, "10", order, mid, beginPrice, endPrice);
        }
    }
}
