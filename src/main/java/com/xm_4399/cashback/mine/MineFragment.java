/*
 * Shows the user's cached state from UserPrefs and routes taps on the Mine entries. onCreateView
 * wires the nine entries and paints from prefs at once. onResume repaints, then asks
 * GetUserInfoService for fresh data and repaints on each reply. A tap on settings or host switch
 * always opens its screen; any other tap needs a bound account, else it opens the Taobao login.
 * The static loadUserInfo fetches the inviter code apart from the views.
 */
package com.xm_4399.cashback.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ali.auth.third.ui.context.CallbackContext;
import com.fenlatec.devtool.json.GsonUtils;
import com.ta.util.http.RequestParams;
import com.xm_4399.cashback.R;
import com.xm_4399.cashback.common.ApiUrls;
import com.xm_4399.cashback.common.CommonUtils;
import com.xm_4399.cashback.common.HttpRequestManager;
import com.xm_4399.cashback.common.SignUtil;
import com.xm_4399.cashback.common.UserPrefs;
import com.xm_4399.cashback.main.MainActivity;
import com.xm_4399.cashback.main.action.GetUserInfoService;
import com.xm_4399.cashback.main.entity.ShakeInfo;
import com.xm_4399.cashback.main.entity.UserInfo;
import com.xm_4399.cashback.mine.entity.BindAliUserInfo;
import com.xm_4399.cashback.mine.login.TaoAuthorizeActivity;
import com.xm_4399.cashback.settings.SettingsActivity;

/**
 * 我的: the user's state and an entry to each Mine screen; a guest gets the Taobao login.
 */
