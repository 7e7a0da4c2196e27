/*
 * Robolectric tests drive the daily answer screen against the test server. Each test makes a
 * guest, builds AnswerActivity, waits until the answer list holds five rows, clicks an option in
 * each row and commits. The test server's stored user record (answers and grades) is then compared
 * with what the list rows show. The second test also refuses an unfinished sheet and rebuilds the
 * screen, checking that a graded sheet is restored with the commit button still hidden.
 */
package com.xm_4399.cashback.main.action;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.xm_4399.cashback.R;
import com.xm_4399.cashback.TestServer;
import com.xm_4399.cashback.common.UserPrefs;
import com.xm_4399.cashback.main.entity.ListAnswerResultInfos.AnswerResultInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Api;

@RunWith(RobolectricTestRunner.class)
public class AnswerActivityTest {

    /** A2: today's questions load, every one is answered A, the commit is graded by the server and the rows keep their grades. */
    @Test
    public void answersAreGradedAndKept() {
        // The guest's prefs supply the user id that later looks up the same user on the test
        // server.
        UserPrefs prefs = Users.guest();
        AnswerActivity a = Robolectric.buildActivity(AnswerActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.home_answer_list);
        // Questions arrive asynchronously, so clicking before all five rows exist would leave
        // questions unanswered.
        TestServer.waitFor(() -> list.getAdapter().getCount() == 5);
        for (int i = 0; i < 5; i++) {
            // A null convertView asks the adapter for a row bound to position i; its
            // answer_item_one is option A, as the later assert on the answers expects.
            list.getAdapter().getView(i, null, list).findViewById(R.id.answer_item_one).performClick();
        }
        a.findViewById(R.id.home_answer_commit).performClick();
        // A dialog appearing marks the end of the commit round trip, so the server record read
        // next already holds the answers.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The grades are not fixed by the test, so the server's record is the expected value for
        // every row.
        Api.User u = TestServer.start().api().userByUid(prefs.getUserId());
        assertEquals("A,A,A,A,A", String.join(",", u.answers));
        for (int i = 0; i < 5; i++) {
            AnswerResultInfo row = (AnswerResultInfo) list.getAdapter().getItem(i);
            assertEquals(u.grades.get(i), row.getResult());
            assertEquals("A", row.getMyCheck());
        }
        // A graded sheet hides the commit button.
        assertEquals(View.GONE, a.findViewById(R.id.home_answer_commit).getVisibility());
    }

    /**
     * An unfinished sheet is not sent; the result counts the "1" grades; reopened the same day, the graded rows come back
     * from the database (the server only says "answered"), with the share button.
     */
    @Test
    public void incompleteRefusedResultCountedAndRestored() throws Exception {
        UserPrefs prefs = Users.guest();
        AnswerActivity a = Robolectric.buildActivity(AnswerActivity.class).setup().get();
        ListView list = (ListView) a.findViewById(R.id.home_answer_list);
        TestServer.waitFor(() -> list.getAdapter().getCount() == 5);
        // Only the first four picks are clicked at first; the fifth stays blank for the refusal
        // check.
        String[] picks = {"A", "B", "C", "A", "B"};
        int[] ids = {R.id.answer_item_one, R.id.answer_item_two, R.id.answer_item_three};
        for (int i = 0; i < 4; i++) {
            // The letter maps to its option view by offset from 'A', so "C" gives 2 and selects
            // answer_item_three.
            list.getAdapter().getView(i, null, list).findViewById(ids[picks[i].charAt(0) - 'A']).performClick();
        }
        a.findViewById(R.id.home_answer_commit).performClick();
        // The later answers check shows that only the completed sheet reached the server.
        assertEquals("还有题目没有勾选哦，请全部答完再提交", ShadowToast.getTextOfLatestToast());
        list.getAdapter().getView(4, null, list).findViewById(R.id.answer_item_two).performClick();
        Thread.sleep(600);
        a.findViewById(R.id.home_answer_commit).performClick();
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Api.User u = TestServer.start().api().userByUid(prefs.getUserId());
        assertEquals("A,B,C,A,B", String.join(",", u.answers));
        // Each grade "1" counts as right; with 3 right the dialog must give the 3-right message
        // with 6 points, two per right answer, while 0 right expects the separate no-correct
        // message.
        long right = u.grades.stream().filter("1"::equals).count();
        assertEquals(right == 0 ? "很遗憾，一题都没答对，明天再来哦" : "答对" + right + "题，获得" + (2 * right) + "集分宝",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg)).getText().toString());
        // Clicking the dialog's message starts an activity carrying the result page address as its
        // data.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg).performClick();
        assertEquals("http://www.cashback.example/event/daren_result.html", shadowOf(a).getNextStartedActivity().getDataString());

        // A second screen on the same day must rebuild each row from the committed picks and the
        // server's grades.
        AnswerActivity again = Robolectric.buildActivity(AnswerActivity.class).setup().get();
        ListView restored = (ListView) again.findViewById(R.id.home_answer_list);
        TestServer.waitFor(() -> restored.getAdapter().getCount() == 5);
        for (int i = 0; i < 5; i++) {
            AnswerResultInfo row = (AnswerResultInfo) restored.getAdapter().getItem(i);
            assertEquals(picks[i], row.getMyCheck());
            assertEquals(u.grades.get(i), row.getResult());
        }
        assertEquals(View.GONE, again.findViewById(R.id.home_answer_commit).getVisibility());
        // The share button sits in the navigation bar; unlike the result link, it passes its page
        // as the _extra_html_url extra rather than as intent data.
        again.getWindow().getDecorView().findViewById(R.id.nav_btn).performClick();
        assertEquals("http://www.cashback.example/event/daren.html", shadowOf(again).getNextStartedActivity().getStringExtra("_extra_html_url"));
    }
}
