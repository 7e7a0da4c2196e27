/*
 * Robolectric checks of the VIP page and the growth log it opens, run against TestServer after
 * each test first logs in through LoginForTest. The tests build MyVIPActivity or
 * GrowRecordActivity, wait for server answers to land in the views, and advance the main looper by
 * fixed amounts for content that appears or changes after a delay. UserPrefs is read back to
 * confirm what the page stored: the level, and the last growth value it showed. The last test
 * reads the page's private noticeHandler by reflection to see whether scroll messages stay queued
 * after the page is destroyed.
 */
package com.xm_4399.cashback.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlatec.devtool.widget.view.PullRefreshListView;
import com.xm_4399.cashback.R;
import com.xm_4399.cashback.TestServer;
import com.xm_4399.cashback.common.UserPrefs;
import com.xm_4399.cashback.main.action.ShakeActivity;
import com.xm_4399.cashback.mine.entity.GrowRecordInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** M8: the VIP page (MineFragment's VIP entry) and the growth log it opens. */
@RunWith(RobolectricTestRunner.class)
public class MyVIPActivityTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Reads a TextView's current text by id; it throws ClassCastException if the id names a view
     * that is not a TextView.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void vipPageShowsLevelGrowthRingsAndNoticesAndOpensTheGrowthLog() throws Exception {
        // An empty second argument logs in a fresh account with no inviter; that account starts at
        // growth 10.
        LoginForTest.login(app, "");
        MyVIPActivity a = Robolectric.buildActivity(MyVIPActivity.class, new Intent(app, MyVIPActivity.class)).setup().get();
        // The growth label is filled only after the server answers, so the checks below wait for
        // it before reading.
        TestServer.waitFor(() -> text(a, R.id.myvip_grow).equals("小8成长值：10"));
        // Progress is computed in integers: 25*10/180 = 250/180, which truncates to 1.
        assertEquals(1, ((ProgressBar) a.findViewById(R.id.myvip_level_pro)).getProgress()); // 25*10/180
        assertEquals("0", UserPrefs.getInstance(app).getMyVipLevel());
        assertEquals(R.drawable.myvip_v0, shadowOf(((android.widget.ImageView) a.findViewById(R.id.myvip_level)).getDrawable()).getCreatedFromResId());
        // The upgrade prompt is set after a delay on the main looper, so 200 ms are run first; 180
        // - 10 gives the 170 in the expected text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals("还有170成长值可升级到V1", text(a, R.id.myvip_level1_prompt));
        assertEquals(View.VISIBLE, a.findViewById(R.id.myvip_level1_prompt).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.myvip_notice_layout).getVisibility());
        assertEquals(3, ((ListView) a.findViewById(R.id.myvip_notice_list)).getCount()); // 2 notices + the first again
        // getGlobalVisibleRect returns false for a view that is not shown, so the assertTrue also
        // proves all three views are on screen before their rectangles are compared.
        Rect notice = new Rect(), head = new Rect(), name = new Rect(); // the strip covers neither the head nor the name
        assertTrue(a.findViewById(R.id.myvip_notice_layout).getGlobalVisibleRect(notice)
                && a.findViewById(R.id.myvip_head).getGlobalVisibleRect(head) && a.findViewById(R.id.myvip_name).getGlobalVisibleRect(name));
        assertFalse(Rect.intersects(notice, head) || Rect.intersects(notice, name));

        // Each click starts an activity that Robolectric records; getNextStartedActivity takes it
        // off the queue, so the two checks must run in this order.
        a.findViewById(R.id.myvip_notice_topclick).performClick();
        assertEquals(ShakeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.myvip_show_grow).performClick();
        Intent log = shadowOf(a).getNextStartedActivity();
        assertEquals(GrowRecordActivity.class.getName(), log.getComponent().getClassName());

        // The log page is built from the exact Intent the VIP page sent, so any extras that page
        // adds reach it.
        GrowRecordActivity g = Robolectric.buildActivity(GrowRecordActivity.class, log).setup().get();
        ListView list = (ListView) g.findViewById(R.id.growrecord_list);
        // Header and footer views are subtracted so that only data rows are counted; the new
        // account holds one entry, the +10 sign-up reward.
        TestServer.waitFor(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
        // List positions include the headers, so the first data row sits at getHeaderViewsCount().
        GrowRecordInfo.GrowInfo row = (GrowRecordInfo.GrowInfo) list.getItemAtPosition(list.getHeaderViewsCount());
        assertEquals("新用户奖励", row.getTitle());
        assertEquals("+10", row.getCyclenum());
    }

    @Test
    public void growthChangeSinceLastVisitIsShownThenTheNewValue() throws Exception {
        LoginForTest.login(app, "");
        ActivityController<MyVIPActivity> c = Robolectric.buildActivity(MyVIPActivity.class, new Intent(app, MyVIPActivity.class)).setup();
        MyVIPActivity a = c.get();
        TestServer.waitFor(() -> text(a, R.id.myvip_grow).equals("小8成长值：10"));
        // After showing 10, the page saves it as the last value seen; the next visit compares the
        // new total against it.
        assertEquals(10, UserPrefs.getInstance(app).getMyVipGrowLastValue());

        LoginForTest.openNewUserPacket(app); // +5 growth
        // The page reloads growth on resume, so pause then resume acts as leaving and coming back.
        c.pause().resume();
        TextView add = (TextView) a.findViewById(R.id.myvip_add);
        TestServer.waitFor(() -> add.getVisibility() == View.VISIBLE);
        assertEquals("+5", add.getText().toString());
        // While the "+5" label is up, the total still shows the old value.
        assertEquals("小8成长值：10", text(a, R.id.myvip_grow));
        // After 1100 ms of looper time the label is gone and the total has moved to 10 + 5 = 15,
        // which is also saved.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(View.GONE, add.getVisibility());
        assertEquals("小8成长值：15", text(a, R.id.myvip_grow));
        assertEquals(15, UserPrefs.getInstance(app).getMyVipGrowLastValue());
    }

    @Test
    public void growthLogLoadsTheNextPage() throws Exception {
        // The first login creates the inviter; its uid and token are kept because every later
        // login replaces the stored token.
        String uid = LoginForTest.login(app, "").getUser_id();
        String token = UserPrefs.getInstance(app).getBindUserToken();
        for (int i = 0; i < 10; i++) LoginForTest.login(app, uid); // each invitee adds a growth entry
        // The inviter's token is restored so that the log page loads the inviter's entries, not
        // those of the last invitee.
        UserPrefs.getInstance(app).setBindUserToken(token);
        GrowRecordActivity g = Robolectric.buildActivity(GrowRecordActivity.class, new Intent(app, GrowRecordActivity.class)).setup().get();
        PullRefreshListView list = (PullRefreshListView) g.findViewById(R.id.growrecord_list);
        // A first page holds 10 rows, exactly the ten invitee entries; the inviter's own sign-up
        // entry is left for the next page.
        TestServer.waitFor(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 10);
        // Clicking the footer asks for the next page, and the result is appended after the first
        // ten rows.
        list.getmFooterView().performClick();
        TestServer.waitFor(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 11);
        // Index headers + 10 is the eleventh data row: the oldest entry, the inviter's own sign-up
        // reward.
        GrowRecordInfo.GrowInfo last = (GrowRecordInfo.GrowInfo) list.getItemAtPosition(list.getHeaderViewsCount() + 10);
        assertEquals("新用户奖励", last.getTitle());
    }

    /** Closing the page while the notices scroll leaves no scroll tick queued for it. */
    @Test
    public void closingThePageStopsTheNoticeScroll() throws Exception {
        LoginForTest.login(app, "");
        ActivityController<MyVIPActivity> c = Robolectric.buildActivity(MyVIPActivity.class, new Intent(app, MyVIPActivity.class)).setup();
        // noticeHandler is private, so it is read by reflection; a rename of that field makes this
        // lookup throw NoSuchFieldException.
        java.lang.reflect.Field f = MyVIPActivity.class.getDeclaredField("noticeHandler");
        f.setAccessible(true);
        android.os.Handler ticks = (android.os.Handler) f.get(c.get());
        // With two notices, a message with what 100 is queued on the handler while the notices
        // scroll.
        TestServer.waitFor(() -> ticks.hasMessages(100)); // 2 notices: the scroll loop runs
        // finish() comes before the lifecycle calls, so the activity is finishing when it goes
        // through onPause, onStop and onDestroy.
        c.get().finish();
        c.pause().stop().destroy();
        long end = System.currentTimeMillis() + 5000;
        // The wait ends as soon as a message 100 shows up again, or else after 5 seconds; the
        // assertion then needs the queue to be empty.
        TestServer.waitFor(() -> ticks.hasMessages(100) || System.currentTimeMillis() > end);
        assertFalse(ticks.hasMessages(100));
    }
}
