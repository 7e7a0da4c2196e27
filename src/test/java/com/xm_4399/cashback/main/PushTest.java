/*
 * Tests push handling. MainActivity.setupPush sets PushAgent aliases from the stored account,
 * PushAgent.deliver either builds the custom notification or acts as a click, and a click's url is
 * routed through ActionByByActivity or later by MainActivity. setUp starts TestServer and clears
 * MainActivity.deviceId. knownGuest fetches index info so a guest user id is stored before
 * MainActivity opens. settle is used wherever a server reply must land before the next check.
 */
package com.xm_4399.cashback.main;

import static com.xm_4399.cashback.main.MainActivityTest.idle;
import static com.xm_4399.cashback.main.MainActivityTest.settle;
import static com.xm_4399.cashback.main.MainActivityTest.shown;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.xm_4399.cashback.R;
import com.xm_4399.cashback.TestServer;
import com.xm_4399.cashback.common.UserPrefs;
import com.xm_4399.cashback.main.action.ActionByByActivity;
import com.xm_4399.cashback.main.action.GetUserInfoService;
import com.xm_4399.cashback.main.action.ShakeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** S4: setupPush's alias, the custom notification of a push, and where a push click leads. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final UserPrefs prefs = UserPrefs.getInstance(app);
    private ActivityController<MainActivity> controller;

    @Before
    public void server() {
        TestServer.start();
        MainActivity.deviceId = ""; // as in a new process: this device's id is read again
    }

    @After
    public void close() {
        if (controller != null) controller.pause().stop().destroy();
    }

    private MainActivity open(Intent i) {
        controller = Robolectric.buildActivity(MainActivity.class, i).setup();
        return controller.get();
    }

    /** A start after the first: the guest id that `index` gave is stored. */
    private String knownGuest() {
        // A null second argument is passed. The wait ends once the index reply has stored a
        // non-empty user id.
        GetUserInfoService.fetchIndexInfo(app, null);
        settle(() -> prefs.getUserId().length() > 0);
        return prefs.getUserId();
    }

    /**
     * Each message carries a fixed title, text and ticker and only a url extra. An empty url is
     * used where no routing is wanted.
     */
    private static UMessage message(String url) {
        UMessage m = new UMessage();
        m.title = "降价提醒";
        m.text = "您关注的商品降价了";
        m.ticker = "降价";
        Map<String, String> extra = new HashMap<String, String>();
        extra.put("url", url);
        m.extra = extra;
        return m;
    }

    @Test
    public void aPushShowsTheCustomNotificationAndItsClickRoutesTheUrl() {
        String uid = knownGuest();
        MainActivity a = open(new Intent(app, MainActivity.class));
        // setupPush runs during MainActivity's start, and the user alias matches the guest id only
        // once its work has finished.
        settle(() -> uid.equals(PushAgent.getInstance(app).getAlias("yilan_userid")));
        a.findViewById(R.id.tab_rb_mine).performClick();
        idle();
        TextView badge = (TextView) shown(a).findViewById(R.id.mine_msg_num);
        // The server-side record for this user. Its messages list is the count the badge on the
        // Mine tab is compared with.
        stubserver.Api.User user = TestServer.start().api().userByUid(uid);
        settle(() -> badge.getText().toString().equals("" + user.messages.size()));
        // Adding one message at the server puts its count one ahead of the badge, so the next
        // settle passes only after the push refetches the count.
        user.messages.add(0, new HashMap<String, Object>()); // a new message at the server

        // false delivers as an arrival and returns the Notification. Its contentView is applied
        // into a FrameLayout so the custom layout's texts can be read.
        Notification n = PushAgent.deliver(app, message(""), false);
        View v = n.contentView.apply(app, new FrameLayout(app));
        assertEquals("降价提醒", ((TextView) v.findViewById(R.id.push_notification_title)).getText().toString());
        assertEquals("您关注的商品降价了", ((TextView) v.findViewById(R.id.push_notification_content)).getText().toString());
        assertEquals(1, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        settle(() -> badge.getText().toString().equals("" + user.messages.size())); // the push fetched the new count

        // true delivers as a click, which starts ActionByByActivity carrying the url instead of
        // posting a notification.
        PushAgent.deliver(app, message("byby://brand/index/"), true);
        Intent click = shadowOf(app).getNextStartedActivity();
        assertEquals(ActionByByActivity.class.getName(), click.getComponent().getClassName());
        ActionByByActivity b = Robolectric.buildActivity(ActionByByActivity.class, click).setup().get();
        idle();
        // ActionByByActivity finishes itself after routing. Because MainActivity is still open,
        // the brand route shows in its brand tab.
        assertTrue(b.isFinishing());
        assertNotNull(shown(a).findViewById(R.id.brand_list));
    }

    @Test
    public void aClickWithoutTheMainScreenOpensItAndRoutesTheUrlLater() {
        PushAgent.deliver(app, message("byby://activity/shake/"), true);
        Intent click = shadowOf(app).getNextStartedActivity();
        // No MainActivity is open here, so the recorded click intent is used to build one.
        MainActivity a = open(click);
        // The shake route is not started during setup, only after 2000 ms of looper time have run
        // delayed posts.
        assertNull(shadowOf(a).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals(ShakeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theAliasFollowsTheAccountAndTheSwitchStopsPushes() {
        knownGuest();
        // A user id of "0" together with a bound id and token makes the user alias follow the
        // bound id 200077.
        prefs.setUserId("0");
        prefs.setBindUserId("200077");
        prefs.setBindUserToken("t77");
        MainActivity.setupPush(app, prefs, false, -1, "");
        settle(() -> "200077".equals(PushAgent.getInstance(app).getAlias("yilan_userid")));
        // With the token cleared, this call removes the user alias and sets the device alias to
        // MainActivity.deviceId.
        prefs.setBindUserToken("");
        MainActivity.setupPush(app, prefs, true, 1, "200077");
        settle(() -> PushAgent.getInstance(app).getAlias("yilan_userid") == null
                && MainActivity.deviceId.equals(PushAgent.getInstance(app).getAlias("yilan_deviceid")));
        // With the push setting off, deliver returns null, so no notification is built.
        prefs.setSettingPush(false);
        MainActivity.setupPush(app, prefs, false, -1, "");
        assertNull(PushAgent.deliver(app, message(""), false));
    }
}
