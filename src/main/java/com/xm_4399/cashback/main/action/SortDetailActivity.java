/*
 * Shows a category's goods as one pager page per sort order in the grid at the top. The user can
 * switch sub-category from a drop-down grid and narrow results by shop type and price in a filter
 * popup. onCreate reads the entry extras into categoryId and the price bounds, and the first
 * onResume does the loading once: it fills the sort list, fetches sub-categories over HTTP and
 * builds one SalesListPage per sort entry. Choosing a sub-category or confirming the filter
 * rebuilds every page through loadGoodsPages, using the shared shopType, lowPrice and highPrice
 * fields. The sort adapter's sort-order value carries the price column's state across reloads.
 */
package com.xm_4399.cashback.main.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.ta.util.http.RequestParams;
import com.tencent.tauth.Tencent;
import com.xm_4399.cashback.R;
import com.xm_4399.cashback.common.ApiUrls;
import com.xm_4399.cashback.common.CommonUtils;
import com.xm_4399.cashback.common.HttpRequestManager;
import com.xm_4399.cashback.common.SignUtil;
import com.xm_4399.cashback.common.view.ScrollViewPager;
import com.xm_4399.cashback.main.MainActivity;
import com.xm_4399.cashback.main.SalesListPage;
import com.xm_4399.cashback.main.adapter.SortAdapter;
import com.xm_4399.cashback.main.adapter.SortPopupAdapter;
import com.xm_4399.cashback.main.adapter.ViewPagerAdapter;
import com.xm_4399.cashback.main.entity.ListSortInfo;
import com.fenlatec.devtool.json.GsonUtils;

import java.util.ArrayList;

public class SortDetailActivity extends Activity implements OnClickListener {

	private Context context;
	private ArrayList<ListSortInfo.SortInfo> sequenceList;
	private ArrayList<View> pageViews;
	private ArrayList<SalesListPage> goodsPageViews;
	private ArrayList<ListSortInfo.SortInfo> categories;
	/**
	 * Index into categories of the chosen sub-category; the filter's confirm uses it to pick the
	 * id to reload with, and the drop-down restores its highlight and scroll position from it.
	 */
	private int allSelectedIndex = 0;			// 分类选中的位置
	/**
	 * Pager page shown, kept equal to the sort grid position; the title tap scrolls this page's
	 * list, and loadGoodsPages reselects it after rebuilding.
	 */
	private int currentPage = 0;
	private int shopType = 0;					// 店铺类型 0所有，1淘宝，2天猫
	/**
	 * Value 3 is also set by touching either price box, and only in that case does the filter's
	 * confirm parse and validate the typed bounds.
	 */
	private int priceRangeIndex = 0;			// 范围价格类型 0所有，1=8元以下，2=8-18元，3=自定义价格
	private int lowPrice = 0;					// 自定义价格
	private int highPrice = 0;					// 自定义价格
	/**
	 * Comes from the cid query value or from the big category extra; the sub-category request and
	 * the first page build both use it.
	 */
	private String categoryId = "";				// 分类ID
	private String bigCategoryName = "";
	/**
	 * Segments of the home query string; a non-empty array makes loadGoodsPages build pages with
	 * listType 2 instead of 1.
	 */
	private String[] queryParams = {};
	private int listType = 1;					// 列表类型 
	
    private ImageView backButton;
    private TextView allButton;
    private TextView filterButton;
    private TextView titleView;
    private GridView sequenceGrid;
    private ScrollViewPager viewPager;
    private View sortMask;
    private View filterMask;
    
    private SortAdapter sequenceAdapter;
    private ViewPagerAdapter pageAdapter;
    private PopupWindow filterPopup;
    private PopupWindow allPopup;
    
    /**
     * Limits the sort list, category and page loading to the first resume; initSequence appends to
     * sequenceList, so a second run would duplicate the sort entries.
     */
    private boolean firstResume = true;
    /**
     * Set true only by the filter's confirm, before it dismisses the popup, so the dismiss
     * listener can tell a confirm from a cancel; it is also handed to every SalesListPage built.
     */
    private boolean filterApplied = false;
	
