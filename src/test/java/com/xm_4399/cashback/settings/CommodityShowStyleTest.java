/*
 * A Robolectric test checks that the goods display style picked in CommodityShowStyle, reached
 * from SettingsActivity, is stored in UserPrefs and changes the adapter of MainActivity's home
 * list when that activity comes back to the front. The same stored choice is checked again in a
 * fresh CommodityShowStyle.
 */
package com.xm_4399.cashback.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.xm_4399.cashback.R;
import com.xm_4399.cashback.TestServer;
import com.xm_4399.cashback.common.UserPrefs;
import com.xm_4399.cashback.main.MainActivity;
import com.xm_4399.cashback.main.adapter.HomeListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CommodityShowStyleTest {

    /**
     * A ListView with header or footer views wraps its adapter in a HeaderViewListAdapter;
     * unwrapping it lets the type check see the app's own adapter.
     */
    private static ListAdapter homeList(MainActivity main) {
        ListAdapter a = ((ListView) main.findViewById(R.id.home_sale_content)).getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** T3: Settings -> show style, tapping the big-picture image stores it and the home goods list shows pairs on return. */
    @Test
    public void bigPictureChoiceIsKeptAndUsedByHomeList() throws Exception {
        TestServer.start();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = home.get();
        main.findViewById(R.id.tab_rb_home).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With the default style, the home list uses an adapter other than HomeListAdapter.
        assertFalse(homeList(main) instanceof HomeListAdapter);
        // MainActivity is paused and stopped, so restart().resume() later mirrors the user
        // returning from Settings.
        home.pause().stop();

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Waits past the rows' 500 ms guard against repeated taps.
        Thread.sleep(510);
        settings.findViewById(R.id.setting_show_style).performClick();
        CommodityShowStyle style = Robolectric.buildActivity(CommodityShowStyle.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        RadioGroup group = (RadioGroup) style.findViewById(R.id.commondity_style_rgroup);
        // The first button is checked by default; tapping the grid image checks the second one and
        // makes isSaleShowStyle false.
        assertTrue(((RadioButton) group.getChildAt(0)).isChecked());
        style.findViewById(R.id.commondity_style_grid).performClick();
        assertTrue(((RadioButton) group.getChildAt(1)).isChecked());
        assertFalse(UserPrefs.getInstance(style).isSaleShowStyle());

        home.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // After resuming, the home list has switched to HomeListAdapter, the paired layout.
        assertTrue(homeList(main) instanceof HomeListAdapter);

        // Built without an intent, the screen reads only the stored choice, which checks the
        // second button.
        CommodityShowStyle again = Robolectric.buildActivity(CommodityShowStyle.class).setup().get();
        assertTrue(((RadioButton) ((RadioGroup) again.findViewById(R.id.commondity_style_rgroup)).getChildAt(1)).isChecked());
    }
}
