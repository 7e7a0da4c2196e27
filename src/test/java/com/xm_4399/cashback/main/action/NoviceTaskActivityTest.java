package com.xm_4399.cashback.main.action;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.xm_4399.cashback.R;
import com.xm_4399.cashback.TestServer;
import com.xm_4399.cashback.common.UserPrefs;
import com.xm_4399.cashback.main.CBApplication;
import com.xm_4399.cashback.main.entity.NoviceTaskStepInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NoviceTaskActivityTest {

    private static int storedStep(UserPrefs prefs) {
        List<NoviceTaskStepInfo> rows = ((CBApplication) RuntimeEnvironment.getApplication()).getDataCache()
                .query(NoviceTaskStepInfo.class, true, "userId = " + prefs.getBindUserId(), "", "", "", "");
        return rows == null || rows.isEmpty() ? -1 : rows.get(0).getStep();
    }

    /** A4: a new logged-in user starts the task; step 1 opens Taobao and moves to step 2, kept in the database. */
    @Test
    public void stepsMoveOnAndAreKept() throws Exception {
        UserPrefs prefs = Users.login();
        NoviceTaskActivity a = Robolectric.buildActivity(NoviceTaskActivity.class).setup().get();
        Button btn = (Button) a.findViewById(R.id.novice_btn);
        TestServer.waitFor(() -> btn.getVisibility() == android.view.View.VISIBLE);
        btn.performClick();
        assertEquals(1, storedStep(prefs));
        assertEquals("打开手机淘宝复制标题", btn.getText().toString());
        btn.performClick();
        Intent browser = shadowOf(a).getNextStartedActivity();
        assertEquals("http://m.taobao.com", browser.getDataString());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("去首页粘贴商品标题搜索", btn.getText().toString());
        assertEquals(2, storedStep(prefs));
    }
}
