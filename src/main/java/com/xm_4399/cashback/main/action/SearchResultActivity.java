/*
 * Shows a product list for one of two modes chosen from the launching intent: browsing a
 * sub-category when a small sort id is present, or a keyword search otherwise. onCreate builds the
 * views and picks a list or grid adapter; the first onResume wires the pull-to-refresh list and
 * requests goods-list page 1. Results come from two endpoints. requestGoodsList posts a signed
 * request, and requestSearchItems fetches recommendations to fill the page when goods run short or
 * run out. Both append to the shared items list and rebuild its paired copy for grid mode. They
 * share the isRequesting guard, the hasMore and usingTbkApi flags that route refresh and
 * load-more, and currentPage, which only the callbacks advance.
 */
package com.xm_4399.cashback.main.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ta.util.http.RequestParams;
import com.tencent.tauth.Tencent;
import com.xm_4399.cashback.R;
import com.xm_4399.cashback.common.AlibcTradeHelper;
import com.xm_4399.cashback.common.ApiUrls;
import com.xm_4399.cashback.common.CommonUtils;
import com.xm_4399.cashback.common.HttpRequestManager;
import com.xm_4399.cashback.common.ItemClickHandler;
import com.xm_4399.cashback.common.SignUtil;
import com.xm_4399.cashback.common.UserPrefs;
import com.xm_4399.cashback.main.MainActivity;
import com.xm_4399.cashback.main.SalesListPage;
import com.xm_4399.cashback.main.SearchActivity;
import com.xm_4399.cashback.main.adapter.HomeListAdapter;
import com.xm_4399.cashback.main.adapter.NineSalesAdapter;
import com.xm_4399.cashback.main.entity.ListNineSalesInfo;
import com.xm_4399.cashback.main.entity.ListNineSalesInfo.NineSalesInfo;
import com.fenlatec.devtool.json.GsonUtils;
import com.fenlatec.devtool.widget.view.PullRefreshListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Handles clicks on the header controls registered in initViews; list taps and long presses go
 * through anonymous listeners set in setupListView.
 */
public class SearchResultActivity extends Activity implements View.OnClickListener {

	private PullRefreshListView listView;
	private LinearLayout loadingLayout;
	private LinearLayout salePromptLayout;
	/**
	 * NineSalesAdapter over items in list mode, HomeListAdapter over rowItems in grid mode; the
	 * casts in the listeners and in requestSearchItems rely on isListMode matching this choice.
	 */
	private BaseAdapter adapter;
	private String keyword = "";
	private String bigSortName = "";
	private String smallSortId = "";
	private String bigSortId = "";
	private Context context;
	private String answerTitle = "";
	private LinearLayout searchLayout;
	private TextView searchWordText;
	private TextView noDataText;
	private TextView salePrompt1Text;
	private TextView salePrompt2Text;
	private String brandEndTime = "";
	private LinearLayout timePromptLayout;
	private TextView timePromptText;
	/**
	 * Flat backing list; rowItems is the same data grouped two per row and is cleared and
	 * regrouped after every change to items so both stay in step.
	 */
	private ArrayList<NineSalesInfo> items;
	private ArrayList<ArrayList<NineSalesInfo>> rowItems;
	/**
	 * Set when either request method starts and cleared in its callbacks; while true, both request
	 * methods return at once, so only one request is in flight.
	 */
	private boolean isRequesting = false;
	private boolean hasMore = true; // 是否继续从商品列表接口加载
	private boolean isListMode = true;
	private boolean usingTbkApi = true; // 最近一次请求是否为商品列表接口
	private String adzoneType;
	private UserPrefs userPrefs;
	private boolean isPullRefresh = false; // 是否为“下拉刷新”
	/**
	 * Next page number to ask for on load-more; advanced inside the callbacks, not when a request
	 * is sent.
	 */
	private int currentPage = 1;
	private boolean firstResume = true; // 是否初次显示Activity

	private ImageView backButton;
	private ImageView searchButton;
	private ImageView topButton;
	private TextView titleText;
	private TextView keywordText;
	private RelativeLayout inputLayout;

