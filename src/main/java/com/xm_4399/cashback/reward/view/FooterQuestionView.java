/*
 * Adds a footer row to a ListView whose text, when tapped, opens LotteryActivity with the URL
 * given to getView. getView must run first: it stores the URL, then inflates and wires the layout.
 * Until then parentLayout and tvHongbao are null.
 */
package com.xm_4399.cashback.reward.view;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.xm_4399.cashback.R;
import com.xm_4399.cashback.main.action.LotteryActivity;

/**
 * 添加红包的问题
 */
public class FooterQuestionView extends HeaderViewInterface<String> {
	/**
	 * Read when the text is clicked, not when the listener is made.
	 */
	private String strUrl;
	private Activity mActivity;

	private RelativeLayout parentLayout;
	private TextView tvHongbao;

	public FooterQuestionView(Activity activity) {
		super(activity);
		mActivity = activity;
	}

	private void dealWithTheView(View view) {
		parentLayout = (RelativeLayout) view
				.findViewById(R.id.reward_question_layout);
		tvHongbao = (TextView) view.findViewById(R.id.reward_question);

		tvHongbao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(mActivity, LotteryActivity.class);
				i.putExtra("_extra_html_url", strUrl);
				mActivity.startActivity(i);
			}
		});
	}

	/**
	 * Returns the height held in the layout params. Before setTextHeight this is whatever the
	 * inflated layout declared, which may be MATCH_PARENT or WRAP_CONTENT rather than pixels.
	 */
	public int getTextHeight() {
		return parentLayout.getLayoutParams().height;
	}

	@Override
	protected void getView(String item, ListView listView) {
		strUrl = item;
		View parentView = mInflate.inflate(R.layout.footer_question_layout,
				listView, false);
		dealWithTheView(parentView);
		listView.addFooterView(parentView);
	}

	/**
	 * Only flag 0x01 shows the text; any other value, such as 0 or 2, hides it with GONE so it
	 * takes no space.
	 */
	public void setTextDisplay(int flag) {
		if (flag == 0x01) {
			tvHongbao.setVisibility(View.VISIBLE);
		} else {
			tvHongbao.setVisibility(View.GONE);
		}
	}

	/**
	 * Replaces the layout params with AbsListView ones of full width and the given pixel height.
	 */
	public void setTextHeight(int heightPX) {
		parentLayout.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, heightPX));
	}
}
