package com.xm_4399.cashback.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.page.AlibcDetailPage;
import com.alibaba.baichuan.android.trade.page.AlibcMyCartsPage;
import com.alibaba.baichuan.android.trade.page.AlibcPage;
import com.bayuanbyy.DevInit;
import com.bb.dd.BeiduoPlatform;
import com.xm_4399.cashback.TestServer;
import com.xm_4399.cashback.codescan.MipcaActivityCapture;
import com.xm_4399.cashback.main.MainActivity;
import com.xm_4399.cashback.main.action.ActivityFeedbackActivity;
import com.xm_4399.cashback.main.action.AnswerActivity;
import com.xm_4399.cashback.main.action.EarnJifenActivity;
import com.xm_4399.cashback.main.action.LotteryActivity;
import com.xm_4399.cashback.main.action.NoviceTaskActivity;
import com.xm_4399.cashback.main.action.ShakeActivity;
import com.xm_4399.cashback.main.action.SortDetailActivity;
import com.xm_4399.cashback.mine.BindPhoneActivity;
import com.xm_4399.cashback.mine.CenterMsgActivity;
import com.xm_4399.cashback.mine.ShareFriendActivity;
import com.xm_4399.cashback.mine.login.BindUserActivity;
import com.xm_4399.cashback.mine.login.TaoAuthorizeActivity;
import com.xm_4399.cashback.wxapi.WXEntryActivity;

