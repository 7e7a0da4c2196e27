/*
 * Fragment where the user enters an Alipay account, either all digits or an email, and binds it.
 * Typing updates the clear icon and the confirm button's style. Confirming validates the text
 * locally, shows a dialog echoing the account, and only then posts a signed alipay request. A
 * reply of "1" stores a masked account in UserPrefs and then either refreshes user info and closes
 * the host activity, or moves on to phone binding or cash withdrawal, depending on the flag read
 * from MineAlipayDetailActivity.
 */
package com.xm_4399.cashback.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ta.util.http.RequestParams;
import com.xm_4399.cashback.R;
import com.xm_4399.cashback.common.ApiUrls;
import com.xm_4399.cashback.common.CommonUtils;
import com.xm_4399.cashback.common.CustomDialog;
import com.xm_4399.cashback.common.HttpRequestManager;
import com.xm_4399.cashback.common.SignUtil;
import com.xm_4399.cashback.common.UserPrefs;
import com.xm_4399.cashback.main.MainActivity;
import com.xm_4399.cashback.main.action.GetUserInfoService;
import com.xm_4399.cashback.main.entity.UserInfo;
import com.xm_4399.cashback.mine.entity.BindAliUserInfo;

public class MineAlipayBindFragment extends Fragment implements View.OnClickListener {
    /**
     * Set to the host activity in onCreateView; callbacks cast it to Activity to check isFinishing
     * and to finish it.
     */
    private Context context;
    private UserPrefs settings;
    private TextView promptText;
    private EditText accountInput;
    private ImageView clearIcon;
    private Button confirmButton;
    /**
     * Holds the bind flag read after a successful bind; it is only compared against bindAlipay.
     */
    private String lastAction = "";
    private LinearLayout rootLayout;

