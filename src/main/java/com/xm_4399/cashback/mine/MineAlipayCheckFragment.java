/*
 * Shows the bound payment account and its review status inside a host screen. onCreateView keeps
 * the host activity as context, wires the views in initViews and sends one signed POST through
 * requestAlipayInfo; the reload button repeats it. The response switches between the loading
 * layout, the network-failure layout and the prompt row, which stays disabled until a response
 * with code "200" and allow "1" enables it. Tapping the enabled row opens MineAlipayModify from
 * the host activity with request code 100, so the result reaches the activity's onActivityResult,
 * not this fragment.
 */
package com.xm_4399.cashback.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ta.util.http.RequestParams;
import com.xm_4399.cashback.R;
import com.xm_4399.cashback.common.ApiUrls;
import com.xm_4399.cashback.common.CommonUtils;
import com.xm_4399.cashback.common.HttpRequestManager;
import com.xm_4399.cashback.common.SignUtil;
import com.xm_4399.cashback.common.UserPrefs;
import com.xm_4399.cashback.main.MainActivity;
import com.xm_4399.cashback.mine.entity.BaseResultInfo;
import com.fenlatec.devtool.json.GsonUtils;

/**
 * 绑定支付宝页面中的审核状态片断类
 */
public class MineAlipayCheckFragment extends Fragment implements View.OnClickListener {
    /**
     * Set to the host activity in onCreateView; the response callbacks cast it to Activity to
     * check whether the screen is closing.
     */
    private Context context;
    private UserPrefs userSession;

    private TextView accountIdText;
    private TextView promptText;
    private LinearLayout promptLayout;
    private LinearLayout loadingLayout;
    private LinearLayout netFailedLayout;
    private Button reloadButton;
    private ImageView arrowImage;

    /**
     * 请求支付宝绑定信息及审核状态
     */
    private void requestAlipayInfo() {
        // Adds the current time in seconds and the bind token to the common parameters, signs them
        // and posts to "alipay_info"; the callbacks touch views found in initViews, so this must
        // run after initViews.
        RequestParams params = CommonUtils.buildRequestParams(context, false);

        String time = CommonUtils.getTimestampSeconds();
        params.put("time", time);

        String token = userSession.getBindUserToken();
        params.put("token", token);

        // 生成签名
        StringBuilder signSb = new StringBuilder();
        // Pairs appear in fixed key order (device_id, time, token, ver) with no separator between
        // them, and reuse the same time and token put in the params, so the sign matches the
        // values sent.
        signSb.append("device_id=").append(MainActivity.deviceId).append("time=").append(time).append("token=").append(token)
                .append("ver=").append(MainActivity.deviceKey);
        params.put("sign", SignUtil.buildSign(signSb.toString()));

        // 发送请求
        HttpRequestManager.getInstance(context).post(ApiUrls.getApiUrl("alipay_info"), params, new HttpRequestManager.ResponseCallback() {
            @Override
            public void onFailure(Throwable error, String content) {
                // Callbacks can arrive after the screen is left; returning early leaves a closing
                // activity's views alone.
                if (context == null || ((Activity) context).isFinishing()) {
                    return;
                }

                loadingLayout.setVisibility(View.GONE);
                netFailedLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                if (context == null || ((Activity) context).isFinishing()) {
                    return;
                }

                netFailedLayout.setVisibility(View.GONE);
                // A body containing "invalid device_id" only shows a toast and is never parsed, so
                // the prompt keeps its previous text and state.
                if (content != null && content.contains("invalid device_id")) {
                    CommonUtils.showToast(context, getString(R.string.invalid_device_id));
                } else if (content != null && content.length() > 0) {
                    BaseResultInfo resultInfo = GsonUtils.fromJson(BaseResultInfo.class, content);
                    // Only code "200" updates the prompt; any other code or a body Gson cannot
                    // parse leaves the prompt and row as they were.
                    if (resultInfo != null && "200".equals(resultInfo.getCode())) {
                        String allow = resultInfo.getResult().getAllow();
                        String message = resultInfo.getMessage();
                        promptText.setText(message);
                        // allow "1" makes the row clickable and shows the arrow; any other value,
                        // null included, disables it and hides the arrow.
                        if ("1".equals(allow)) {
                            promptLayout.setEnabled(true);
                            arrowImage.setVisibility(View.VISIBLE);
                        } else { // 不显示箭头提示，不允许点击进行修改
                            promptLayout.setEnabled(false);
                            arrowImage.setVisibility(View.GONE);
                        }
                    }
                }
                // Reached on every success path past the closing check, including the
                // invalid-device and unparsed cases, so loading never stays shown after a
                // response.
                loadingLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 初始化界面控件
     */
    private void initViews(View view) {
        accountIdText = (TextView) view.findViewById(R.id.mine_alipay_check_id);
        promptText = (TextView) view.findViewById(R.id.mine_alipay_check_prompt);
        promptLayout = (LinearLayout) view.findViewById(R.id.mine_alipay_check_prompt_layout);
        loadingLayout = (LinearLayout) view.findViewById(R.id.mine_alipay_check_loading_layout);
        netFailedLayout = (LinearLayout) view.findViewById(R.id.mine_alipay_check_net_failed);
        reloadButton = (Button) view.findViewById(R.id.connect_net_failed_reload);
        arrowImage = (ImageView) view.findViewById(R.id.mine_alipay_check_arrow);

        reloadButton.setOnClickListener(this);

        promptLayout.setOnClickListener(this);
        // Starts disabled so the modify screen cannot open before a response has allowed it.
        promptLayout.setEnabled(false);
    }

    /**
     * 设置页面中显示的支付宝账户信息
     */
    protected void setAccount(String account) {
        // Ignores calls made before initViews has found the text view, and null accounts.
        if (accountIdText != null && account != null) {
            accountIdText.setText(account);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mine_alipay_check_prompt_layout: { // 进行支付宝帐户修改
                Intent intent = new Intent(getActivity(), MineAlipayModify.class);
                // Started on the activity rather than the fragment, so request code 100 and its
                // result are handled by the host's onActivityResult.
                getActivity().startActivityForResult(intent, 100);
                break;
            }
            case R.id.connect_net_failed_reload: { // 重新加载
                netFailedLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
                requestAlipayInfo();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        userSession = UserPrefs.getInstance(getActivity());

        View viewContent = inflater.inflate(R.layout.minealipay_check, container, false);
        initViews(viewContent);

        // 发送请求获取绑定支付宝的信息及审核状态
        requestAlipayInfo();

        return viewContent;
    }

    @Override
    public void onResume() {
        // The stored value is the masked account MineAlipayModify saves after a successful change;
        // a null or empty value keeps what setAccount showed.
        String account = userSession.getAli();
        if (account != null && account.length() > 0) {
            accountIdText.setText(account);
        }
        super.onResume();
    }
}
