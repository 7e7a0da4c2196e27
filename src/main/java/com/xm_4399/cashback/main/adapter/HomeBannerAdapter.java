/*
 * Pager adapter that shows one banner image per page. instantiateItem creates an ImageView for the
 * page, adds it to the container and returns it as the page key. isViewFromObject compares the
 * view with that key, and destroyItem removes it again when the pager drops the page.
 */
package com.xm_4399.cashback.main.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.xm_4399.cashback.R;
import com.xm_4399.cashback.common.ImageLoaderHelper;
import com.xm_4399.cashback.main.entity.ListHomeInfo.HomeBanner;

import java.util.List;

/**
 * 
 * @ClassName: HomeBannerAdapter
 * @Description: 广告适配器
 * 
 */
public class HomeBannerAdapter extends PagerAdapter {
	private Context context;
	private List<HomeBanner> banners;
	private ImageLoaderHelper imageLoader;

	public HomeBannerAdapter(Context context, List<HomeBanner> banners) {
		this.context = context;
		this.banners = banners;
		// This loader is built for this adapter with the default_banner drawable, separate from
		// the application's shared loader.
		imageLoader = new ImageLoaderHelper(context, R.drawable.default_banner,
				0);
	}

	/**
	 * Both destroyItem signatures remove the page view, so the pager works whichever one it calls.
	 */
	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	@Override
	public void destroyItem(ViewGroup group, int position, Object object) {
		group.removeView((View) object);
	}

	@Override
	public int getCount() {
		return banners != null ? banners.size() : 0;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager discard and rebuild every page on notifyDataSetChanged, so
		// a changed banner list shows up.
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup group, int position) {
		ImageView image = new ImageView(context);
		imageLoader.displayImage(banners.get(position).getImg_src(), image, 0);
		group.addView(image);
		return image;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	/**
	 * No page state is saved, and restoreState ignores whatever it is given.
	 */
	@Override
	public Parcelable saveState() {
		return null;
	}


}
