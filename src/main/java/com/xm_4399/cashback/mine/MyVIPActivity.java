/*
 * Shows the user's VIP level page: a growth progress bar with five level rings, privilege and
 * level-condition tables, the user's name or avatar, and a rotating notice strip. initViews binds
 * the views and adapters, then fills the page from the level and growth cached in UserPrefs.
 * onResume and each pull-to-refresh call requestVipInfo, which posts a signed request and, on code
 * "200", updates highlights, icon, progress, prompt and the cached growth, showing the change for
 * one second. Notices are taken from the first response that has any; with more than one, the
 * first is appended again at the end and noticeHandler advances the list on message 100, looping
 * from that copy back to index 0. The thresholds 180, 1800, 18000 and 38000 appear in
 * updateProgress, showGrowthPrompt and the condition table and must be changed together.
 */
package com.xm_4399.cashback.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ta.util.http.RequestParams;
import com.xm_4399.cashback.R;
import com.xm_4399.cashback.common.ApiUrls;
import com.xm_4399.cashback.common.BaseTitleActivity;
import com.xm_4399.cashback.common.CommonUtils;
import com.xm_4399.cashback.common.DeepLinkRouter;
import com.xm_4399.cashback.common.HttpRequestManager;
import com.xm_4399.cashback.common.ImageLoaderHelper;
import com.xm_4399.cashback.common.SignUtil;
import com.xm_4399.cashback.common.UserPrefs;
import com.xm_4399.cashback.main.MainActivity;
import com.xm_4399.cashback.mine.adapter.MyVipAdapter;
import com.xm_4399.cashback.mine.adapter.ShakeNoticeAdapter;
import com.xm_4399.cashback.mine.entity.MyVipInfo;
import com.fenlatec.devtool.json.GsonUtils;

import java.util.ArrayList;

/**
 * Supplies the layout id and initViews to BaseTitleActivity, and handles clicks on the notice
 * strip, the growth-record link and the title bar.
 */
public class MyVIPActivity extends BaseTitleActivity implements View.OnClickListener {
	/**
	 * Set to this activity in initViews; the network callbacks and startNoticeScroll check it for
	 * null before touching the UI.
	 */
	private Context context;
	private UserPrefs userPrefs;
	private ImageLoaderHelper headLoader;
	// UI组件
	private PullToRefreshScrollView refreshLayout;
	/**
	 * Runs 0 to 100 as computed by updateProgress, where each of the four level bands fills 25
	 * points.
	 */
	private ProgressBar levelProgress;
	private ListView rightListView;// 特权说明
	private ListView condListView;// 等级条件
	private ImageView headImage;// 头像
	private ImageView levelImage;// 等级图标
	private TextView nameText;// 昵称或用户ID
	private TextView growText;// 成长值
	private TextView showGrowText;// 查看成长值记录
	private TextView addText;// 加减
	/**
	 * showGrowthPrompt picks one of these four by level and makes the other three invisible.
	 */
	private TextView level1Prompt, level2Prompt, level3Prompt, level4Prompt; // 距离升级
	/**
	 * Rings for V0 to V4, recoloured by setRingBackgrounds: passed levels get check, the current
	 * one cur_check, later ones uncheck.
	 */
	private View levelV0, levelV1, levelV2, levelV3, levelV4;// 等级圈
	// 等级对应内容
	private ArrayList<ArrayList<String>> rightList, condList;
	private MyVipAdapter rightAdapter, condAdapter;

	// 通知栏
	private View noticeTopClick;// 点击区域
	private RelativeLayout noticeLayout;// 布局
	private ListView noticeListView;
	private ShakeNoticeAdapter noticeAdapter;
	/**
	 * The same instance is handed to noticeAdapter, so it is only changed in place with addAll and
	 * add and never reassigned.
	 */
	private ArrayList<MyVipInfo.VipNoticeInfo> noticeList;// 播放通知
	/**
	 * Position of the notice currently scrolled into view; the tick handler advances it and
	 * onClick reads the link at it.
	 */
	private int noticeIndex = 0;
	/**
	 * Platform API level read in initViews; above 10 the notice strip scrolls smoothly.
	 */
	private int sdkVersion = 0;

