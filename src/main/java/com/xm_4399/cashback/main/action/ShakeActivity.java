/*
 * Runs the shake-to-win page. A phone shake, a tap on the icon and the title-bar button all lead
 * to doShake. doShake swings the icon, makes sure loadShakeIndex has filled the chance list, and
 * then sends a signed request that spends the first chance. The reply opens a result, prize or
 * notice dialog. Dismissing any of them re-registers the shake detector and clears requesting, and
 * the first two also rotate the used chance to the end of the list. A Handler loop scrolls the
 * other users' notices and pauses while the icon is swinging.
 */
package com.xm_4399.cashback.main.action;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ta.util.http.RequestParams;
import com.xm_4399.cashback.R;
import com.xm_4399.cashback.common.AlibcTradeHelper;
import com.xm_4399.cashback.common.ApiUrls;
import com.xm_4399.cashback.common.BaseTitleActivity;
import com.xm_4399.cashback.common.CommonUtils;
import com.xm_4399.cashback.common.CustomDialog;
import com.xm_4399.cashback.common.DeepLinkRouter;
import com.xm_4399.cashback.common.HttpRequestManager;
import com.xm_4399.cashback.common.ImageLoaderHelper;
import com.xm_4399.cashback.common.ItemClickHandler;
import com.xm_4399.cashback.common.SignUtil;
import com.xm_4399.cashback.common.UserPrefs;
import com.xm_4399.cashback.main.MainActivity;
import com.xm_4399.cashback.main.adapter.ShakeChanceAdapter;
import com.xm_4399.cashback.main.adapter.ShakeNoticeAdapter;
import com.xm_4399.cashback.main.entity.ListShakeSaleInfo.ShakeSaleInfo;
import com.xm_4399.cashback.main.entity.ShakeIndexInfo;
import com.xm_4399.cashback.main.entity.ShakeIndexInfo.ShakeChanceInfo;
import com.xm_4399.cashback.main.entity.ShakeIndexInfo.ShakeIndex;
import com.xm_4399.cashback.main.entity.ShakeResultInfo;
import com.xm_4399.cashback.main.entity.ShakeResultInfo.ShakeAdInfo;
import com.xm_4399.cashback.main.entity.ShakeResultInfo.ShakeDataInfo;
import com.xm_4399.cashback.main.entity.ShakeResultInfo.ShakeJifenbao;
import com.xm_4399.cashback.mine.entity.ReLoginInfo;
import com.xm_4399.cashback.mine.login.TaoAuthorizeActivity;
import com.fenlatec.devtool.json.GsonUtils;
import com.fenlatec.devtool.widget.tabs.ShakeDetector;

import java.util.ArrayList;

/**
 * 摇一摇活动页。
 */
