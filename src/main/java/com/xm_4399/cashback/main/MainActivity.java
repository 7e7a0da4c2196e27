/*
 * Runs the app's main screen: a five-tab fragment host, with a splash and an optional timed ad
 * drawn over it, push-alias setup, a daily host-config refresh and back-key exit handling.
 * onCreate binds the views, builds the fragments and the FragmentSwitcher, then refreshes host
 * config, starts the user-info service, sets up push, schedules the push-URL route, starts the
 * splash and registers a login broadcast receiver. The tab group, switcher and fragment list are
 * static so that static helpers such as checkTab and updateMessageNum can reach them. Fragment
 * list indices 0 to 4 are Home, Brand, Reward, Sort and Mine, and onActivityResult, the receiver
 * and updateMessageNum all depend on that order. splashHandler and adHandler hide the overlays,
 * and CountdownTask drives the seconds shown on the ad.
 */
package com.xm_4399.cashback.main;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.ta.util.http.RequestParams;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;
import com.xm_4399.cashback.R;
import com.xm_4399.cashback.brand.BrandFragment;
import com.xm_4399.cashback.common.ApiUrls;
import com.xm_4399.cashback.common.CommonUtils;
import com.xm_4399.cashback.common.CustomDialog;
import com.xm_4399.cashback.common.DeepLinkRouter;
import com.xm_4399.cashback.common.HttpRequestManager;
import com.xm_4399.cashback.common.ImageLoaderHelper;
import com.xm_4399.cashback.common.UserPrefs;
import com.xm_4399.cashback.main.action.GetUserInfoService;
import com.xm_4399.cashback.main.entity.HostConfigInfo;
import com.xm_4399.cashback.main.entity.UserInfo;
import com.xm_4399.cashback.mine.MineFragment;
import com.xm_4399.cashback.mine.entity.BindAliUserInfo;
import com.xm_4399.cashback.reward.RewardFragment;
import com.xm_4399.cashback.reward.RewardFragment2;
import com.xm_4399.cashback.settings.SettingsActivity;
import com.xm_4399.cashback.sort.SortFragment;
import com.fenlatec.devtool.json.GsonUtils;
import com.fenlatec.devtool.widget.tabs.FragmentSwitcher;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity implements View.OnClickListener {
    private MainActivity activity;
    private UserPrefs userPrefs;
    private ImageLoaderHelper imageLoader;
    /**
     * Static and assigned in bindViews, so getTabGroupHeight and checkTab read whichever
     * MainActivity bound it last.
     */
    private static RadioGroup tabGroup;
    private static FragmentSwitcher switcher;
    /**
     * initFragments appends to this list, so indices 0 to 4 only hold if it is empty when onCreate
     * runs; onDestroy clears it for that reason.
     */
    private static List<Fragment> fragments = new ArrayList<Fragment>();
    private LoginStateReceiver loginReceiver;
    /**
     * Filled in onCreate and refilled by initDeviceInfo when blank; the push alias thread in
     * setupPush reads it, so it must be set before setupPush runs.
     */
    public static String deviceId = "";
    public static String deviceKey = "";
    /**
     * Set when the reward tab is chosen, to the last non-reward tab index recorded in
     * selectedIndex.
     */
    public static int lastTabIndex = 0;
    /**
     * Makes splashHandler call SettingsActivity.checkUpdate only once per activity instance, even
     * if the message is sent again.
     */
    private boolean firstLaunch = true;
    private RelativeLayout loadingBg;
    private ImageView loadingBgNewYear;
    private ImageView adImage;
    private LinearLayout adTimingLayout;
    private TextView adTimingSecond;
    private String adLink = "";
    private CountdownTask countdownTask;
    /**
     * Armed by the first back key event seen by the exit dialog and cleared when the dialog is
     * dismissed; see onKeyDown.
     */
    private boolean exitPending = false;
    /**
     * Counts rapid back presses toward exiting; onKeyDown finishes the activity when a double
     * press arrives while it is above 2.
     */
    private int backPressCount = 0;

    public static String extraMineDotShow = "extra_mine_dot_show";
    public static String extraLogoutUser = "extra_logout_user";
    public static String extraLoginUser = "extra_login_user";
    public static String mineDotAction = "broadaction_minedot";

    /**
     * Read once in onCreate; "h5" selects RewardFragment at index 2, and any other value selects
     * RewardFragment2.
     */
    private String rewardMode = "";

    /**
     * Index of the last chosen non-reward tab; the reward tab leaves it unchanged so its previous
     * value can be copied into lastTabIndex.
     */
    private int selectedIndex = 0;

    /**
     * Returns 0 when no MainActivity has bound its views yet, rather than failing.
     */
    public static int getTabGroupHeight() {
        return tabGroup != null ? tabGroup.getHeight() : 0;
    }

    public static void checkTab(int index) {
        // Ignores indexes past the last child, so a call with an out-of-range index does nothing.
        if (tabGroup != null && tabGroup.getChildCount() > index) {
            RadioButton rd = (RadioButton) tabGroup.getChildAt(index);
            rd.setChecked(true);
        }
    }

    /**
     * Sent with a 2000 ms delay by initSplash; hides both splash backgrounds but leaves the ad
     * views to adHandler.
     */
    private Handler splashHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (firstLaunch) {
                firstLaunch = false;
                SettingsActivity.checkUpdate(activity);
            }
            loadingBg.setVisibility(View.GONE);
            loadingBgNewYear.setVisibility(View.GONE);
            super.handleMessage(msg);
        }

    };

    @SuppressLint("HandlerLeak")
    Handler adHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Stops the countdown before hiding its layout; the countdown runnables check
            // isCancelled so they do not make the layout visible again.
            if (countdownTask != null && countdownTask.getStatus() != AsyncTask.Status.FINISHED)
                countdownTask.cancel(true);
            loadingBg.setVisibility(View.GONE);
            loadingBgNewYear.setVisibility(View.GONE);
            adImage.setVisibility(View.GONE);
            adTimingLayout.setVisibility(View.GONE);
            super.handleMessage(msg);
        }
    };

    /**
     * The first four colours are the text colours of the home, brand, mine and sort tabs, in that
     * order; the reward tab gets no text colour and instead swaps its top icon between the checked
     * and normal drawables.
     */
    private void updateTabColors(int color1, int color2, int color3, int color4, boolean isReward) {
        RadioButton rb1 = (RadioButton) findViewById(R.id.tab_rb_home);
        rb1.setTextColor(color1);

        RadioButton rb2 = (RadioButton) findViewById(R.id.tab_rb_brand);
        rb2.setTextColor(color2);

        RadioButton rb3 = (RadioButton) findViewById(R.id.tab_rb_mine);
        rb3.setTextColor(color3);

        RadioButton rb4 = (RadioButton) findViewById(R.id.tab_rb_sort);
        rb4.setTextColor(color4);

        if (isReward) {
            // setCompoundDrawables does not size the drawable itself, so bounds are set to the
            // drawable's minimum size first.
            Drawable checkDraw = getResources().getDrawable(
                    R.drawable.main_reward_icon_check);
            checkDraw.setBounds(0, 0, checkDraw.getMinimumWidth(),
                    checkDraw.getMinimumHeight());

            RadioButton rb5 = (RadioButton) findViewById(R.id.tab_rb_reward);
            rb5.setCompoundDrawables(null, checkDraw, null, null);
        } else {
            Drawable normalDraw = getResources().getDrawable(
                    R.drawable.main_reward_icon);
            normalDraw.setBounds(0, 0, normalDraw.getMinimumWidth(),
                    normalDraw.getMinimumHeight());

            RadioButton rb5 = (RadioButton) findViewById(R.id.tab_rb_reward);
            rb5.setCompoundDrawables(null, normalDraw, null, null);
        }
    }

    /**
     * 初始化机器信息
     */
    public static void initDeviceInfo(Context context) {
        // Only blank values are filled, so the values onCreate stores are kept; onResume calls
        // this to refill them if they were cleared.
        if (context != null) {
            if (deviceId == null || deviceId.length() == 0) {
                deviceId = CommonUtils.getDeviceId(context);
            }
            if (deviceKey == null || deviceKey.length() == 0) {
                deviceKey = CommonUtils.getBrandAndDevice(context);
            }
        }
    }

    /**
     * 设置推送
     */
    public static void setupPush(final Context context, final UserPrefs userPrefs, final boolean delOldAlias, final int oldType, final String oldUserId) {
        // Push is set up only for a non-empty user id; with none, no alias is added and no message
        // handler is installed.
        final String userId = userPrefs.getUserId();
        if (userId != null && userId.length() > 0) {
            MobclickAgent.openActivityDurationTrack(false);
            final PushAgent pushAgent = PushAgent.getInstance(context);
            // The agent is enabled and started first, then disabled again when the user has turned
            // push off in settings.
            pushAgent.enable();
            pushAgent.onAppStart();
            //禁止
            if (!userPrefs.isSettingPush()) {
                pushAgent.disable();
            }
            // Alias calls run off the main thread. With oldType 0 the device-id alias is removed,
            // with 1 the old user id alias; onCreate passes false and -1, so nothing is removed at
            // startup.
            new Thread() {
                @Override
                public void run() {
                    try {
                        if (delOldAlias) {
                            if (oldType == 0) {
                                pushAgent.removeAlias(deviceId, "yilan_deviceid");
                            } else if (oldType == 1) {
                                pushAgent.removeAlias(oldUserId, "yilan_userid");
                            }
                        }
                        // User id "0" registers the bound user id only when both it and its token
                        // are non-empty, otherwise the device id; any other user id is registered
                        // directly as a "yilan_userid" alias.
                        if ("0".equals(userId)) {
                            String yilanUserId = userPrefs.getBindUserId();
                            String token = userPrefs.getBindUserToken();
                            if (yilanUserId != null && yilanUserId.length() > 0 && token != null && token.length() > 0) {
                                pushAgent.addAlias(yilanUserId, "yilan_userid");
                            } else {
                                pushAgent.addAlias(deviceId, "yilan_deviceid");
                            }

                        } else {
                            pushAgent.addAlias(userId, "yilan_userid");
                        }

                    } catch (Exception e) {
                        // An alias failure is only printed, so the remaining alias calls in the
                        // try block are skipped.
                        e.printStackTrace();
                    }

                    super.run();
                }
            }.start();

            pushAgent.setMessageHandler(new UmengMessageHandler() {
                @SuppressLint("NewApi")
                @Override
                public Notification getNotification(Context context, UMessage msg) {
                    NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
                    // Builds a custom notification layout with the message title and text and uses
                    // the same small icon id for both the layout image and the status bar.
                    RemoteViews myNotificationView = new RemoteViews(context.getPackageName(), R.layout.push_notification);
                    myNotificationView.setTextViewText(R.id.push_notification_title, msg.title);
                    myNotificationView.setTextViewText(R.id.push_notification_content, msg.text);
                    myNotificationView.setImageViewResource(R.id.push_notification_icon, getSmallIconId(context, msg));
                    builder.setContent(myNotificationView)
                            .setSmallIcon(getSmallIconId(context, msg))
                            .setTicker(msg.ticker)
                            .setAutoCancel(true);

                    // Each incoming notification also refreshes user info, and the message count
                    // it returns reaches the Mine tab through updateMessageNum.
                    GetUserInfoService.fetchUserInfo(context, new GetUserInfoService.UserInfoCallback() {

                        @Override
                        public void onUserInfo(Context context, UserInfo userInfo) {
                            updateMessageNum(userInfo.getMessage_num());
                        }

                        @Override
                        public void onAliUserInfo(Context context, BindAliUserInfo.AliUserInfo userInfo) {
                            updateMessageNum(userInfo.getMessage_num());
                        }

                        @Override
                        public void onFetchFailed(Context context, boolean isAliUser) {
                        }

                    });
                    return builder.getNotification();

                }
            });
        }
    }

    /**
     * 友盟统计
     */
    public static void logEvent(Context context, String event_id) {
        MobclickAgent.onEvent(context, event_id);
    }

    @Override
    public Resources getResources() {
        //字体大小不受系统的影响
        Resources resources = super.getResources();
        // setToDefaults gives a default font scale, so text sizes ignore the system setting; every
        // other field of the default configuration is applied as well.
        final Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }

    private void updateMineDot(boolean isShow) {
        Drawable drawable = null;
        // With no bound activity no drawable is chosen and the mine tab icon is left as it is.
        if (activity != null) {
            if (isShow) {
                drawable = activity.getResources().getDrawable(R.drawable.main_tab_mine_dot);
            } else {
                drawable = activity.getResources().getDrawable(R.drawable.main_tab_mine);
            }
        }
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            RadioButton rb5 = (RadioButton) findViewById(R.id.tab_rb_mine);
            rb5.setCompoundDrawables(null, drawable, null, null);
        }
    }

    /**
     * Only acts while the switcher shows index 4, the Mine fragment; "0" is passed as an empty
     * string, and any failure here is swallowed.
     */
    private static void updateMessageNum(String message_num) {
        try {
            if (switcher != null && switcher.getCurrentIndex() == 4) {
                if ("0".equals(message_num)) {
                    ((MineFragment) fragments.get(4)).setMessageNum("");
                } else {
                    ((MineFragment) fragments.get(4)).setMessageNum(message_num);
                }
            }
        } catch (Exception e) {
        }
    }

    private void fetchHostConfig() {
        // A stored value of 0 is written back unchanged and no request is made; any other value is
        // refreshed at most once per date.
        int host = userPrefs.getHostConfig();
        if (host == 0) {
            userPrefs.setHostConfig(0);
        } else {
            //每天更新一次
            String hostTime = userPrefs.getHostTime();
            String currentDate = CommonUtils.getCurrentDate();
            // Requests when the stored date differs from today, or when no current date is
            // available.
            if (currentDate == null || !currentDate.equals(hostTime)) {
                RequestParams params = CommonUtils.buildRequestParams(activity, true);
                HttpRequestManager.getInstance(activity).post(
                        ApiUrls.getApiUrl("init"),
                        params,
                        new HttpRequestManager.ResponseCallback() {
                            @Override
                            public void onSuccess(int code, String content) {
                                if (content != null && content.length() > 0) {
                                    HostConfigInfo info = GsonUtils.fromJson(HostConfigInfo.class, content);
                                    if (info != null) {
                                        HostConfigInfo.HostInfo result = info.getResult();
                                        if (result != null) {
                                            String host = result.getHost();
                                            if (host != null && host.length() > 0) {
                                                //更新主机配置
                                                if (userPrefs != null) {
                                                    try {
                                                        // The date is stored before the host is parsed, so a
                                                        // host that is not a number still counts as today's
                                                        // refresh and is not retried until the date changes.
                                                        userPrefs.setHostTime(currentDate);
                                                        userPrefs.setHostConfig(Integer.valueOf(host));
                                                    } catch (Exception e) {
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Throwable error,
                                                   String content) {
                            }
                        });
            }
        }
    }

    /**
     * Listens only for mineDotAction broadcasts; onDestroy unregisters this receiver.
     */
    private void registerLoginReceiver() {
        loginReceiver = new LoginStateReceiver();
        //注册广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(mineDotAction);
        registerReceiver(loginReceiver, intentFilter);
    }

    private void bindViews() {
        // tabGroup must be bound here before initFragments, because the FragmentSwitcher is built
        // with it.
        tabGroup = (RadioGroup) findViewById(R.id.main_radio_group);

        loadingBg = (RelativeLayout) findViewById(R.id.main_loading_bg);
        loadingBgNewYear = (ImageView) findViewById(R.id.main_loading_bg_newyear);
        adImage = (ImageView) findViewById(R.id.main_ad_img);
        adTimingLayout = (LinearLayout) findViewById(R.id.main_ad_timing);
        adTimingSecond = (TextView) findViewById(R.id.main_ad_timing_second);

        // Clicks on the two loading backgrounds reach onClick but match no case there, so they do
        // nothing.
        loadingBg.setOnClickListener(this);
        loadingBgNewYear.setOnClickListener(this);
        adTimingLayout.setOnClickListener(this);
        adImage.setOnClickListener(this);
    }

    private void initFragments() {
        fragments.add(new HomeFragment());
        fragments.add(new BrandFragment());
        // The reward fragment class is chosen from rewardMode, which onCreate reads before this
        // runs; later casts of fragments.get(2) use the same test.
        if ("h5".equals(rewardMode)) {
            fragments.add(new RewardFragment());
        } else {
            fragments.add(new RewardFragment2());
        }
        fragments.add(new SortFragment());
        fragments.add(new MineFragment());

        switcher = new FragmentSwitcher(this, fragments, R.id.main_content,
                tabGroup);
        switcher.setAnimationEnabled(false);
        switcher.setOnTabSwitchListener(new FragmentSwitcher.OnTabSwitchListener() {

            @Override
            public void onTabSelected(RadioGroup rg, int id, int index) {

                // Each branch highlights the chosen tab in orange and the rest in gray, and every
                // tab except reward updates selectedIndex.
                if (id == R.id.tab_rb_home) {
                    updateTabColors(getResources().getColor(R.color.my_orange),
                            getResources().getColor(R.color.my_gray),
                            getResources().getColor(R.color.my_gray),
                            getResources().getColor(R.color.my_gray),
                            false);
                    selectedIndex = index;
                } else if (id == R.id.tab_rb_brand) {
                    updateTabColors(getResources().getColor(R.color.my_gray),
                            getResources().getColor(R.color.my_orange),
                            getResources().getColor(R.color.my_gray),
                            getResources().getColor(R.color.my_gray), false);
                    selectedIndex = index;
                    logEvent(MainActivity.this, "pinpai");
                } else if (id == R.id.tab_rb_reward) {
                    updateTabColors(getResources().getColor(R.color.my_gray),
                            getResources().getColor(R.color.my_gray),
                            getResources().getColor(R.color.my_gray),
                            getResources().getColor(R.color.my_gray),
                            true);
                    // Records the tab that was active before the reward tab so it can be returned
                    // to later.
                    lastTabIndex = selectedIndex;
                    if (activity != null) {
                        logEvent(activity, "tab_hongbao");
                    }
                    if ("h5".equals(rewardMode)) {
                        // In h5 mode the page is loaded on tab selection unless firstCreated is
                        // set; onDestroy sets firstCreated back to true.
                        if (!RewardFragment.firstCreated) {
                            ((RewardFragment) fragments.get(2)).loadPage(activity, userPrefs);
                        }
                    }
                } else if (id == R.id.tab_rb_mine) {
                    updateTabColors(getResources().getColor(R.color.my_gray),
                            getResources().getColor(R.color.my_gray),
                            getResources().getColor(R.color.my_orange),
                            getResources().getColor(R.color.my_gray), false);
                    selectedIndex = index;
                } else if (id == R.id.tab_rb_sort) {
                    updateTabColors(getResources().getColor(R.color.my_gray),
                            getResources().getColor(R.color.my_gray),
                            getResources().getColor(R.color.my_gray),
                            getResources().getColor(R.color.my_orange), false);
                    selectedIndex = index;
                    if (activity != null) {
                        logEvent(activity, "tab_fenlei");
                    }
                }
            }
        });
    }

    private void handlePushUrl() {
        //推送过来的地址
        try {
            // Waits 2000 ms, then reads the launching intent's extra and routes any non-empty URL
            // through DeepLinkRouter.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = getIntent();
                    String pushUrl = intent.getStringExtra("extra_string_push_baichuan_url");
                    if (pushUrl != null && pushUrl.length() > 0) {
                        if (activity != null) {
                            DeepLinkRouter.handleUri(activity, pushUrl, "");
                        }
                    }
                }
            }, 2000);

        } catch (Exception e) {
        }
    }

    private void initSplash() {
        int versionCode = CommonUtils.getVersionCode(this);
        // A version code above the stored one hides the splash at once and skips the ad; otherwise
        // a countdown task is created and the ad is requested.
        if (versionCode > userPrefs.getVersionCode()) {
            userPrefs.setVersionCode(versionCode);
            loadingBg.setVisibility(View.GONE);
            loadingBgNewYear.setVisibility(View.GONE);
        } else {
            // 倒计时
            countdownTask = new CountdownTask(adTimingSecond);
            loadAdInfo();
        }
        // Both branches send this message, so the splash hides after 2000 ms unless it is already
        // gone.
        splashHandler.sendEmptyMessageDelayed(100, 2000);
    }

    private void loadAdInfo() {
        //设置广告
        GetUserInfoService.fetchIndexInfo(this, new GetUserInfoService.UserInfoCallback() {

            @Override
            public void onUserInfo(Context context, UserInfo userInfo) {
                if (!isFinishing() && userInfo != null) {
                    String adUrl = userInfo.getIndex_ad();
                    if (adUrl != null && adUrl.length() > 0) {
                        // The ad is shown only while a splash background is still visible, so a
                        // response that arrives after the 2000 ms splash message is ignored.
                        if ((loadingBg != null
                                && loadingBg.getVisibility() == View.VISIBLE)
                                || (loadingBgNewYear != null
                                && loadingBgNewYear.getVisibility() == View.VISIBLE)) {
                            adUrl = userInfo.getIndex_ad();
                            if (adUrl != null && adUrl.length() > 0) {
                                //设置点击链接
                                adLink = userInfo.getIndex_ad_link();
                                String adTime = userInfo.getIndex_ad_time();
                                // Defaults to 3 seconds when the ad time is not a number. For
                                // example, "5" hides the ad after 5000 ms and the countdown shows
                                // 5 down to 1.
                                int second = 3;
                                try {
                                    second = Integer.valueOf(adTime);
                                } catch (Exception e) {
                                }
                                //显示广告
                                adImage.setVisibility(View.VISIBLE);
                                imageLoader.displayImage(adUrl + ".480x800.png", adImage, 0);
                                adHandler.sendEmptyMessageDelayed(100, second * 1000);
                                // An AsyncTask runs only once, so this task is executed at most
                                // once per initSplash.
                                countdownTask.execute(adTime);
                            }
                        }
                    }
                }
            }

            @Override
            public void onAliUserInfo(Context context, BindAliUserInfo.AliUserInfo userInfo) {
            }

            @Override
            public void onFetchFailed(Context context, boolean isAliUser) {
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        activity = this;
        userPrefs = UserPrefs.getInstance(this);
        imageLoader = new ImageLoaderHelper(this, R.drawable.transparent, 0);
        //获取机器标识码
        deviceId = CommonUtils.getDeviceId(this);
        deviceKey = CommonUtils.getBrandAndDevice(this);

        // Must be read before initFragments, which picks the reward fragment class from it.
        rewardMode = userPrefs.getUserHbOpen();

        //bind views
        bindViews();

        // Views must be bound first, because the switcher needs tabGroup.
        initFragments();
        //init配置
        fetchHostConfig();
        //启动后台服务获取用户数据
        startService(new Intent(this, GetUserInfoService.class));
        //设置推送
        setupPush(this, userPrefs, false, -1, "");
        //处理推送url
        handlePushUrl();
        initSplash();
        //注册登录广播
        registerLoginReceiver();
        CBApplication.pushToActionByBy = true;
    }

    /**
     * The body is empty and super is not called, so the framework's default saving of view and
     * fragment state is skipped.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    protected void onDestroy() {
        stopService(new Intent(this, GetUserInfoService.class));
        CBApplication.pushToActionByBy = false;
        // Reset so that a new MainActivity in h5 mode treats RewardFragment as freshly created.
        RewardFragment.firstCreated = true;

        // Matches the registration in registerLoginReceiver, which onCreate always performs.
        unregisterReceiver(loginReceiver);
        if (fragments != null) {
            fragments.clear();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        initDeviceInfo(this);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Routes a result to a fragment by list index: 0 is Home, 2 is Reward and 4 is Mine. Codes
        // 10103 and 10104 go only to the Tencent SDK and to no fragment.
        Fragment fragment = null;
        int loginType = 0;
        if (requestCode == 1008) {
            fragment = fragments.get(2);
        } else if (requestCode == 59995 || requestCode == 59996 || requestCode == 1007) {
            fragment = fragments.get(4);
        } else if (requestCode == 1009 && data != null) {
            loginType = data.getIntExtra("extra_login_callback_type", 0);
            if (loginType == 1 || loginType == 2) {
                fragment = fragments.get(0);
            } else if (loginType == 3 || loginType == 4) {
                fragment = fragments.get(4);
            } else if (loginType == 5) {
                fragment = fragments.get(2);
            }
        } else if (requestCode == 10103
                || requestCode == 10104) {
            // QQ回调
            Tencent.onActivityResultData(requestCode, resultCode, data, null);
        }
        // Results for the reward fragment, request code 1008 or login type 5, are forwarded only
        // in h5 mode. For example, with rewardMode "" and code 1008, index 2 is chosen but not
        // called.
        if (fragment != null && ("h5".equals(rewardMode) || (requestCode != 1008 && loginType != 5))) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 广播接收者
     *
     */
    private class LoginStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A login broadcast only reloads the home feed; any other broadcast updates the mine
            // dot and, on logout, resets the reward fragment for the current mode before reloading
            // the feed.
            boolean isLoginUser = intent.getBooleanExtra(extraLoginUser, false);
            if (isLoginUser) {
                ((HomeFragment) fragments.get(0)).reloadFeed();
            } else {
                boolean isMineDotShow = intent.getBooleanExtra(extraMineDotShow, false);
                updateMineDot(isMineDotShow);
                boolean isLogoutUser = intent.getBooleanExtra(extraLogoutUser, false);
                if (isLogoutUser) {
                    if ("h5".equals(rewardMode)) {
                        ((RewardFragment) fragments.get(2)).clearPage();
                    } else {
                        ((RewardFragment2) fragments.get(2)).resetState();
                    }
                    ((HomeFragment) fragments.get(0)).reloadFeed();
                }
            }
        }

    }

    private class CountdownTask extends AsyncTask<String, Integer, Boolean> {

        /**
         * Stays 3 when the parameter is not a number, which matches the 3-second default in
         * loadAdInfo.
         */
        private int secondsLeft = 3;
        private Handler uiHandler;
        private TextView countdownView;

        public CountdownTask(TextView countdownView) {
            this.countdownView = countdownView;
            // Created in the constructor, which runs on the main thread from initSplash, so posted
            // runnables update views on that thread.
            uiHandler = new Handler();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                secondsLeft = Integer.valueOf(params[0]);
            } catch (Exception e) {
            }
            // Posts one display update per second, sleeping 1000 ms between decrements. For an
            // input of "3" the runnables are posted with 3, 2 and 1 pending.
            while (secondsLeft > 0) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Skips the update once the task is cancelled, so a late runnable cannot
                        // show the layout after adHandler has hidden it.
                        if (countdownTask == null || !countdownTask.isCancelled()) {
                            adTimingLayout.setVisibility(View.VISIBLE);
                            countdownView.setText(secondsLeft + "");
                        }
                    }
                });
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                secondsLeft--;
            }
            return null;
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.main_ad_img:
                // A tap opens the ad link only when one is set; with no link the tap does nothing
                // and the ad stays until its timer fires.
                if (adLink != null && adLink.length() > 0) {
                    DeepLinkRouter.handleUri(activity, adLink, "");
                    adHandler.sendEmptyMessage(100);
                    logEvent(activity, "openad");
                }
                break;
            // Tapping the countdown skips the ad at once through the same adHandler message.
            case R.id.main_ad_timing:
                adHandler.sendEmptyMessage(100);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        if (KeyEvent.KEYCODE_BACK == keyCode && !isFinishing()) {
            //双击事件
            if (CommonUtils.isDoubleClick(200L)) {
                if (backPressCount <= 2) {
                    // Called with 0 between counted presses; what that does depends on
                    // CommonUtils.isDoubleClick.
                    CommonUtils.isDoubleClick(0L);
                    backPressCount++;
                    return flag;
                } else {
                    backPressCount = 0;
                    //退出
                    MainActivity.this.finish();
                }
            } else {
                //单击事件
                backPressCount = 1;

                exitPending = false;
                final CustomDialog dialog = new CustomDialog(MainActivity.this);
                dialog.showDialog("退出8元包邮吗？", "退出", "", 0);
                dialog.setSmallMsg("高性价比好货每天上新，常来看看哦~", 14);
                dialog.setTextGravity(Gravity.CENTER_HORIZONTAL, 3);
                dialog.setCancelable(false);
                dialog.setConfirmClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        MainActivity.this.finish();
                    }
                });
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            // The first back key event the dialog sees only arms exitPending; the
                            // next one applies the same double-press counting as onKeyDown and
                            // then dismisses the dialog.
                            if (exitPending) {
                                //双击事件
                                if (CommonUtils.isDoubleClick(200L)) {
                                    if (backPressCount > 2) {
                                        backPressCount = 0;
                                        //退出
                                        MainActivity.this.finish();
                                    } else {
                                        CommonUtils.isDoubleClick(0L);
                                        backPressCount++;
                                    }
                                } else {
                                    backPressCount = 1;
                                }
                                dialog.dismiss();
                            } else {
                                exitPending = true;
                            }
                        }
                        // Returning false leaves the event to the dialog, but setCancelable(false)
                        // keeps the back key from closing it.
                        return false;
                    }
                });
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        // Clearing this on every dismissal means the next dialog again needs one
                        // back event to arm before one dismisses it.
                        exitPending = false;
                    }
                });
            }
        }
        // Reached for every key except the counted double presses that return early, including the
        // press that finishes the activity.
        flag = super.onKeyDown(keyCode, event);

        return flag;
    }

}
