package com.xm_4399.cashback.common.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xm_4399.cashback.R;
import com.xm_4399.cashback.common.ItemClickHandler;
import com.xm_4399.cashback.mine.login.TaoAuthorizeActivity;

public class PromptLayout extends LinearLayout {

	public PromptLayout(final Context context) {
		super(context);
	}

	/**
	 * The prompt is built only when inflated from XML, and pendingReward is read once at that
	 * point. An empty or null value leaves the layout gone with no children.
	 */
	public PromptLayout(final Context context, AttributeSet attrs) {
		super(context, attrs);
		String temp = ItemClickHandler.pendingReward;
		if (temp != null && temp.length() > 0) {
			TextView tv1 = new TextView(context);
			LayoutParams params = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1.0f);
			tv1.setLayoutParams(params);
			tv1.setGravity(Gravity.CENTER_VERTICAL);
			tv1.setText(String.format(getResources().getString(
					R.string.baichuan_login_prompt), temp));
			tv1.setTextColor(Color.WHITE);

			Button btn2 = new Button(context);
			btn2.setText("立即登录");
			btn2.setTextColor(getResources().getColor(R.color.my_share_num));
			btn2.setBackgroundResource(R.drawable.home_search_bg);
			// Padding is given in raw pixels, not dp.
			btn2.setPadding(17, 8, 17, 8);

			btn2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The layout hides itself before the login opens, so this instance stays
					// hidden afterwards.
					PromptLayout.this.setVisibility(View.GONE);

					Intent intent = new Intent(context,
							TaoAuthorizeActivity.class);
					// The flag tells the login screen it was opened from this prompt.
					intent.putExtra("extra_login_result_prompt", true);
					context.startActivity(intent);
				}
			});

			this.addView(tv1);
			this.addView(btn2);

			this.setVisibility(View.VISIBLE);
		} else {
			this.setVisibility(View.GONE);
		}
	}
}
