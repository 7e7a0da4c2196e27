/*
 * Shows FAQ questions grouped into up to four categories: a grid of tabs, one per non-empty
 * category, chooses which category's questions fill the expandable list. If the cached raw
 * response holds at least one category, the page is built from it and a background request only
 * refreshes the cache. Otherwise a request builds the page from the network. Both paths run
 * initExpandedStates and then buildNavs. These two must keep the same category order, because
 * expandedStates is indexed by the selected tab position. Expand and collapse listeners record
 * each group's state so it can be reapplied when the user returns to a tab.
 */
package com.xm_4399.cashback.settings;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.GridView;

import com.ta.util.http.RequestParams;
import com.xm_4399.cashback.R;
import com.xm_4399.cashback.common.ApiUrls;
import com.xm_4399.cashback.common.BaseTitleActivity;
import com.xm_4399.cashback.common.CommonUtils;
import com.xm_4399.cashback.common.DatabaseHelper;
import com.xm_4399.cashback.common.HttpRequestManager;
import com.xm_4399.cashback.common.HttpRequestManager.ResponseCallback;
import com.xm_4399.cashback.main.CBApplication;
import com.xm_4399.cashback.main.adapter.HomeNavAdapter;
import com.xm_4399.cashback.main.entity.ListHomeInfo;
import com.xm_4399.cashback.main.entity.ListHomeInfo.HomeNav;
import com.xm_4399.cashback.settings.adapter.FaqExpandableAdapter;
import com.xm_4399.cashback.settings.entity.ListFAQInfo;
import com.xm_4399.cashback.settings.entity.ListFAQInfo.FAQInfo;
import com.xm_4399.cashback.settings.entity.ListFAQInfo.FaqData;
import com.xm_4399.cashback.settings.entity.ListFAQInfo.SortFaqInfo;
import com.fenlatec.devtool.json.GsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class FAQActivity.
 * 
 * [类描述]：常见问题实现类
 * 
 */
public class FAQActivity extends BaseTitleActivity {

	private ExpandableListView expandableList;
	private GridView gridView;
	private ArrayList<FAQInfo> faqList;
	private ArrayList<HomeNav> navList;
	/**
	 * One list of expanded flags per non-empty category, in tab order; each inner list has one
	 * flag per question in that category.
	 */
	private ArrayList<ArrayList<Boolean>> expandedStates;
	private HomeNavAdapter navAdapter;
	private FaqExpandableAdapter faqAdapter;
	/**
	 * First category set from the parsed response; null until data arrives, and the tab click
	 * handler ignores taps until then.
	 */
	private SortFaqInfo sortInfo;

