/*
 * Decides which payment-account view to show and whether to fetch the account first. onCreate
 * reads a bind flag from the launch intent: "bindAlipay" or "drawcash_needreload" fetch fresh user
 * info through GetUserInfoService, any other value uses the account stored in UserPrefs.
 * showAlipayAccount then shows the bind fragment for an empty account, or the check fragment with
 * the account filled in; with "drawcash_needreload" and an account it moves on to
 * MineDrawcashActivity instead. A request-code 100 result from the modify screen closes this page.
 */
package com.xm_4399.cashback.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xm_4399.cashback.R;
import com.xm_4399.cashback.common.CommonUtils;
import com.xm_4399.cashback.common.UserPrefs;
import com.xm_4399.cashback.main.action.GetUserInfoService;
import com.xm_4399.cashback.main.entity.UserInfo;
import com.xm_4399.cashback.mine.entity.BindAliUserInfo;

/**
 * 支付宝绑定详情页面
 */
public class MineAlipayDetailActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Static, so it is shared by every instance and keeps the last launch's value after this page
     * closes until the next onCreate overwrites it; other classes read it through getBindFlag.
     */
    private static String bindFlag = ""; // 若为bindAlipay或drawcash_needreload，需要重新获取绑定信息

    private UserPrefs userSession;
    private ImageView navBackImage;
    private TextView navTitleText;
    private View bindFragment;
    private View checkFragment;
    private LinearLayout loadingLayout;
    private LinearLayout netFailedLayout;
    private Button reloadButton;

    /**
     * 获取绑定标志位
     */
    public static String getBindFlag() {
        return bindFlag;
    }

    /**
     * 显示支付宝绑定信息
     */
    private void showAlipayAccount(String alipay) {
        // A null or empty account counts as not bound and leads to the bind fragment.
        if (alipay != null && alipay.length() > 0) {
            // With an account and this flag the user continues to the cash-out screen, and finish
            // removes this page from the back stack.
            if ("drawcash_needreload".equals(bindFlag)) {
                Intent intent = new Intent(this, MineDrawcashActivity.class);
                startActivity(intent);
                finish();
            } else {
                navTitleText.setText("支付宝账号");
                bindFragment.setVisibility(View.GONE);
                checkFragment.setVisibility(View.VISIBLE);

                // 设置页面信息
                MineAlipayCheckFragment checkFr =
                        (MineAlipayCheckFragment) getSupportFragmentManager().findFragmentById(R.id.mine_alipay_check_fragment);
                // Both fragments are declared in the layout and only their containers' visibility
                // changes; the check fragment is looked up by id to hand it the account.
                checkFr.setAccount(alipay);
            }
        } else {
            // 修改标题
            navTitleText.setText(getResources().getString(R.string.mine_alipay_title));
            bindFragment.setVisibility(View.VISIBLE);
            checkFragment.setVisibility(View.GONE);
        }
    }

    /**
     * 加载用户支付宝绑定信息，弹出对应视图
     */
    private void loadUserInfo(boolean needLoad) {
        // The network path leaves the loading layout up until a callback hides it; the local path
        // hides it at once.
        if (needLoad) { // 需要重新获取信息
            GetUserInfoService.fetchUserInfo(MineAlipayDetailActivity.this, new GetUserInfoService.UserInfoCallback() {
                @Override
                public void onFetchFailed(Context context, boolean isParseJsonFailed) {
                    // Skips view updates when the page is already closing by the time the fetch
                    // fails.
                    if (!isFinishing()) {
                        loadingLayout.setVisibility(View.GONE);
                        netFailedLayout.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onUserInfo(Context context, UserInfo userInfo) {
                    if (!isFinishing()) {
                        loadingLayout.setVisibility(View.GONE);

                        // A null result hides the loading layout but shows neither fragment.
                        if (userInfo != null) {
                            showAlipayAccount(userInfo.getAlipay());
                        }
                    }
                }

                @Override
                public void onAliUserInfo(Context context, BindAliUserInfo.AliUserInfo aliUserInfo) {
                    if (!isFinishing()) {
                        loadingLayout.setVisibility(View.GONE);

                        // Either kind of returned info leads to the same view choice through
                        // showAlipayAccount.
                        if (aliUserInfo != null) {
                            showAlipayAccount(aliUserInfo.getAlipay());
                        }
                    }
                }
            });
        } else { // 从本地获取支付宝账户信息并在界面中显示（没有重新请求）
            loadingLayout.setVisibility(View.GONE);
            showAlipayAccount(userSession.getAli());
        }
    }

    private void initViews() {
        navBackImage = (ImageView) findViewById(R.id.nav_back);
        navTitleText = (TextView) findViewById(R.id.nav_title);

        bindFragment = findViewById(R.id.mine_alipay_bind_fragment);
        checkFragment = findViewById(R.id.mine_alipay_check_fragment);

        loadingLayout = (LinearLayout) findViewById(R.id.mine_alipay_loading_layout);
        netFailedLayout = (LinearLayout) findViewById(R.id.mine_alipay_net_failed);
        reloadButton = (Button) findViewById(R.id.connect_net_failed_reload);

        // 监听事件
        navBackImage.setOnClickListener(this);
        reloadButton.setOnClickListener(this);

        // Placeholder title until showAlipayAccount sets the final one.
        navTitleText.setText("支付宝");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 100 is the request code the check fragment uses to open MineAlipayModify, which sets
        // RESULT_OK only after the server returns code "200".
        if (requestCode == 100 && resultCode == RESULT_OK) {
            CommonUtils.showToast(this, "修改成功");
            finish(); // 关闭页面
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.connect_net_failed_reload: { // 重新加载数据
                loadingLayout.setVisibility(View.VISIBLE);
                netFailedLayout.setVisibility(View.GONE);

                // Recomputes needLoad from the same flag as onCreate, so reload fetches again only
                // when the launch flag asked for fetching.
                loadUserInfo("bindAlipay".equals(bindFlag) || "drawcash_needreload".equals(bindFlag));
                break;
            }
            case R.id.nav_back: { // 导航条返回
                finish();
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_minealipaydetail);

        userSession = UserPrefs.getInstance(this);
        // Overwrites the shared static flag; it is null when the extra is absent, which matches
        // neither string and takes the local path.
        bindFlag = getIntent().getStringExtra("extra_string_key_bind_alipay");

        // Views must be found before loadUserInfo, since both of its paths change them.
        initViews();
        loadUserInfo("bindAlipay".equals(bindFlag) || "drawcash_needreload".equals(bindFlag));
    }
}
