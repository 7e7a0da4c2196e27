/*
 * Lets the user replace the bound payment account by typing the old account and the new one twice.
 * Each field has a clear button driven by a focus listener, a text watcher and onClick; the
 * watchers also keep commitEnabled in step with whether all three trimmed fields are filled. On
 * commit, onClick runs checks in a fixed order and marks the first bad field through
 * setFieldFocusStyle, or sends a signed request in modifyAlipay. Code "200" stores a masked copy
 * of the new account, sets RESULT_OK and finishes; codes 302 to 304 mark a field.
 */
package com.xm_4399.cashback.mine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.ta.util.http.RequestParams;
import com.xm_4399.cashback.R;
import com.xm_4399.cashback.common.ApiUrls;
import com.xm_4399.cashback.common.BaseTitleActivity;
import com.xm_4399.cashback.common.CommonUtils;
import com.xm_4399.cashback.common.HttpRequestManager;
import com.xm_4399.cashback.common.SignUtil;
import com.xm_4399.cashback.common.UserPrefs;
import com.xm_4399.cashback.main.MainActivity;
import com.xm_4399.cashback.mine.entity.BaseResultInfo;
import com.fenlatec.devtool.json.GsonUtils;

/**
 * 支付宝账号修改页面
 */
public class MineAlipayModify extends BaseTitleActivity implements View.OnClickListener {
    /**
     * Set to this activity in initViews; used for toasts, requests and hiding the keyboard.
     */
    private Context context;
    private EditText oldAccountEdit;
    private EditText newAccountEdit;
    private EditText confirmAccountEdit;
    private ImageView oldClearImage;
    private ImageView newClearImage;
    private ImageView confirmClearImage;
    private Button commitButton;
    /**
     * Mirrors the commit button's look: true only while all three trimmed fields are non-empty,
     * and onClick ignores commit taps while it is false.
     */
    private boolean commitEnabled = false;

    /**
     * 更新删除按钮的状态
     */
    private void updateClearButton(EditText editText, ImageView imageButton) {
        // Shows the clear button only when the field has text; called when a field is tapped or
        // gains focus.
        String text = editText.getText().toString();
        if (text != null && text.length() > 0) {
            imageButton.setVisibility(View.VISIBLE);
        } else {
            imageButton.setVisibility(View.GONE);
        }
    }

    /**
     * 设置编辑框的背景样式（false时标记为出错状态）
     */
    private void setFieldFocusStyle(EditText editText, boolean valid) {
        // Padding is read first because setting a background drawable can replace the view's
        // padding; it is restored afterwards with top and bottom forced to 0.
        int left = editText.getPaddingLeft();
        int right = editText.getPaddingRight();

        // true restores the normal background for this field only; the text watcher calls it on
        // every edit, so typing clears an error mark.
        if (valid) {
            editText.setBackgroundResource(R.drawable.my_edittext_bg);
        } else {
            // 所有edittext的cursor取消
            setCursorVisible(false);

            // 删除按钮不可见
            oldClearImage.setVisibility(View.GONE);
            newClearImage.setVisibility(View.GONE);
            confirmClearImage.setVisibility(View.GONE);

            // 隐藏输入法
            CommonUtils.hideSoftInput(context, oldAccountEdit);
            // The error state hides cursors in all three fields, every clear button and the soft
            // keyboard, then gives only this field the marked background; tapping or focusing a
            // field brings the cursors back.
            editText.setBackgroundResource(R.drawable.my_edittext_focus_bg);
        }

        editText.setPadding(left, 0, right, 0);
    }

