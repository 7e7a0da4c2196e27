/*
 * Static help screen: the base title activity inflates the returned layout, and initViews only
 * sets the page title.
 */
package com.xm_4399.cashback.mine;

import com.xm_4399.cashback.R;
import com.xm_4399.cashback.common.BaseTitleActivity;

public class GongLueJifenActivity extends BaseTitleActivity {
	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_jifengonglue;
	}

	@Override
	protected void initViews() {
		setPageTitle("集分宝介绍");
	}
}
