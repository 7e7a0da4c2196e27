/*
 * getView inflates the banner header, keeps its layout and pager, fills them through reSetData and
 * adds the header to the list. reSetData can run again later with new banners: it builds one
 * ImageView per banner and puts them on the pager with a new adapter. reSetData needs the views
 * that getView finds, so fillView must run first.
 */
package com.xm_4399.cashback.reward.view;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.xm_4399.cashback.R;
import com.xm_4399.cashback.common.DeepLinkRouter;
import com.xm_4399.cashback.main.CBApplication;
import com.xm_4399.cashback.reward.adapter.BannerPagerAdapter;
import com.xm_4399.cashback.reward.entity.HongbaoEntity.HongbaoBanner;

import java.util.ArrayList;
import java.util.List;

/**
 * The banner pager header of the red-packet list; a banner click routes its link. Without
 * banners the pager is hidden.
 */
public class HeaderAdViewView extends HeaderViewInterface<List<HongbaoBanner>> {
	/**
	 * Kept for three uses: creating the images, reaching the application's image loader and
	 * passing to the router on click.
	 */
	private Activity mActivity;
	private View adLayout;
	private ViewPager pager;

	public HeaderAdViewView(Activity activity) {
		super(activity);
		mActivity = activity;
	}

	@Override
	protected void getView(List<HongbaoBanner> banners, ListView listView) {
		View parentView = mInflate.inflate(R.layout.header_ad_view_layout, listView, false);
		adLayout = parentView.findViewById(R.id.header_ad_layout);
		pager = (ViewPager) parentView.findViewById(R.id.header_ad_pager);
		// Runs before addHeaderView, so the header joins the list already filled or hidden.
		reSetData(banners);
		listView.addHeaderView(parentView);
	}

	public void reSetData(List<HongbaoBanner> banners) {
		// Without banners the ad header is hidden.
		if (banners == null || banners.size() == 0) {
			// Returning here leaves any earlier adapter on the pager, just hidden.
			adLayout.setVisibility(View.GONE);
			return;
		}
		adLayout.setVisibility(View.VISIBLE);
		List<ImageView> images = new ArrayList<ImageView>();
		for (final HongbaoBanner banner : banners) {
			ImageView image = new ImageView(mActivity);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			((CBApplication) mActivity.getApplication()).getImageLoader().displayImage(banner.getImg_src(), image, 0);
			// banner is final and captured per page, so each image routes its own link.
			image.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DeepLinkRouter.handleUri(mActivity, banner.getLink(), "");
				}
			});
			images.add(image);
		}
		// A fresh adapter each time replaces every page on the pager.
		pager.setAdapter(new BannerPagerAdapter(mActivity, images));
	}
}
