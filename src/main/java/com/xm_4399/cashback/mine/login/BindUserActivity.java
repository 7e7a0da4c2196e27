/*
 * Lets the user link a Taobao account. On start it shows the stored user ID and asks the Alibc
 * login SDK for a session, copying its openId and nick into fields. The bind button posts those
 * values in a signed request to bind_ali_user. The reply swaps the unbound layout for a result
 * layout, and on code "200" it also saves the returned user info, binds the trade helper and sets
 * up push. The change-account and retry buttons log in again through AlibcTradeHelper and reload
 * the session.
 */
package com.xm_4399.cashback.mine.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ali.auth.third.core.model.Session;
import com.ali.auth.third.ui.context.CallbackContext;
import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.ta.util.http.RequestParams;
import com.xm_4399.cashback.R;
import com.xm_4399.cashback.common.AlibcTradeHelper;
import com.xm_4399.cashback.common.ApiUrls;
import com.xm_4399.cashback.common.BaseTitleActivity;
import com.xm_4399.cashback.common.CommonUtils;
import com.xm_4399.cashback.common.HttpRequestManager;
import com.xm_4399.cashback.common.SignUtil;
import com.xm_4399.cashback.common.UserPrefs;
import com.xm_4399.cashback.main.CBApplication;
import com.xm_4399.cashback.main.MainActivity;
import com.xm_4399.cashback.main.action.GetUserInfoService;
import com.xm_4399.cashback.mine.entity.BindAliUserInfo;
import com.fenlatec.devtool.json.GsonUtils;

public class BindUserActivity extends BaseTitleActivity implements View.OnClickListener {

    private ImageView avatarView;
    private TextView titleHintView;
    private TextView userIdView;
    private TextView taobaoNameView;
    private TextView changeAccountView;
    private TextView bindResultTextView;
    private TextView bindResultMsgView;
    private Button bindButton;
    private Button bindFailedButton;
    private View changeAccountLine;
    private LinearLayout unbindLayout;
    private LinearLayout bindFailedLayout;

    /**
     * Both stay empty until a session load succeeds, and bindAliUser sends and signs them.
     */
    private String openId = "";
    private String taobaoNick = "";
    private UserPrefs userStore;
    /**
     * Assigned in initViews before any request or session callback uses it. The response callbacks
     * also check it for null before touching views.
     */
    private Context contextRef;

    /**
     * Sets the colour and left icon of a result line. setCompoundDrawables draws at the drawable's
     * bounds, so the bounds are set first: 30×25 dp for the highlighted success style, 22×22 dp
     * otherwise, with 12 px padding between icon and text.
     */
    private void applyResultStyle(TextView view, int iconRes, boolean highlight) {
        Drawable drawable = getResources().getDrawable(iconRes);
        if (highlight) {
            view.setTextColor(getResources().getColor(R.color.my_share_num));
            drawable.setBounds(0, 0, CommonUtils.dipToPx(this, 30.0F), CommonUtils.dipToPx(this, 25.0F));
        } else {
            view.setTextColor(getResources().getColor(R.color.my_black_text));
            drawable.setBounds(0, 0, CommonUtils.dipToPx(this, 22.0F), CommonUtils.dipToPx(this, 22.0F));
        }
        view.setCompoundDrawables(drawable, null, null, null);
        view.setCompoundDrawablePadding(12);
    }

    private void loadTaobaoSession() {
        final UserPrefs prefs = UserPrefs.getInstance(contextRef);
        String userId = prefs.getUserId();
        // The stored ID is shown only when present and non-empty, after passing through
        // CommonUtils.rearrangeCode.
        if (userId != null && userId.length() > 0) {
            userIdView.setText(CommonUtils.rearrangeCode(userId));
        }

        AlibcLogin.getInstance().showLogin(new AlibcLoginCallback() {
            // Failure is ignored, so openId and taobaoNick keep their previous values; if none was
            // ever loaded, the bind button stays inert.
            @Override
            public void onFailure(int code, String msg) {
            }

            @Override
            public void onSuccess(int code) {
                Session session = AlibcLogin.getInstance().getSession();
                // Fields are copied only when a session exists. The nick and avatar are shown only
                // when non-empty, while openId is taken as is.
                if (session != null) {
                    openId = session.openId;
                    taobaoNick = session.nick;
                    String avatarUrl = session.avatarUrl;
                    if (taobaoNick != null && taobaoNick.length() > 0) {
                        taobaoNameView.setText(taobaoNick);
                    }
                    if (avatarUrl != null && avatarUrl.length() > 0) {
                        userStore.setBindUserPortrait(session.avatarUrl);
                        ((CBApplication) getApplication()).getImageLoader().displayImage(avatarUrl, avatarView, 0);
                    }
                }
            }
        });
    }

