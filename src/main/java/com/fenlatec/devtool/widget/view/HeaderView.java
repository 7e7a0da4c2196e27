/*
 * Provides the header row for pull-to-refresh: a container, added at zero height, whose height the
 * list sets while the user drags down, holding an arrow, a background image, hint text and a
 * spinner. setState moves among the normal, ready, refreshing and finished states. It swaps the
 * arrow and spinner visibility, rotates the arrow half a turn when going between normal and ready,
 * and changes the hint text. The last state is stored, so a repeated call with the same state does
 * nothing.
 */
package com.fenlatec.devtool.widget.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlatec.devtool.ResourceIds;

public class HeaderView extends LinearLayout {

    public final static int STATE_NORMAL = 0; // 正常
    public final static int STATE_READY = 1; // 准备刷新
    public final static int STATE_REFRESHING = 2; // 刷新中
    public final static int STATE_REFRESH_FINISH = 3; // 刷新完成

    private LinearLayout mContainer; // content parent view
    /**
     * Kept so that setState can skip repeated states and can run the reverse rotation only when
     * leaving READY.
     */
    private int mState = STATE_NORMAL;

    private ImageView mArrowImage; // 下拉箭头
    private ImageView mBgImage; // 背景图
    private TextView mHintText;
    private ProgressBar mProgressBar; // 进度
    private Animation mRotateUp; // 改变方向动画
    private Animation mRotateDown;
    private final int mRotateDuration = 180; // rotate animation duration

    public HeaderView(Context context)
    {
        super(context);
        initView(context);
    }


    private void initView(Context context)
    {
        // 初始化 顶部 拉条布局参数
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, 0);

        // The container is added with height 0, so the header starts hidden until setVisibleHeight
        // grows it.
        mContainer = (LinearLayout) LayoutInflater.from(context).inflate(ResourceIds.LayoutIds.pull_refresh_listview_header, null);
        addView(mContainer, lp);
        // Bottom gravity places the container at the bottom edge of this header view.
        setGravity(Gravity.BOTTOM);

        // These lookups search this view's children, which means the inflated container and its
        // descendants.
        mArrowImage = (ImageView) findViewById(ResourceIds.ViewIds.xlistview_header_arrow);
        mBgImage = (ImageView)findViewById(ResourceIds.ViewIds.xlistview_header_bg);
        mHintText = (TextView) findViewById(ResourceIds.ViewIds.xlistview_header_hint_textview);
        mProgressBar = (ProgressBar)findViewById(ResourceIds.ViewIds.xlistview_header_progressbar);

        // Applies a default spinner drawable right away; callers can replace it later through
        // setProgressStyle.
        setProgressStyle(ResourceIds.DrawableIds.pull_refresh_frame_loading);

        // Both rotations pivot on the arrow's centre (0.5, 0.5 of its own size); up turns 0 to
        // -180 degrees and down reverses it. setFillAfter keeps the arrow at the end angle after
        // the animation finishes, so in READY the arrow stays flipped until mRotateDown runs or
        // the animation is cleared.
        mRotateUp = new RotateAnimation(0.0f,-180.0f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        mRotateUp.setDuration(mRotateDuration);
        mRotateUp.setFillAfter(true);
        mRotateDown = new RotateAnimation(-180.0f,0.0f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        mRotateDown.setDuration(mRotateDuration);
        mRotateDown.setFillAfter(true);


    }

    /**
     * Returns the height from the last layout, so a value set by setVisibleHeight shows up here
     * only after the next layout pass.
     */
    public int getVisibleHeight()
    {
        return mContainer.getHeight();
    }

    /**
     * 设置 刷新时移动的 箭头样式
     * @param resId
     */
    public void setArrowImgStyle(int resId){
        if(null != mArrowImage){
            mArrowImage.setImageResource(resId);
        }
    }

    public void setProgressStyle(int resStyleId){
        if(null != mProgressBar){
            mProgressBar.setIndeterminate(true);
            mProgressBar.setIndeterminateDrawable(getResources().getDrawable(resStyleId));
        }
    }

    /**
     * 设置 刷新背景图
     * @param resId
     */
    public void setRefreshBgImg(int resId)
    {
        if(null != mBgImage){
            mBgImage.setImageResource(resId);
        }
    }

    /**
     * 设置 头部 状态
     * @param state
     */
    public void setState(int state)
    {
        if (state == mState)
        {
            return;
        }

        // Only REFRESHING hides the arrow and shows the spinner. clearAnimation drops the kept
        // rotation first. Every other value, including unknown ones, shows the arrow and hides the
        // spinner.
        if (state == STATE_REFRESHING)
        {
            mArrowImage.clearAnimation();
            mArrowImage.setVisibility(View.INVISIBLE);
            mProgressBar.setVisibility(View.VISIBLE);
        }
        else
        {
            mArrowImage.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.INVISIBLE);
        }

        switch (state)
        {
            case STATE_NORMAL:
                // The arrow is rotated back only when coming from READY, the one state in which it
                // was left flipped.
                if (mState == STATE_READY)
                {
                    mArrowImage.startAnimation(mRotateDown);
                }
                mHintText.setText(ResourceIds.StringIds.xlistview_header_hint_normal);
                break;
            case STATE_READY:
                if (mState != STATE_READY)
                {
                    mArrowImage.clearAnimation();
                    mArrowImage.startAnimation(mRotateUp);
                    mHintText.setText(ResourceIds.StringIds.xlistview_header_hint_ready);
                }
                break;
            case STATE_REFRESHING:
                mHintText.setText(ResourceIds.StringIds.xlistview_header_hint_loading);
                break;
            case STATE_REFRESH_FINISH:
                mHintText.setText(ResourceIds.StringIds.xlistview_refresh_finish);
                break;
            // An unknown value falls through here with the text unchanged, and it is still stored
            // in mState below.
            default:
        }

        mState = state;
    }

    /**
     * 设置 header view 的高度
     * @param height
     */
    public void setVisibleHeight(int height)
    {
        // Negative heights are clamped. For example, a height of 30 with a drag delta of -50 gives
        // -20, which becomes 0.
        if (height < 0) height = 0;

        LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
        lp.height = height;
        mContainer.setLayoutParams(lp);
    }

}
