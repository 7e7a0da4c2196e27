/*
 * Converts pixels to density-independent units and reads the screen height in pixels.
 */
package com.xm_4399.cashback.reward.filter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen measures for the reward list.
 */
public class RewardDisplayUtils {

	public static int pxToDp(Context context, int px) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the cast rounds to the nearest: 50 px at density 3 is 16.67, giving
		// 17.
		return (int) (px / density + 0.5f);
	}

	public static int getDisplayHeight(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}
}
