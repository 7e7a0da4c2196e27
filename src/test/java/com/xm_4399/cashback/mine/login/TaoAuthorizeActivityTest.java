/*
 * Robolectric checks of Taobao login through TaoAuthorizeActivity, and of BindUserActivity's
 * binding of a device ID to a Taobao account. The first test logs a fresh device in and checks
 * what the login stores in UserPrefs and on TestServer, the push alias it sets, and the broadcast
 * it sends to MainActivity. The second test builds an account that owns two IDs. It then follows
 * the login through the chooser, which is started for a result, and hands the chooser's result
 * back to the login page by hand. MineSteps.reset runs after each test.
 */
package com.xm_4399.cashback.mine.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.umeng.message.PushAgent;
import com.xm_4399.cashback.R;
import com.xm_4399.cashback.TestServer;
import com.xm_4399.cashback.common.UserPrefs;
import com.xm_4399.cashback.main.MainActivity;
import com.xm_4399.cashback.mine.MineSteps;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stubserver.Api;

@RunWith(RobolectricTestRunner.class)
public class TaoAuthorizeActivityTest {

    @After
    public void tearDown() {
        MineSteps.reset();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /** M2: a new Taobao account logs in: saved, bound, push alias set, Mine told; the caller gets its type. */
    @Test
    public void newTaobaoAccountLogsInAndIsSaved() {
        MineSteps.freshDevice();
        // The caller's callback type 3 is sent in the start Intent and should come back unchanged
        // in the result Intent.
        Intent start = new Intent(app, TaoAuthorizeActivity.class).putExtra("extra_login_callback_type", 3);
        Activity page = MineSteps.taobaoLogin(start);

        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals(3, shadowOf(page).getResultIntent().getIntExtra("extra_login_callback_type", 0));
        UserPrefs prefs = UserPrefs.getInstance(app);
        Api.User user = TestServer.start().api().userByToken(prefs.getBindUserToken());
        // The stored user id is "0" while the bind user id holds the server uid, so the account is
        // tracked by the bind id.
        assertEquals("0", prefs.getUserId());
        assertEquals(user.uid, prefs.getBindUserId());
        assertEquals(AlibcLogin.localOpenId, user.openUid);
        assertEquals("" + user.jifenbao, prefs.getJifenbao());
        // The push alias is set asynchronously, so its value under the "yilan_userid" key is
        // waited for.
        TestServer.waitFor(() -> user.uid.equals(PushAgent.getInstance(app).getAlias("yilan_userid")));
        // Only the most recent broadcast is checked: the Mine dot action, with the login-user flag
        // set to true.
        Intent dot = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(MainActivity.mineDotAction, dot.getAction());
        assertTrue(dot.getBooleanExtra(MainActivity.extraLoginUser, false));
    }

    /**
     * BindUserActivity binds this device's ID to the Taobao account (`bind_ali_user`); that account
     * then owns two IDs, so `login` answers 300, the ID list is shown, and confirming logs in again
     * with checked=1 as the ID with the most jifenbao.
     */
    @Test
    public void secondIdOfAnAccountIsChosenFromTheList() {
        MineSteps.loginFresh();
        UserPrefs prefs = UserPrefs.getInstance(app);
        String first = prefs.getBindUserId();

        // A new ANDROID_ID, plus clearing the cached MainActivity.deviceId, makes the app read a
        // second device ID for the same Taobao account.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev2" + first);
        MainActivity.deviceId = null;
        // Clearing the user id stops the bind page from using the first account's id.
        prefs.setUserId("");
        BindUserActivity bind = Robolectric.buildActivity(BindUserActivity.class).setup().get();
        assertEquals(AlibcLogin.LOCAL_NICK, ((TextView) bind.findViewById(R.id.binduser_taobao_name)).getText().toString());
        bind.findViewById(R.id.binduser_bind_btn).performClick();
        TextView result = (TextView) bind.findViewById(R.id.binduser_bind_result_text);
        TestServer.waitFor(() -> result.getText().length() > 0);
        assertEquals("账号绑定成功", result.getText().toString());
        Api.User second = TestServer.start().api().userByToken(prefs.getBindUserToken());
        // Binding creates a second server user with a different uid but the same Taobao openUid,
        // so the one Taobao account now owns two IDs.
        assertNotEquals(first, second.uid);
        assertEquals(second.uid, prefs.getBindUserId());
        assertEquals(AlibcLogin.localOpenId, second.openUid);

        TaoAuthorizeActivity login = Robolectric.buildActivity(TaoAuthorizeActivity.class).setup().get();
        login.findViewById(R.id.taoauth_bind_btn).performClick();
        // The chooser is started for a result after the login answer arrives, so the test waits
        // for it with peek, which leaves it in the queue, before taking it with get.
        TestServer.waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult list = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(1007, list.requestCode);
        // The chooser is built from the exact Intent the login page sent, so it receives the ID
        // list that came with it.
        BindUserListActivity chooser = Robolectric.buildActivity(BindUserListActivity.class, list.intent).setup().get();
        assertEquals(3, ((ListView) chooser.findViewById(R.id.binduser_list_list)).getAdapter().getCount());
        assertTrue(((TextView) chooser.findViewById(R.id.binduser_list_prompt)).getText().toString().contains("ID:" + first));
        chooser.findViewById(R.id.binduser_list_btn).performClick();
        // Robolectric does not pass results between activities built on their own, so the
        // chooser's result code is given to the login page by hand.
        shadowOf(login).receiveResult(list.intent, shadowOf(chooser).getResultCode(), null);
        TestServer.waitFor(login::isFinishing);
        // After the second login, the stored bind id and token both belong to the first ID again.
        assertEquals(first, prefs.getBindUserId());
        assertEquals(TestServer.start().api().userByUid(first).token, prefs.getBindUserToken());
    }
}
