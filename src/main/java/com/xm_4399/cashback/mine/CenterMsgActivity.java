/*
 * Shows the user's messages page by page in a pull-to-refresh list, and keeps a database copy of
 * the first page as a fallback. initViews builds the adapter over the shared messages list and
 * loads page 1. Pulling down reloads page 1, load-more requests the current page field, and the
 * loading flag allows only one request at a time. A successful page-1 response replaces the list
 * and rewrites the cache, while later pages append. A code-333 response opens
 * TaoAuthorizeActivity, and its RESULT_OK return reloads page 1.
 */
package com.xm_4399.cashback.mine;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ta.util.http.RequestParams;
import com.xm_4399.cashback.R;
import com.xm_4399.cashback.common.BaseTitleActivity;
import com.xm_4399.cashback.common.CommonUtils;
import com.xm_4399.cashback.common.DatabaseHelper;
import com.xm_4399.cashback.common.ApkDownloadTask;
import com.xm_4399.cashback.common.HttpRequestManager;
import com.xm_4399.cashback.common.UserPrefs;
import com.xm_4399.cashback.common.ApiUrls;
import com.xm_4399.cashback.common.SignUtil;
import com.xm_4399.cashback.main.CBApplication;
import com.xm_4399.cashback.main.MainActivity;
import com.xm_4399.cashback.main.SalesListPage;
import com.xm_4399.cashback.mine.adapter.CenterMsgAdapter;
import com.xm_4399.cashback.mine.entity.ListCenterMsgInfo;
import com.xm_4399.cashback.mine.entity.ListCenterMsgInfo.CenterMsgInfo;
import com.xm_4399.cashback.mine.entity.ReLoginInfo;
import com.xm_4399.cashback.mine.login.TaoAuthorizeActivity;
import com.fenlatec.devtool.json.GsonUtils;
import com.fenlatec.devtool.widget.view.PullRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心
 */
