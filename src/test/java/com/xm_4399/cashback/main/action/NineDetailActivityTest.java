/*
 * Robolectric tests cover NineDetailActivity, the WebView goods page that
 * AlibcTradeHelper.openNineDetail opens. open builds the launching intent from a plain Activity
 * and starts the screen with it. finished simulates a completed load by pushing the URL into
 * ShadowWebView's history and calling onPageFinished; the screen reacts there with its price
 * prompt and navigation buttons. The tests check link handling, back, forward and refresh, the
 * back key, and when the prompt shows.
 */
package com.xm_4399.cashback.main.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.xm_4399.cashback.R;
import com.xm_4399.cashback.common.AlibcTradeHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** G3: the goods detail page that ItemClickHandler opens for open_bc "0" items. */
@RunWith(RobolectricTestRunner.class)
public class NineDetailActivityTest {
    private static final String DETAIL = "http://h5.m.taobao.com/awp/core/detail.htm?id=100104";

    private NineDetailActivity a;
    private WebView web;

    /** Opens the screen with the intent AlibcTradeHelper.openNineDetail makes. */
    private void open(String payGai) {
        Activity from = Robolectric.setupActivity(Activity.class);
        // Only the pay_gai argument varies; "1" allows the price prompt and "0" does not, as the
        // second test shows.
        AlibcTradeHelper.openNineDetail(from, DETAIL, "100104", "15.80", payGai, "0", "5200100104");
        // The intent AlibcTradeHelper started from the plain Activity is the one that launches the
        // screen.
        a = Robolectric.buildActivity(NineDetailActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
        web = a.findViewById(R.id.ninedetail_webview);
    }

    /** The browser finished a page (ShadowWebView keeps no history of its own). */
    private void finished(String url) {
        ShadowWebView sw = shadowOf(web);
        // History must be pushed before onPageFinished, since go back becomes enabled only once a
        // second entry exists.
        sw.pushEntryToHistory(url);
        sw.getWebViewClient().onPageFinished(web, url);
    }

    private int prompt() {
        return a.findViewById(R.id.ninedetail_prompt_layout).getVisibility();
    }

    /** Loads the item; a link stays in the WebView; back / forward / refresh; the price prompt on the detail page. */
    @Test
    public void detailPageBrowsesWithPricePrompt() {
        open("1");
        assertEquals(DETAIL, shadowOf(web).getLastLoadedUrl());
        assertEquals("商品详情", ((TextView) a.findViewById(R.id.nav_title)).getText().toString());
        finished(DETAIL);
        assertEquals(View.VISIBLE, prompt());
        assertEquals("15.80", ((TextView) a.findViewById(R.id.ninedetail_prompt_text)).getText().toString());
        // With only the detail page in history there is nothing to go back to.
        assertFalse(a.findViewById(R.id.ninedetail_goback).isEnabled());
        // A true result means the screen handled the link itself by loading it into its own
        // WebView, as the next assert shows.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://shop.example/s/1"));
        assertEquals("http://shop.example/s/1", shadowOf(web).getLastLoadedUrl());
        finished("http://shop.example/s/1");
        // The prompt belongs to the detail page, so any other page hides it.
        assertEquals(View.GONE, prompt());
        assertTrue(a.findViewById(R.id.ninedetail_goback).isEnabled());
        a.findViewById(R.id.ninedetail_goback).performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        a.findViewById(R.id.ninedetail_goforward).performClick();
        assertEquals(1, shadowOf(web).getGoForwardInvocations());
        a.findViewById(R.id.ninedetail_refresh).performClick();
        a.findViewById(R.id.nav_btn).performClick();
        // Two reloads are expected, because the refresh button and the navigation bar button both
        // reload.
        assertEquals(2, shadowOf(web).getReloadInvocations());
    }

    /** Back steps back off the detail page and closes on it; a closed prompt stays closed; no prompt without pay_gai "1". */
    @Test
    public void backKeyAndPromptRules() {
        open("1");
        finished(DETAIL);
        finished("http://shop.example/s/2");
        // Off the detail page, the back key steps the WebView back and the screen stays open.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(a.isFinishing());
        // Closing the prompt with its delete view keeps it hidden even on returning to the detail
        // page.
        a.findViewById(R.id.ninedetail_prompt_del).performClick();
        finished(DETAIL);
        assertEquals(View.GONE, prompt());
        // On the detail page the back key finishes the activity.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
        // Reopening builds a new activity, so the closed prompt from before does not carry over.
        open("0");
        finished(DETAIL);
        assertEquals(View.GONE, prompt());
    }
}
