/*
 * Wraps FilterView as a list header and passes its tab taps on to a listener. filterView is set
 * only in getView, so getFilterView returns null and setOnFilterClickListener throws until
 * fillView has run.
 */
package com.xm_4399.cashback.reward.view;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.xm_4399.cashback.R;
import com.xm_4399.cashback.reward.view.SmoothListView.FilterView;

/**
 * The filter bar as a list header.
 */
public class HeaderFilterViewView extends HeaderViewInterface<Object> {

	public interface OnFilterClickListener {
		void onFilterClick(int position);
	}

	private FilterView filterView;

	public HeaderFilterViewView(Activity activity) {
		super(activity);
	}

	@Override
	protected void getView(Object item, ListView listView) {
		View parentView = mInflate.inflate(R.layout.header_filter_view_layout, listView, false);
		filterView = (FilterView) parentView.findViewById(R.id.header_filter_view);
		listView.addHeaderView(parentView);
	}

	public FilterView getFilterView() {
		return filterView;
	}

	public void setOnFilterClickListener(final OnFilterClickListener listener) {
		// Passes on the tab index 0..2 that FilterView read from the tapped tab's tag; FilterView
		// has already selected that tab.
		filterView.setOnFilterClickListener(new FilterView.OnFilterClickListener() {
			@Override
			public void onFilterClick(int position) {
				listener.onFilterClick(position);
			}
		});
	}
}
