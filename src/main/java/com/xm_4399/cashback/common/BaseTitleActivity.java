/*
 * Base screen that builds its layout in code: a vertical LinearLayout holding the inflated title
 * bar above the subclass's content layout. findViewById searches only the content, so title-bar
 * widgets are reached through the protected setters. Each pause and resume reports page and
 * session timing to Umeng analytics, and each resume also refreshes device info.
 */
package com.xm_4399.cashback.common;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.xm_4399.cashback.R;
import com.xm_4399.cashback.main.MainActivity;

/**
 * 顶部带有标题栏的基础页面
 */
public abstract class BaseTitleActivity extends Activity {

	private LinearLayout rootLayout; // activity的主布局
	private View titleBar; // titlebar的总布局
	private TextView titleText; // 标题
	protected TextView navButton; // 标题栏按钮
	private ImageView backButton; // 返回箭头按钮
	private View contentView; // 内容主体，由子类实现

	protected abstract int getContentLayoutId(); // 需子类提供contentView布局ID

	protected abstract void initViews(); // 初始化子类的控件

	protected void trackEvent(String eventId) {
		MobclickAgent.onEvent(this, eventId);
	}

	/**
	 * Resets the configuration to defaults on every call, for example a font scale of 1, so system
	 * font settings don't change this screen's layouts. If the update throws, the resources are
	 * fetched again without the reset.
	 */
	@Override
	public Resources getResources() {
		Resources resources = super.getResources();
		Configuration newConfig = new Configuration();
		try {
			newConfig.setToDefaults();
			resources.updateConfiguration(newConfig, resources.getDisplayMetrics());
		} catch (Exception e) {
			resources = super.getResources();
		}
		return resources;
	}

	/**
	 * Searches only inside contentView, so ids in the title bar are not found. It must not be
	 * called before onCreate has inflated the content.
	 */
	@Override
	public View findViewById(int id) {
		return contentView.findViewById(id);
	}

	/**
	 * A zero in either argument leaves that attribute unchanged.
	 */
	protected void setNavBtnStyle(int textSize, int color) {
		if (navButton != null) {
			if (textSize != 0) {
				navButton.setTextSize(textSize);
			}
			if (color != 0) {
				navButton.setTextColor(color);
			}
		}
	}

	protected void setNavBtnTextSize(int textSize) {
		if (navButton != null) {
			navButton.setTextSize(textSize);
		}
	}

	protected void setTitleBarVisibility(int visibility) {
		if (titleBar != null) {
			titleBar.setVisibility(visibility);
		}
	}

	protected void setPageTitle(String title) {
		if (titleText != null) {
			titleText.setText(title);
		}
	}

	/**
	 * Replaces the default finish-on-click behaviour set in onCreate.
	 */
	protected void setBackClickListener(OnClickListener listener) {
		backButton.setOnClickListener(listener);
	}

	protected void setTitleClickListener(OnClickListener listener) {
		titleText.setOnClickListener(listener);
	}

	/**
	 * Null or empty text and a zero background keep the current values. The button is always made
	 * visible and given the listener.
	 */
	protected void setNavBtnText(OnClickListener listener, String text, int backgroundResId) {
		if (text != null && text.length() > 0) {
			navButton.setText(text);
		}
		if (backgroundResId != 0) {
			navButton.setBackgroundResource(backgroundResId);
		}
		navButton.setVisibility(View.VISIBLE);
		navButton.setOnClickListener(listener);
	}

	/**
	 * With a nonzero icon, the background and text size are cleared and the icon is drawn left of
	 * the text at a size set from width and height through CommonUtils.dipToPx. A zero icon only
	 * shows the button.
	 */
	protected void setNavBtnIcon(OnClickListener listener, int navIcon, int width, int height) {
		if (navIcon != 0) {
			navButton.setBackgroundDrawable(null);
			navButton.setTextSize(0);
			final int wpx = CommonUtils.dipToPx(this, width);
			final int hpx = CommonUtils.dipToPx(this, height);
			Drawable drawable = getResources().getDrawable(navIcon);
			drawable.setBounds(0, 0, wpx, hpx);
			navButton.setCompoundDrawables(drawable, null, null, null);
		}
		navButton.setVisibility(View.VISIBLE);
		navButton.setOnClickListener(listener);
	}

	/**
	 * initViews runs after the content is inflated, so the overridden findViewById works, and
	 * before setContentView.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		rootLayout = new LinearLayout(this);
		rootLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		// 设置顶部titlebar条
		titleBar = View.inflate(this, R.layout.titlebar, null);
		titleText = (TextView) titleBar.findViewById(R.id.nav_title);
		navButton = (TextView) titleBar.findViewById(R.id.nav_btn);
		backButton = (ImageView) titleBar.findViewById(R.id.nav_back);
		// 设置返回按钮的默认行为
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rootLayout.addView(titleBar);
		// 设置内容布局
		contentView = View.inflate(this, getContentLayoutId(), null);
		contentView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		rootLayout.addView(contentView);
		// 初始化自定义的布局
		initViews();
		// 显示内容
		setContentView(rootLayout);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName());// 保证 onPageEnd 在onPause 之前调用
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getName()); // 统计页面
		MobclickAgent.onResume(this);
		MainActivity.initDeviceInfo(BaseTitleActivity.this);
	}
}