    /*
     * 设置文本右侧的箭头图标
     */
    private void setArrowDrawable(Context context, int resId, TextView tv) {
    	// setCompoundDrawables draws with the bounds already on the drawable, so they are set to
    	// its minimum size first; the 3dp gap is converted to pixels for the screen density.
    	Drawable drawable= context.getResources().getDrawable(resId);//获取图片
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tv.setCompoundDrawables(null, null, drawable, null);//给文本右边设置图片
		tv.setCompoundDrawablePadding(CommonUtils.dipToPx(context, 3.0F));
    }
    
    /*
     * 分类的弹出框
     */
    private void showAllPopup(final Context context, View parent, final ArrayList<ListSortInfo.SortInfo> categories) {
		// With no categories nothing opens; onClick also calls this only when there is more than
		// one, which is when loadCategories adds the arrow.
		if (categories == null || categories.size() == 0) {
			return;
		}
		
		// The arrow points up while the popup is open, and the dismiss listener turns it back down
		// however the popup closes.
		setArrowDrawable(this.context, R.drawable.icon_up_arrow_orange, allButton);
		View popupView = LayoutInflater.from(this).inflate(R.layout.sortdetail_all_popup, null);
        GridView list = (GridView)popupView.findViewById(R.id.sortdetail_all_list);
        // A new view and adapter are built on each opening, so the highlight and scroll position
        // come from allSelectedIndex and not from an earlier popup.
        final SortPopupAdapter adapter = new SortPopupAdapter(context, categories);
        adapter.setSelected(allSelectedIndex);
        list.setAdapter(adapter);
        list.setSelector(new ColorDrawable(Color.TRANSPARENT));
        list.setSelection(allSelectedIndex);
        
        // onCreate already creates allPopup, so the same window is reused here and only its
        // content is replaced.
        if (allPopup == null) {
        	allPopup = new PopupWindow(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        allPopup.setContentView(popupView);
        
        list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The selection is stored before the reload so a later filter confirm reloads the
				// same sub-category; the pages are rebuilt with the current shop type and price
				// bounds, then the sort-order state is normalised for the page that stays shown.
				allSelectedIndex = position;
				adapter.setSelected(position);
				allButton.setText(categories.get(position).getName());
				adapter.notifyDataSetChanged();
				// 刷新列表内容，加载数据
				loadGoodsPages(context, sequenceList, categories.get(position).getId(), "" + shopType, lowPrice, highPrice);

				// 关闭选择对话框
				if (allPopup != null && allPopup.isShowing()) {
					allPopup.dismiss();
				}
				updateSequenceState();
			}
        });
        