	/**
	 * Width of level1Prompt, read by the delayed runnables in showGrowthPrompt to place a prompt
	 * under a ring.
	 */
	private int promptWidth = 0;

	/**
	 * 设置等级环背景颜色
	 */
	private void setRingBackgrounds(int level0, int level1, int level2,
			int level3, int level4) {
		levelV0.setBackgroundDrawable(getResources().getDrawable(level0));
		levelV1.setBackgroundDrawable(getResources().getDrawable(level1));
		levelV2.setBackgroundDrawable(getResources().getDrawable(level2));
		levelV3.setBackgroundDrawable(getResources().getDrawable(level3));
		levelV4.setBackgroundDrawable(getResources().getDrawable(level4));
	}

	/**
	 * 设置等级图标
	 * 
	 * @param icon
	 * @param level
	 */
	public static void setLevelIcon(ImageView icon, String level) {
		// "-1" hides the icon; "0" through "4" pick the matching badge, and any other string
		// leaves the icon visible with whatever image it already had.
		if ("-1".equals(level)) {
			icon.setVisibility(View.GONE);
		} else {
			icon.setVisibility(View.VISIBLE);
			if ("0".equals(level)) {
				icon.setImageResource(R.drawable.myvip_v0);
			} else if ("1".equals(level)) {
				icon.setImageResource(R.drawable.myvip_v1);
			} else if ("2".equals(level)) {
				icon.setImageResource(R.drawable.myvip_v2);
			} else if ("3".equals(level)) {
				icon.setImageResource(R.drawable.myvip_v3);
			} else if ("4".equals(level)) {
				icon.setImageResource(R.drawable.myvip_v4);
			}
		}
	}

