/*
 * Shows the signed-in user's growth-value records as a paged, pull-to-refresh list fed by the
 * vip_growth_log API. initViews sets up the list, adapter and listeners, then requests page 1.
 * Pulling down reloads page 1, and reaching the footer requests currentPage. loadRecords sends a
 * signed POST; its callbacks merge returned items into the records list, switch between the
 * loading, empty and network-failure views, and advance currentPage. The requesting flag allows
 * one request at a time, and each callback clears it once past the finishing check.
 */
package com.xm_4399.cashback.mine;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ta.util.http.RequestParams;
import com.xm_4399.cashback.R;
import com.xm_4399.cashback.common.ApiUrls;
import com.xm_4399.cashback.common.BaseTitleActivity;
import com.xm_4399.cashback.common.CommonUtils;
import com.xm_4399.cashback.common.HttpRequestManager;
import com.xm_4399.cashback.common.SignUtil;
import com.xm_4399.cashback.common.UserPrefs;
import com.xm_4399.cashback.main.MainActivity;
import com.xm_4399.cashback.mine.adapter.GrowRecordAdapter;
import com.xm_4399.cashback.mine.entity.GrowRecordInfo;
import com.fenlatec.devtool.json.GsonUtils;
import com.fenlatec.devtool.widget.view.PullRefreshListView;

import java.util.ArrayList;

