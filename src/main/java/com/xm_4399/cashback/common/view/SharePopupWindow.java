/*
 * Shows a full-width bottom sheet of share targets for one ShareInfo, dims the host window while
 * it is open, and routes each tapped row to a share action. Rows for QQ, Qzone and the two WeChat
 * entries call ShareManager, Sina launches ShareCallBackActivity with the info attached, SMS opens
 * a "smsto:" composer, and copy puts the text on the clipboard. Every click then dismisses the
 * window. The dismiss listener restores the window alpha and starts ShareCallBackActivity, so that
 * activity is launched after every dismissal, including cancel and outside taps.
 */
package com.xm_4399.cashback.common.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.xm_4399.cashback.R;
import com.xm_4399.cashback.common.CommonUtils;
import com.xm_4399.cashback.common.ShareManager;
import com.xm_4399.cashback.main.action.ShareCallBackActivity;
import com.xm_4399.cashback.main.entity.ShareInfo;

public class SharePopupWindow extends PopupWindow implements View.OnClickListener {

	private View mView;
	private Context mContext;

	private LinearLayout qqLayout;
	private LinearLayout qzoneLayout;
	private LinearLayout weixinLayout;
	private LinearLayout friendLayout;
	private LinearLayout sinaLayout;
	private LinearLayout smsLayout;
	private LinearLayout copyLayout;

	private TextView tvCancel;

	private ShareInfo shareInfo;

	private ShareManager shareManager;

	/**
	 * Leaves the content view, listeners, shareManager and shareInfo unset; only the two-argument
	 * constructor builds the panel.
	 */
	public SharePopupWindow(Context context) {
		super(context);

	}

	public SharePopupWindow(final Context context, final ShareInfo shareInfo) {
		super(context);
		this.mContext = context;
		this.shareManager = new ShareManager(mContext);
		this.shareInfo = shareInfo;
		// 加载popupwindow的布局文件
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mView = inflater.inflate(R.layout.sharepopwindow, null);
		setContentView(mView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// The host window is dimmed here at construction, not when shown; the dismiss listener
		// sets it back to 1.0.
		CommonUtils.setWindowAlpha(context, 0.6f);
		// 设置PopupWindow可获取焦点
		setFocusable(true);
		// 设置动画
		
		setAnimationStyle(R.style.AnimBottom);
		// 设置背景
		setBackgroundDrawable(new ColorDrawable(0x00000000));

		qqLayout = (LinearLayout) mView.findViewById(R.id.sharepop_qq);
		qzoneLayout = (LinearLayout) mView.findViewById(R.id.sharepop_qzone);
		weixinLayout = (LinearLayout) mView.findViewById(R.id.sharepop_weixin);
		friendLayout = (LinearLayout) mView.findViewById(R.id.sharepop_friend);
		sinaLayout = (LinearLayout) mView.findViewById(R.id.sharepop_sina);
		smsLayout = (LinearLayout) mView.findViewById(R.id.sharepop_sms);
		copyLayout = (LinearLayout) mView.findViewById(R.id.sharepop_copy);
		tvCancel = (TextView) mView.findViewById(R.id.sharepop_cancel);

		qqLayout.setOnClickListener(this);
		qzoneLayout.setOnClickListener(this);
		weixinLayout.setOnClickListener(this);
		friendLayout.setOnClickListener(this);
		sinaLayout.setOnClickListener(this);
		smsLayout.setOnClickListener(this);
		copyLayout.setOnClickListener(this);
		tvCancel.setOnClickListener(this);

		// Treats a touch released above the top of pop_layout as a tap outside the sheet: with a
		// top of 400, an ACTION_UP at y=250 dismisses, while y=500 does nothing. The touch is
		// consumed either way, because the listener returns true.
		mView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int height = mView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

		// Runs on every dismissal, whichever way it happens, so the alpha restore and the
		// ShareCallBackActivity launch happen for all of them.
		this.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				CommonUtils.setWindowAlpha(context, 1.0f);
				Intent intent = new Intent(context, ShareCallBackActivity.class);
				context.startActivity(intent);
			}
		});
	}

	/**
	 * A null shareInfo makes each share branch a no-op, but the window is still dismissed at the
	 * end.
	 */
	@Override
	public void onClick(View v) {
		if (v == qqLayout) {
			if (shareInfo != null)
				shareManager.shareToQQ(shareInfo.getTitle(),
						shareInfo.getDescription(), shareInfo.getShare_url(),
						shareInfo.getIcon_url());
		} else if (v == qzoneLayout) {
			if (shareInfo != null)
				shareManager.shareToQzone(shareInfo.getTitle(),
						shareInfo.getDescription(), shareInfo.getShare_url(),
						shareInfo.getIcon_url());

		} else if (v == weixinLayout) {
			if (shareInfo != null)
				shareManager.shareToWeChat(mContext, 0, shareInfo.getTitle(),
						shareInfo.getDescription(), shareInfo.getShare_url(),
						shareInfo.getIcon_url());

		} else if (v == friendLayout) {
			if (shareInfo != null)
				shareManager.shareToWeChat(mContext, 1, shareInfo.getTitle(),
						shareInfo.getDescription(), shareInfo.getShare_url(),
						shareInfo.getIcon_url());
		} else if (v == sinaLayout) {
			if (shareInfo != null) {
				Intent intent = new Intent(mContext, ShareCallBackActivity.class);
				// Sina sharing is handed to ShareCallBackActivity through these extras instead of
				// ShareManager.
				intent.putExtra(ShareCallBackActivity.EXTRA_SHARE_WEIBO_FROM, 2);
				intent.putExtra(ShareCallBackActivity.EXTRA_SHARE_INFO, shareInfo);
				mContext.startActivity(intent);
			}

		} else if (v == smsLayout) {
			if (shareInfo != null) {
				// An empty "smsto:" recipient opens the SMS composer with only the body prefilled
				// from getText().
				Uri smsToUri = Uri.parse("smsto:");
				Intent intent = new Intent(android.content.Intent.ACTION_SENDTO,
						smsToUri);
				intent.putExtra("sms_body", shareInfo.getText());
				mContext.startActivity(intent);
			}
		} else if (v == copyLayout) {
			if (shareInfo != null) {
				CommonUtils.copyToClipboard(mContext, shareInfo.getText());
				CommonUtils.showToast(mContext, "复制成功");
			}
		}

		// Runs after any branch, including cancel, so a click always closes the sheet and fires
		// the dismiss listener.
		if (isShowing()) {
			dismiss();
		}
	}
}
