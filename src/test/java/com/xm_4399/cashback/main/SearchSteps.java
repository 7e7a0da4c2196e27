package com.xm_4399.cashback.main;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.xm_4399.cashback.R;
import com.xm_4399.cashback.TestServer;
import com.xm_4399.cashback.common.UserPrefs;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.UUID;

/** Shared steps of the search tests: a new device, the way to the search screen, a search. */
public final class SearchSteps {

    private SearchSteps() {
    }

    /** A new device, so the server gives it its own guest user. */
    public static void freshDevice() {
        TestServer.start();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "dev" + UUID.randomUUID().toString().substring(0, 8));
        MainActivity.deviceId = null;
    }

    /** Launcher (index fetched, guide skipped) -> home tab's search bar -> SearchActivity. */
    public static SearchActivity openSearch() {
        TestServer.start();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        UserPrefs prefs = UserPrefs.getInstance(splash);
        TestServer.waitFor(() -> prefs.getUserApiUrl().length() > 0);
        splash.findViewById(R.id.splash_skip).performClick();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup();
        main.get().findViewById(R.id.home_search_layout).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        main.pause().stop().destroy();
        return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
    }

    /** Types the keyword, presses the keyboard's search key; the screen the app starts for it. */
    public static Intent search(SearchActivity search, String keyword) {
        EditText input = search.findViewById(R.id.search_input);
        input.setText(keyword);
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return shadowOf(search).getNextStartedActivity();
    }
}
