/*
 * Gives PullRefreshListView the method names the reward list uses and adapts its header-scroll
 * callback to an OnSmoothScrollListener. Each method hands its call straight to a superclass
 * method, so refresh state, footer hints and listener calls all live in PullRefreshListView.
 */
package com.xm_4399.cashback.reward.view.SmoothListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import com.fenlatec.devtool.widget.view.PullRefreshListView;

/**
 * PullRefreshListView under the names the reward list uses. The only header of its own is the
 * pull-refresh header that PullRefreshListView adds.
 */
public class SmoothListView extends PullRefreshListView {

	/**
	 * Declares no methods of its own, so an implementation gets exactly the onRefresh and
	 * onLoadMore callbacks of XListViewListener.
	 */
	public interface ISmoothListViewListener extends PullRefreshListView.XListViewListener {
	}

	/**
	 * Adds onSmoothScrolling to the platform scroll listener; it receives the header view each
	 * time the wrapped list reports a header scroll.
	 */
	public interface OnSmoothScrollListener extends AbsListView.OnScrollListener {
		void onSmoothScrolling(View v);
	}

	public SmoothListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSmoothListViewListener(ISmoothListViewListener listener) {
		setXListViewListener(listener);
	}

	public void setRefreshEnable(boolean enable) {
		setPullRefreshEnable(enable);
	}

	public void setLoadMoreEnable(boolean enable) {
		setPullLoadEnable(enable);
	}

	public void startLoadMore() {
		loadMore();
	}

	/**
	 * This is an overload, not an override: a plain AbsListView.OnScrollListener passed to
	 * setOnScrollListener still goes to the superclass method unchanged.
	 */
	public void setOnScrollListener(final OnSmoothScrollListener listener) {
		// The header scroll callback is handed on as onSmoothScrolling.
		super.setOnScrollListener(new OnHeaderScrollListener() {
			@Override
			public void onHeaderScroll(View headView) {
				listener.onSmoothScrolling(headView);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Normal list scrolling is forwarded too, so the one listener sees both header
				// movement and item scrolling.
				listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				listener.onScrollStateChanged(view, scrollState);
			}
		});
	}
}
