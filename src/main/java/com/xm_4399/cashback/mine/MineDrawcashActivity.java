/*
 * Lets a user withdraw part of their jifenbao balance by posting a "tixian" request, and shows the
 * balance and the bound alipay account. initViews wires the views and asks GetUserInfoService for
 * fresh user data, which applyUserInfo uses either to redirect to a binding screen or to fill in
 * the balance and a prefilled amount. onResume fills the same fields from UserPrefs and loads the
 * stored draw count from the DatabaseHelper. A TextWatcher checks every edit against a 50 minimum,
 * the balance field and a 50000 cap, and enables the confirm button only when all three pass.
 * submitDrawcash sends a signed POST; on success it lowers the stored balance and raises the
 * stored draw count.
 */
package com.xm_4399.cashback.mine;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ta.util.http.RequestParams;
import com.xm_4399.cashback.R;
import com.xm_4399.cashback.common.ApiUrls;
import com.xm_4399.cashback.common.BaseTitleActivity;
import com.xm_4399.cashback.common.CommonUtils;
import com.xm_4399.cashback.common.CustomDialog;
import com.xm_4399.cashback.common.DatabaseHelper;
import com.xm_4399.cashback.common.HttpRequestManager;
import com.xm_4399.cashback.common.SignUtil;
import com.xm_4399.cashback.common.UserPrefs;
import com.xm_4399.cashback.main.CBApplication;
import com.xm_4399.cashback.main.MainActivity;
import com.xm_4399.cashback.main.action.GetUserInfoService;
import com.xm_4399.cashback.main.entity.UserActionInfo;
import com.xm_4399.cashback.main.entity.UserInfo;
import com.xm_4399.cashback.mine.entity.BindAliUserInfo;
import com.xm_4399.cashback.mine.entity.ReLoginInfo;
import com.xm_4399.cashback.mine.entity.TixianInfo;
import com.xm_4399.cashback.mine.login.TaoAuthorizeActivity;
import com.fenlatec.devtool.json.GsonUtils;

import java.util.List;

/**
 * The balance field is shared by both loaders (applyUserInfo, onResume), the amount validator and
 * submitDrawcash, so validation and the post-withdrawal subtraction both use whichever loader last
 * parsed a number.
 */
public class MineDrawcashActivity extends BaseTitleActivity implements View.OnClickListener {
    private Context context;
    /**
     * Taken from the application's data cache; holds UserActionInfo rows looked up and updated by
     * a "userId=" condition string.
     */
    private DatabaseHelper actionDao;
    private TextView alipayIdText, balanceText, promptText, promptDetailText1, promptDetailText2;
    private ImageView alipayArrow;
    private Button confirmButton;
    private LinearLayout jifengongLueLayout, bgLayout, balanceLayout;
    private LinearLayout inputLayout;
    private View balanceLine;
    private EditText amountEdit;
    private UserPrefs prefs;
    /**
     * Null until onResume finds a stored row or a successful withdrawal inserts one;
     * submitDrawcash uses null to choose between insert and update.
     */
    private UserActionInfo userAction;
    /**
     * Stays 0 until a loader parses a number; with 0, any amount of at least 50 fails the
     * validator's balance check, so the button stays disabled.
     */
    private int balance = 0;

