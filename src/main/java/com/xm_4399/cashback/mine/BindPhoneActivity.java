/*
 * Lets a signed-in user see or bind a phone number. On start it fetches the account: a non-empty
 * phone shows the success layout, otherwise the entry form with phone and code fields appears.
 * Tapping the countdown text checks the number, sends a signed code request and starts a 60-second
 * ticker; the Handler and onClick share the countdown field. A code response of "200" sets
 * codeSent, which the bind button requires before it posts the signed bind request. After a
 * successful bind the screen opens MineDrawcashActivity when launched with source "drawcash", and
 * otherwise shows the masked number.
 */
package com.xm_4399.cashback.mine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ta.util.http.RequestParams;
import com.xm_4399.cashback.R;
import com.xm_4399.cashback.common.SignUtil;
import com.xm_4399.cashback.common.BaseTitleActivity;
import com.xm_4399.cashback.common.CommonUtils;
import com.xm_4399.cashback.common.HttpRequestManager;
import com.xm_4399.cashback.common.UserPrefs;
import com.xm_4399.cashback.common.ApiUrls;
import com.xm_4399.cashback.main.MainActivity;
import com.xm_4399.cashback.main.action.GetUserInfoService;
import com.xm_4399.cashback.main.entity.UserInfo;
import com.xm_4399.cashback.mine.entity.BindAliUserInfo;
import com.xm_4399.cashback.mine.entity.ReLoginInfo;
import com.fenlatec.devtool.json.GsonUtils;

