/*
 * Shows brand sales in a pull-to-refresh list whose header holds a banner pager and a row of
 * channel tiles. onCreateView wires the views and listeners and loads page 1. loadPage posts a
 * signed request for one page. A page 1 response replaces the brand list and rebuilds the header
 * through showHeader, while later pages append to the list. The requesting flag allows one request
 * at a time, and nextPage holds the page that load-more asks for.
 */
package com.xm_4399.cashback.brand;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlatec.devtool.json.GsonUtils;
import com.fenlatec.devtool.widget.view.CusViewPager;
import com.fenlatec.devtool.widget.view.PullRefreshListView;
import com.ta.util.http.RequestParams;
import com.xm_4399.cashback.R;
import com.xm_4399.cashback.brand.adapter.BrandAdapter;
import com.xm_4399.cashback.brand.entity.ListTeMaiInfo;
import com.xm_4399.cashback.common.ApiUrls;
import com.xm_4399.cashback.common.CommonUtils;
import com.xm_4399.cashback.common.DeepLinkRouter;
import com.xm_4399.cashback.common.HttpRequestManager;
import com.xm_4399.cashback.common.ImageLoaderHelper;
import com.xm_4399.cashback.common.SignUtil;
import com.xm_4399.cashback.common.UserPrefs;
import com.xm_4399.cashback.main.MainActivity;
import com.xm_4399.cashback.main.adapter.HomeBannerAdapter;
import com.xm_4399.cashback.main.entity.ListHomeInfo;

import java.util.ArrayList;

/**
 * 品牌: brand sales (ac=brand), page 1 with the banner and channel headers, later pages brands only.
 */