    private void applyUserInfo(String jifenbao, String alipay, String needBindPhone, String phone) {
        // The user-info callback can arrive after the user has left; returning here avoids
        // starting activities from, or touching the views of, a finishing activity.
        if (isFinishing()) {
            return;
        }
        // The missing-alipay check runs before the phone check, and both branches finish this
        // screen, so at most one redirect happens per call.
        if (alipay == null || alipay.length() == 0) {
            Intent intent = new Intent(this, MineAlipayDetailActivity.class);
            intent.putExtra("extra_string_key_bind_alipay", "drawcash");
            startActivity(intent);
            finish();
            return;
        }
        // A phone is demanded only when the server flag is exactly "1"; any other flag value, or a
        // non-empty phone, lets the screen load.
        if ("1".equals(needBindPhone) && (phone == null || phone.length() == 0)) {
            Intent intent = new Intent(this, BindPhoneActivity.class);
            intent.putExtra("extra_string_key_bind_phone", "drawcash");
            startActivity(intent);
            finish();
            return;
        }
        try {
            // A null or non-numeric jifenbao makes the parse throw, and balance keeps its previous
            // value.
            balance = Integer.valueOf(jifenbao);
        } catch (Exception e) {
            // ignore
        }
        if (jifenbao != null && jifenbao.length() > 0) {
            balanceText.setText(jifenbao);// balance
            int num = 0;
            try {
                num = Integer.valueOf(jifenbao);
            } catch (Exception e) {
            }
            // The prefilled amount is capped. For example, a balance of 62000 puts "50000" in the
            // field and a balance of 300 puts "300". Setting the text fires the TextWatcher, so
            // the button state follows. The selection call puts the cursor at the end.
            if (num > 50000) {
                amountEdit.setText("50000");
                amountEdit.setSelection("50000".length());
            } else {
                amountEdit.setText(jifenbao);
                amountEdit.setSelection(jifenbao.length());
            }
        }
        if (alipay != null && alipay.length() > 0) {
            alipayIdText.setText(alipay);
            // The account is already bound here, so the arrow that leads to binding is hidden.
            alipayArrow.setVisibility(View.GONE);
        } else {
            alipayIdText.setText(getResources().getString(R.string.mine_nobind));
            alipayArrow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_drawcash;
    }

    @Override
    protected void initViews() {
        this.context = this;
        prefs = UserPrefs.getInstance(this);
        // The DAO comes from CBApplication's cache, so the stored draw counts belong to the
        // application rather than to this screen.
        actionDao = ((CBApplication) getApplication()).getDataCache();

        setPageTitle(getResources().getString(R.string.mine_drawcash_title));
        alipayIdText = (TextView) findViewById(R.id.drawcash_alipay_id);
        balanceText = (TextView) findViewById(R.id.drawcash_balance);
        promptText = (TextView) findViewById(R.id.drawcash_prompt);
        promptDetailText1 = (TextView) findViewById(R.id.drawcash_prompt_detail1);
        promptDetailText2 = (TextView) findViewById(R.id.drawcash_prompt_detail2);
        alipayArrow = (ImageView) findViewById(R.id.drawcash_alipay_arrow);
        balanceLayout = (LinearLayout) findViewById(R.id.drawcash_balance_layout);
        jifengongLueLayout = (LinearLayout) findViewById(R.id.drawcash_jifengonglue);
        inputLayout = (LinearLayout) findViewById(R.id.drawcash_input_layout);
        balanceLine = findViewById(R.id.drawcash_balance_line);
        amountEdit = (EditText) findViewById(R.id.drawcash_num);
        confirmButton = (Button) findViewById(R.id.drawcash_confirm);
        bgLayout = (LinearLayout) findViewById(R.id.drawcash_bg);
        // Both success callbacks feed the same applyUserInfo, whether the data arrives as UserInfo
        // or as an AliUserInfo. A failed fetch changes nothing on screen.
        GetUserInfoService.fetchUserInfo(this, new GetUserInfoService.UserInfoCallback() {
            @Override
            public void onUserInfo(Context context, UserInfo userInfo) {
                applyUserInfo(userInfo.getJifenbao(), userInfo.getAlipay(), userInfo.getNeed_bind_phone(),
                        userInfo.getPhone());
            }

            @Override
            public void onAliUserInfo(Context context, BindAliUserInfo.AliUserInfo aliUserInfo) {
                applyUserInfo(aliUserInfo.getJifenbao(), aliUserInfo.getAlipay(), aliUserInfo.getNeed_bind_phone(),
                        aliUserInfo.getPhone());
            }

            @Override
            public void onFetchFailed(Context context, boolean isParseJsonFailed) {
            }
        });

        confirmButton.setOnClickListener(this);
        jifengongLueLayout.setOnClickListener(this);
        bgLayout.setOnClickListener(this);
        inputLayout.setOnClickListener(this);
        setBackClickListener(this);
        // Computed once, outside the listener, so each touch compares against the same value.
        final int widthPx = CommonUtils.getScreenSize(this, 1);
        amountEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // When widthPx is below 500, releasing a touch on the amount field hides the
                // balance row and its divider; tapping the drawcash_bg layout shows them again.
                // Returning false lets the EditText still handle the touch itself.
                if ((widthPx < 500) && event.getAction() == MotionEvent.ACTION_UP) {
                    balanceLayout.setVisibility(View.GONE);
                    balanceLine.setVisibility(View.GONE);
                }
                return false;
            }
        });
        amountEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty or non-numeric text leaves num at -1, which lands in the first,
                // below-minimum branch.
                String number = amountEdit.getText().toString().trim();
                int num = -1;
                try {
                    num = Integer.valueOf(number);
                } catch (Exception e) {
                }
                // Branch order decides the message. With balance 30 and amount 40, the minimum
                // message shows. With balance 80 and amount 100, the balance message shows. With
                // balance 80000 and amount 60000, both earlier checks pass and the 50000-cap
                // message shows. Only an amount between 50 and min(balance, 50000) enables the
                // button.
                if (num < 50) {
                    promptText.setText("请输入大于或等于50的集分宝数");
                    promptText.setTextColor(getResources().getColor(R.color.my_share_num));
                    confirmButton.setBackgroundResource(R.drawable.gray_btn);
                    confirmButton.setEnabled(false);
                } else if (num > balance) {
                    promptText.setText("请输入小于或等于余额的集分宝数");
                    promptText.setTextColor(getResources().getColor(R.color.my_share_num));
                    confirmButton.setBackgroundResource(R.drawable.gray_btn);
                    confirmButton.setEnabled(false);
                } else if (num > 50000) {
                    promptText.setText("一次性提现不能超过50000集分宝哦");
                    promptText.setTextColor(getResources().getColor(R.color.my_share_num));
                    confirmButton.setBackgroundResource(R.drawable.gray_btn);
                    confirmButton.setEnabled(false);
                } else {
                    promptText.setText("最小提现集分宝数为50");
                    promptText.setTextColor(getResources().getColor(R.color.my_gray));
                    confirmButton.setBackgroundResource(R.drawable.alipay_btn_bg);
                    confirmButton.setEnabled(true);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.drawcash_confirm :
                // A tap that CommonUtils.isDoubleClick reports is skipped, so a quick second tap
                // does not post a second withdrawal.
                if (CommonUtils.isDoubleClick()) {
                    return;
                }
                submitDrawcash(amountEdit.getText().toString());
                break;
            case R.id.drawcash_jifengonglue :
                startActivity(new Intent(context, GongLueJifenActivity.class));
                break;
            // Undoes the touch listener's hiding of the balance row and closes the keyboard.
            case R.id.drawcash_bg :
                balanceLayout.setVisibility(View.VISIBLE);
                balanceLine.setVisibility(View.VISIBLE);
                CommonUtils.hideSoftInput(context, amountEdit);
                break;
            case R.id.drawcash_input_layout :
                // Makes the field focusable before the soft input is requested for it.
                amountEdit.setFocusable(true);
                CommonUtils.showSoftInputDelayed(context, amountEdit);
                break;
            case R.id.nav_back :
                CommonUtils.hideSoftInput(context, amountEdit);
                finish();
                break;
            default :
                break;
        }
    }

    /**
     * Builds the request parameters, signs them, posts to the "tixian" URL, and turns the response
     * into a toast, a re-login or a success dialog.
     */
    private void submitDrawcash(final String amount) {
        RequestParams params = CommonUtils.buildRequestParams(context, false);
        // When there is no bound token, tokenStr stays empty, so both the token parameter and the
        // token part of the signed string are left out.
        String tokenStr = "";
        String token = prefs.getBindUserToken();
        if (token != null && token.length() > 0) {
            params.put("token", token);
            tokenStr = "token=" + token;
        }
        params.put("jifenbao", amount);
        String time = CommonUtils.getTimestampSeconds();
        params.put("time", time);
        // signed string joins the parameters in key order
        String sign = SignUtil.buildSign("device_id=" + MainActivity.deviceId + "jifenbao=" + amount + "time=" + time
                + tokenStr + "ver=" + MainActivity.deviceKey);
        params.put("sign", sign);
        HttpRequestManager.getInstance(this).post(ApiUrls.getApiUrl("tixian"), params,
                new HttpRequestManager.ResponseCallback() {
            @Override
            public void onSuccess(int code, String content) {
                if (isFinishing()) {
                    return;
                }
                // The substring check runs before any JSON parsing, so an invalid-device response
                // only shows a toast.
                if (content != null && content.contains("invalid device_id")) {
                    CommonUtils.showToast(context, getString(R.string.invalid_device_id));
                } else if (content != null && content.startsWith("{\"code\":333")) {
                    ReLoginInfo reLoginInfo = GsonUtils.fromJson(ReLoginInfo.class, content);
                    if (reLoginInfo != null) {
                        Intent taoIntent = new Intent(context, TaoAuthorizeActivity.class);
                        String msg = reLoginInfo.getMessage();
                        if (msg != null && msg.length() > 0) {
                            taoIntent.putExtra("extra_login_prompt", msg);
                        }
                        taoIntent.putExtra("extra_login_callback_type", 33);
                        startActivityForResult(taoIntent, 1009);
                    }
                } else {
                    if (content != null) {
                        TixianInfo tixianInfo = GsonUtils.fromJson(TixianInfo.class, content);
                        if (tixianInfo != null) {
                            final String data = tixianInfo.getData();
                            final String msg = tixianInfo.getMsg();
                            // Only data equal to "1" counts as success; any other value shows the
                            // server's msg as a toast.
                            if ("1".equals(data)) {
                                CommonUtils.hideSoftInput(context, amountEdit);
                                final CustomDialog dialog = new CustomDialog(context);
                                dialog.showDialog(msg, "我知道了", null, 0);
                                dialog.setConfirmClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                        Intent intent = new Intent(context, PaymentDetailActivity.class);
                                        intent.putExtra("extra_drawcash2payment", "drawcash2payment");
                                        startActivity(intent);
                                        finish();
                                    }
                                });
                                // With back and outside touches disabled, the only way out of the
                                // dialog is its confirm button, which opens PaymentDetailActivity
                                // and finishes this screen.
                                dialog.setCanceledOnTouchOutside(false);
                                dialog.setCancelable(false);

                                try {
                                    // For example, with balance 1200 and amount 500, "700" is
                                    // shown and saved to prefs. A negative result, or an amount
                                    // that will not parse, leaves both the label and prefs
                                    // unchanged.
                                    int num = Integer.valueOf(amount);
                                    int remaining = balance - num;
                                    if (remaining >= 0) {
                                        balanceText.setText(remaining + "");// balance
                                        prefs.setJifenbao(remaining + "");
                                    }
                                } catch (Exception e) {
                                }

                                // draw count is tracked up to 6; after 5 draws the prompt details are hidden
                                if (userAction != null) {
                                    // Once the stored count reaches 6, further successes no longer
                                    // write to the database; onResume's "greater than 5" check
                                    // then hides both prompt details.
                                    if (userAction.getDrawTimes() < 6) {
                                        userAction.setDrawTimes(userAction.getDrawTimes() + 1);
                                        actionDao.update(userAction, "userId=" + userAction.getUserId());
                                    }
                                } else {
                                    String userId = prefs.getUserId();
                                    // A stored user id of "0" is replaced by the bound user id, as
                                    // in onResume, so both methods use the same id.
                                    if ("0".equals(userId)) {
                                        userId = prefs.getBindUserId();
                                    }
                                    userAction = new UserActionInfo();
                                    userAction.setUserId(userId);
                                    userAction.setDrawTimes(1);
                                    actionDao.insert(userAction);
                                }
                            } else {
                                CommonUtils.showToast(context, msg);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                if (isFinishing()) {
                    return;
                }
                CommonUtils.showToast(context, getResources().getString(R.string.net_connect_failed));
            }
        });
    }

    /**
     * Reloads the balance, account and draw count from local storage, so values saved after a
     * withdrawal or a binding screen show up when the user returns.
     */
    @Override
    protected void onResume() {
        String jifenbao = prefs.getJifenbao();
        if (jifenbao != null && jifenbao.length() > 0) {
            balanceText.setText(jifenbao);// balance
            int num = 0;
            try {
                // If parsing fails, num stays 0 and balance keeps its old value, but the raw
                // string is still put into the amount field below.
                num = Integer.valueOf(jifenbao);
                balance = num;
            } catch (Exception e) {
            }
            if (num > 50000) {
                amountEdit.setText("50000");
                amountEdit.setSelection("50000".length());
            } else {
                amountEdit.setText(jifenbao);
                amountEdit.setSelection(jifenbao.length());
            }
        }
        String alipay = prefs.getAli();
        if (alipay != null && alipay.length() > 0) {
            alipayIdText.setText(alipay);
        }
        String userId = prefs.getUserId();
        if (userId != null && userId.length() > 0) {
            if ("0".equals(userId)) {
                userId = prefs.getBindUserId();
            }
            // Looks rows up by userId and uses only the first one; an empty result leaves
            // userAction as it was.
            List actionList = actionDao.query(UserActionInfo.class, true, "userId=" + userId, "", "",
                    "", "");
            if (actionList != null && actionList.size() > 0) {
                userAction = (UserActionInfo) actionList.get(0);
                if (userAction != null && userAction.getDrawTimes() > 5) {
                    promptDetailText1.setVisibility(View.GONE);
                    promptDetailText2.setVisibility(View.GONE);
                }
            }
        }
        // The base onResume runs only after every field has been filled.
        super.onResume();
    }
}
