/*
 * Robolectric tests check that MainActivity starts GetUserInfoService and that each poll of that
 * service sets the Mine tab's dot. Robolectric records a started service without running it. open
 * therefore takes the intent MainActivity started and drives the service by hand through a
 * ServiceController, and each later startCommand is one more poll. dotShows compares the tab's top
 * drawable with the dot image, and settle, from MainActivityTest, waits for the expected state.
 */
package com.xm_4399.cashback.main.action;

import static com.xm_4399.cashback.main.MainActivityTest.settle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.widget.RadioButton;

import com.xm_4399.cashback.R;
import com.xm_4399.cashback.mine.LoginForTest;
import com.xm_4399.cashback.TestServer;
import com.xm_4399.cashback.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import stubserver.Api;

/** S5: the user-info poll of GetUserInfoService lights the Mine tab's dot while messages are unread. */
@RunWith(RobolectricTestRunner.class)
public class GetUserInfoServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private ServiceController<GetUserInfoService> service;

    @Before
    public void server() {
        // Started before each test so the service's polls have a server to answer them.
        TestServer.start();
    }

    @After
    public void close() {
        // Both controllers are torn down after each test so no activity or service outlives its
        // test.
        if (service != null) service.destroy();
        if (controller != null) controller.pause().stop().destroy();
    }

    /** MainActivity, and the service it starts, created as the system creates it. */
    private MainActivity open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(dotShows(controller.get(), R.drawable.main_tab_mine_dot)); // off until the service's first poll answers
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GetUserInfoService.class.getName(), started.getComponent().getClassName());
        // Flags 0 and start id 1; the second test sends start id 2 for its next poll.
        service = Robolectric.buildService(GetUserInfoService.class, started).create().startCommand(0, 1);
        return controller.get();
    }

    private static boolean dotShows(MainActivity a, int drawable) {
        Drawable top = ((RadioButton) a.findViewById(R.id.tab_rb_mine)).getCompoundDrawables()[1];
        // Drawables inflated from one resource share a ConstantState, so identical states mean the
        // dot image is shown; a missing top drawable counts as no dot.
        return top != null && top.getConstantState() == a.getResources().getDrawable(drawable).getConstantState();
    }

    @Test
    public void thePollLightsTheMineDotWhileMessagesAreUnread() {
        MainActivity a = open();
        settle(() -> dotShows(a, R.drawable.main_tab_mine_dot)); // a new guest has the welcome messages
    }

    @Test
    public void aBoundUsersDotGoesOutWhenAllAreRead() throws Exception {
        // The user is bound before the activity opens, so the very first poll is for that bound
        // user.
        LoginForTest.login(RuntimeEnvironment.getApplication(), "");
        MainActivity a = open();
        settle(() -> dotShows(a, R.drawable.main_tab_mine_dot));
        Api.User u = TestServer.start().api().userByUid(
                com.xm_4399.cashback.common.UserPrefs.getInstance(app).getBindUserId());
        // Every message is marked read on the server's user record; the dot changes only after
        // another poll.
        u.readMessages = u.messages.size();
        service.startCommand(0, 2); // the next poll
        settle(() -> !dotShows(a, R.drawable.main_tab_mine_dot));
    }
}
