/*
 * Guides the user through a three-step onboarding task, shown as numbered circles with one action
 * button whose meaning changes with the step. The step field holds 0 to 2 while in progress, 3
 * when complete and 4 when the user may not take part. It is stored per user in a local
 * NoviceTaskStepInfo record and drawn by updateStepUi. On start, a server status request races a
 * 2-second timer: whichever runs first sets initialized and decides the step, and the other then
 * does nothing. Button clicks advance the step and write it to the local record.
 */
package com.xm_4399.cashback.main.action;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ta.util.http.RequestParams;
import com.xm_4399.cashback.R;
import com.xm_4399.cashback.common.ApiUrls;
import com.xm_4399.cashback.common.BaseTitleActivity;
import com.xm_4399.cashback.common.CommonUtils;
import com.xm_4399.cashback.common.DatabaseHelper;
import com.xm_4399.cashback.common.HongbaoUrls;
import com.xm_4399.cashback.common.HttpRequestManager;
import com.xm_4399.cashback.common.SignUtil;
import com.xm_4399.cashback.common.UserPrefs;
import com.xm_4399.cashback.main.CBApplication;
import com.xm_4399.cashback.main.MainActivity;
import com.xm_4399.cashback.main.entity.NoviceTaskStatusInfo;
import com.xm_4399.cashback.main.entity.NoviceTaskStepInfo;
import com.fenlatec.devtool.json.GsonUtils;

import java.util.List;