import cn.dow.android.DOW;
import grd.lks.oew.os.OffersManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkRouterTest {

    private Activity host;
    private UserPrefs prefs;

    @Before
    public void setUp() {
        TestServer.start();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        prefs = UserPrefs.getInstance(host);
        // A nonzero user id counts as logged in, so the needLogin gate stays open until the first
        // test clears it.
        prefs.setUserId("100042");
    }

    private Intent route(String uri) {
        // The third argument is the category name, and the goods filter route returns it as
        // extra_sort_big_name.
        DeepLinkRouter.handleUri(host, uri, "女装");
        // Idling lets work the router posts run before the started-activity queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private void assertOpens(String uri, Class<?> screen) {
        Intent i = route(uri);
        // The uri is the assertion message, so a failure names the route that went wrong.
        assertEquals(uri, screen.getName(), i.getComponent().getClassName());
    }

    /** Every screen route opens its screen with the extras the screen reads. */
    @Test
    public void screenRoutesOpenTheirScreens() {
        assertOpens("byby://qrcode/scan/", MipcaActivityCapture.class);
        // The scanner is opened for a result, with request code 1.
        assertEquals(1, shadowOf(host).getNextStartedActivityForResult().requestCode);
        Object[][] routes = {
                {"byby://index/show/", MainActivity.class},
                {"byby://brand/index/", MainActivity.class}, {"byby://feedback/edit/", ActivityFeedbackActivity.class},
                {"byby://activity/invite/", ShareFriendActivity.class}, {"byby://activity/shake/", ShakeActivity.class},
                {"byby://activity/index/", EarnJifenActivity.class}, {"byby://activity/fanxiandaren/", AnswerActivity.class},
                {"byby://message/index/", CenterMsgActivity.class}, {"byby://user/bindTaobao/", BindUserActivity.class},
                {"byby://user/newHandTask/", NoviceTaskActivity.class}, {"byby://user/bindPhone/", BindPhoneActivity.class}};
        for (Object[] r : routes) {
            assertOpens((String) r[0], (Class<?>) r[1]);
        }
        assertTrue(ActivityFeedbackActivity.resumed);

        Intent web = route("byby://bybyWebview/open/http%3A%2F%2Fwww.cashback.example%2Fevent%2Fa.html%3Fx%3D1%2F");
        assertEquals(LotteryActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.cashback.example/event/a.html?x=1", web.getStringExtra("_extra_html_url"));
        // A plain http link also opens the web screen: %20 becomes a space and the trailing slash
        // is removed.
        assertEquals("http://shop.example/p?q=a b", route("http://shop.example/p?q=a%20b/").getStringExtra("_extra_html_url"));

        // The filter route passes its query text through as it is, without the trailing slash.
        Intent filter = route("byby://goods/filter/cid=2&begin_price=8/");
        assertEquals(SortDetailActivity.class.getName(), filter.getComponent().getClassName());
        assertEquals("cid=2&begin_price=8", filter.getStringExtra("extra_home_goods_params"));
        assertEquals("女装", filter.getStringExtra("extra_sort_big_name"));

        // The login route marks the login screen with callback type 6.
        assertEquals(6, route("byby://user/login/").getIntExtra("extra_login_callback_type", 0));
        // A zero user id with an empty bind token counts as logged out, so needLogin=1 diverts to
        // the authorize screen and keeps the whole original uri for after login.
        prefs.setUserId("0");
        prefs.setBindUserToken("");
        Intent login = route("byby://activity/shake/?needLogin=1");
        assertEquals(TaoAuthorizeActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("byby://activity/shake/?needLogin=1", login.getStringExtra("extra_login_byby_uri"));
    }

    /** Action routes reach the Taobao trade pages, the offer walls (with the user id), the share sheet, WeChat, the clipboard and the gallery. */
    @Test
    public void actionRoutesReachTheirActions() {
        // Trade routes need the trade SDK to be set up, which happens asynchronously, so the test
        // waits for the ready flag first.
        TestServer.waitFor(() -> AlibcTradeHelper.sdkReady);
        route("byby://baichuan/showPage/http%3A%2F%2Fh5.m.taobao.com%2Fact.html%2F");
        assertEquals("http://h5.m.taobao.com/act.html", ((AlibcPage) AlibcTrade.lastPage).url);
        for (String form : new String[]{"goodsDetail", "goodsDetailByItemId", "goodsDetailViewH5", "goodsDetailByItemIdViewH5",
                "goodsDetailViewNative", "goodsDetailByItemIdViewNative"}) {
            // Each form gets its own id, 5201 followed by the length of the form name, for example
            // goodsDetail gives 520111 and goodsDetailByItemIdViewNative gives 520129, so a stale
            // lastPage cannot pass.
            route("byby://baichuan/" + form + "/5201" + form.length() + "/");
            assertEquals(form, "5201" + form.length(), ((AlibcDetailPage) AlibcTrade.lastPage).itemId);
        }
        route("byby://baichuan/showCart/index/");
        assertTrue(AlibcTrade.lastPage instanceof AlibcMyCartsPage);

        // The total is taken before the loop so the number of shows can be compared afterwards.
        int walls = DevInit.showCount + DOW.showCount + BeiduoPlatform.showCount + OffersManager.showCount;
        // There are two users: a logged-in id with no bound id, then a zero id with bound id
        // 100043.
        for (String[] user : new String[][]{{"100042", ""}, {"0", "100043"}}) {
            prefs.setUserId(user[0]);
            prefs.setBindUserId(user[1]);
            for (String wall : new String[]{"dianle", "duomeng", "beiduo", "youmi"}) {
                route("byby://activity/" + wall + "/");
            }
            // The walls should get the user id unless it is 0, and then the bound id: 100042 in
            // the first pass, 100043 in the second.
            String id = user[0].equals("0") ? user[1] : user[0];
            assertEquals(id + " " + id + " " + id + " " + id,
                    DevInit.userId + " " + DOW.userId + " " + BeiduoPlatform.userId + " " + OffersManager.userId);
        }
        // Four walls times two users gives eight more shows.
        assertEquals(walls + 8, DevInit.showCount + DOW.showCount + BeiduoPlatform.showCount + OffersManager.showCount);

        prefs.setBindUserToken("t-1");
        assertOpens("byby://user/logout/", MainActivity.class);
        // Logout clears the bind token and goes back to the main screen.
        assertEquals("", prefs.getBindUserToken());

        route("byby://tools/copy/text=8YUAN");
        assertEquals("8YUAN", ((ClipboardManager) host.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        // A share link with all five fields shows the share popup.
        route("byby://tools/share/title=T&description=D&icon_url=&share_url=http%3A%2F%2Fs.example%2F&text=hello%20/");
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        route("byby://tools/share/title=T&description=D/"); // a share link with fewer fields shares nothing and does not crash
        route("byby://tools/shareMicroMessageFriend/title=T/");
        assertOpens("byby://tools/shareMicroMessageFriend/title=T&description=D&icon_url=&share_url=http%3A%2F%2Fs.example%2F", WXEntryActivity.class);
        assertOpens("byby://tools/shareMicroMessageCircle/title=T&description=D&icon_url=&share_url=http%3A%2F%2Fs.example%2F", WXEntryActivity.class);
        // The gallery route opens a pick intent for a result, with request code 201.
        assertEquals(Intent.ACTION_PICK, route("byby://tools/gallery/show/").getAction());
        assertEquals(201, shadowOf(host).getNextStartedActivityForResult().requestCode);
        route("byby://tools/toQQ/");
        // When QQ is not installed, the route only shows a toast.
        assertEquals("你没有安装QQ客户端哦", ShadowToast.getTextOfLatestToast());
        // Marks a wifi network as active and connected before the update route, whose dialog shows
        // up asynchronously.
        shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        route("byby://system/update/");
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // An unknown tools action falls back to the toast asking the user to upgrade.
        route("byby://tools/unknown/");
        assertEquals("当前版本不支持该操作，请升级到最新版8元包邮", ShadowToast.getTextOfLatestToast());
    }
}
