/*
 * Provides the footer row for the pull-to-load list: it inflates a footer layout, keeps its
 * content area, progress bar and hint text, and switches between a hint text and a spinner
 * according to an integer state. The list drives it by growing and shrinking the content's bottom
 * margin while the user drags up. When loading more is turned off, the list collapses the content
 * to zero height instead.
 */
package com.fenlatec.devtool.widget.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlatec.devtool.ResourceIds;

public class FooterView extends LinearLayout{

    public final static int STATE_NORMAL = 0;
    public final static int STATE_READY = 1;
    public final static int STATE_LOADING = 2;

    /**
     * Continues the state numbering so that setState can show the no-more hint through the same
     * integer comparison chain.
     */
    public final static int NO_MORE_DATA = 3;

    private Context mContext;

    private View mContentView;
    private ProgressBar mProgressBar;
    private TextView mHintText;

    public FooterView(Context context)
    {
        super(context);
        initView(context);
    }

    private void initView(Context context)
    {
        mContext = context;

        LinearLayout moreView = (LinearLayout) LayoutInflater.from(mContext).inflate(ResourceIds.LayoutIds.pull_refresh_listview_footer,
                null);
        addView(moreView);
        moreView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // The casts to LinearLayout.LayoutParams in the margin and height methods need this view's
        // parent in the inflated layout to be a LinearLayout, or they throw ClassCastException.
        mContentView = moreView.findViewById(ResourceIds.ViewIds.xlistview_footer_content);
        mProgressBar = (ProgressBar) moreView.findViewById(ResourceIds.ViewIds.xlistview_footer_progressbar);
        mHintText = (TextView) moreView.findViewById(ResourceIds.ViewIds.xlistview_footer_hint_textview);
    }


    public void hideContent()
    {
        LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
        // A height of 0 collapses the content but keeps the footer row in the list; showContent
        // restores wrap-content height.
        lp.height = 0;
        mContentView.setLayoutParams(lp);
    }

    public void showContent()
    {
        LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
        lp.height = LayoutParams.WRAP_CONTENT;
        mContentView.setLayoutParams(lp);
    }

    public int getBottomMargin()
    {
        LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
        return lp.bottomMargin;
    }

    /**
     * set bottom margin
     */
    public void setBottomMargin(int height)
    {
        // Negative margins are ignored, so the margin stays where it was. For example, a margin of
        // 10 and a drag delta of -20 give -10, and the margin remains 10.
        if (height < 0)
            return;
        LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
        lp.bottomMargin = height;
        mContentView.setLayoutParams(lp);
    }

    /**
     * show the given hint text
     */
    public void setNoMoreShow(String hintText)
    {
        mHintText.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.INVISIBLE);
        mHintText.setVisibility(View.INVISIBLE);
        // Ends with the spinner hidden and the hint visible, showing the caller's text instead of
        // one of the state strings.
        mHintText.setVisibility(View.VISIBLE);
        mHintText.setText(hintText);
    }

    public void setProgressStyle(int resStyleId){
        if(null != mProgressBar){
            mProgressBar.setIndeterminate(true);
            // Forces indeterminate mode so that the given drawable is used as the spinner;
            // resStyleId must name a drawable resource.
            mProgressBar.setIndeterminateDrawable(getResources().getDrawable(resStyleId));
        }
    }

    /**
     * set footerview state
     */
    public void setState(int state)
    {
        // Every call first hides both views, and then each branch shows one of them. LOADING shows
        // only the spinner, the other branches show only text, and any unknown value falls through
        // to the normal hint.
        mHintText.setVisibility(View.INVISIBLE);
        mProgressBar.setVisibility(View.INVISIBLE);
        mHintText.setVisibility(View.INVISIBLE);

        if (state == STATE_READY)
        { // 可以加载更多的提示
            mHintText.setVisibility(View.VISIBLE);
            mHintText.setText(ResourceIds.StringIds.xlistview_footer_hint_ready);
        }
        else if (state == STATE_LOADING)
        { //加载更多中
            mProgressBar.setVisibility(View.VISIBLE);
        }else if(state == NO_MORE_DATA){
            // 没有更多数据
            mHintText.setVisibility(View.VISIBLE);
            mHintText.setText(ResourceIds.StringIds.xlistview_footer_hint_nomoredata);
        }
        else
        { // 显示 上拉加载更多
            mHintText.setVisibility(View.VISIBLE);
            mHintText.setText(ResourceIds.StringIds.xlistview_footer_hint_normal);
        }
    }
}
