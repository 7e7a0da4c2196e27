/*
 * Settings screen for choosing between two commodity display styles with a radio group. The two
 * image views are extra tap targets: each checks its matching radio button, which runs the group's
 * change listener. That listener writes the choice to UserPrefs and logs an event. initViews
 * restores the saved choice by checking the matching button, which runs the same listener.
 */
package com.xm_4399.cashback.settings;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.xm_4399.cashback.R;
import com.xm_4399.cashback.common.BaseTitleActivity;
import com.xm_4399.cashback.common.UserPrefs;
import com.xm_4399.cashback.main.MainActivity;

/**
 * The Class CommodityShowStyle.
 * 
 * [类描述]：商品展示样式实现类
 */
public class CommodityShowStyle extends BaseTitleActivity implements
		View.OnClickListener {

	/** The style group. */
	private RadioGroup styleGroup;

	/** The list button. */
	private ImageView listButton;

	/** The grid button. */
	private ImageView gridButton;

	/**
	 * Becomes true after the first checked-change event, so later changes are logged and the first
	 * is not.
	 */
	private boolean initialized = false;

	private UserPrefs settings;

	private Context context;

	/* (non-Javadoc)
	 * @see com.xm_4399.cashback.common.BaseTitleActivity#getContentLayoutId()
	 */
	@Override
	protected int getContentLayoutId() {
		return R.layout.commodity_show_style;
	}

	/* (non-Javadoc)
	 * @see com.xm_4399.cashback.common.BaseTitleActivity#initViews()
	 */
	@Override
	protected void initViews() {
		context = this;
		settings = UserPrefs.getInstance(this);
		setPageTitle("商品展示样式");
		listButton = (ImageView) findViewById(R.id.commondity_style_list);
		gridButton = (ImageView) findViewById(R.id.commondity_style_grid);
		styleGroup = (RadioGroup) findViewById(R.id.commondity_style_rgroup);
		listButton.setOnClickListener(this);
		gridButton.setOnClickListener(this);
		styleGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// The choice is read from the tapped button's label: the "列表" label means
						// the list style (true); any other label, such as the second button's,
						// means false.
						RadioButton r = (RadioButton) group
								.findViewById(checkedId);
						String type = r.getText().toString();
						
						if ("列表".equals(type)) {
							settings.setSaleShowStyle(true);
							if (initialized) {
								MainActivity.logEvent(context, "liebiao");
							}
						} else {
							settings.setSaleShowStyle(false);
							if (initialized) {
								MainActivity.logEvent(context, "datu");
							}
						}
						// The first change, normally the one caused by restoring the saved style
						// below, is stored but not logged, so it is not counted as a user pick.
						if (!initialized) {
							initialized = true;
						}
					}
				});
		// Child 0 is the list button and child 1 the other style, matching the indexes used in
		// onClick.
		if (settings.isSaleShowStyle()) {
			RadioButton r = (RadioButton) styleGroup.getChildAt(0);
			r.setChecked(true);
		} else {
			RadioButton r = (RadioButton) styleGroup.getChildAt(1);
			r.setChecked(true);
		}
	}

	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// Checking the radio button here, rather than saving directly, sends the image taps
		// through the change listener, so saving and logging happen in one place.
		switch (v.getId()) {
		case R.id.commondity_style_grid:
			RadioButton grid = (RadioButton) styleGroup.getChildAt(1);
			grid.setChecked(true);
			break;
		case R.id.commondity_style_list:
			RadioButton list = (RadioButton) styleGroup.getChildAt(0);
			list.setChecked(true);
			break;
		default:
			break;
		}
	}
}
