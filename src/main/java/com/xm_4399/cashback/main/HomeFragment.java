/*
 * Builds the home screen: a search bar that opens SearchActivity, and a SalePager feed placed
 * under the other children of the home_content frame. SalePager reports each first page through
 * HomeFeed.HomeFeedCallback: onSuccess hides the network-failure layout and fills the banner, nav
 * and tips header, and onError shows that layout so its reload button can refresh the feed. The
 * header views, the banner and nav lists and singleMode are shared between onCreateView,
 * showHeaders and applyShowStyle. applyShowStyle runs on each resume and whenever the fragment
 * becomes visible again, so a show-style change made on another screen reaches the feed.
 */
package com.xm_4399.cashback.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.fenlatec.devtool.widget.view.CusViewPager;
import com.xm_4399.cashback.R;
import com.xm_4399.cashback.common.DeepLinkRouter;
import com.xm_4399.cashback.common.UserPrefs;
import com.xm_4399.cashback.main.adapter.HomeBannerAdapter;
import com.xm_4399.cashback.main.adapter.HomeNavAdapter;
import com.xm_4399.cashback.main.entity.ListHomeInfo;

import java.util.ArrayList;

/**
 * 首页: the goods feed of SalePager, with the banner, nav and tips headers that each first page
 * brings.
 */
public class HomeFragment extends Fragment {
    private static UserPrefs boundPrefs;
    private SalePager salePager;
    private View netFailedLayout;
    private CusViewPager banner;
    private GridView navGrid;
    private TextView tipsLeft;
    private TextView tipsRight;
    /**
     * showHeaders fills this list and the nav list in place, and the click listeners read them at
     * click time, so a tap maps to the data of the latest first page.
     */
    private final ArrayList<ListHomeInfo.HomeBanner> banners = new ArrayList<ListHomeInfo.HomeBanner>();
    private final ArrayList<ListHomeInfo.HomeNav> navs = new ArrayList<ListHomeInfo.HomeNav>();
    /**
     * The show style the feed was last built with; applyShowStyle compares it with the saved
     * setting to decide whether SalePager must switch modes.
     */
    private boolean singleMode;

    public static void bindPrefs(UserPrefs prefs) {
        boundPrefs = prefs;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Activity activity = getActivity();
        UserPrefs prefs = UserPrefs.getInstance(activity);
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        TextView searchText = (TextView) view.findViewById(R.id.home_search_text);
        searchText.setHint(prefs.getUserSearchText());
        view.findViewById(R.id.home_search_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, SearchActivity.class));
            }
        });
        // Shown by onError, and hidden by a reload click or by the next successful first page.
        netFailedLayout = view.findViewById(R.id.home_net_failed_layout);
        view.findViewById(R.id.connect_net_failed_reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden before the refresh, so a second failure shows it again through onError
                // and a success leaves it hidden.
                netFailedLayout.setVisibility(View.GONE);
                salePager.refresh();
            }
        });
        singleMode = prefs.isSaleShowStyle();
        salePager = new SalePager(activity, "12", 0, "", "0", 0, 0, new HomeFeed.HomeFeedCallback() {
            @Override
            public void onSuccess(Context context, ListHomeInfo.HomeResult result, int page) {
                netFailedLayout.setVisibility(View.GONE);
                // The callback allows a null result; the header then keeps whatever it showed
                // before.
                if (result != null) {
                    showHeaders(inflater, result);
                }
            }

            @Override
            public void onError() {
                netFailedLayout.setVisibility(View.VISIBLE);
            }
        });
        ((FrameLayout) view.findViewById(R.id.home_content)).addView(salePager.createView(), 0);
        return view;
    }

    /** Adds the headers to the list once; later first pages only refresh their data. */
    private void showHeaders(LayoutInflater inflater, ListHomeInfo.HomeResult result) {
        final Activity activity = getActivity();
        // A null banner means the header has not been inflated yet, so it is built and added only
        // once, and later first pages do not stack further headers onto the list.
        if (banner == null) {
            View header = inflater.inflate(R.layout.home_header, null);
            banner = (CusViewPager) header.findViewById(R.id.home_banner);
            navGrid = (GridView) header.findViewById(R.id.home_nav_grid);
            tipsLeft = (TextView) header.findViewById(R.id.home_tips_left);
            tipsRight = (TextView) header.findViewById(R.id.home_tips_right);
            banner.setOnPageClickListener(new CusViewPager.OnPageClickListener() {
                @Override
                public void onPageClick(int index) {
                    DeepLinkRouter.handleUri(activity, banners.get(index).getLink(), "");
                }
            });
            navGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    DeepLinkRouter.handleUri(activity, navs.get(position).getLink(), navs.get(position).getName());
                }
            });
            // This first runs from onSuccess, before the list gets its adapter, which is the order
            // addHeaderView needs on older Android versions.
            salePager.getListView().addHeaderView(header);
        }
        banners.clear();
        if (result.getBanner() != null) {
            banners.addAll(result.getBanner());
        }
        // A page with a null or empty banner list leaves the list empty, so the pager is hidden
        // instead of showing a blank strip.
        banner.setVisibility(banners.isEmpty() ? View.GONE : View.VISIBLE);
        banner.setAutoChangePage(true);
        banner.setAdapter(new HomeBannerAdapter(activity, banners));
        // The indicator is reset to the new banner count, so it does not keep dots from an earlier
        // page.
        banner.resetIndicator(banners.size());
        navs.clear();
        if (result.getNav() != null) {
            navs.addAll(result.getNav());
        }
        // There is one column per nav, so all navs share a single row. For example, 5 navs give 5
        // columns, and an empty list still gives 1 column instead of 0.
        navGrid.setNumColumns(Math.max(1, navs.size()));
        HomeNavAdapter navAdapter = new HomeNavAdapter(activity, navs);
        // -1 matches no position, so no cell on the home nav is drawn as selected.
        navAdapter.setSelected(-1);
        navGrid.setAdapter(navAdapter);
        // When the page has no tips, both texts keep their earlier values.
        if (result.getTips() != null) {
            tipsLeft.setText(result.getTips().getLeft());
            tipsRight.setText(result.getTips().getRight());
        }
    }

    public void reloadFeed() {
        // Before onCreateView has run there is no pager yet, so the call does nothing.
        if (salePager != null) {
            salePager.refresh();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        applyShowStyle();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            applyShowStyle();
        }
    }

    /** Follows the show-style setting (CommodityShowStyle) when it changed since the list was built. */
    private void applyShowStyle() {
        // Returns early while the view is not built or the fragment is detached, because the prefs
        // lookup needs an activity.
        if (salePager == null || getActivity() == null) {
            return;
        }
        UserPrefs prefs = UserPrefs.getInstance(getActivity());
        // switchMode runs only when the setting differs from the mode the list already shows,
        // while applyPrefs runs every time.
        if (prefs.isSaleShowStyle() != singleMode) {
            singleMode = prefs.isSaleShowStyle();
            salePager.switchMode(getActivity(), singleMode);
        }
        salePager.applyPrefs(prefs);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (salePager != null) {
            salePager.clearSelection();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK reloads the feed; a cancelled or failed result leaves the list as it is.
        if (resultCode == Activity.RESULT_OK) {
            reloadFeed();
        }
    }
}
