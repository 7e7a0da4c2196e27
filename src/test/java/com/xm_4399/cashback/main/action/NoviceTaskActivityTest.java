/*
 * Robolectric tests cover NoviceTaskActivity's step-by-step novice task. storedStep reads the
 * user's step row from the app's data cache. openAt builds the screen, waits for the server's
 * status to reveal the button, checks the button text and clicks it, and next returns the activity
 * that click started. The tests move a new user from step 1 to step 2, then use a preset row and
 * server calls through Users.post to reach the done and closed states.
 */
package com.xm_4399.cashback.main.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;

import com.xm_4399.cashback.R;
import com.xm_4399.cashback.TestServer;
import com.xm_4399.cashback.common.HongbaoUrls;
import com.xm_4399.cashback.common.UserPrefs;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.xm_4399.cashback.main.CBApplication;
import com.xm_4399.cashback.main.MainActivity;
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
        // -1 stands for no stored row, so a missing row never matches a real step.
        return rows == null || rows.isEmpty() ? -1 : rows.get(0).getStep();
    }

    /** A4: a new logged-in user starts the task; step 1 opens Taobao and moves to step 2, kept in the database. */
    @Test
    public void stepsMoveOnAndAreKept() throws Exception {
        UserPrefs prefs = Users.login();
        NoviceTaskActivity a = Robolectric.buildActivity(NoviceTaskActivity.class).setup().get();
        Button btn = (Button) a.findViewById(R.id.novice_btn);
        // The button stays hidden until the server's status has arrived.
        TestServer.waitFor(() -> btn.getVisibility() == android.view.View.VISIBLE);
        btn.performClick();
        // The first click alone stores step 1.
        assertEquals(1, storedStep(prefs));
        assertEquals("打开手机淘宝复制标题", btn.getText().toString());
        btn.performClick();
        Intent browser = shadowOf(a).getNextStartedActivity();
        assertEquals("http://m.taobao.com", browser.getDataString());
        // The move to step 2 comes after the browser starts, so one second of main looper time is
        // run before the text and stored step are checked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("去首页粘贴商品标题搜索", btn.getText().toString());
        assertEquals(2, storedStep(prefs));
    }

    private static Button openAt(String buttonText) {
        NoviceTaskActivity a = Robolectric.buildActivity(NoviceTaskActivity.class).setup().get();
        Button btn = (Button) a.findViewById(R.id.novice_btn);
        TestServer.waitFor(() -> btn.getVisibility() == android.view.View.VISIBLE);
        assertEquals(buttonText, btn.getText().toString());
        btn.performClick();
        return btn;
    }

    /**
     * The server's status comes first: not done -> the stored step (2: to the home tab); done -> step 3, stored, and the
     * button opens the red packet page; after the packet is opened (code 300) the task is closed and the button does nothing.
     */
    @Test
    public void serverStatusThenStoredStep() throws Exception {
        UserPrefs prefs = Users.login();
        NoviceTaskStepInfo row = new NoviceTaskStepInfo();
        row.setUserId(prefs.getBindUserId());
        row.setStep(2);
        ((CBApplication) RuntimeEnvironment.getApplication()).getDataCache().insert(row);
        openAt("去首页粘贴商品标题搜索");
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());

        String token = "token=" + prefs.getBindUserToken();
        // Marks the task done on the server; from now on the server's status overrides the stored
        // step 2, and the screen stores step 3.
        Users.post("new_hand_task", token);
        openAt("任务已完成，去开红包");
        assertEquals(3, storedStep(prefs));
        assertEquals(HongbaoUrls.hongbaoUrl, next().getStringExtra("_extra_html_url"));

        JsonArray packets = JsonParser.parseString(Users.post("hongbao_list", token + "&tab=1")).getAsJsonObject()
                .getAsJsonObject("result").getAsJsonArray("data");
        for (JsonElement p : packets) {
            if ("byby://user/newHandTask/".equals(p.getAsJsonObject().get("link").getAsString())) {
                Users.post("open_hongbao", token + "&id=" + p.getAsJsonObject().get("id").getAsString());
            }
        }
        // With the packet opened, the button shows the closed text and its click starts nothing.
        openAt("啊哦，你不能参与新手任务哦");
        assertNull(next());
    }

    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
