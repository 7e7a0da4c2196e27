/*
 * Shows the static invite-rules layout under a fixed Chinese page title, with no other logic.
 */
package com.xm_4399.cashback.mine;

import com.xm_4399.cashback.R;
import com.xm_4399.cashback.common.BaseTitleActivity;

/**
 * 邀请好友规则
 */
public class ShareFriendRuleActivity extends BaseTitleActivity {

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_sharefriend_rule;
    }

    @Override
    protected void initViews() {
        setPageTitle("邀请规则");
    }
}
