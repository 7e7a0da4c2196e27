package com.xm_4399.cashback.reward.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {

    private int pageCount = 0;
    private List<ImageView> images;
    private Context context;

    public BannerPagerAdapter(Context context, List<ImageView> images) {
        this.context = context;
        this.images = images;

        // A null or empty list leaves pageCount at 0, so the pager asks for no page.
        if (images != null) pageCount = images.size();
    }

    @Override
    public int getCount() {
        // With three or more images the pager reports Integer.MAX_VALUE pages, so swiping appears
        // to loop. Fewer images do not loop: with two, both neighbours of a page would need the
        // same view.
        return pageCount < 3 ? pageCount : Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // 图片在instantiateItem中循环复用, 这里不移除
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Wraps the position onto the image list. With 3 images, position 7 shows index 1.
        int index = position % pageCount;
        ImageView child = images.get(index);
        // The same ImageView serves many positions and can have only one parent, so it is detached
        // before it is added again.
        container.removeView(child);
        container.addView(child);
        return child;
    }
}