public class GrowRecordActivity extends BaseTitleActivity implements View.OnClickListener {
    /**
     * Holds this activity, which the callbacks cast back to Activity to check isFinishing before
     * touching views.
     */
    private Context activityContext;
    private UserPrefs settings;
    private boolean requesting = false;         // 该请求是否在请求中
    private boolean pullRefreshing = false;     // 该请求是否是下拉刷新
    private LinearLayout loadingLayout;
    private LinearLayout netFailedLayout;
    private TextView noDataText;
    private PullRefreshListView listView;       // 下拉刷新控件
    private GrowRecordAdapter adapter;          // ListView 数据适配器
    private ArrayList<GrowRecordInfo.GrowInfo> records; // 成长值记录
    private Button reloadButton;
    /**
     * After each successful response this holds the number after the page just answered, so it is
     * the page the next load-more asks for.
     */
    private int currentPage = 1;                // 当前页数

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_growrecord;
    }

    @Override
    protected void initViews() {
        activityContext = this;
        settings = UserPrefs.getInstance(this);
        setPageTitle("成长值记录");
        setTitleClickListener(this);
        listView = (PullRefreshListView) findViewById(R.id.growrecord_list);
        loadingLayout = (LinearLayout) findViewById(R.id.growrecord_loading);
        netFailedLayout = (LinearLayout) findViewById(R.id.growrecord_net_failed);
        reloadButton = (Button) findViewById(R.id.connect_net_failed_reload);
        noDataText = (TextView) findViewById(R.id.growrecord_nodata);
        reloadButton.setOnClickListener(this);

        records = new ArrayList<GrowRecordInfo.GrowInfo>();
        adapter = new GrowRecordAdapter(this, records);
        listView.setAdapter(adapter);
        // The load-more footer starts disabled and is first turned on by a successful response, so
        // it cannot fire before page 1 has arrived.
        listView.setPullLoadEnable(false);
        listView.setRefreshBackground(R.drawable.refresh_header_type_1);
        String loadMoreTip = "近期的记录都看完了哦";
        listView.setLoadMoreHint(loadMoreTip, null);
        listView.setXListViewListener(new PullRefreshListView.XListViewListener() {
            @Override
            public void onRefresh() {
                // Marks the request as a pull-down for finishRefresh; the page 1 response clears
                // and refills the list only if it brings items.
                pullRefreshing = true;
                loadRecords(1);
            }

            @Override
            public void onLoadMore() {
                // currentPage was already advanced after the last success, so this asks for the
                // next page, e.g. 2 right after page 1 loaded.
                loadRecords(currentPage);
            }
        });

        CommonUtils.setLoadMoreListener(listView);
        listView.setHeaderArrowImgStyle(R.drawable.pulltorefresh_down_arrow);

        // The first load runs only after the adapter and both listeners are attached.
        loadRecords(1);
    }

    /**
     * 请求数据
     */
    private void loadRecords(final int page) {
        // The call is dropped entirely while another request is out, so a pull during a load-more,
        // or a second reload tap, does nothing and responses never interleave.
        if (!requesting) {
            requesting = true;
            RequestParams params = CommonUtils.buildRequestParams(activityContext, false);
            params.put("page", page + "");
            String time = CommonUtils.getTimestampSeconds();
            params.put("time", time);
            String token = settings.getBindUserToken();
            params.put("token", token);
            StringBuilder sb = new StringBuilder();
            // The signature input joins key=value pairs with no separators, keys in alphabetical
            // order, using the same page, time and token values put into params; e.g. page 3
            // contributes page=3 between the device_id and time parts.
            sb.append("").append("device_id=").append(MainActivity.deviceId)
                    .append("page=").append(page)
                    .append("time=").append(time)
                    .append("token=").append(token)
                    .append("ver=").append(MainActivity.deviceKey);
            String sign = SignUtil.buildSign(sb.toString());
            params.put("sign", sign);

            HttpRequestManager.getInstance(activityContext).post(ApiUrls.getApiUrl("vip_growth_log"),
                    params, new HttpRequestManager.ResponseCallback() {
                        @Override
                        public void onSuccess(int statusCode, String responseString) {
                            // The reply can arrive after the user has left; once the activity is
                            // finishing, no view or field is touched.
                            if (activityContext == null || ((Activity) activityContext).isFinishing()) {
                                return;
                            }

                            // Set to the page just answered so finishRefresh sees it, then
                            // incremented at the end; a page 1 reply leaves currentPage at 2.
                            currentPage = page;
                            requesting = false;
                            // Re-enabled on every success; the branches below turn it off again
                            // when there is nothing more to load.
                            listView.setPullLoadEnable(true);
                            loadingLayout.setVisibility(View.GONE);
                            noDataText.setVisibility(View.GONE);
                            CommonUtils.setCompoundDrawable(activityContext, noDataText, R.drawable.growrecord_nodata,
                                    100, 107, 10);

                            // A device-id rejection only shows a toast; the records and empty text
                            // are left as the lines above set them.
                            if (responseString != null && responseString.contains("invalid device_id")) {
                                String notice = activityContext.getResources().getString(R.string.invalid_device_id);
                                CommonUtils.showToast(activityContext, notice);
                            } else if (responseString != null && responseString.length() > 0) {
                                // A null parse result falls through to the same handling as an
                                // empty body.
                                GrowRecordInfo growRecordInfo = GsonUtils.fromJson(GrowRecordInfo.class, responseString);
                                if (growRecordInfo != null) {
                                    if ("200".equals(growRecordInfo.getCode())) {
                                        ArrayList<GrowRecordInfo.GrowInfo> reqRecords = growRecordInfo.getResult();
                                        if (reqRecords != null && reqRecords.size() > 0) {
                                            // 添加数据
                                            if (page == 1 && records != null && records.size() > 0) {
                                                records.clear();
                                            }
                                            records.addAll(reqRecords);
                                            // Counts the whole list, not this page: 7 items from
                                            // page 1 turn load-more off, while 10 from page 1
                                            // leave it on even if page 2 later adds 3.
                                            if (records.size() < 10) {
                                                listView.setPullLoadEnable(false);
                                            }
                                        } else {
                                            // No items on this page: with rows already shown, the
                                            // footer shows the no-more hint; with none, the empty
                                            // text appears instead.
                                            if (records != null && records.size() != 0) {
                                                String loadMoreTip = "近期的记录都看完了哦";
                                                listView.showNoMoreHint(loadMoreTip, null);
                                            } else {
                                                listView.setPullLoadEnable(false);
                                                noDataText.setText("暂时没有成长值记录");
                                                noDataText.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    } else {
                                        // A code other than 200 is handled exactly like an empty
                                        // result.
                                        if (records != null && records.size() > 0) {
                                            String loadMoreTip = "近期的记录都看完了哦";
                                            listView.showNoMoreHint(loadMoreTip, null);
                                        } else {
                                            listView.setPullLoadEnable(false);
                                            noDataText.setText("暂时没有成长值记录");
                                            noDataText.setVisibility(View.VISIBLE);
                                        }
                                    }
                                } else {
                                    if (records != null && records.size() != 0) {
                                        String loadMoreTip = "近期的记录都看完了哦";
                                        listView.showNoMoreHint(loadMoreTip, null);
                                    } else {
                                        listView.setPullLoadEnable(false);
                                        noDataText.setText("暂时没有成长值记录");
                                        noDataText.setVisibility(View.VISIBLE);
                                    }
                                }
                            } else {
                                if (records != null && records.size() != 0) {
                                    String loadMoreTip = "近期的记录都看完了哦";
                                    listView.showNoMoreHint(loadMoreTip, null);
                                } else {
                                    listView.setPullLoadEnable(false);
                                    noDataText.setText("暂时没有成长值记录");
                                    noDataText.setVisibility(View.VISIBLE);
                                }
                            }

                            // Runs for every outcome, so any change made to records above is
                            // redrawn.
                            adapter.notifyDataSetChanged();
                            CommonUtils.finishRefresh(currentPage, listView, pullRefreshing);
                            // Advances even when nothing new arrived, so the next load-more asks
                            // for the page after this one.
                            currentPage++;
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            if (activityContext == null || ((Activity) activityContext).isFinishing()) {
                                return;
                            }

                            // currentPage is not changed on failure, so the next load-more retries
                            // the same page.
                            loadingLayout.setVisibility(View.GONE);
                            requesting = false;
                            listView.stopRefresh();
                            listView.stopLoadMore();
                            noDataText.setVisibility(View.GONE);

                            // With rows already on screen the list is kept and only a toast is
                            // shown: a page 1 failure while the network is up gets the
                            // connection-error text, and anything else gets the pull-again text.
                            if (records != null && records.size() > 0) {
                                listView.setPullLoadEnable(true);
                                if (CommonUtils.isNetworkAvailable(activityContext) && page == 1) {
                                    CommonUtils.showToast(activityContext,
                                            activityContext.getString(R.string.net_connect_error));
                                } else {
                                    CommonUtils.showToast(activityContext,
                                            activityContext.getString(R.string.net_connect_failed2pull));
                                }
                            } else {
                                // With nothing to show, the full-screen failure layout replaces
                                // the list; its reload button brings the user back through onClick
                                // to loadRecords(1).
                                listView.setPullLoadEnable(false);
                                netFailedLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.connect_net_failed_reload:
                // Swaps the failure layout for the loading one before reloading page 1.
                netFailedLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                loadRecords(1);
                break;
            // Title taps arrive here because initViews registered this activity with
            // setTitleClickListener.
            case R.id.nav_title:
                CommonUtils.scrollToTop(listView);
                break;
            default:
                break;
        }
    }
}
