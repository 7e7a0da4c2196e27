/*
 * Shows a list of activities fetched from the server and opens a row's link when it is tapped.
 * BaseTitleActivity takes the layout from getContentLayoutId and then calls initViews, which binds
 * the adapter to the activities list and starts loadActivities. The request callback fills that
 * same list in place and notifies the adapter. A tap either routes the link through DeepLinkRouter
 * or first sends the user to TaoAuthorizeActivity with the link.
 */
package com.xm_4399.cashback.main.action;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenlatec.devtool.json.GsonUtils;
import com.ta.util.http.RequestParams;
import com.xm_4399.cashback.R;
import com.xm_4399.cashback.common.ApiUrls;
import com.xm_4399.cashback.common.BaseTitleActivity;
import com.xm_4399.cashback.common.CommonUtils;
import com.xm_4399.cashback.common.DeepLinkRouter;
import com.xm_4399.cashback.common.HttpRequestManager;
import com.xm_4399.cashback.common.UserPrefs;
import com.xm_4399.cashback.main.adapter.ActivitiesAdapter;
import com.xm_4399.cashback.main.entity.ListActivitiesInfo;
import com.xm_4399.cashback.main.entity.ListActivitiesInfo.ActivitiesInfo;
import com.xm_4399.cashback.mine.login.TaoAuthorizeActivity;

import java.util.ArrayList;

/**
 * 赚集分宝: the list of activities from the server action "activities"; a row opens its link.
 */
public class EarnJifenActivity extends BaseTitleActivity {
	private ListView listView;
	private View loadingLayout;
	/**
	 * Owned here and shared with the adapter, so it is changed only in place, followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<ActivitiesInfo> activities = new ArrayList<ActivitiesInfo>();
	private ActivitiesAdapter adapter;

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_earnjifen;
	}

	@Override
	protected void initViews() {
		setPageTitle("赚集分宝");
		listView = (ListView) findViewById(R.id.earnjifen_list);
		loadingLayout = findViewById(R.id.earnjifen_loading);
		adapter = new ActivitiesAdapter(this, activities);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ActivitiesInfo item = activities.get(position);
				String link = item.getClick_url();
				// Rows without a link, such as the no-data placeholder whose link is never set
				// here, do nothing when tapped.
				if (link == null || link.length() == 0) {
					return;
				}
				// A row marked need_login "1" goes through the login first, which then opens the
				// link.
				if ("1".equals(item.getNeed_login())
						&& !CommonUtils.isAccountBound(UserPrefs.getInstance(EarnJifenActivity.this))) {
					// The link travels as an extra, so the login screen can open it once
					// authorisation is done.
					Intent intent = new Intent(EarnJifenActivity.this, TaoAuthorizeActivity.class);
					intent.putExtra("extra_login_byby_uri", link);
					startActivity(intent);
					return;
				}
				DeepLinkRouter.handleUri(EarnJifenActivity.this, link, item.getTitle());
			}
		});
		loadActivities();
	}

	private void loadActivities() {
		loadingLayout.setVisibility(View.VISIBLE);
		RequestParams params = CommonUtils.buildRequestParams(this, true);
		HttpRequestManager.getInstance(this).post(ApiUrls.getApiUrl("activities"), params,
				new HttpRequestManager.ResponseCallback() {

					@Override
					public void onSuccess(int statusCode, String response) {
						// The reply can arrive after the activity has started finishing, so its
						// views are left alone then.
						if (isFinishing()) {
							return;
						}
						loadingLayout.setVisibility(View.GONE);
						// Clearing before filling makes a reload replace the rows instead of
						// appending to them.
						activities.clear();
						ListActivitiesInfo info = GsonUtils.fromJson(ListActivitiesInfo.class, response);
						if (info != null && info.getData() != null) {
							activities.addAll(info.getData());
						}
						// An empty list shows the adapter's "no data" row.
						if (activities.size() == 0) {
							ActivitiesInfo empty = new ActivitiesInfo();
							// This placeholder is the only row in the list, and it carries the
							// marker icon value and the no-data text.
							empty.setIcon_url("nodata_icon_url");
							empty.setDescription(getString(R.string.h6_earnjifen_no_data));
							activities.add(empty);
						}
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(Throwable error, String content) {
						if (isFinishing()) {
							return;
						}
						// A failure keeps whatever rows were already listed and only reports the
						// error in a toast.
						loadingLayout.setVisibility(View.GONE);
						CommonUtils.showToast(EarnJifenActivity.this, getString(R.string.net_connect_failed));
					}
				});
	}
}
