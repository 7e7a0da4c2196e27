/*
 * Robolectric tests cover the earn-points activity list. openList builds EarnJifenActivity and
 * waits for the list to load from the server. tap finds a row by title, clicks it and returns the
 * next activity the application started. The tests check a row's target screen for a guest, and
 * that a login-only row sends a guest to TaoAuthorizeActivity but, once the user is logged in,
 * calls into DevInit instead.
 */
package com.xm_4399.cashback.main.action;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.xm_4399.cashback.R;
import com.xm_4399.cashback.TestServer;
import com.xm_4399.cashback.common.UserPrefs;
import com.xm_4399.cashback.main.entity.ListActivitiesInfo.ActivitiesInfo;
import com.xm_4399.cashback.mine.login.TaoAuthorizeActivity;

import com.bayuanbyy.DevInit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EarnJifenActivityTest {

    private static ListView openList() {
        EarnJifenActivity a = Robolectric.buildActivity(EarnJifenActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.earnjifen_list);
        // Waiting for more than one row, not a fixed count, lets each test assert its own size.
        TestServer.waitFor(() -> list.getAdapter().getCount() > 1);
        return list;
    }

    /**
     * Clicks the first row whose ActivitiesInfo title matches and returns the started intent,
     * which is null if the click started nothing; an AssertionError is thrown when no row has the
     * title.
     */
    private static Intent tap(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((ActivitiesInfo) list.getAdapter().getItem(i)).getTitle())) {
                list.performItemClick(null, i, 0);
                return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
        }
        throw new AssertionError("no row " + title);
    }

    /** A5: the guest's list of activities loads from the server and a row opens its screen. */
    @Test
    public void rowOpensItsActivity() {
        Users.guest();
        ListView list = openList();
        assertEquals(6, list.getAdapter().getCount());
        assertEquals(AnswerActivity.class.getName(), tap(list, "返现达人").getComponent().getClassName());
    }

    /** A row that needs a login sends a guest to the Taobao login with the link; a logged-in user reaches the offer wall with the bound id. */
    @Test
    public void loginRowsNeedABoundUser() throws Exception {
        Users.guest();
        Intent login = tap(openList(), "点乐任务墙");
        assertEquals(TaoAuthorizeActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("byby://activity/dianle/", login.getStringExtra("extra_login_byby_uri"));

        UserPrefs prefs = Users.login();
        // showCount is read before the tap, so the check counts only the one increment this tap
        // causes, whatever earlier tests left.
        int shown = DevInit.showCount;
        tap(openList(), "点乐任务墙");
        assertEquals(shown + 1, DevInit.showCount);
        // The offer wall receives the bound user id from prefs.
        assertEquals(prefs.getBindUserId(), DevInit.userId);
    }
}
