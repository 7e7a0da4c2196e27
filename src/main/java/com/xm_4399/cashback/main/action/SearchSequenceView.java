/*
 * Builds a search-result sorting screen: a one-row grid of four sort tabs sits above a pager that
 * holds one product list per tab. createView must run first, because it allocates the shared
 * lists, binds the widgets, fills the tabs and builds the pages, in that order. Tapping a tab
 * refreshes that page's list with its sort key and moves the pager there. The price tab also
 * cycles between ascending and descending, and the adapter's sort-order value records which one is
 * active. Each page change pushes the selected index back to the tab highlight and to
 * SearchResultActivityNew.
 */
package com.xm_4399.cashback.main.action;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.xm_4399.cashback.R;
import com.xm_4399.cashback.common.view.ScrollViewPager;
import com.xm_4399.cashback.main.adapter.SortAdapter;
import com.xm_4399.cashback.main.adapter.ViewPagerAdapter;
import com.xm_4399.cashback.main.entity.ListSortInfo;

import java.util.ArrayList;

public class SearchSequenceView {
	private Context context;
	private GridView sortGrid;
	private ScrollViewPager sortPager;
	private ArrayList<ListSortInfo.SortInfo> sortItems;
	private ArrayList<View> pageViews;
	private ArrayList<BaseAdapter> pageListAdapters;
	/**
	 * Kept in the same order as sortItems and the grid tabs, so a tapped position picks its own
	 * page list.
	 */
	private ArrayList<SaleListView> pageLists;
	private SortAdapter sortAdapter;
	private ViewPagerAdapter pagerAdapter;
	/**
	 * Index of the last selected page. The click handler compares it with the tapped position to
	 * choose between an animated and an instant pager move.
	 */
	private int currentPage = 0;

	public SearchSequenceView(Context context) {
		this.context = context;
	}