public class NoviceTaskActivity extends BaseTitleActivity implements
		View.OnClickListener {
	
	private Context activityContext;
	private UserPrefs userManager;
	private DatabaseHelper databaseManager;

	private ImageView promptImage;
	private ScrollView parentScroll;
	private Button actionButton;
	private View line1, line2;
	private TextView firstNumText, secondNumText, thirdNumText;
	private LinearLayout firstNumLayout, secondNumLayout, thirdNumLayout;
	/**
	 * The local record for userId; null until it is read from the cache or created by a click.
	 */
	private NoviceTaskStepInfo stepInfo;
	private int step = 0; // 步骤
	/**
	 * Filled only when initialization resolves; a click before then saves the record under "".
	 */
	private String userId = "";
	/**
	 * Guards against double initialization; the first of the timer and the server callback to run
	 * claims it.
	 */
	private boolean initialized = false;

	@Override
	protected void initViews() {
		activityContext = this;
		
		userManager = UserPrefs.getInstance(this);
		databaseManager = ((CBApplication) getApplication()).getDataCache();
		
		setPageTitle("新手任务");
		promptImage = (ImageView) findViewById(R.id.novice_prompt);
		parentScroll = (ScrollView) findViewById(R.id.novice_parent_layout);
		actionButton = (Button) findViewById(R.id.novice_btn);
		line1 = findViewById(R.id.novice_line_1);
		line2 = findViewById(R.id.novice_line_2);
		firstNumText = (TextView) findViewById(R.id.novice_first_num);
		secondNumText = (TextView) findViewById(R.id.novice_second_num);
		thirdNumText = (TextView) findViewById(R.id.novice_third_num);
		firstNumLayout = (LinearLayout) findViewById(R.id.novice_first_num_layout);
		secondNumLayout = (LinearLayout) findViewById(R.id.novice_second_num_layout);
		thirdNumLayout = (LinearLayout) findViewById(R.id.novice_third_num_layout);

		actionButton.setOnClickListener(this);
		
		// 2秒内未收到任务状态时，从本地缓存中查询对应的任务状态纪录
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!initialized) {
					initialized = true;
					userId = userManager.getBindUserId();
					
					List<NoviceTaskStepInfo> cacheList = databaseManager.query(
							NoviceTaskStepInfo.class, true, "userId = " + userId, "", "",
							"", "");
					if (cacheList != null && cacheList.size() > 0) {
						stepInfo = cacheList.get(0);
						step = stepInfo.getStep();
					}
					
					// 更新界面
					updateStepUi();
					
					// Step 0 reveals the content at once. Other steps wait 500 ms, which comes
					// after updateStepUi has posted its scroll to that step.
					if(step == 0){
						parentScroll.setVisibility(View.VISIBLE);
						actionButton.setVisibility(View.VISIBLE);
					}else{
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								parentScroll.setVisibility(View.VISIBLE);
								actionButton.setVisibility(View.VISIBLE);
							}
						}, 500L);
					}
				}
			}
		}, 2000L);

		// 请求任务状态
		requestTaskStatus(new StatusCallback() {
			@Override
			public void onResult(String status) {
				// Status "2" means done, "-1" means not allowed, and anything else, including ""
				// after a failed request, falls back to the local cache.
				if (!initialized) {
					initialized = true;
					
					// status为“2”表示任务完成，“-1”表示不允许参与任务
					if ("2".equals(status)){
						// 已经完成任务，后台数据优先，刷新更新本地步骤状态
						step = 3;
						// 更新界面
						updateStepUi();
						// 更新本地缓存数据
						userId = userManager.getBindUserId();
						List<NoviceTaskStepInfo> cacheList = databaseManager.query(
								NoviceTaskStepInfo.class, true, "userId = " + userId, "", "",
								"", "");
						if (cacheList != null && cacheList.size() > 0) {
							//更新纪录中的步骤值
							stepInfo = cacheList.get(0);
							
						}
						if(stepInfo!=null){
							stepInfo.setStep(step);
							stepInfo.setStartTime(0L);
							databaseManager.update(stepInfo, "userId = " + userId);
						}else{
							// 本地没有纪录，生成纪录
							stepInfo = new NoviceTaskStepInfo();
							stepInfo.setUserId(userId);
							stepInfo.setStartTime(0L);
							stepInfo.setStep(step);
							databaseManager.insert(stepInfo);
						}
					} else if ("-1".equals(status)) {
						// 不允许参与任务，更新界面为禁止状态
						step = 4;
						// 更新界面
						updateStepUi();
					} else {
						// 刷新更新本地步骤状态
						userId = userManager.getBindUserId();
						
						List<NoviceTaskStepInfo> cacheList = databaseManager.query(
								NoviceTaskStepInfo.class, true, "userId = " + userId, "", "",
								"", "");
						if (cacheList != null && cacheList.size() > 0) {
							stepInfo = cacheList.get(0);
							step = stepInfo.getStep();
						}
						
						updateStepUi();
					}

					if(step == 0){
						parentScroll.setVisibility(View.VISIBLE);
						actionButton.setVisibility(View.VISIBLE);
					}else{
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								parentScroll.setVisibility(View.VISIBLE);
								actionButton.setVisibility(View.VISIBLE);
							}
						}, 500L);
					}
				}
			}
		});
	}

	/**
	 * Posts a signed status request. The sign source joins the pieces with no separators, with the
	 * token part only when a token exists. With time "1000" and token "abc" it reads "device_id="
	 * + deviceId + "time=1000token=abcver=" + deviceKey.
	 */
	private void requestTaskStatus(final StatusCallback callback) {
		String token="";
		String signSource="";
		RequestParams params = CommonUtils.buildRequestParams(activityContext, false);
		token = userManager.getBindUserToken();
		if (token!= null && token.length() > 0) {
			params.put("token", token);
			// This token fragment is kept because the reassignment below concatenates the old
			// signSource in the middle.
			signSource += "token=" + token;
		}
		String time = CommonUtils.getTimestampSeconds();
		params.put("time", time);
		signSource = "device_id=" + MainActivity.deviceId
				+ "time=" + time
				+ signSource + "ver=" 
				+ MainActivity.deviceKey;

		params.put("sign", SignUtil.buildSign(signSource));
        HttpRequestManager.getInstance(activityContext).post(ApiUrls.getApiUrl("new_hand_task_status"), params,
        	new HttpRequestManager.ResponseCallback() {

    			@Override
    			public void onSuccess(int statusCode, String responseString) {
    				// A finished activity gets no callback. Code "200" yields the result's status,
    				// "300" maps to "-1", and unparsable responses or other codes give "".
    				if (!NoviceTaskActivity.this.isFinishing()){
    					String status = "";
    					if (responseString != null) {
    						NoviceTaskStatusInfo taskInfo = GsonUtils.fromJson(NoviceTaskStatusInfo.class, responseString);
    						if (taskInfo != null) {
    							String code = taskInfo.getCode();
    							if ("200".equals(code)) {						
    								NoviceTaskStatusInfo.TaskStatusInfo task = taskInfo.getResult();
    								if (task != null) {
    									status = task.getStatus();
    								}
    							} else if ("300".equals(code)) {
    								status = "-1"; // 不允许参与任务
    							}
    						}
    					}
    					
    					callback.onResult(status);
    				}
    			}
    		
    			@Override
    			public void onFailure(Throwable error, String content) {
                    // A failure passes "", which initViews handles like an unknown status and
                    // reads the local cache.
                    callback.onResult("");
                }
        	}
        );
	}

	/**
	 * Steps 0 to 2 mark the earlier circles complete, the current one highlighted and the later
	 * ones unfinished. Step 3 marks all three complete, and step 4 looks like step 0. A value
	 * outside 0 to 4 only makes the prompt image visible.
	 */
	private void updateStepUi() {
		promptImage.setVisibility(View.VISIBLE);
		if (step == 0) {
			firstNumText.setVisibility(View.VISIBLE);
			firstNumText.setTextColor(Color.WHITE);
			firstNumLayout.setBackgroundResource(R.drawable.novicetask_current);
			
			secondNumText.setVisibility(View.VISIBLE);
			secondNumText
					.setTextColor(getResources().getColor(R.color.my_novicetask_num_text));
			secondNumLayout.setBackgroundResource(R.drawable.novicetask_unfinished);
			
			thirdNumText.setVisibility(View.VISIBLE);
			thirdNumText
					.setTextColor(getResources().getColor(R.color.my_novicetask_num_text));
			thirdNumLayout.setBackgroundResource(R.drawable.novicetask_unfinished);
			
			line1.setBackgroundColor(getResources().getColor(
					R.color.my_novicetask_line_uncur));
			line2.setBackgroundColor(getResources().getColor(
					R.color.my_novicetask_line_uncur));
		} else if (step == 1) {
			firstNumText.setVisibility(View.GONE);
			firstNumLayout.setBackgroundResource(R.drawable.novicetask_complete);
			
			secondNumText.setVisibility(View.VISIBLE);
			secondNumText
					.setTextColor(Color.WHITE);
			secondNumLayout.setBackgroundResource(R.drawable.novicetask_current);
			
			thirdNumText.setVisibility(View.VISIBLE);
			thirdNumText
					.setTextColor(getResources().getColor(R.color.my_novicetask_num_text));
			thirdNumLayout.setBackgroundResource(R.drawable.novicetask_unfinished);
			
			line1.setBackgroundColor(getResources().getColor(
					R.color.my_novicetask_line_cur));
			line2.setBackgroundColor(getResources().getColor(
					R.color.my_novicetask_line_uncur));
			
			// Posted so the scroll runs after layout. It jumps first, then smooth-scrolls, to 495
			// dp converted to pixels, which brings step two into view.
			parentScroll.post(new Runnable() {
				@Override
				public void run() {
					parentScroll.scrollTo(0, CommonUtils.dipToPx(activityContext, 495.0F)); 
					parentScroll.smoothScrollTo(0, CommonUtils.dipToPx(activityContext, 495.0F));
				}
			});
			actionButton.setText("打开手机淘宝复制标题");
		} else if (step == 2) {
			firstNumText.setVisibility(View.GONE);
			firstNumLayout.setBackgroundResource(R.drawable.novicetask_complete);
			
			secondNumText.setVisibility(View.GONE);
			secondNumLayout.setBackgroundResource(R.drawable.novicetask_complete);
			
			thirdNumText.setVisibility(View.VISIBLE);
			thirdNumText
					.setTextColor(Color.WHITE);
			thirdNumLayout.setBackgroundResource(R.drawable.novicetask_current);
			
			line1.setBackgroundColor(getResources().getColor(
					R.color.my_novicetask_line_cur));
			line2.setBackgroundColor(getResources().getColor(
					R.color.my_novicetask_line_cur));
			
			parentScroll.post(new Runnable() {
				@Override
				public void run() {
					// Same pattern as step 1, but to 905 dp for step three.
					parentScroll.scrollTo(0, CommonUtils.dipToPx(activityContext, 905.0F)); 
					parentScroll.smoothScrollTo(0, CommonUtils.dipToPx(activityContext, 905.0F));
				}
			});
			actionButton.setText("去首页粘贴商品标题搜索");
		} else if (step == 3) {
			firstNumText.setVisibility(View.GONE);
			firstNumLayout.setBackgroundResource(R.drawable.novicetask_complete);
			
			secondNumText.setVisibility(View.GONE);
			secondNumLayout.setBackgroundResource(R.drawable.novicetask_complete);
			
			thirdNumText.setVisibility(View.GONE);
			thirdNumLayout.setBackgroundResource(R.drawable.novicetask_complete);
			
			line1.setBackgroundColor(getResources().getColor(
					R.color.my_novicetask_line_cur));
			line2.setBackgroundColor(getResources().getColor(
					R.color.my_novicetask_line_cur));
			
			// The completed state swaps in a different prompt image.
			promptImage.setImageResource(R.drawable.novicetask_ad2);
			actionButton.setText("任务已完成，去开红包");
		} else if (step == 4) {
			firstNumText.setVisibility(View.VISIBLE);
			firstNumText.setTextColor(Color.WHITE);
			firstNumLayout.setBackgroundResource(R.drawable.novicetask_current);
			
			secondNumText.setVisibility(View.VISIBLE);
			secondNumText
					.setTextColor(getResources().getColor(R.color.my_novicetask_num_text));
			secondNumLayout.setBackgroundResource(R.drawable.novicetask_unfinished);
			
			thirdNumText.setVisibility(View.VISIBLE);
			thirdNumText
					.setTextColor(getResources().getColor(R.color.my_novicetask_num_text));
			thirdNumLayout.setBackgroundResource(R.drawable.novicetask_unfinished);
			
			line1.setBackgroundColor(getResources().getColor(
					R.color.my_novicetask_line_uncur));
			line2.setBackgroundColor(getResources().getColor(
					R.color.my_novicetask_line_uncur));
			actionButton.setText("啊哦，你不能参与新手任务哦");
			// Removing the listener makes the button inert in the not-allowed state, which onClick
			// has no branch for anyway.
			actionButton.setOnClickListener(null);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.novice_btn:
			// Step 0 to 1 updates the record if one was loaded, otherwise inserts one stamped with
			// the current time. A server-confirmed completion instead stores start time 0.
			if (step == 0) {
				//点击了进行第1步骤，更新步骤及其对应界面状态，保存纪录
				step = 1;
				if(stepInfo!=null){
					stepInfo.setStep(step);
					databaseManager.update(stepInfo, "userId = " + userId);
				}else{
					stepInfo = new NoviceTaskStepInfo();
					stepInfo.setUserId(userId);
					stepInfo.setStartTime(System.currentTimeMillis());				
					stepInfo.setStep(step);
					databaseManager.insert(stepInfo);
				}
		
				updateStepUi();
				
			} else if (step == 1) {
				//点击了进行第2步骤，打开手机淘宝，更新步骤及其对应界面状态
				if (CommonUtils.hasInstalledPackage(this, "com.taobao.taobao")) {
					CommonUtils.launchApp(this, "com.taobao.taobao", "");
				}else{
					CommonUtils.openUrl(this, "http://m.taobao.com");
				}
				//点击后更新纪录中的步骤值
				step = 2;
				if(stepInfo!=null){
					stepInfo.setStep(step);
					databaseManager.update(stepInfo, "userId = " + userId);
				}
				//延时1秒更新界面步骤
				new Handler().postDelayed(new Runnable() {			
					@Override
					public void run() {
						updateStepUi();	
					}
				} , 1000L);
			} else if (step == 2) {
				//点击了进行第3步骤，去到首页
				startActivity(new Intent(activityContext, MainActivity.class));
				MainActivity.checkTab(0);
				finish();
				
			} else if (step == 3) {
				//任务已完成，打开红包页面
				Intent intent = new Intent(activityContext, LotteryActivity.class);
				intent.putExtra("_extra_html_url", HongbaoUrls.hongbaoUrl);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Receives the server's task status, or "" when it is unknown or the request failed.
	 */
	private interface StatusCallback {
        public void onResult(String status);
    }

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_novicetask;
	}
}
