/*
 * Walks a guest through the Mine tab of MainActivity against TestServer: the login entry, a Taobao
 * login run by MineSteps, the filled-in profile and the screen behind each entry. The login result
 * is handed back to MainActivity by hand with receiveResult. The page's views are then compared
 * with the server record found by the stored token. The controller is torn down in finally, so a
 * failed assertion does not leave MainActivity running.
 */
package com.xm_4399.cashback.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.xm_4399.cashback.R;
import com.xm_4399.cashback.TestServer;
import com.xm_4399.cashback.common.CommonUtils;
import com.xm_4399.cashback.common.UserPrefs;
import com.xm_4399.cashback.main.MainActivity;
import com.xm_4399.cashback.mine.login.TaoAuthorizeActivity;
import com.xm_4399.cashback.settings.SettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import stubserver.Api;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    @After
    public void tearDown() {
        MineSteps.reset();
    }

    /** M1: a guest on the Mine tab logs in and sees id, jifenbao, VIP and badge; entries open screens. */
    @Test
    public void guestLogsInFromMineTabAndEntriesOpenTheirScreens() {
        // New device and open ids, so the app starts as a guest the server has not seen.
        MineSteps.freshDevice();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            MainActivity main = controller.get();
            main.findViewById(R.id.tab_rb_mine).performClick();
            // Runs the tasks posted to the main looper, so the tab switch has taken effect and the
            // fragment's views are in place before they are read.
            shadowOf(Looper.getMainLooper()).idle();
            View login = main.findViewById(R.id.mine_login);
            assertEquals(View.VISIBLE, login.getVisibility());
            assertEquals(View.GONE, main.findViewById(R.id.mine_id).getVisibility());

            main.findViewById(R.id.mine_drawcash).performClick();
            // Tapping draw cash as a guest sends a login request carrying callback type 4.
            assertEquals(4, shadowOf(main).getNextStartedActivityForResult().intent.getIntExtra("extra_login_callback_type", 0));
            login.performClick();
            // The previous get consumed the draw-cash request, so this reads the one started by
            // the login button.
            ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
            assertEquals(TaoAuthorizeActivity.class.getName(), started.intent.getComponent().getClassName());
            assertEquals(1009, started.requestCode);
            // Runs TaoAuthorizeActivity with that intent. Its result code and data are then passed
            // back to MainActivity.
            Activity page = MineSteps.taobaoLogin(started.intent);
            shadowOf(main).receiveResult(started.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());

            UserPrefs prefs = UserPrefs.getInstance(main);
            Api.User user = TestServer.start().api().userByToken(prefs.getBindUserToken());
            TextView id = (TextView) main.findViewById(R.id.mine_id);
            assertEquals(View.GONE, login.getVisibility());
            // The ID line ends with the bind user id passed through CommonUtils.rearrangeCode, not
            // the raw id.
            assertTrue(id.getText().toString().endsWith(" ID:" + CommonUtils.rearrangeCode(prefs.getBindUserId())));
            assertEquals("" + user.jifenbao, ((TextView) main.findViewById(R.id.mine_jifenbao)).getText().toString());
            assertEquals("VIP0", ((TextView) main.findViewById(R.id.mine_vip)).getText().toString());
            TextView badge = (TextView) main.findViewById(R.id.mine_msg_num);
            assertEquals(View.VISIBLE, badge.getVisibility());
            // The badge text is the number of messages on the user's server record.
            assertEquals("" + user.messages.size(), badge.getText().toString());

            // The two arrays pair up by index, so an entry added to one needs its screen at the
            // same index in the other.
            int[] entries = {R.id.mine_vip_layout, R.id.mine_drawcash, R.id.mine_payment, R.id.mine_alipay,
                    R.id.mine_msg, R.id.mine_invite, R.id.mine_settings, R.id.mine_host_switch};
            Class<?>[] screens = {MyVIPActivity.class, MineDrawcashActivity.class, PaymentDetailActivity.class,
                    MineAlipayDetailActivity.class, CenterMsgActivity.class, ShareFriendActivity.class, SettingsActivity.class,
                    HostSwitchActivity.class};
            for (int i = 0; i < entries.length; i++) {
                main.findViewById(entries[i]).performClick();
                // Each started intent is taken off the queue, so every check reads the intent from
                // its own entry.
                Intent next = shadowOf(main).getNextStartedActivity();
                assertEquals(screens[i].getName(), next.getComponent().getClassName());
            }
        } finally {
            controller.pause().stop().destroy();
        }
    }
}