	private String noMoreText = "没有更多商品了";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_search_result);
		// Must finish before onResume, which uses the adapter and the views found here.
		initViews();
	}

	protected void initViews() {
		context = this;
		userPrefs = UserPrefs.getInstance(this);
		items = new ArrayList<NineSalesInfo>();
		rowItems = new ArrayList<ArrayList<NineSalesInfo>>();
		// Whether smallSortId is non-empty decides between category browsing and keyword search
		// everywhere below.
		bigSortId = getIntent().getStringExtra("extra_sort_big_id");
		bigSortName = getIntent().getStringExtra("extra_sort_big_name");
		smallSortId = getIntent().getStringExtra("extra_sort_small_id");
		keyword = getIntent().getStringExtra("extra_sort_small_name");
		answerTitle = getIntent().getStringExtra("extra_answer_title_name");

		loadingLayout = (LinearLayout) findViewById(R.id.sortdetail_loading_layout);
		salePromptLayout = (LinearLayout) findViewById(R.id.sortdetail_sale_prompt_layout);
		searchLayout = (LinearLayout) findViewById(R.id.sortdetail_search_layout);
		searchWordText = (TextView) findViewById(R.id.sortdetail_search_word);
		noDataText = (TextView) findViewById(R.id.sortdetail_sale_nodata);
		salePrompt1Text = (TextView) findViewById(R.id.sortdetail_sale_prompt1);
		salePrompt2Text = (TextView) findViewById(R.id.sortdetail_sale_prompt2);
		listView = (PullRefreshListView) findViewById(R.id.sortdetail_sale_content);

		backButton = (ImageView) findViewById(R.id.sortdetail_back);
		searchButton = (ImageView) findViewById(R.id.sortdetail_search);
		topButton = (ImageView) findViewById(R.id.sortdetail_top);
		titleText = (TextView) findViewById(R.id.sortdetail_title);
		keywordText = (TextView) findViewById(R.id.sortdetail_keyword);
		inputLayout = (RelativeLayout) findViewById(R.id.sortdetail_input_layout);

		timePromptLayout = (LinearLayout) findViewById(R.id.sortdetail_time_prompt_layout);
		timePromptText = (TextView) findViewById(R.id.sortdetail_time_prompt);

		backButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		inputLayout.setOnClickListener(this);
		topButton.setOnClickListener(this);
		searchLayout.setOnClickListener(this);

		// 分类浏览
		if (smallSortId != null && smallSortId.length() > 0) {
			setSearchHeaderVisible(false);

			// A small sort id of "-1" gets a category-style header here, yet requestGoodsList
			// sends it as a keyword request because it excludes "-1".
			if ("-1".equals(smallSortId) && answerTitle != null && answerTitle.length() > 0) {
				titleText.setText(answerTitle);
			} else if (keyword != null && keyword.equals("全部"))
				titleText.setText("全部" + bigSortName);
			else
				titleText.setText(keyword);

			// adzoneType is passed to click reports and to the grid adapter: "11" for category
			// browsing, "10" for keyword search.
			adzoneType = "11";
		} else { // 关键词搜索
			searchLayout.setVisibility(View.VISIBLE);
			keywordText.setText(keyword);
			searchWordText.setText("“" + keyword + "”");
			setSearchHeaderVisible(true);

			adzoneType = "10";
		}

		// 设置适配器（普通列表或宫格列表显示）
		isListMode = userPrefs.isSaleShowStyle();
		// Read once, so a changed display-style preference only takes effect when the screen is
		// opened again.
		if (isListMode)
			adapter = new NineSalesAdapter(context, items, 0);
		else {
			// items is still empty here, so rowItems starts empty; the grid adzone id follows the
			// same "10000" rule as the pid chosen on item taps.
			rowItems.addAll(SalesListPage.groupIntoPairs(items));
			String homeAdzoneId = "10000".equals(bigSortId) ? "YOUR_TAOKE_PID_ACTIVITY" : "YOUR_TAOKE_PID_DEFAULT";
			adapter = new HomeListAdapter(context, rowItems, 0, adzoneType, homeAdzoneId);
		}

		// 是否为品牌专享
		brandEndTime = getIntent().getStringExtra("extra_string_brand_end_time");
		// When an end time is passed, its visibility is decided after each goods-list load, since
		// the time prompt is shown only while hasMore stays true.
		if (brandEndTime != null && brandEndTime.length() > 0) {
			timePromptText.setText(brandEndTime);
			searchButton.setVisibility(View.INVISIBLE); // 隐藏“搜索”图标
		}
	}

	/**
	 * Runs on every resource lookup, so each call replaces the whole Configuration with defaults,
	 * not only the font scale.
	 */
	@Override
	public Resources getResources() {
		// 系统字体大小，不随其变化而变化
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	@Override
	protected void onResume() {
		// Only the first resume loads data; coming back from a detail page keeps the list, its
		// contents and its scroll position.
		if (firstResume) { // 初次显示Activity
			showEmptyTip(bigSortId);
			setupListView();
			requestGoodsList(1);
		}
		// Cleared after the check so every later resume skips the initial load.
		firstResume = false;
		super.onResume();
	}

	/**
	 * 设置PullRefreshListView视图和动作响应
	 */
	private void setupListView() {
		listView.setAdapter(adapter);
		listView.setHeaderArrowImgStyle(R.drawable.pulltorefresh_down_arrow);
		listView.setRefreshBackground(R.drawable.refresh_header_type_2);
		listView.setLoadMoreHint(noMoreText, null);
		bindScrollListener(listView, topButton);

		// 下拉刷新、加载更多
		listView.setXListViewListener(new PullRefreshListView.XListViewListener() {
			@Override
			public void onRefresh() {
				isPullRefresh = true;
				// A refresh always restarts at page 1 of whichever endpoint hasMore selects;
				// keyword search never sets hasMore to false, so it always reloads the goods list
				// first.
				if (hasMore)
					requestGoodsList(1);
				else {
					requestSearchItems(1);
				}
			}

			@Override
			public void onLoadMore() {
				// While goods are still expected, load-more continues the endpoint that answered
				// last. Example: a keyword search returned 7 goods and switched to
				// recommendations, so the next load-more asks recommendations for page 2.
				if (hasMore) {
					if (usingTbkApi) {
						requestGoodsList(currentPage);
					} else {
						requestSearchItems(currentPage);
					}
				} else {
					requestSearchItems(currentPage);
				}
			}
		});

		// 列表项点击/长按响应
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps are handled only in list mode; in grid mode this listener does nothing.
				if (isListMode) {
					// -1 means no item is selected by long press; if one is, a tap clears the
					// selection instead of opening an item.
					if (((NineSalesAdapter) adapter).getSelectedPosition() == -1) {
						try {
							// position counts the pull-refresh header, so it is shifted to index
							// items. A tap on the footer gives an index equal to items.size(); get
							// then throws, and the catch below ends the handling.
							final int dataIndex = position - listView.getHeaderViewsCount();
							if (items == null || items.get(dataIndex) == null)
								return;
							final NineSalesInfo saleInfo = items.get(dataIndex);
							final String clickUrl = saleInfo.getClick_url();
							final String itemId = saleInfo.getItem_id();
							final String itemPrice = saleInfo.getItem_price();
							final String payGai = saleInfo.getPay_gai();
							final String toSt = saleInfo.getTo_st();
							final String auctionId = saleInfo.getAuction_iid();
							final String openType = saleInfo.getOpen_type();
							final String reward = saleInfo.getReward();

							// 发送统计信息
							ItemClickHandler.sendClickReport(context, itemId, adzoneType, auctionId, reward, itemPrice);

							// Items flagged open_bc "1" with an auction id open through the trade
							// helper with a pid; all others open the nine-sales detail built from
							// the click URL.
							if ("1".equals(saleInfo.getOpen_bc()) && auctionId != null && auctionId.length() > 0) {
								String pid = "YOUR_TAOKE_PID_DEFAULT";
								if ("10000".equals(bigSortId))
									pid = "YOUR_TAOKE_PID_ACTIVITY";
								String userID = userPrefs.getUserId();
								String token = userPrefs.getBindUserToken();
								// A user id of "0" with no bound token stores this item's reward
								// in the static ItemClickHandler.pendingReward.
								if ("0".equals(userID)
										&& (token == null || token.length() == 0))
									ItemClickHandler.pendingReward = reward;
								// The pid follows usingTbkApi, which reflects the endpoint that
								// answered last, not the one this item came from.
								if (usingTbkApi) {
									AlibcTradeHelper.openDetail(context, auctionId,
											pid, openType);
								} else {
									AlibcTradeHelper.openDetail(context, auctionId,
											"YOUR_TAOKE_PID_DETAIL", openType);
								}
							} else {
								AlibcTradeHelper.openNineDetail(context, clickUrl, itemId, itemPrice, payGai, toSt, auctionId);
							}

							// 2秒后显示已查看图标
							if (CommonUtils.isAccountBound(userPrefs)) {
								// After 2000 ms the tapped item is marked as accessed and the list
								// is redrawn. The item is captured at tap time.
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										saleInfo.setAccessed("1");
										adapter.notifyDataSetChanged();
									}
								}, 2000);
							}
						} catch (Exception e) {
						}
					} else {
						((NineSalesAdapter) adapter).setSelectedPosition(-1);
						// Redraws so the adapter can drop its selection state after the tap clears
						// it.
						adapter.notifyDataSetChanged();
					}
				}
			}
		});

		// 长按操作（只在列表模式下有效）
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returning true consumes the long press, so the item click listener does not also
				// fire in list mode.
				boolean doLongClick = false;
				if (isListMode) {
					// Same header offset as for taps; the index is handed to the adapter without a
					// range check.
					int dataIndex = position - listView.getHeaderViewsCount();
					((NineSalesAdapter) adapter).setSelectedPosition(dataIndex);
					adapter.notifyDataSetChanged();
					doLongClick = true;
				}
				return doLongClick;
			}
		});
	}

	/**
	 * 根据大类ID设置无数据时的提示信息
	 * @param bigDataId 大类ID
	 */
	private void showEmptyTip(String bigDataId) {
		// Called again at the start of each successful response, which replaces the failure text
		// set by onFailure.
		if ("10000".equals(bigDataId))
			noDataText.setText("啊哦，活动结束了，去看看其他的吧");
		else
			noDataText.setText("暂时没有这类商品哦，请换个搜索词试试");
	}

	/**
	 * 显示或隐藏以搜索或分类命名的列表头部
	 * @param isVisible true:显示搜索命名列表头部；false:显示分类命名列表头部
	 */
	private void setSearchHeaderVisible(boolean isVisible) {
		// The search header hides the search icon; initViews may hide it again later when a brand
		// end time is present.
		if (isVisible) {
			inputLayout.setVisibility(View.VISIBLE);
			titleText.setVisibility(View.GONE);
			searchButton.setVisibility(View.INVISIBLE);
		} else {
			inputLayout.setVisibility(View.GONE);
			titleText.setVisibility(View.VISIBLE);
			searchButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 绑定Scroll滚动监听器
	 * @param pullListView PullRefreshListView实例
	 * @param topImage 滚动到顶部的图像
	 */
	private void bindScrollListener(final PullRefreshListView pullListView,
			final ImageView topImage) {
		pullListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Example: with a reported count of 24, an idle stop with last visible position 20
				// (24 - 4) triggers loadMore, while 19 does not; lists of 9 or fewer entries never
				// auto-load.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// 接近底部且数据多于9条时自动加载更多
					if (view.getLastVisiblePosition() >= view.getCount() - 4
							&& view.getCount() > 9) {
						pullListView.loadMore();
					}
					// 显示/隐藏回到顶部图标
					if (view.getLastVisiblePosition() > 9 && topImage != null)
						topImage.setVisibility(View.VISIBLE);
					// Checked after the show rule, so when both rules hold the top button ends up
					// hidden.
					if (view.getFirstVisiblePosition() < 3 && topImage != null)
						topImage.setVisibility(View.GONE);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * 请求商品列表接口
	 * @param page 请求第几页数据（从1起始）
	 */
	private void requestGoodsList(final int page) {
		// A call made while any request is running is dropped, not queued.
		if (isRequesting)
			return;
		isRequesting = true;
		// Set at send time, so the callbacks and the listeners see this endpoint as the last one
		// used.
		usingTbkApi = true;
		RequestParams params = CommonUtils.buildRequestParams(context, false);

		// The keyword is encoded once, and that encoded form goes into both the k parameter and
		// the signed string, so the two match.
		String encoded = "";
		try {
			if (keyword != null)
				encoded = URLEncoder.encode(keyword, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// 构造生成sign数据
		params.put("page", page + "");
		String timestamp = CommonUtils.getTimestampSeconds();
		params.put("time", timestamp);
		String token = userPrefs.getBindUserToken();
		params.put("token", token);

		// 分类请求方式
		if (smallSortId != null && smallSortId.length() > 0 && !smallSortId.equals("-1")) {
			params.put("id", smallSortId);
			params.put("cid", bigSortId);
			String sign = SignUtil.buildSign("cid=" + bigSortId + "device_id="
					+ MainActivity.deviceId + "id=" + smallSortId + "page="
					+ page + "time=" + timestamp + "token=" + token + "ver="
					+ MainActivity.deviceKey);
			params.put("sign", sign);
		} else { // 关键词搜索请求方式
			params.put("k", encoded);
			String sign = SignUtil.buildSign("device_id=" + MainActivity.deviceId
					+ "k=" + encoded + "page=" + page + "time=" + timestamp
					+ "token=" + token + "ver=" + MainActivity.deviceKey);
			params.put("sign", sign);
		}

		String goodsListUrl = ApiUrls.getApiUrl("goods_list");
		HttpRequestManager.getInstance(context).post(goodsListUrl, params, new HttpRequestManager.ResponseCallback() {
			@Override
			public void onSuccess(int statusCode, String content) {
				// Stops before touching views once the activity is finishing.
				if (isFinishing())
					return;
				// Pinned to the requested page, then raised by one at the end only if hasMore and
				// usingTbkApi still hold.
				currentPage = page;
				// Cleared before any nested requestSearchItems call below, which would otherwise
				// be dropped by its own guard.
				isRequesting = false;
				loadingLayout.setVisibility(View.GONE);
				listView.setPullLoadEnable(true);
				showEmptyTip(bigSortId);
				noDataText.setVisibility(View.GONE);
				// Reset on every success; only the page-1 empty or unparseable cases below clear
				// it.
				hasMore = true;
				if (content != null && content.contains("invalid device_id"))
					CommonUtils.showToast(context, getString(R.string.invalid_device_id));
				else if (content != null && content.length() > 0) {
					ListNineSalesInfo info = GsonUtils.fromJson(ListNineSalesInfo.class, content);
					if (info != null) {
						// Page 1 replaces earlier results; rowItems is rebuilt in each branch that
						// adds data.
						if (page == 1 && items != null && items.size() > 0) // 首页，清除数据
							items.clear();
						if (smallSortId == null || smallSortId.length() == 0) { // 关键词搜索
							// A full page means at least 10 items. Any keyword page with 0 to 9
							// items, not only the first, goes to the next branch and starts
							// recommendations at page 1.
							if (info.getData() != null && info.getData().size() > 9) {
								items.addAll(info.getData());
								if (rowItems != null && rowItems.size() > 0)
									rowItems.clear();
								rowItems.addAll(SalesListPage.groupIntoPairs(items));
							} else if (info.getData() != null) {
								items.addAll(info.getData());
								// 商品不足10个时，立即请求推荐列表
								if (rowItems != null && rowItems.size() > 0)
									rowItems.clear();
								// Worked example: page 1 returns 7 items. Seven is odd, so a
								// placeholder with item_id "-1" is added to a copy and the grid
								// gets 4 rows, while items itself keeps 7. Then recommendations
								// page 1 is requested, and currentPage is set to 1; its callback
								// moves it to 2.
								int unpaired = items.size() % 2;
								ArrayList<NineSalesInfo> tempItems = new ArrayList<NineSalesInfo>();
								if (unpaired != 0) { // 数据为奇数个时补一个空项
									tempItems.addAll(items);
									NineSalesInfo lastItem = new NineSalesInfo();
									lastItem.setItem_id("-1");
									tempItems.add(lastItem);
									rowItems.addAll(SalesListPage.groupIntoPairs(tempItems));
								} else {
									rowItems.addAll(SalesListPage.groupIntoPairs(items));
								}
								requestSearchItems(1); // 请求推荐项
								currentPage = 1;
							}
							adapter.notifyDataSetChanged();
						} else { // 分类
							if (info.getData() != null && info.getData().size() > 0) {
								items.addAll(info.getData());
								if (rowItems != null && rowItems.size() > 0)
									rowItems.clear();
								rowItems.addAll(SalesListPage.groupIntoPairs(items));
								adapter.notifyDataSetChanged();
								// Compares the accumulated total, not this page's size, against
								// 10.
								if (items.size() < 10)
									listView.setPullLoadEnable(false);
							} else {
								if (page == 1) {
									hasMore = false;
									if (items == null || items.size() == 0) {
										noDataText.setVisibility(View.VISIBLE);
									}
									listView.setPullLoadEnable(false);
								} else { // 加载到没有更多商品时，显示footer提示信息
									// A later empty page shows the footer hint but leaves hasMore
									// true, so load-more keeps asking the goods list.
									listView.showNoMoreHint(noMoreText, null);
								}
							}
						}
					} else {
						if (page == 1) {
							hasMore = false;
						}
						listView.setPullLoadEnable(false);
						if (items == null || items.size() == 0) {
							noDataText.setVisibility(View.VISIBLE);
						}
					}
				} else {
					if (page == 1) {
						hasMore = false;
					}
					if (items == null || items.size() == 0) {
						noDataText.setVisibility(View.VISIBLE);
						listView.setPullLoadEnable(false);
					} else {
						CommonUtils.showToast(context, context.getString(R.string.net_connect_error));
					}
				}

				// 数据加载完毕，结束刷新状态
				CommonUtils.finishRefresh(currentPage, listView, isPullRefresh);

				// 商品列表接口无数据时，改为请求推荐接口；否则更新分页
				if (!hasMore) {
					timePromptLayout.setVisibility(View.GONE); // 隐藏活动时间提示
					requestSearchItems(currentPage);
				} else {
					if (brandEndTime != null && brandEndTime.length() > 0) {
						timePromptLayout.setVisibility(View.VISIBLE); // 显示活动时间提示
					} else {
						timePromptLayout.setVisibility(View.GONE); // 隐藏活动时间提示
					}
					// In the under-10 keyword case, the nested requestSearchItems call has already
					// set usingTbkApi to false, so the increment is left to that request's
					// callback.
					if (usingTbkApi)
						currentPage++;
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				if (isFinishing())
					return;
				// Neither currentPage nor hasMore changes on failure, so the next refresh or
				// load-more retries the same page.
				noDataText.setText(getResources().getString(R.string.net_connect_failed2pull));
				isRequesting = false;
				loadingLayout.setVisibility(View.GONE);
				listView.stopRefresh(); // 失败时停止刷新
				listView.stopLoadMore(); // 失败时停止加载
				if (items == null || items.size() == 0) {
					listView.setPullLoadEnable(false);
					noDataText.setVisibility(View.VISIBLE);
				} else {
					noDataText.setVisibility(View.GONE);
					listView.setPullLoadEnable(true);
					CommonUtils.showToast(context, context.getString(R.string.net_connect_failed));
				}
			}
		});
	}

	/**
	 * 请求推荐商品数据，以补全页面
	 * @param page 请求第几页数据（从1起始）
	 */
	private void requestSearchItems(final int page) {
		if (isRequesting)
			return;
		isRequesting = true;
		// Marks recommendations as the last endpoint used, which routes later load-more calls back
		// here while hasMore is true.
		usingTbkApi = false;
		String baseUrl = UserPrefs.getInstance(context).getUserApiUrl();
		String encoded = "";
		try {
			if (keyword != null)
				encoded = URLEncoder.encode(keyword, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Page and keyword go in the query string, and no sign is built here. In category mode,
		// keyword holds the sub-category name from the intent, so that name is sent as k.
		String listUrl = baseUrl + "?method=atbItemsGet";
		listUrl += "&k=" + encoded + "&page=" + page;

		RequestParams params = CommonUtils.buildRequestParams(context, true);
		HttpRequestManager.getInstance(context).post(listUrl, params, new HttpRequestManager.ResponseCallback() {
			@Override
			public void onSuccess(int statusCode, String content) {
				if (isFinishing())
					return;
				isRequesting = false;
				loadingLayout.setVisibility(View.GONE);
				listView.setPullLoadEnable(true);
				showEmptyTip(bigSortId);
				noDataText.setVisibility(View.VISIBLE);
				if (content != null && content.contains("invalid device_id"))
					CommonUtils.showToast(context, getString(R.string.invalid_device_id));
				else if (content != null && content.length() > 0) {
					ListNineSalesInfo info = GsonUtils.fromJson(ListNineSalesInfo.class, content);
					if (info != null) {
						// On page 1, category mode drops earlier goods, while keyword mode keeps
						// them and records where recommendations start. Example: 7 goods give a
						// list prompt position of 7, or 4 in grid mode, because the placeholder
						// made 4 rows.
						if (page == 1 && smallSortId != null
								&& smallSortId.length() > 0 && items != null
								&& items.size() > 0) { // 首页，清除数据
							items.clear();
						} else if (page == 1 && (smallSortId == null || smallSortId.length() == 0) && items != null) { // 关键词搜索：记录推荐部分的起始位置
							if (isListMode) {
								int promptPosition = items.size();
								((NineSalesAdapter) adapter).setPromptPosition(promptPosition);
							} else {
								int promptPosition = rowItems.size();
								((HomeListAdapter) adapter).setSelectedPosition(promptPosition);
							}
						}

						// The prompt header is shown only when recommendations actually arrive.
						if (info.getData() != null && info.getData().size() > 0) {
							// 设置推荐标题
							salePromptLayout.setVisibility(View.VISIBLE);
							salePrompt1Text.setTextColor(getResources().getColor(R.color.my_gray));
							salePrompt1Text.setText("您可能喜欢");
							salePrompt2Text.setVisibility(View.GONE);
							items.addAll(info.getData());
							if (rowItems != null && rowItems.size() > 0)
								rowItems.clear();
							rowItems.addAll(SalesListPage.groupIntoPairs(items));
							adapter.notifyDataSetChanged();
							// Uses the combined total of goods and recommendations.
							if (items.size() < 10)
								listView.setPullLoadEnable(false);
						} else if (page == 1) {
							if (items == null || items.size() == 0) {
								noDataText.setVisibility(View.VISIBLE);
							}
							listView.setPullLoadEnable(false);
						} else { // 加载到没有更多商品时，显示footer提示信息
							listView.showNoMoreHint(noMoreText, null);
						}
					} else {
						if (items == null || items.size() == 0) {
							noDataText.setVisibility(View.VISIBLE);
							listView.setPullLoadEnable(false);
						}
					}
				} else {
					if (items == null || items.size() == 0) {
						noDataText.setVisibility(View.VISIBLE);
						listView.setPullLoadEnable(false);
					} else {
						CommonUtils.showToast(context, context.getString(R.string.net_connect_error));
					}
				}

				// 数据加载完毕，结束刷新状态
				CommonUtils.finishRefresh(currentPage, listView, isPullRefresh);
				// 更新分页数据
				currentPage++;
			}

			@Override
			public void onFailure(Throwable error, String content) {
				if (isFinishing())
					return;
				noDataText.setText(getResources().getString(R.string.net_connect_failed2pull));
				isRequesting = false;
				loadingLayout.setVisibility(View.GONE);
				listView.stopRefresh(); // 失败时停止刷新
				listView.stopLoadMore(); // 失败时停止加载
				if (items == null || items.size() == 0) {
					listView.setPullLoadEnable(false);
					noDataText.setVisibility(View.VISIBLE);
				} else {
					noDataText.setVisibility(View.GONE);
					listView.setPullLoadEnable(true);
					CommonUtils.showToast(context, context.getString(R.string.net_connect_failed));
				}
			}
		});
	}

	/**
	 * 点击响应事件处理
	 * @param view 被点击的视图View
	 */
	@Override
	public void onClick(View view) {
		// Only the five ids registered in initViews reach this switch.
		switch (view.getId()) {
		case R.id.sortdetail_back: // 返回
			finish();
			break;
		case R.id.sortdetail_search: // 搜索
			startActivity(new Intent(context, SearchActivity.class));
			break;
		case R.id.sortdetail_search_layout: // 打开淘宝搜索页
			String encoded = "";
			try {
				if (keyword != null)
					encoded = URLEncoder.encode(keyword, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The keyword is URL-encoded once and placed in the q parameter of the external search
			// page.
			String tbkUrl = "http://s8.taobao.com/search?pid="
					+ "YOUR_TAOKE_PID_SEARCH" + "&q=" + encoded + "&taoke_type=1";
			AlibcTradeHelper.openH5Page(context, tbkUrl);
			break;
		case R.id.sortdetail_input_layout: // 带关键词返回输入页面
			Intent intent = new Intent();
			// The caller reads the current keyword back from the "keyWord" extra when this screen
			// finishes with RESULT_OK.
			intent.putExtra("keyWord", keyword);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.sortdetail_top: // 回到顶部
			topButton.setVisibility(View.GONE);
			// The button is hidden first; the scroll listener shows it again once the list scrolls
			// past position 9.
			CommonUtils.scrollToTop(listView);
			break;
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Only these two request codes are forwarded to the Tencent SDK, with no listener; all
		// results still reach the superclass.
		if (requestCode == 10103 || requestCode == 10104)
			Tencent.onActivityResultData(requestCode, resultCode, data, null);

		super.onActivityResult(requestCode, resultCode, data);
	}

}
