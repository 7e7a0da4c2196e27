package com.xm_4399.cashback.main.action;

import android.app.Activity;
import android.os.Bundle;

import com.xm_4399.cashback.common.DeepLinkRouter;

/**
 * Receives a push click while MainActivity is alive: routes the pushed url, then closes.
 */
public class ActionByByActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String url = getIntent().getStringExtra("extra_string_push_baichuan_url");
		DeepLinkRouter.handleUri(this, url, "");
		finish();
	}
}