    /**
     * 提交修改支付宝信息
     * 
     * @param oldAccount 原账户
     * @param newAccount 新账户
     */
    private void modifyAlipay(final String oldAccount, final String newAccount) {
        // Adds the time in seconds, both accounts and the bind token, then posts to
        // "modify_alipay"; the accounts are the trimmed values already checked in onClick.
        RequestParams params = CommonUtils.buildRequestParams(context, false);
        String time = CommonUtils.getTimestampSeconds();
        params.put("time", time);
        params.put("old_alipay", oldAccount);
        params.put("new_alipay", newAccount);

        String token = UserPrefs.getInstance(context).getBindUserToken();
        params.put("token", token);

        // 生成签名
        StringBuilder signSb = new StringBuilder();
        // Keys are in fixed order device_id, new_alipay, old_alipay, time, token, ver with no
        // separator between pairs, and each value is the one put in the params, so the sign covers
        // exactly what is sent.
        signSb.append("device_id=").append(MainActivity.deviceId).append("new_alipay=").append(newAccount)
            .append("old_alipay=").append(oldAccount).append("time=").append(time).append("token=")
            .append(token).append("ver=").append(MainActivity.deviceKey);
        params.put("sign", SignUtil.buildSign(signSb.toString()));

        // 发送请求
        HttpRequestManager.getInstance(context).post(ApiUrls.getApiUrl("modify_alipay"), params, new HttpRequestManager.ResponseCallback() {
            @Override
            public void onFailure(Throwable error, String content) {
                // Both callbacks return early once the page is closing, so no toast or field mark
                // reaches a finishing screen.
                if (isFinishing()) {
                    return;
                }

                CommonUtils.showToast(context, "修改失败，请稍后再试");
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                if (isFinishing()) {
                    return;
                }

                // A body containing "invalid device_id" only shows a toast and is never parsed.
                if (content != null && content.contains("invalid device_id")) {
                    CommonUtils.showToast(context, getString(R.string.invalid_device_id));
                } else if (content != null && content.length() > 0) {
                    BaseResultInfo resultInfo = GsonUtils.fromJson(BaseResultInfo.class, content);
                    if (resultInfo != null) {
                        // Any non-empty server message is shown whatever the code; the code only
                        // decides whether to save or which field to mark.
                        String message = resultInfo.getMessage();
                        if (message != null && message.length() > 0) {
                            CommonUtils.showToast(context, message);
                        }

                        // 根据错误码进行处理
                        String code = resultInfo.getCode();
                        if ("200".equals(code)) {
                            // Saving also sets RESULT_OK and finishes, which makes the detail page
                            // show its success toast and close.
                            saveMaskedAccount(newAccount);
                        } else if ("301".equals(code)) {
                        } else if ("302".equals(code)) {
                            // 302 marks the old-account field; 303 and 304 mark the new-account
                            // field; other codes only show the message.
                            setFieldFocusStyle(oldAccountEdit, false);
                        } else if ("303".equals(code)) {
                            setFieldFocusStyle(newAccountEdit, false);
                        } else if ("304".equals(code)) {
                            setFieldFocusStyle(newAccountEdit, false);
                        } else if ("305".equals(code)) {
                        } else if ("306".equals(code)) {
                        } else if ("400".equals(code)) {
                        }
                    }
                }
            }
        });
    }

    /**
     * 设置所有输入框的光标是否可见
     */
    private void setCursorVisible(boolean cursorVisible) {
        oldAccountEdit.setCursorVisible(cursorVisible);
        newAccountEdit.setCursorVisible(cursorVisible);
        confirmAccountEdit.setCursorVisible(cursorVisible);
    }

    /**
     * 实时更新提交按钮的状态
     */
    private void updateCommitButton() {
        // Trimmed, so a field holding only spaces counts as empty, the same rule onClick applies.
        String oldAccount = oldAccountEdit.getText().toString().trim();
        String newAccount = newAccountEdit.getText().toString().trim();
        String confirmNewAccount = confirmAccountEdit.getText().toString().trim();

        // 记住已有的padding
        int left = commitButton.getPaddingLeft();
        int right = commitButton.getPaddingRight();
        int top = commitButton.getPaddingTop();
        int bottom = commitButton.getPaddingBottom();

        // Example: with text in the first two fields and only spaces in the third, the third trims
        // to empty, so commitEnabled becomes false and the gray background is used.
        if ((confirmNewAccount != null && confirmNewAccount.length() > 0)
            && (newAccount != null && newAccount.length() > 0) && (oldAccount != null && oldAccount.length() > 0)) {
            commitEnabled = true;
            commitButton.setBackgroundResource(R.drawable.alipay_btn_bg);
        } else {
            commitEnabled = false;
            commitButton.setBackgroundResource(R.drawable.gray_btn);
        }

        // Restores all four paddings, since the background change may replace them.
        commitButton.setPadding(left, top, right, bottom);
    }

    /**
     * 将新设置的支付宝账户信息缓存到本地
     * 
     * @param accountId 支付宝账号ID
     */
    private void saveMaskedAccount(String accountId) {
        // Masks the account before storing, so the value kept in UserPrefs, and shown later by the
        // check fragment, is the masked form.
        String maskedAccountId = "";
        if (accountId.contains("@")) { // 邮箱账号
            String[] idStrings = accountId.split("@");
            // A local part of two or more characters keeps its first two, a one-character local
            // part keeps that one, each followed by "***@" and the piece after the "@".
            if (idStrings[0].length() > 1) {
                maskedAccountId = accountId.substring(0, 2) + "***@" + idStrings[1];
            } else {
                maskedAccountId = accountId.substring(0, 1) + "***@" + idStrings[1];
            }
        } else {
            // A non-email account keeps its first 2 and last 4 characters around "****"; an
            // 11-digit number becomes 2 + 4 + 4 = 10 characters.
            maskedAccountId =
                accountId.substring(0, 2) + "****" + accountId.substring(accountId.length() - 4, accountId.length());
        }

        // 保存到本地
        UserPrefs userSession = UserPrefs.getInstance(this);
        // Stored before setResult and finish, so the new value is already saved when the earlier
        // screens resume.
        userSession.setAli(maskedAccountId);

        // 返回结果
        this.setResult(RESULT_OK);

        // 关闭页面
        finish();
    }

