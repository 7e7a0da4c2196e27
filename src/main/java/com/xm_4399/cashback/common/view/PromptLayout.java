/*
 * When inflated from XML while ItemClickHandler.pendingReward is non-empty, builds a login prompt
 * row: white text from the baichuan_login_prompt format string filled with the reward, then a
 * button that hides the row and opens TaoAuthorizeActivity. With no reward it is hidden, and when
 * built in code nothing is added.
 */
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

	public PromptLayout(final Context context, AttributeSet attrs) {
		super(context, attrs);
		String reward = ItemClickHandler.pendingReward;
		if (reward != null && reward.length() > 0) {
			TextView promptText = new TextView(context);
			// Weight 1 with a wrap_content width lets the text take the spare width, pushing the
			// button to the row's end.
			LayoutParams params = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1.0f);
			promptText.setLayoutParams(params);
			promptText.setGravity(Gravity.CENTER_VERTICAL);
			promptText.setText(String.format(getResources().getString(
					R.string.baichuan_login_prompt), reward));
			promptText.setTextColor(Color.WHITE);

			Button loginButton = new Button(context);
			loginButton.setText("立即登录");
			loginButton.setTextColor(getResources().getColor(R.color.my_share_num));
			loginButton.setBackgroundResource(R.drawable.home_search_bg);
			// Padding is in raw pixels, not dp.
			loginButton.setPadding(17, 8, 17, 8);

			loginButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The row stays hidden when the user comes back to this screen.
					PromptLayout.this.setVisibility(View.GONE);

					Intent intent = new Intent(context,
							TaoAuthorizeActivity.class);
					intent.putExtra("extra_login_result_prompt", true);
					context.startActivity(intent);
				}
			});

			this.addView(promptText);
			this.addView(loginButton);

			this.setVisibility(View.VISIBLE);
		} else {
			this.setVisibility(View.GONE);
		}
	}
}
