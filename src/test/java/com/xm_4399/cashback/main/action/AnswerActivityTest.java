package com.xm_4399.cashback.main.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.xm_4399.cashback.R;
import com.xm_4399.cashback.TestServer;
import com.xm_4399.cashback.common.UserPrefs;
import com.xm_4399.cashback.main.entity.ListAnswerResultInfos.AnswerResultInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Api;

@RunWith(RobolectricTestRunner.class)
public class AnswerActivityTest {

    /** A2: today's questions load, every one is answered A, the commit is graded by the server and the rows keep their grades. */
    @Test
    public void answersAreGradedAndKept() {
        UserPrefs prefs = Users.guest();
        AnswerActivity a = Robolectric.buildActivity(AnswerActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.home_answer_list);
        TestServer.waitFor(() -> list.getAdapter().getCount() == 5);
        for (int i = 0; i < 5; i++) {
            list.getAdapter().getView(i, null, list).findViewById(R.id.answer_item_one).performClick();
        }
        a.findViewById(R.id.home_answer_commit).performClick();
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Api.User u = TestServer.start().api().userByUid(prefs.getUserId());
        assertEquals("A,A,A,A,A", String.join(",", u.answers));
        for (int i = 0; i < 5; i++) {
            AnswerResultInfo row = (AnswerResultInfo) list.getAdapter().getItem(i);
            assertEquals(u.grades.get(i), row.getResult());
            assertEquals("A", row.getMyCheck());
        }
        assertEquals(View.GONE, a.findViewById(R.id.home_answer_commit).getVisibility());
    }
}