public class BindPhoneActivity extends BaseTitleActivity implements TextWatcher, View.OnClickListener {
    private Context context;
    private UserPrefs prefs;
    private EditText phoneInput;
    private EditText codeInput;
    private TextView countdownView, successPhoneView;
    private Button bindButton, reloadButton;
    private LinearLayout bindLayout, successLayout;
    private LinearLayout loadingLayout, failedLayout;
    /**
     * Counter for the resend ticker. 60 means idle, so a tap on the countdown view is accepted
     * only at 60 or 0, and a code request is sent only at 60.
     */
    private int countdown = 60;
    /**
     * With the value "drawcash", a successful bind opens MineDrawcashActivity and closes this
     * screen; any other value shows the success layout instead.
     */
    private String source = "";
    /**
     * Set to true only when the code request answers with code "200". Nothing here resets it, and
     * the bind button will not submit until it is set.
     */
    private boolean codeSent = false;

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_bind_phone;
    }

    @Override
    protected void initViews() {
        context = BindPhoneActivity.this;
        prefs = UserPrefs.getInstance(context);
        // Null when the extra is absent; the equals check in bindPhone treats null like any value
        // other than "drawcash".
        source = getIntent().getStringExtra("extra_string_key_bind_phone");
        // 标题
        setPageTitle("绑定手机号");
        // 手机号
        phoneInput = (EditText) findViewById(R.id.bind_phone_tel);
        // 验证码
        codeInput = (EditText) findViewById(R.id.bind_phone_code);
        // 倒计时
        countdownView = (TextView) findViewById(R.id.bind_phone_countdown);
        // 确认绑定
        bindButton = (Button) findViewById(R.id.bind_phone_bind);
        // 填手机号布局
        bindLayout = (LinearLayout) findViewById(R.id.bind_phone_layout);
        // 绑定成功布局
        successLayout = (LinearLayout) findViewById(R.id.bind_phone_success_layout);
        // 绑定成功手机号
        successPhoneView = (TextView) findViewById(R.id.bind_phone_success_tel);
        loadingLayout = (LinearLayout) findViewById(R.id.bind_phone_net_loading);
        failedLayout = (LinearLayout) findViewById(R.id.bind_phone_net_failed);
        reloadButton = (Button) findViewById(R.id.connect_net_failed_reload);
        countdownView.setOnClickListener(this);
        bindButton.setOnClickListener(this);
        reloadButton.setOnClickListener(this);
        bindLayout.setOnClickListener(this);
        // Both fields share this activity as their watcher, so an edit in either one re-runs the
        // button check in afterTextChanged.
        phoneInput.addTextChangedListener(this);
        codeInput.addTextChangedListener(this);
        // Starts gray; afterTextChanged switches it to the active background only once both inputs
        // are complete.
        bindButton.setBackgroundResource(R.drawable.gray_btn);
        loadUserInfo();
    }

    /**
     * 请求账号信息，获取手机号
     */
    private void loadUserInfo() {
        // Both success callbacks go to showPhone with the phone from whichever account type the
        // service returned. A failure swaps the loading view for the failed view, whose reload
        // button repeats this call.
        GetUserInfoService.fetchUserInfo(context, new GetUserInfoService.UserInfoCallback() {
            @Override
            public void onUserInfo(Context context, UserInfo userInfo) {
                showPhone(userInfo.getPhone());
            }

            @Override
            public void onAliUserInfo(Context context, BindAliUserInfo.AliUserInfo userInfo) {
                showPhone(userInfo.getPhone());
            }

            @Override
            public void onFetchFailed(Context context, boolean isParseJsonFailed) {
                failedLayout.setVisibility(View.VISIBLE);
                loadingLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 展示手机号，如果为空，则先绑定
     * @param phone 手机号
     */
    private void showPhone(String phone) {
        // Hides both network views first, so the bind or success layout is the only one left
        // visible whichever branch runs.
        failedLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        // Null and "" both count as not bound and lead to the entry form.
        if (phone != null && phone.length() > 0) {
            bindLayout.setVisibility(View.GONE);
            successLayout.setVisibility(View.VISIBLE);
            successPhoneView.setText(phone);
        } else {
            bindLayout.setVisibility(View.VISIBLE);
            successLayout.setVisibility(View.GONE);
            // Focus plus a delayed soft keyboard lets the user type the number at once.
            phoneInput.requestFocus();
            CommonUtils.showSoftInputDelayed(context, phoneInput);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Reads both fields rather than the Editable passed in, because the same watcher serves
        // both inputs.
        String phone = phoneInput.getText().toString();
        String code = codeInput.getText().toString();
        // Example: "13812345678" with code "5" gives the active background, while 10 digits stay
        // gray. Only the look changes; onClick repeats this check before it submits.
        if (phone.length() == 11 && code.length() > 0) {
            bindButton.setBackgroundResource(R.drawable.alipay_btn_bg);
        } else {
            bindButton.setBackgroundResource(R.drawable.gray_btn);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler countdownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                if (countdown > 0) {
                    countdownView.setText(countdown + "s后重新获取");
                    countdown--;
                    sendEmptyMessageDelayed(100, 1000L);
                } else {
                    countdownView.setText("免费获取手机验证码");
                    countdown = 60;
                }
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.connect_net_failed_reload:
                failedLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                loadUserInfo();
                break;
            case R.id.bind_phone_countdown:
                // Taps while the ticker is running are ignored, since the counter is then between
                // 1 and 59.
                if (countdown == 60 || countdown == 0) {
                    String phone = phoneInput.getText().toString();
                    // The length check runs before isValidPhone so that empty input and
                    // wrong-length input get their own messages.
                    if (phone == null || phone.length() != 11) {
                        if (phone == null || phone.length() == 0) {
                            CommonUtils.showToast(this, "请先填写11位手机号");
                        } else {
                            CommonUtils.showToast(this, "手机号必须是11位哦");
                        }
                        break;
                    }
                    if (CommonUtils.isValidPhone(phone)) {
                        // Only the idle value 60 sends a request; the ticker is started in either
                        // case.
                        if (countdown == 60) {
                            requestPhoneCode(phone);
                        }
                        // Runs the first tick immediately; the handler posts each later one
                        // itself.
                        countdownHandler.sendEmptyMessage(100);
                        CommonUtils.hideSoftInput(context, phoneInput);
                    } else {
                        CommonUtils.showToast(this, "手机号有误，请核对后重新获取");
                    }
                }
                break;
            case R.id.bind_phone_bind:
                String phone = phoneInput.getText().toString();
                String code = codeInput.getText().toString();
                // Same completeness rule as afterTextChanged; an incomplete form is ignored
                // without a message, so tapping the gray button does nothing.
                if (phone.length() == 11 && code.length() > 0) {
                    if (codeSent) {
                        bindPhone(phone, code);
                        CommonUtils.hideSoftInput(context, phoneInput);
                    } else {
                        CommonUtils.showToast(this, "请先获取验证码");
                    }
                }
                break;
            case R.id.bind_phone_layout:
                CommonUtils.hideSoftInput(context, phoneInput);
                break;
        }
    }

    /**
     * 请求获取验证码
     * @param phone 手机号
     */
    private void requestPhoneCode(final String phone) {
        // The token is added only when stored and non-empty, and its pair enters the signed string
        // only in that case.
        RequestParams params = CommonUtils.buildRequestParams(BindPhoneActivity.this, false);
        String token = prefs.getBindUserToken();
        String tokenStr = "";
        if (token != null && token.length() > 0) {
            params.put("token", token);
            tokenStr = "token=" + token;
        }
        params.put("phone", phone);
        String currTime = CommonUtils.getTimestampSeconds();
        params.put("time", currTime);
        // Sign input is key=value pairs joined without separators, in alphabetical key order, for
        // example device_id=Dphone=13812345678time=Ttoken=Kver=V.
        String toCode = "device_id=" + MainActivity.deviceId
                + "phone=" + phone + "time=" + currTime + tokenStr + "ver=" + MainActivity.deviceKey;
        params.put("sign", SignUtil.buildSign(toCode));
        HttpRequestManager.getInstance(BindPhoneActivity.this).post(ApiUrls.getApiUrl("req_phone_code"), params, new HttpRequestManager.ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, String response) {
                // Responses can arrive after the user has left, so a finishing screen skips all UI
                // work.
                if (isFinishing()) {
                    return;
                }
                ReLoginInfo data = GsonUtils.fromJson(ReLoginInfo.class, response);
                if (data != null) {
                    if ("200".equals(data.getCode())) {
                        codeSent = true;
                    }
                    // The server message is shown whatever the code, so error texts reach the user
                    // too.
                    String msg = data.getMessage();
                    if (msg != null && msg.length() > 0) {
                        CommonUtils.showToast(context, msg);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                if (isFinishing()) {
                    return;
                }
                // Ends the running countdown at once (its pending tick is dropped), so the user can
                // request a code again right away.
                countdown = 0;
                countdownHandler.removeMessages(100);
                // This tick sees a counter of 0, so it restores the prompt text and sets the
                // counter back to 60.
                countdownHandler.sendEmptyMessage(100);
                CommonUtils.showToast(context,
                        getResources().getString(R.string.net_connect_failed));
            }
        });
    }

    /**
     * 提交绑定手机号
     * @param phone 手机号
     * @param code 验证码
     */
    private void bindPhone(final String phone, final String code) {
        RequestParams params = CommonUtils.buildRequestParams(BindPhoneActivity.this, false);
        String token = prefs.getBindUserToken();
        String tokenStr = "";
        if (token != null && token.length() > 0) {
            params.put("token", token);
            tokenStr = "token=" + token;
        }
        params.put("code", code);
        params.put("phone", phone);
        String currTime = CommonUtils.getTimestampSeconds();
        params.put("time", currTime);
        // Same signing scheme as requestPhoneCode, with the code pair placed first because "code"
        // sorts before "device_id".
        String toCode = "code=" + code + "device_id=" + MainActivity.deviceId
                + "phone=" + phone + "time=" + currTime + tokenStr + "ver=" + MainActivity.deviceKey;
        params.put("sign", SignUtil.buildSign(toCode));
        HttpRequestManager.getInstance(BindPhoneActivity.this).post(ApiUrls.getApiUrl("user_bind_phone"), params, new HttpRequestManager.ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, String response) {
                if (isFinishing()) {
                    return;
                }
                ReLoginInfo data = GsonUtils.fromJson(ReLoginInfo.class, response);
                if (data != null) {
                    String resultCode = data.getCode();
                    String msg = data.getMessage();
                    if ("200".equals(resultCode)) {
                        // Only the "200" result moves on; other codes just show the server message
                        // below.
                        if ("drawcash".equals(source)) {
                            Intent intent = new Intent(context, MineDrawcashActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            bindLayout.setVisibility(View.GONE);
                            successLayout.setVisibility(View.VISIBLE);
                            // Masks the number as the first two digits, four stars and the last
                            // four digits, so "13812345678" becomes "13****5678". The 11-digit
                            // check in onClick keeps both substring ranges valid.
                            String resultPhone = phone.substring(0, 2) + "****" + phone.substring(phone.length() - 4, phone.length());
                            successPhoneView.setText(resultPhone);
                        }
                    }
                    if (msg != null && msg.length() > 0) {
                        CommonUtils.showToast(context, msg);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, String strMsg) {
                if (isFinishing()) {
                    return;
                }
                CommonUtils.showToast(context,
                        getResources().getString(R.string.net_connect_failed));
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Puts the counter back to its idle value and drops the pending tick.
        countdown = 60;
        // The null argument removes every pending message and callback, so no tick runs after the
        // views are gone.
        countdownHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
