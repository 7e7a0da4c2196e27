/*
 * Adds a header row to a ListView that shows notice strings in an inner ListView and, when there
 * are any, scrolls through them one row per step. The adapter holds arrNotices, so reSetData
 * refreshes in place. setNoticePlay posts the first Handler message 100 from a background thread.
 */
package com.xm_4399.cashback.reward.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.xm_4399.cashback.R;
import com.xm_4399.cashback.common.CommonUtils;
import com.xm_4399.cashback.main.adapter.ShakeNoticeAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 顶部的信息的view
 */
public class HeaderNoticeView extends HeaderViewInterface<List<String>> {
	private Context mContext;

	private RelativeLayout parentLayout;
	private ShakeNoticeAdapter noticeAdapter;
	private ListView noticeList;
	/**
	 * Shared with ShakeNoticeAdapter, so it must be changed in place, never replaced.
	 */
	private ArrayList<String> arrNotices = new ArrayList<String>();
	private int sdkVersion = 0;

	public HeaderNoticeView(Activity activity) {
		super(activity);
		mContext = activity;
		sdkVersion = CommonUtils.getSdkVersion();
	}

	private void dealWithTheView(View view) {
		parentLayout = (RelativeLayout) view
				.findViewById(R.id.shake_notice_layout);
		noticeList = (ListView) view.findViewById(R.id.reward_notice_list);

		noticeAdapter = new ShakeNoticeAdapter(mContext, arrNotices);
		noticeList.setAdapter(noticeAdapter);

		// Visibility and the scroll loop are decided once, here. reSetData later fills the list
		// but neither shows the layout nor starts the loop.
		if (arrNotices != null && arrNotices.size() > 0) {
			parentLayout.setVisibility(View.VISIBLE);
			setNoticePlay();
		} else {
			parentLayout.setVisibility(View.GONE);
		}
	}

	@Override
	protected void getView(List<String> item, ListView listView) {

		View parentView = mInflate.inflate(R.layout.header_notice_layout,
				listView, false);

		if (item != null && item.size() > 0) {
			arrNotices.addAll(item);
		}

		dealWithTheView(parentView);
		// 添加headerView
		listView.addHeaderView(parentView);
	}
	
	/**
	 * Null or empty input keeps the old notices. Otherwise it replaces them and refreshes the
	 * adapter once getView has built it.
	 */
	public void reSetData(List<String> item){
		if (item != null && item.size() > 0) {
			if(arrNotices.size() > 0){
				arrNotices.clear();
			}
			arrNotices.addAll(item);
			if(noticeAdapter != null){
				noticeAdapter.notifyDataSetChanged();
			}
		}
	}

	private int noticePlayPos = 0;
	@SuppressLint("HandlerLeak")
	private Handler noticeHandler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			if (msg != null) {
				// Message 100 moves the list on by one row. Every pass schedules the next, so the
				// loop runs itself until the activity is destroyed.
				if (msg.what == 100 && !((Activity) mContext).isDestroyed()) {
					noticePlayPos += 1;
					if (arrNotices != null && arrNotices.size() > 1) {
						// Wraps to 0 when it reaches the count; with 3 notices the steps go 1, 2,
						// then 3 becomes 0.
						if (noticePlayPos > arrNotices.size()
								|| noticePlayPos == arrNotices.size()) {
							noticePlayPos = 0;

							if (arrNotices.size() > 1) {
								noticeList.setSelection(1);
							}
						}

						// smoothScrollToPositionFromTop needs API 11, so older devices jump
						// straight to the row instead.
						if (sdkVersion > Build.VERSION_CODES.GINGERBREAD_MR1) {
							noticeList.post(new Runnable() {
								@Override
								public void run() {
									noticeList.smoothScrollToPositionFromTop(
											noticePlayPos, 0, 300);

									new Thread(new Runnable() {
										@Override
										public void run() {
											try {
												Thread.sleep(300);
												((Activity) mContext)
														.runOnUiThread(new Runnable() {
															@Override
															public void run() {
																// After reaching the last row it jumps back to row
																// 0. With 3 notices, reaching 2 resets to 0, so the
																// next step goes to 1.
																if (noticePlayPos > (arrNotices
																		.size() - 1)
																		|| noticePlayPos == (arrNotices
																				.size() - 1)) {
																	noticeList.setSelection(0);
																	noticePlayPos = 0;
																}
																// The next step fires 3300 ms later. Added to the
																// 300 ms sleep, steps here are about 3.6 s apart,
																// against 3 s on the older branch.
																noticeHandler
																		.sendEmptyMessageDelayed(
																				100,
																				3000 + 300);
															}
														});
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
										}
									}).start();
								}
							});
						} else {
							noticeList.setSelection(noticePlayPos);
							noticeHandler.sendEmptyMessageDelayed(100, 3000);
						}
					}
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Posts only the first message, after 3 s, and only if the app is in the foreground when the
	 * thread runs.
	 */
	private void setNoticePlay() {
		// 开启滚动线程
		new Thread() {
			public void run() {
				if (mContext != null
						&& CommonUtils.isAppInForeground(mContext)) {
					noticeHandler.sendEmptyMessageDelayed(100, 3000);
				}
			}
		}.start();
	}
}
