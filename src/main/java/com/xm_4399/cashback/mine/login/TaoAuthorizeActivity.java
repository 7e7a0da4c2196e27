/*
 * Shows a Taobao authorization screen that signs the user in through the Baichuan login and then
 * registers that account with the app's server. The bind button starts AlibcTradeHelper.login, and
 * its success callback calls bindAccount with checked "0". bindAccount posts a signed login
 * request and routes on the prefix of the JSON reply. A code-300 reply opens BindUserListActivity
 * under request code 1007, and a RESULT_OK return from it makes onActivityResult call bindAccount
 * again with checked "1" from the current session. The launch extras read in initViews decide what
 * a successful bind does next: route a deep link, or return a result carrying the callback type.
 */
package com.xm_4399.cashback.mine.login;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ali.auth.third.core.model.Session;
import com.ali.auth.third.ui.context.CallbackContext;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.ta.util.http.RequestParams;
import com.xm_4399.cashback.R;
import com.xm_4399.cashback.common.AlibcTradeHelper;
import com.xm_4399.cashback.common.ApiUrls;
import com.xm_4399.cashback.common.BaseTitleActivity;
import com.xm_4399.cashback.common.CommonUtils;
import com.xm_4399.cashback.common.DeepLinkRouter;
import com.xm_4399.cashback.common.HttpRequestManager;
import com.xm_4399.cashback.common.SignUtil;
import com.xm_4399.cashback.common.UserPrefs;
import com.xm_4399.cashback.main.MainActivity;
import com.xm_4399.cashback.main.action.GetUserInfoService;
import com.xm_4399.cashback.mine.entity.BindAliUserInfo;
import com.xm_4399.cashback.mine.entity.BindUserListInfo;
import com.xm_4399.cashback.mine.entity.ReLoginInfo;
import com.fenlatec.devtool.json.GsonUtils;

import java.util.ArrayList;

/**
 * 淘宝授权页面
 */
