/*
 * Inflates a divider layout and adds it to a ListView as a header row; the String item passed to
 * getView is ignored.
 */
package com.xm_4399.cashback.reward.view;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.xm_4399.cashback.R;

/**
 * 添加中间的分割的view
 */
public class HeaderDividerViewView extends HeaderViewInterface<String> {
	public HeaderDividerViewView(Activity activity) {
		super(activity);

	}

	@Override
	protected void getView(String item, ListView listView) {
		View parentView = mInflate.inflate(R.layout.header_divider_layout,
				listView, false);
		// 添加headerView
		listView.addHeaderView(parentView);
	}
}