public class BrandFragment extends Fragment {
    private PullRefreshListView brandList;
    private View loadingLayout;
    private View netFailedLayout;
    private CusViewPager banner;
    private LinearLayout channelLayout;
    /**
     * Backing list of the adapter, changed in place and followed by notifyDataSetChanged; it is
     * cleared only when a page 1 response parses.
     */
    private final ArrayList<ListTeMaiInfo.BrandInfo> brands = new ArrayList<ListTeMaiInfo.BrandInfo>();
    /**
     * Backing list of the banner adapter and of banner clicks, refilled only in showHeader
     * together with a new adapter.
     */
    private final ArrayList<ListHomeInfo.HomeBanner> banners = new ArrayList<ListHomeInfo.HomeBanner>();
    private BrandAdapter adapter;
    /**
     * Set while a request is in flight; loadPage returns at once while it is set, so a refresh
     * started during a load-more is dropped, not queued.
     */
    private boolean requesting = false;
    /**
     * Moves to page + 1 only after a page returns at least one brand, so after a failure load-more
     * asks for the same page again.
     */
    private int nextPage = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Activity activity = getActivity();
        View view = inflater.inflate(R.layout.fragment_brand, container, false);
        brandList = (PullRefreshListView) view.findViewById(R.id.brand_list);
        loadingLayout = view.findViewById(R.id.brand_loading_layout);
        netFailedLayout = view.findViewById(R.id.brand_net_failed_layout);
        // The retry button on the error view starts over from page 1.
        view.findViewById(R.id.connect_net_failed_reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                netFailedLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                loadPage(1);
            }
        });
        // The header is added before setAdapter, which older ListView versions require.
        View header = inflater.inflate(R.layout.brand_header, null);
        banner = (CusViewPager) header.findViewById(R.id.brand_banner);
        channelLayout = (LinearLayout) header.findViewById(R.id.brand_channel_layout);
        banner.setOnPageClickListener(new CusViewPager.OnPageClickListener() {
            @Override
            public void onPageClick(int index) {
                // Banner links open with an empty title.
                DeepLinkRouter.handleUri(activity, banners.get(index).getLink(), "");
            }
        });
        brandList.addHeaderView(header);
        adapter = new BrandAdapter(activity, brands);
        brandList.setAdapter(adapter);
        brandList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions count the header rows, so with one header, position 1 is brands index
                // 0; rows outside 0..size-1, such as the header, are ignored.
                int index = position - brandList.getHeaderViewsCount();
                if (index >= 0 && index < brands.size()) {
                    DeepLinkRouter.handleUri(activity, brands.get(index).getLink(), brands.get(index).getTitle());
                }
            }
        });
        brandList.setXListViewListener(new PullRefreshListView.XListViewListener() {
            @Override
            public void onRefresh() {
                loadPage(1);
            }

            @Override
            public void onLoadMore() {
                loadPage(nextPage);
            }
        });
        loadPage(1);
        return view;
    }

    private void loadPage(final int page) {
        if (requesting) {
            return;
        }
        requesting = true;
        UserPrefs prefs = UserPrefs.getInstance(getActivity());
        RequestParams params = CommonUtils.buildRequestParams(getActivity(), false);
        // The sign covers the values sent as params, joined as key=value with no separator in the
        // order device_id, page, time, token, ver; buildRequestParams is called with false so it
        // adds no sign of its own.
        String time = CommonUtils.getTimestampSeconds();
        String token = prefs.getBindUserToken();
        params.put("page", page + "");
        params.put("time", time);
        params.put("token", token);
        params.put("sign", SignUtil.buildSign("device_id=" + MainActivity.deviceId + "page=" + page + "time=" + time
                + "token=" + token + "ver=" + MainActivity.deviceKey));
        HttpRequestManager.getInstance(getActivity()).post(ApiUrls.getApiUrl("brand"), params, new HttpRequestManager.ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, String result) {
                // The flag is cleared before the detached check, so a response that arrives after
                // the fragment has left its activity still unblocks later loads.
                requesting = false;
                if (getActivity() == null) {
                    return;
                }
                loadingLayout.setVisibility(View.GONE);
                ArrayList<ListTeMaiInfo.BrandInfo> pageBrands = null;
                // Page 1 has its own JSON shape with banner, channel and brand parts; later pages
                // carry only the brand list as their result.
                if (page == 1) {
                    ListTeMaiInfo info = GsonUtils.fromJson(ListTeMaiInfo.class, result);
                    if (info != null && info.getResult() != null) {
                        // The old list is cleared only after page 1 parses; if parsing fails, the
                        // shown brands stay and the no-brands branch below runs.
                        brands.clear();
                        showHeader(info.getResult());
                        pageBrands = info.getResult().getBrand();
                    }
                } else {
                    ListTeMaiInfo.TemaiBrandInfo info = GsonUtils.fromJson(ListTeMaiInfo.TemaiBrandInfo.class, result);
                    pageBrands = info == null ? null : info.getResult();
                }
                // Load-more is switched back on for every response before the empty check, so a
                // page 1 refresh that returns brands lifts an earlier markNoMore.
                brandList.setPullLoadEnable(true);
                if (pageBrands != null && pageBrands.size() > 0) {
                    brands.addAll(pageBrands);
                    // For example, page 2 with 20 brands sets nextPage to 3; an empty page leaves
                    // nextPage unchanged.
                    nextPage = page + 1;
                } else {
                    brandList.markNoMore();
                }
                adapter.notifyDataSetChanged();
                CommonUtils.finishRefresh(page, brandList, page == 1);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                requesting = false;
                if (getActivity() == null) {
                    return;
                }
                loadingLayout.setVisibility(View.GONE);
                CommonUtils.finishRefresh(page, brandList, page == 1);
                // The full-screen error view appears only when nothing is shown; otherwise the
                // list stays and a toast reports the failure.
                if (brands.isEmpty()) {
                    netFailedLayout.setVisibility(View.VISIBLE);
                } else {
                    CommonUtils.showToast(getActivity(), getString(R.string.net_connect_failed2pull));
                }
            }
        });
    }

    /**
     * Rebuilds the banner and the channel row from a parsed page 1 result; it runs only from a
     * page 1 success.
     */
    private void showHeader(ListTeMaiInfo.TeMaiInfo info) {
        final Activity activity = getActivity();
        banners.clear();
        if (info.getBanner() != null) {
            banners.addAll(info.getBanner());
        }
        banner.setVisibility(banners.isEmpty() ? View.GONE : View.VISIBLE);
        banner.setAutoChangePage(true);
        // A new adapter and a reset indicator follow each refill, so the page count matches the
        // new banner list.
        banner.setAdapter(new HomeBannerAdapter(activity, banners));
        banner.resetIndicator(banners.size());
        // Old tiles are removed before the null check, so a result without channels leaves the row
        // empty.
        channelLayout.removeAllViews();
        if (info.getChannel() == null) {
            return;
        }
        ImageLoaderHelper loader = new ImageLoaderHelper(activity);
        for (final ListTeMaiInfo.ChannelInfo channel : info.getChannel()) {
            View item = LayoutInflater.from(activity).inflate(R.layout.brand_channel_item, channelLayout, false);
            TextView title = (TextView) item.findViewById(R.id.brand_channel_title);
            TextView desc = (TextView) item.findViewById(R.id.brand_channel_desc);
            title.setText(channel.getTitle());
            desc.setText(channel.getDesc());
            // A missing or malformed colour string makes parseColor throw; if the title colour
            // fails, the desc colour is skipped as well.
            try {
                title.setTextColor(Color.parseColor(channel.getTitle_color()));
                desc.setTextColor(Color.parseColor(channel.getDesc_color()));
            } catch (Exception e) {
                // keeps the layout's colours
            }
            loader.displayImage(channel.getPic(), (ImageView) item.findViewById(R.id.brand_channel_pic), 0);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tile's listener captures its own channel, so a tap opens that tile's
                    // link with its title.
                    DeepLinkRouter.handleUri(activity, channel.getLink(), channel.getTitle());
                }
            });
            channelLayout.addView(item);
        }
    }
}
