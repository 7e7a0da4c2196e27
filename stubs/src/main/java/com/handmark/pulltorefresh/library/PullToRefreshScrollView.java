/*
 * Stand-in for com.handmark.pulltorefresh.library.PullToRefreshScrollView (Chris Banes'
 * Android-PullToRefresh), written for this app: PullToRefreshBase around a ScrollView, inflated
 * from layout XML; the child written inside the element in XML goes into the ScrollView.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        return new ScrollView(context);
    }

    @Override
    protected boolean isReadyForPull() {
        return getRefreshableView().getScrollY() == 0;
    }
}
