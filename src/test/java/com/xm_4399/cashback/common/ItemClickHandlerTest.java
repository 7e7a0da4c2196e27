/*
 * Checks ItemClickHandler.handleNineSalesClick, both through taps on the home list and through
 * direct calls with items parsed from short JSON. The tests cover which opener each open_bc value
 * picks and the fallbacks when an item has no id. They also cover the login gate that keeps an
 * item's reward in the static pendingReward field. Opened ids are kept in UserPrefs as a comma
 * list, and the server records the clicks for each device. pendingReward and AlibcTrade's last
 * page are static, so each assertion reads them right after the call that set them.
 */
package com.xm_4399.cashback.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.page.AlibcDetailPage;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.fenlatec.devtool.json.GsonUtils;
import com.fenlatec.devtool.widget.view.PullRefreshListView;
import com.xm_4399.cashback.R;
import com.xm_4399.cashback.TestServer;
import com.xm_4399.cashback.main.MainActivity;
import com.xm_4399.cashback.main.action.NineDetailActivity;
import com.xm_4399.cashback.main.action.ShakeActivity;
import com.xm_4399.cashback.main.entity.ListNineSalesInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** G2: a goods tap goes through ItemClickHandler: `click_item`, then the opener the item asks for. */
@RunWith(RobolectricTestRunner.class)
public class ItemClickHandlerTest {

    private static ListNineSalesInfo.NineSalesInfo sale(String json) {
        return GsonUtils.fromJson(ListNineSalesInfo.NineSalesInfo.class, json);
    }

    /** Home list taps: the server records the clicks; open_bc "0" opens NineDetailActivity, "1" the Baichuan detail. */
    @Test
    public void homeTapReportsClickAndOpensDetail() {
        TestServer.start();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        PullRefreshListView list = main.get().findViewById(R.id.home_sale_content);
        // Waiting for more than ten rows makes sure the positions tapped below exist.
        TestServer.waitFor(() -> list.getAdapter() != null && list.getCount() > 10);
        // Positions count the header views, so data index 3 is at h + 3.
        int h = list.getHeaderViewsCount();
        list.performItemClick(null, h + 3, 0); // 100104: open_bc "0", pay_gai "1"
        Intent detail = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(NineDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("100104", detail.getStringExtra("ninedetail_id"));
        assertEquals("15.80", detail.getStringExtra("ninedetail_price"));
        assertEquals("1", detail.getStringExtra("ninedetail_pay_gai"));
        assertEquals("http://www.cashback.example/item/detail.html?id=100104", detail.getStringExtra("ninedetail_url"));
        list.performItemClick(null, h + 1, 0); // 100102: open_bc "1"
        // open_bc "1" goes to the trade detail page for the same id, using pid YOUR_PID_1.
        assertEquals("100102", ((AlibcDetailPage) AlibcTrade.lastPage).itemId);
        assertEquals("YOUR_PID_1", AlibcTrade.lastTaokeParams.pid);
        // Clicks reach the server asynchronously, so the test polls until this device's user lists
        // 100102, then checks 100104 as well.
        TestServer.waitFor(() -> TestServer.start().api().userByDevice(MainActivity.deviceId) != null
                && TestServer.start().api().userByDevice(MainActivity.deviceId).clicked.contains("100102"));
        assertTrue(TestServer.start().api().userByDevice(MainActivity.deviceId).clicked.contains("100104"));
        // Takes the activity through teardown so it does not outlive the test.
        main.pause().stop().destroy();
    }

    /** The reward waits for a logged-out user only; a bound user's opened ids are recorded instead. */
    @Test
    public void loginGateKeepsRewardForLoggedOutUserOnly() {
        TestServer.start();
        Activity a = Robolectric.setupActivity(Activity.class);
        UserPrefs prefs = UserPrefs.getInstance(a);
        String item = "{item_id:'7',item_name:'x',item_price:'9.9',reward:'99',open_bc:'1',auction_iid:'77'}";
        prefs.setUserId("0");
        prefs.setBindUserToken("");
        // User id 0 with no bind token is logged out, so the reward 99 is kept in pendingReward
        // and no opened id is stored.
        ItemClickHandler.handleNineSalesClick(a, sale(item), "12", -1, "");
        assertEquals("99", ItemClickHandler.pendingReward);
        assertEquals("", prefs.getUserClickGoodsIds());
        prefs.setBindUserToken("t1");
        // With a bind token, the same click clears pendingReward.
        ItemClickHandler.handleNineSalesClick(a, sale(item), "12", -1, "");
        assertEquals("", ItemClickHandler.pendingReward);
        ItemClickHandler.handleNineSalesClick(a, sale(item.replace("'7'", "'71'")), "12", -1, "");
        // Opening 7 again does not add it twice, so the list stays 7,71.
        ItemClickHandler.handleNineSalesClick(a, sale(item), "12", -1, "");
        assertEquals("7,71", prefs.getUserClickGoodsIds());
        // A nonzero user id without a bind token also leaves nothing pending.
        prefs.setUserId("5");
        prefs.setBindUserToken("");
        ItemClickHandler.handleNineSalesClick(a, sale(item), "12", -1, "");
        assertEquals("", ItemClickHandler.pendingReward);
    }

    /** open_bc "3" opens click_url, a missing item_id falls back to auction_iid, no id at all only warns, a non-item follows its link. */
    @Test
    public void itemKindPicksTheOpener() {
        TestServer.start();
        Activity a = Robolectric.setupActivity(Activity.class);
        // open_bc "3" opens click_url as a page.
        ItemClickHandler.handleNineSalesClick(a, sale("{item_id:'8',item_price:'5',open_bc:'3',click_url:'http://s.example/p'}"), "12", -1, "");
        assertEquals("http://s.example/p", ((AlibcPage) AlibcTrade.lastPage).url);
        // item_id '0' counts as missing, so auction_iid 88 is used; this call, with open_bc 2 and
        // 1 as its fourth argument, gets the second pid.
        ItemClickHandler.handleNineSalesClick(a, sale("{item_id:'0',item_name:'y',open_bc:'2',auction_iid:'88'}"), "12", 1, "");
        assertEquals("88", ((AlibcDetailPage) AlibcTrade.lastPage).itemId);
        assertEquals("YOUR_PID_2", AlibcTrade.lastTaokeParams.pid);
        // The show count is taken first to prove that the next call opens nothing.
        int shown = AlibcTrade.showCount;
        // Set beforehand so the no-id path can be seen clearing it.
        ItemClickHandler.pendingReward = "5";
        ItemClickHandler.handleNineSalesClick(a, sale("{item_id:'',item_name:'z',open_bc:'1',auction_iid:''}"), "12", -1, "");
        assertEquals(shown, AlibcTrade.showCount);
        assertEquals("", ItemClickHandler.pendingReward);
        // The warning toast is posted, so the looper has to run before it can be read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("该件宝贝无法打开，请反馈给小8，有机会获得奖励。", ShadowToast.getTextOfLatestToast());
        // An entry with no id and a byby click_url follows that link through the router, here to
        // the shake screen.
        ItemClickHandler.handleNineSalesClick(a, sale("{item_price:'0',open_bc:'1',click_url:'byby://activity/shake/'}"), "12", -1, "");
        assertEquals(ShakeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
