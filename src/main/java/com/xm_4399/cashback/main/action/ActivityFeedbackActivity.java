package com.xm_4399.cashback.main.action;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.xm_4399.cashback.feedback.FeedbackFragment;

/**
 * Hosts the feedback page (FeedbackFragment) on its own screen.
 */
public class ActivityFeedbackActivity extends FragmentActivity {
	/**
	 * Set by DeepLinkRouter before it starts this screen; the fragment then shows its back
	 * button and finishes the activity with it.
	 */
	public static boolean resumed = false;

	private FeedbackFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// After a recreation the fragment manager has put the fragment back already.
		fragment = (FeedbackFragment) getSupportFragmentManager().findFragmentById(android.R.id.content);
		if (fragment == null) {
			fragment = new FeedbackFragment();
			getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The gallery pick (201) is started by the activity, so its result is handed on to the
		// page here.
		fragment.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		if (isFinishing()) {
			resumed = false;
		}
		super.onDestroy();
	}
}
