/*
 * Drives MainActivity under Robolectric against TestServer: the Sort tab's grid of small
 * categories starts SearchResultActivity with the clicked category's id and name. The big category
 * title starts SortDetailActivity, which is then built from that intent and checked for its goods.
 */
package com.xm_4399.cashback.sort;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.xm_4399.cashback.R;
import com.xm_4399.cashback.TestServer;
import com.xm_4399.cashback.main.MainActivity;
import com.xm_4399.cashback.main.action.SearchResultActivity;
import com.xm_4399.cashback.main.action.SortDetailActivity;
import com.xm_4399.cashback.main.action.SortDetailActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** G5: the Sort tab (SortFragment) and the category screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class SortFragmentTest {

    /** Sort tab: a big category's small ones from `goods_small_category`; its title opens SortDetailActivity with `goods_list` goods. */
    @Test
    public void sortTabOpensCategoryGoods() {
        TestServer.start();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.tab_rb_sort).performClick();
        // Runs the main looper's queued tasks so the tab switch has taken effect before the grid
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        GridView small = main.get().findViewById(R.id.sort_small_grid);
        // The grid fills after a server reply, so this waits for all 7 items instead of checking
        // at once.
        TestServer.waitFor(() -> small.getCount() == 7);
        // Position 1 is the entry expected to carry id 40000.
        small.performItemClick(null, 1, 0);
        Intent result = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("40000", result.getStringExtra("extra_sort_small_id"));
        assertEquals("女装", result.getStringExtra("extra_sort_small_name"));
        main.get().findViewById(R.id.sort_big_title).performClick();
        // getNextStartedActivity takes intents off in order, so this call returns the one started
        // by the title click.
        Intent detail = shadowOf(main.get()).getNextStartedActivity();
        assertEquals("10000", detail.getStringExtra("extra_sort_big_id"));
        // Building the activity from the captured intent hands it extra_sort_big_id 10000.
        SortDetailActivity sort = Robolectric.buildActivity(SortDetailActivity.class, detail).setup().get();
        TestServer.waitFor(() -> SortDetailActivityTest.goods(sort, 0).size() == 10);
        assertEquals("100101", SortDetailActivityTest.goods(sort, 0).get(0).getItem_id());
        main.pause().stop().destroy();
    }
}
