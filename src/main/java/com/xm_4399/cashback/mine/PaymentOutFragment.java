/*
 * Shows a paged list of spending records, requested from the "account" endpoint with flag "minus"
 * and date "1", with pull-to-refresh and load-more. onCreateView inflates the same layout as the
 * income fragment, builds the adapter over the shared backing list, wires the listeners and
 * requests page 1. loadPayments signs and posts the request; the callbacks merge rows, toggle the
 * no-data text and the footer, and track the next page in pageIndex. The loading flag allows only
 * one request at a time, load-more stops after five pages, and the showTextOrHide helper is
 * borrowed from PaymentInFragment.
 */
package com.xm_4399.cashback.mine;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ta.util.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.xm_4399.cashback.R;
import com.xm_4399.cashback.common.ApiUrls;
import com.xm_4399.cashback.common.CommonUtils;
import com.xm_4399.cashback.common.HttpRequestManager;
import com.xm_4399.cashback.common.SignUtil;
import com.xm_4399.cashback.common.UserPrefs;
import com.xm_4399.cashback.main.MainActivity;
import com.xm_4399.cashback.main.SalesListPage;
import com.xm_4399.cashback.mine.adapter.PaymentOutAdapter;
import com.xm_4399.cashback.mine.entity.ArrPaymentOutInfo;
import com.xm_4399.cashback.mine.entity.ArrPaymentOutInfo.PayMentOutInfo;
import com.fenlatec.devtool.json.GsonUtils;
import com.fenlatec.devtool.widget.view.PullRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class PaymentOutFragment extends Fragment {
    private TextView noDataView;
    private PullRefreshListView listView;
    /**
     * Shared with the adapter, so mutating this list and then calling notifyDataSetChanged redraws
     * the rows.
     */
    private List<PayMentOutInfo> payments;
    private PaymentOutAdapter adapter;
    private LinearLayout loadingLayout;

    /**
     * True from sending a request until a callback clears it; loadPayments returns at once while
     * it is set.
     */
    private boolean loading = false;
    /**
     * Turned on by pull-to-refresh and passed to CommonUtils.finishRefresh after each handled
     * reply.
     */
    private boolean refreshing = false;
    /**
     * Holds the next page to request. It starts at 1, and a successful page 4 reply leaves it at
     * 5.
     */
    private int pageIndex = 1;
    
    private void initListView() {
    	listView.setHeaderArrowImgStyle(R.drawable.pulltorefresh_down_arrow);
    	listView.setRefreshBackground(R.drawable.refresh_header_type_1);
    	listView.setAdapter(adapter);
        listView.setLoadMoreHint("近期的记录都看完了哦", null);
        SalesListPage.attachLoadMore(listView);
        listView.setXListViewListener(new PullRefreshListView.XListViewListener() {
            @Override
            public void onRefresh() {
                listView.setLoadMoreHint("近期的记录都看完了哦", null);
                refreshing = true;
                // A refresh asks for page 1, whose reply clears the current rows before adding the
                // new ones.
                loadPayments(1);
            }

            @Override
            public void onLoadMore() {
                // After page 5 succeeds, pageIndex is 6, so load-more stops with the no-more hint
                // and sends no request.
                if (pageIndex > 5) {
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    listView.showNoMoreHint("近期的记录都看完了哦", null);
                } else {
                    loadPayments(pageIndex);
                }
            }
        });
    }
    

    /**
     * Unlike the income version, this takes no date argument, because it always sends date "1".
     */
    private void loadPayments(final int page) {
        if (loading) {
            return;
        }
        loading = true;

        RequestParams param = CommonUtils.buildRequestParams(getActivity(), false);
        param.put("flag", "minus");
        // The sign string below repeats this value as "date=1", so the two must change together.
        param.put("date", "1");
        param.put("page", "" + page);

        String time = CommonUtils.getTimestampSeconds();
        param.put("time", time);
        String token = UserPrefs.getInstance(getActivity())
                .getBindUserToken();
        param.put("token", token);

        // Keys are concatenated in alphabetical order with no separators, and each value must
        // equal the one put into param. Page 2, for example, contributes "page=2" between
        // "flag=minus" and "time=".
        String sign = SignUtil.buildSign("date=" + "1" + "device_id=" + MainActivity.deviceId + "flag=" + "minus"
                + "page=" + page + "time=" + time + "token=" + token + "ver=" + MainActivity.deviceKey);

        param.put("sign", sign);

        HttpRequestManager.getInstance(getActivity()).post(
                ApiUrls.getApiUrl("account"), param, new HttpRequestManager.ResponseCallback() {
                    @Override
                    public void onSuccess(int statusCode, String response) {
                        // Guards against a reply that arrives after the host activity has gone,
                        // before any view is touched.
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        // Set to the requested page so the page-1 tests below apply to this reply;
                        // it is bumped at the end.
                        pageIndex = page;
                        loading = false;
                        loadingLayout.setVisibility(View.GONE);
                        // Load-more is turned on here and turned off again below only when no
                        // further page is expected.
                        listView.setPullLoadEnable(true);
                        PaymentInFragment.showTextOrHide(noDataView, false, "");
                        // The invalid-device reply only triggers a toast; the list and pageIndex
                        // are left as they were.
                        if (response != null && response.contains("invalid device_id")) {
                            CommonUtils.showToast(getActivity(), getString(R.string.invalid_device_id));
                        } else if (response != null) {
                            ArrPaymentOutInfo result = GsonUtils.fromJson(ArrPaymentOutInfo.class, response);
                            if (result != null) {
                                // A page-1 reply replaces whatever was shown, which is how a
                                // refresh drops stale rows.
                                if (pageIndex == 1 && payments != null && payments.size() > 0) {
                                    payments.clear();
                                    adapter.notifyDataSetChanged();
                                }
                                if (result.getData() != null && result.getData().size() > 0) {
                                    payments.addAll(result.getData());
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                    // Fewer than 10 rows ends the list. Page 1 disables load-more;
                                    // a later page, such as 7 rows on page 2, shows the no-more
                                    // hint.
                                    if (result.getData().size() < 10) {
                                        if (pageIndex == 1) {
                                            listView.setPullLoadEnable(false);
                                        } else {
                                            listView.setLoadMoreHint("近期的记录都看完了哦", null);
                                            listView.showNoMoreHint("近期的记录都看完了哦", null);
                                        }
                                    }
                                } else {
                                    // An empty first page shows "no records"; an empty later page
                                    // only marks the end of the list.
                                    if (pageIndex == 1) {
                                        listView.setPullLoadEnable(false);
                                        PaymentInFragment.showTextOrHide(noDataView, true, "当前无记录");
                                    } else {
                                        listView.markNoMore();
                                    }
                                }
                            } else {
                                // Unparseable body: the no-data text appears only while the list
                                // is empty, and the no-more hint is shown in every case.
                                if (payments != null && payments.size() == 0) {
                                    listView.setPullLoadEnable(false);
                                    PaymentInFragment.showTextOrHide(noDataView, true, "当前无记录");
                                }
                                listView.setLoadMoreHint("近期的记录都看完了哦", null);
                                listView.showNoMoreHint("近期的记录都看完了哦", null);
                            }
                        } else {
                            if (payments == null || payments.size() == 0) {
                                listView.setPullLoadEnable(false);
                            } else {
                            	// The resource lookup is reached through getActivity() and is
                            	// guarded by isAdded(), so no string is fetched while the fragment
                            	// is detached.
                            	if (isAdded() && getActivity() != null) {
                            		CommonUtils.showToast(getActivity(),
                                    getActivity().getResources().getString(R.string.net_connect_error));
                            	}
                                
                            }
                        }

                        CommonUtils.finishRefresh(pageIndex, listView, refreshing);
                        // Nothing was loaded for a missing body or the invalid-device reply.
                        if (response != null && !response.contains("invalid device_id")) {
                            // Runs for empty and unparseable pages too, but not after a missing
                            // body or the invalid-device reply.
                            pageIndex++;
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        if (getActivity() == null || getActivity().isFinishing()) {
                            return;
                        }
                        loading = false;
                        loadingLayout.setVisibility(View.GONE);
                        listView.stopRefresh();
                        listView.stopLoadMore();
                        
                        if (payments == null || payments.size() == 0) {
                            // getResources-based lookups throw when the fragment is not attached,
                            // so both messages in this handler are guarded by isAdded().
                            if (isAdded()) {
                            	PaymentInFragment.showTextOrHide(noDataView, true, getActivity().getResources()
                                        .getString(R.string.net_connect_failed2pull));
                            }
                            
                            listView.setPullLoadEnable(false);
                        } else {
                            // Fewer than 10 rows on screen means only a partial first page was
                            // received, so load-more stays off; a full page or more re-enables it.
                            if (payments != null
                                    && payments.size() < 10) {
                                listView.setPullLoadEnable(false);
                            } else {
                                listView.setPullLoadEnable(true);
                            }
                            PaymentInFragment.showTextOrHide(noDataView, false, "");
                            if (isAdded()) {
                            	CommonUtils.showToast(getActivity(),
                                        getResources().getString(R.string.net_connect_failed));
                            }
                        }
                    }
                });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reuses the income layout, which is why the list id here is payment_in_list.
        View rootView = inflater.inflate(R.layout.paymentinfragment, container,
                false);
        noDataView = (TextView) rootView.findViewById(R.id.payment_nodata);
        listView = (PullRefreshListView) rootView.findViewById(R.id.payment_in_list);
        loadingLayout = (LinearLayout) rootView
                .findViewById(R.id.payment_loading_layout);
        payments = new ArrayList<PayMentOutInfo>();
        adapter = new PaymentOutAdapter(getActivity(), payments);

        initListView();
        // Initial request for page 1; its reply, success or failure, hides loadingLayout.
        loadPayments(1);
        return rootView;
    }

	@Override
    public void onPause() {
        super.onPause();
        // Ends the page view that onResume starts, keyed by this class's name.
        MobclickAgent.onPageEnd(getClass().getName());
    }
    
	
	@Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getName());
    }
}
