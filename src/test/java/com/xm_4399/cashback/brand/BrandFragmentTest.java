/*
 * End-to-end Robolectric test of the brand tab against the server that TestServer starts: it opens
 * MainActivity, switches to the brand tab and idles the main looper until server pages fill the
 * list. It then pages with footer clicks until the footer shows the no-more hint, and checks that
 * a brand row click starts SortDetailActivity with that brand's goods parameters.
 */
package com.xm_4399.cashback.brand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlatec.devtool.widget.view.PullRefreshListView;
import com.xm_4399.cashback.R;
import com.xm_4399.cashback.TestServer;
import com.xm_4399.cashback.main.MainActivity;
import com.xm_4399.cashback.main.action.SortDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** G4: the Brand tab (BrandFragment, action `brand`). */
@RunWith(RobolectricTestRunner.class)
public class BrandFragmentTest {

    /**
     * The list wraps its adapter to add header and footer views, so brands are counted on the
     * wrapped adapter, not with list.getCount().
     */
    private static int brands(PullRefreshListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** Brand tab: banner and channel headers with the first brands; paging ends with "no more"; a brand opens its link. */
    @Test
    public void brandTabPagesBrandsAndRoutesClicks() {
        // Started before MainActivity so the app's very first requests already reach the test
        // server.
        TestServer.start();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.tab_rb_brand).performClick();
        // Runs the tab switch's queued work so the brand list exists before it is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        PullRefreshListView list = main.get().findViewById(R.id.brand_list);
        // The first page must bring 10 brands, along with 3 channel views and a visible banner in
        // the headers.
        TestServer.waitFor(() -> brands(list) == 10);
        assertEquals(3, ((LinearLayout) main.get().findViewById(R.id.brand_channel_layout)).getChildCount());
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.brand_banner).getVisibility());
        list.getmFooterView().performClick();
        // The second page brings 4 more brands, 14 in all; the third click must end in the no-more
        // hint, no click listener on the footer and no extra brands.
        TestServer.waitFor(() -> brands(list) == 14);
        list.getmFooterView().performClick();
        TestServer.waitFor(() -> "没有更多数据".equals(footerHint(list)));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("没有更多数据", footerHint(list));
        assertFalse(list.getmFooterView().hasOnClickListeners());
        assertEquals(14, brands(list));
        // Positions count header views first, so this clicks the second brand; its intent must
        // carry cid=50000 as extra_home_goods_params.
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
        Intent next = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SortDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("cid=50000", next.getStringExtra("extra_home_goods_params"));
        // Tears the activity down so it does not outlive the test.
        main.pause().stop().destroy();
    }

    private static String footerHint(PullRefreshListView list) {
        return ((TextView) list.getmFooterView().findViewById(R.id.xlistview_footer_hint_textview)).getText().toString();
    }
}
