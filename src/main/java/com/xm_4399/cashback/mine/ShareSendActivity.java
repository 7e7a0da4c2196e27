/*
 * Lets the user edit and post a Weibo status for one of three share sources, chosen by the
 * extra_sendweibo_from_lottery intent extra. onCreate sets context and calls initView, which reads
 * the stored Weibo token and the ShareInfo extra and pre-fills the editor. onClick then builds the
 * post text for the chosen source and hands it, with an image, to WeiboShare. The outcome reaches
 * requestListener. The invite-friends source reads the static ShareFriendActivity.shareUrl instead
 * of the ShareInfo.
 */
package com.xm_4399.cashback.mine;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.xm_4399.cashback.R;
import com.xm_4399.cashback.common.CommonUtils;
import com.xm_4399.cashback.common.UserPrefs;
import com.xm_4399.cashback.common.weibo.WeiboShare;
import com.xm_4399.cashback.main.entity.ShareInfo;

/**
 * 分享微博的发送界面
 * extra_sendweibo_from_lottery - 0 来自邀请好友的分享
 *                              - 1 显示“推荐商品”
 *                              - 2 来自抽奖的分享
 *
 * 如果是来自抽奖界面，那么在发送微博界面不显示下载地址信息
 */
public class ShareSendActivity extends Activity implements View.OnClickListener {

	private Context context;
	private Oauth2AccessToken weiboToken;			// 微博分享Token
	private ImageView backButton;					// 左上角向左箭头
	private TextView sendButton;					// 右上角发送按钮
	private EditText contentEdit;					// 分享编辑框
	private ShareInfo shareInfo;					// 微博分享内容
	/**
	 * Holds 0, 1 or 2 from the intent; any other value pre-fills nothing, and a send tap then only
	 * shows the toast.
	 */
	private int sendFrom = 0;						// 发送微博界面的来源

	@Override
	public Resources getResources()
	{
		// Resets the configuration to defaults on every call, so user settings such as the system
		// font scale do not change text sizes on this screen.
		Resources mResources = super.getResources();
		@SuppressWarnings("deprecation")
		Configuration mConfiguration = new Configuration();
		mConfiguration.setToDefaults();
		mResources.updateConfiguration(mConfiguration, mResources.getDisplayMetrics());
		return mResources;
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		UserPrefs userSession = UserPrefs.getInstance(this);
		weiboToken = userSession.getShareToken();
		contentEdit = (EditText) findViewById(R.id.sharesend_content);
		backButton = (ImageView) findViewById(R.id.sharesend_back);
		sendButton = (TextView) findViewById(R.id.sharesend_send);
		backButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);

        sendFrom = getIntent().getIntExtra("extra_sendweibo_from_lottery", 0);
        // May be null; only source 2 reads it, and only when it is present.
        shareInfo = (ShareInfo) getIntent().getSerializableExtra("extra_share_info");
        if (sendFrom == 0) {
            // 显示邀请好友分享形式的内容
            contentEdit.setText(getResources().getString(R.string.sharefriend_send_prompt));
        } else if (sendFrom == 1) {
            contentEdit.setText("推荐商品");
        } else if (sendFrom == 2) {
            // 显示来自抽奖的分享形式的内容
            if (shareInfo != null) {
                contentEdit.setText(shareInfo.getDescription());
            }
        }

	}

	/**
	 * 点击界面事件监听
	 */
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
			case R.id.sharesend_back:
				finish();
				break;
			case R.id.sharesend_send:
				if (!CommonUtils.isDoubleClick()) {
					CommonUtils.showToast(this, "正在发送，请稍候 ....");
                    // Source 2 downloads the icon on a background thread to keep the network call
                    // off the UI thread. If the download throws or yields null, the bundled Weibo
                    // icon is used instead.
                    if (sendFrom == 2 && shareInfo != null) {
                        // 来自抽奖的分享内容，不用显示下载地址
                        final String weiboText = contentEdit.getText().toString() + "活动地址：" + shareInfo.getShare_url();
                        // 微博的分享工具
                        final WeiboShare weiboShare = new WeiboShare(context, "YOUR_WEIBO_APP_KEY", weiboToken);
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                Bitmap bitmap = null;
                                try {
                                    bitmap = CommonUtils.downloadBitmap(shareInfo.getIcon_url());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (bitmap == null) {
                                    bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.share_icon_weibo)).getBitmap();
                                }
                                weiboShare.share(weiboText, bitmap, null, null, requestListener);
                            }
                        }).start();
                        // Returns so that the source 0 and 1 branches are skipped. When source 2
                        // arrives without a ShareInfo, neither branch below matches and only the
                        // toast appears.
                        return ;
                    }

                    // Source 0 appends the static invite link, which is empty if
                    // ShareFriendActivity has not loaded it yet.
                    if (sendFrom == 0) {
                        // 邀请好友分享形式，附带下载地址
                        String weiboText = contentEdit.getText().toString() + "下载地址：" + ShareFriendActivity.shareUrl;
                        new WeiboShare(context, "YOUR_WEIBO_APP_KEY", weiboToken).share(weiboText, ((BitmapDrawable) getResources().getDrawable(R.drawable.share_icon_weibo)).getBitmap(), null, null, requestListener);
                    } else if (sendFrom == 1) {
                        // Source 1 posts the edited text alone, with the bundled icon.
                        String weiboText = contentEdit.getText().toString();
                        new WeiboShare(context, "YOUR_WEIBO_APP_KEY", weiboToken).share(weiboText, ((BitmapDrawable) getResources().getDrawable(R.drawable.share_icon_weibo)).getBitmap(), null, null, requestListener);
                    }
				}
				break;
		}
	}

    // 微博发送信息状态
    private RequestListener requestListener = new RequestListener() {

        @Override
        public void onComplete(String response) {
            // An empty response neither shows a toast nor closes the screen.
            if (!TextUtils.isEmpty(response)) {
                CommonUtils.showToast(ShareSendActivity.this, "分享成功");
                finish();
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            // On failure the screen and its text stay as they are, so the user can send again.
            CommonUtils.showToast(ShareSendActivity.this, "分享失败，请重新分享哦");
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sharesend);
		// context must be set before any send tap, because every WeiboShare is built from it.
		context = this;

		initView();
	}
}
