/*
 * ViewPager whose swiping can be switched off with setCanScroll; while off, it neither intercepts
 * nor consumes touches, so they pass to children and parents.
 */
package com.xm_4399.cashback.common.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ScrollViewPager extends ViewPager {

	/**
	 * Defaults to true, so paging works until setCanScroll(false) is called.
	 */
	private boolean isCanScroll = true;

	public ScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollViewPager(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return isCanScroll ? super.onInterceptTouchEvent(event) : false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return isCanScroll ? super.onTouchEvent(event) : false;
	}

	public void setCanScroll(boolean isCanScroll) {
		this.isCanScroll = isCanScroll;
	}
}
