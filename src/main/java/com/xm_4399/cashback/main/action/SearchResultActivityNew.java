/*
 * Shows search results for a keyword passed in the launching intent. The results sit in two pager
 * pages chosen by a two-item tab grid: one page is built by SearchSequenceView with the static
 * sort field and order, the other by SaleListView. onCreate binds the views and may report a
 * keyword-length step of a novice task to the server. The first onResume fills the tabs and builds
 * the pages, and confirming the filter popup rebuilds both pages with the current brand and price
 * filters. The pager, tab adapter, selected page and sort values are static fields that other
 * classes read or change through the static methods, and onDestroy resets them.
 */
package com.xm_4399.cashback.main.action;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ta.util.http.RequestParams;
import com.tencent.tauth.Tencent;
import com.xm_4399.cashback.R;
import com.xm_4399.cashback.common.ApiUrls;
import com.xm_4399.cashback.common.CommonUtils;
import com.xm_4399.cashback.common.CustomDialog;
import com.xm_4399.cashback.common.DatabaseHelper;
import com.xm_4399.cashback.common.HongbaoUrls;
import com.xm_4399.cashback.common.HttpRequestManager;
import com.xm_4399.cashback.common.SignUtil;
import com.xm_4399.cashback.common.UserPrefs;
import com.xm_4399.cashback.common.view.ScrollViewPager;
import com.xm_4399.cashback.main.CBApplication;
import com.xm_4399.cashback.main.MainActivity;
import com.xm_4399.cashback.main.adapter.SortAdapter;
import com.xm_4399.cashback.main.adapter.ViewPagerAdapter;
import com.xm_4399.cashback.main.entity.ListSortInfo;
import com.xm_4399.cashback.main.entity.NoviceTaskInfo;
import com.xm_4399.cashback.main.entity.NoviceTaskStepInfo;
import com.fenlatec.devtool.json.GsonUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 新搜索结果页
 */

public class SearchResultActivityNew extends Activity implements View.OnClickListener {

    private ImageView backButton;// 返回
    private TextView titleView;// 搜索标题
    private TextView filterView;// 筛选

    private GridView sortGrid;// 排序View
    private ArrayList<ListSortInfo.SortInfo> sortInfos;// 排序列表数据
    /**
     * Static so selectPage can reach it; set in initViews and nulled in onDestroy, which is why
     * the listeners check it for null.
     */
    private static SortAdapter sortAdapter;// 排序适配器
    /**
     * Index of the pager page shown. Tab clicks, page changes and selectPage write it, and
     * loadPages puts the pager back on it after every rebuild.
     */
    private static int selectedPage = 0;// 选中页面
    /**
     * sortField and sortOrder are passed to SearchSequenceView in loadPages. They change only
     * through the static setters and are reset to 0 in onDestroy.
     */
    private static int sortField = 0;// 排序域
    private static int sortOrder = 0;// 排序方式
    /**
     * Null before initViews and after onDestroy.
     */
    private static ScrollViewPager pager;// 搜索结果页
    /**
     * Holds the two result pages; created in onCreate, then cleared and refilled on each loadPages
     * call.
     */
    private ArrayList<View> pageViews;// 页面
    private ViewPagerAdapter pagerAdapter;// 页面适配器
    private RelativeLayout inputLayout;// 搜索框
    private Context context;
    /**
     * One popup is reused for every opening; only its content view is replaced.
     */
    private PopupWindow filterPopup;
    private String keyWord = "";// 搜索关键字
    private DatabaseHelper dbHelper;
    private UserPrefs userSession;
    /**
     * 0 means all sellers and 1 means the second radio option; loadPages sends 1 as "2" and
     * everything else as "0".
     */
    private int brandFilter = 0;
    /**
     * 0 means any price; 1 means a price range is being entered or has been applied.
     */
    private int priceFilterState = 0;
    /**
     * A bound of 0 stands for an empty field, and a high bound of 0 is accepted as no upper limit.
     */
    private int lowPrice = 0;
    private int highPrice = 0;
    /**
     * Lets onResume build the tabs and pages only once.
     */
    private boolean firstResume = true;// 是否第一次resume
    private View filterMask;// 筛选Mask
    private NoviceTaskStepInfo stepInfo;// 新手任务阶段
    /**
     * Set when the confirm button applies the filters; while it stays false, the dismiss listener
     * restores the snapshot taken at opening.
     */
    private boolean priceFilterApplied = false;// 价格筛选是否生效过

