/*
 * Shows the signed-in user's invite count, reward total and a paged invite log, and lets the user
 * share a personal invite link. initViews binds the views and calls bindClickListeners, which
 * starts three signed POST requests: the share link, page 1 of the invite log and the old-rules
 * announcement. Their results land in shared fields. The static shareUrl gates every button in
 * onClick and is also read by ShareSendActivity. The inviters list backs the adapter, currentPage
 * picks the next page for "more", and announceUrl is what the old-rule button opens. Each change
 * to the list resizes listLine so that it matches the list height.
 */
package com.xm_4399.cashback.mine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ta.util.http.RequestParams;
import com.tencent.tauth.Tencent;
import com.xm_4399.cashback.R;
import com.xm_4399.cashback.common.ApiUrls;
import com.xm_4399.cashback.common.BaseTitleActivity;
import com.xm_4399.cashback.common.CommonUtils;
import com.xm_4399.cashback.common.HttpRequestManager;
import com.xm_4399.cashback.common.SignUtil;
import com.xm_4399.cashback.common.UserPrefs;
import com.xm_4399.cashback.common.view.SharePopupWindow;
import com.xm_4399.cashback.main.MainActivity;
import com.xm_4399.cashback.main.action.LotteryActivity;
import com.xm_4399.cashback.main.entity.ShakeInfo;
import com.xm_4399.cashback.main.entity.ShareInfo;
import com.xm_4399.cashback.mine.adapter.InviteLogAdapter;
import com.xm_4399.cashback.mine.entity.InviteAnnounceInfo;
import com.xm_4399.cashback.mine.entity.ListInviterInfo;
import com.fenlatec.devtool.json.GsonUtils;

import java.util.ArrayList;

/**
 * 邀请好友
 */
public class ShareFriendActivity extends BaseTitleActivity implements View.OnClickListener {

