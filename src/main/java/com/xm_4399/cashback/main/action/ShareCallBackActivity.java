/*
 * Sends a Weibo share and closes once the outcome is known. onCreate reads the share source and an
 * optional ShareInfo from the intent and hands them to shareContent. shareContent picks a
 * ShareHelper and shares either a fixed invitation or the message text, loading the remote icon
 * first when one is given. The SDK reply comes back through onNewIntent, which passes it to
 * onResponse to show a toast, set responded and finish. onActivityResult forwards auth results to
 * the helper and, for request code 765, finishes after 500 ms unless onResponse already ran.
 */
package com.xm_4399.cashback.main.action;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.xm_4399.cashback.R;
import com.xm_4399.cashback.common.CommonUtils;
import com.xm_4399.cashback.common.ImageLoaderHelper;
import com.xm_4399.cashback.common.UserPrefs;
import com.xm_4399.cashback.common.weibo.ShareHelper;
import com.xm_4399.cashback.main.entity.ShareInfo;
import com.xm_4399.cashback.mine.ShareFriendActivity;

/**
 * 微博分享回调页面
 */

public class ShareCallBackActivity extends Activity implements IWeiboHandler.Response{

    /**
     * Source 0 shares the friend invitation and any other value shares the ShareInfo; a missing
     * extra reads as -1 and closes the screen.
     */
    public static String EXTRA_SHARE_WEIBO_FROM = "extra_string_share_weibo_from";// 分享来源
    public static String EXTRA_SHARE_INFO = "extra_string_share_info";// 分享信息
    private UserPrefs userSession;// 用户偏好设置
    private ShareHelper shareHelper;// 分享管理类
    /**
     * Set by onResponse; stops the delayed finish in onActivityResult once the SDK has replied.
     */
    private boolean responded = false;// 是否响应过回调

    /**
     * The cached helper is reused when the install state matches the last share type: installed
     * with type 1, or not installed with type 2. Otherwise the saved token and type are cleared
     * and a helper is requested with true.
     */
    @SuppressLint("HandlerLeak")
    private void shareContent(int from, final ShareInfo shareInfo) {
        boolean isWeiboInstalled = CommonUtils.isPackageInstalled(this, "com.sina.weibo");// 是否安装微博
        int lastShareWeibo = userSession.getShareLastWeiboType();// 最近一次分享微博
        if((isWeiboInstalled && lastShareWeibo == 1) || (!isWeiboInstalled && lastShareWeibo == 2)) {// 与上次分享方式一致时沿用
            shareHelper = ShareHelper.getInstance(this, false);
        } else {
            userSession.saveShareToken((Oauth2AccessToken)null);
            userSession.setShareLastWeiboType(0);
            shareHelper = ShareHelper.getInstance(this, true);
        }
        // Source 0 shares the bundled weibo icon, the invite prompt string and
        // ShareFriendActivity.shareUrl.
        if (from == 0) {// 邀请好友分享
            BitmapDrawable bd = (BitmapDrawable) this.getResources().getDrawable(R.drawable.share_icon_weibo);
            Bitmap bitmap = bd.getBitmap();
            shareHelper.share("", this.getResources().getString(R.string.sharefriend_send_prompt), bitmap, ShareFriendActivity.shareUrl);
        } else {// 消息分享
            // Without an icon URL the share is text only: the description plus a newline and the
            // share URL when one exists, the description alone otherwise, and nothing when
            // shareInfo is null.
            if(null == shareInfo || null == shareInfo.getIcon_url() || 0 == shareInfo.getIcon_url().length()) {// 无网络图片的分享
                if(null == shareHelper) {
                    return;
                }
                if(null != shareInfo && null != shareInfo.getShare_url() && shareInfo.getShare_url().length() > 0) {
                    shareHelper.share("", shareInfo.getDescription() + "\n" + shareInfo.getShare_url(),null,"");
                } else if(null != shareInfo) {
                    shareHelper.share("", shareInfo.getDescription(),null,"");
                }
            } else {// 网络图片分享
                // With an icon URL the bitmap loads asynchronously and the share happens in the
                // handler. Only what 100 with a non-null bitmap leads to a share; any other
                // message shares nothing.
                ImageLoaderHelper mImageHelper = new ImageLoaderHelper(this);
                mImageHelper.loadBitmap(shareInfo.getIcon_url(), new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if(null != msg && msg.what == 100) {
                            Bitmap bitmap = (Bitmap) msg.obj;
                            if(null != bitmap && null != shareHelper) {
                                if(null != shareInfo && null != shareInfo.getShare_url() && shareInfo.getShare_url().length() > 0) {
                                    shareHelper.share("", shareInfo.getDescription() + "\n" + shareInfo.getShare_url(),bitmap,"");
                                } else {
                                    shareHelper.share("", shareInfo.getDescription(),bitmap,"");
                                }
                            }
                        } else if(null != msg && msg.what == 101) {

                        }
                        super.handleMessage(msg);
                    }
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 32973 goes to the helper's auth handling, but only when a helper exists.
        if (requestCode == 32973 && null != shareHelper) {
            shareHelper.onAuthActivityResult(requestCode,resultCode,data);
        } else if(requestCode == 765){// 没有分享回调，这里延迟直接结束
            // The 500 ms wait lets a reply reach onResponse first; responded then prevents a
            // second finish.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!responded) {
                        finish();
                    }
                }
            }, 500);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxentry);
        userSession = UserPrefs.getInstance(this);
        int from = getIntent().getIntExtra(EXTRA_SHARE_WEIBO_FROM, -1);
        if(from == -1) {
            finish();
        } else {
            ShareInfo shareInfo = (ShareInfo) getIntent().getSerializableExtra(EXTRA_SHARE_INFO);
            shareContent(from,shareInfo);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The SDK parses the reply from the new intent and delivers it to onResponse with this
        // activity as handler. Without a share API instance nothing is handled.
        IWeiboShareAPI mWeiboShareAPI = ShareHelper.getShareApi();
        if (null != mWeiboShareAPI) {
            mWeiboShareAPI.handleWeiboResponse(intent, this);
        }
        super.onNewIntent(intent);
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        // errCode 0 shows the success toast and 2 the failure toast, while other codes show none.
        // Every reply closes the screen.
        switch (baseResp.errCode) {
            case 0:
                CommonUtils.showToast(this,"分享成功");
                break;
            case 2:
                CommonUtils.showToast(this,"分享失败，请重新分享哦");
                break;
            default:
                break;
        }
        responded = true;
        finish();
    }
}