public class CenterMsgActivity extends BaseTitleActivity implements View.OnClickListener {
	private Context context;
	private UserPrefs prefs;
	private DatabaseHelper dbManager;
	private PullRefreshListView listView;
	private LinearLayout loadingLayout, failedLayout;
	private Button reloadButton;
	private TextView noDataView;
	/**
	 * Next page to request. It is set to the requested number on success and advanced by one when
	 * that page had items, so after page 1 returns items it holds 2.
	 */
	private int page = 1;
	/**
	 * The adapter was given this same list, so changes appear after notifyDataSetChanged.
	 */
	private ArrayList<CenterMsgInfo> messages;
	private boolean loading = false; // 防止同时发起多个加载动作
	private CenterMsgAdapter adapter;
	/**
	 * Set on the first pull-down and not cleared here; it is passed to CommonUtils.finishRefresh
	 * after each success.
	 */
	private boolean refreshing = false; // 是否触发过下拉刷新
	private NotificationManager notificationManager;
	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_center_msg;
	}

	@Override
	protected void initViews() {
		context = CenterMsgActivity.this;
		prefs = UserPrefs.getInstance(context);
		dbManager = ((CBApplication) CenterMsgActivity.this.getApplication()).getDataCache();
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		setPageTitle("消息中心");
		setTitleClickListener(CenterMsgActivity.this);
		messages = new ArrayList<CenterMsgInfo>();
		listView = (PullRefreshListView) findViewById(R.id.centermsg_listview);
		loadingLayout = (LinearLayout) findViewById(R.id.centermsg_loading_layout);
		failedLayout = (LinearLayout) findViewById(R.id.centermsg_connect_net_failed);
		reloadButton = (Button) findViewById(R.id.connect_net_failed_reload);
		noDataView = (TextView) findViewById(R.id.centermsg_nodata);
		adapter = new CenterMsgAdapter(CenterMsgActivity.this, messages);
		reloadButton.setOnClickListener(CenterMsgActivity.this);
		initList();
		loadMessages(page);
	}

	private void initList() {
		listView.setHeaderArrowImgStyle(R.drawable.pulltorefresh_down_arrow);
		listView.setRefreshBackground(R.drawable.refresh_header_type_1);
		listView.setAdapter(adapter);
		SalesListPage.attachLoadMore(listView);
		listView.setXListViewListener(new PullRefreshListView.XListViewListener() {
			@Override
			public void onRefresh() {
				refreshing = true;
				loadMessages(1);
			}

			@Override
			public void onLoadMore() {
				loadMessages(page);
			}
		});
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}
	/**
	 * 没有更多数据时的处理
	 */
	private void showEndOfList(int pageNo, boolean fetchedNull) {
		// The first page has nothing to page through, so load-more is turned off; later pages keep
		// it and show the end-of-list hint instead.
		if (pageNo == 1) {
			listView.setPullLoadEnable(false);
		} else {
			listView.showNoMoreHint("\u6682\u65e0\u66f4\u591a\u6570\u636e", null);
		}
	}

	private void loadMessages(final int pageNo) {
		// A pull or load-more that comes while a request is in flight is dropped. Both callbacks
		// clear the flag when the screen is still open.
		if (loading) {
			return;
		}
		loading = true;
		RequestParams params = CommonUtils.buildRequestParams(context, false);
		String token = prefs.getBindUserToken();
		String tokenStr = "";
		if (token != null && token.length() > 0) {
			params.put("token", token);
			tokenStr = "token=" + token;
		}
		params.put("page", "" + pageNo);
		String currTime = CommonUtils.getTimestampSeconds();
		params.put("time", currTime);
		// Alphabetical key=value pairs without separators, the same scheme as the other signed
		// requests; the token pair appears only when a token is stored.
		String toCode = "device_id=" + MainActivity.deviceId + "page=" + pageNo
				+ "time=" + currTime + tokenStr + "ver=" + MainActivity.deviceKey;
		params.put("sign", SignUtil.buildSign(toCode));
		HttpRequestManager.getInstance(context).post(ApiUrls.getApiUrl("message"), params, new HttpRequestManager.ResponseCallback() {
			@Override
			public void onSuccess(int statusCode, String response) {
				if (context == null || ((Activity)context).isFinishing()) {
					return;
				}
				page = pageNo;
				loading = false;
				loadingLayout.setVisibility(View.GONE);
				// Re-enabled on every response; the branches below turn it off again when the end
				// of the list is reached.
				listView.setPullLoadEnable(true);
				adapter.setSelectedPosition(-1);
				// Checked in order: raw text mentioning invalid device_id, then text starting with
				// code 333 for re-login, then a normal list body.
				if (response != null && response.contains("invalid device_id")) {
					CommonUtils.showToast(context, context.getResources().getString(R.string.invalid_device_id));
				} else if (response != null && response.startsWith("{\"code\":333")) {
					Intent intent;
					ReLoginInfo reLoginInfo = GsonUtils.fromJson(ReLoginInfo.class, response);
					if (reLoginInfo != null) {
						intent = new Intent(context, TaoAuthorizeActivity.class);
						String message = reLoginInfo.getMessage();
						if (message != null && message.length() > 0) {
							intent.putExtra("extra_login_prompt", message);
						}
						intent.putExtra("extra_login_callback_type", 44);
						// Request code 1009 ties the result to onActivityResult, which reloads
						// page 1 after RESULT_OK.
						startActivityForResult(intent, 1009);
					}
				} else if (response != null && response.length() > 0) {
					ListCenterMsgInfo data = GsonUtils.fromJson(ListCenterMsgInfo.class, response);
					if (data != null) {
						// Page 1 replaces the list instead of appending, so a refresh does not
						// duplicate rows.
						if (pageNo == 1 && messages != null && messages.size() > 0) {
							messages.clear();
						}
						if (data.getResult() != null && data.getResult().size() > 0) {
							// A page with fewer than 10 items is treated as the last one; for
							// example, 7 items turn load-more off, though page still advances.
							if (data.getResult().size() < 10) {
								listView.setPullLoadEnable(false);
							}
							messages.addAll(data.getResult());
							page++;
							// Clears all of the app's notifications once messages arrive; this is
							// skipped while ApkDownloadTask.downloading is set.
							if (notificationManager != null && !ApkDownloadTask.downloading) {
								notificationManager.cancelAll();
							}
						} else {
							showEndOfList(pageNo, true);
						}
					} else {
						showEndOfList(pageNo, true);
					}
					// Reset for any non-empty, non-special response, even one that held no items.
					UserPrefs.getInstance(context).setCenterMsgNum("0");
				} else {
					showEndOfList(pageNo, true);
				}
				CommonUtils.finishRefresh(page, listView, refreshing);
				// An empty result on page 1 shows the no-data text; otherwise the list is
				// refreshed.
				if (pageNo == 1 && (messages == null || messages.size() == 0)) {
					failedLayout.setVisibility(View.GONE);
					noDataView.setVisibility(View.VISIBLE);
				} else {
					if (pageNo == 1) {
						// Only the first page is cached: the empty condition deletes all stored
						// rows, then each current item is inserted.
						dbManager.delete(CenterMsgInfo.class, "");
						for (int j = 0; j < messages.size(); j++) {
							dbManager.insert(messages.get(j));
						}
					}
					failedLayout.setVisibility(View.GONE);
					noDataView.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				if (context != null && !((Activity)context).isFinishing()) {
					loading = false;
					loadingLayout.setVisibility(View.GONE);
					listView.stopRefresh();
					listView.stopLoadMore();
					// Cached rows are used only when page 1 fails with nothing on screen. Without
					// cached rows the failed layout appears; later pages just get a toast.
					if (pageNo == 1 && (messages == null || messages.size() == 0)) {
						List<CenterMsgInfo> cacheMessages = dbManager.query(CenterMsgInfo.class, true, "", "", "", "", "");
						if (cacheMessages != null && cacheMessages.size() > 0) {
							failedLayout.setVisibility(View.GONE);
							noDataView.setVisibility(View.GONE);
							messages.addAll(cacheMessages);
							adapter.notifyDataSetChanged();
						} else {
							noDataView.setVisibility(View.GONE);
							failedLayout.setVisibility(View.VISIBLE);
						}
					} else {
						noDataView.setVisibility(View.GONE);
						failedLayout.setVisibility(View.GONE);
						CommonUtils.showToast(context,
								getResources().getString(R.string.net_connect_failed));
					}
					// After a failed first page load-more stays off, so the user cannot page past
					// data that never loaded.
					if (pageNo == 1) {
						showEndOfList(pageNo, false);
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nav_title:
			CommonUtils.scrollToTop(listView);
			break;
		case R.id.connect_net_failed_reload:
			if (failedLayout != null) {
				failedLayout.setVisibility(View.GONE);
			}
			if (loadingLayout != null) {
				loadingLayout.setVisibility(View.VISIBLE);
			}
			loadMessages(1);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from the re-login screen started in onSuccess triggers a
		// reload.
		if (requestCode == 1009
				&& resultCode == RESULT_OK) {
			if (failedLayout != null) {
				failedLayout.setVisibility(View.GONE);
			}
			if (loadingLayout != null) {
				loadingLayout.setVisibility(View.VISIBLE);
			}
			loadMessages(1);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
