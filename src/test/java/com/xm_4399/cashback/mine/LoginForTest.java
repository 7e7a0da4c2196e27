package com.xm_4399.cashback.mine;

import android.content.Context;

import com.fenlatec.devtool.json.GsonUtils;
import com.xm_4399.cashback.TestServer;
import com.xm_4399.cashback.common.ApiUrls;
import com.xm_4399.cashback.common.CommonUtils;
import com.xm_4399.cashback.common.UserPrefs;
import com.xm_4399.cashback.main.MainActivity;
import com.xm_4399.cashback.main.action.GetUserInfoService;
import com.xm_4399.cashback.mine.entity.BindAliUserInfo;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/** Test set-up: a fresh Taobao account signed in at the stand-in server, as the app stores it. */
public final class LoginForTest {
    private static int seq;

    private LoginForTest() {
    }

    /** Starts the server, sets the device ids as MainActivity does, and posts `ac` (key, value...). */
    public static String post(Context ctx, String ac, String... kv) throws Exception {
        TestServer.start();
        MainActivity.deviceId = CommonUtils.getDeviceId(ctx);
        MainActivity.deviceKey = CommonUtils.getBrandAndDevice(ctx);
        StringBuilder body = new StringBuilder("device_id=" + URLEncoder.encode(MainActivity.deviceId, "UTF-8"));
        for (int i = 0; i < kv.length; i += 2) body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(ApiUrls.getApiUrl(ac)).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** A new account (optionally invited by uid) logged in and stored in UserPrefs; its user info. */
    public static BindAliUserInfo.AliUserInfo login(Context ctx, String inviter) throws Exception {
        String json = post(ctx, "login", "open_uid", "j6-" + java.util.UUID.randomUUID() + "-" + (++seq), "nick", "n" + seq, "inviter", inviter);
        BindAliUserInfo.AliUserInfo u = GsonUtils.fromJson(BindAliUserInfo.class, json).getResult();
        UserPrefs prefs = UserPrefs.getInstance(ctx);
        prefs.setUserId("0");
        GetUserInfoService.saveAliUserInfo(u, prefs);
        return u;
    }

    /** Opens the signed-in user's claimable new-user packet (5 jifenbao) at the server. */
    public static void openNewUserPacket(Context ctx) throws Exception {
        String token = UserPrefs.getInstance(ctx).getBindUserToken();
        String list = post(ctx, "hongbao_list", "token", token, "tab", "1", "page", "1");
        String id = com.google.gson.JsonParser.parseString(list).getAsJsonObject().getAsJsonObject("result")
                .getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsString();
        post(ctx, "open_hongbao", "token", token, "id", id);
    }

    /** Sends the app's HTTP to a closed port (true) or back to the stand-in server (false). */
    public static void offline(boolean off) {
        System.setProperty("http.proxyPort", off ? "1" : "" + TestServer.start().getPort());
    }
}