    /**
     * 判断账户信息是否合法（手机号或邮箱地址）
     */
    private boolean isValidAccount(String account) {
        // Accepts an all-digit string of exactly 11 characters, or whatever isValidEmail accepts;
        // a 10-digit string passes only through the email check.
        boolean isNumberId = CommonUtils.isAllDigits(account);
        boolean isEmail = CommonUtils.isValidEmail(account);
        return (isNumberId && account != null && account.length() == 11) || isEmail;
    }

    /**
     * One instance per field, bound to that field's clear button.
     */
    class ClearButtonFocusListener implements View.OnFocusChangeListener {
        private ImageView clearButton;

        ClearButtonFocusListener(ImageView clearButton) {
            this.clearButton = clearButton;
        }

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                // Gaining focus undoes the cursor hiding of the error state and shows the clear
                // button if the field has text; losing focus always hides it.
                setCursorVisible(true);
                updateClearButton((EditText) v, clearButton);
            } else {
                clearButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * One instance per field; each edit updates that field's clear button, clears its error mark
     * and recomputes the commit button.
     */
    class ClearButtonTextWatcher implements TextWatcher {
        private EditText editText;
        private ImageView clearButton;

        ClearButtonTextWatcher(EditText editText, ImageView clearButton) {
            this.editText = editText;
            this.clearButton = clearButton;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Also runs when a clear button empties the field, which hides the button and disables
            // commit.
            String content = s.toString();
            if (content != null && content.length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }

            // 更新背景和padding
            setFieldFocusStyle(editText, true);

            // 更新提交按钮的样式
            updateCommitButton();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.minealipay_modify;
    }

    /**
     * Suppressed because setCustomSelectionActionModeCallback and setTextIsSelectable need API 11,
     * and their calls sit behind the getSdkVersion check.
     */
    @SuppressLint("NewApi")
    @Override
    protected void initViews() {
        context = this;
        setPageTitle("更改支付宝账号");
        oldAccountEdit = (EditText) findViewById(R.id.minealipay_modify_old_id);
        newAccountEdit = (EditText) findViewById(R.id.minealipay_modify_new_id);
        confirmAccountEdit = (EditText) findViewById(R.id.minealipay_modify_new_id_again);
        oldClearImage = (ImageView) findViewById(R.id.minealipay_modify_old_del);
        newClearImage = (ImageView) findViewById(R.id.minealipay_modify_new_del);
        confirmClearImage = (ImageView) findViewById(R.id.minealipay_modify_new_again_del);
        commitButton = (Button) findViewById(R.id.minealipay_modify_commit);

        // Every clickable view shares onClick, which dispatches on view id.
        oldAccountEdit.setOnClickListener(this);
        newAccountEdit.setOnClickListener(this);
        confirmAccountEdit.setOnClickListener(this);
        oldClearImage.setOnClickListener(this);
        newClearImage.setOnClickListener(this);
        confirmClearImage.setOnClickListener(this);
        commitButton.setOnClickListener(this);

        // 添加输入框变化监听器
        oldAccountEdit.addTextChangedListener(new ClearButtonTextWatcher(oldAccountEdit, oldClearImage));
        newAccountEdit.addTextChangedListener(new ClearButtonTextWatcher(newAccountEdit, newClearImage));
        confirmAccountEdit.addTextChangedListener(new ClearButtonTextWatcher(confirmAccountEdit, confirmClearImage));

        // 添加获取焦点监听器
        oldAccountEdit.setOnFocusChangeListener(new ClearButtonFocusListener(oldClearImage));
        newAccountEdit.setOnFocusChangeListener(new ClearButtonFocusListener(newClearImage));
        confirmAccountEdit.setOnFocusChangeListener(new ClearButtonFocusListener(confirmClearImage));

        // 禁止长按事件
        if (CommonUtils.getSdkVersion() < 11) {
            // Below API 11, disabling long press keeps the selection menu away; from 11 the
            // action-mode callback below is used instead.
            confirmAccountEdit.setLongClickable(false);
        } else {
            // 禁止弹出复制粘贴菜单
            confirmAccountEdit.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
                @Override
                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return false;
                }

                @Override
                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    // Returning false stops the selection action mode from starting, so no copy or
                    // paste menu appears on the confirmation field and the new account must be
                    // typed twice.
                    return false;
                }

                @Override
                public void onDestroyActionMode(ActionMode mode) {

                }

                @Override
                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }
            });
            confirmAccountEdit.setTextIsSelectable(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.minealipay_modify_old_id: { // 旧账号
                // Tapping a field re-enables cursors hidden by an error mark.
                setCursorVisible(true);

                EditText edit = (EditText) v;
                updateClearButton(edit, oldClearImage);
                break;
            }
            case R.id.minealipay_modify_new_id: { // 新账号
                setCursorVisible(true);

                EditText edit = (EditText) v;
                updateClearButton(edit, newClearImage);
                break;
            }
            case R.id.minealipay_modify_new_id_again: { // 再次确认新账号
                setCursorVisible(true);

                EditText edit = (EditText) v;
                updateClearButton(edit, confirmClearImage);
                break;
            }
            case R.id.minealipay_modify_old_del: { // 旧账号删除
                // Emptying the field fires its text watcher, which also hides the button and
                // recomputes commit.
                oldAccountEdit.setText("");
                v.setVisibility(View.GONE);
                break;
            }
            case R.id.minealipay_modify_new_del: { // 新账号删除
                newAccountEdit.setText("");
                v.setVisibility(View.GONE);
                break;
            }
            case R.id.minealipay_modify_new_again_del: { // 再次确认的新账号删除
                confirmAccountEdit.setText("");
                v.setVisibility(View.GONE);
                break;
            }
            case R.id.minealipay_modify_commit: { // 提交账号信息
                // Taps while any field is empty do nothing; the filled check below repeats the
                // same rule.
                if (!commitEnabled) {
                    break;
                }

                // 获取账号信息
                String oldAccount = oldAccountEdit.getText().toString().trim();
                String newAccount = newAccountEdit.getText().toString().trim();
                String confirmAccount = confirmAccountEdit.getText().toString().trim();

                // 检查三个账户项是否都已输入，否则提示用户
                if ((confirmAccount != null && confirmAccount.length() > 0)
                    && (newAccount != null && newAccount.length() > 0)
                    && (oldAccount != null && oldAccount.length() > 0)) {
                    // Checks run in order: old valid, new valid, confirmation valid, new equals
                    // confirmation, new differs from old; the first failing check marks one field
                    // and shows a toast, and the request is sent only when all pass. Example: two
                    // valid different 11-digit numbers in the new and confirmation fields mark the
                    // confirmation field with the "not the same" toast.
                    if (isValidAccount(oldAccount)) { // 第一项符合手机和邮箱号标准
                        if (isValidAccount(newAccount)) { // 第二项符合要求
                            if (isValidAccount(confirmAccount)) { // 第三项符合要求
                                if (newAccount.equals(confirmAccount)) { // 两次输入的新帐号一致
                                    if (!newAccount.equals(oldAccount)) { // 旧账号和新账号不一致
                                        modifyAlipay(oldAccount, newAccount);
                                    } else {
                                        setFieldFocusStyle(newAccountEdit, false);
                                        CommonUtils.showToast(context, "新支付宝不能和旧支付宝一致哦");
                                    }
                                } else {
                                    setFieldFocusStyle(confirmAccountEdit, false);
                                    CommonUtils.showToast(context, "两次输入的新支付宝账号不一致哦");
                                }
                            } else {
                                setFieldFocusStyle(confirmAccountEdit, false);
                                CommonUtils.showToast(context, "支付宝账号只能是邮箱或者手机号哦");
                            }
                        } else {
                            setFieldFocusStyle(newAccountEdit, false);
                            CommonUtils.showToast(context, "支付宝账号只能是邮箱或者手机号哦");
                        }
                    } else {
                        // When the old account is invalid the new one is checked too, so both
                        // fields can be marked at once.
                        setFieldFocusStyle(oldAccountEdit, false);
                        if (!isValidAccount(newAccount)) {
                            setFieldFocusStyle(newAccountEdit, false);
                        }
                        CommonUtils.showToast(context, "支付宝账号只能是邮箱或者手机号哦");
                    }
                } else {
                    CommonUtils.showToast(context, "三个位置都要填写哦");
                }

                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onPause() {
        // Hides the keyboard whenever the page leaves the foreground.
        CommonUtils.hideSoftInput(context, oldAccountEdit);
        super.onPause();
    }
}