	/**
	 * 成长值提示语的显示
	 * 
	 * @param level
	 * @param value
	 */
	private void showGrowthPrompt(final String level, final int value) {

		// Filled by getLocationOnScreen inside the delayed runnables; index 0 is the ring's x
		// position on screen.
		final int[] location = new int[2];
		// Level "-1" is treated like V0, so the V1 target of 180 applies. Example: level "0" with
		// value 100 gives "还有80成长值可升级到V1".
		if ("0".equals(level) || "-1".equals(level)) {
			// 180*25/180+0=25（level V1）
			final int prompt = (180 - value);
			level1Prompt.setText("还有" + prompt + "成长值可升级到V1");
			// Posted 100 ms later because getWidth returns 0 until the prompt has been laid out;
			// the left margin then puts the prompt half its width plus 6 dp to the left of ring
			// V1's screen x.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					promptWidth = level1Prompt.getWidth();
					levelV1.getLocationOnScreen(location);
					RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) level1Prompt
							.getLayoutParams();
					layout.setMargins(location[0] - promptWidth / 2
							- CommonUtils.dipToPx(context, 6.0F), 0, 0, 0);
					level1Prompt.setVisibility(View.VISIBLE);
					level1Prompt.setLayoutParams(layout);
					level2Prompt.setVisibility(View.INVISIBLE);
					level3Prompt.setVisibility(View.INVISIBLE);
					level4Prompt.setVisibility(View.INVISIBLE);
				}
			}, 100);

		} else {
			if ("1".equals(level)) {
				// Targets are 1800 for V2, 18000 for V3 and 38000 for V4, the same bounds
				// updateProgress uses; value 1000 at level "1" gives 800 remaining.
				final int prompt = (1800 - value);
				level2Prompt.setText("还有" + prompt + "成长值可升级到V2");
				level2Prompt.setVisibility(View.VISIBLE);
				level1Prompt.setVisibility(View.INVISIBLE);
				level3Prompt.setVisibility(View.INVISIBLE);
				level4Prompt.setVisibility(View.INVISIBLE);
			} else if ("2".equals(level)) {
				final int prompt = 18000 - value;
				level3Prompt.setText("还有" + prompt + "成长值可升级到V3");
				// 等到layout加载完成之后再获取控件的宽度等信息
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						promptWidth = level1Prompt.getWidth();
						levelV1.getLocationOnScreen(location);
						RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) level3Prompt
								.getLayoutParams();

						// Anchors the V3 prompt to the parent's right edge, so its offset is set
						// as a right margin instead of a left one.
						layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						layout.setMargins(0, 0, location[0]
								- promptWidth / 2
								- CommonUtils.dipToPx(context, 10.0F), 0);
						level3Prompt.setVisibility(View.VISIBLE);
						level3Prompt.setLayoutParams(layout);
						level1Prompt.setVisibility(View.INVISIBLE);
						level2Prompt.setVisibility(View.INVISIBLE);
						level4Prompt.setVisibility(View.INVISIBLE);
					}
				}, 100);
			} else if ("3".equals(level)) {
				// The V4 prompt is not repositioned; only its text and visibility change.
				level4Prompt.setText("还有" + (38000 - value) + "成长值可升级到V4");
				// (38000-18000)*25/(38000-18000)+75=100
				level4Prompt.setVisibility(View.VISIBLE);
				level1Prompt.setVisibility(View.INVISIBLE);
				level2Prompt.setVisibility(View.INVISIBLE);
				level3Prompt.setVisibility(View.INVISIBLE);
			} else {
				// Level "4" and any unrecognised level land here and show the no-more-levels
				// message.
				level4Prompt.setText("更多特权 敬请期待");
				level4Prompt.setVisibility(View.VISIBLE);
				level1Prompt.setVisibility(View.INVISIBLE);
				level2Prompt.setVisibility(View.INVISIBLE);
				level3Prompt.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * 初始化页面内容
	 */
	private void initContent() {
		// Cached growth goes first so the page shows stored values until requestVipInfo answers,
		// then the static tables, then name and avatar.
		loadLocalGrowth();
		initListData();
		loadUserInfo();
	}

	/**
	 * 更新进度条和等级背景色
	 * 
	 * @param value
	 */
	private void updateProgress(int value) {
		// Stays 0 when value is 0 or negative, and that case also marks ring V0 as current.
		int progress = 0;
		if (value > 0) {
			if (value < 180) {
				// Each band maps linearly onto 25 points with integer division; value 90 gives
				// 25*90/180 = 12.
				progress = 25 * value / 180 + 0;
				setRingBackgrounds(R.drawable.myvip_ring_cur_check,
						R.drawable.myvip_ring_uncheck,
						R.drawable.myvip_ring_uncheck,
						R.drawable.myvip_ring_uncheck,
						R.drawable.myvip_ring_uncheck);
			} else if (value < 1800) {
				int v2 = value - 180;
				// Example: value 1000 gives v2 = 820 and 25*820/1620 = 12, so progress is 37.
				progress = 25 * v2 / (1800 - 180) + 25;
				setRingBackgrounds(R.drawable.myvip_ring_check,
						R.drawable.myvip_ring_cur_check,
						R.drawable.myvip_ring_uncheck,
						R.drawable.myvip_ring_uncheck,
						R.drawable.myvip_ring_uncheck);
			} else if (value < 18000) {
				int v3 = value - 1800;
				progress = 25 * v3 / (18000 - 1800) + 50;
				setRingBackgrounds(R.drawable.myvip_ring_check,
						R.drawable.myvip_ring_check,
						R.drawable.myvip_ring_cur_check,
						R.drawable.myvip_ring_uncheck,
						R.drawable.myvip_ring_uncheck);
			} else if (value < 38000) {
				int v4 = value - 18000;
				progress = 25 * v4 / (38000 - 18000) + 75;
				setRingBackgrounds(R.drawable.myvip_ring_check,
						R.drawable.myvip_ring_check,
						R.drawable.myvip_ring_check,
						R.drawable.myvip_ring_cur_check,
						R.drawable.myvip_ring_uncheck);
			} else {
				// At 38000 or more the bar is full and V4 is the current ring.
				progress = 100;
				setRingBackgrounds(R.drawable.myvip_ring_check,
						R.drawable.myvip_ring_check,
						R.drawable.myvip_ring_check,
						R.drawable.myvip_ring_check,
						R.drawable.myvip_ring_cur_check);
			}
		} else {
			setRingBackgrounds(R.drawable.myvip_ring_cur_check,
					R.drawable.myvip_ring_uncheck,
					R.drawable.myvip_ring_uncheck,
					R.drawable.myvip_ring_uncheck,
					R.drawable.myvip_ring_uncheck);
		}
		levelProgress.setProgress(progress);
	}

	/**
	 * 页面载入时，首先从本地加载成长值及等级信息
	 */
	private void loadLocalGrowth() {
		// When the cached growth is -1 only the level icon is refreshed; progress and prompt wait
		// for the server.
		final String vipLevel = userPrefs.getMyVipLevel();
		final int growLastValue = userPrefs.getMyVipGrowLastValue();
		setLevelIcon(levelImage, vipLevel);
		if (growLastValue != -1) {
			growText.setText("小8成长值：" + growLastValue);
			updateProgress(growLastValue);
			// Posted rather than called directly, so it runs after the current UI message, once
			// initViews has returned.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					showGrowthPrompt(vipLevel, growLastValue);
				}
			});
		}
	}

	/**
	 * Created on the main thread with the activity, so ticks sent from startNoticeScroll's
	 * background thread are handled on the UI thread. Message 100 is the only tick, and onDestroy
	 * drops pending ones.
	 */
	@SuppressLint({ "HandlerLeak", "NewApi" })
	private Handler noticeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg != null && msg.what == 100) {
				noticeIndex = noticeIndex + 1;
				// Rotation needs at least two entries; requestVipInfo appends a copy of the first
				// notice, so three notices A, B, C become a list of four: A, B, C, A.
				if (noticeList != null && noticeList.size() > 1) {
					// When the index reaches the list size it wraps to 0 and item 1 is selected.
					if (noticeIndex > noticeList.size()
							|| noticeIndex == noticeList.size()) {
						noticeIndex = 0;
						if (noticeList.size() > 1) {
							noticeListView.setSelection(1);
						}
					}
					// The animated path runs only when sdkVersion is above 10. Otherwise the list
					// jumps straight to the item.
					if (sdkVersion > 10) {
						// 构造动画
						noticeListView.post(new Runnable() {
							@Override
							public void run() {
								noticeListView.smoothScrollToPositionFromTop(
										noticeIndex, 0, 300);
								// The background thread waits out the 300 ms scroll, then returns
								// to the UI thread to check the loop point and queue the next
								// tick.
								new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											Thread.sleep(300);
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													// last item and back to 0
													if ((noticeIndex > noticeList
															.size() - 1)
															|| noticeIndex == noticeList
																	.size() - 1) {
														noticeListView
																.setSelection(0);
														noticeIndex = 0;
													}
													// The delay of 3300 ms comes on top of the 300 ms
													// scroll. The fallback branch waits 3000 ms.
													// Not after onDestroy, which removed the
													// pending ticks.
													if (!isDestroyed()) {
														noticeHandler
																.sendEmptyMessageDelayed(
																		100, 3300);
													}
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
						// Here the copied first item is shown as a step of its own, and the wrap
						// to 0 comes on the following tick through the size check above.
						noticeListView.setSelection(noticeIndex);
						noticeHandler.sendEmptyMessageDelayed(100, 3000);
					}
				}
			}
			super.handleMessage(msg);
		};
	};

	/**
	 * Checks isAppInForeground off the UI thread, then queues the first tick 3000 ms out; if the
	 * app is not in the foreground nothing is queued and the strip does not rotate.
	 */
	private void startNoticeScroll() {
		new Thread() {
			@Override
			public void run() {
				if (context != null && CommonUtils.isAppInForeground(context)) {
					noticeHandler.sendEmptyMessageDelayed(100, 3000);
				}
			}
		}.start();
	}

	private void requestVipInfo() {
		// Called from onResume and on each pull-to-refresh, so every visit fetches again.
		RequestParams params = CommonUtils.buildRequestParams(this, false);
		String time = CommonUtils.getTimestampSeconds();
		params.put("time", time);
		String token = userPrefs.getBindUserToken();
		params.put("token", token);
		// The signed string is four key=value pairs joined without separators in the fixed order
		// device_id, time, token, ver; changing the order or the values changes the sign.
		String signParam = "device_id=" + MainActivity.deviceId
				+ "time=" + time + "token="
				+ token + "ver=" + MainActivity.deviceKey;
		String sign = SignUtil.buildSign(signParam);
		params.put("sign", sign);

		HttpRequestManager.getInstance(this).post(
				ApiUrls.getApiUrl("vip"), params,
				new HttpRequestManager.ResponseCallback() {
					@Override
					public void onSuccess(int statusCode, String content) {
						// Skips every UI update once the activity is finishing.
						if (context != null && !isFinishing()) {
							// Stays false unless the body parses with code "200" and a non-null
							// result, so every other outcome ends in the error toast below.
							boolean handled = false;
							if (content != null) {
								MyVipInfo info = GsonUtils.fromJson(
										MyVipInfo.class, content);
								if (info != null
										&& "200".equals(info.getCode())) {
									MyVipInfo.VipInfo vipInfo = info.getResult();
									if (vipInfo != null) {
										handled = true;

										final String vipLevel = vipInfo
												.getVip_level();
										String vipGrow = vipInfo
												.getGrowth_value();
										userPrefs.setMyVipLevel(vipLevel);
										rightAdapter.setHighlight(vipLevel);
										condAdapter.setHighlight(vipLevel);
										rightAdapter.notifyDataSetChanged();
										condAdapter.notifyDataSetChanged();
										((ScrollView) refreshLayout
												.getRefreshableView())
												.scrollTo(0, 0);
										// The scroll to the top is repeated 10 ms later, in
										// addition to the immediate one.
										new Handler().postDelayed(
												new Runnable() {
													@Override
													public void run() {
														((ScrollView) refreshLayout
																.getRefreshableView())
																.scrollTo(0, 0);
													}
												}, 10);

										ArrayList<MyVipInfo.VipNoticeInfo> notice = vipInfo
												.getAnnouncement();
										// Notices are taken only while the list is still empty, so
										// later resumes and refreshes neither add duplicates nor
										// start a second rotation.
										if (noticeList == null
												|| noticeList.size() == 0) {
											if (notice != null
													&& notice.size() > 0) {
												noticeLayout
														.setVisibility(View.VISIBLE);
												noticeList.addAll(notice);
												if (notice.size() > 1) {
													// 播放时，复制第一个，作为最后一个，实现无缝循环
													noticeList.add(notice.get(0));
													startNoticeScroll();
												}
												noticeAdapter.notifyDataSetChanged();
											}
										}
										setLevelIcon(levelImage, vipLevel);

										try {
											// A non-numeric growth_value throws here; the catch
											// then skips the prompt, progress and cache updates,
											// and handled is already true, so no toast appears.
											final int value = Integer
													.valueOf(vipGrow);
											new Handler().post(new Runnable() {
												@Override
												public void run() {
													showGrowthPrompt(vipLevel,
															value);
												}
											});

											updateProgress(value);
											// Compared with the cached value to show the change.
											// Example: cached 500 and new 620 shows "+120" for
											// 1000 ms, then hides it and writes the new total.
											int growLastValue = userPrefs
													.getMyVipGrowLastValue();
											// A value of -1 means nothing was cached.
											if (growLastValue == -1
													|| growLastValue == value) {
												growText.setText("小8成长值："
														+ value);
											} else {
												// 存在差距，显示对应的加减值
												if (growLastValue < value) {
													addText.setText("+"
															+ (value - growLastValue));
												} else {
													addText.setText("-"
															+ (growLastValue - value));
												}

												addText.setVisibility(View.VISIBLE);
												new Handler()
														.postDelayed(
																new Runnable() {
																	@Override
																	public void run() {
																		addText.setVisibility(View.GONE);
																		growText.setText("小8成长值："
																				+ value);
																	}
																}, 1000l);
											}
											// Stored after the comparison, so the next response is
											// compared against this value.
											userPrefs
													.setMyVipGrowLastValue(value);
											// 延迟一秒关闭刷新
											refreshLayout.a(1000L);
										} catch (Exception e) {
											refreshLayout.a(1000L);
										}
									}
								}
							}
							if (!handled) {
								CommonUtils.showToast(
										context,
										getResources().getString(
												R.string.net_connect_error));
								refreshLayout.a(1000L);
							}
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						if (context != null && !isFinishing()) {
							// Picks the message by connectivity: net_connect_error when a network
							// is available, net_connect_failed when none is.
							if (CommonUtils.isNetworkAvailable(context)) {
								CommonUtils
										.showToast(
												context,
												getResources()
														.getString(
																R.string.net_connect_error));
							} else {
								CommonUtils
										.showToast(
												context,
												getResources()
														.getString(
																R.string.net_connect_failed));
							}
							refreshLayout.a(1000L);
						}
					}
				});
	}

	private void initListData() {
		// 左边右边特权列表
		ArrayList<String> rightHeader = new ArrayList<String>();
		// Three columns per row; the loop adds rows V0 to V4 after this header, six rows in all.
		rightHeader.add("等级");
		rightHeader.add("下单加送集分宝红包");
		rightHeader.add("免费签到摇奖");
		rightList.add(rightHeader);
		for (int i = 0; i < 5; i++) {
			ArrayList<String> rightRow = new ArrayList<String>();
			rightRow.add("V" + i);
			if (i == 0) {
				rightRow.add("普通集分宝红包");
				rightRow.add("每日1次,0-1集分宝");
			} else if (i == 1) {
				rightRow.add("普通集分宝红包+V1红包\n(普通集分宝红包的5%)");
				rightRow.add("每日1次,1-2集分宝");
			} else if (i == 2) {
				rightRow.add("普通集分宝红包+V2红包\n(普通集分宝红包的10%)");
				rightRow.add("每日1次,1-3集分宝");
			} else if (i == 3) {
				rightRow.add("普通集分宝红包+V3红包\n(普通集分宝红包的20%)");
				rightRow.add("每日1次,1-4集分宝");
			} else if (i == 4) {
				rightRow.add("普通集分宝红包+V4红包\n(普通集分宝红包的30%)");
				rightRow.add("每日1次,1-5集分宝");
			}
			rightList.add(rightRow);
		}
		CommonUtils.getListViewHeight(rightListView);

		// 左边等级和等级条件列表
		ArrayList<String> condHeader = new ArrayList<String>();
		condHeader.add("等级");
		condHeader.add("等级条件");
		condHeader.add("每日封顶成长值");
		condList.add(condHeader);
		// The thresholds written here match those in updateProgress and showGrowthPrompt; every
		// level shows the same daily cap of 600.
		for (int i = 0; i < 5; i++) {
			ArrayList<String> condRow = new ArrayList<String>();
			condRow.add("V" + i);
			if (i == 0) {
				condRow.add("注册8元包邮");
			} else if (i == 1) {
				condRow.add("小8成长值≥180");
			} else if (i == 2) {
				condRow.add("小8成长值≥1800");
			} else if (i == 3) {
				condRow.add("小8成长值≥18000");
			} else if (i == 4) {
				condRow.add("小8成长值≥38000");
			}
			condRow.add("600");
			condList.add(condRow);
		}
		CommonUtils.getListViewHeight(condListView);
	}

	private void loadUserInfo() {
		String bindId = userPrefs.getUserId();
		// A user id of "0" shows the bound nickname and avatar, each only if non-empty; any other
		// non-empty id is shown through CommonUtils.rearrangeCode.
		if ("0".equals(bindId)) {
			String nick = userPrefs.getBindUserNick();
			String portrait = userPrefs.getBindUserPortrait();
			// 防止空指针
			if (portrait != null && portrait.length() > 0) {
				headLoader.displayImage(portrait, headImage, 100);
			}
			if (nick != null && nick.length() > 0) {
				nameText.setText(nick);
			}
		} else {
			if (bindId != null && bindId.length() > 0) {
				nameText.setText(CommonUtils.rearrangeCode(bindId));
			}
		}
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_myvip;
	}

	@Override
	protected void initViews() {
		setPageTitle("我的VIP等级");
		setTitleClickListener(this);
		context = this;
		headLoader = new ImageLoaderHelper(this,
				R.drawable.mine_bind_default_head, 0);
		userPrefs = UserPrefs.getInstance(this);
		sdkVersion = CommonUtils.getSdkVersion();
		// UI组件
		refreshLayout = (PullToRefreshScrollView) this
				.findViewById(R.id.myvip_parent_layout);
		levelProgress = (ProgressBar) this.findViewById(R.id.myvip_level_pro);
		rightListView = (ListView) this.findViewById(R.id.myvip_right_list);
		condListView = (ListView) this.findViewById(R.id.myvip_cond_list);
		headImage = (ImageView) this.findViewById(R.id.myvip_head);
		levelImage = (ImageView) this.findViewById(R.id.myvip_level);
		nameText = (TextView) this.findViewById(R.id.myvip_name);
		growText = (TextView) this.findViewById(R.id.myvip_grow);
		showGrowText = (TextView) this.findViewById(R.id.myvip_show_grow);
		addText = (TextView) this.findViewById(R.id.myvip_add);
		level1Prompt = (TextView) this.findViewById(R.id.myvip_level1_prompt);
		level2Prompt = (TextView) this.findViewById(R.id.myvip_level2_prompt);
		level3Prompt = (TextView) this.findViewById(R.id.myvip_level3_prompt);
		level4Prompt = (TextView) this.findViewById(R.id.myvip_level4_prompt);
		levelV0 = this.findViewById(R.id.myvip_level_v0);
		levelV1 = this.findViewById(R.id.myvip_level_v1);
		levelV2 = this.findViewById(R.id.myvip_level_v2);
		levelV3 = this.findViewById(R.id.myvip_level_v3);
		levelV4 = this.findViewById(R.id.myvip_level_v4);

		noticeTopClick = this.findViewById(R.id.myvip_notice_topclick);
		noticeLayout = (RelativeLayout) this
				.findViewById(R.id.myvip_notice_layout);
		noticeListView = (ListView) this.findViewById(R.id.myvip_notice_list);

		// Created before the adapters and before initContent, which adds rows to these lists after
		// the adapters are built with them.
		rightList = new ArrayList<ArrayList<String>>();
		condList = new ArrayList<ArrayList<String>>();
		noticeList = new ArrayList<MyVipInfo.VipNoticeInfo>();

		rightAdapter = new MyVipAdapter(this, rightList);
		condAdapter = new MyVipAdapter(this, condList);
		noticeAdapter = new ShakeNoticeAdapter(this, noticeList);

		// Highlights start from the cached level; requestVipInfo replaces it once the server
		// answers.
		rightAdapter.setHighlight(userPrefs.getMyVipLevel());
		condAdapter.setHighlight(userPrefs.getMyVipLevel());

		rightListView.setAdapter(rightAdapter);
		condListView.setAdapter(condAdapter);
		noticeListView.setAdapter(noticeAdapter);

		noticeTopClick.setOnClickListener(this);
		showGrowText.setOnClickListener(this);

		// Pull-down only; each pull calls requestVipInfo.
		refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		refreshLayout.a(R.drawable.refresh_header_type_1);
		refreshLayout
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
						requestVipInfo();
					}
				});

		// Runs last because it writes into the views, lists and preferences set up above.
		initContent();
		refreshLayout.scrollTo(0, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myvip_notice_topclick:
			// Reads the notice at the current rotation index; a null or empty link does nothing.
			String linkUrl = noticeList.get(noticeIndex).getLink();
			if (linkUrl != null && linkUrl.length() > 0) {
				DeepLinkRouter.handleUri((Activity) context, linkUrl, "");
			}
			break;
		case R.id.myvip_show_grow:
			startActivity(new Intent(context, GrowRecordActivity.class));
			break;
		// Tapping the title scrolls the page back to the top.
		case R.id.nav_title:
			((ScrollView) refreshLayout.getRefreshableView()).scrollTo(0, 0);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Drops queued ticks so the notice rotation stops with the activity.
		noticeHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Fetches again on every resume, so returning from the growth record screen also refreshes
		// the page.
		requestVipInfo();
		super.onResume();
	}
}