	private void initSortItems() {
		String[] sortNames = {"默认", "最热", "价格", "最新"};
		String[] sortTypes = {"", "sales", "price_asc", "new"};
		// Index 2 gets the type price_asc, so the price page starts ascending. The click handler
		// relies on position 2 being the price tab.
		for (int i = 0; i < 4; i++) {
			ListSortInfo.SortInfo sortInfo = new ListSortInfo.SortInfo();
			sortInfo.setName(sortNames[i]);
			sortInfo.setType(sortTypes[i]);
			sortItems.add(sortInfo);
		}
		sortGrid.setNumColumns(sortItems.size());
		sortGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int type = sortAdapter.getSortOrder();
				// Position 2 is the price column; repeated taps switch its sort direction
				if (position == 2) {
					if (type == 0) {
						sortAdapter.setSortOrder(1);
						pageLists.get(position).refresh("price_asc", false);
					} else if (type == 1) {
						sortAdapter.setSortOrder(2);
						pageLists.get(position).refresh("price_desc", true);
					} else {
						// Sort order 20 marks a price tab that was left while descending, so
						// coming back restores price_desc. Example: at 1, tapping price gives 2
						// (descending); tapping tab 1 turns it into 20; tapping price again gives
						// 2 with price_desc. Any other value, 2 included, returns to ascending.
						if (type == 20) {
							sortAdapter.setSortOrder(2);
							pageLists.get(position).refresh("price_desc", false);
						} else {
							sortAdapter.setSortOrder(1);
							pageLists.get(position).refresh("price_asc", true);
						}
					}
				} else {
					// Leaving the price tab turns descending (2) into 20 so it is remembered. A
					// value of 20 stays as it is, and anything else, such as ascending 1, becomes
					// 0.
					if (type == 2) {
						sortAdapter.setSortOrder(20);
					} else if (type != 20) {
						sortAdapter.setSortOrder(0);
					}
					pageLists.get(position).refresh(sortItems.get(position).getType(), false);
				}


				sortAdapter.setSelectedIndex(position);
				sortAdapter.notifyDataSetChanged();
				// Pages more than one apart switch without smooth scrolling. For example, 0 to 3
				// jumps at once, while 1 to 2 animates.
				if ((currentPage - position) > 1 || (position - currentPage) > 1) {
					sortPager.setCurrentItem(position, false);
				} else {
					sortPager.setCurrentItem(position);
				}
				currentPage = position;

			}

		});
	}

	/**
	 * Rebuilds the pages as one SaleListView per sort item, in tab order, each given its tab's
	 * sort type and the shared search filters. The pager is then wired up through runOnUiThread,
	 * so context must be an Activity or the cast throws ClassCastException.
	 */
	private void loadPages(final Context context, final String keyword, final int shopType, final String brandId, final int beginPrice, final int endPrice, final int defaultPage, final int defaultListPage) {
		if (pageViews != null && pageViews.size() > 0) {
			pageViews.clear();
		}
		if (pageListAdapters != null && pageListAdapters.size() > 0) {
			pageListAdapters.clear();
		}
		if (pageLists != null && pageLists.size() > 0) {
			pageLists.clear();
		}
		for (int index = 0; index < sortItems.size(); index++) {
			SaleListView view = new SaleListView(context, keyword, shopType, sortItems.get(index).getType(), brandId, beginPrice, endPrice);
			View pageView = view.createView(index);
			pageViews.add(pageView);
			pageListAdapters.add(view.getAdapter());
			pageLists.add(view);
		}
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				pagerAdapter = new ViewPagerAdapter(pageViews);
				sortPager.setAdapter(pagerAdapter);
				sortPager.setCanScroll(false);
				sortPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						if (sortPager != null) {
							// Reads the pager's own current item instead of the callback argument.
							currentPage = sortPager.getCurrentItem();
						}
						if (null != sortAdapter) {
							sortAdapter.setSelectedIndex(currentPage);
							sortAdapter.notifyDataSetChanged();
						}
						// Exceptions from the static setters are caught and dropped, so a failure
						// there does not stop the page change.
						try {
							if (shopType == 0) {
								SearchResultActivityNew.setSortField(currentPage);
							} else {
								SearchResultActivityNew.setSortOrder(currentPage);
							}
						} catch (Exception e) {

						}
					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

					}

					@Override
					public void onPageScrollStateChanged(int state) {

					}
				});
				// shopType 0 opens defaultPage; any other value opens defaultListPage.
				int page = (shopType == 0) ? defaultPage : defaultListPage;
				sortPager.setCurrentItem(page);
				sortAdapter.setSelectedIndex(page);
				// Page 2 is the price page built with price_asc, so the sort order starts at 1 to
				// match.
				if (page == 2) {
					sortAdapter.setSortOrder(1);
				}
				sortAdapter.notifyDataSetChanged();
			}
		});
	}

	private void bindViews(View view) {
		sortGrid = (GridView) view.findViewById(R.id.search_result_sequence_grid);
		sortPager = (ScrollViewPager) view.findViewById(R.id.search_result_sequence_viewpager);
		sortAdapter = new SortAdapter(context, sortItems);
		sortAdapter.setShowDivider(true);
		sortGrid.setAdapter(sortAdapter);
		sortGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * Must be called before anything else, because it creates the lists the other methods fill.
	 * bindViews runs before initSortItems, which needs sortGrid bound. loadPages runs last because
	 * it builds one page per filled sort item. listType reaches loadPages as shopType.
	 */
	public View createView(String keyword, int listType, String brandId, int beginPrice, int endPrice, int defaultPage, int defaultListPage) {
		sortItems = new ArrayList<ListSortInfo.SortInfo>();
		pageViews = new ArrayList<View>();
		pageListAdapters = new ArrayList<BaseAdapter>();
		pageLists = new ArrayList<SaleListView>();
		View view = LayoutInflater.from(context).inflate(R.layout.activity_search_result_sequence, null);
		bindViews(view);
		initSortItems();
		loadPages(context, keyword, listType, brandId, beginPrice, endPrice, defaultPage, defaultListPage);
		return view;
	}
}