    private TextView friendNumText;                // 邀请的好友数量
    private TextView rewardText;                   // 得到的奖励
    private TextView moreButton;                   // 查看更多按钮
    private TextView ruleButton;                   // 邀请规则按钮
    private TextView oldRuleButton;                // 老规则按钮
    private TextView noRecordText;                 // 没有邀请记录文字
    private TextView collapseButton;               // 收起列表按钮
    private TextView shareButton;                  // 分享按钮
    private ImageView oldRuleIcon;                 // 老规则图标
    private ListView listView;                     // 邀请者列表
    private View listLine;                         // 高度随列表变化的视图
    private View divider;
    /**
     * Stays empty until an announcement arrives with both a title and a url; while it is empty,
     * tapping the old-rule button does nothing.
     */
    private String announceUrl = "";               // 老规则地址
    private InviteLogAdapter adapter;              // 邀请日志Adapter
    /**
     * This is the same list instance given to the adapter, so it is only changed in place (clear,
     * addAll, removeAll) and never reassigned; the adapter picks up changes after
     * notifyDataSetChanged.
     */
    private ArrayList<ListInviterInfo.InviteLogInfo> inviters;  // 好友邀请者列表
    private ShareInfo shareInfo;                   // 分享信息
    private UserPrefs userSession;                 // 用户缓存
    private RelativeLayout.LayoutParams listLayoutParams;       // listLine的LayoutParams
    /**
     * Holds the next page to request. It starts at 1 for the initial load, becomes requestPage + 1
     * after each non-empty page, and is reset to 2 by collapse.
     */
    private int currentPage = 1;                   // 当前请求页
    /**
     * Holds this activity; the list callback casts it back to Activity to check isFinishing.
     */
    private Context context;
    // 邀请链接
    public static String shareUrl = "";

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_sharefriend;
    }

    @Override
    protected void initViews() {
        context = this;
        userSession = UserPrefs.getInstance(this);
        setPageTitle(getResources().getString(R.string.sharefriend_title));
        friendNumText = (TextView) findViewById(R.id.sharefriend_friendnum);
        rewardText = (TextView) findViewById(R.id.sharefriend_jifenbao);
        moreButton = (TextView) findViewById(R.id.sharefriend_listview_more);
        ruleButton = (TextView) findViewById(R.id.sharefriend_rule);
        oldRuleButton = (TextView) findViewById(R.id.sharefriend_old_rule);
        noRecordText = (TextView) findViewById(R.id.sharefriend_no_record);
        collapseButton = (TextView) findViewById(R.id.sharefriend_listview_back);
        shareButton = (TextView) findViewById(R.id.sharefriend_share_btn);
        oldRuleIcon = (ImageView) findViewById(R.id.sharefriend_old_rule_icon);
        listView = (ListView) findViewById(R.id.sharefriend_listview);
        listLine = findViewById(R.id.sharefriend_listview_line);
        divider = findViewById(R.id.sharefriend_line);
        // The copy constructor gets ListView params typed as ViewGroup.LayoutParams, so only width
        // and height are copied and horizontal centering is added explicitly. This one object is
        // reused for every later height change.
        listLayoutParams = new RelativeLayout.LayoutParams(listLine.getLayoutParams());
        listLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        inviters = new ArrayList<ListInviterInfo.InviteLogInfo>();
        adapter = new InviteLogAdapter(context, inviters);
        listView.setAdapter(adapter);

        // setFlags replaces all paint flags with the underline alone, so anti-aliasing is switched
        // back on in the next line.
        ruleButton.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        ruleButton.getPaint().setAntiAlias(true);

        // This also fires the three initial network loads, so the views and the adapter must
        // already be set up above.
        bindClickListeners();
    }

    // 加载好友邀请者列表
    private void loadInviterList(final Context context, final int requestPage) {
        // Fetches one page of the invite log together with the totals. Page 1 replaces the shown
        // rows and later pages append to them.
        RequestParams params = CommonUtils.buildRequestParams(context, false);
        String time = CommonUtils.getTimestampSeconds();
        params.put("time", time);
        String token = userSession.getBindUserToken();
        params.put("token", token);
        params.put("page", "" + requestPage);

        // 计算sign
        String contentStr = "device_id=" + MainActivity.deviceId +
                "page=" + requestPage +
                "time=" + time +
                "token=" + token +
                "ver=" + MainActivity.deviceKey;
        // The signed string joins key=value pairs in alphabetical key order with no separators,
        // e.g. page 3 gives device_id=…page=3time=…token=…ver=…. Each signed value is the same one
        // put into params above, so a new param needs adding in both places.
        String sign = SignUtil.buildSign(contentStr);
        params.put("sign", sign);

        HttpRequestManager.getInstance(context).post(ApiUrls.getApiUrl("inviter_info"), params, new HttpRequestManager.ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, String content) {
                // context is cast to Activity, so callers must pass an Activity; responses that
                // arrive after the screen is finishing are dropped.
                if (!((Activity) context).isFinishing() && content != null) {
                    ListInviterInfo result = GsonUtils.fromJson(ListInviterInfo.class, content);
                    if (result != null) {
                        ListInviterInfo.InviterInfo data = result.getResult();
                        if (data != null) {
                            String friendNum = data.getInvite_num();        // 邀请好友数
                            String reward = data.getInvite_reward_jifenbao();   // 获得奖励
                            ArrayList<ListInviterInfo.InviteLogInfo> inviterList = data.getInvite_log();

                            // A missing or empty total leaves the previously shown text in place.
                            if (friendNum != null && friendNum.length() > 0) {
                                friendNumText.setText(friendNum);
                            }
                            if (reward != null && reward.length() > 0) {
                                rewardText.setText(reward);
                            }
                            // An empty or missing page changes neither the rows nor the buttons;
                            // only the no-record text below is updated.
                            if (inviterList != null && inviterList.size() > 0) {
                                listView.setVisibility(View.VISIBLE);
                                // Only a page-1 load clears existing rows, so reloading page 1
                                // starts over instead of duplicating entries.
                                if (requestPage == 1 && inviters != null && inviters.size() > 0) {
                                    inviters.clear();
                                }
                                // The page counter advances only on a non-empty page, e.g. a
                                // successful page 2 sets it to 3 for the next "more" tap.
                                currentPage = requestPage + 1;
                                inviters.addAll(inviterList);
                                adapter.notifyDataSetChanged();
                                // The list's full item height plus 14dp of padding becomes
                                // listLine's height, so listLine grows and shrinks with the rows.
                                int listHeight = CommonUtils.getListViewHeight(listView);
                                listLayoutParams.height = listHeight + CommonUtils.dipToPx(ShareFriendActivity.this.context, 14.0F);
                                listLine.setLayoutParams(listLayoutParams);

                                try {
                                    // The total is parsed even when it was null or empty above; a
                                    // parse failure is caught and the button and divider
                                    // visibility stay as they were.
                                    int allFriends = Integer.valueOf(friendNum);
                                    // Example: with a total of 12, loading 5 rows shows "more".
                                    // Reaching 12 rows on page 2 or later hides "more" and shows
                                    // collapse. If page 1 already holds all 12, collapse and the
                                    // divider are hidden as well.
                                    if (inviters.size() < allFriends) { // 说明有更多内容
                                        moreButton.setVisibility(View.VISIBLE);
                                        divider.setVisibility(View.VISIBLE);
                                        collapseButton.setVisibility(View.GONE);
                                    } else {
                                        moreButton.setVisibility(View.GONE);
                                        if (requestPage > 1) {
                                            divider.setVisibility(View.VISIBLE);
                                            collapseButton.setVisibility(View.VISIBLE);
                                        } else {
                                            divider.setVisibility(View.GONE);
                                            collapseButton.setVisibility(View.GONE);
                                        }
                                    }
                                } catch (Exception e) {

                                }
                            }
                        }
                    }

                    // This runs for any non-null response, including one that failed to parse, so
                    // the empty message reflects whatever the list holds now.
                    if (inviters == null || inviters.size() == 0) {
                        noRecordText.setVisibility(View.VISIBLE);
                    } else {
                        noRecordText.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // A failed request keeps the current rows and only updates the empty message.
                if (!((Activity) context).isFinishing()) {
                    if (inviters == null || inviters.size() == 0) {
                        noRecordText.setVisibility(View.VISIBLE);
                    } else {
                        noRecordText.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    // 加载邀请公告(老规则)
    private void loadInviteAnnouncement(final Context context) {
        // Fetches the old-rules announcement; its signature covers platform where the list request
        // signs page.
        RequestParams params = CommonUtils.buildRequestParams(context, false);
        String time = CommonUtils.getTimestampSeconds();
        params.put("time", time);
        String token = userSession.getBindUserToken();
        params.put("token", token);
        params.put("platform", "android");

        // 计算sign
        String contentStr = "device_id=" + MainActivity.deviceId +
                "platform=" + "android" +
                "time=" + time +
                "token=" + token +
                "ver=" + MainActivity.deviceKey;
        // The signature fields are again in alphabetical key order with no separators, matching
        // the params put above.
        String sign = SignUtil.buildSign(contentStr);
        params.put("sign", sign);

        HttpRequestManager.getInstance(context)
                .post(ApiUrls.getApiUrl("invite_announcement"), params,
                        new HttpRequestManager.ResponseCallback() {
                            @Override
                            public void onSuccess(int statusCode, String content) {
                                // This checks the activity's own isFinishing rather than casting
                                // the context parameter.
                                if (!isFinishing() && content != null) {
                                    InviteAnnounceInfo result = GsonUtils.fromJson(InviteAnnounceInfo.class, content);
                                    if (result != null) {
                                        InviteAnnounceInfo.AnnounceInfo data = result.getResult();
                                        if (data != null) {
                                            String title = data.getTitle();
                                            String url = data.getUrl();

                                            // Both title and url must be non-empty; otherwise the
                                            // old-rule button and icon stay as they are and
                                            // announceUrl remains empty.
                                            if (title != null && title.length() > 0
                                                    && url != null && url.length() > 0) {
                                                oldRuleButton.setVisibility(View.VISIBLE);
                                                oldRuleIcon.setVisibility(View.VISIBLE);
                                                oldRuleButton.setText(title);
                                                announceUrl = url;
                                            }
                                        }
                                    }
                                }
                            }

                            // On failure the old-rule entry is left untouched.
                            @Override
                            public void onFailure(Throwable error, String content) {

                            }
                        });
    }

    // 获取个人分享链接
    private void loadShareUrl(Context context, final UserPrefs userPrefs) {
        // A cached inviter code builds the link locally with no request. Otherwise the code is
        // fetched, cached in prefs and turned into the link.
        String inviterCode = userPrefs.getInviter();
        if (inviterCode != null && inviterCode.length() > 0) {
            shareUrl = ApiUrls.getEventUrl(inviterCode);
        } else {
            RequestParams params = CommonUtils.buildRequestParams(context, false);
            String time = CommonUtils.getTimestampSeconds();
            params.put("time", time);
            String token = userSession.getBindUserToken();
            params.put("token", token);

            // 计算sign
            String contentStr = "device_id=" + MainActivity.deviceId +
                    "time=" + time +
                    "token=" + token +
                    "ver=" + MainActivity.deviceKey;
            // This signature has no extra field beyond device, time, token and ver.
            String sign = SignUtil.buildSign(contentStr);
            params.put("sign", sign);

            HttpRequestManager.getInstance(context).post(ApiUrls.getApiUrl("get_inviter"), params, new HttpRequestManager.ResponseCallback() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    // A body containing "invalid device_id" only shows a toast and leaves shareUrl
                    // empty, so every button keeps showing the network-failure toast.
                    if (content != null && content.contains("invalid device_id")) {
                        CommonUtils.showToast(ShareFriendActivity.this.context, ShareFriendActivity.this.getString(R.string.invalid_device_id));
                    } else if (content != null) {
                        ShakeInfo data = GsonUtils.fromJson(ShakeInfo.class, content);
                        if (data != null) {
                            String inviterCode = data.getData();  // 邀请码
                            if (inviterCode != null && inviterCode.length() > 0) {
                                // Until this line sets shareUrl, hasShareUrl returns false and
                                // onClick blocks every button.
                                if (userPrefs != null) {
                                    userPrefs.setInviter(inviterCode);
                                    shareUrl = ApiUrls.getEventUrl(inviterCode);
                                }
                            }
                        }
                    }
                }

                // On failure shareUrl stays empty, and nothing in this class requests it again.
                @Override
                public void onFailure(Throwable error, String content) {

                }
            });
        }
    }

    private void bindClickListeners() {
        // Runs once per initViews. The three requests are independent and their callbacks may
        // arrive in any order.
        loadShareUrl(this, userSession);
        loadInviterList(context, 1);
        loadInviteAnnouncement(context);

        moreButton.setOnClickListener(this);
        ruleButton.setOnClickListener(this);
        oldRuleButton.setOnClickListener(this);
        collapseButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    /**
     * True once shareUrl is non-empty. Because the field is static, it can already be true from an
     * earlier instance of this screen in the same process.
     */
    private boolean hasShareUrl() {
        if (shareUrl != null && shareUrl.length() > 0) {
            return true;
        }
        return false;
    }

    // QQ分享(10103)和QQ空间分享(10104)的返回结果交给Tencent处理
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10103
                || requestCode == 10104) {
            Tencent.onActivityResultData(requestCode, resultCode, data, null);
        }
    }

    @Override
    public void onClick(View view) {
        // isDoubleClick filters rapid repeat taps. After that, an empty shareUrl blocks every
        // button, including rules and collapse, with a network-failure toast.
        if (!CommonUtils.isDoubleClick()) {
            if (!hasShareUrl()) {
                CommonUtils.showToast(context, getResources().getString(R.string.net_connect_failed));
                return;
            }

            switch (view.getId()) {
                case R.id.sharefriend_listview_more:
                    // Requests the page held in currentPage and appends it through the
                    // page-2-or-later path of loadInviterList.
                    loadInviterList(context, currentPage);
                    break;
                case R.id.sharefriend_rule:
                    startActivity(new Intent(context, ShareFriendRuleActivity.class));
                    break;
                case R.id.sharefriend_old_rule:
                    if (announceUrl != null && announceUrl.length() > 0) {
                        Intent intent = new Intent(context, LotteryActivity.class);
                        intent.putExtra("_extra_html_url", announceUrl);
                        startActivity(intent);
                    }
                    break;
                case R.id.sharefriend_listview_back:
                    // Setting 2 means the next "more" tap asks for page 2 and appends its rows
                    // after the five kept here.
                    currentPage = 2;
                    view.setVisibility(View.GONE);
                    // 恢复显示前5条内容
                    ArrayList<ListInviterInfo.InviteLogInfo> currentInviters = new ArrayList<ListInviterInfo.InviteLogInfo>();
                    // With five or fewer rows nothing is trimmed; the list is only redrawn and
                    // resized.
                    if (inviters != null && inviters.size() > 5) {
                        for (int i = 0; i < 5; i++) {
                            currentInviters.add(inviters.get(i));
                        }
                        // Passing the list to its own removeAll empties it, and then the copied
                        // first five rows are put back.
                        inviters.removeAll(inviters);
                        inviters.addAll(currentInviters);
                        currentInviters.clear();
                    }
                    // "More" is shown again without checking the total, because rows were just
                    // dropped.
                    moreButton.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();

                    // The same resize as after a load keeps listLine matching the shortened list.
                    int listHeight = CommonUtils.getListViewHeight(listView);
                    listLayoutParams.height = listHeight + CommonUtils.dipToPx(context, 14.0F);
                    listLine.setLayoutParams(listLayoutParams);
                    break;
                case R.id.sharefriend_share_btn:
                    // The ShareInfo is built once and reused. share_url and the SMS text are set
                    // again on every tap because shareUrl can change after the object was built.
                    if (shareInfo == null) {
                        shareInfo = new ShareInfo();
                        // 分享内容和标题
                        shareInfo.setDescription(getResources().getString(R.string.sharefriend_send_prompt));
                        shareInfo.setTitle(getResources().getString(R.string.sharefriend_send_title));
                        // 图标链接
                        shareInfo.setIcon_url("http://static.shareapp.example/images/app/qq_v1.1.0_110x100.jpg");
                    }
                    shareInfo.setShare_url(shareUrl);

                    // 短信分享文字
                    String shareContent = getResources().getString(R.string.sharefriend_send_sms) + shareUrl;
                    // The SMS text is the prompt string followed directly by the link.
                    shareInfo.setText(shareContent);

                    // The share popup is anchored at the bottom centre of the window, using the
                    // tapped button as its anchor view.
                    new SharePopupWindow(context, shareInfo).showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    break;
                default:
                    break;
            }
        }
    }
}
