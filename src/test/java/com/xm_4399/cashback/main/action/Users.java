package com.xm_4399.cashback.main.action;

import com.fenlatec.devtool.json.GsonUtils;
import com.xm_4399.cashback.TestServer;
import com.xm_4399.cashback.common.ApiUrls;
import com.xm_4399.cashback.common.UserPrefs;
import com.xm_4399.cashback.main.MainActivity;
import com.xm_4399.cashback.mine.entity.BindAliUserInfo;

import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** Test users on a fresh device: a guest as the app's start makes it, or a Taobao login as TaoAuthorizeActivity saves it. */
final class Users {

    private Users() {
    }

    static UserPrefs guest() {
        TestServer.start();
        MainActivity.deviceId = "dev-" + System.nanoTime();
        UserPrefs prefs = UserPrefs.getInstance(RuntimeEnvironment.getApplication());
        prefs.setUserId("");
        GetUserInfoService.fetchIndexInfo(RuntimeEnvironment.getApplication(), null);
        TestServer.waitFor(() -> prefs.getUserId().length() > 0);
        return prefs;
    }

    static UserPrefs login() throws Exception {
        UserPrefs prefs = guest();
        String body = post("login", "open_uid=tb" + System.nanoTime());
        prefs.setUserId("0");
        GetUserInfoService.saveAliUserInfo(GsonUtils.fromJson(BindAliUserInfo.class, body).getResult(), prefs);
        return prefs;
    }

    /** What another screen of the app would have asked the server (form fields "k=v&..."), for this device. */
    static String post(String action, String fields) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(ApiUrls.getApiUrl(action)).openConnection();
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(("device_id=" + MainActivity.deviceId + "&" + fields).getBytes(StandardCharsets.UTF_8));
        }
        return new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }
}
