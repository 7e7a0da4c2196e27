/*
 * Robolectric tests check that FAQActivity builds a category grid and expandable question list
 * from the `help` reply and from the cached copy of that reply, stored as a single FaqData row in
 * the app's DatabaseHelper. The helpers read group titles and child views straight from the list's
 * adapter and tap grid cells by position. The first test opens the screen from Settings and waits
 * for the server. The other two seed the cache first, to show that cached content appears before
 * any reply and that empty categories get no cell.
 */
package com.xm_4399.cashback.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Color;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.xm_4399.cashback.R;
import com.xm_4399.cashback.TestServer;
import com.xm_4399.cashback.common.DatabaseHelper;
import com.xm_4399.cashback.main.CBApplication;
import com.xm_4399.cashback.main.action.ActivityFeedbackActivity;
import com.xm_4399.cashback.settings.entity.ListFAQInfo.FaqData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FAQActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The app's data cache; tests read, clear and seed FaqData rows through it.
     */
    private final DatabaseHelper db = ((CBApplication) app).getDataCache();

    private static String question(FAQActivity faq, int group) {
        return (String) ((ExpandableListView) faq.findViewById(R.id.faq_explistview)).getExpandableListAdapter().getGroup(group);
    }

    private static TextView answer(FAQActivity faq, int group) {
        ExpandableListView list = (ExpandableListView) faq.findViewById(R.id.faq_explistview);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Asks the adapter for group's child 0 with no view to reuse, so the answer text can be
        // read without expanding the group.
        return (TextView) adapter.getChildView(group, 0, true, null, list);
    }

    private static void tapCategory(FAQActivity faq, int cell) {
        GridView grid = (GridView) faq.findViewById(R.id.faq_gridview);
        // Clicks with no view; position and id are both the cell index.
        grid.performItemClick(null, cell, cell);
    }

    /** T2: Settings' FAQ row loads `help` into the category grid and questions; answers keep their colours, a link routes; the reply is cached. */
    @Test
    public void faqFromSettingsShowsCategoriesAnswersAndLinks() throws Exception {
        TestServer.start();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Thread.sleep(510);
        settings.findViewById(R.id.setting_faq).performClick();
        FAQActivity faq = Robolectric.buildActivity(FAQActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        GridView grid = (GridView) faq.findViewById(R.id.faq_gridview);
        // The reply has arrived once the grid is visible with four categories.
        TestServer.waitFor(() -> grid.getVisibility() == View.VISIBLE && grid.getAdapter().getCount() == 4);
        assertEquals("如何登录？", question(faq, 0));
        Spanned red = (Spanned) answer(faq, 0).getText();
        ForegroundColorSpan span = red.getSpans(0, red.length(), ForegroundColorSpan.class)[0];
        assertEquals("淘宝授权登录", red.subSequence(red.getSpanStart(span), red.getSpanEnd(span)).toString());
        // ORing in 0xFF000000 forces full alpha, so a span colour stored without alpha still
        // equals the opaque parsed colour.
        assertEquals(Color.parseColor("#FE525D"), span.getForegroundColor() | 0xFF000000);

        // Cell 3, the last of the four, replaces the list with its own questions, and its first
        // answer is a link that starts ActivityFeedbackActivity.
        tapCategory(faq, 3);
        assertEquals("如何联系我们？", question(faq, 0));
        answer(faq, 0).performClick();
        assertEquals(ActivityFeedbackActivity.class.getName(), shadowOf(faq).getNextStartedActivity().getComponent().getClassName());

        // All FaqData rows: the reply is cached as exactly one row holding the latest content.
        List<FaqData> cached = db.query(FaqData.class, true, "", "", "", "", "");
        assertEquals(1, cached.size());
        assertTrue(cached.get(0).getContent().contains("如何联系我们？"));
    }

    /** The cached reply shows at once and `help` only refreshes the cache; with an empty category left out, a cell shows its own category. */
    @Test
    public void cachedReplyShowsFirstAndCellsSkipEmptyCategories() {
        TestServer.start();
        // Cleared before seeding, so the seeded row is the only cached reply.
        db.delete(FaqData.class, "");
        FaqData old = new FaqData();
        // Account and other are empty, and jifenbao and shopping hold one question each, so the
        // grid should have two cells: cell 0 for jifenbao, cell 1 for shopping.
        old.setContent("{\"data\":[{\"account\":[],\"jifenbao\":[{\"title\":\"旧问题\",\"content\":\"旧答案\",\"link\":\"\"}],"
                + "\"shopping\":[{\"title\":\"旧购物\",\"content\":\"x\",\"link\":\"\"}],\"other\":[]}]}");
        db.insert(old);

        FAQActivity faq = Robolectric.buildActivity(FAQActivity.class).setup().get();
        GridView grid = (GridView) faq.findViewById(R.id.faq_gridview);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // Asserted before waiting for the server, which shows that the cached reply is displayed
        // immediately.
        assertEquals(2, grid.getAdapter().getCount());
        tapCategory(faq, 0);
        assertEquals("旧问题", question(faq, 0));
        tapCategory(faq, 1);
        assertEquals("旧购物", question(faq, 0));

        // Waits until the server's reply has replaced the cached content; there is still one row,
        // and after idling the grid keeps its two cached cells.
        TestServer.waitFor(() -> db.<FaqData>query(FaqData.class, true, "", "", "", "", "").get(0).getContent().contains("如何登录？"));
        assertEquals(1, db.query(FaqData.class, true, "", "", "", "", "").size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, grid.getAdapter().getCount());
    }

    /** With the account category empty, the first cell's questions show at once; an answer the server sent without content shows empty. */
    @Test
    public void firstCellsQuestionsShowAtOnceAndAnAnswerWithoutContentIsEmpty() {
        TestServer.start();
        db.delete(FaqData.class, "");
        FaqData old = new FaqData();
        // The only jifenbao question has no content key.
        old.setContent("{\"data\":[{\"account\":[],\"jifenbao\":[{\"title\":\"无答案\",\"link\":\"\"}]}]}");
        db.insert(old);

        FAQActivity faq = Robolectric.buildActivity(FAQActivity.class).setup().get();
        // With account empty, the first cell is jifenbao, and its questions are already listed
        // without a tap.
        assertEquals("无答案", question(faq, 0));
        assertEquals("", answer(faq, 0).getText().toString());
    }
}