    // 服务端绑定操作
    private void bindAliUser() {
        RequestParams requestParams = CommonUtils.buildRequestParams(contextRef, false);
        final String time = CommonUtils.getTimestampSeconds();
        requestParams.put("time", time);
        requestParams.put("open_uid", openId);
        requestParams.put("nick", taobaoNick);
        // The portrait value is the literal default_img, not the session avatar. The same literal
        // appears in the signed text below, so the two must change together.
        requestParams.put("portrait", "default_img");

        // The signed text joins key=value pairs with no separators, in alphabetical key order,
        // using the same nick, open_uid, portrait and time that are sent. Example: deviceId d,
        // nick n, openId o, time 100 and deviceKey k give
        // device_id=dnick=nopen_uid=oportrait=default_imgtime=100ver=k.
        String signParam = "device_id=" + MainActivity.deviceId
                + "nick=" + taobaoNick
                + "open_uid=" + openId
                + "portrait=default_img"
                + "time=" + time + "ver=" + MainActivity.deviceKey;

        String sign = SignUtil.buildSign(signParam);

        requestParams.put("sign", sign);

        HttpRequestManager.getInstance(contextRef).post(ApiUrls.getApiUrl("bind_ali_user"), requestParams,
                new HttpRequestManager.ResponseCallback() {
                    @Override
                    public void onSuccess(int status, String response) {
                        // The reply can arrive after the screen has closed; returning early avoids
                        // updating a finishing activity.
                        if (contextRef == null || isFinishing()) {
                            return;
                        }

                        // Cancels whatever toast CommonUtils still holds, such as the
                        // binding-in-progress one from onClick, before a result is shown.
                        Toast toast = CommonUtils.getToast();
                        if (toast != null) {
                            toast.cancel();
                        }
                        if (response == null || response.length() <= 0) {
                            CommonUtils.showToast(contextRef, getResources().getString(R.string.net_connect_error));
                            return;
                        }

                        BindAliUserInfo bindAliUserInfo = GsonUtils.fromJson(BindAliUserInfo.class, response);
                        if (bindAliUserInfo != null) {

                            String code = bindAliUserInfo.getCode();
                            String message = bindAliUserInfo.getMessage();

                            // The server message replaces the result text whenever present, on
                            // success and on failure alike.
                            if (message != null && message.length() > 0) {
                                bindResultMsgView.setText(message);
                            }

                            // Both branches hide the unbound layout and show bindFailedLayout,
                            // which acts as the result area for either outcome. Only the retry
                            // button's visibility, the text and the icon style differ.
                            if ("200".equals(code)) {
                                unbindLayout.setVisibility(View.GONE);
                                bindFailedButton.setVisibility(View.GONE);
                                changeAccountView.setVisibility(View.GONE);
                                changeAccountLine.setVisibility(View.GONE);
                                titleHintView.setVisibility(View.GONE);
                                bindFailedLayout.setVisibility(View.VISIBLE);
                                bindResultTextView.setText("账号绑定成功");
                                applyResultStyle(bindResultTextView, R.drawable.icon_success, true);

                                BindAliUserInfo.AliUserInfo aliUserInfo = bindAliUserInfo.getResult();
                                if (aliUserInfo != null) {
                                    // Runs only when the reply carries a result: the user ID is
                                    // set to "0", then the returned fields go to saveAliUserInfo
                                    // with the same userStore.
                                    userStore.setUserId("0");
                                    GetUserInfoService.saveAliUserInfo(aliUserInfo, userStore);
                                }

                                // Account binding and push setup run on code "200" even when
                                // result was null.
                                AlibcTradeHelper.bindAliAccount(contextRef, userStore, openId, taobaoNick);

                                MainActivity.setupPush(contextRef, userStore, false, -1, "");

                            } else {
                                unbindLayout.setVisibility(View.GONE);
                                bindFailedButton.setVisibility(View.VISIBLE);
                                changeAccountView.setVisibility(View.GONE);
                                changeAccountLine.setVisibility(View.GONE);
                                titleHintView.setVisibility(View.GONE);
                                bindFailedLayout.setVisibility(View.VISIBLE);
                                bindResultTextView.setText("账号绑定失败");
                                applyResultStyle(bindResultTextView, R.drawable.taskdialog_del, false);
                            }

                        } else {
                            // A null parse result is reported the same way as an empty reply.
                            CommonUtils.showToast(contextRef, getResources().getString(R.string.net_connect_error));
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        // Same finishing guard as onSuccess. A transport failure shows a different
                        // message string from the empty-reply case.
                        if (contextRef == null || isFinishing()) {
                            return;
                        }
                        CommonUtils.showToast(contextRef, getResources().getString(R.string.net_connect_failed));
                    }
                });
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_binduser;
    }

    @Override
    protected void initViews() {
        // Assigned first because loadTaobaoSession and its callback read contextRef and userStore.
        contextRef = this;
        userStore = UserPrefs.getInstance(this);
        setPageTitle("绑定淘宝账号");

        avatarView = (ImageView) findViewById(R.id.binduser_taobao_icon);
        titleHintView = (TextView) findViewById(R.id.binduser_title_prompt);
        userIdView = (TextView) findViewById(R.id.binduser_user_id);
        taobaoNameView = (TextView) findViewById(R.id.binduser_taobao_name);
        changeAccountView = (TextView) findViewById(R.id.binduser_change_taobaoid);
        bindResultTextView = (TextView) findViewById(R.id.binduser_bind_result_text);
        bindResultMsgView = (TextView) findViewById(R.id.binduser_bind_result_msg);
        changeAccountLine = findViewById(R.id.binduser_change_taobaoid_line);
        bindButton = (Button) findViewById(R.id.binduser_bind_btn);
        bindFailedButton = (Button) findViewById(R.id.binduser_bind_failed_btn);
        unbindLayout = (LinearLayout) findViewById(R.id.binduser_unbind_layout);
        bindFailedLayout = (LinearLayout) findViewById(R.id.binduser_bind_failed_layout);

        changeAccountView.setOnClickListener(this);
        bindButton.setOnClickListener(this);
        bindFailedButton.setOnClickListener(this);

        loadTaobaoSession();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to CallbackContext before the base class sees them, so login flows started
        // through the Alibc SDK can deliver their outcome.
        CallbackContext.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.binduser_change_taobaoid:
                // Logging in with another account and then reloading the session refreshes openId,
                // nick and avatar for the next bind.
                AlibcTradeHelper.login(contextRef, new AlibcTradeHelper.AuthCallback() {
                    @Override
                    public void onLoginSuccess(Session session) {
                        loadTaobaoSession();
                    }

                    @Override
                    public void onAuthFailed() {
                        CommonUtils.showToast(contextRef, "授权失败");
                    }

                    @Override
                    public void onLogoutSuccess() {
                    }
                });

                break;
            case R.id.binduser_bind_btn:
                // Binding needs an openId from a successful session load; without one the tap does
                // nothing.
                if (openId != null && openId.length() > 0) {
                    CommonUtils.showToast(contextRef, "正在绑定账号 ...");
                    bindAliUser();
                }
                break;
            case R.id.binduser_bind_failed_btn:
                AlibcTradeHelper.login(contextRef, new AlibcTradeHelper.AuthCallback() {
                    @Override
                    public void onLoginSuccess(Session session) {
                        // Reverses the visibility changes made after a bind reply, restoring the
                        // pre-bind layout before the session is reloaded.
                        unbindLayout.setVisibility(View.VISIBLE);
                        changeAccountView.setVisibility(View.VISIBLE);
                        changeAccountLine.setVisibility(View.VISIBLE);
                        titleHintView.setVisibility(View.VISIBLE);
                        bindFailedLayout.setVisibility(View.GONE);

                        loadTaobaoSession();
                    }

                    @Override
                    public void onAuthFailed() {
                        CommonUtils.showToast(contextRef, "授权失败");
                    }

                    @Override
                    public void onLogoutSuccess() {
                    }
                });

                break;
            default:
                break;
        }
    }
}