    public static int getSortField() {
        return sortField;
    }

    /**
     * Moves the tab highlight and the pager to the index together. It dereferences the static
     * adapter and pager without checks, so it works only between initViews and onDestroy of a live
     * instance.
     */
    public static void selectPage(int index) {
        sortAdapter.setSelectedIndex(index);
        sortAdapter.notifyDataSetChanged();
        pager.setCurrentItem(index);
        selectedPage = index;
    }

    /**
     * 筛选弹框
     *
     * @param mContext
     * @param view
     */
    private void showFilterPopup(final Context mContext, View view) {
        // Reset on each opening. The snapshot below is restored on dismiss unless the confirm
        // button sets this flag first.
        priceFilterApplied = false;
        // Filter state at opening, captured as finals so the dismiss listener can roll back to it.
        final int tmpBrandFilter = brandFilter;
        final int tmpPriceFilterState = priceFilterState;
        final int tmpLowPrice = lowPrice;
        final int tmpHighPrice = highPrice;
        View popupView = LayoutInflater.from(SearchResultActivityNew.this).inflate(R.layout.search_result_filter_popup, null);
        final RadioGroup radioGroup = (RadioGroup) popupView.findViewById(R.id.search_result_filter_radiogroup);
        final TextView allPriceTextView = (TextView) popupView.findViewById(R.id.search_result_filter_price_all);
        LinearLayout searchFilter = (LinearLayout) popupView.findViewById(R.id.search_result_filter_price_layout);
        Button searchBtn = (Button) popupView.findViewById(R.id.search_result_filter_confirm);
        final EditText lowPriceEditText = (EditText) popupView.findViewById(R.id.search_result_filter_low);
        final EditText highPriceEditText = (EditText) popupView.findViewById(R.id.search_result_filter_higt);
        // Marks the radio button that matches the current brand filter.
        SortDetailActivity.updateRadioStyles(context, radioGroup, brandFilter);
        // When a range is already active, bounds of 0 stay empty and the range area is highlighted
        // instead of the all-prices option.
        if(priceFilterState != 0) {
            if(lowPrice != 0) {
                lowPriceEditText.setText("" + lowPrice);
            }
            if(highPrice != 0) {
                highPriceEditText.setText("" + highPrice);
            }
            allPriceTextView.setBackgroundResource(R.drawable.sortdetail_small_frame);
            allPriceTextView.setTextColor(context.getResources().getColor(R.color.my_sort_gray));
            searchFilter.setBackgroundResource(R.drawable.sortdetail_small_check_frame);
        }
        // Touching either price field switches to range mode. Returning false leaves the touch to
        // the EditText, so it still takes focus and shows the cursor.
        lowPriceEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                priceFilterState = 1;
                allPriceTextView.setBackgroundResource(R.drawable.sortdetail_small_frame);
                allPriceTextView.setTextColor(context.getResources().getColor(R.color.my_sort_gray));
                searchFilter.setBackgroundResource(R.drawable.sortdetail_small_check_frame);
                return false;
            }
        });
        highPriceEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                priceFilterState = 1;
                allPriceTextView.setBackgroundResource(R.drawable.sortdetail_small_frame);
                allPriceTextView.setTextColor(context.getResources().getColor(R.color.my_sort_gray));
                searchFilter.setBackgroundResource(R.drawable.sortdetail_small_check_frame);
                return false;
            }
        });
        // The brand filter is chosen by the checked button's label text. A label that matches
        // neither case falls to default and leaves brandFilter unchanged.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup checkedGroup, int checkedId) {
                RadioButton radioButton = (RadioButton) checkedGroup.findViewById(checkedId);
                String label = radioButton.getText().toString();
                switch (label) {
                    case "全部":
                        brandFilter = 0;
                        SortDetailActivity.updateRadioStyles(context, radioGroup, brandFilter);
                        break;
                    case "只看天猫":
                        brandFilter = 1;
                        SortDetailActivity.updateRadioStyles(context, radioGroup, brandFilter);
                        break;
                    default:
                        break;
                }
            }
        });
        // The all-prices option clears both bounds and both fields, hides the keyboard and returns
        // to state 0.
        allPriceTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                priceFilterState = 0;
                lowPrice =0;
                highPrice =0;
                lowPriceEditText.setText("");
                highPriceEditText.setText("");
                CommonUtils.hideSoftInput(context, lowPriceEditText);
                allPriceTextView.setBackgroundResource(R.drawable.sortdetail_small_check_frame);
                allPriceTextView.setTextColor(context.getResources().getColor(R.color.my_sort_orange));
                searchFilter.setBackgroundResource(R.drawable.sortdetail_small_frame);
            }
        });
        // Creates the popup only if none exists yet; otherwise the earlier instance is reused.
        if (null == filterPopup) {
            filterPopup = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        filterPopup.setContentView(popupView);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("HandlerLeak")
            @Override
            public void onClick(View view) {
                // In range mode both fields are parsed, and one that is empty or not an integer
                // becomes 0. The range is accepted when the high bound is 0 or low <= high. For
                // example, low 50 with high empty passes as 50 and 0; low 100 with high 50 shows
                // the error toast; both empty show the prompt toast.
                if (priceFilterState == 1) {
                    String lowPriceStr = lowPriceEditText.getText().toString();
                    String highPriceStr = highPriceEditText.getText().toString();
                    String priceStr = lowPriceStr + highPriceStr;
                    if (priceStr != null && priceStr.length() != 0) {
                        try {
                            lowPrice = Integer.valueOf(lowPriceStr);
                        } catch (Exception e) {
                            lowPrice = 0;
                        }
                        try {
                            highPrice = Integer.valueOf(highPriceStr);
                        } catch (Exception e) {
                            highPrice = 0;
                        }
                        if ((lowPrice >= 0 && highPrice == 0) || lowPrice <= highPrice) {
                            // Set before dismiss so the dismiss listener keeps the new values
                            // instead of restoring the snapshot.
                            priceFilterApplied = true;
                            loadPages(mContext, keyWord);
                            if (null != filterPopup && filterPopup.isShowing()) {
                                filterPopup.dismiss();
                            }
                        } else {
                            CommonUtils.showToast(mContext, "最低价不能高于最高价哦");
                        }
                    } else {
                        CommonUtils.showToast(mContext, "请输入筛选的价格范围哦");
                    }
                } else {
                    // Any-price mode needs no validation; only the brand filter may have changed.
                    priceFilterApplied = true;
                    loadPages(mContext, keyWord);
                    if (null != filterPopup && filterPopup.isShowing()) {
                        filterPopup.dismiss();
                    }
                }
            }
        });
        // Focusable so the price fields can take keyboard input. The background drawable lets a
        // touch outside close the popup.
        filterPopup.setFocusable(true);
        filterPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Dims the screen behind the popup; onDismiss hides the mask again.
        filterMask.setVisibility(View.VISIBLE);
        filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                filterMask.setVisibility(View.GONE);
                filterView.setTextColor(context.getResources().getColor(R.color.my_filter_gray));
                // Closing without confirming, for example by touching outside, rolls all four
                // filter values back to the snapshot.
                if (!priceFilterApplied) {
                    brandFilter = tmpBrandFilter;
                    priceFilterState = tmpPriceFilterState;
                    lowPrice = tmpLowPrice;
                    highPrice = tmpHighPrice;
                }
                CommonUtils.hideSoftInput(mContext, lowPriceEditText);
            }
        });
        filterPopup.showAsDropDown(view);
        // The filter label stays orange while the popup is open and turns gray in onDismiss.
        filterView.setTextColor(context.getResources().getColor(R.color.my_sort_orange));
    }

    /**
     * 加载搜索结果页面
     *
     * @param mContext
     * @param keyword  搜索关键词
     */
    private void loadPages(final Context mContext, final String keyword) {
        // Both pages are rebuilt from scratch on each call, so the old page views are dropped for
        // new ones.
        if (pageViews != null && pageViews.size() > 0) {
            pageViews.clear();
        }
        // Page building runs as a later message on the main thread's queue, after the current
        // onResume or click handler returns. pageViews must already exist, because add is called
        // on it directly.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                // Brand mapping: 1 becomes 2 in the request value and any other value becomes 0.
                // For example, picking the second radio option passes "2" to both page builders.
                int brandFilterTmp = 0;
                if(brandFilter == 1) {
                    brandFilterTmp = brandFilter + 1;
                } else {
                    brandFilterTmp = 0;
                }
                // Page 0 also gets the static sort field and order; both pages share the keyword
                // and price bounds.
                View ownResultsView = new SearchSequenceView(mContext).createView(keyword, 0, "" + brandFilterTmp, lowPrice,
                        highPrice, sortField, sortOrder);
                pageViews.add(ownResultsView);
                View taobaoResultsView = new SaleListView(mContext, keyword, 1, "", "" + brandFilterTmp, lowPrice, highPrice).createView(0);
                pageViews.add(taobaoResultsView);
                // A new adapter replaces the old one so the pager shows the rebuilt views.
                pagerAdapter = new ViewPagerAdapter(pageViews);
                if (null != pager) {
                    pager.setAdapter(pagerAdapter);
                    // Swiping is off, so pages change only through the tab grid or selectPage. An
                    // offscreen limit of 2 keeps both pages alive.
                    pager.setCanScroll(false);
                    pager.setOffscreenPageLimit(2);
                    // Keeps selectedPage and the tab highlight in step with the page the pager
                    // lands on.
                    pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageSelected(int position) {
                            if (null != pager) {
                                selectedPage = pager.getCurrentItem();
                            }
                            if (null != sortAdapter) {
                                sortAdapter.setSelectedIndex(selectedPage);
                                sortAdapter.notifyDataSetChanged();
                            }
                        }

                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });
                    // Swaps ViewPager's private mScroller by reflection for a
                    // FixedDurationScroller with an accelerating curve, so tab switches animate in
                    // 240 ms. Any failure is ignored and the default scroller stays.
                    try {
                        Field mScroller = ViewPager.class.getDeclaredField("mScroller");
                        mScroller.setAccessible(true);
                        CommonUtils.FixedDurationScroller scroller = new CommonUtils.FixedDurationScroller(pager.getContext(),
                                new AccelerateInterpolator());
                        mScroller.set(pager, scroller);
                        scroller.setDuration(240);
                    } catch (Exception e) {
                    }
                    // Restores the tab shown before the rebuild, for example page 1 after applying
                    // a filter while on the second tab.
                    pager.setCurrentItem(selectedPage);
                }
            }
        });
    }

    public static int getSortOrder() {
        return sortOrder;
    }

    /**
     * The sort tab the own-results pages open on; SaleListView loads at once only on that tab.
     */
    public static int getSelectedPage() {
        // Returns sortField, the same value that getSortField gives.
        return sortField;
    }

    /**
     * The page of the other list types that loads at once (always 0 here, so the Taobao page
     * loads without waiting for a tab switch).
     */
    public static int getSelectedOwnPage() {
        // Returns sortOrder, the same value that getSortOrder gives.
        return sortOrder;
    }

    /**
     * Takes effect on the next page build; the setter itself does not reload the pages.
     */
    public static void setSortField(int sf) {
        sortField = sf;
    }

    public static void setSortOrder(int so) {
        sortOrder = so;
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.search_result_new_back);
        titleView = (TextView) findViewById(R.id.search_result_new_title);
        filterView = (TextView) findViewById(R.id.search_result_new_filter);
        sortGrid = (GridView) findViewById(R.id.search_result_new_grid);
        pager = (ScrollViewPager) findViewById(R.id.search_result_new_viewpager);
        inputLayout = (RelativeLayout) findViewById(R.id.search_result_new_input_layout);
        filterMask = findViewById(R.id.search_result_new_filter_mask);
        titleView.setText(keyWord);
        // An alpha of 100 out of 255 makes the mask's background semi-transparent.
        filterMask.getBackground().setAlpha(100);
        // sortInfos is still empty here; initSortGrid fills it on the first onResume.
        sortAdapter = new SortAdapter(this, sortInfos);
        sortGrid.setAdapter(sortAdapter);
        // A transparent selector hides the grid's default press highlight; the adapter's selected
        // index shows the active tab instead.
        sortGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        backButton.setOnClickListener(this);
        inputLayout.setOnClickListener(this);
        filterView.setOnClickListener(this);
    }

    /**
     * 新手任务：关键词字数在20到30之间时完成任务，
     * 提示去开红包
     */
    private void checkNoviceTask() {
        // The current user's step is read from the local database. With no row the step stays 0
        // and nothing is sent.
        final String currentUserId = userSession.getBindUserId();
        List<NoviceTaskStepInfo> stepList = dbHelper.query(NoviceTaskStepInfo.class, true, "userId = " + currentUserId, "", "", "", "");
        int currentStep = 0;
        if (null != stepList && stepList.size() > 0) {
            stepInfo = stepList.get(0);
            currentStep = stepInfo.getStep();
        }
        // Only step 2 is handled. stepInfo is always loaded whenever currentStep can be 2, and the
        // success callback relies on that.
        if (currentStep == 2) {
            int wordNum = CommonUtils.countChineseChars(keyWord);
            // The keyword must have 20 to 30 Chinese characters inclusive: 25 proceeds, while 19
            // or 31 return here.
            if(wordNum <= 19 || wordNum >= 31) {
                return;
            }
            RequestParams params = CommonUtils.buildRequestParams(context, false);
            // tokenPart stays empty when no token is bound, so the signed text then skips the
            // token pair.
            String tokenPart = "";
            String token = userSession.getBindUserToken();
            if (null != token && token.length() > 0) {
                params.put("token", token);
                tokenPart += "token=" + token;
            }
            String time = CommonUtils.getTimestampSeconds();
            params.put("time", time);
            // The signed text joins key=value pairs in alphabetical key order with no separators:
            // device_id, time, token, then ver. The time and token must be the same values put
            // into params.
            String sign = SignUtil.buildSign("device_id=" + MainActivity.deviceId + "time=" + time + tokenPart + "ver="
                    + MainActivity.deviceKey);
            params.put("sign", sign);
            HttpRequestManager.getInstance(this).post(ApiUrls.getApiUrl("new_hand_task"), params, new
                    HttpRequestManager.ResponseCallback() {
                        @Override
                        public void onSuccess(int code, String content) {
                            // Replies that arrive after the screen has started finishing are
                            // ignored.
                            if (SearchResultActivityNew.this.isFinishing()) {
                                return;
                            }
                            if (null == content || 0 == content.length()) {
                                return;
                            }
                            NoviceTaskInfo noviceTaskInfo = GsonUtils.fromJson(NoviceTaskInfo.class, content);
                            if (null == noviceTaskInfo) {
                                return;
                            }
                            String resultCode = noviceTaskInfo.getCode();
                            final String message = noviceTaskInfo.getMessage();
                            // On code "200" the step moves to 3 with start time 0 and is stored,
                            // so a later search sends nothing.
                            if ("200".equals(resultCode)) {
                                stepInfo.setStep(3);
                                stepInfo.setStartTime(0L);
                                dbHelper.update(stepInfo, "userId = " + currentUserId);
                                // The completion dialog appears one second after the response,
                                // unless the screen has been closed by then.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (SearchResultActivityNew.this.isFinishing()) {
                                            return;
                                        }
                                        // The server message is preferred; the built-in text is
                                        // used when the message is null or empty.
                                        String msg = "";
                                        if (null != message && message.length() > 0) {
                                            msg = message;
                                        } else {
                                            msg = "打开集分宝红包,即可领取10枚集分宝哦";
                                        }
                                        final CustomDialog dialog = new CustomDialog(context);
                                        dialog.showDialog("新手任务已完成", "去开红包", "取消", 4);
                                        dialog.setSmallMsg(msg, 14);
                                        // Confirm closes the dialog and opens LotteryActivity with
                                        // the red-packet URL as an extra.
                                        dialog.setConfirmClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                                Intent intent = new Intent(context, LotteryActivity.class);
                                                intent.putExtra("_extra_html_url", HongbaoUrls.hongbaoUrl);
                                                startActivity(intent);
                                            }
                                        });
                                        dialog.setCanceledOnTouchOutside(false);
                                    }
                                }, 1000);
                            }
                        }

                        // A failure leaves the stored step at 2, so a later qualifying search
                        // tries again.
                        @Override
                        public void onFailure(Throwable error, String content) {

                        }
                    });
        }
    }

    /**
     * 初始化排序按钮
     */
    private void initSortGrid() {
        // Two fixed tabs: index 0 for the own results and 1 for the other list, matching the page
        // order built in loadPages.
        ListSortInfo.SortInfo ownResultsTab = new ListSortInfo.SortInfo();
        ownResultsTab.setName("小8结果");
        ListSortInfo.SortInfo taobaoResultsTab = new ListSortInfo.SortInfo();
        taobaoResultsTab.setName("淘宝结果");
        sortInfos.add(ownResultsTab);
        sortInfos.add(taobaoResultsTab);
        // One column per tab keeps them in a single row.
        sortGrid.setNumColumns(sortInfos.size());
        // A tab click updates the highlight, the pager and selectedPage together, as selectPage
        // does, but with null checks.
        sortGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (null != sortAdapter) {
                    sortAdapter.setSelectedIndex(position);
                    sortAdapter.notifyDataSetChanged();
                }
                if (null != pager) {
                    pager.setCurrentItem(position);
                }
                selectedPage = position;
            }
        });
    }

    @Override
    public Resources getResources() {
        // Each call resets the configuration to defaults before returning, so resources ignore
        // settings such as a changed system font scale.
        Resources res = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        res.updateConfiguration(configuration, res.getDisplayMetrics());
        return res;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ、QQ空间分享的请求码
        if (requestCode == 10103 || requestCode == 10104) {
            // Hands the result to the Tencent SDK with no listener attached.
            Tencent.onActivityResultData(requestCode, resultCode, data, null);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_result_new_back:
                finish();
                break;
            case R.id.search_result_new_filter:
                showFilterPopup(context, v);
                break;
            // Tapping the search box returns the current keyword as extra "keyWord" with RESULT_OK
            // and closes this screen.
            case R.id.search_result_new_input_layout:
                Intent intent = new Intent();
                intent.putExtra("keyWord", keyWord);
                setResult(RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result_new);
        // Must be set before showFilterPopup and checkNoviceTask run, since both use it.
        context = this;
        userSession = UserPrefs.getInstance(this);
        dbHelper = ((CBApplication) getApplication()).getDataCache();
        sortInfos = new ArrayList<>();
        pageViews = new ArrayList<>();
        // The keyword comes from extra "extra_sort_small_name" and becomes the title.
        keyWord = getIntent().getStringExtra("extra_sort_small_name");
        filterPopup = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        initViews();
        // Runs after initViews so the title and grid exist; its network reply arrives later.
        checkNoviceTask();
    }

    @Override
    protected void onDestroy() {
        // Static fields outlive the instance, so they are reset here. A new screen then starts on
        // tab 0 with sort values 0, and selectPage no longer reaches this screen's views.
        pager = null;
        sortAdapter = null;
        selectedPage = 0;
        sortField = 0;
        sortOrder = 0;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Tabs and pages are built on the first resume only; returning from another screen keeps
        // the existing pages and tab.
        if (firstResume) {
            initSortGrid();
            loadPages(context, keyWord);
        }
        firstResume = false;
        super.onResume();
    }

}