public class MineFragment extends Fragment implements View.OnClickListener {
    /**
     * Set only by onCreateView; onResume reads null as "views not built yet" and skips painting.
     */
    private View view;
    private TextView loginButton;
    private TextView idText;
    private TextView jifenbaoText;
    private TextView vipText;
    private TextView msgNumText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mine, container, false);
        loginButton = (TextView) view.findViewById(R.id.mine_login);
        idText = (TextView) view.findViewById(R.id.mine_id);
        jifenbaoText = (TextView) view.findViewById(R.id.mine_jifenbao);
        vipText = (TextView) view.findViewById(R.id.mine_vip);
        msgNumText = (TextView) view.findViewById(R.id.mine_msg_num);
        // Every id here must exist in fragment_mine, or setOnClickListener runs on null; onClick
        // tells the entries apart by id.
        int[] entries = {R.id.mine_login, R.id.mine_vip_layout, R.id.mine_drawcash, R.id.mine_payment,
                R.id.mine_alipay, R.id.mine_msg, R.id.mine_invite, R.id.mine_settings, R.id.mine_host_switch};
        for (int id : entries) {
            view.findViewById(id).setOnClickListener(this);
        }
        // Paints from cached prefs straight away, before any network reply.
        showUser();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (view == null) {
            return;
        }
        showUser();
        // Each callback repaints from UserPrefs, not from the object it receives, so the screen
        // shows whatever prefs hold; a failed fetch leaves the view as painted.
        GetUserInfoService.fetchUserInfo(getActivity(), new GetUserInfoService.UserInfoCallback() {
            @Override
            public void onUserInfo(Context context, UserInfo userInfo) {
                showUser();
            }

            @Override
            public void onAliUserInfo(Context context, BindAliUserInfo.AliUserInfo aliUserInfo) {
                showUser();
            }

            @Override
            public void onFetchFailed(Context context, boolean isParseJsonFailed) {
            }
        });
    }

    private void showUser() {
        // A reply can arrive after the fragment is detached, when getActivity is null.
        if (getActivity() == null) {
            return;
        }
        UserPrefs prefs = UserPrefs.getInstance(getActivity());
        boolean bound = CommonUtils.isAccountBound(prefs);
        loginButton.setVisibility(bound ? View.GONE : View.VISIBLE);
        idText.setVisibility(bound ? View.VISIBLE : View.GONE);
        // A user id of "0" falls back to the bound id: userId "0" with bindUserId "123" shows the
        // nick, then " ID:", then rearrangeCode("123").
        String id = "0".equals(prefs.getUserId()) ? prefs.getBindUserId() : prefs.getUserId();
        idText.setText(prefs.getBindUserNick() + " ID:" + CommonUtils.rearrangeCode(id));
        // A guest always sees "0", whatever jifenbao is cached.
        jifenbaoText.setText(bound ? prefs.getJifenbao() : "0");
        // Level "-1" is shown as VIP0; level "3" shows "VIP3".
        vipText.setText("VIP" + ("-1".equals(prefs.getMyVipLevel()) ? "0" : prefs.getMyVipLevel()));
        setMessageNum(prefs.getCenterMsgNum());
    }

    /** Shows the unread-message badge; "" or "0" hides it. */
    public void setMessageNum(String num) {
        // Public, so it can be called before onCreateView, when the badge view does not exist yet.
        if (msgNumText == null) {
            return;
        }
        // "5" shows the badge with 5; null, "" or "0" hide it.
        boolean show = num != null && num.length() > 0 && !"0".equals(num);
        msgNumText.setVisibility(show ? View.VISIBLE : View.GONE);
        msgNumText.setText(num);
    }

    @Override
    public void onClick(View v) {
        Activity activity = getActivity();
        int id = v.getId();
        // These two entries are checked before the bound test, so they open without a login.
        if (id == R.id.mine_settings) {
            startActivity(new Intent(activity, SettingsActivity.class));
            return;
        } else if (id == R.id.mine_host_switch) {
            startActivity(new Intent(activity, HostSwitchActivity.class));
            return;
        }
        if (!CommonUtils.isAccountBound(UserPrefs.getInstance(activity))) {
            // 登录: the button itself is type 3, an entry that needs a login is type 4.
            Intent login = new Intent(activity, TaoAuthorizeActivity.class);
            login.putExtra("extra_login_callback_type", id == R.id.mine_login ? 3 : 4);
            // Started on the activity, not the fragment, so code 1009 comes back to the activity's
            // onActivityResult.
            activity.startActivityForResult(login, 1009);
            return;
        }
        // When bound, a tap on mine_login matches no branch, leaves intent null and does nothing.
        Intent intent = null;
        if (id == R.id.mine_vip_layout) {
            intent = new Intent(activity, MyVIPActivity.class);
        } else if (id == R.id.mine_drawcash) {
            intent = new Intent(activity, MineDrawcashActivity.class);
        } else if (id == R.id.mine_payment) {
            intent = new Intent(activity, PaymentDetailActivity.class);
        } else if (id == R.id.mine_alipay) {
            intent = new Intent(activity, MineAlipayDetailActivity.class);
            intent.putExtra("extra_string_key_bind_alipay", "bindAlipay");
        } else if (id == R.id.mine_msg) {
            intent = new Intent(activity, CenterMsgActivity.class);
        } else if (id == R.id.mine_invite) {
            intent = new Intent(activity, ShareFriendActivity.class);
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only these two request codes go on to CallbackContext; every result still reaches super
        // and a repaint.
        if (requestCode == 59995 || requestCode == 59996) {
            CallbackContext.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
        showUser();
    }

    /**
     * Fetches the inviter code (ac=get_inviter) as ShareFriendActivity does, keeps it in UserPrefs
     * and hands it to the handler as Message what=100, obj=code.
     */
    public static void loadUserInfo(final Context context, final UserPrefs userPrefs, final Handler handler) {
        RequestParams params = CommonUtils.buildRequestParams(context, false);
        String time = CommonUtils.getTimestampSeconds();
        String token = userPrefs.getBindUserToken();
        params.put("time", time);
        params.put("token", token);
        // The signed text is each key=value in the order device_id, time, token, ver, with no
        // separators; ver carries deviceKey. The sign holds only if this order and these values
        // match the params sent.
        params.put("sign", SignUtil.buildSign("device_id=" + MainActivity.deviceId + "time=" + time
                + "token=" + token + "ver=" + MainActivity.deviceKey));
        HttpRequestManager.getInstance(context).post(ApiUrls.getApiUrl("get_inviter"), params, new HttpRequestManager.ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, String content) {
                ShakeInfo data = GsonUtils.fromJson(ShakeInfo.class, content);
                // A null or empty code is neither stored nor sent to the handler, and onFailure is
                // empty too, so the handler gets nothing in either case.
                if (data != null && data.getData() != null && data.getData().length() > 0) {
                    userPrefs.setInviter(data.getData());
                    Message msg = handler.obtainMessage(100, data.getData());
                    msg.sendToTarget();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
            }
        });
    }
}