public class ShakeActivity extends BaseTitleActivity implements OnClickListener,
		OnItemClickListener, ShakeDetector.OnShakeListener {
	
	private ListView chanceList, noticeList;// 摇奖机会列表，摇一摇机会动态列表
	private ShakeChanceAdapter chanceAdapter; // 摇一摇机会列表适配器
	private ShakeNoticeAdapter noticeAdapter; // 摇一摇机会动态列表适配器
	
	private Context context;// 上下文
	private UserPrefs userManager;// 用户管理实例
	private ShakeDetector shakeDetector;// 摇一摇监听器
	private ImageLoaderHelper imageLoader;
	private ImageView shakeIcon;// 摇一摇图标
	private ImageView titleImage;// 摇一摇类型标题图片
	
	private TextView titleText,promptText;
	
	private TextView  chanceNumText;  //摇一摇机会数量
	/**
	 * Counts completed swings for startRotateAnimation, which sets it back to 0 after the sixth
	 * 100 ms swing.
	 */
	private int rotateCount = 0;//控制摇一摇图标晃动次数
	
	private ArrayList<ShakeSaleInfo> saleInfos;// 特惠单品信息集合
	private ArrayList<ShakeChanceInfo> chanceInfos;// 摇一摇机会信息集合
	private ArrayList<String> noticeMessages;// 摇一摇机会动态信息集合
	/**
	 * Position the notice list is scrolled to. It is reset to 0 in onResume and whenever it
	 * reaches the end of the list.
	 */
	private int noticeIndex = 0; // 当前展示的动态下标
	private LinearLayout chanceAddLayout;//添加摇一摇机会底部布局
	private RelativeLayout noticeLayout;//摇一摇机会动态信息布局
	/**
	 * Parsed from the index reply and lowered by one per successful draw. When it is below 1,
	 * doShake sends the chance id "-1".
	 */
	private int chanceNum = 0; // 可用摇一摇机会数量
	/**
	 * Set once in initViews. noticeHandler compares it with 10 to choose between smooth scrolling
	 * and a plain jump.
	 */
	private int sdkVersion = 0;

	/**
	 * Set just before the delayed request in doShake. It is cleared on dismissal of each dialog
	 * and on each error path, so a shake during that window only shows a toast.
	 */
	private boolean requesting = false;  //正在请求标识（防止请求摇一摇结果未返回前下一次摇一摇请求开启）

	/**
	 * Becomes true only after a reply with a non-null result. Until then, doShake loads the index
	 * instead of drawing.
	 */
	private boolean chanceLoaded = false; // 机会列表是否已成功请求过

	/**
	 * Read by noticeHandler so that the notice list stays still while the icon swings.
	 */
	private boolean animating = false; // 摇一摇图标晃动动画是否在进行中
	
	/**
	 * Swings the view back and forth by restarting itself with from and to swapped. For example,
	 * 0→20, 20→0, 0→20 and so on, for six 100 ms segments: rotateCount goes 1 to 5 on the first
	 * five ends and is reset on the sixth. x and y are the pivot as fractions of the view's own
	 * size.
	 */
	private void startRotateAnimation(final float from, final float to, final float x ,final float y, final View view) {

		animating = true;
		 // 设置中心轴为相对自身的位置
		RotateAnimation rotate = new RotateAnimation(from, to, RotateAnimation.RELATIVE_TO_SELF,x, RotateAnimation.RELATIVE_TO_SELF, y);

		rotate.setInterpolator(new  AccelerateInterpolator());// 设置变化速度为加速

		rotate.setDuration(100L);
		// Keeps the view at the end angle between segments, so each restart continues from where
		// the previous one stopped.
		rotate.setFillAfter(true);
		rotate.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				// Ends 1 to 5 start another segment. The sixth end, reached with the count at 5,
				// stops the loop and lets the notice list move again.
				if (rotateCount < 5) {
					rotateCount++;
				} else {
					rotateCount = 0;			
					animating = false;
					return;
					
				}
				
				startRotateAnimation(to,from,x,y,view);
			}
		});
		view.startAnimation(rotate);

	}

	/**
     * 显示摇奖结果弹出框。
     */
    private void showResultDialog(final ShakeAdInfo adInfo, final String jifenbao, final String bonus, String message) {
		
		int scWidth = CommonUtils.getScreenSize(context, 0);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
		final Dialog dialog = dialogBuilder.create();
		dialog.setCanceledOnTouchOutside(false);
		// The dialog is shown before setContentView and the width change are applied to its
		// window.
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.shake_result_dialog);
		WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
		// Integer division drops the remainder first. For example, a value of 1080 gives 108 * 7 +
		// 15 = 771.
		int dialogWidth = scWidth / 10 * 7 + 15; // + 15 作为图片两侧的边线宽度多出来的部分
		layoutParams.width = dialogWidth;
		dialog.getWindow().setAttributes(layoutParams);
		
		TextView resultJifenbao = (TextView) window.findViewById(R.id.shake_result_jifenbao);
		TextView resultDesc = (TextView) window.findViewById(R.id.shake_result_desc);
		ImageView resultImage = (ImageView) window.findViewById(R.id.shake_result_image);
		RelativeLayout resultImageLayout = (RelativeLayout) window.findViewById(R.id.shake_result_image_layout);
		ImageView resultIcon = (ImageView) window.findViewById(R.id.shake_result_icon);
		TextView resultName = (TextView) window.findViewById(R.id.shake_result_name);
		TextView resultPrice = (TextView) window.findViewById(R.id.shake_result_price);
		TextView resultGai = (TextView) window.findViewById(R.id.shake_result_gai);
		TextView resultPeople = (TextView) window.findViewById(R.id.shake_result_people);
		TextView resultReward = (TextView) window.findViewById(R.id.shake_result_reward);
		TextView resultConfirm = (TextView) window.findViewById(R.id.shake_result_confirm);
		TextView resultSubscriptText = (TextView) window.findViewById(R.id.shake_result_subscript_text);
		ImageView resultCancel = (ImageView) window.findViewById(R.id.shake_result_cancel);
		ImageView resultActionImage = (ImageView) window.findViewById(R.id.shake_result_action_image);
		LinearLayout resultGoodsLayout = (LinearLayout) window.findViewById(R.id.shake_result_goods_layout);
		RelativeLayout resultSubscriptLayout = (RelativeLayout) window.findViewById(R.id.shake_result_subscript_layout);
		// adInfo and its data are dereferenced here without a check. doShake only calls this
		// method when box type and data are both non-null.
		final ShakeDataInfo dataInfo = adInfo.getData();
		final String boxType = adInfo.getBox_type();
		final String click = adInfo.getClick();
		if ("0".equals(jifenbao)) {
			resultJifenbao.setText("没有摇到集分宝");
		} else if ("-1".equals(jifenbao)) {
			resultJifenbao.setText("机会都用完啦");
		} else if (jifenbao != null && jifenbao.length() > 0) {
			SpannableStringBuilder builder = new SpannableStringBuilder("获得"+jifenbao+"枚集分宝");
			// The red span runs from index 2 to length + 3, so it covers the amount and the
			// character after it. For "15", the text "获得15枚集分宝" is coloured at indices 2 to 5,
			// which is "15枚".
			builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.my_payment_red)), 2, jifenbao.length() + 2 + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			resultJifenbao.setText(builder);
			if (bonus != null && bonus.length() > 0) {
				// Any other bonus value, such as "*6", leaves the corner label hidden.
				if (bonus.startsWith("+")) { // 补充枚数下标的情况
					resultSubscriptText.setText(bonus + "枚");
					resultSubscriptLayout.setVisibility(View.VISIBLE);
				} else if (bonus.equals("*2")) { // 双倍下标的情况
					resultSubscriptText.setText("双倍");
					resultSubscriptLayout.setVisibility(View.VISIBLE);
				} else if (bonus.equals("*3")) { // 三倍下标的情况
					resultSubscriptText.setText("三倍");
					resultSubscriptLayout.setVisibility(View.VISIBLE);
				} else if (bonus.equals("*4")) { // 四倍下标的情况
					resultSubscriptText.setText("四倍");
					resultSubscriptLayout.setVisibility(View.VISIBLE);
				} else if (bonus.equals("*5")) { // 五倍下标的情况
					resultSubscriptText.setText("五倍");
					resultSubscriptLayout.setVisibility(View.VISIBLE);
				}
			}
			
		}
		// 显示提示文案
		if (message != null && message.length() > 0) {
			resultDesc.setVisibility(View.VISIBLE);
			resultDesc.setText(message);
		} else {
			resultDesc.setVisibility(View.GONE);
		}
		// 商品的弹窗类型
		if ("1".equals(boxType) && dataInfo != null) {
			resultGoodsLayout.setVisibility(View.VISIBLE);
			resultActionImage.setVisibility(View.GONE);
			
			
			// Mall id "2" selects one shop icon. Every other value, including null, selects the
			// other.
			if ("2".equals(dataInfo.getMall_id()))
				resultIcon.setImageResource(R.drawable.icon_tmall);
			else
				resultIcon.setImageResource(R.drawable.icon_taobao);
			resultName.setText(dataInfo.getItem_name());
			resultPrice.setText(getResources().getString(
					R.string.money_sign)
					+ dataInfo.getItem_price());
			// 是否显示拍下改价
			String payGai = dataInfo.getPay_gai();
			if ("1".equals(payGai)) {
				resultGai.setVisibility(View.VISIBLE);
			} else {
				resultGai.setVisibility(View.GONE);
			}
			// 小屏手机拍下改价不显示已买人数
			if (scWidth < 500 && "1".equals(payGai)) {
				resultPeople.setVisibility(View.GONE);
			} else {
				resultPeople.setVisibility(View.VISIBLE);
				resultPeople.setText(dataInfo.getWant_buy() + "人已买");
			}
			resultReward.setText(dataInfo.getReward());
			
			// The goods image is kept square, 96 dp narrower than the dialog.
			int imageSide = dialogWidth - CommonUtils.dipToPx(context, 96.0F);
			resultImageLayout.setLayoutParams(new LinearLayout.LayoutParams(imageSide, imageSide));
			String imageUrl = dataInfo.getItem_pic_src();
			imageLoader.displayImage(imageUrl, resultImage, 0);
			
		// 运营图弹窗类型
		} else if ("2".equals(boxType)) {
			resultGoodsLayout.setVisibility(View.GONE);
			resultActionImage.setVisibility(View.VISIBLE);
			
			// Under box type "2", dataInfo is not null-checked here. The caller has already
			// required it.
			String imageUrl = dataInfo.getPic_src();
			// 根据活动图的比例设定显示的比例
			int imgWidth = dialogWidth - CommonUtils.dipToPx(context, 64.0F);
			// Keeps a 5:6 width-to-height ratio. For example, a 579 px width gives a height of 579
			// * 6 / 5 = 694.
			int imgHeight = imgWidth * 6 / 5;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imgWidth, imgHeight);
			params.setMargins(0, CommonUtils.dipToPx(context, 10.0F), 0, 0);
			((LinearLayout) resultActionImage.getParent()).setGravity(Gravity.CENTER_HORIZONTAL);
			resultActionImage.setLayoutParams(params);
			imageLoader.displayImage(imageUrl, resultActionImage, 0);
			resultActionImage.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 统计
					trackEvent("yaoyiyao_huodong");
					if (dialog != null && dialog.isShowing())
						dialog.dismiss();
					// The click link is handled after the dismiss, so the dismiss listener has
					// already run.
					DeepLinkRouter.handleUri((Activity) context, click, "");
				}
			});
		}
		// 监听确定按钮
		resultConfirm.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The statistics event fires only when this click actually closes the dialog.
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					// 统计
					trackEvent("yaoyiyao_shangpin");
				}
				// 商品弹窗时，未登录用户记录待领取的返利
				if ("1".equals(boxType)) {
					String userId = userManager.getUserId();
					String bindToken = userManager.getBindUserToken();
					String reward = "";
					if (dataInfo != null)
						reward = dataInfo.getReward();
					// A user id of "0" with no bind token counts as signed out. Only in that case
					// is the reward kept in ItemClickHandler.pendingReward for later.
					if ("0".equals(userId)
							&& (bindToken == null || bindToken.length() == 0) && reward != null && reward.length() > 0) {
						ItemClickHandler.pendingReward = reward;						
					}
				}
				// Runs for every box type, including when the dialog was already closed.
				DeepLinkRouter.handleUri((Activity) context, click, "");
			}
		});
		// 监听关闭按钮
		resultCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null && dialog.isShowing())
					dialog.dismiss();
			}
		});
		// 监听弹框关闭
		dialog.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (null != shakeDetector) {
					shakeDetector.register();
				}
				requesting = false;
				// "-1" means no chance was available, so the chance list is left unchanged. Any
				// other value, even "0", consumes the first chance.
				if (!"-1".equals(jifenbao))
					markChanceUsed(jifenbao+"集分宝", bonus);
			}
		});

	}
	
	/**
	 * 将第一个摇一摇机会标记为已使用并移到列表末尾
	 */
	private void markChanceUsed(String jifenbao, String bonus) {
		if (chanceInfos != null && chanceInfos.size() > 0) {
			ShakeChanceInfo usedChance = chanceInfos.get(0);
			usedChance.setStatus("2");
			String statusText = "已获" + jifenbao;
			if (bonus != null && bonus.length() > 0) {
				if (bonus.startsWith("+")) { // 补充枚数下标的情况
					statusText = bonus + "枚后" + jifenbao;
				} else if (bonus.equals("*2")) { // 双倍下标的情况
					statusText = "双倍后" + jifenbao;
				} else if (bonus.equals("*3")) { // 三倍下标的情况
					statusText = "三倍后" + jifenbao;
				} else if (bonus.equals("*4")) { // 四倍下标的情况
					statusText = "四倍后" + jifenbao;
				} else if (bonus.equals("*5")) { // 五倍下标的情况
					statusText = "五倍后" + jifenbao;
				}
			}
			usedChance.setStatus_text(statusText);
			chanceInfos.remove(0);
			// 原来的第二个机会如果是正常机会则将状态变为使用中
			if (chanceInfos.size() > 0 && "0".equals(chanceInfos.get(0).getStatus())) {
				chanceInfos.get(0).setStatus("1");
				chanceInfos.get(0).setStatus_text("使用中");
			}
			
			chanceInfos.add(usedChance);
			chanceAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * 显示一个提示对话框。
	 * 
	 * @param message
	 *            对话框的信息字符串。
	 * @param backable
	 *            点击返回时，是否消失。
	 */
	private void showNoticeDialog(String message, String smallMsg,
			int resultCode, int gravity, final int smallGravity, boolean backable,
			boolean notClickable) {
		
		final CustomDialog dialog = new CustomDialog(context);
		View.OnClickListener confirmListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		};
		// The dialog is shown before the small message, listeners, gravity and cancel flags are
		// applied.
		dialog.showDialog(message, "知道了", null, resultCode);
		if (smallMsg != null && smallMsg.length() > 0) {
			dialog.setSmallMsg(smallMsg, 14);
		}
		dialog.setConfirmClickListener(confirmListener);
		// 监听弹框关闭
		dialog.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (null != shakeDetector) {
					shakeDetector.register();
				}
				requesting = false;
			}
		});
		dialog.setTextGravity(gravity, smallGravity);
		dialog.setCancelable(backable);
		dialog.setCanceledOnTouchOutside(notClickable);
	}

	/**
     * 显示抽奖弹出框。
     */
	private void showPrizeDialog(String message, String smallMsg,
			int resultCode, boolean backable, boolean notClickable,
			final String jifenbao, final String bonus) {
		final CustomDialog prizeDialog = new CustomDialog(context, 9);
		if ("0".equals(jifenbao)) {
			prizeDialog.showDialog("没有摇到集分宝", "知道了", null, resultCode);
		} else if ("-1".equals(jifenbao)) { // 已经没有机会了
			prizeDialog.showDialog("机会都用完啦", "知道了", null, resultCode);
		} else {
			// message is set first and then replaced by the coloured amount whenever jifenbao is
			// non-empty. doShake always passes "" here.
			prizeDialog.showDialog(message, "知道了", null, resultCode);
			if (jifenbao != null && jifenbao.length() > 0) {
				SpannableStringBuilder builder = new SpannableStringBuilder("获得"+jifenbao+"枚集分宝");
				builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.my_payment_red)), 2, jifenbao.length() + 2 + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				prizeDialog.setMsg(builder);
				if (bonus != null && bonus.length() > 0) {
					if (bonus.startsWith("+")) { // 补充枚数下标的情况
						prizeDialog.setSubscript(bonus + "枚");
					} else if (bonus.equals("*2")) { // 双倍下标的情况
						prizeDialog.setSubscript("双倍");
					} else if (bonus.equals("*3")) { // 三倍下标的情况
						prizeDialog.setSubscript("三倍");
					} else if (bonus.equals("*4")) { // 四倍下标的情况
						prizeDialog.setSubscript("四倍");
					} else if (bonus.equals("*5")) { // 五倍下标的情况
						prizeDialog.setSubscript("五倍");
					}
				}
			}
		}
		if (smallMsg != null && smallMsg.length() > 0) {
			prizeDialog.setSmallMsg(smallMsg, 14);
		}
		View.OnClickListener confirmListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				prizeDialog.dismiss();
			}
		};
		prizeDialog.setConfirmClickListener(confirmListener);
		// 监听弹框关闭
		prizeDialog.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (null != shakeDetector) {
					shakeDetector.register();
				}
				requesting = false;
				if (!"-1".equals(jifenbao))
					markChanceUsed(jifenbao+"集分宝", bonus);
			}
		});
		prizeDialog.setCancelable(backable);
		prizeDialog.setCanceledOnTouchOutside(notClickable);
	}

	/**
	 * 请求摇一摇机会列表。
	 * 
	 * @param showToast
	 *            请求失败时是否提示。
	 * @param alsoDoShake
	 *            请求成功后是否执行摇一摇动作。
	 */
	private void loadShakeIndex(final boolean showToast, final boolean alsoDoShake) {
		
		RequestParams params = CommonUtils.buildRequestParams(context, false);
		String token = userManager.getBindUserToken();
		String tokenPart = "";
		if (token != null && token.length() > 0) {
			params.put("token", token);
			tokenPart = "token=" + token;
		}
		String time = CommonUtils.getTimestampSeconds();
		params.put("time", time);
		// Keys are joined in alphabetical order with no separators, and the token part appears
		// only when signed in. For example: "device_id=Dtime=1700token=Tver=V".
		String signSource = "device_id=" + MainActivity.deviceId
				+ "time=" + time  
				+ tokenPart
				+ "ver=" + MainActivity.deviceKey;
		params.put("sign", SignUtil.buildSign(signSource));
		
		HttpRequestManager.getInstance(context).post(ApiUrls.getApiUrl("shake_index"), params, new HttpRequestManager.ResponseCallback() {

			@Override
			public void onSuccess(int statusCode, String content) {
				// Replies that come in after the activity has started finishing are ignored.
				if (isFinishing() || content == null)
					return;
				ShakeIndexInfo indexInfo = GsonUtils.fromJson(ShakeIndexInfo.class, content);
				if (indexInfo != null) {
					ShakeIndex shakeIndex = indexInfo.getResult();
					if (shakeIndex != null) {
						chanceLoaded = true;
						// 机会的动态信息
						ArrayList<String> otherUserLogs = shakeIndex.getOther_user_shake_log();
						// The lists are cleared and refilled in place and never reassigned, and
						// notifyDataSetChanged follows each change. An empty or missing log list
						// leaves the old notices on screen.
						if (otherUserLogs != null && otherUserLogs.size() > 0) {
							noticeLayout.setVisibility(View.VISIBLE);
							if (noticeMessages != null && noticeMessages.size() > 0) {
								noticeMessages.clear();
							}
							noticeMessages.addAll(otherUserLogs);
							// The first notice is appended again after the last. For example, [a,
							// b, c] becomes [a, b, c, a], so the jump from the end back to index 0
							// shows the same row.
							if (otherUserLogs.size() > 1) {
								noticeMessages.add(otherUserLogs.get(0));
								startNoticeScroll();
							}
							noticeAdapter.notifyDataSetChanged();
						}
						// 摇一摇机会
						ArrayList<ShakeChanceInfo> chanceInfoList = shakeIndex.getUser_shake_chance_list();
						if (chanceInfoList != null && chanceInfoList.size() > 0) {
							if (chanceInfos != null && chanceInfos.size() > 0) {
								chanceInfos.clear();
							}
							chanceInfos.addAll(chanceInfoList);
							chanceAdapter.notifyDataSetChanged();
							chanceList.setVisibility(View.VISIBLE);
							// 最多显示3个摇一摇机会的高度
							if (chanceInfos.size() == 1) {
								chanceList.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, CommonUtils.dipToPx(context, 40.0F)));
							} else if (chanceInfos.size() == 2) {
								chanceList.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, CommonUtils.dipToPx(context, 67.0F)));
							} else {
								chanceList.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, CommonUtils.dipToPx(context, 94.0F)));
							}
						}
						// 摇一摇机会数量
						try {
							// An unparsable or null count leaves the previous chanceNum unchanged.
							// The count text and its layout are still shown.
							chanceNum = Integer.valueOf(shakeIndex.getChance_num());
						} catch (Exception e) { }
						chanceAddLayout.setVisibility(View.VISIBLE);
						chanceNumText.setText(chanceNum + "");
						// 摇一摇类型标题
						String title = shakeIndex.getTitle();
						String desc = shakeIndex.getDesc();
						final String link = shakeIndex.getLink();
						// A non-empty HTML title replaces the title image. The prompt gets its
						// link listener only when both desc and link are present.
						if (title != null && title.length() > 0) {
							titleImage.setVisibility(View.GONE);
							titleText.setVisibility(View.VISIBLE);
							titleText.setText(Html.fromHtml(title));
							
							if (desc != null && desc.length() > 0) {
								promptText.setVisibility(View.VISIBLE);
								promptText.setText(Html.fromHtml(desc));
								if(link!=null && link.length()>0){
									promptText.setOnClickListener(new OnClickListener() {
										
										@Override
										public void onClick(View v) {
											DeepLinkRouter.handleUri((Activity) context, link, "");
										}
									});
								}
							} else {
								promptText.setVisibility(View.INVISIBLE);
							}
						} else {
							titleImage.setVisibility(View.VISIBLE);
							titleText.setVisibility(View.INVISIBLE);
							promptText.setVisibility(View.INVISIBLE);
						}
						// Used when doShake was called before any index had loaded, so the first
						// shake continues once the data has arrived.
						if (alsoDoShake) {
							doShake();
						}
						
					} else {
						if (showToast) {
							CommonUtils.showToast(context, "摇奖失败，请再摇一次或稍后再试哦");
						}
					}
				} else {
					if (showToast) {
						CommonUtils.showToast(context, "摇奖失败，请再摇一次或稍后再试哦");
					}
				}
			};

			@Override
			public void onFailure(Throwable error, String content) {
				// Unlike doShake's failure path, this one does not touch requesting or the shake
				// detector.
				if (isFinishing())
					return;
				if (CommonUtils.isNetworkAvailable(context)) {
					CommonUtils.showToast(context, "没有联系到小8，请再摇一次哦");
				} else {
					CommonUtils.showToast(context, getResources().getString(R.string.net_connect_failed));
				}
			};
		});
	}
	
	/**
	 * 当前应用处于前台时，延迟3秒开始滚动机会动态列表
	 */
	private void startNoticeScroll() {
		new Thread() {
			@Override
			public void run() {
				if (context != null && CommonUtils.isAppInForeground(context)) {
					// Message 100 is the only message noticeHandler acts on.
					noticeHandler.sendEmptyMessageDelayed(100, 3000L);
				}
			}
		}.start();
	}

	// 动态列表的更新所在Handler
	@SuppressLint("HandlerLeak")
	private Handler noticeHandler = new Handler() {

		@Override
		@SuppressLint("NewApi")
		public void handleMessage(android.os.Message msg) {

			// Handles message 100 only, until the page is destroyed. Each tick advances noticeIndex,
			// and the index wraps to 0 once it reaches the list size. While the shake icon is
			// swinging, the list does not advance; the same message is sent again 2000 ms later.
			if (msg != null && msg.what == 100 && !isDestroyed()) {
				if (!animating) {
					// Trace with [a, b, c, a]: the index moves 0 → 1 → 2 → 3. After the smooth
					// scroll to 3, the check below sees 3 ≥ size − 1, jumps back to row 0 and
					// resets the index.
					++noticeIndex;
					if (noticeMessages != null && noticeMessages.size() > 1) {
						// Reached on the older-system path, where there is no end check after the
						// scroll. Index 4 of a four-item list resets to 0 here.
						if (noticeIndex > noticeMessages.size() || noticeIndex == noticeMessages.size()) {
							noticeIndex = 0;
							if (noticeMessages.size() > 1)
								noticeList.setSelection(1);
						}
						// smoothScrollToPositionFromTop with a duration needs API level 11 or higher.
						if (sdkVersion > 10) { // 新版本系统使用平滑滚动
							noticeList.post(new Runnable() {
								@Override
								public void run() {
									// 使noticeIndex的Item移动至列表顶部
									noticeList.smoothScrollToPositionFromTop(noticeIndex, 0, 300);
									new Thread(new Runnable() {
										@Override
										public void run() {
											try {
												// Waits out the 300 ms scroll before checking for
												// the end. Each advance is therefore about 3.6 s
												// apart: 300 ms here plus a 3300 ms delay.
												Thread.sleep(300L);
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														// This runs on the UI thread, because the index and
														// list are also changed by the handler and by
														// onResume.
														if (noticeIndex > (noticeMessages.size() - 1) || noticeIndex == (noticeMessages.size() - 1)) {
															noticeList.setSelection(0);
															noticeIndex = 0;
														}
														noticeHandler.sendEmptyMessageDelayed(100, 3300L);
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
							noticeList.setSelection(noticeIndex);
							// Older systems jump straight to the row and tick every 3 seconds.
							noticeHandler.sendEmptyMessageDelayed(100, 3000L);
						}
					}
				} else {
					// 晃动动画进行时延时重新发送消息
					noticeHandler.sendEmptyMessageDelayed(100, 2000L);
				}
			}
			super.handleMessage(msg);
		};
	};
	
	
	/**
	 * 进行摇奖请求。
	 */
	private void doShake() {
		
		// A second call within 1500 ms is dropped before anything else happens, including the
		// swing.
		if (CommonUtils.isRapidRepeat(1500L))
			return;
		
		// The icon swings on every accepted call, even when the call then only loads the index or
		// is refused because a request is already in progress.
		startRotateAnimation(0, 20, 0.5f, 0.5f, shakeIcon);
		
		// The first shake on a page whose index never loaded turns into a load that shows a toast
		// on failure and draws afterwards.
		if(!chanceLoaded) {
			loadShakeIndex(true, true);
			return;
		}
		
		// 防止在请求中摇奖
		if (requesting) {
			CommonUtils.showToast(context, "正在获取摇一摇结果");
			return;
		}
		// Set here and cleared on every exit path: dialog dismissal, a network error, a 333 reply,
		// a failed parse and onFailure.
		requesting = true;
		// 延迟600毫秒请求接口
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// 判断网络是否连接
				if (CommonUtils
						.isNetworkAvailable(context) == false) {
					if (null != shakeDetector) {
						shakeDetector.register();
					}
					requesting = false;
					CommonUtils.showToast(
							context,
							getResources().getString(
									R.string.net_connect_failed));
					return;
				}
				
				String tempChanceId = "";
				// "-1" tells the server that no chance is left. An empty list with a positive
				// count sends an empty id.
				if (chanceNum < 1) {
					tempChanceId = "-1";
				} else if (chanceInfos != null && chanceInfos.size() > 0){
					tempChanceId = chanceInfos.get(0).getId();
				}
				
				final String chanceId = tempChanceId;
				
				RequestParams params;
				final String token = userManager.getBindUserToken();
				// 判断是否登录，未登录则不传token参数
				if (token == null || token.length() <= 0) {
					params = CommonUtils.buildRequestParams(context, false);
					params.put("id", chanceId);
					String time = CommonUtils.getTimestampSeconds();
					params.put("time", time);
					String signSource = "device_id=" + MainActivity.deviceId
							+ "id=" + chanceId
							+ "time=" + time
							+ "ver=" + MainActivity.deviceKey;
					params.put("sign", SignUtil.buildSign(signSource));
				} else {
					params = CommonUtils.buildRequestParams(context, false);
					params.put("token", token);
					params.put("id", chanceId);
					String time = CommonUtils.getTimestampSeconds();
					params.put("time", time);
					String signSource = "device_id=" + MainActivity.deviceId
							+ "id=" + chanceId
							+ "time=" + time
							+ "token=" + token
							+ "ver=" + MainActivity.deviceKey;
					params.put("sign", SignUtil.buildSign(signSource));
				}
				HttpRequestManager.getInstance(context).post(ApiUrls.getApiUrl("do_shake"), params, new HttpRequestManager.ResponseCallback() {

					@Override
					public void onSuccess(int statusCode, String content) {
						if (isFinishing() || content == null)
							return;
						
						// A substring match on the raw reply closes the page without parsing it.
						if (content.contains("invalid device_id")) {
							CommonUtils.showToast(context, getString(R.string.invalid_device_id));
							finish();
						} else if (content.startsWith("{\"code\":333")) {
							// 身份认证已过期，重新授权登录
							requesting = false;
							ReLoginInfo reLoginInfo = GsonUtils.fromJson(ReLoginInfo.class, content);
							if (reLoginInfo != null) {
								// 重新登录
								Intent intent = new Intent(context, TaoAuthorizeActivity.class);
								String loginPrompt = reLoginInfo.getMessage();
								if (loginPrompt != null && loginPrompt.length() > 0) {
									intent.putExtra("extra_login_prompt", loginPrompt);
								}
								intent.putExtra("extra_login_callback_type", 11);
								// The login result returns with request code 1009, which
								// onActivityResult sends to its default branch.
								startActivityForResult(intent, 1009);
							}
						} else {

							ShakeResultInfo resultInfo = GsonUtils.fromJson(ShakeResultInfo.class, content);
							if (resultInfo != null) {
								String code = resultInfo.getCode();
								String message = resultInfo.getMessage();
								if ("200".equals(code)) {
									ShakeJifenbao shakeJifenbao = resultInfo.getResult();
									if (shakeJifenbao != null) {
										ShakeAdInfo adInfo = shakeJifenbao.getAd_info();
										String jifenbao = shakeJifenbao.getJifenbao();// 集分宝枚数
										String bonus = shakeJifenbao.getExtra();//集分宝枚数下标（*2 双倍、*3 三倍、*4 四倍、*5 五倍、+1 +2 +3补充枚数）
										// A successful draw with chanceNum already at 0 is shown
										// as "机会都用完啦". Because jifenbao is then "-1", the chance
										// list is not rotated on dismissal.
										if (chanceNum > 0) { // 说明获奖已使用一次机会
											chanceNum--;
											chanceNumText.setText(chanceNum + "");
										} else { // 说明抽奖时机会都使用完了
											jifenbao = "-1";
										}
										
										// The server message becomes the prize dialog's small
										// text. showResultDialog receives it as its description
										// instead.
										if (adInfo == null || adInfo.getBox_type() == null || adInfo.getData() == null) {
											showPrizeDialog("", message, 1, true, false, jifenbao, bonus);
										} else {
											showResultDialog(adInfo, jifenbao, bonus, message);
										}
										// The return leaves the dialog's dismiss listener to
										// re-arm shaking and clear requesting.
										return;
									}
								} else {
									
									String tempMsg = null;
									if (message == null || message.length() == 0) {
										tempMsg = getString(R.string.net_connect_error);
									} else {
										tempMsg = message;
									}
									// 显示摇奖错误信息
									showNoticeDialog(tempMsg, "", 1, -1, -1, true, false);
									return;
								}
							
							}
							// Reached when parsing fails or a 200 reply has no result.
							if (null != shakeDetector) {
								shakeDetector.register();
							}
							requesting = false;
							CommonUtils.showToast(context, "摇奖失败，请再摇一次或稍后再试哦");
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						if (isFinishing())
							return;
						if (null != shakeDetector) {
							shakeDetector.register();
						}
						requesting = false;
						if (CommonUtils.isNetworkAvailable(context)) {
							CommonUtils.showToast(context, "没有联系到小8，请再摇一次哦");
						} else {
							CommonUtils.showToast(context, getResources().getString(R.string.net_connect_failed));
						}
						
					}
				});
			}
		}, 600L);
	}
	
	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_shake;
	}

	@Override
	protected void initViews() {
		
		// context is assigned first, because the helpers, dialogs and requests set up below all
		// use it.
		this.context = this;
		userManager = UserPrefs.getInstance(this);
		imageLoader = new ImageLoaderHelper(this, R.drawable.default_image_shake, 0);
		sdkVersion = CommonUtils.getSdkVersion();
		setPageTitle(getResources().getString(R.string.home_shake));
		setNavBtnText(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doShake();
				trackEvent("shake_clickbottom");
			}
		}, "点击摇奖", 0);
		// The title-bar button acts like a shake but reports a different statistics event.
		setNavBtnStyle(0, getResources().getColor(R.color.my_shake_right_textcolor));

		// 初始化摇一摇监听器
		shakeDetector = new ShakeDetector(this);
		
		saleInfos = new ArrayList<ShakeSaleInfo>();
		chanceInfos = new ArrayList<ShakeChanceInfo>();
		noticeMessages = new ArrayList<String>();
		
		// K-Touch T619+ 单独设置摇一摇阈值
		String model = CommonUtils.getDeviceModel();
		// One device model gets a threshold of 1000 instead of the detector's own value. This is
		// set before register is called.
		if (model != null && model.equals("K-Touch T619+"))
			shakeDetector.setThreshold(1000);
		shakeDetector.register();
		shakeDetector.setVibrateEnabled(true);
		shakeDetector.setOnShakeListener(this);
		
		shakeIcon = (ImageView) findViewById(R.id.shake_icon);
		titleImage = (ImageView) findViewById(R.id.shake_title_img);
		chanceNumText = (TextView) findViewById(R.id.shake_chance_num);
		titleText = (TextView) findViewById(R.id.shake_title_text);
		promptText = (TextView) findViewById(R.id.shake_prompt);
		noticeList = (ListView) findViewById(R.id.shake_notice_list);
		chanceList = (ListView) findViewById(R.id.shake_chance_list);
		chanceAddLayout = (LinearLayout) findViewById(R.id.shake_chance_add_layout);
		noticeLayout = (RelativeLayout) findViewById(R.id.shake_notice_layout);
		
		shakeIcon.setOnClickListener(this);
		chanceAddLayout.setOnClickListener(this);
	
		// The adapters are given the same list objects that loadShakeIndex and markChanceUsed
		// later change in place.
		chanceAdapter = new ShakeChanceAdapter(this, chanceInfos);
		chanceList.setAdapter(chanceAdapter);
		noticeAdapter = new ShakeNoticeAdapter(this, noticeMessages);
		noticeList.setAdapter(noticeAdapter);
		
		// 设置粗体文字
		Typeface typeFace = Typeface.create(Typeface.DEFAULT, Typeface.BOLD);
		titleText.setTypeface(typeFace);
		
		// 使用post方法，以保证在动画执行时已经布局完成
		new Handler().post(new Runnable() {
			
			@Override
			public void run() {
				startRotateAnimation(0, 20, 0.3f, 0.8f, shakeIcon);
			}
		});
		
		// This first load shows no failure toast and does not draw.
		loadShakeIndex(false, false);

	}
	
	@Override
	public void onShake() {
		doShake();
		// 统计
		trackEvent("shake_action");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only request code 1 is handled here. Other codes, including the 1009 login return, do
		// nothing.
		switch (requestCode) {
		// 扫二维码
		case 1:
			if (resultCode == Activity.RESULT_OK) {
				// Only an http scan result longer than 17 characters, whose host is exactly one of
				// the two accepted hosts, opens LotteryActivity.
				String extraScanResult = data.getExtras().getString("_extra_scan_result");
				boolean scanCorrect = false;
				// Anything of 17 characters or fewer is rejected without being parsed. The host
				// comparison ignores case.
				if (extraScanResult != null && extraScanResult.length() > 17) {
					String scanHost = Uri.parse(extraScanResult).getHost();
					if (extraScanResult.startsWith("http://") && scanHost != null && (scanHost.equalsIgnoreCase("cashback.example") || scanHost.equalsIgnoreCase(Uri.parse(ApiUrls.getBaseUrl()).getHost())))
						scanCorrect = true;
				}
				if (scanCorrect) {
					Intent intent = new Intent();
					intent.setClass(context, LotteryActivity.class);
					intent.putExtra("_extra_html_url", extraScanResult);
					startActivity(intent);
				} else {
					CommonUtils.showToast(context, "请使用其他APP扫描您的二维码");
				}
				
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点击摇一摇图标，进行摇奖
		case R.id.shake_icon:
			doShake();
			// 统计
			trackEvent("shake_pic");
			break;
		// 页面底部点击获取机会的文案，点击后显示对话框
		case R.id.shake_chance_add_layout:
			// resultCode 0 and left gravity for both texts. The help dialog can be closed with
			// back or by touching outside it.
			showNoticeDialog("如何获得更多摇一摇机会", getResources().getString(R.string.shake_chance_add), 0, Gravity.LEFT, Gravity.LEFT, true, true);
			break;
		default:
			break;
		}
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		// The position indexes saleInfos directly, so it must match the list that backs the
		// clicked view.
		final ShakeSaleInfo saleInfo = saleInfos.get(position);
		String type = saleInfo.getType();
		String clickUrl = saleInfo.getClick_url();
		// An empty clickUrl makes the click do nothing.
		if (clickUrl == null || clickUrl.length() <= 0) {

		} else {
			// Type "1" opens clickUrl as an in-app link. Every other type sends a click report
			// first and then opens an item page.
			if ("1".equals(type)) {
				DeepLinkRouter.handleUri((Activity) context, clickUrl, "");
			} else {
				String itemId = saleInfo.getItem_id();
				String st = saleInfo.getTo_st();
				String auctionId = saleInfo.getAuction_iid();
				String openType = saleInfo.getOpen_type();
				String reward = saleInfo.getReward();
				String price = saleInfo.getItem_price();
				ItemClickHandler.sendClickReport(context, itemId, "999", auctionId, reward, price);
				// 提示登录并跳转淘宝客
				if ("1".equals(saleInfo.getOpen_bc())) {
					String userId = userManager.getUserId();
					String bindToken = userManager.getBindUserToken();
					if ("0".equals(userId)
							&& (bindToken == null || bindToken.length() == 0)) {
						ItemClickHandler.pendingReward = reward;
					}
					if(auctionId!=null && auctionId.length()>0)
						AlibcTradeHelper.openDetail(context, 
								auctionId,
								"YOUR_TAOKE_PID", openType);
					else
						CommonUtils.showToast(context, "该件宝贝无法打开，请反馈给小8，有机会获得奖励。");
				} else {// 直接跳转
					AlibcTradeHelper.openNineDetail(context, clickUrl, itemId, price, "", st, auctionId);
				}
			}
		}
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Shaking stops being detected while the page is in the background. onResume and each
		// dialog dismissal register the detector again.
		if (shakeDetector != null) {
			shakeDetector.unregister();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Ends the notice scrolling; a tick already on its way stops at the destroyed check.
		noticeHandler.removeMessages(100);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (shakeDetector != null) {
			shakeDetector.register();
		}
		
		// 从别的页面返回时重置机会动态列表的位置
		if (noticeMessages != null && noticeMessages.size() > 0) {
			try {
				noticeIndex = 0;
				noticeList.setSelection(0);
			} catch (Exception e) { 
				
			}
		}
		
	}

}
