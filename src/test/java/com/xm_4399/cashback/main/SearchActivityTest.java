/*
 * Tests SearchActivity's hint, its clipboard offer, live keyword suggestions leading to
 * SearchResultActivityNew, the search history kept in UserPrefs, and the tutorial link. Each test
 * reaches the search screen through SearchSteps.openSearch, which passes the splash and main
 * screens first. Screens the search starts are checked as recorded intents. Only one results
 * screen is built, to send its result back. History is saved by a delayed post, so the tests
 * advance the main looper 600 ms before reading the stored history.
 */
package com.xm_4399.cashback.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.xm_4399.cashback.R;
import com.xm_4399.cashback.TestServer;
import com.xm_4399.cashback.common.ApiUrls;
import com.xm_4399.cashback.common.UserPrefs;
import com.xm_4399.cashback.main.action.LotteryActivity;
import com.xm_4399.cashback.main.action.SearchResultActivityNew;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    static final String TITLE = "夏季新款雪纺碎花长裙韩版修身显瘦中长款纯棉宽松短袖"; // 25 Chinese chars

    /**
     * Sets the text as the plain primary clip. SearchActivity reads the clipboard when it opens,
     * so copy must come before openSearch or before a rebuild.
     */
    private static void copy(String text) {
        ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("t", text));
    }

    /** Searches past the double-click guard and lets the delayed history save run. */
    private static Intent searchAndSave(SearchActivity search, String keyword) throws InterruptedException {
        // A real sleep, since the guard measures wall time between searches. Looper time alone
        // would not pass it.
        Thread.sleep(510);
        Intent started = SearchSteps.search(search, keyword);
        // idleFor moves the looper clock forward, unlike idle, so posts delayed up to 600 ms run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return started;
    }

    /** R1: home search bar -> hint, clipboard offer, live suggestion -> results; its keyword comes back. */
    @Test
    public void searchFromHomeBar() {
        copy(TITLE);
        SearchActivity search = SearchSteps.openSearch();
        EditText input = search.findViewById(R.id.search_input);
        assertEquals("搜商品名，领集分宝返利", input.getHint().toString());
        TextView offer = search.findViewById(R.id.search_recommend);
        // The clipboard title has no limit applied to it here. The offer shows the whole copied
        // text after its prefix.
        assertEquals(View.VISIBLE, offer.getVisibility());
        assertEquals("点此搜索：" + TITLE, offer.getText().toString());

        input.setText("连衣裙");
        ListView keywords = search.findViewById(R.id.search_keyword_listview);
        // Suggestions arrive from the server, and the list only becomes visible once the reply is
        // shown.
        TestServer.waitFor(() -> keywords.getVisibility() == View.VISIBLE);
        String first = (String) keywords.getAdapter().getItem(0);
        assertEquals("连衣裙 夏季新款雪纺碎花长裙", first);
        // Clicking the first suggestion starts the results screen with that suggestion as its
        // keyword extra.
        shadowOf(keywords).performItemClick(0);
        Intent intent = shadowOf(search).getNextStartedActivity();
        assertEquals(SearchResultActivityNew.class.getName(), intent.getComponent().getClassName());
        assertEquals(first, intent.getStringExtra("extra_sort_small_name"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The stored history then equals this single keyword.
        assertEquals(first, UserPrefs.getInstance(search).getSortSearchHistory());

        SearchResultActivityNew results = Robolectric.buildActivity(SearchResultActivityNew.class, intent).setup().get();
        // Tapping the results screen's input area sets its result. receiveResult hands that result
        // back to the search screen, which puts the keyword into its input.
        results.findViewById(R.id.search_result_new_input_layout).performClick();
        shadowOf(search).receiveResult(intent, shadowOf(results).getResultCode(), shadowOf(results).getResultIntent());
        assertEquals(first, input.getText().toString());
    }

    /** History: newest first, a repeat moves to the front, at most 5, other entries intact; clear. */
    @Test
    public void historyOrderCapAndClear() throws InterruptedException {
        UserPrefs prefs = UserPrefs.getInstance(RuntimeEnvironment.getApplication());
        // Five entries, newest first. "k" is prepended and the oldest, "a", is dropped by the cap
        // of five. "ab" then moves to the front while "abc" stays untouched. A second "ab" changes
        // nothing.
        prefs.setSortSearchHistory("abc,ab,x,y,a");
        SearchActivity search = SearchSteps.openSearch();
        ListView history = search.findViewById(R.id.search_history_listview);
        searchAndSave(search, "k");
        assertEquals("k,abc,ab,x,y", prefs.getSortSearchHistory());
        searchAndSave(search, "ab");
        assertEquals("ab,k,abc,x,y", prefs.getSortSearchHistory());
        searchAndSave(search, "ab");
        assertEquals("ab,k,abc,x,y", prefs.getSortSearchHistory());
        StringBuilder shown = new StringBuilder();
        // The history list shows the same entries in the same order as the stored string.
        for (int i = 0; i < history.getAdapter().getCount(); i++) {
            shown.append(i == 0 ? "" : ",").append(history.getAdapter().getItem(i));
        }
        assertEquals("ab,k,abc,x,y", shown.toString());

        // Clear empties the stored history and shows the no-history view.
        search.findViewById(R.id.search_clear).performClick();
        assertEquals("", prefs.getSortSearchHistory());
        assertEquals(View.VISIBLE, search.findViewById(R.id.search_no_history).getVisibility());
    }

    /** Clipboard: 19 chars not offered, a used title not offered again; tutorial link, hidden after 6 title searches. */
    @Test
    public void clipboardOfferAndTutorial() throws InterruptedException {
        copy(TITLE.substring(0, 19));
        SearchActivity search = SearchSteps.openSearch();
        // A 19-character prefix of the title does not bring up the offer.
        assertEquals(View.GONE, search.findViewById(R.id.search_recommend).getVisibility());

        search.findViewById(R.id.search_step_title_course).performClick();
        Intent tutorial = shadowOf(search).getNextStartedActivity();
        assertEquals(LotteryActivity.class.getName(), tutorial.getComponent().getClassName());
        // The tutorial page URL is built from the current base, so it follows the host index in
        // use.
        assertEquals(ApiUrls.getBaseUrl() + "mobile_h5/search_tutorial.html", tutorial.getStringExtra("_extra_html_url"));
        assertEquals("下单拿红包教程", tutorial.getStringExtra("extra_lottery_title"));

        copy(TITLE);
        // Rebuilt from the same intent so the new screen reads the clipboard that now holds the
        // full title.
        search = Robolectric.buildActivity(SearchActivity.class, search.getIntent()).setup().get();
        search.findViewById(R.id.search_recommend).performClick();
        assertEquals(TITLE, shadowOf(search).getNextStartedActivity().getStringExtra("extra_sort_small_name"));
        // Five more searches, each the title plus a digit. A screen opened afterwards shows
        // neither the offer for the used title nor the tutorial row.
        for (int i = 0; i < 5; i++) {
            searchAndSave(search, TITLE + i);
        }
        search = Robolectric.buildActivity(SearchActivity.class, search.getIntent()).setup().get();
        assertEquals(View.GONE, search.findViewById(R.id.search_recommend).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.search_step_title).getVisibility());
    }
}
