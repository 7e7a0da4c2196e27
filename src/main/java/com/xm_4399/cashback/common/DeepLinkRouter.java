package com.xm_4399.cashback.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import cn.dow.android.DOW;

import com.bayuanbyy.DevInit;
import com.bb.dd.BeiduoPlatform;
import com.xm_4399.cashback.R;
import com.xm_4399.cashback.codescan.MipcaActivityCapture;
import com.xm_4399.cashback.common.view.SharePopupWindow;
import com.xm_4399.cashback.main.MainActivity;
import com.xm_4399.cashback.main.action.ActivityFeedbackActivity;
import com.xm_4399.cashback.main.action.AnswerActivity;
import com.xm_4399.cashback.main.action.EarnJifenActivity;
import com.xm_4399.cashback.main.action.LotteryActivity;
import com.xm_4399.cashback.main.action.NoviceTaskActivity;
import com.xm_4399.cashback.main.action.ShakeActivity;
import com.xm_4399.cashback.main.action.SortDetailActivity;
import com.xm_4399.cashback.main.entity.ShareInfo;
import com.xm_4399.cashback.mine.BindPhoneActivity;
import com.xm_4399.cashback.mine.CenterMsgActivity;
import com.xm_4399.cashback.mine.ShareFriendActivity;
import com.xm_4399.cashback.mine.login.BindUserActivity;
import com.xm_4399.cashback.mine.login.TaoAuthorizeActivity;
import com.xm_4399.cashback.settings.SettingsActivity;

import grd.lks.oew.AdManager;
import grd.lks.oew.os.OffersBrowserConfig;
import grd.lks.oew.os.OffersManager;
import grd.lks.oew.os.PointsManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 统一处理各种外部webview点击事件
 */
public class DeepLinkRouter {

    /**
     * Static and kept between calls, so a caller can pass a null activity and reuse the last
     * non-null one. It stays set until another non-null activity replaces it.
     */
    private static Activity currentActivity = null;

