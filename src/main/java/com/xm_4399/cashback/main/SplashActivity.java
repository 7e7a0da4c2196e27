/*
 * Decides at launch whether to show the three-page guide or go straight to MainActivity. onCreate
 * starts GetUserInfoService.fetchIndexInfo, then compares the installed version code with the one
 * stored in UserPrefs. Only when the installed code is higher does it fill the pager from
 * createPages and turn off the home search and share prompts. Every page's skip button, or a click
 * on the last page, leads to goToMain.
 */
package com.xm_4399.cashback.main;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.xm_4399.cashback.R;
import com.xm_4399.cashback.common.CommonUtils;
import com.xm_4399.cashback.common.UserPrefs;
import com.xm_4399.cashback.main.action.GetUserInfoService;
import com.fenlatec.devtool.widget.view.CusViewPager;

import java.util.ArrayList;

/**
 * @ClassName: SplashActivity
 * @Description: 启动界面
 */
public class SplashActivity extends Activity {
    private CusViewPager viewPager;
    private UserPrefs prefsManager;
    /**
     * The length of layoutIds sets how many pages createPages builds and which index counts as the
     * last page.
     */
    private int[] layoutIds = {R.layout.splash_frist, R.layout.splash_second, R.layout.splash_third};

    /**
     * 创建页面视图
     *
     * @return 展示页面集合
     */
    private ArrayList<View> createPages() {
        ArrayList<View> pages = new ArrayList<View>();

        for (int i = 0; i < layoutIds.length; i++) {
            int resource = 0;
            // The layout is chosen by index, not read from layoutIds, so a fourth entry would get
            // resource 0 unless a branch were added here.
            if (i == 0) {
                resource = R.layout.splash_frist;
            } else if (i == 1) {
                resource = R.layout.splash_second;
            } else if (i == 2) {
                resource = R.layout.splash_third;
            }
            View layoutView = LayoutInflater.from(this).inflate(resource, null);
            // Each guide layout must contain a splash_skip view, since its click listener is set
            // without a null check.
            TextView skipButton = (TextView) layoutView.findViewById(R.id.splash_skip);
            skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goToMain();
                }
            });
            pages.add(layoutView);
        }
        return pages;
    }

    /**
     * 跳转到主界面
     */
    private void goToMain() {
        Intent intent = new Intent();
        intent.setClass(SplashActivity.this, MainActivity.class);
        startActivity(intent);
        // finish removes the splash screen from the back stack, so Back from MainActivity does not
        // return here.
        finish();
    }

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        prefsManager = UserPrefs.getInstance(this);
        GetUserInfoService.fetchIndexInfo(getApplication(), null);
        int versionCode = CommonUtils.getVersionCode(this);
        // Example: installed code 12 and stored code 11 show the guide, while equal codes go
        // straight to MainActivity.
        if (versionCode > prefsManager.getVersionCode()) {
            viewPager = (CusViewPager) findViewById(R.id.splash_pageview);
            viewPager.setAutoChangePage(false);
            viewPager.setResLayoutView(createPages());
            viewPager.setOnPageClickListener(new CusViewPager.OnPageClickListener() {
                @Override
                public void onPageClick(int index) {
                    // With three layouts, only a click on the page at index 2 continues to
                    // MainActivity; clicks on the earlier pages do nothing.
                    if (index == (layoutIds.length - 1)) {
                        goToMain();
                    }
                }
            });

            prefsManager.setHomeSearchPrompt(false);
            prefsManager.setShowSharePrompt(false);
        } else {
            goToMain();
        }
    }
}
