/*
 * Shows paged views with a row of dots centred at the bottom, timed auto paging, tap detection and
 * an optional loop mode. Pages come from a caller's adapter via setAdapter, or from resources or
 * views wrapped in ResPagerAdapter. Each such setter shuts down the old executor and, when
 * autoChangePage is set, starts one whose thread sends message 100 to the handler, which advances
 * or wraps the pager. PageChangeListener keeps currentIndex and the dot highlights in step, and in
 * friendlyLoop mode moves the pager off its end pages once scrolling stops. pageCount, read by the
 * wrap logic, is set only when createDots runs.
 */
package com.fenlatec.devtool.widget.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenlatec.devtool.R;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class CusViewPager extends RelativeLayout {

    private Context context;

    private ScrollControlPager viewPager;
    /**
     * Page views read live by ResPagerAdapter; each page setter builds a fresh list.
     */
    private ArrayList<View> views;
    private int[] resIds;
    /**
     * Number of pages, set only by createDots; in friendlyLoop mode it counts both end pages. It
     * stays 0 until createDots first runs.
     */
    private int pageCount = 0;
    /**
     * Touch-down point, compared with the release point to tell a tap from a swipe.
     */
    private float downX = 0, downY = 0;

    private RelativeLayout tempLayout;
    private ViewGroup indicatorLayout;
    private ImageView[] indicators;
    private int indicatorSelectedRes;
    private int indicatorUnselectedRes;
    private int indicatorMargin = 5;
    /**
     * Raw pager position, taken from onPageSelected or from a friendlyLoop jump.
     */
    private int currentIndex;

    OnPageClickListener onPageClickListener;
    private OnPageChangeCallback onPageChangeCallback;
    private int intervalMillis = 5000;
    /**
     * When true, a click on a page built by a setRes* method also moves forward one page.
     */
    private boolean clickChangePage = false;
    private boolean autoChangePage = true;

    /**
     * Set on the view's thread and read by the auto-scroll thread; while true, auto paging sends
     * nothing.
     */
    private Boolean touching = false;

    /**
     * Loop mode: the first and last pages act as end pages that the pager leaves once scrolling
     * stops.
     */
    private boolean friendlyLoop = false;
    /**
     * Replaced by each page setter, and by onAttachedToWindow after a detach; shutdownNow stops
     * its thread.
     */
    private ScheduledExecutorService scheduler;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 100) {

                // With pageCount 3, positions 0 and 1 step forward and position 2 scrolls back to
                // 0. With pageCount still 0, neither branch matches and nothing moves.
                if (currentIndex < pageCount - 1 && !touching) {
                    viewPager.arrowScroll(FOCUS_FORWARD);
                } else if (currentIndex == pageCount - 1 && viewPager.getAdapter().getCount() > 0 && !touching) {
                    viewPager.setCurrentItem(0, true);
                }
            }
            super.handleMessage(msg);
        }
    };
    /**
     * run returns only on an interrupt, so scheduleWithFixedDelay starts it once after 3 s. From
     * then on the loop sends a message every intervalMillis (5000 ms) until shutdownNow interrupts
     * it, which ends the loop.
     */
    private Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            while (true) {
                try {
                    // While the pager is touched, the message is skipped but the thread still
                    // sleeps a full interval.
                    if (!touching) {
                        handler.sendEmptyMessage(100);
                    }
                    Thread.sleep(intervalMillis);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    };

    /**
     * Posted 3000 ms after a release or cancel and removed on the next touch down, so paging stays
     * paused while a finger is down.
     */
    private Runnable resumeTask = new Runnable() {
        @Override
        public void run() {
            touching = false;
        }
    };

    public CusViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        init(context);
    }

    public CusViewPager(Context context) {
        super(context);

        this.context = context;
        init(context);
    }

    /**
     * Both rules are set with TRUE; callers pass bottom alignment and horizontal centring.
     */
    private RelativeLayout.LayoutParams createIndicatorParams(int firstRule, int secondRule) {
        RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        indicatorParams.addRule(firstRule, RelativeLayout.TRUE);
        indicatorParams.addRule(secondRule, RelativeLayout.TRUE);
        return indicatorParams;
    }

    /**
     * Click handler for pages built by the setRes* methods. Forward movement stops at the
     * adapter's last page: with 4 pages, a click on page 3 only notifies.
     */
    private void notifyPageClick() {
        if (onPageClickListener != null) {
            onPageClickListener.onPageClick(currentIndex);
        }

        if (currentIndex < viewPager.getAdapter().getCount() - 1 && clickChangePage)
            viewPager.arrowScroll(FOCUS_FORWARD);
    }

    /**
     * Removes the old dots and sets pageCount to length. In friendlyLoop the array still holds
     * length views, but only the first length - 2 are added, because the two end pages have no
     * dot; 5 pages give 3 dots. The first dot starts selected.
     */
    private void createDots(int length) {
        pageCount = length;
        indicatorLayout.removeAllViews();

        indicators = new ImageView[length];
        for (int i = 0; i < length; i++) {
            ImageView indicator = new ImageView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Only left and right margins are set, in pixels, so neighbouring dots sit 2 ×
            // indicatorMargin pixels apart.
            params.setMargins(indicatorMargin, 0, indicatorMargin, 0);
            indicator.setLayoutParams(params);
            indicators[i] = indicator;

            if (!friendlyLoop) {
                if (i == 0) {
                    indicators[i].setBackgroundResource(indicatorSelectedRes);
                } else {
                    indicators[i].setBackgroundResource(indicatorUnselectedRes);
                }
                indicatorLayout.addView(indicators[i]);
            }
        }
        if (friendlyLoop) {
            for (int j = 0; j < length - 2; j++) {
                if (j == 0) {
                    indicators[j].setBackgroundResource(indicatorSelectedRes);
                } else {
                    indicators[j].setBackgroundResource(indicatorUnselectedRes);
                }
                indicatorLayout.addView(indicators[j]);
            }
        }
    }

    /**
     * Makes the dots visible, rebuilds length dots and sets pageCount, then moves the pager to its
     * first real page: 1 in friendlyLoop mode, else 0. With setAdapter this is the only way
     * pageCount gets set.
     */
    public void resetIndicator(int length) {
        indicatorLayout.setVisibility(View.VISIBLE);
        if (indicatorLayout.getVisibility() == View.VISIBLE) {
            indicatorLayout.removeAllViews();
            createDots(length);
            // The move runs only when the pager has an adapter with pages, so calling this before
            // any adapter only rebuilds the dots.
            if (viewPager != null && viewPager.getAdapter() != null
                    && viewPager.getAdapter().getCount() > 0) {
                if (friendlyLoop) {
                    viewPager.setCurrentItem(1);
                } else {
                    viewPager.setCurrentItem(0);
                }
            }
            requestLayout();
        }
    }

    /**
     * New resources apply to dots made by the next createDots, and to existing dots whenever a
     * page change repaints them; the margin applies only to new dots.
     */
    public void setDotStyle(int indicatorSelectedRes, int indicatorUnselectedRes, int indicatorMargin) {
        this.indicatorSelectedRes = indicatorSelectedRes;
        this.indicatorUnselectedRes = indicatorUnselectedRes;
        this.indicatorMargin = indicatorMargin;
    }

    /**
     * Called by both constructors. The pager is added before the dot row, so the dots draw on top
     * of the pages.
     */
    public void init(Context context) {
        viewPager = new ScrollControlPager(context);
        viewPager.setSoundEffectsEnabled(false);

        indicatorLayout = new LinearLayout(context);
        // Because the row starts invisible, the setRes* methods create no dots unless
        // setIndicatorVisible(true) or resetIndicator ran first.
        indicatorLayout.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams indicatorParams = createIndicatorParams(ALIGN_PARENT_BOTTOM, CENTER_HORIZONTAL);
        // Default gap of 15 pixels below the dots; setDotMarginBottom replaces it.
        indicatorParams.bottomMargin = 15;
        indicatorLayout.setLayoutParams(indicatorParams);
        indicatorLayout.setBackgroundDrawable(null);
        addView(viewPager);
        addView(indicatorLayout);

        // 设置默认样式
        indicatorSelectedRes = R.drawable.dotsel;
        indicatorUnselectedRes = R.drawable.dotunsel;
    }

    /**
     * INVISIBLE keeps the row's space. While the row is hidden, page changes leave the dot
     * highlights untouched.
     */
    public void setIndicatorVisible(boolean visible) {
        if (visible) {
            indicatorLayout.setVisibility(View.VISIBLE);
        } else {
            indicatorLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns the raw pager position, which in friendlyLoop mode is one more than the highlighted
     * dot's index.
     */
    public int getCurIndex() {
        return currentIndex;
    }

    /**
     * The pages stay with the given adapter, and views is reset to an empty list, so
     * setPagerCurrentItem and onPageSelected count pages through the adapter. pageCount, which
     * auto paging and the wrap below rely on, comes only from resetIndicator.
     */
    public void setAdapter(PagerAdapter mAdapter) {
        views = new ArrayList<View>();
        viewPager.setAdapter(mAdapter);
        viewPager.setOnPageChangeListener(new PageChangeListener());
        // Returns false, so the pager still receives each event and scrolls as usual.
        viewPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                // A new touch cancels any pending resumeTask, so paging stays paused until 3 s
                // after this touch ends.
                if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                    touching = true;
                    if (autoChangePage) {
                        handler.removeCallbacks(resumeTask);
                    }

                    downX = ev.getX();
                    downY = ev.getY();

                }

                // A cancelled gesture only schedules the resume; it never counts as a tap or a
                // swipe.
                if (ev.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (autoChangePage) {
                        handler.postDelayed(resumeTask, 3000);
                    }
                }

                if (ev.getAction() == MotionEvent.ACTION_UP) {
                    float upX = ev.getX();
                    float upY = ev.getY();
                    float deltaX = upX - downX;
                    float deltaY = upY - downY;
                    // A tap moves under 5 px on both axes: down at (100, 50) and up at (103, 52)
                    // reports onPageClick with currentIndex.
                    if (Math.abs(deltaX) < 5 && Math.abs(deltaY) < 5) {
                        if (onPageClickListener != null) {
                            onPageClickListener.onPageClick(currentIndex);
                            v.setTag(false);
                        }
                    }
                    if (autoChangePage) {
                        handler.postDelayed(resumeTask, 3000);
                    }

                    if (!friendlyLoop) {
                        boolean toRight = false;
                        boolean toLeft = false;
                        // A horizontal move over 20 px counts as a swipe; moves between 5 and 20
                        // px are neither a tap nor a swipe.
                        if (Math.abs(deltaX) > 20 && deltaX > 0) {
                            toRight = true;
                        } else if (Math.abs(deltaX) > 20 && deltaX < 0) {
                            toLeft = true;
                        }
                        // A leftward swipe on the last page, index pageCount - 1, jumps to page 0
                        // without animation; with pageCount 0 the index never matches.
                        if (toLeft) {
                            if (currentIndex == pageCount - 1) {
                                // Posted 100 ms later, so it runs after the pager has handled this
                                // ACTION_UP.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        viewPager.setCurrentItem(0, false);
                                        viewPager.requestLayout();
                                    }
                                }, 100);
                            }
                        }

                        if (toRight) {
                            // A rightward swipe on page 0 requests position pageCount without
                            // animation; with 4 pages that is setCurrentItem(4).
                            if (currentIndex == 0) {
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        viewPager.setCurrentItem(pageCount, false);
                                        viewPager.requestLayout();
                                    }
                                }, 100);
                            }
                        }
                    }
                }
                return false;
            }
        });

        // The earlier executor and loop, if any, are stopped before a new one starts.
        if (scheduler != null) {
            scheduler.shutdownNow();
        }
        if (autoChangePage) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
            scheduler.scheduleWithFixedDelay(autoScrollTask, 3, 3, TimeUnit.SECONDS);
        }
    }

    /**
     * Auto paging stops when the view leaves its window and starts again when it returns.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // No executor is created here on the first attach. Only a page setter starts one, and this
        // restarts it after onDetachedFromWindow shut it down.
        if (autoChangePage && scheduler != null && scheduler.isShutdown()) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
            scheduler.scheduleWithFixedDelay(autoScrollTask, 3, 3, TimeUnit.SECONDS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (scheduler != null) {
            scheduler.shutdownNow();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Read at the next page setter or attach, and by the touch listener on each event; an executor
     * already running keeps paging until it is shut down.
     */
    public void setAutoChangePage(boolean enabled) {
        autoChangePage = enabled;
    }

    /**
     * Animates to index with no bounds check of its own.
     */
    public void setCurrentPage(int index) {
        viewPager.setCurrentItem(index);
    }

    /**
     * Builds fresh bottom-centre params, so only the bottom margin can be changed this way.
     */
    public void setDotMarginBottom(int bottomMargin) {
        RelativeLayout.LayoutParams indicatorParams = createIndicatorParams(ALIGN_PARENT_BOTTOM, CENTER_HORIZONTAL);
        indicatorParams.bottomMargin = bottomMargin;
        indicatorLayout.setLayoutParams(indicatorParams);
        requestLayout();
    }

    /**
     * Must be set before createDots runs, since the number of dots and the starting page depend on
     * it.
     */
    public void setFriendlyLoopTouch(boolean friendly) {
        this.friendlyLoop = friendly;
    }

    public void setIndicatorBackground(int resId) {
        indicatorLayout.setBackgroundResource(resId);
    }

    public void setIndicatorBackground(Drawable background) {
        indicatorLayout.setBackgroundDrawable(background);
    }

    public void setIsClickChangePage(boolean isChange) {
        clickChangePage = isChange;
    }

    public void setOnPageChangeListener(OnPageChangeCallback onPageChangeCallback) {
        this.onPageChangeCallback = onPageChangeCallback;
    }

    public void setOnPageClickListener(OnPageClickListener pageClickListener) {
        onPageClickListener = pageClickListener;
    }

    public void setOnPageSelectedListener(OnPageSelectedListener pageSelectedListener) {
        this.onPageSelectedListener = pageSelectedListener;
    }

    public void setPagerCanScroll(boolean canScroll) {/* 设置Pager是否可以滑动 */
        if (viewPager != null) {
            viewPager.setCanScroll(canScroll);
        }
    }

    /**
     * The adapter is set by setAdapter or a setRes* method, so one of them must run first.
     * Positions at or past the adapter's page count are ignored.
     */
    public void setPagerCurrentItem(int position) {
        if (viewPager == null)
            return;

        if (position >= viewPager.getAdapter().getCount()) {
            return;
        }

        if (position < viewPager.getAdapter().getCount() || position == viewPager.getAdapter().getCount()) {
            viewPager.setCurrentItem(position);
        }
    }

    /**
     * Each id becomes the background of a new RelativeLayout page. Unlike setAdapter, this
     * installs no touch listener, so touching changes only if setAdapter set one earlier.
     */
    public void setResId(int[] resArr) {
        resIds = resArr;
        views = new ArrayList<View>();
        for (int i = 0; i < resArr.length; i++) {

            tempLayout = new RelativeLayout(context);
            tempLayout.setBackgroundResource(resArr[i]);
            tempLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyPageClick();
                }
            });
            views.add(tempLayout);
        }
        // The adapter reads views when the pager asks for pages, so the list is filled first.
        viewPager.setAdapter(new ResPagerAdapter());
        viewPager.setOnPageChangeListener(new PageChangeListener());

        if (scheduler != null) {
            scheduler.shutdownNow();
        }
        if (autoChangePage) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
            scheduler.scheduleWithFixedDelay(autoScrollTask, 3, 3, TimeUnit.SECONDS);
        }

        // With hidden dots, createDots is skipped and pageCount keeps its old value, 0 at first,
        // so the handler moves nothing.
        if (indicatorLayout.getVisibility() == View.VISIBLE) {
            createDots(resArr.length);
        }
    }

    /**
     * Inflates each layout with no parent, so the layout_ attributes on each root are not applied.
     */
    public void setResLayoutId(int[] resArr) {
        views = new ArrayList<View>();
        for (int i = 0; i < resArr.length; i++) {

            View view = LayoutInflater.from(context).inflate(resArr[i], null);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyPageClick();
                }
            });
            views.add(view);
        }
        viewPager.setAdapter(new ResPagerAdapter());
        viewPager.setOnPageChangeListener(new PageChangeListener());

        if (scheduler != null) {
            scheduler.shutdownNow();
        }
        if (autoChangePage) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
            scheduler.scheduleWithFixedDelay(autoScrollTask, 3, 3, TimeUnit.SECONDS);
        }
        if (indicatorLayout.getVisibility() == View.VISIBLE) {
            createDots(resArr.length);
        }
    }

    /**
     * Each caller view gets notifyPageClick as its click listener, replacing any listener it had.
     */
    public void setResLayoutView(ArrayList<View> mCusViews) {
        views = new ArrayList<View>();
        for (int i = 0; i < mCusViews.size(); i++) {
            View view = mCusViews.get(i);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyPageClick();
                }
            });
            views.add(view);
        }
        viewPager.setAdapter(new ResPagerAdapter());
        viewPager.setOnPageChangeListener(new PageChangeListener());

        if (scheduler != null) {
            scheduler.shutdownNow();
        }
        if (autoChangePage) {
            scheduler = Executors.newSingleThreadScheduledExecutor();
            scheduler.scheduleWithFixedDelay(autoScrollTask, 3, 3, TimeUnit.SECONDS);
        }

        if (indicatorLayout.getVisibility() == View.VISIBLE) {
            createDots(mCusViews.size());
        }
    }

    /**
     * With setCanScroll(false) both touch methods return false, so swipes don't move pages.
     */
    public class ScrollControlPager extends ViewPager {

        private boolean canScroll = true;

        public ScrollControlPager(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            return canScroll ? super.onInterceptTouchEvent(ev) : false;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return canScroll ? super.onTouchEvent(ev) : false;
        }

        public void setCanScroll(boolean isEnable) {/* 为false时，禁止滑动 */
            canScroll = isEnable;
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
            // Once the pager settles on an end page it jumps without
            // animation; with pageCount 5, page 0 goes to 3 and page 4 goes to 1.
            if (friendlyLoop && state == ViewPager.SCROLL_STATE_IDLE) {
                if (currentIndex == 0) {
                    currentIndex = pageCount - 2;
                    viewPager.setCurrentItem(currentIndex, false);
                } else if (currentIndex == pageCount - 1) {
                    currentIndex = 1;
                    viewPager.setCurrentItem(currentIndex, false);
                }

                // Dot i is highlighted when i equals currentIndex - 1: after a jump to 3 with
                // pageCount 5, dot 2 lights. The loop also paints the two dots that createDots
                // never added.
                if (indicatorLayout.getVisibility() == View.VISIBLE
                        && null != indicators) {
                    for (int i = 0; i < indicators.length; i++) {
                        if (currentIndex - 1 != i) {
                            indicators[i].setBackgroundResource(indicatorUnselectedRes);
                        } else {
                            indicators[i].setBackgroundResource(indicatorSelectedRes);
                        }
                    }
                }
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int index) {
            // Stored before the callbacks run, so getCurIndex already returns the new position
            // inside them.
            currentIndex = index;

            // The adapter's count includes friendlyLoop end pages, so onLastPage fires on the
            // trailing end page.
            if (currentIndex == viewPager.getAdapter().getCount() - 1 && onPageSelectedListener != null) {
                onPageSelectedListener.onLastPage();
            } else if (onPageSelectedListener != null) {
                onPageSelectedListener.onNormalPage();
            }

            // In friendlyLoop mode the dots are repainted only when scrolling goes idle, in
            // onPageScrollStateChanged.
            if (!friendlyLoop) {
                if (indicatorLayout.getVisibility() == View.VISIBLE
                        && null != indicators) {
                    for (int i = 0; i < indicators.length; i++) {
                        if (index != i) {
                            indicators[i].setBackgroundResource(indicatorUnselectedRes);
                        } else {
                            indicators[i].setBackgroundResource(indicatorSelectedRes);
                        }
                    }
                }
            }
            if (null != onPageChangeCallback) {
                onPageChangeCallback.onPageChanged();
            }
        }
    }

    /**
     * Uses the pager's View-container overloads; each page view is its own key object.
     */
    private class ResPagerAdapter extends PagerAdapter {

        @Override
        public void destroyItem(View container, int position, Object object) {
            try {
                ((ViewPager) container).removeView(views.get(position));
            } catch (Exception e) {
            }

        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            return (null != views && views.size() > 0) ? views.size() : 0;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position));
            return views.get(position);
        }

        @Override
        public boolean isViewFromObject(View container, Object object) {
            // The first argument is the page view being checked, so identity with the key returned
            // by instantiateItem marks a match.
            return container == object;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }

    }

    /**
     * onLastPage fires when the selected index is the adapter's last page, and onNormalPage fires
     * for every other selection.
     */
    public interface OnPageSelectedListener {
        public void onNormalPage();

        public void onLastPage();
    }

    public interface OnPageClickListener {
        public void onPageClick(int index);
    }

    public interface OnPageChangeCallback {
        public void onPageChanged();
    }

    /**
     * Package-visible field set by setOnPageSelectedListener; when it is null, onPageSelected
     * calls neither method.
     */
    OnPageSelectedListener onPageSelectedListener;
}