    public static void handleUri(Activity activity, String uri, String sortBigName) {
        if (activity != null) {
            currentActivity = activity;
        }
        // With a null argument and nothing remembered, the call does nothing.
        if (currentActivity == null) {
            return;
        }
        if (uri != null && uri.length() != 0) {
            // The login check runs before any routing. When it diverts, the whole uri is handed to
            // the login screen as an extra and nothing below runs, including the pendingReward
            // reset.
            if (shouldRequireLogin(currentActivity, uri)) {
                Intent intent = new Intent(currentActivity, TaoAuthorizeActivity.class);
                intent.putExtra("extra_login_byby_uri", uri);
                currentActivity.startActivity(intent);
                return;
            }
            // Shared static state on ItemClickHandler is reset before every routed action.
            ItemClickHandler.pendingReward = "";
            if (uri.startsWith("byby://qrcode/scan/")) {
                Intent i = new Intent(currentActivity, MipcaActivityCapture.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Started for a result with request code 1, so the scan result is delivered to the
                // hosting activity's onActivityResult.
                currentActivity.startActivityForResult(i, 1);
            } else if (uri.startsWith("byby://index/show/")) {
                final Intent intent = new Intent(currentActivity, MainActivity.class);
                currentActivity.startActivity(intent);
                // The tab is chosen through a static call right after starting MainActivity. The
                // logout and brand branches do the same with tabs 4 and 1.
                MainActivity.checkTab(0);
            } else if (uri.startsWith("byby://feedback/edit/")) {
                // The static flag on the target class is set before the activity is started.
                ActivityFeedbackActivity.resumed = true;
                final Intent intent = new Intent(currentActivity, ActivityFeedbackActivity.class);
                currentActivity.startActivity(intent);
            } else if (uri.startsWith("byby://activity/dianle/")) {
                UserPrefs userPrefs = UserPrefs.getInstance(currentActivity);
                String userId = userPrefs.getUserId();
                // A user id of "0" counts as no signed-in user, the same test shouldRequireLogin
                // uses. In that case the bound user id is passed to the offer wall instead.
                if ("0".equals(userId)) {
                    userId = userPrefs.getBindUserId();
                }
                DevInit.initGoogleContext(currentActivity, "");
                DevInit.setCurrentUserID(currentActivity, userId);
                DevInit.showOffers(currentActivity);
            } else if (uri.startsWith("byby://activity/duomeng/")) {
                //多盟赚钱
                UserPrefs userPrefs = UserPrefs.getInstance(currentActivity);
                String userId = userPrefs.getUserId();
                if ("0".equals(userId)) {
                    userId = userPrefs.getBindUserId();
                }
                // getInstance is called three times. The null check only guards against the first
                // call returning null.
                if (DOW.getInstance(currentActivity) != null) {
                    DOW.getInstance(currentActivity).setUserId(userId);
                    DOW.getInstance(currentActivity).show(currentActivity);
                }
            } else if (uri.startsWith("byby://activity/beiduo/")) {
                //贝多赚钱
                UserPrefs userPrefs = UserPrefs.getInstance(currentActivity);
                String userId = userPrefs.getUserId();
                if ("0".equals(userId)) {
                    userId = userPrefs.getBindUserId();
                }
                BeiduoPlatform.setAppId(currentActivity, "BEIDUO_APP_ID", "");
                BeiduoPlatform.setUserId(userId);
                BeiduoPlatform.showOfferWall(currentActivity);
            } else if (uri.startsWith("byby://activity/youmi/")) {
                //有米赚钱
                UserPrefs userPrefs = UserPrefs.getInstance(currentActivity);
                String userId = userPrefs.getUserId();
                if ("0".equals(userId)) {
                    userId = userPrefs.getBindUserId();
                }
                // The ad manager is initialised before the offers manager is fetched and
                // configured. The title, layout, callback and notification settings are all
                // applied before the wall is shown.
                AdManager.getInstance(currentActivity).init("", "", false);

                OffersManager offersManager = OffersManager.getInstance(currentActivity);
                if (offersManager != null) {
                    offersManager.onAppLaunch();
                    offersManager.setCustomUserId(userId);
                    OffersBrowserConfig.setBrowserTitleText("下载应用赚集分宝");
                    OffersBrowserConfig.setPointsLayoutVisibility(false);
                    OffersManager.setUsingServerCallBack(false);
                    PointsManager.setEnableEarnPointsNotification(false);
                    PointsManager.setEnableEarnPointsToastTips(false);
                    offersManager.showOffersWall();
                }
            } else if (uri.startsWith("byby://bybyWebview/open/")) {
                String url = uri.replace("byby://bybyWebview/open/", "");
                final Intent intent = new Intent(currentActivity, LotteryActivity.class);
                try {
                    url = URLDecoder.decode(url, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Only one trailing slash is removed, e.g. "a//" becomes "a/".
                intent.putExtra("_extra_html_url", url != null && url.endsWith("/") ? url.substring(0, url.length() - 1) : url);
                currentActivity.startActivity(intent);
            } else if (uri.startsWith("byby://baichuan/showPage/")) {
                //h5
                String url = uri.replace("byby://baichuan/showPage/", "");
                try {
                    url = URLDecoder.decode(url, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Same decode and single trailing-slash trim as the web-view branch, but the page
                // is handed to AlibcTradeHelper instead of an activity.
                url = url != null && url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
                AlibcTradeHelper.openH5Page(currentActivity, url);
            } else if (uri.startsWith("byby://baichuan/goodsDetail/")) {
                // Every slash is removed from the payload, not only a trailing one, so "123/" and
                // "1/2/3" become "123". The six goods-detail branches differ only in their prefix;
                // each passes the resulting id to openDetail with the same empty extra arguments.
                String url = uri.replace("byby://baichuan/goodsDetail/", "").replace("/", "");

                AlibcTradeHelper.openDetail(currentActivity, url, "", "");
            } else if (uri.startsWith("byby://baichuan/goodsDetailByItemId/")) {
                //用itemId打开详情
                String url = uri.replace("byby://baichuan/goodsDetailByItemId/", "").replace("/", "");
                AlibcTradeHelper.openDetail(currentActivity, url, "", "");
            } else if (uri.startsWith("byby://baichuan/goodsDetailViewH5/")) {
                //h5
                String url = uri.replace("byby://baichuan/goodsDetailViewH5/", "").replace("/", "");
                AlibcTradeHelper.openDetail(currentActivity, url, "", "");
            } else if (uri.startsWith("byby://baichuan/goodsDetailByItemIdViewH5/")) {
                //用itemId打开详情 h5
                String url = uri.replace("byby://baichuan/goodsDetailByItemIdViewH5/", "").replace("/", "");
                AlibcTradeHelper.openDetail(currentActivity, url, "", "");
            } else if (uri.startsWith("byby://baichuan/goodsDetailViewNative/")) {
                //native
                String url = uri.replace("byby://baichuan/goodsDetailViewNative/", "").replace("/", "");
                AlibcTradeHelper.openDetail(currentActivity, url, "", "");
            } else if (uri.startsWith("byby://baichuan/goodsDetailByItemIdViewNative/")) {
                //用itemId打开详情 native
                String url = uri.replace("byby://baichuan/goodsDetailByItemIdViewNative/", "").replace("/", "");
                AlibcTradeHelper.openDetail(currentActivity, url, "", "");
            } else if (uri.startsWith("byby://baichuan/showCart/index/")) {
                //打开购物车
                AlibcTradeHelper.openCart(currentActivity);
            } else if (uri.startsWith("byby://brand/index/")) {
                final Intent intent = new Intent(currentActivity, MainActivity.class);
                currentActivity.startActivity(intent);
                MainActivity.checkTab(1);
            } else if (uri.startsWith("byby://activity/invite/")) {
                final Intent intent = new Intent(currentActivity, ShareFriendActivity.class);
                currentActivity.startActivity(intent);
            } else if (uri.startsWith("byby://activity/shake/")) {
                final Intent intent = new Intent(currentActivity, ShakeActivity.class);
                currentActivity.startActivity(intent);
            } else if (uri.startsWith("byby://activity/index/")) {
                final Intent intent = new Intent(currentActivity, EarnJifenActivity.class);
                currentActivity.startActivity(intent);
            } else if (uri.startsWith("byby://activity/fanxiandaren/")) {
                Intent intent = new Intent(currentActivity, AnswerActivity.class);
                currentActivity.startActivity(intent);
            } else if (uri.startsWith("byby://goods/filter/")) {
                //filter
                String goodsParams = uri.replace("byby://goods/filter/", "").replace("/", "");
                final Intent intent = new Intent(currentActivity, SortDetailActivity.class);
                intent.putExtra("extra_home_goods_params", goodsParams);
                // A null or empty category name is normalised to "", so the extra is never null.
                intent.putExtra("extra_sort_big_name", sortBigName == null || sortBigName.length() == 0 ? "" : sortBigName);
                currentActivity.startActivity(intent);
            } else if (uri.startsWith("byby://message/index/")) {
                final Intent intent = new Intent(currentActivity, CenterMsgActivity.class);
                currentActivity.startActivity(intent);
            } else if (uri.startsWith("byby://tools/share/")) {
                try {
                    // The payload is read by position, not by key. Fields split on "&" must come
                    // in the order title, description, icon_url, share_url, text, and each key
                    // prefix is just stripped with replace. Splitting happens before decoding, so
                    // an encoded "%26" inside a value does not create an extra field. Fewer than
                    // five fields throws ArrayIndexOutOfBoundsException, which is caught, and
                    // nothing is shown.
                    String shareInfo = uri.replace("byby://tools/share/", "");
                    if (shareInfo != null) {
                        String[] infos = shareInfo.split("&");
                        ShareInfo si = new ShareInfo();
                        si.setTitle(URLDecoder.decode(infos[0].replace("title=", ""), "UTF-8"));
                        si.setDescription(URLDecoder.decode(infos[1].replace("description=", ""), "UTF-8"));
                        si.setIcon_url(URLDecoder.decode(infos[2].replace("icon_url=", ""), "UTF-8"));
                        si.setShare_url(URLDecoder.decode(infos[3].replace("share_url=", ""), "UTF-8"));
                        String text = URLDecoder.decode(infos[4].replace("text=", ""), "UTF-8");
                        // The last character of the decoded text is dropped, whatever it is.
                        // Example: "text=hi/" decodes to "hi/" and becomes "hi".
                        text = text.substring(0, text.length() - 1);
                        si.setText(text);
                        //Create our Popup Window
                        SharePopupWindow popup = new SharePopupWindow(currentActivity, si);
                        //Show our popup window
                        LayoutInflater inflater = currentActivity.getLayoutInflater();
                        // A freshly inflated layout is used as the parent view for showAtLocation,
                        // and the popup is placed at the bottom centre of the screen.
                        View view = inflater.inflate(R.layout.sharepopwindow, null);
                        popup.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    }
                } catch (UnsupportedEncodingException | ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }

            } else if (uri.startsWith("byby://tools/shareMicroMessageFriend/")) {
                try {
                    String shareInfo = uri.replace("byby://tools/shareMicroMessageFriend/", "");
                    if (shareInfo != null) {
                        String[] infos = shareInfo.split("&");
                        String title = URLDecoder.decode(infos[0].replace("title=", ""), "UTF-8");
                        String description = URLDecoder.decode(infos[1].replace("description=", ""), "UTF-8");
                        String icon_url = URLDecoder.decode(infos[2].replace("icon_url=", ""), "UTF-8");
                        String share_url = URLDecoder.decode(infos[3].replace("share_url=", ""), "UTF-8");
                        // Here share_url is the last field read, so its single trailing slash is
                        // trimmed. A fifth field, if present, is ignored.
                        share_url = share_url != null && share_url.endsWith("/") ? share_url.substring(0, share_url.length() - 1) : share_url;
                        ShareManager shareManager = new ShareManager(currentActivity);
                        // The scene argument 0 here and 1 in the next branch is the only
                        // difference between the two shareToWeChat branches.
                        shareManager.shareToWeChat(currentActivity, 0, title, description, share_url, icon_url);
                    }
                } catch (UnsupportedEncodingException | ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            } else if (uri.startsWith("byby://tools/shareMicroMessageCircle/")) {
                try {
                    String shareInfo = uri.replace("byby://tools/shareMicroMessageCircle/", "");
                    if (shareInfo != null) {
                        String[] infos = shareInfo.split("&");
                        String title = URLDecoder.decode(infos[0].replace("title=", ""), "UTF-8");
                        String description = URLDecoder.decode(infos[1].replace("description=", ""), "UTF-8");
                        String icon_url = URLDecoder.decode(infos[2].replace("icon_url=", ""), "UTF-8");
                        String share_url = URLDecoder.decode(infos[3].replace("share_url=", ""), "UTF-8");
                        share_url = share_url != null && share_url.endsWith("/") ? share_url.substring(0, share_url.length() - 1) : share_url;
                        ShareManager shareManager = new ShareManager(currentActivity);
                        shareManager.shareToWeChat(currentActivity, 1, title, description, share_url, icon_url);
                    }
                } catch (UnsupportedEncodingException | ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            } else if (uri.startsWith("byby://tools/copy/text=")) {
                // Unlike the other payloads, the copied value is neither URL-decoded nor trimmed,
                // so a trailing slash is copied as is.
                String value = uri.replace("byby://tools/copy/text=", "");
                CommonUtils.copyToClipboard(currentActivity, value);
                CommonUtils.showToast(currentActivity, "");
            } else if (uri.startsWith("byby://system/update/")) {
                SettingsActivity.checkUpdate(currentActivity);
            } else if (uri.startsWith("byby://user/login/")) {
                Intent intent = new Intent(currentActivity, TaoAuthorizeActivity.class);
                // This explicit login passes callback type 6 instead of the uri that the needLogin
                // redirect passes.
                intent.putExtra("extra_login_callback_type", 6);
                currentActivity.startActivity(intent);
            } else if (uri.startsWith("byby://user/logout/")) {
                // The session is cleared before MainActivity is shown, and tab 4 is then selected.
                SettingsActivity.clearUserSession(currentActivity, UserPrefs.getInstance(currentActivity));
                CommonUtils.showToast(currentActivity, "");
                final Intent intent = new Intent(currentActivity, MainActivity.class);
                currentActivity.startActivity(intent);
                MainActivity.checkTab(4);
            } else if (uri.startsWith("byby://user/bindTaobao/")) {
                final Intent intent = new Intent(currentActivity, BindUserActivity.class);
                currentActivity.startActivity(intent);
            } else if (uri.startsWith("byby://user/newHandTask/")) {
                final Intent intent = new Intent(currentActivity, NoviceTaskActivity.class);
                currentActivity.startActivity(intent);
            } else if (uri.startsWith("byby://tools/toQQ/")) {
                // Both launch branches pass a package name and the message text to
                // CommonUtils.launchApp.
                CommonUtils.launchApp(currentActivity, "com.tencent.mobileqq", "你没有安装QQ客户端哦");
            } else if (uri.startsWith("byby://tools/toWechat/")) {
                CommonUtils.launchApp(currentActivity, "com.tencent.mm", "你没有安装微信客户端哦");
            } else if (uri.startsWith("byby://user/bindPhone/")) {
                final Intent intent = new Intent(currentActivity, BindPhoneActivity.class);
                currentActivity.startActivity(intent);
            } else if (uri.startsWith("byby://tools/gallery/show/")) {
                ImagePicker.pickImage(currentActivity);
            } else if (uri.startsWith("byby://")) {
                CommonUtils.showToast(currentActivity, "当前版本不支持该操作，请升级到最新版8元包邮");
            } else {
                final Intent intent = new Intent(currentActivity, LotteryActivity.class);
                try {
                    uri = URLDecoder.decode(uri, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                intent.putExtra("_extra_html_url", uri.endsWith("/") ? uri.substring(0, uri.length() - 1) : uri);
                currentActivity.startActivity(intent);
            }
        }
    }

    // A link marked needLogin=1 needs a login when no user is signed in and no token is bound
    private static boolean shouldRequireLogin(Context context, String uri) {
        UserPrefs userPrefs = UserPrefs.getInstance(context);
        String userId = userPrefs.getUserId();
        String userToken = userPrefs.getBindUserToken();
        // All three conditions must hold. contains looks for the substring anywhere in the uri.
        // Example: user id "0", a uri containing "needLogin=1" and an empty bound token gives
        // true. A non-empty bound token or a real user id gives false.
        return "0".equals(userId) && uri.contains("needLogin=1") && (userToken == null || userToken.length() == 0);
    }
}
