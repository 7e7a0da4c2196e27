/*
 * Robolectric checks of PaymentDetailActivity, whose two tabs list income and expense rows loaded
 * from TestServer in pages. The user helper logs in a fresh account, then puts income and expense
 * rows straight into that account's server-side lists, so each test controls how many rows the
 * server returns. Rows are counted through the wrapped adapter behind the list's
 * HeaderViewListAdapter, so header and footer views are left out. MineSteps.reset runs after every
 * test.
 */
package com.xm_4399.cashback.mine;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import com.fenlatec.devtool.widget.view.PullRefreshListView;
import com.xm_4399.cashback.R;
import com.xm_4399.cashback.TestServer;
import com.xm_4399.cashback.common.UserPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import stubserver.Api;

@RunWith(RobolectricTestRunner.class)
public class PaymentDetailActivityTest {

    @After
    public void tearDown() {
        MineSteps.reset();
    }

    /** A new logged-in user whose server account holds `in` extra income rows and `out` draws. */
    private static void user(int in, int out) {
        MineSteps.loginFresh();
        // The server-side user is found by the token the login just saved, so the rows added below
        // belong to the account that is logged in.
        Api.User u = TestServer.start().api().userByToken(UserPrefs.getInstance(RuntimeEnvironment.getApplication()).getBindUserToken());
        // Times are in seconds, and each row is one second older than the one before it, so row 0
        // is the newest.
        long now = System.currentTimeMillis() / 1000;
        for (int i = 0; i < in; i++) {
            Map<String, Object> row = new HashMap<>();
            row.put("create_at", "" + (now - i));
            // Amounts and balances grow with i: row 0 changes by 1 and has balance 11, row 1
            // changes by 2 and has balance 12, and so on.
            row.put("jifenbao_chg", "" + (i + 1));
            row.put("reason", "返利" + i);
            row.put("type", "3");
            row.put("user_jifenbao", "" + (i + 11));
            u.income.add(row);
        }
        for (int i = 0; i < out; i++) {
            Map<String, Object> row = new HashMap<>();
            row.put("create_at", "" + (now - i));
            row.put("jifenbao", "" + (100 + i));
            row.put("reason", "ab***");
            // The status cycles 0, 1, 2, so three draws get three different statuses.
            row.put("status", "" + (i % 3));
            u.expense.add(row);
        }
    }

    /**
     * Both tabs use the same list id, payment_in_list, so the lookup starts from the tab's own
     * container to tell them apart.
     */
    private static PullRefreshListView list(PaymentDetailActivity page, int tab) {
        return (PullRefreshListView) page.findViewById(tab).findViewById(R.id.payment_in_list);
    }

    private static int rows(PullRefreshListView list) {
        // getCount on the wrapped adapter counts data rows only; it throws if the list's adapter
        // is not a HeaderViewListAdapter.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    private static void loadMore(PullRefreshListView list, int expected) {
        // loadMore asks for the next page directly, without any scroll or footer click.
        list.loadMore();
        TestServer.waitFor(() -> rows(list) == expected);
    }

    /** M6: income (`account` plus) and expense (`account` minus) tabs, income paged 10 at a time. */
    @Test
    public void incomeAndExpenseTabsArePaged() {
        // After 14 extra income rows the expected total reaches 15 once the second page is in, one
        // more than were added, so the fresh account already holds one income row on the server.
        user(14, 3);
        PaymentDetailActivity page = Robolectric.buildActivity(PaymentDetailActivity.class).setup().get();
        TabHost tabs = (TabHost) page.findViewById(android.R.id.tabhost);
        assertEquals(0, tabs.getCurrentTab());
        PullRefreshListView in = list(page, R.id.tab1);
        TestServer.waitFor(() -> rows(in) == 10);
        loadMore(in, 15);
        PullRefreshListView out = list(page, R.id.tab2);
        // The expense tab loads in parallel with the income tab, and all three draws fit on its
        // first page.
        TestServer.waitFor(() -> rows(out) == 3);
        tabs.setCurrentTab(1);
        // Position 3 is counted on the header-wrapping adapter, so header views are part of the
        // index. The name shows the reason inside full-width brackets after 提现.
        TextView name = (TextView) out.getAdapter().getView(3, null, out).findViewById(R.id.payment_name);
        assertEquals("提现（ab***）", name.getText().toString());
    }

    /** At most 5 pages: after 50 rows a further load-more sends nothing. */
    @Test
    public void noMoreThanFivePages() {
        // 70 rows would fill seven pages, so the server could always answer another request.
        user(70, 0);
        PaymentDetailActivity page = Robolectric.buildActivity(PaymentDetailActivity.class).setup().get();
        PullRefreshListView in = list(page, R.id.tab1);
        TestServer.waitFor(() -> rows(in) == 10);
        // Each round adds one page of 10, going from 20 up to 50.
        for (int n = 20; n <= 50; n += 10) {
            loadMore(in, n);
        }
        in.loadMore();
        // Nothing arrives to wait for, so this only lets 1.5 s pass before the count is checked;
        // it is still 50.
        long end = System.currentTimeMillis() + 1500;
        TestServer.waitFor(() -> System.currentTimeMillis() > end);
        assertEquals(50, rows(in));
    }

    /** A pull-down refresh that comes back empty leaves no rows and shows the no-records hint, on both tabs. */
    @Test
    public void refreshThatComesBackEmptyShowsTheNoRecordsHint() throws Exception {
        user(3, 2);
        PaymentDetailActivity page = Robolectric.buildActivity(PaymentDetailActivity.class).setup().get();
        PullRefreshListView in = list(page, R.id.tab1), out = list(page, R.id.tab2);
        // Both tabs must have loaded before the server lists are emptied, or the first load itself
        // would return nothing.
        TestServer.waitFor(() -> rows(in) > 0 && rows(out) == 2);
        Api.User u = TestServer.start().api().userByToken(UserPrefs.getInstance(RuntimeEnvironment.getApplication()).getBindUserToken());
        u.income.clear();
        u.expense.clear();
        // The refresh listener is private in PullRefreshListView, so it is read by reflection and
        // called directly, in place of a pull gesture.
        java.lang.reflect.Field listener = PullRefreshListView.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        for (PullRefreshListView l : new PullRefreshListView[] {in, out}) {
            ((PullRefreshListView.XListViewListener) listener.get(l)).onRefresh();
            // The no-data hint is a sibling of the list inside the same parent, so it is looked up
            // from there.
            TestServer.waitFor(() -> ((View) l.getParent()).findViewById(R.id.payment_nodata).getVisibility() == View.VISIBLE);
            assertEquals(0, rows(l));
        }
    }
}
