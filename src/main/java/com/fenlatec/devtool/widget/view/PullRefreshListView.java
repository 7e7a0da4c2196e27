/*
 * Extends ListView with a pull-to-refresh header and a footer that loads more on pull-up or click.
 * onTouchEvent turns vertical drags into the header's height when the list is at the top, or into
 * the footer's bottom margin when it is at the end, each at 1/1.8 of the finger's movement. On
 * release, it decides whether to start a refresh or a load, then animates the header or footer
 * back with a single Scroller driven from computeScroll. Refresh reaches
 * XListViewListener.onRefresh through a Handler after the scroll-back duration, load more reaches
 * onLoadMore directly, and the caller ends each one with stopRefresh or stopLoadMore. The list
 * registers itself as its own scroll listener and forwards events to the listener given through
 * setOnScrollListener.
 */
package com.fenlatec.devtool.widget.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.fenlatec.devtool.ResourceIds;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PullRefreshListView extends ListView implements AbsListView.OnScrollListener{

    /**
     * -1 means there is no previous y; the value is reset to -1 on release and set again from the
     * next event that arrives.
     */
    private float mLastY = -1; // save event y

    /**
     * Shared by the header and the footer scroll-back; mScrollTarget tells computeScroll which of
     * the two to move.
     */
    private Scroller mScroller; // used for scroll back

    /**
     * Stored by the overridden setOnScrollListener, because ListView's own listener slot holds
     * this list.
     */
    private AbsListView.OnScrollListener mScrollListener; // user's scroll listener
    private XListViewListener mListener;

    // the interface to trigger refresh and load more.
    public interface XListViewListener
    {
        /**
         * Runs from mHandler, SCROLL_DURATION ms after a release that starts a refresh.
         */
        void onRefresh();

        /**
         * Called from loadMore after the footer has been switched to its loading state.
         */
        void onLoadMore();
    }

    // -- header view
    private HeaderView mHeadView;
    // header view content, use it to calculate the Header's height. And hide it
    // when disable pull refresh.
    private RelativeLayout mHeadContent;
    private TextView mHeadTime;
    /**
     * The height of the header content, read once after the first layout. A header pulled beyond
     * it and then released starts a refresh, and while refreshing the header settles back to this
     * height. It is 0 until that layout runs.
     */
    private int mHeaderHeight; // header view's height

    private boolean mEnablePullRefresh = true; // 下拉刷新
    private boolean mPullRefreshing = false; // 是否在刷新中
    private static final int PULL_REFRESH = 100;
    /**
     * The PULL_REFRESH message is posted only when mListener was non-null at release time.
     */
    Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == PULL_REFRESH)
            {
                mListener.onRefresh();
            }
            super.handleMessage(msg);
        }
    };

    /**
     * The last header height set by a drag or by the scroll-back animation; resetHeaderHeight
     * animates from here, and 0 means there is nothing to reset.
     */
    private int mTempHeight = 0;
    // footer view
    private FooterView mFooterView;
    /**
     * While true, drags leave the footer state unchanged and loadMore shows the no-more hint
     * instead of calling onLoadMore.
     */
    private boolean mNoMore = false;
    private boolean mEnablePullLoad; // 是否开启上拉加载更多
    private boolean mPullLoading; // 是否在加载更多
    /**
     * Comes from onScroll and counts header and footer rows, so a last visible position equal to
     * mTotalItemCount - 1 means the footer row is on screen.
     */
    private int mTotalItemCount; // 总条目数
    private boolean mFooterAdded = false;
    /**
     * Used by loadMore, only when mNoMore is already true; a non-empty value is shown in place of
     * the built-in no-more text.
     */
    private String mLoadMoreHint = "";
    private View.OnClickListener mLoadMoreListener = null;

    public static final int SCROLLBACK_HEADER = 0;
    public static final int SCROLLBACK_FOOTER = 1;

    private static final int SCROLL_DURATION = 400; // scroll back duration
    /**
     * Set just before each startScroll so computeScroll applies the values to the right view.
     */
    private int mScrollTarget;


    public PullRefreshListView(Context context)
    {
        super(context);
        initView(context);
    }

    public PullRefreshListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    public PullRefreshListView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * A listener passed to setOnScrollListener that implements this also gets the header view on
     * each drag step and on each scroll-back frame.
     */
    public interface OnHeaderScrollListener extends AbsListView.OnScrollListener
    {
        public void onHeaderScroll(View headView);
    }

    private void initView(Context context)
    {
        mScroller = new Scroller(context, new DecelerateInterpolator());
        // Calls super because this class's setOnScrollListener only stores the caller's listener.
        super.setOnScrollListener(this);

        // init header view
        mHeadView = new HeaderView(context);
        mHeadContent = (RelativeLayout) mHeadView.findViewById(ResourceIds.ViewIds.xlistview_header_content);
        mHeadTime = (TextView) mHeadView.findViewById(ResourceIds.ViewIds.xlistview_header_time);
        // The time label is set when the list is built and again after each stopRefresh, using a
        // month-day hour:minute pattern in the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm", Locale.getDefault());
        Date date = new Date(System.currentTimeMillis());
        setRefreshTime(sdf.format(date));
        // The header is added here, before any adapter; the footer is added later, in setAdapter.
        addHeaderView(mHeadView);

        // init footer view
        mFooterView = new FooterView(context);

        // init header height
        mHeadView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // The listener removes itself after the first layout, so the full header height is
                // measured only once.
                mHeaderHeight = mHeadContent.getHeight();

                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }


    private void updateHeaderHeight(float delta)
    {
        // The delta is added to the height from the last layout, not to mTempHeight. For example,
        // a laid-out height of 120 and a delta of 15 give 135.
        mTempHeight = (int)delta + mHeadView.getVisibleHeight();
        mHeadView.setVisibleHeight(mTempHeight);

        if (mEnablePullRefresh && !mPullRefreshing)
        { // 未处于刷新状态，更新箭头
            // Past full height, the arrow shows the last frame and the state becomes READY;
            // otherwise the frame follows the pulled fraction and the state is NORMAL.
            if (mHeadView.getVisibleHeight() > mHeaderHeight)
            {
                setHeaderArrowImgStyle(ResourceIds.DrawableIds.pull_refresh_image_frame_10);
                mHeadView.setState(HeaderView.STATE_READY);
            }
            else
            {
                updateArrowImage(mHeadView.getVisibleHeight(), mHeaderHeight);
                mHeadView.setState(HeaderView.STATE_NORMAL);
            }
        }
        // Keeps the list at its first row so that the growing header does not scroll the content
        // away.
        setSelection(0); // scroll to top each time
    }

    private void updateArrowImage(int currentHeight, int totalHeight)
    {
        // Picks one of ten frames by the fraction of full height: below 0.46 gives frame 01, and
        // then steps of 0.06 lead up to frame 10 at 1.0 or more. For example, with a total of 200
        // and a current height of 150, the value lies between 140 and 152, giving frame 05.
        if (currentHeight < (0.46 * totalHeight))
        {
            setHeaderArrowImgStyle(ResourceIds.DrawableIds.pull_refresh_image_frame_01);
        }
        else if (currentHeight >= (0.46 * totalHeight) && currentHeight < (0.58 * totalHeight))
        {
            setHeaderArrowImgStyle(ResourceIds.DrawableIds.pull_refresh_image_frame_02);
        }
        else if (currentHeight >= (0.58 * totalHeight) && currentHeight < (0.64 * totalHeight))
        {
            setHeaderArrowImgStyle(ResourceIds.DrawableIds.pull_refresh_image_frame_03);
        }
        else if (currentHeight >= (0.64 * totalHeight) && currentHeight < (0.7 * totalHeight))
        {
            setHeaderArrowImgStyle(ResourceIds.DrawableIds.pull_refresh_image_frame_04);
        }
        else if (currentHeight >= (0.7 * totalHeight) && currentHeight < (0.76 * totalHeight))
        {
            setHeaderArrowImgStyle(ResourceIds.DrawableIds.pull_refresh_image_frame_05);
        }
        else if (currentHeight >= (0.76 * totalHeight) && currentHeight < (0.82 * totalHeight))
        {
            setHeaderArrowImgStyle(ResourceIds.DrawableIds.pull_refresh_image_frame_06);
        }
        else if (currentHeight >= (0.82 * totalHeight) && currentHeight < (0.88 * totalHeight))
        {
            setHeaderArrowImgStyle(ResourceIds.DrawableIds.pull_refresh_image_frame_07);
        }
        else if (currentHeight >= (0.88 * totalHeight) && currentHeight < (0.94 * totalHeight))
        {
            setHeaderArrowImgStyle(ResourceIds.DrawableIds.pull_refresh_image_frame_08);
        }
        else if (currentHeight >= (0.94 * totalHeight) && currentHeight < (1.0 * totalHeight))
        {
            setHeaderArrowImgStyle(ResourceIds.DrawableIds.pull_refresh_image_frame_09);
        }
        else if (currentHeight >= (1.0 * totalHeight))
        {
            setHeaderArrowImgStyle(ResourceIds.DrawableIds.pull_refresh_image_frame_10);
        }
    }
    private void updateFooterMargin(float delta)
    {
        // The margin grows with an upward drag and shrinks when the finger moves back down.
        int margin = mFooterView.getBottomMargin() + (int)delta;
        if (mEnablePullLoad && !mPullLoading && !mNoMore)
        {
            // 50 pixels is the same threshold that the release check in onTouchEvent uses. For
            // example, a margin of 40 plus 15 gives 55, which makes the state READY.
            if (margin > 50)
            { // 超过50px，宣布上拉加载但，未开始上拉
                mFooterView.setState(FooterView.STATE_READY);
            }
            else
            {
                mFooterView.setState(FooterView.STATE_NORMAL);
            }
        }
        // FooterView ignores negative values, so the margin does not drop below its current value
        // into negatives.
        mFooterView.setBottomMargin(margin);
    }


    // 通知外部OnHeaderScrollListener响应 滚动事件
    private void notifyHeaderScroll()
    {
        // Only listeners that implement OnHeaderScrollListener receive header callbacks.
        if(mScrollListener instanceof OnHeaderScrollListener){
            ((OnHeaderScrollListener)mScrollListener).onHeaderScroll(mHeadView);
        }
    }

    // 更新刷新时间
    private void setRefreshTime(String time)
    {
        mHeadTime.setText(time);
    }


    /**
     * 结束 刷新
     */
    public void stopRefresh()
    {
        // Does nothing unless a refresh is running, so the time label changes only when a refresh
        // actually ends.
        if (mPullRefreshing)
        {
            mPullRefreshing = false;
            // The flag is cleared first so that resetHeaderHeight takes the branch that collapses
            // the header to 0.
            resetHeaderHeight();

            SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日 HH:mm", Locale.getDefault());
            Date date = new Date(System.currentTimeMillis());
            setRefreshTime(sdf.format(date));
        }
    }

    public void setRefreshBackground(int resId)
    {
        if (mHeadView != null)
        {
            mHeadView.setRefreshBgImg(resId);
        }
    }

    /**
     * 设置 加载更多
     * @param tips
     * @param listener
     */
    public void setLoadMoreHint(String tips,View.OnClickListener listener){
        mLoadMoreHint = tips;
        mLoadMoreListener = listener;

    }

    /**
     * 设置 没有更多数据 文字信息
     * @param tips
     * @param listener
     * @param isClickable
     */
    public void setNoMoreHint(String tips,View.OnClickListener listener,boolean isClickable){
        if(null != mFooterView){
            // mNoMore follows isClickable: true blocks loading and footer state changes, while
            // false lets the next loadMore call onLoadMore again. The new click listener replaces
            // the one set by setPullLoadEnable.
            mNoMore = isClickable;
            mFooterView.setNoMoreShow(tips);
            mFooterView.setOnClickListener(listener);
        }
    }

    public void  stopLoadMore(){
        if(mPullLoading){
            mPullLoading = false;
            // Only a running load is ended; the footer goes back to its normal hint.
            mFooterView.setState(FooterView.STATE_NORMAL);
        }
    }

    /**
     * 显示 没有更多数据 提示
     * @param tips
     * @param listener
     */
    public void showNoMoreHint(String tips,View.OnClickListener listener){
        if(null != mFooterView){
            // Setting mNoMore keeps later drags from overwriting the hint with a footer state.
            mNoMore = true;
            mFooterView.setNoMoreShow(tips);
            mFooterView.setOnClickListener(listener);
        }
    }

    public void showRefreshFinish()
    {
        // Changes only the header text; mPullRefreshing and the header height stay as they are
        // until stopRefresh.
        mHeadView.setState(HeaderView.STATE_REFRESH_FINISH);
    }

    /**
     * @see android.view.View#computeScroll()
     */
    @Override
    public void computeScroll()
    {
        // On each frame, the Scroller's current y becomes the header height or the footer margin,
        // and another frame is requested until the scroll finishes.
        if (mScroller.computeScrollOffset())
        {
            if (mScrollTarget == SCROLLBACK_HEADER)
            {
                mHeadView.setVisibleHeight(mScroller.getCurrY());
                // Tracking the animated height lets a later reset start from wherever this
                // animation has got to.
                mTempHeight = mScroller.getCurrY();
            }
            else
            {
                mFooterView.setBottomMargin(mScroller.getCurrY());
            }
            postInvalidate();
            notifyHeaderScroll();
        }
        super.computeScroll();
    }


    /**
     * 重置 HeaderView 到 指定中间高度
     */
    public void resetHeaderHeight()
    {
        // A header that was never pulled, or that has already scrolled back to 0, needs no
        // animation.
        if (mTempHeight == 0)
        {
            return;
        }

        // While refreshing, a header taller than full height shrinks to mHeaderHeight and stays
        // open, and one at or below full height is left as it is; otherwise the header collapses
        // to 0. For example, a height of 260 with a full height of 200 scrolls by -60 over 400 ms.
        if (mPullRefreshing && mTempHeight > mHeaderHeight)
        {
            final int finalHeight = mHeaderHeight;
            mScrollTarget = SCROLLBACK_HEADER;
            mScroller.startScroll(0, mTempHeight, 0, finalHeight - mTempHeight, SCROLL_DURATION);
            invalidate();
        }
        else if (!mPullRefreshing)
        {
            final int finalHeight = 0;
            mScrollTarget = SCROLLBACK_HEADER;
            mScroller.startScroll(0, mTempHeight, 0, finalHeight - mTempHeight, SCROLL_DURATION);
            invalidate();
        }
    }

    /**
     * 重置 FooterView 到 指定中间高度
     */
    public void resetFooterHeight()
    {
        // Animates the margin from its current value down to 0; a margin of 0 needs no animation.
        int bottomMargin = mFooterView.getBottomMargin();
        if (bottomMargin > 0)
        {
            mScrollTarget = SCROLLBACK_FOOTER;
            mScroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
            invalidate();
        }
    }

    /**
     * 设置 没有更多数据
     */
    public void markNoMore()
    {
        if(null != mFooterView){
            mNoMore = true;
            mFooterView.setState(FooterView.NO_MORE_DATA);
            // Removing the click listener stops taps on the footer from calling loadMore.
            mFooterView.setOnClickListener(null);
        }
    }

    /**
     * 加载更多
     */
    public void loadMore()
    {
        // A request while a load is still running is dropped; stopLoadMore ends the load.
        if (mPullLoading)
        {
            return;
        }
        // When more data is allowed, the loading flag is set first, so drags and further calls are
        // ignored until stopLoadMore. Without a listener, the footer stays in its loading state.
        if (!mNoMore)
        {
            mPullLoading = true;
            mFooterView.setState(FooterView.STATE_LOADING);
            if (mListener != null)
            {
                mListener.onLoadMore();
            }
        }
        else
        {
            // A non-empty custom hint is shown together with its click listener; otherwise the
            // footer switches to the built-in no-more state.
            if (mLoadMoreHint != null && mLoadMoreHint.length() > 0)
            {
                showNoMoreHint(mLoadMoreHint, mLoadMoreListener);
            }
            else
            {
                markNoMore();
            }
        }
    }


    public HeaderView getHeadView()
    {
        return mHeadView;
    }

    public int getHeadViewHeight()
    {
        return mHeaderHeight;
    }

    /**
     * Returns the footer even before setAdapter has attached it to the list.
     */
    public FooterView getmFooterView()
    {
        return mFooterView;
    }



    /**
     * @see android.widget.AbsListView.OnScrollListener#onScroll(android.widget.AbsListView,
     *      int, int, int)
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // Cached for the end-of-list checks in onTouchEvent, then forwarded.
        mTotalItemCount = totalItemCount;

        if (mScrollListener != null)
        {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * @see android.widget.AbsListView.OnScrollListener#onScrollStateChanged(android.widget.AbsListView,
     *      int)
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
        if (mScrollListener != null)
        {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // If ACTION_DOWN never arrives here, the first event seen sets mLastY, so the first move
        // gives a delta of 0.
        if (mLastY == -1)
        {
            mLastY = ev.getRawY();
        }

        switch (ev.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves down the screen.
                final float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // At the top, a downward pull grows the header, and once the header is partly
                // shown it follows the drag either way. Movement is divided by 1.8, so 36 px of
                // finger travel changes the header by 20 px.
                if (getFirstVisiblePosition() == 0 && (mHeadView.getVisibleHeight() > 0 || deltaY > 0))
                {
                    // the first item is showing, header has shown or pull down.
                    updateHeaderHeight(deltaY / 1.8f);
                    notifyHeaderScroll();
                }
                else if (getLastVisiblePosition() == mTotalItemCount - 1 && (mFooterView.getBottomMargin() > 0 || deltaY < 0))
                {
                    // last item, already pulled up or want to pull up.
                    updateFooterMargin(-deltaY / 1.8f);
                }
                break;
            default:
                // Every action other than down and move, including up and cancel, is handled as a
                // release.
                mLastY = -1; // reset

                if (getFirstVisiblePosition() == 0)
                {
                    // invoke refresh
                    if (mEnablePullRefresh && mHeadView.getVisibleHeight() > mHeaderHeight)
                    {
                        // A refresh starts only if the header is released beyond full height.
                        // mNoMore is cleared so loading can resume, and onRefresh is delayed by
                        // SCROLL_DURATION. Without a listener, mPullRefreshing stays true until
                        // stopRefresh.
                        mPullRefreshing = true;
                        mHeadView.setState(HeaderView.STATE_REFRESHING);
                        if (mListener != null)
                        {
                            mNoMore = false;
                            mHandler.sendEmptyMessageDelayed(PULL_REFRESH, SCROLL_DURATION);
                        }
                    }
                    // Runs after mPullRefreshing may have been set, so a release that starts a
                    // refresh leaves the header at full height instead of collapsing it.
                    resetHeaderHeight();

                    if (getLastVisiblePosition() == mTotalItemCount - 2)
                    {
                        mNoMore = true;
                    }
                }
                else if (getLastVisiblePosition() == mTotalItemCount - 1)
                {
                    // invoke load more.
                    if (mEnablePullLoad && mFooterView.getBottomMargin() > 50 && !mPullLoading)
                    {
                        // A load starts only when the footer is released with a margin above 50 px
                        // and no load is already running.
                        loadMore();
                    }
                    // The margin animates back to 0 whether or not a load started.
                    resetFooterHeight();
                }
                break;
        }

        // Every event is still passed to ListView, so normal scrolling and item clicks keep
        // working.
        return super.onTouchEvent(ev);
    }

    @Override
    public void setAdapter(ListAdapter adapter)
    {
        // add the footer view only once.
        if (!mFooterAdded)
        {
            // The footer is added only once, and before super.setAdapter, so that even the first
            // adapter includes it.
            mFooterAdded = true;
            addFooterView(mFooterView);
        }

        super.setAdapter(adapter);
    }

    /**
     * 设置 footer View 进度条样式
     * @param resStyleId
     */
    public void setFooterProStyle(int resStyleId){
        if(null != mFooterView){
            mFooterView.setProgressStyle(resStyleId);
        }
    }

    /**
     * 设置 header View 中箭头 样式
     * @param resId
     */
    public void setHeaderArrowImgStyle(int resId){
        if(null != mHeadView){
            mHeadView.setArrowImgStyle(resId);
        }
    }

    /**
     * 设置 header View 进度条的样式
     * @param resStyleId
     */
    public void setHeaderProStyle(int resStyleId){
        if(null != mHeadView){
            mHeadView.setProgressStyle(resStyleId);
        }
    }

    /**
     * @see android.widget.ListView#setOnScrollListener(android.widget.AbsListView.OnScrollListener)
     */
    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l)
    {
        // The listener is stored for forwarding; ListView keeps this list as its registered
        // listener.
        mScrollListener = l;
    }

    /**
     * 设置 是否需要加载更多
     * @param enable
     */
    public void setPullLoadEnable(boolean enable)
    {
        mEnablePullLoad = enable;
        if (!mEnablePullLoad)
        {
            // Hides the footer content and removes its click; mEnablePullLoad being false also
            // blocks drag state changes and loads started on release.
            mFooterView.hideContent();
            mFooterView.setOnClickListener(null);
        }
        else
        {
            // Clears any running-load flag and resets the footer to its normal hint; mNoMore is
            // left as it is.
            mPullLoading = false;
            mFooterView.showContent();
            mFooterView.setState(FooterView.STATE_NORMAL);
            // both "pull up" and "click" will invoke load more.
            mFooterView.setOnClickListener(new OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    loadMore();
                }
            });
        }
    }

    /**
     * 设置 是否刷新
     * @param enable
     */
    public void setPullRefreshEnable(boolean enable)
    {
        mEnablePullRefresh = enable;
        if (!mEnablePullRefresh)
        { // disable, hide the content
            // INVISIBLE keeps the content's space in the layout; drags still change the header
            // height, but releasing does not start a refresh.
            mHeadContent.setVisibility(View.INVISIBLE);
        }
        else
        {
            mHeadContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置正在刷新中
     * @param pullRefreshing
     */
    public void setPullRefreshing(boolean pullRefreshing)
    {
        // Sets only the flag, without changing the header state or height; resetHeaderHeight and
        // updateHeaderHeight read it.
        mPullRefreshing = pullRefreshing;
    }

    /**
     * TempHeight 表示正在刷新的高度
     */
    public void setTempHeight(int tempHeight)
    {
        // Together with setPullRefreshing, this lets the caller choose where resetHeaderHeight
        // animates from.
        mTempHeight = tempHeight;
    }

    /**
     * 设置回调
     * @param l
     */
    public void setXListViewListener(XListViewListener l)
    {
        // With a null listener, onRefresh is never scheduled and onLoadMore is skipped.
        mListener = l;
    }


}