    /**
     * 刷新“确认”按钮的样式
     */
    private void refreshConfirmButton() {
        // The text is trimmed, so input of only spaces counts as empty: the clear icon hides and
        // the button turns gray.
        String iptContent = accountInput.getText().toString().trim();

        // 保存当前padding值，设置背景后恢复
        int paddingLeft = confirmButton.getPaddingLeft();
        int paddingRight = confirmButton.getPaddingRight();
        int paddingTop = confirmButton.getPaddingTop();
        int paddingBottom = confirmButton.getPaddingBottom();

        if (iptContent != null && iptContent.length() > 0) {
            clearIcon.setVisibility(View.VISIBLE);
            confirmButton.setBackgroundResource(R.drawable.alipay_btn_bg);
        } else {
            clearIcon.setVisibility(View.GONE);
            confirmButton.setBackgroundResource(R.drawable.gray_btn);
        }
        confirmButton.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    /**
     * 初始化所有控件
     */
    private void initViews(View layout) {
        promptText = (TextView) layout.findViewById(R.id.alipay_prompt);
        accountInput = (EditText) layout.findViewById(R.id.alipay_id);
        clearIcon = (ImageView) layout.findViewById(R.id.alipay_del);
        confirmButton = (Button) layout.findViewById(R.id.alipay_confirm);
        rootLayout = (LinearLayout) layout.findViewById(R.id.alipay_bg);

        clearIcon.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        // Clicks on the root background go to onClick, where they restore the prompt and close the
        // keyboard.
        rootLayout.setOnClickListener(this);

        // 处理提示语中部分文字的颜色
        String promptStr = getResources().getString(R.string.mine_alipay_prompt);
        SpannableStringBuilder promptSpan = new SpannableStringBuilder(promptStr);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(
                R.color.my_share_num));
        // Colors a fixed window of six characters ending two before the end of the prompt string,
        // e.g. indices 22 to 27 of a 30-character prompt; editing the string's length or ending
        // shifts which characters are colored.
        promptSpan.setSpan(colorSpan, promptStr.length() - 8, promptStr.length() - 2,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        promptText.setText(promptSpan);

        // 点击输入框时隐藏提示语
        final int thresholdPx = CommonUtils.dipToPx(context, 1);
        // Returning false lets the EditText still handle the touch itself for focus, cursor and
        // keyboard; this listener only hides the prompt on finger-up.
        accountInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (thresholdPx < 500 && event.getAction() == MotionEvent.ACTION_UP) {
                    promptText.setVisibility(View.GONE);
                }
                return false;
            }
        });

        // 监听帐号框的内容改变
        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, including the setText("") from the clear icon, so the icon
                // and button follow the current text.
                refreshConfirmButton();
            }
        });
    }

    /**
     * Posts the account to the alipay API. The server answers with a bare code string, not JSON,
     * so the reply is compared as plain text.
     */
    private void bindAccount(final String account) {
        RequestParams params = CommonUtils.buildRequestParams(context, false);
        params.put("alipay", account);
        String time = CommonUtils.getTimestampSeconds();
        params.put("time", time);
        String token = settings.getBindUserToken();
        params.put("token", token);
        StringBuilder sb = new StringBuilder();
        // Signature input uses the same scheme as the other requests: key=value pairs with no
        // separators, in the key order alipay, device_id, time, token, ver.
        sb.append("").append("alipay=").append(account).append("device_id=")
                .append(MainActivity.deviceId).append("time=").append(time).append("token=")
                .append(token).append("ver=").append(MainActivity.deviceKey);
        String sign = SignUtil.buildSign(sb.toString());
        params.put("sign", sign);

        HttpRequestManager.getInstance(context).post(ApiUrls.getApiUrl("alipay"), params,
                new HttpRequestManager.ResponseCallback() {
                    @Override
                    public void onSuccess(int statusCode, String responseString) {
                        if (context == null || ((Activity) context).isFinishing()) {
                            return;
                        }

                        // Replies are matched as exact strings: "-1" is a format error, "-2" means
                        // the account is bound elsewhere, and "1" is success; anything else goes
                        // to the device-id check and then a generic connection-error toast.
                        if ("-1".equals(responseString)) {
                            String notice = "格式不对，需要邮箱或是手机格式";
                            CommonUtils.showToast(context, notice);
                        } else if ("-2".equals(responseString)) {
                            String notice = "该支付宝账号已经绑定到其他账号了";
                            CommonUtils.showToast(context, notice);
                        } else if ("1".equals(responseString)) {
                            try {
                                settings.setAli(account.substring(0, 2) + "***");
                            } catch (Exception e) {
                            }

                            // The flag is read when the reply arrives. bindAlipay leads to a
                            // success toast and finishBinding; any other value, including null,
                            // goes on to the next screen.
                            lastAction = MineAlipayDetailActivity.getBindFlag();
                            if (lastAction != null && lastAction.equals("bindAlipay")) {
                                String notice = "支付宝绑定成功";
                                CommonUtils.showToast(context, notice);
                                finishBinding();
                            } else {
                                Intent intent = new Intent();
                                String needBindPhone = settings.getUserNeedBindPhone();
                                String bindPhone = settings.getUserBindPhone();
                                // Phone binding comes first only when needBindPhone is "1" and no
                                // phone is stored; drawcash is passed under the bind-phone extra
                                // key.
                                if ("1".equals(needBindPhone)
                                        && (bindPhone == null || bindPhone.length() == 0)) {
                                    intent.setClass(context, BindPhoneActivity.class);
                                    intent.putExtra("extra_string_key_bind_phone", "drawcash");
                                } else {
                                    intent.setClass(context, MineDrawcashActivity.class);
                                }
                                // This screen closes right after the next one starts, so Back does
                                // not return to it.
                                startActivity(intent);
                                ((Activity) context).finish();
                            }
                        } else if (responseString != null
                                && responseString.contains("invalid device_id")) {
                            String notice = getString(R.string.invalid_device_id);
                            CommonUtils.showToast(context, notice);
                        } else {
                            String notice = getResources()
                                    .getString(R.string.net_connect_error);
                            CommonUtils.showToast(context, notice);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        if (context == null || ((Activity) context).isFinishing()) {
                            return;
                        }

                        // Transport failures get their own net_connect_failed message, distinct
                        // from the net_connect_error used for unrecognized replies.
                        String notice = getResources().getString(R.string.net_connect_failed);
                        CommonUtils.showToast(context, notice);
                    }
                });
    }

    /**
     * Hides the keyboard, then refreshes user info. Each of the three callbacks, success or
     * failure, finishes the host activity, so closing waits for the fetch to end but does not
     * depend on its result.
     */
    private void finishBinding() {
        // 隐藏软键盘
        CommonUtils.hideSoftInput(context, accountInput);

        GetUserInfoService.fetchUserInfo(context, new GetUserInfoService.UserInfoCallback() {
            @Override
            public void onUserInfo(Context context, UserInfo userInfo) {
                // Checks the fragment's own context rather than the callback argument, since the
                // fragment's activity is the one to close.
                if (MineAlipayBindFragment.this.context == null
                        || ((Activity) MineAlipayBindFragment.this.context).isFinishing()) {
                    return;
                }

                ((Activity) MineAlipayBindFragment.this.context).finish();
            }

            @Override
            public void onAliUserInfo(Context context, BindAliUserInfo.AliUserInfo aliUserInfo) {
                if (MineAlipayBindFragment.this.context == null
                        || ((Activity) MineAlipayBindFragment.this.context).isFinishing()) {
                    return;
                }

                ((Activity) MineAlipayBindFragment.this.context).finish();
            }

            @Override
            public void onFetchFailed(Context context, boolean isParseJsonFailed) {
                if (MineAlipayBindFragment.this.context == null
                        || ((Activity) MineAlipayBindFragment.this.context).isFinishing()) {
                    return;
                }

                ((Activity) MineAlipayBindFragment.this.context).finish();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // context and settings are set before initViews, which needs context for dipToPx and
        // leaves handlers that use both.
        context = getActivity();
        settings = UserPrefs.getInstance(getActivity());
        View layout = inflater.inflate(R.layout.activity_drawcash_alipay, container, false);

        // 初始化所有控件
        initViews(layout);

        return layout;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.alipay_del:
                accountInput.setText("");
                v.setVisibility(View.GONE);
                break;
            case R.id.alipay_confirm:
                // Unlike refreshConfirmButton, this text is not trimmed, so spaces reach the digit
                // and email checks as typed; empty input does nothing.
                final String account = accountInput.getText().toString();
                if (account != null && account.length() > 0) {
                    boolean isALiPhoneNo = CommonUtils.isAllDigits(account);
                    boolean isALiEmail = CommonUtils.isValidEmail(account);

                    // Only all-digit or email input moves on; anything else gets the same format
                    // toast as the server's "-1" reply.
                    if (!isALiPhoneNo && !isALiEmail) {
                        String notice = "格式不对，需要邮箱或是手机格式";
                        CommonUtils.showToast(context, notice);
                    } else {
                        // 弹出对话框
                        final CustomDialog dialog = new CustomDialog(context);
                        String bigMsg = "您要绑定的支付宝账号是：";
                        String btn1Name = "确认";
                        String btn2Name = "返回";
                        dialog.showDialog(bigMsg, btn1Name, btn2Name, 0);
                        SpannableStringBuilder builder = new SpannableStringBuilder(account);
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.my_share_num));
                        // Colors the whole account so it stands out under the dialog's main
                        // message.
                        builder.setSpan(colorSpan, 0, account.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        dialog.setSmallMsgSpannable(builder);
                        dialog.setConfirmClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Dismissed before posting, so the dialog is already gone while
                                // the request runs.
                                dialog.dismiss();
                                bindAccount(account);
                            }
                        });
                        dialog.setCancelClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                    }
                }
                break;
            case R.id.alipay_bg:
                // Tapping outside the input reverses the touch listener's hiding of the prompt and
                // closes the keyboard.
                promptText.setVisibility(View.VISIBLE);
                CommonUtils.hideSoftInput(context, accountInput);
                break;
            default:
                break;
        }
    }

    @Override
    public void onStop() {
        // 隐藏软键盘
        CommonUtils.hideSoftInput(context, accountInput);
        // The keyboard is hidden on every stop, whether the user leaves for another screen or the
        // app goes to the background.
        super.onStop();
    }
}