	private DatabaseHelper cache;
	private CBApplication app;

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.xm_4399.cashback.common.BaseTitleActivity#getContentLayoutId()
	 */
	@Override
	protected int getContentLayoutId() {
		return R.layout.settings_faq;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.xm_4399.cashback.common.BaseTitleActivity#initViews()
	 */
	@Override
	protected void initViews() {
		setPageTitle("常见问题");
		app = (CBApplication) getApplication();
		cache = app.getDataCache();
		
		expandableList = (ExpandableListView) findViewById(R.id.faq_explistview);
		gridView = (GridView) findViewById(R.id.faq_gridview);
		faqList = new ArrayList<FAQInfo>();
		navList = new ArrayList<ListHomeInfo.HomeNav>();
		expandedStates = new ArrayList<ArrayList<Boolean>>();
		navAdapter = new HomeNavAdapter(this, navList);
		gridView.setAdapter(navAdapter);

		faqAdapter = new FaqExpandableAdapter(this, faqList);
		expandableList.setAdapter(faqAdapter);
		expandableList.setOnGroupExpandListener(new OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				// The state is recorded under the currently selected tab, so a group index means a
				// question within that tab's category.
				int position = navAdapter.getSelected();
				ArrayList<Boolean> states = expandedStates.get(position);
				states.set(groupPosition, true);
			}
		});
		expandableList.setOnGroupCollapseListener(new OnGroupCollapseListener() {

			@Override
			public void onGroupCollapse(int groupPosition) {
				int position = navAdapter.getSelected();
				ArrayList<Boolean> states = expandedStates.get(position);
				states.set(groupPosition, false);
			}
		});
		// Colour 0 is fully transparent, so tapping a tab draws no selector highlight.
		gridView.setSelector(new ColorDrawable(0));// 背景色

		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (sortInfo == null) {
					return;
				}
				navAdapter.setSelected(position);
				navAdapter.notifyDataSetChanged();
				// Empty categories have no cell, so the category is the tapped nav's icon ("1".."4").
				String category = navList.get(position).getIcon();
				if ("1".equals(category)) {
					showFaqs(sortInfo.getAccount(), true);
				} else if ("2".equals(category)) {
					showFaqs(sortInfo.getJifenbao(), true);
				} else if ("3".equals(category)) {
					showFaqs(sortInfo.getShopping(), true);
				} else if ("4".equals(category)) {
					showFaqs(sortInfo.getOther(), true);
				}
			}
		});
		restoreCachedData();
	}

	/**
	 * Adds a list only for non-empty categories, in the order buildNavs uses, so index i matches
	 * tab i. Example: account empty, jifenbao 3, shopping empty, other 2 gives [[f,f,f],[f,f]] and
	 * tabs "2","4"; tapping tab 1 shows the other questions and uses the list of 2.
	 */
	private void initExpandedStates(SortFaqInfo sortInfo) {
		if (expandedStates != null && expandedStates.size() > 0) {
			expandedStates.clear();
		}
		if (sortInfo == null) {
			return;
		}

		ArrayList<FAQInfo> accountFaqs = sortInfo.getAccount();
		if (accountFaqs != null && accountFaqs.size() > 0) {
			ArrayList<Boolean> expandedList = new ArrayList<Boolean>();
			for (int i = 0; i < accountFaqs.size(); i++) {
				expandedList.add(false);
			}
			expandedStates.add(expandedList);
		}

		ArrayList<FAQInfo> jifenbaoFaqs = sortInfo.getJifenbao();
		if (jifenbaoFaqs != null && jifenbaoFaqs.size() > 0) {
			ArrayList<Boolean> expandedList = new ArrayList<Boolean>();
			for (int i = 0; i < jifenbaoFaqs.size(); i++) {
				expandedList.add(false);
			}
			expandedStates.add(expandedList);
		}

		ArrayList<FAQInfo> shoppingFaqs = sortInfo.getShopping();
		if (shoppingFaqs != null && shoppingFaqs.size() > 0) {
			ArrayList<Boolean> expandedList = new ArrayList<Boolean>();
			for (int i = 0; i < shoppingFaqs.size(); i++) {
				expandedList.add(false);
			}
			expandedStates.add(expandedList);
		}

		ArrayList<FAQInfo> otherFaqs = sortInfo.getOther();
		if (otherFaqs != null && otherFaqs.size() > 0) {
			ArrayList<Boolean> expandedList = new ArrayList<Boolean>();
			for (int i = 0; i < otherFaqs.size(); i++) {
				expandedList.add(false);
			}
			expandedStates.add(expandedList);
		}
	}

	/**
	 * Null or empty input returns at once and leaves the current list as it is.
	 */
	private void showFaqs(ArrayList<FAQInfo> faqs, boolean isRestore) {
		if (faqs == null || faqs.size() <= 0) {
			return;
		}
		
		if (faqList != null && faqList.size() > 0) {
			faqList.clear();
		}
		faqList.addAll(faqs);
		faqAdapter.notifyDataSetChanged();
		
		// Only tab switches pass true: the flags recorded for the selected tab are reapplied to
		// each group. Groups beyond the recorded list are left as they are. buildNavs passes false
		// because the flags were just reset.
		if (isRestore && faqList != null) {
			int position = navAdapter.getSelected();
			if(expandedStates == null || expandedStates.size() <= position){
				return;
			}
			ArrayList<Boolean> states = expandedStates.get(position);
			if(states == null || states.size() <= 0){
				return;
			}
			for (int i = 0; i < faqList.size(); i++) {
				if(i < states.size()){
					if(states.get(i)){
						expandableList.expandGroup(i);
					}else{
						expandableList.collapseGroup(i);
					}
				}
			}
		}
	}

	private void loadFaqData(final boolean isUpdateUI) {
		RequestParams params = CommonUtils.buildRequestParams(this, true);
		HttpRequestManager.getInstance(this).post(ApiUrls.getApiUrl("help"),
				params, new ResponseCallback() {

					@Override
					public void onSuccess(int statusCode, String response) {
						// The response can arrive after the activity has started finishing, so
						// views are not touched then.
						if (isFinishing()) {
							return;
						}
						// A response reporting an invalid device is neither parsed nor cached.
						if (response != null
								&& response.contains("invalid device_id")) {
							CommonUtils.showToast(FAQActivity.this,
									getString(R.string.invalid_device_id));
							return;
						}

						if (response != null && response.length() > 0) {
							gridView.setVisibility(View.VISIBLE);// 网络数据加载成功之后再显示
							// A background refresh (isUpdateUI false) only updates the cache, so
							// the screen keeps the cached content until the next visit.
							if (isUpdateUI) {
								ListFAQInfo result = GsonUtils.fromJson(
										ListFAQInfo.class, response);
								if (result != null) {
									List<SortFaqInfo> sortFaqInfoList = result
											.getData();
									if (sortFaqInfoList != null
											&& sortFaqInfoList.size() > 0) {
										sortInfo = sortFaqInfoList.get(0);
										initExpandedStates(sortInfo);
										buildNavs(sortInfo);
									}
								}
							}
							// 更新缓存
							if (cache != null) {
								// The raw response text is cached rather than the parsed object,
								// so restoreCachedData parses it the same way as a live response.
								cache.delete(FaqData.class, "");
								FaqData faqData = new FaqData();
								faqData.setContent(response);
								cache.insert(faqData);
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						if (isFinishing()) {
							return;
						}
						// The failure toast appears only when nothing from the cache was shown;
						// failed background refreshes stay silent.
						if (isUpdateUI) {
							CommonUtils.showToast(FAQActivity.this,
									getResources().getString(
											R.string.net_connect_failed));
						}
					}
				});
	}

	private void buildNavs(SortFaqInfo sortFaqInfo) {
		if (navList != null && navList.size() > 0) {
			navList.clear();
		}
		// Selection is reset to the first tab because the rebuilt tab list may have different
		// categories at each position.
		navAdapter.setSelected(0);
		ArrayList<FAQInfo> accountFaqs = sortFaqInfo.getAccount();
		if (accountFaqs != null && accountFaqs.size() > 0) {
			HomeNav nav = new HomeNav();
			nav.setIcon("1");
			nav.setName("账号问题");
			navList.add(nav);
		}

		ArrayList<FAQInfo> jifenbaoFaqs = sortFaqInfo.getJifenbao();
		if (jifenbaoFaqs != null && jifenbaoFaqs.size() > 0) {
			HomeNav nav = new HomeNav();
			nav.setIcon("2");
			nav.setName("集分宝问题");
			navList.add(nav);
		}

		ArrayList<FAQInfo> shoppingFaqs = sortFaqInfo.getShopping();
		if (shoppingFaqs != null && shoppingFaqs.size() > 0) {
			HomeNav nav = new HomeNav();
			nav.setIcon("3");
			nav.setName("购物问题");
			navList.add(nav);
		}

		ArrayList<FAQInfo> otherFaqs = sortFaqInfo.getOther();
		if (otherFaqs != null && otherFaqs.size() > 0) {
			HomeNav nav = new HomeNav();
			nav.setIcon("4");
			nav.setName("其他问题");
			navList.add(nav);
		}
		if (navList != null && navList.size() > 0) {
			// One column per tab, so all tabs fit on a single row.
			gridView.setNumColumns(navList.size());
		}
		navAdapter.notifyDataSetChanged();
		// The first tab is the first non-empty category; with all empty, showFaqs returns and the
		// question list is left unchanged.
		showFaqs(accountFaqs != null && accountFaqs.size() > 0 ? accountFaqs
				: jifenbaoFaqs != null && jifenbaoFaqs.size() > 0 ? jifenbaoFaqs
				: shoppingFaqs != null && shoppingFaqs.size() > 0 ? shoppingFaqs : otherFaqs, false);
	}

	/**
	 * Reads the first cached row. A missing row, empty content, an unparseable payload or an empty
	 * category list all fall through to a foreground load.
	 */
	private void restoreCachedData() {
		List<FaqData> cacheList = cache.query(FaqData.class, true, "", "", "",
				"", "");
		if (cacheList != null && cacheList.size() > 0) {
			FaqData cacheData = cacheList.get(0);
			if (cacheData != null) {
				String responseData = cacheData.getContent();
				if (responseData != null && responseData.length() > 0) {
					ListFAQInfo result = GsonUtils.fromJson(ListFAQInfo.class,
							responseData);
					if (result != null) {
						List<SortFaqInfo> sortFaqInfoList = result.getData();
						if (sortFaqInfoList != null
								&& sortFaqInfoList.size() > 0) {
							gridView.setVisibility(View.VISIBLE);
							sortInfo = sortFaqInfoList.get(0);
							initExpandedStates(sortInfo);
							buildNavs(sortInfo);
							loadFaqData(false);// 只有当缓存存在的时候才在后台更新数据
							return;
						}
					}
				}
			}
		}
		// No usable cache: this request fills the screen and shows a toast if it fails.
		loadFaqData(true);
	}
}