public class TaoAuthorizeActivity extends BaseTitleActivity implements
        View.OnClickListener {

    private Context appContext;
    private UserPrefs userStore;

    private ImageView closeButton;
    private Button bindButton;
    private TextView bindPromptView;

    // 登陆回调类型
    private int callbackType = 0;
    // 登陆提示语
    private String prompt = "";
    /**
     * Taken from the "extra_login_byby_uri" extra and may be null when that extra is absent. When
     * it is non-empty after a successful bind, it is routed instead of setting a result for the
     * caller.
     */
    private String uri = "";

    // 登录成功后是否提示
    private boolean showResultPrompt = false;

    // 绑定用户
    private void bindAccount(final String openID, final String nickName, final String checked) {
        // Builds the login request from the Baichuan open id and nick. checked is "0" on the first
        // attempt and "1" after the user returns from BindUserListActivity with RESULT_OK. The
        // portrait is always sent as the fixed text default_img.
        String inviter = CommonUtils.getInviteCodeFromApk(appContext);
        RequestParams params = CommonUtils.buildRequestParams(appContext, false);
        params.put("inviter", inviter);
        params.put("open_uid", openID);
        params.put("nick", nickName);
        params.put("portrait", "default_img");
        params.put("checked", checked);

        // The same seconds timestamp is both sent as the time param and included in the signed
        // text, so it is read only once.
        String timestamp = CommonUtils.getTimestampSeconds();
        params.put("time", timestamp);
        // The signed text joins key=value pairs with no separator, keys in alphabetical order, and
        // adds device_id from MainActivity.deviceId and ver from MainActivity.deviceKey. For
        // example, checked "0", nick "Tom" and open_uid "u1" give
        // checked=0device_id=Dinviter=Inick=Tomopen_uid=u1portrait=default_imgtime=Tver=K. Any
        // value or key changed in params must be changed here too, or the sent values and the
        // signed text disagree.
        String signParam = "checked=" + checked + "device_id=" + MainActivity.deviceId +
                "inviter=" + inviter + "nick=" + nickName +
                "open_uid=" + openID + "portrait=default_img" +
                "time=" + timestamp + "ver=" + MainActivity.deviceKey;

        params.put("sign", SignUtil.buildSign(signParam));

        HttpRequestManager httpRequestManager = HttpRequestManager
                .getInstance(this);
        httpRequestManager.post(ApiUrls.getApiUrl("login"),
                params, new HttpRequestManager.ResponseCallback() {

                    @Override
                    public void onSuccess(int statusCode, String json) {
                        // The reply can arrive after the user has already closed the screen, so
                        // nothing touches the UI once the activity is finishing.
                        if (isFinishing())
                            return;
                        // An invalid device_id reply is recognised by substring, before any JSON
                        // parsing, and only shows a toast.
                        if (json != null && json.contains("invalid device_id")) {
                            CommonUtils.showToast(appContext,
                                    getString(R.string.invalid_device_id));
                        } else if (json != null && json.length() > 0) {
                            // Replies are routed by exact text prefix, so the code key must come
                            // first with no spaces. Codes 200 and 201 both count as a successful
                            // bind, and 300 carries a user list. Anything else is parsed as
                            // ReLoginInfo only to show its message.
                            if (json.startsWith("{\"code\":200")
                                    || json.startsWith("{\"code\":201")) {
                                BindAliUserInfo info = GsonUtils.fromJson(
                                        BindAliUserInfo.class, json);
                                if (info != null) {
                                    BindAliUserInfo.AliUserInfo user = info.getResult();
                                    if (user != null) {

                                        // The stored user id is reset to "0" before the returned
                                        // account is passed, with the same UserPrefs, to
                                        // saveAliUserInfo.
                                        userStore.setUserId("0");

                                        GetUserInfoService.saveAliUserInfo(
                                                user, userStore);

                                        if (showResultPrompt) {
                                            CommonUtils.showToast(appContext, "登录成功");
                                        }

                                        AlibcTradeHelper.bindAliAccount(
                                                appContext, userStore,
                                                openID, nickName);
                                        MainActivity.setupPush(appContext,
                                                userStore, true, 0, "");

                                        // With a deep link, the "needLogin=1/" segment is removed
                                        // before routing and no result is set, so the caller
                                        // receives the default result when this screen finishes. A
                                        // callbackType of 6 also sets no result.
                                        if (uri != null && uri.length() > 0) {
                                            uri = uri.replace("needLogin=1/", "");
                                            DeepLinkRouter.handleUri(null, uri, "");
                                        } else {
                                            if (callbackType != 6) {
                                                Intent intentData = new Intent();
                                                intentData.putExtra(
                                                        "extra_login_callback_type",
                                                        callbackType);
                                                setResult(RESULT_OK, intentData);
                                            }
                                        }

                                        // 发送登录广播
                                        Intent loginBroadcast = new Intent();
                                        // The login broadcast is sent on every successful bind,
                                        // whether or not a deep link was routed, and before the
                                        // screen finishes.
                                        loginBroadcast.putExtra(
                                                MainActivity.extraLoginUser,
                                                true);
                                        loginBroadcast.setAction(MainActivity.mineDotAction);
                                        appContext.sendBroadcast(loginBroadcast);

                                        // The screen finishes only on a 200/201 reply with a
                                        // non-null result. Every other outcome leaves it open so
                                        // the bind button can be pressed again.
                                        finish();
                                    }
                                }
                            } else if (json.startsWith("{\"code\":300")) {
                                // The user list opens only when it is non-empty. Its outcome comes
                                // back through onActivityResult under request code 1007.
                                BindUserListInfo info = GsonUtils.fromJson(BindUserListInfo.class, json);
                                if (info != null) {
                                    String message = info.getMessage();
                                    ArrayList<BindUserListInfo.UserListInfo> userList = info
                                            .getResult();
                                    if (userList != null && userList.size() > 0) {
                                        Intent intent = new Intent(appContext,
                                                BindUserListActivity.class);
                                        intent.putExtra(
                                                "extra_string_key_bind_user_list_msg",
                                                message);
                                        intent.putExtra(
                                                "extra_string_key_bind_user_list_infos",
                                                userList);
                                        startActivityForResult(intent,
                                                1007);
                                    }
                                }
                            } else {
                                // For any other code, the server's message is shown only if it is
                                // non-empty; otherwise nothing is shown.
                                ReLoginInfo info = GsonUtils.fromJson(ReLoginInfo.class, json);
                                if (info != null && info.getMessage() != null
                                        && info.getMessage().length() > 0) {
                                    CommonUtils.showToast(appContext, info.getMessage());
                                }
                            }
                        } else {
                            // A null or empty body is reported as a connection error, the same way
                            // a request failure is.
                            CommonUtils.showToast(appContext,
                                    getResources().getString(
                                            R.string.net_connect_error));
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        if (isFinishing())
                            return;
                        CommonUtils.showToast(appContext, getResources()
                                .getString(R.string.net_connect_failed));
                    }
                });
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_taoauthorize;
    }

    @Override
    protected void initViews() {

        // appContext and userStore are set here, before any listener is attached, because
        // bindAccount and both click handlers read them.
        appContext = this;
        userStore = UserPrefs.getInstance(this);

        setTitleBarVisibility(View.GONE);

        closeButton = (ImageView) findViewById(R.id.taoauth_close);
        bindButton = (Button) findViewById(R.id.taoauth_bind_btn);
        bindPromptView = (TextView) findViewById(R.id.taoauth_bind_prompt);

        closeButton.setOnClickListener(this);
        bindButton.setOnClickListener(this);

        // callbackType defaults to 0 and is echoed back in every result this screen sets. prompt
        // and uri may be null. showResultPrompt decides whether a success toast appears after
        // binding.
        callbackType = getIntent().getIntExtra(
                "extra_login_callback_type", 0);
        prompt = getIntent().getStringExtra(
                "extra_login_prompt");
        showResultPrompt = getIntent().getBooleanExtra(
                "extra_login_result_prompt", false);
        uri = getIntent().getStringExtra("extra_login_byby_uri");

        // The layout's own prompt text stays unless a non-empty prompt was passed in.
        if (prompt != null && prompt.length() > 0)
            bindPromptView.setText(prompt);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 59995 and 59996 are forwarded to the Baichuan CallbackContext so its login
        // flow can complete. super is called for every request code.
        if (requestCode == 59995
                || requestCode == 59996) {
            // 阿里百川回调处理
            CallbackContext.onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 1007) {
            // Re-binding reads the current Baichuan session rather than the returned intent, and
            // is skipped when there is no session.
            if (resultCode == RESULT_OK) {
                Session session = AlibcLogin.getInstance().getSession();
                if (session != null) {
                    // 重新绑定用户
                    bindAccount(session.openId, session.nick, "1");
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.taoauth_close:
                // 关闭授权页面
                Intent intentData = new Intent();
                // Closing returns RESULT_CANCELED together with the callback type the screen was
                // launched with.
                intentData.putExtra("extra_login_callback_type", callbackType);
                setResult(RESULT_CANCELED, intentData);

                finish();
                break;
            case R.id.taoauth_bind_btn:
                // 点击绑定按钮
                CommonUtils.showToast(appContext, "正在登录...");
                // Only a non-null session leads to a bind. Its avatar URL is saved to UserPrefs
                // here because the bind request itself sends only default_img.
                AlibcTradeHelper.login(appContext, new AlibcTradeHelper.AuthCallback() {
                    @Override
                    public void onLoginSuccess(Session session) {
                        if (session != null) {
                            userStore.setBindUserPortrait(session.avatarUrl);
                            bindAccount(session.openId, session.nick, "0");
                        }
                    }

                    @Override
                    public void onLogoutSuccess() {

                    }

                    @Override
                    public void onAuthFailed() {
                        // 授权失败
                        CommonUtils.showToast(appContext, "授权失败");
                    }
                });
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The isFinishing check stops a repeated back press from setting the result and finishing
        // a second time. The key is still passed to the default handler afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK && !isFinishing()) {
            Intent intentData = new Intent();
            intentData.putExtra("extra_login_callback_type", callbackType);
            setResult(RESULT_CANCELED, intentData);

            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
