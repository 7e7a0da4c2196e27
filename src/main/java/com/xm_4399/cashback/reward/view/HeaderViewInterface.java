package com.xm_4399.cashback.reward.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.ListView;

/**
 * Base of the views that the reward list adds as headers or footers.
 */
public abstract class HeaderViewInterface<T> {
	protected LayoutInflater mInflate;

	public HeaderViewInterface(Activity activity) {
		mInflate = LayoutInflater.from(activity);
	}

	/**
	 * Builds the view for item and adds it to listView.
	 */
	public void fillView(T item, ListView listView) {
		getView(item, listView);
	}

	protected abstract void getView(T item, ListView listView);
}
