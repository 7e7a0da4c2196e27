/*
 * Shows a two-tab screen of income and spending records, built on a TabHost from the layout and
 * topped by a navigation bar. The back view finishes the activity, and tapping the title scrolls
 * the list in the visible tab back to its first row. onCreate builds a custom indicator view for
 * each tab and registers a listener that recolours the tab labels on every tab change. It opens
 * the second tab when the launching intent carries a matching extra, then starts a user-info fetch
 * and logs an analytics event. onPause and onResume pair the MobclickAgent session calls.
 */
package com.xm_4399.cashback.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.xm_4399.cashback.R;
import com.xm_4399.cashback.common.CommonUtils;
import com.xm_4399.cashback.main.MainActivity;
import com.xm_4399.cashback.main.action.GetUserInfoService;

public class PaymentDetailActivity extends FragmentActivity implements
        View.OnClickListener {
    private ImageView backButton;
    private TextView titleView;
    /**
     * Set in onCreate and then read by both the title click handler and the tab-change listener.
     */
    private TabHost tabHost;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nav_back:
                finish();
                break;
            case R.id.nav_title:
                ListView currentListView;
                // Both fragment classes here inflate a layout whose list has the id
                // payment_in_list, so this one lookup finds the list in whichever tab is showing.
                currentListView = (ListView) tabHost.getCurrentView()
                        .findViewById(R.id.payment_in_list);
                CommonUtils.scrollToTop(currentListView);
                break;
        }
    }

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.mine_paymentdetail);

        // 顶部导航栏
        backButton = (ImageView) findViewById(R.id.nav_back);
        titleView = (TextView) findViewById(R.id.nav_title);
        backButton.setOnClickListener(this);
        titleView.setOnClickListener(this);
        titleView.setText("收支明细");

        // TabHost
        View in = LayoutInflater.from(this).inflate(
                R.layout.mine_tabbtn_in, null);
        TextView inLabel = (TextView) in.findViewById(R.id.tab_label);
        inLabel.setText("我的收入");
        View out = LayoutInflater.from(this).inflate(
                R.layout.mine_tabbtn_out, null);
        TextView outLabel = (TextView) out.findViewById(R.id.tab_label);
        outLabel.setText("我的支出");
        tabHost = (TabHost) this.findViewById(android.R.id.tabhost);
        // A TabHost found by id has to be set up before addTab is called, or adding the tabs
        // fails.
        tabHost.setup();
        tabHost.addTab(tabHost.newTabSpec("tab1").setIndicator(in)
                .setContent(R.id.tab1));
        tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator(out)
                .setContent(R.id.tab2));
        // The listener is registered before the intent check below, so switching to the second tab
        // there also recolours the labels.
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                updateTabColors(tabHost);
            }
        });
        Intent intent = this.getIntent();
        String target = intent.getStringExtra("extra_drawcash2payment");
        // Index 1 is the "tab2" spending tab; any other value, or a missing extra, leaves the
        // income tab selected.
        if (target != null && target.equals("drawcash2payment")) {
            tabHost.setCurrentTab(1);
        }

        GetUserInfoService.fetchUserInfo(this, null);

		MainActivity.logEvent(this, "shouzhimingxi");
    }
	
    @Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	/**
	 * Walks every indicator in the tab widget and colours its tab_label: white for the selected
	 * index, my_payment_red for the others. For example, with tab 1 current, child 0 turns red and
	 * child 1 turns white.
	 */
	private void updateTabColors(TabHost tabHost) {
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i)
                    .findViewById(R.id.tab_label);
            if (tabHost.getCurrentTab() == i) {
                tv.setTextColor(this.getResources().getColor(
                        android.R.color.white));
            } else {
                tv.setTextColor(this.getResources().getColor(
                        R.color.my_payment_red));
            }
        }
    }
}