        // A focusable popup with a background set can be closed by back or an outside touch; every
        // close path runs the dismiss listener below, which restores the arrow and hides the dim
        // mask.
        allPopup.setFocusable(true);
        allPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        sortMask.setVisibility(View.VISIBLE);
        allPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				setArrowDrawable(context, R.drawable.icon_down_arrow_orange, allButton);
				sortMask.setVisibility(View.GONE);
			}
        	
        });
        // Anchored under the view passed in, which onClick gives as the all button.
        allPopup.showAsDropDown(parent);
    }
    
    /*
     * 改变选中的效果
     */
    public static void updateRadioStyles(Context context, RadioGroup group, int index) {
    	// The child at index gets the checked frame and orange text, every other child the plain
    	// frame and gray text. Each child must be a RadioButton and index follows child order, so
    	// index 3 on a three-button group leaves all of them plain, which is how the custom price
    	// range is shown.
    	RadioButton rb;
    	for (int i = 0; i < group.getChildCount(); i++) {
    		rb = (RadioButton)group.getChildAt(i);
    		if (i == index) {
    			rb.setBackgroundResource(R.drawable.sortdetail_small_check_frame);
    			rb.setTextColor(context.getResources().getColor(R.color.my_sort_orange));
    		} else {
    			rb.setBackgroundResource(R.drawable.sortdetail_small_frame);
    			rb.setTextColor(context.getResources().getColor(R.color.my_sort_gray));
    		}
    	}
    }
    
    /*
     * 加载分类数据
     */
    private void loadCategories(final Context context, String cid) {
    	// The time value in the signature is the same one put into the params, and the signed text
    	// joins the cid, device_id, time and ver pairs in that fixed order with no separators.
    	RequestParams params = CommonUtils.buildRequestParams(context, false);
		String time = CommonUtils.getCurrentDate();
		params.put("time", time);
		params.put("cid", cid);
		String sign = SignUtil.buildSign("cid=" + cid + "device_id=" + MainActivity.deviceId + "time=" + time + "ver=" + MainActivity.deviceKey);
    	params.put("sign", sign);
		String url = ApiUrls.getApiUrl("goods_small_category");
		HttpRequestManager.getInstance(context).post(url, params, new HttpRequestManager.ResponseCallback() {
			
			@Override
			public void onSuccess(int statusCode, String jsonStr) {
				// Replies can arrive after the activity has started finishing; returning early
				// keeps the callback from touching its views then.
				if (isFinishing()) {
					return ;
				}
				// The raw reply is checked for the invalid device_id text before any parsing, and
				// that case only shows a toast.
				if (jsonStr != null && jsonStr.contains("invalid device_id")) {
					CommonUtils.showToast(SortDetailActivity.this.context, getString(R.string.invalid_device_id));
				} else {
					if (jsonStr != null) {
						ListSortInfo sort = GsonUtils.fromJson(ListSortInfo.class, jsonStr);
						if (sort != null) {
							ArrayList<ListSortInfo.SortInfo> list = (ArrayList<ListSortInfo.SortInfo>) sort.getData();
							if (list != null && list.size() > 0) {
								// Results are appended, not replaced; this runs once, from the
								// first onResume. With a single category the arrow is not added,
								// and onClick ignores taps on the all button.
								categories.addAll(list);
								if (list.size() > 1) {
									setArrowDrawable(context, R.drawable.icon_down_arrow_orange, allButton);
								}
							}
						}
					}
				}
			}

			// Failures are ignored, which leaves categories empty, so the all button does nothing
			// and the filter's confirm skips the reload.
			@Override
			public void onFailure(Throwable error, String jsonStr) {
				
			}
			
		});
    }
    
    /*
     * 加载商品分页
     */
    private void loadGoodsPages(final Context context, ArrayList<ListSortInfo.SortInfo> list, 
    		String id, String shopType, int lowPrice, int highPrice) {
    	
    	// Both lists are rebuilt together, so index i of pageViews and of goodsPageViews belongs
    	// to sort entry i; the grid click and the title tap index goodsPageViews by pager position
    	// on that basis.
    	if (goodsPageViews != null && goodsPageViews.size() > 0) {
			goodsPageViews.clear();
		}
    	// listType 2 marks pages opened from the home query string, detected by a non-empty
    	// queryParams array.
    	listType = 1;
    	if (queryParams != null && queryParams.length > 0) {
        	listType =  2;
        }
    	// 加载分页
		if (list != null && list.size() > 0) {
			
			if (pageViews != null && pageViews.size() > 0) {
				pageViews.clear();
			}
			for(int i = 0; i < list.size(); i++) {
				// Every page gets the same category and filters and differs only in the sort type
				// of its entry, in the order initSequence added them.
				SalesListPage goodsPage = new SalesListPage(context, "11", listType, categoryId, id, 
						list.get(i).getType(), shopType, lowPrice, highPrice, filterApplied);
				View view = goodsPage.createView(i, currentPage);
				pageViews.add(view);
				goodsPageViews.add(goodsPage);
			}
		}
    	// A new adapter and page listener replace the old ones on every reload; the listener keeps
    	// currentPage and the grid highlight in step when the pager moves.
    	pageAdapter = new ViewPagerAdapter(pageViews);
    	viewPager.setAdapter(pageAdapter);
    	// Keeps up to two pages on each side of the shown one alive, so switching between
    	// neighbouring sort tabs does not recreate their views.
    	viewPager.setOffscreenPageLimit(2);
    	viewPager.setCanScroll(false);
    	viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageSelected(int position) {
				if (viewPager != null) {
					currentPage = viewPager.getCurrentItem();
				}
				if (sequenceAdapter != null) {
					sequenceAdapter.setSelectedIndex(currentPage);
					sequenceAdapter.notifyDataSetChanged();
				}
			}
    		
    	});
    	pageAdapter.notifyDataSetChanged();
    	// Reselects the page shown before the reload, so a sub-category or filter change keeps the
    	// user on the same sort tab.
    	viewPager.setCurrentItem(currentPage);
    	
    }
    
    /*
     * 筛选
     */
    private void showFilterPopup(View parent) {
    	// Cleared so that closing without confirming restores the snapshot taken below; while the
    	// popup is open the radio and box listeners write straight to the shared fields.
    	filterApplied = false;
    	final int savedShopType = shopType;
    	final int savedPriceRange = priceRangeIndex;
    	final int savedLowPrice = lowPrice;
    	final int savedHighPrice = highPrice;
		View popupView = null;
		// Categories whose name contains this text get the second layout; both are read with the
		// same ids, so each layout must define all of them.
		if (bigCategoryName != null && bigCategoryName.contains("元包邮")) {
			popupView = LayoutInflater.from(this).inflate(R.layout.sortdetail_filter_popup_type2, null);
		} else {
			popupView = LayoutInflater.from(this).inflate(R.layout.sortdetail_filter_popup, null);
		}
        final RadioGroup shopTypeGroup = (RadioGroup)popupView.findViewById(R.id.sortdetail_filter_radiogroup);
        RadioButton allShopButton = (RadioButton)popupView.findViewById(R.id.sortdetail_filter_rbtn_all);
        RadioButton taobaoButton = (RadioButton)popupView.findViewById(R.id.sortdetail_filter_rbtn_taobao);
        RadioButton tmailButton = (RadioButton)popupView.findViewById(R.id.sortdetail_filter_rbtn_tmail);
        final RadioGroup priceGroup = (RadioGroup)popupView.findViewById(R.id.sortdetail_filter_price_radiogroup);
        final RadioButton allPriceButton = (RadioButton)popupView.findViewById(R.id.sortdetail_filter_price_rbtn_all);
        final RadioButton eightPriceButton = (RadioButton)popupView.findViewById(R.id.sortdetail_filter_price_rbtn_eight);
        RadioButton eighteenPriceButton = (RadioButton)popupView.findViewById(R.id.sortdetail_filter_price_rbtn_eighteen);
        final LinearLayout priceLayout = (LinearLayout)popupView.findViewById(R.id.sortdetail_filter_price_layout);
        Button confirmButton = (Button)popupView.findViewById(R.id.sortdetail_filter_confirm);
        
        final EditText lowEdit = (EditText)popupView.findViewById(R.id.sortdetail_filter_low);
        final EditText highEdit = (EditText)popupView.findViewById(R.id.sortdetail_filter_higt);
        
        // Only the saved choice is given the checked style here; the other buttons keep the style
        // their layout gives them.
        if (savedShopType == 0) {
        	allShopButton.setBackgroundResource(R.drawable.sortdetail_small_check_frame);
        	allShopButton.setTextColor(context.getResources().getColor(R.color.my_sort_orange));
        } else if (savedShopType == 1) {
        	taobaoButton.setBackgroundResource(R.drawable.sortdetail_small_check_frame);
        	taobaoButton.setTextColor(context.getResources().getColor(R.color.my_sort_orange));
        } else if (savedShopType == 2) {
        	tmailButton.setBackgroundResource(R.drawable.sortdetail_small_check_frame);
        	tmailButton.setTextColor(context.getResources().getColor(R.color.my_sort_orange));
        }
        
        if (savedPriceRange == 0) {
        	allPriceButton.setBackgroundResource(R.drawable.sortdetail_small_check_frame);
        	allPriceButton.setTextColor(context.getResources().getColor(R.color.my_sort_orange));
        } else if (savedPriceRange == 1) {
        	eightPriceButton.setBackgroundResource(R.drawable.sortdetail_small_check_frame);
        	eightPriceButton.setTextColor(context.getResources().getColor(R.color.my_sort_orange));
        } else if (savedPriceRange == 2) {
        	eighteenPriceButton.setBackgroundResource(R.drawable.sortdetail_small_check_frame);
        	eighteenPriceButton.setTextColor(context.getResources().getColor(R.color.my_sort_orange));
        } else {
        	// Any other saved range is the custom one: the price box gets the checked frame and
        	// only non-zero bounds are prefilled, so a zero bound shows as an empty box.
        	priceLayout.setBackgroundResource(R.drawable.sortdetail_small_check_frame);
        	if (lowPrice != 0) {
        		lowEdit.setText(""+lowPrice);
        	}
        	if (highPrice != 0) {
        		highEdit.setText("" + highPrice);
        	}
        }
        
        // 获得焦点的时候改变按钮样式
        lowEdit.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touching a box switches to the custom range: the preset at the old index is
				// unchecked if the group has such a child, the bounds are zeroed until confirm
				// parses the boxes, and no preset keeps the checked style. Returning false lets
				// the EditText still handle the touch and take focus.
				if (priceGroup != null && priceRangeIndex < priceGroup.getChildCount()) {
					((RadioButton)priceGroup.getChildAt(priceRangeIndex)).setChecked(false);
				}
				
				priceRangeIndex = 3;
				lowPrice = 0;
				highPrice = 0;
				updateRadioStyles(context, priceGroup, priceRangeIndex);
				priceLayout.setBackgroundResource(R.drawable.sortdetail_small_check_frame);
				
				return false;
			}
        });
        highEdit.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Same handling as the low box, so touching either box enters the custom range.
				if (priceGroup != null && priceRangeIndex < priceGroup.getChildCount()) {
					((RadioButton)priceGroup.getChildAt(priceRangeIndex)).setChecked(false);
				}
				
				priceRangeIndex = 3;
				lowPrice = 0;
				highPrice = 0;
				updateRadioStyles(context, priceGroup, priceRangeIndex);
				priceLayout.setBackgroundResource(R.drawable.sortdetail_small_check_frame);
				
				return false;
			}
        });
        
        // 其他的事件
        shopTypeGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The case is chosen by the button's label text, and a label outside these cases
				// leaves shopType unchanged; each number must match that button's position in the
				// group for updateRadioStyles to highlight it.
				RadioButton rb = (RadioButton) group.findViewById(checkedId);
				String name = rb.getText().toString();
				switch (name) {
				case "全部":
					shopType = 0;
					updateRadioStyles(context, shopTypeGroup, shopType);
					break;
				case "只看淘宝":
					shopType = 1;
					updateRadioStyles(context, shopTypeGroup, shopType);
					break;
				case "只看天猫":
					shopType = 2;
					updateRadioStyles(context, shopTypeGroup, shopType);
					break;
				}
			}
        });
        
        priceGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				RadioButton rb = (RadioButton) group.findViewById(checkedId);
				// A preset hides the keyboard, clears both boxes and sets fixed bounds: the second
				// preset gives 0 to 8, the third 8 to 18; the price box then loses its checked
				// frame.
				CommonUtils.hideSoftInput(context, lowEdit);
				String name = rb.getText().toString();
				switch (name) {
				case "全部":
					priceRangeIndex = 0;
					lowPrice = 0;
					highPrice = 0;
					lowEdit.setText("");
					highEdit.setText("");
					updateRadioStyles(context, priceGroup, priceRangeIndex);
					priceLayout.setBackgroundResource(R.drawable.sortdetail_small_frame);
					break;
				case "8元包邮":
					priceRangeIndex = 1;
					lowPrice = 0;
					highPrice = 8;
					lowEdit.setText("");
					highEdit.setText("");
					updateRadioStyles(context, priceGroup, priceRangeIndex);
					priceLayout.setBackgroundResource(R.drawable.sortdetail_small_frame);
					break;
				case "18元包邮":
					priceRangeIndex = 2;
					lowPrice = 8;
					highPrice = 18;
					lowEdit.setText("");
					highEdit.setText("");
					updateRadioStyles(context, priceGroup, priceRangeIndex);
					priceLayout.setBackgroundResource(R.drawable.sortdetail_small_frame);
					break;
				}
			}
        });
        
        if (filterPopup == null) {
        	filterPopup = new PopupWindow(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        filterPopup.setContentView(popupView);
        confirmButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// Only the custom range is validated. Both boxes empty is refused, any character
				// that is not a digit is refused, so a minus sign or decimal point fails, and an
				// empty box or a number too large for int parses to 0.
				if (priceRangeIndex == 3) {
	        		boolean numeric = true;
	        		String lowStr = lowEdit.getText().toString();
	        		String highStr = highEdit.getText().toString();
	        		String numStr = lowStr + highStr;
	        		if (numStr == null || numStr.length() == 0) {
	        			CommonUtils.showToast(context, "请输入筛选的价格范围哦");
	        			return ;
					}
	        		for (int j = 0; j < numStr.length(); j++) {
						if (!Character.isDigit(numStr.charAt(j))) {
							numeric = false;
							break;
						}
					}
	        		
	        		if (numeric) {
	        			try {
	        				lowPrice = Integer.valueOf(lowStr);
	        			} catch (Exception e) {
	        				lowPrice = 0;
						}
	        			
	        			try {
	        				highPrice = Integer.valueOf(highStr);
	        			} catch (Exception e) {
	        				highPrice = 0;
						}
	        		} else {
	        			CommonUtils.showToast(context, "请输入整数");
	        			updateSequenceState();
	        			return ;
					}
	        		
	        		// Accepted when only a low bound is set or low is not above high: 10 and empty
	        		// gives 10 to 0 and passes, empty and 50 gives 0 to 50 and passes, 20 and 10
	        		// is refused. After a refusal the popup stays open with the parsed numbers
	        		// already in the fields until confirm or cancel.
	        		if ((lowPrice > 0 && highPrice == 0) ||
	        				lowPrice <= highPrice) {
	        			// do nothing
	        		} else {
	        			CommonUtils.showToast(context, "最低价不能高于最高价哦");
	        			updateSequenceState();
	        			return ;
	        		}
				}
				
				// Set before the dismiss so the dismiss listener keeps the new values; the reload
				// runs only when allSelectedIndex points at a loaded category.
				filterApplied = true;
				if (categories != null && categories.size() > allSelectedIndex && categories.get(allSelectedIndex) != null) {
					loadGoodsPages(context, sequenceList, categories.get(allSelectedIndex).getId(), ""+shopType, lowPrice, highPrice);
				}
				
				if (filterPopup != null && filterPopup.isShowing()) {
					filterPopup.dismiss();
				}
				updateSequenceState();
			}
        	
        });
        
        // The mask and the orange filter label show only while the popup is open; the dismiss
        // listener undoes both and hides the keyboard.
        filterMask.setVisibility(View.VISIBLE);
        filterPopup.setFocusable(true);
        filterPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				CommonUtils.hideSoftInput(context, lowEdit);
				filterMask.setVisibility(View.GONE);
				filterButton.setTextColor(context.getResources().getColor(R.color.my_filter_gray));
				
				// A close without confirm puts back the values from when the popup opened, undoing
				// what the radio and box listeners wrote meanwhile.
				if (!filterApplied) {
					shopType = savedShopType;
					priceRangeIndex = savedPriceRange;
					lowPrice = savedLowPrice;
					highPrice = savedHighPrice;
				}
			}
        	
        });
        filterPopup.showAsDropDown(parent);
    	
		filterButton.setTextColor(context.getResources().getColor(R.color.my_sort_orange));
    }
    
    /**
     * Empty unless the activity was opened with the home goods params extra and parseQueryParams
     * ran.
     */
    public String[] getQueryParams() {
    	return queryParams;
    }
    
    /*
     * 解析传进来的表达式
     */
    private void parseQueryParams(String query) {
    	// Segments are matched by key prefix, and the value is the text after the first =. For
    	// cid=5&begin_price=8&end_price=18 this sets categoryId to 5, lowPrice to 8 and highPrice
    	// to 18; a price that is not an int is skipped and keeps the field's earlier value. query
    	// must not be null, which onCreate checks.
    	queryParams = query.split("&");
		if (queryParams != null && queryParams.length > 0) {
    		for (int i = 0; i < queryParams.length; i++) {
    			if (queryParams[i] != null && queryParams[i].startsWith("begin_price")) {
    				String[] keyValue = queryParams[i].split("=");
    				if (keyValue != null && keyValue.length > 1 && keyValue[1] != null && keyValue[1].length() > 0) {
    					try {
    						lowPrice = Integer.valueOf(keyValue[1]);
    					} catch (Exception e) { }
    				}
    			} else if (queryParams[i] != null && queryParams[i].startsWith("end_price")) {
    				String[] keyValue = queryParams[i].split("=");
    				if (keyValue != null && keyValue.length > 1 && keyValue[1] != null && keyValue[1].length() > 0) {
    					try {
    						highPrice = Integer.valueOf(keyValue[1]);
    					} catch (Exception e) { }
    				}
    			} else if (queryParams[i] != null && queryParams[i].startsWith("cid")) {
    				String[] keyValue = queryParams[i].split("=");
    				if (keyValue != null && keyValue.length > 1 && keyValue[1] != null && keyValue[1].length() > 0) {
    					try {
    						categoryId = keyValue[1];
    					} catch (Exception e) { }
    				}
    			}
    		}
    	}
    }
    
    /*
     * 设置Resource不随系统大小字体变化
     */
	@Override
	public Resources getResources() {
		// Runs on every call, including each getDrawable and getColor in this class, and
		// re-applies a default Configuration to the resources before returning them.
		Resources res = super.getResources();
	    Configuration config=new Configuration();
	    config.setToDefaults();
	    res.updateConfiguration(config,res.getDisplayMetrics() );
		return res;
	}
	
	/**
	 * Must run after setContentView; the sort grid's adapter wraps sequenceList, which is still
	 * empty here and is filled by initSequence on the first resume.
	 */
	private void initViews() {
		backButton = (ImageView)findViewById(R.id.sort_detail_back);
        allButton = (TextView)findViewById(R.id.sort_detail_all);
        filterButton = (TextView)findViewById(R.id.sort_detail_filter);
        titleView = (TextView)findViewById(R.id.sort_detail_title);
        sequenceGrid = (GridView)findViewById(R.id.sort_detail_sequence);
        
        viewPager = (ScrollViewPager)findViewById(R.id.sort_detail_viewpager);
        sortMask = findViewById(R.id.sort_detail_mask);
        filterMask = findViewById(R.id.sort_detail_filter_mask);
        
		sequenceAdapter = new SortAdapter(this, sequenceList);
		sequenceGrid.setAdapter(sequenceAdapter);
		sequenceGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        
        backButton.setOnClickListener(this);
        allButton.setOnClickListener(this);
        filterButton.setOnClickListener(this);
        titleView.setOnClickListener(this);
        
        // Both masks are dimmed to alpha 100 out of 255, which needs a background set on each in
        // the layout.
        sortMask.getBackground().setAlpha(100);
        filterMask.getBackground().setAlpha(100);
        
        titleView.setText(bigCategoryName);
	}
	
	private void initSequence() {
		// The arrays are parallel, name i with type i; their length sets the grid's column count
		// and the number of pages loadGoodsPages builds.
		String[] typedNames = {"默认", "销量", "价格", "最新"};
		String[] type = {"", "sales", "price_asc", "new"};
		for (int i = 0; i < typedNames.length; i++) {
			ListSortInfo.SortInfo sort = new ListSortInfo.SortInfo();
			sort.setName(typedNames[i]);
			sort.setType(type[i]);
			sequenceList.add(sort);
		}
		sequenceGrid.setNumColumns(sequenceList.size());
		sequenceGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The adapter's sort order tracks the price column. Tapping price steps it from 0
				// to 1 with price_asc, 1 to 2 with price_desc, 20 to 2 with price_asc, and any
				// other value to 1 with price_asc. Tapping another column turns 2 into 20, keeps
				// 20, sets any other value to 0, and refreshes that page with its own type.
				int sortOrder = sequenceAdapter.getSortOrder();
				
				if (position == 2) {		// 价格时
					if (sortOrder == 0) {
						sequenceAdapter.setSortOrder(1);
						goodsPageViews.get(position).refresh("price_asc", false);
					} else if (sortOrder == 1) {
						sequenceAdapter.setSortOrder(2);
						goodsPageViews.get(position).refresh("price_desc", true);
					} else if (sortOrder == 20) {
						sequenceAdapter.setSortOrder(2);
						goodsPageViews.get(position).refresh("price_asc", false);
					} else {
						sequenceAdapter.setSortOrder(1);
						goodsPageViews.get(position).refresh("price_asc", true);
					}
				} else {
					if (sortOrder == 2) {
						sequenceAdapter.setSortOrder(20);
					} else if (sortOrder != 20) {
						sequenceAdapter.setSortOrder(0);
					}
					goodsPageViews.get(position).refresh(sequenceList.get(position).getType(), false);
				}
				
				sequenceAdapter.setSelectedIndex(position);
				sequenceAdapter.notifyDataSetChanged();
				// 如果跨度过大，动画效果不要
				if (currentPage - position > 1 || position - currentPage > 1) {
					// Jumps of more than one page, such as from 0 to 3, switch without the slide
					// animation; moves to a neighbouring page still animate.
					viewPager.setCurrentItem(position, false);
				} else {
					viewPager.setCurrentItem(position);
				}
				// Also set here, not only in the pager listener, so the title tap and later
				// reloads see the new page at once.
				currentPage = position;
			}
			
		});
	}
	
	private void updateSequenceState() {
		// Called after a reload or a refused filter input. On the price page the order is set to
		// 1; elsewhere 2 becomes 20 and any value but 20 becomes 0, the same rule as tapping a
		// non-price column.
		int sortOrder = sequenceAdapter.getSortOrder();
		
		if (currentPage == 2) {					// 价格排序
			sequenceAdapter.setSortOrder(1);
		} else {
			if (sortOrder == 2) {
				sequenceAdapter.setSortOrder(20);
			} else if (sortOrder != 20){
				sequenceAdapter.setSortOrder(0);
			}
		}
		sequenceAdapter.notifyDataSetChanged();
	}
	
	// 把腾讯 SDK 的请求结果交给 Tencent 处理
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	  // Only these two request codes go to Tencent, with no listener; every result still
    	  // reaches the superclass.
    	  if (requestCode == 10103
        	      || requestCode == 10104) {
    		  Tencent.onActivityResultData(requestCode, resultCode, data, null);
    	  }
    	  super.onActivityResult(requestCode, resultCode, data);
    }
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.sort_detail_back:
				this.finish();
				break;
			case R.id.sort_detail_all:
				if (categories != null && categories.size() > 1) {
					showAllPopup(context, view, categories);
				}
				break;
			case R.id.sort_detail_filter:
				showFilterPopup(view);
				break;
			case R.id.sort_detail_title:
				// Relies on the pages having been built, since currentPage indexes goodsPageViews.
				CommonUtils.scrollToTop(goodsPageViews.get(currentPage).getListView());
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sort_detail);
		
		// The popups and listeners read this field, so it must be set before initViews and before
		// any popup opens.
		context = this;
		sequenceList = new ArrayList<ListSortInfo.SortInfo>();
		pageViews = new ArrayList<View>();
		goodsPageViews = new ArrayList<SalesListPage>();
		categories = new ArrayList<ListSortInfo.SortInfo>();
		
		// A non-empty home query string is parsed for cid and prices, with a default category id
		// when cid is missing. Otherwise the big category id extra is used, and two ids preset the
		// bounds to the filter's second and third preset values.
		String homeParams = getIntent().getStringExtra("extra_home_goods_params");
		if (homeParams != null && homeParams.length() > 0) {
			parseQueryParams(homeParams);
			if (categoryId == null || categoryId.length() == 0) {
				categoryId = "20000";
			}
		} else {
			categoryId = getIntent().getStringExtra("extra_sort_big_id");
			if ("20000".equals(categoryId)) {
				highPrice = 8;
			} else if ("30000".equals(categoryId)) {
				lowPrice = 8;
				highPrice = 18;
			}
		}
		bigCategoryName = getIntent().getStringExtra("extra_sort_big_name");
		// Both popups are created up front and reused; the show methods replace only their
		// content.
		filterPopup = new PopupWindow(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		allPopup = new PopupWindow(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		initViews();
	}
	
	@Override
	protected void onResume() {
	
		// Runs after onCreate's initViews, because initSequence needs the grid and its adapter and
		// loadGoodsPages needs the filled sequenceList; later resumes keep the existing pages.
		if (firstResume) {
			initSequence();
			loadCategories(this, categoryId);
			loadGoodsPages(this, sequenceList, categoryId+0, ""+shopType, lowPrice, highPrice);
		}
		firstResume = false;
		
		super.onResume();
	}

}
