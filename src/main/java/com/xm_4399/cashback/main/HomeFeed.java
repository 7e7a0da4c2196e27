package com.xm_4399.cashback.main;

import android.content.Context;

import com.xm_4399.cashback.main.entity.ListHomeInfo;

/**
 * Callbacks of the home goods feed (SalePager).
 */
public class HomeFeed {

	public interface HomeFeedCallback {
		/**
		 * A first page arrived. Runs before the list gets its adapter; result may be null.
		 */
		void onSuccess(Context context, ListHomeInfo.HomeResult result, int page);

		/**
		 * The first page failed and the list is empty.
		 */
		void onError();
	}
}
