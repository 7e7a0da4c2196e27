/*
 * Tests the main screen's five tab buttons, tab switching from other screens through checkTab and
 * deep links, and the back-key exit dialog. It also holds the static helpers that the other test
 * classes import. idle drains due tasks, settle polls a condition while idling, rows counts data
 * rows of a list, and shown finds the single visible tab page. Every test opens MainActivity
 * through the shared controller, which close() destroys afterwards.
 */
package com.xm_4399.cashback.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.xm_4399.cashback.R;
import com.xm_4399.cashback.mine.LoginForTest;
import com.xm_4399.cashback.TestServer;
import com.xm_4399.cashback.common.CommonUtils;
import com.xm_4399.cashback.common.DeepLinkRouter;
import com.xm_4399.cashback.common.UserPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


/** S2: the five tabs, MainActivity.checkTab from other screens, the exit dialog. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;

    @Before
    public void server() {
        TestServer.start();
    }

    @After
    public void close() {
        if (controller != null) controller.pause().stop().destroy();
    }

    public static void idle() {
        // Runs only the tasks already due on the paused main looper. It does not move the clock,
        // so delayed posts stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs what is due on the main looper, without moving its clock, until cond holds (10 s). */
    public static void settle(java.util.function.BooleanSupplier cond) {
        // The deadline uses wall time because replies handled on other threads can only arrive as
        // real time passes. The 20 ms sleep gives them that time between idles.
        long end = System.currentTimeMillis() + 10000;
        // The condition is checked before any idle, so a condition that is already true returns at
        // once with no looper work.
        while (!cond.getAsBoolean()) {
            assertTrue("condition not met in 10 s", System.currentTimeMillis() < end);
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt is turned into a test failure rather than ignored.
                throw new AssertionError(e);
            }
        }
    }

    static int rows(ListView l) {
        // getCount includes header and footer views. For example, 12 items with one header and one
        // footer give 10 data rows.
        return l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
    }

    /** The one tab page that shows in main_content. */
    static View shown(MainActivity a) {
        // Walks every child of main_content and returns the visible one, or null if none is
        // visible.
        ViewGroup c = (ViewGroup) a.findViewById(R.id.main_content);
        View seen = null;
        for (int i = 0; i < c.getChildCount(); i++) {
            if (c.getChildAt(i).getVisibility() == View.VISIBLE) {
                // Fails as soon as a second visible child turns up.
                assertNull("two tabs show at once", seen);
                seen = c.getChildAt(i);
            }
        }
        return seen;
    }

    private MainActivity open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    @Test
    public void eachTabShowsItsScreenThroughTheTabButtons() throws Exception {
        // Logs in first so that the Mine tab later shows a bound user id. uid is read after login
        // to build the expected text.
        LoginForTest.login(RuntimeEnvironment.getApplication(), "");
        String uid = UserPrefs.getInstance(RuntimeEnvironment.getApplication()).getBindUserId();
        MainActivity a = open();
        // The home tab is the one shown at start, and its list fills only after the server
        // replies.
        TestServer.waitFor(() -> rows((ListView) shown(a).findViewById(R.id.home_sale_content)) > 0);

        a.findViewById(R.id.tab_rb_brand).performClick();
        idle();
        TestServer.waitFor(() -> rows((ListView) shown(a).findViewById(R.id.brand_list)) > 0);
        // The selected tab's text turns orange while the previously selected home tab goes gray.
        assertEquals(a.getResources().getColor(R.color.my_orange), ((RadioButton) a.findViewById(R.id.tab_rb_brand)).getCurrentTextColor());
        assertEquals(a.getResources().getColor(R.color.my_gray), ((RadioButton) a.findViewById(R.id.tab_rb_home)).getCurrentTextColor());

        a.findViewById(R.id.tab_rb_reward).performClick();
        idle();
        TestServer.waitFor(() -> rows((ListView) shown(a).findViewById(R.id.listView)) > 0);

        a.findViewById(R.id.tab_rb_sort).performClick();
        idle();
        // The sort tab's small grid fills from the server, while its big list holds three rows.
        TestServer.waitFor(() -> ((android.widget.GridView) shown(a).findViewById(R.id.sort_small_grid)).getCount() > 0);
        assertEquals(3, ((ListView) shown(a).findViewById(R.id.sort_big_list)).getCount());

        a.findViewById(R.id.tab_rb_mine).performClick();
        idle();
        TextView id = (TextView) shown(a).findViewById(R.id.mine_id);
        assertTrue(id.isShown());
        // The id line must end with "ID:" followed by the bound user id passed through
        // CommonUtils.rearrangeCode. The full text is the failure message.
        assertTrue(id.getText().toString(), id.getText().toString().endsWith("ID:" + CommonUtils.rearrangeCode(uid)));

        a.findViewById(R.id.tab_rb_home).performClick();
        idle();
        assertNotNull(shown(a).findViewById(R.id.home_sale_content));
        assertEquals(1, MainActivity.lastTabIndex); // the tab before Reward
    }

    @Test
    public void checkTabFromOtherScreensAndBackAsksBeforeLeaving() {
        MainActivity a = open();
        // checkTab is static and acts on the open MainActivity without a reference to it. Index 3
        // brings up the sort page.
        MainActivity.checkTab(3);
        idle();
        assertNotNull(shown(a).findViewById(R.id.sort_big_list));
        // The brand deep link switches the same open activity to its brand tab instead of starting
        // a new screen.
        DeepLinkRouter.handleUri(a, "byby://brand/index/", "");
        idle();
        assertNotNull(shown(a).findViewById(R.id.brand_list));

        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("退出8元包邮吗？", ((TextView) d.findViewById(R.id.dialog_msg)).getText().toString());
        assertEquals("高性价比好货每天上新，常来看看哦~", ((TextView) d.findViewById(R.id.dialog_small_msg)).getText().toString());
        assertFalse(a.isFinishing());
        d.findViewById(R.id.dialog_btn_confirm).performClick();
        assertTrue(a.isFinishing());
    }
}
