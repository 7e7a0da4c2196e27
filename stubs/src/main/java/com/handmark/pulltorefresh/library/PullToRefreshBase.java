/*
 * Stand-in for com.handmark.pulltorefresh.library.PullToRefreshBase (Chris Banes'
 * Android-PullToRefresh, in the app's fork with the short-named methods a(int), a(long), d(), e()),
 * written for this app: a vertical LinearLayout holding a header and the refreshable view. When
 * the refreshable view is at its top, dragging down opens the header; letting go once it is open
 * past its full height keeps it open and calls the OnRefreshListener. Only the members the app
 * calls.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The header opens by half the finger's travel. */
    private static final float FRICTION = 2.0f;
    private static final int HEADER_HEIGHT_DP = 60;

    private final FrameLayout header;
    private final ImageView headerImage;
    private final T refreshableView;
    private final int headerHeight;
    private final int touchSlop;

    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> onRefreshListener;
    private boolean refreshing;
    private boolean dragging;
    private float startY;

    private final Runnable completeRefresh = new Runnable() {
        @Override
        public void run() {
            onRefreshComplete();
        }
    };

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        headerHeight = (int) (HEADER_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        header = new FrameLayout(context);
        headerImage = new ImageView(context);
        headerImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Pinned to the header's bottom edge, so it comes into sight as the header opens.
        header.addView(headerImage, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                headerHeight, Gravity.BOTTOM));
        super.addView(header, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

        refreshableView = createRefreshableView(context, attrs);
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view shows its top, so a downward drag pulls the header. */
    protected abstract boolean isReadyForPull();

    /** Children written inside the element in layout XML go into the refreshable view. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (refreshableView instanceof ViewGroup) {
            ((ViewGroup) refreshableView).addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setMode(Mode mode) {
        this.mode = mode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    /** Closes the header and ends the refresh. */
    public final void onRefreshComplete() {
        removeCallbacks(completeRefresh);
        refreshing = false;
        Drawable image = headerImage.getDrawable();
        if (image instanceof AnimationDrawable) {
            ((AnimationDrawable) image).stop();
        }
        setHeaderHeight(0);
    }

    /** The fork's header image setter: the picture shown in the header (animated while refreshing if an animation-list). */
    public final void a(int drawableRes) {
        headerImage.setImageResource(drawableRes);
    }

    /** The fork's delayed completion: onRefreshComplete after ms milliseconds. */
    public final void a(long ms) {
        removeCallbacks(completeRefresh);
        postDelayed(completeRefresh, ms);
    }

    /** The fork's header set-up, called once before a(int). This header needs none. */
    public final void d() {
    }

    /** The fork's immediate completion: onRefreshComplete now. */
    public final void e() {
        onRefreshComplete();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            startY = event.getY();
            dragging = false;
            break;
        case MotionEvent.ACTION_MOVE:
            startDragIfPulled(event.getY());
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            dragging = false;
            break;
        default:
            break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            startY = event.getY();
            dragging = false;
            return isReadyForPull();
        case MotionEvent.ACTION_MOVE:
            startDragIfPulled(event.getY());
            if (dragging) {
                setHeaderHeight((int) (Math.max(0f, event.getY() - startY) / FRICTION));
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            boolean wasDragging = dragging;
            dragging = false;
            if (wasDragging && event.getActionMasked() == MotionEvent.ACTION_UP
                    && header.getLayoutParams().height >= headerHeight) {
                startRefresh();
            } else {
                setHeaderHeight(0);
            }
            return wasDragging;
        default:
            return dragging;
        }
    }

    private void startDragIfPulled(float y) {
        if (!dragging && y - startY > touchSlop && isReadyForPull()) {
            dragging = true;
            startY = y;
        }
    }

    private void startRefresh() {
        refreshing = true;
        setHeaderHeight(headerHeight);
        Drawable image = headerImage.getDrawable();
        if (image instanceof AnimationDrawable) {
            ((AnimationDrawable) image).start();
        }
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = header.getLayoutParams();
        if (params.height != height) {
            params.height = height;
            header.setLayoutParams(params);
        }
    }
}
