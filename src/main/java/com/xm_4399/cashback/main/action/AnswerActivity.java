/*
 * Runs a daily quiz screen: it fetches the day's questions from the "daren" endpoint, shows them
 * in a list inside a pull-to-refresh scroll view, gathers the user's choices and posts them with a
 * signature to the "answer_question" endpoint. Questions and graded answers are stored per user in
 * the application's data cache through the static helpers. When a later load returns code 201, or
 * the request fails, the stored graded list is shown again. The network callbacks share the
 * answerResults list behind the adapter, the selectedAnswers map, correctCount and the visibility
 * of the commit button and header views. initViews must run before any callback because it creates
 * that list, adapter and map, resolves userId and starts the first load.
 */
package com.xm_4399.cashback.main.action;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.ta.util.http.RequestParams;
import com.tencent.tauth.Tencent;
import com.xm_4399.cashback.R;
import com.xm_4399.cashback.common.ApiUrls;
import com.xm_4399.cashback.common.BaseTitleActivity;
import com.xm_4399.cashback.common.CommonUtils;
import com.xm_4399.cashback.common.CustomDialog;
import com.xm_4399.cashback.common.DeepLinkRouter;
import com.xm_4399.cashback.common.HttpRequestManager;
import com.xm_4399.cashback.common.HttpRequestManager.ResponseCallback;
import com.xm_4399.cashback.common.SignUtil;
import com.xm_4399.cashback.common.UserPrefs;
import com.xm_4399.cashback.main.CBApplication;
import com.xm_4399.cashback.main.MainActivity;
import com.xm_4399.cashback.main.adapter.AnswerListAdapter;
import com.xm_4399.cashback.main.entity.AnswerInfo;
import com.xm_4399.cashback.main.entity.ListAnswerResultInfos;
import com.xm_4399.cashback.main.entity.ListAnswerResultInfos.AnswerDataInfo;
import com.xm_4399.cashback.main.entity.ListAnswerResultInfos.AnswerResultInfo;
import com.xm_4399.cashback.main.entity.ShakeInfo;
import com.xm_4399.cashback.mine.entity.ReLoginInfo;
import com.xm_4399.cashback.mine.login.TaoAuthorizeActivity;
import com.fenlatec.devtool.json.GsonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Screen built on BaseTitleActivity: it supplies the layout through getContentLayoutId and does
 * all setup in initViews, while navButton and setNavBtnIcon used below are inherited from that
 * base class.
 */
public class AnswerActivity extends BaseTitleActivity {

    /**
     * Copies the chosen option and the server's verdict onto the record only when each is
     * non-empty, so null or "" leaves any earlier value in place; for example, myCheck "" with
     * result "1" sets only the result. The record is then inserted into the data cache.
     */
    public static void saveAnswer(CBApplication cbApplication, AnswerResultInfo answerResultInfo, String myCheck,
            String result) {
        if (myCheck != null && myCheck.length() > 0) {
            answerResultInfo.setMyCheck(myCheck);
        }
        if (result != null && result.length() > 0) {
            answerResultInfo.setResult(result);
        }

        cbApplication.getDataCache().insert(answerResultInfo);
    }

    /**
     * Removes every cached record for the user; the id is concatenated straight into the condition
     * text, the same way loadAnswersByUser builds its condition.
     */
    public static void deleteAnswersByUser(CBApplication cbApplication, String userId) {
        cbApplication.getDataCache().delete(AnswerResultInfo.class, "userId = " + userId);
    }

    /**
     * Reads back the user's cached records; both the 201 branch and the failure path of
     * loadDailyQuestions use this to redisplay a previously graded list.
     */
    public static List<AnswerResultInfo> loadAnswersByUser(CBApplication cbApplication, String userId) {
        return cbApplication.getDataCache().query(AnswerResultInfo.class, true, "userId = " + userId, "", "", "", "");
    }

    /**
     * Stores a record without touching its choice or verdict; the 200 branch of loadDailyQuestions
     * uses it for freshly fetched questions and ignores the returned flag.
     */
    public static boolean saveAnswerResult(CBApplication cbApplication, AnswerResultInfo answerResultInfo) {
        return cbApplication.getDataCache().insert(answerResultInfo);
    }

    /**
     * These three are assigned at the top of initViews and used by every later method.
     */
    private Context activityContext;
    private UserPrefs sessionManager;
    private CBApplication cbApplication;

    private TextView titleView;
    private TextView descView;
    private ListView answerList;
    private Button commitButton;
    private LinearLayout loadingLayout;
    private LinearLayout titleLayout;
    private View commitLine;
    private PullToRefreshScrollView refreshLayout;

    /**
     * Created by showSharePrompt; it is closed either by the 4-second timer there or by a tap on
     * the share button.
     */
    private PopupWindow sharePopup;
    /**
     * Created once in initViews and handed to the adapter; the callbacks only clear it and addAll
     * into it, followed by notifyDataSetChanged.
     */
    private ArrayList<AnswerResultInfo> answerResults;
    private AnswerListAdapter answerAdapter;
    /**
     * Keys are question indexes as strings ("0", "1", ...); the map is rebuilt on each commit tap
     * and read by submitAnswers so each choice is saved with the question at the same index.
     */
    private HashMap<String, String> selectedAnswers;

    /**
     * Resolved in initViews before the first load; it tags cached records and selects them again.
     */
    private String userId = "";
    /**
     * The last title, description and link from a daren response; they are overwritten only when a
     * response carries a result object, so otherwise the previous values are reused.
     */
    private String resultTitle = "";
    private String resultDesc = "";
    private String resultLink = "";

    /**
     * Only ever incremented, once for each "1" status; showResultDialog refreshes the user info
     * only when it is above zero.
     */
    private int correctCount = 0;
    /**
     * Set by a pull gesture and not reset anywhere here; it decides which refreshLayout call the
     * load callback makes.
     */
    private boolean refreshing = false;

    /**
     * One-time hint: it appears only when a share URL is stored and the prompt flag is still
     * false. The flag is set right after showing, so later calls do nothing.
     */
    private void showSharePrompt(Context context) {
        String fanxiandarenShareUrl = sessionManager.getFanxiandarenShareUrl();
        boolean hasShowPrompt = sessionManager.isShowAnswerPrompt();
        if (fanxiandarenShareUrl != null && fanxiandarenShareUrl.length() > 0 && !hasShowPrompt) {
            View contentView = LayoutInflater.from(context).inflate(R.layout.answer_share_prompt_pop, null);
            sharePopup = new PopupWindow(contentView, RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            // Anchored under navButton, which showShareButton turns into the share icon.
            sharePopup.showAsDropDown(navButton);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The delayed task can fire after the activity has started finishing, so
                    // dismissal is skipped in that case.
                    if (activityContext != null && !isFinishing()) {
                        if (sharePopup != null && sharePopup.isShowing()) {
                            sharePopup.dismiss();
                        }
                    }
                }
            }, 4000);
            sessionManager.setShowAnswerPrompt(true);
        }
    }

    /**
     * Opens the link with ACTION_VIEW; the dialog is dismissed only after startActivity returns,
     * which triggers the dialog's dismiss listener.
     */
    private void openLink(final CustomDialog dialog, String link) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(link);
        intent.setData(uri);
        startActivity(intent);
        dialog.dismiss();
    }

    /**
     * Shows the grading message. When a link is present, tapping the main or the small message
     * opens it. The share button and the user-info refresh run at once, while the share prompt
     * waits for the dialog to close.
     */
    private void showResultDialog(String message, final String link, String shareNotice) {
        if (!isFinishing()) {
            final CustomDialog dialog = new CustomDialog(activityContext);
            dialog.showDialog(message, "好的", null, 2);
            if (shareNotice != null && shareNotice.length() > 0) {
                dialog.setSmallMsg(shareNotice, 14);
            }
            if (link != null && link.length() > 0) {
                dialog.setMsgClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        openLink(dialog, link);
                    }
                });
                dialog.setSmallMsgClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        openLink(dialog, link);
                    }
                });
            }
            dialog.setConfirmClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setCancelable(true);
            // Touching outside does not close the dialog, so it closes only through the OK button,
            // the back key or a link tap.
            dialog.setCanceledOnTouchOutside(false);
            // Every way of closing the dialog leads here, which is what makes the one-time share
            // prompt follow the result dialog.
            dialog.setOnDismissListener(new OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    showSharePrompt(activityContext);
                }
            });
            showShareButton();
            if (correctCount > 0) {
                // Refreshes the user info with a null callback, and only after at least one
                // correct answer.
                GetUserInfoService.fetchUserInfo(activityContext, null);
            }
        }
    }

    /**
     * Runs only when a share URL is stored. It installs a 27×27 share icon; a tap logs an event,
     * closes the hint popup if it is open and routes the URL. The URL is captured when the icon is
     * installed, so a newer stored URL needs another call.
     */
    private void showShareButton() {
        final String fanxiandarenShareUrl = sessionManager.getFanxiandarenShareUrl();
        if (fanxiandarenShareUrl != null && fanxiandarenShareUrl.length() > 0) {
            setNavBtnIcon(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    MainActivity.logEvent(activityContext, "fanxiandaren_share");
                    if (sharePopup != null && sharePopup.isShowing()) {
                        sharePopup.dismiss();
                    }
                    DeepLinkRouter.handleUri((Activity) activityContext, fanxiandarenShareUrl, "");
                }
            } , R.drawable.answer_share, 27, 27);
        }
    }

    /**
     * Builds the signed request. The signature text joins key=value pairs with no separator in the
     * order answer, device_id, time, token, ver. For example, answer "A,B", device D, time 123,
     * token T and key K give "answer=A,Bdevice_id=Dtime=123token=Tver=K". Without a token both the
     * param and its part of the signature are left out.
     */
    private void submitAnswers(String answerValue) {
        RequestParams param = CommonUtils.buildRequestParams(activityContext, false);
        String token = sessionManager.getBindUserToken();
        String tokenWithPre = "";
        if (token != null && token.length() > 0) {
            param.put("token", token);
            tokenWithPre = "token=" + token;
        }
        param.put("answer", answerValue);
        String timeStamp = CommonUtils.getTimestampSeconds();
        param.put("time", timeStamp);
        String sign = SignUtil.buildSign("answer=" + answerValue + "device_id=" + MainActivity.deviceId + "time="
                + timeStamp + tokenWithPre + "ver=" + MainActivity.deviceKey);
        param.put("sign", sign);
        String url = ApiUrls.getApiUrl("answer_question");

        HttpRequestManager.getInstance(activityContext).post(url, param, new ResponseCallback() {
            @Override
            public void onSuccess(int code, String responseBody) {
                // The button is enabled again first, so every branch below leaves it usable.
                commitButton.setEnabled(true);
                if (responseBody != null && responseBody.length() > 0) {
                    // A body that does not parse as AnswerInfo is parsed again below as ShakeInfo
                    // to read an error code.
                    AnswerInfo answerInfo = GsonUtils.fromJson(AnswerInfo.class, responseBody);
                    if (answerInfo != null) {
                        ArrayList<String> data = answerInfo.getData();
                        // The user's cached questions are removed first; each is then saved again
                        // with its choice and verdict, so the cache holds the graded set that code
                        // 201 shows later.
                        deleteAnswersByUser(cbApplication, userId);
                        // Index i of the server's list pairs with question i and selection key
                        // "i"; the list must be no longer than answerResults, or get(i) throws.
                        for (int i = 0; i < data.size(); i++) {
                            String status = data.get(i);
                            saveAnswer(cbApplication, answerResults.get(i), selectedAnswers.get("" + i), status);
                            // For example, data ["1","0","1"] adds 2 to correctCount.
                            if (status != null && status.equals("1")) {
                                correctCount++;
                            }
                        }
                        answerAdapter.notifyDataSetChanged();
                        // Called after every change to the list's contents, like the other update
                        // paths in this class.
                        CommonUtils.getListViewHeight(answerList);
                        commitButton.setVisibility(View.GONE);
                        commitLine.setVisibility(View.GONE);
                        // Scrolls the inner scroll view back to the top so the graded list is seen
                        // from its start.
                        refreshLayout.getRefreshableView().scrollTo(0, 0);

                        // Any toast that CommonUtils returns is cancelled before the result dialog
                        // appears.
                        Toast toast = CommonUtils.getToast();
                        if (toast != null) {
                            toast.cancel();
                        }

                        String shareUrl = answerInfo.getShare_url();
                        String message = answerInfo.getMsg();
                        String rightLink = answerInfo.getUrl();
                        String shareNotice = answerInfo.getShare_notice();
                        // The URL is stored only when non-empty, so an earlier one is kept. It
                        // must be stored before showResultDialog, because showShareButton and the
                        // dismiss prompt read it from the preferences.
                        if (shareUrl != null && shareUrl.length() > 0) {
                            sessionManager.setFanxiandarenShareUrl(shareUrl);
                        }
                        showResultDialog(message, rightLink, shareNotice);
                    } else {
                        ShakeInfo shakeInfo = GsonUtils.fromJson(ShakeInfo.class, responseBody);
                        if (shakeInfo != null) {
                            // Each data value picks a message: the literal string "null" triggers
                            // a reload, "-1" hides the commit controls, "-2" reports a submit
                            // error, and any other value falls to the last branch. If ShakeInfo
                            // also fails to parse, nothing is shown.
                            String shakeResult = shakeInfo.getData();
                            if (shakeResult != null && shakeResult.equals("null")) {
                                showErrorAndEnable("正在为您获取今天的题目，请稍候");
                                // Reloading also resets the adapter's answers at the start of
                                // loadDailyQuestions.
                                loadDailyQuestions();
                            } else if (shakeResult != null && shakeResult.equals("-1")) {
                                showErrorAndEnable("今天的题目都答完了，明天再来哦");
                                commitButton.setVisibility(View.GONE);
                                commitLine.setVisibility(View.GONE);
                            } else if (shakeResult != null && shakeResult.equals("-2")) {
                                showErrorAndEnable("提交异常，请稍后再试");
                            } else {
                                showErrorAndEnable("还有题目没有勾选，请全部答完再提交");
                            }
                        }
                    }
                } else {
                    showErrorAndEnable(getResources().getString(R.string.net_connect_error));
                }
            }

            @Override
            public void onFailure(Throwable error, String responseBody) {
                commitButton.setEnabled(true);
                showErrorAndEnable(getResources().getString(R.string.net_connect_failed));
            }
        });
    }

    /**
     * Lays out the header above the list and fills it. A non-empty resultMsg takes priority and is
     * shown alone as the title. Otherwise the title and the description are each shown or hidden
     * by whether they are empty.
     */
    private void updateResultViews(String resultTitle, String resultDesc, final String resultLink, String resultMsg) {
        // With no questions and a description under 30 characters, the header fills the scroll
        // view's current height, centred on white. For example, an empty list with the description
        // "short" (5 characters) takes this branch.
        if ((answerResults == null || answerResults.size() == 0)
                && (resultDesc == null || resultDesc.length() < 30)) {
            int height = refreshLayout.getHeight();
            titleLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
            titleLayout.setGravity(Gravity.CENTER);
            // The side padding is converted from 20 dip, while the 100 bottom padding is passed
            // straight through as pixels.
            titleLayout.setPadding(CommonUtils.dipToPx(activityContext, 20), 0, CommonUtils.dipToPx(activityContext, 20),
                    100);
            titleLayout.setBackgroundColor(Color.WHITE);
        } else {
            titleLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            titleLayout.setPadding(CommonUtils.dipToPx(activityContext, 20), 0, CommonUtils.dipToPx(activityContext, 20),
                    0);
            titleLayout.setBackgroundColor(Color.TRANSPARENT);
        }
        if (resultMsg != null && resultMsg.length() > 0) {
            titleLayout.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(resultMsg);
            descView.setVisibility(View.GONE);
        } else {
            if (resultTitle != null && resultTitle.length() > 0) {
                titleLayout.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(resultTitle);
            } else {
                titleView.setVisibility(View.GONE);
            }

            if (resultDesc != null && resultDesc.length() > 0) {
                titleLayout.setVisibility(View.VISIBLE);
                descView.setVisibility(View.VISIBLE);
                descView.setText(resultDesc);
                // A click listener is added only for a non-empty link; otherwise any listener set
                // by an earlier call stays on descView.
                if (resultLink != null && resultLink.length() > 0) {
                    descView.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            DeepLinkRouter.handleUri((Activity) activityContext, resultLink, "");
                        }
                    });
                }
            } else {
                descView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The adapter's answers are cleared before the request. A bound token gets a signed request,
     * with the pairs ordered device_id, time, token, ver; without a token the params come from
     * buildRequestParams(true) unsigned.
     */
    private void loadDailyQuestions() {
        if (answerAdapter != null) {
            answerAdapter.resetAnswers(null);
        }

        RequestParams params = null;
        String token = sessionManager.getBindUserToken();
        if (token != null && token.length() > 0) {
            params = CommonUtils.buildRequestParams(activityContext, false);
            params.put("token", token);
            String timeStamp = CommonUtils.getTimestampSeconds();
            params.put("time", timeStamp);
            String sign = SignUtil.buildSign("device_id=" + MainActivity.deviceId + "time=" + timeStamp + "token="
                    + token + "ver=" + MainActivity.deviceKey);
            params.put("sign", sign);
        } else {
            params = CommonUtils.buildRequestParams(activityContext, true);
        }
        String url = ApiUrls.getApiUrl("daren");
        HttpRequestManager.getInstance(activityContext).post(url, params, new ResponseCallback() {
            @Override
            public void onSuccess(int code, String responseBody) {
                // Responses that arrive after the activity has started finishing are ignored.
                if (!isFinishing()) {
                    loadingLayout.setVisibility(View.GONE);
                    if (refreshing) {
                        refreshLayout.a(1000L);
                    } else {
                        refreshLayout.e();
                    }
                    // This raw text check comes before any JSON parsing and shows only a toast.
                    if (responseBody != null && responseBody.contains("invalid device_id")) {
                        CommonUtils.showToast(activityContext, getString(R.string.invalid_device_id));
                    } else {
                        if (responseBody != null && responseBody.length() > 0) {
                            // Code 333 is detected by the body's exact prefix, so it is caught
                            // only when "code" is the first key with no spaces. It opens the
                            // authorize screen with request 1009, which onActivityResult handles.
                            if (responseBody.startsWith("{\"code\":333")) {
                                ReLoginInfo reLoginInfo = GsonUtils.fromJson(ReLoginInfo.class, responseBody);
                                if (reLoginInfo != null) {
                                    Intent intent = new Intent(activityContext, TaoAuthorizeActivity.class);
                                    String reloginMsg = reLoginInfo.getMessage();
                                    if (reloginMsg != null && reloginMsg.length() > 0) {
                                        intent.putExtra("extra_login_prompt", reloginMsg);
                                    }
                                    intent.putExtra("extra_login_callback_type", 22);
                                    startActivityForResult(intent, 1009);
                                }
                            } else {
                                ListAnswerResultInfos resultInfos = GsonUtils.fromJson(ListAnswerResultInfos.class,
                                        responseBody);
                                if (resultInfos != null) {
                                    String resultCode = resultInfos.getCode();
                                    String resultMessage = resultInfos.getMessage();
                                    AnswerDataInfo answerDataInfo = resultInfos.getResult();
                                    if (answerDataInfo != null) {
                                        resultTitle = answerDataInfo.getTitle();
                                        resultDesc = answerDataInfo.getDesc();
                                        resultLink = answerDataInfo.getLink();
                                    }
                                    // Three outcomes follow: 200 brings new questions, 201 shows
                                    // the stored graded list, and any other code just re-enables
                                    // pulling.
                                    if ("200".equals(resultCode)) {
                                        // Stale records are removed; each new question is then
                                        // tagged with userId before being stored so
                                        // loadAnswersByUser can find it.
                                        deleteAnswersByUser(cbApplication, userId);
                                        if (answerDataInfo != null && answerDataInfo.getData() != null
                                                && answerDataInfo.getData().size() > 0) {
                                            if (answerResults != null && answerResults.size() > 0) {
                                                answerResults.clear();
                                            }
                                            answerResults.addAll(answerDataInfo.getData());
                                            answerAdapter.notifyDataSetChanged();
                                            // Pulling is disabled while unanswered questions are
                                            // on screen; every other branch sets PULL_FROM_START
                                            // again.
                                            refreshLayout.setMode(Mode.DISABLED);
                                            for (int i = 0; i < answerResults.size(); i++) {
                                                answerResults.get(i).setUserId(userId);
                                                saveAnswerResult(cbApplication, answerResults.get(i));
                                            }
                                            commitButton.setVisibility(View.VISIBLE);
                                            commitLine.setVisibility(View.VISIBLE);
                                            CommonUtils.getListViewHeight(answerList);
                                        } else {
                                            refreshLayout.setMode(Mode.PULL_FROM_START);
                                        }
                                    } else if ("201".equals(resultCode)) {
                                        refreshLayout.setMode(Mode.PULL_FROM_START);
                                        if (answerResults != null && answerResults.size() > 0) {
                                            answerResults.clear();
                                        }
                                        commitButton.setVisibility(View.GONE);
                                        commitLine.setVisibility(View.GONE);
                                        // The check on the first record's result tells graded
                                        // records written by saveAnswer apart from question
                                        // records stored by the 200 branch, whose result this code
                                        // does not set.
                                        List<AnswerResultInfo> results = loadAnswersByUser(cbApplication, userId);
                                        if (results != null && results.size() > 0 && results.get(0) != null
                                                && results.get(0).getResult() != null
                                                && results.get(0).getResult().length() > 0) {
                                            answerResults.addAll(results);
                                            answerAdapter.notifyDataSetChanged();
                                            CommonUtils.getListViewHeight(answerList);
                                        } else {
                                            // Returning skips the final updateResultViews call
                                            // with an empty message, so the server's message shows
                                            // in the header instead.
                                            updateResultViews(resultTitle, resultDesc, resultLink, resultMessage);
                                            return;
                                        }
                                        if (answerResults != null && answerResults.size() > 0) {
                                            // The share icon appears at once, and the one-time
                                            // hint follows 1000 ms later; the server message goes
                                            // to a toast instead of the header.
                                            showShareButton();
                                            Handler handler = new Handler();
                                            handler.postDelayed(new Runnable() {

                                                @Override
                                                public void run() {
                                                    showSharePrompt(activityContext);
                                                }
                                            }, 1000);
                                            if (resultMessage != null && resultMessage.length() > 0) {
                                                CommonUtils.showToast(activityContext, resultMessage);
                                            }
                                        } else {
                                            updateResultViews(resultTitle, resultDesc, resultLink, resultMessage);
                                            return;
                                        }
                                    } else {
                                        refreshLayout.setMode(Mode.PULL_FROM_START);
                                        // Code "300" shows no toast; any other code shows its
                                        // non-empty message.
                                        if (!"300".equals(resultCode) && resultMessage != null
                                                && resultMessage.length() > 0) {
                                            CommonUtils.showToast(activityContext, resultMessage);
                                        }
                                    }
                                    // The empty message lets the stored title and description
                                    // show.
                                    updateResultViews(resultTitle, resultDesc, resultLink, "");
                                } else {
                                    // The body did not parse as a question list, so the header
                                    // shows the network error text.
                                    refreshLayout.setMode(Mode.PULL_FROM_START);
                                    updateResultViews(getResources().getString(R.string.net_connect_error), "", "", "");
                                }
                            }
                        } else {
                            updateResultViews(getResources().getString(R.string.net_connect_error), "", "", "");
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String responseBody) {
                if (!isFinishing()) {
                    if (answerResults != null && answerResults.size() > 0) {
                        answerResults.clear();
                    }
                    List<AnswerResultInfo> results = loadAnswersByUser(cbApplication, userId);
                    if (results != null && results.size() > 0 && results.get(0) != null
                            && results.get(0).getResult() != null && results.get(0).getResult().length() > 0) {
                        answerResults.addAll(results);
                        answerAdapter.notifyDataSetChanged();
                        CommonUtils.getListViewHeight(answerList);
                        CommonUtils.showToast(activityContext,
                                getResources().getString(R.string.net_connect_failed2pull));
                    } else {
                        final boolean isNetworkAvailable = CommonUtils.isNetworkAvailable(activityContext);
                        Handler handler = new Handler();
                        // The header update is posted as a later message on the calling thread's
                        // looper instead of running inline.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (isNetworkAvailable) {
                                    updateResultViews(getResources().getString(R.string.net_connect_error), "", "", "");
                                } else {
                                    updateResultViews(getResources().getString(R.string.net_connect_failed2pull), "", "",
                                            "");
                                }
                            }
                        });
                    }
                    // In every failure case the commit controls are hidden and pulling is enabled
                    // so the user can retry.
                    commitButton.setVisibility(View.GONE);
                    commitLine.setVisibility(View.GONE);
                    refreshLayout.setMode(Mode.PULL_FROM_START);
                    loadingLayout.setVisibility(View.GONE);
                    refreshLayout.e();
                }
            }
        });
    }

    /**
     * Used by the submit callbacks so each error message also makes the button tappable again.
     */
    private void showErrorAndEnable(String errorMsg) {
        commitButton.setEnabled(true);
        CommonUtils.showToast(activityContext, errorMsg);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_home_answer;
    }

    @Override
    protected void initViews() {
        activityContext = this;
        sessionManager = UserPrefs.getInstance(this);
        cbApplication = (CBApplication) this.getApplication();
        titleView = (TextView) findViewById(R.id.home_answer_title);
        descView = (TextView) findViewById(R.id.home_answer_desc);
        commitButton = (Button) findViewById(R.id.home_answer_commit);
        commitLine = findViewById(R.id.home_answer_commit_line);
        loadingLayout = (LinearLayout) findViewById(R.id.home_answer_loading);
        titleLayout = (LinearLayout) findViewById(R.id.home_answer_title_layout);
        answerList = (ListView) findViewById(R.id.home_answer_list);
        refreshLayout = (PullToRefreshScrollView) findViewById(R.id.home_answer_layout);

        answerResults = new ArrayList<AnswerResultInfo>();
        answerAdapter = new AnswerListAdapter(activityContext, answerResults);
        selectedAnswers = new HashMap<String, String>();

        setPageTitle(getResources().getString(R.string.home_answer));

        // Pulling stays off until a load callback decides the mode.
        refreshLayout.setMode(Mode.DISABLED);
        refreshLayout.a(R.drawable.refresh_header_type_1);
        answerList.setAdapter(answerAdapter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener<ScrollView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                refreshing = true;
                loadDailyQuestions();
            }
        });
        commitButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Repeated taps are filtered, and the button stays disabled until validation or a
                // submit callback enables it again.
                if (!CommonUtils.isDoubleClick()) {
                    commitButton.setEnabled(false);
                    if (selectedAnswers != null && selectedAnswers.size() > 0) {
                        selectedAnswers.clear();
                    }
                    HashMap<String, String> map = answerAdapter.getAnswers();
                    // only the first five questions are collected
                    for (int i = 0; i < map.size(); i++) {
                        if (i < 5) {
                            String answer = map.get("" + i);
                            if (answer != null && answer.length() > 0) {
                                selectedAnswers.put("" + i, answer);
                            }
                        }
                    }

                    String answerValue = "";
                    // A submission is rejected when fewer choices were collected than there are
                    // questions.
                    if (selectedAnswers != null && selectedAnswers.size() < answerResults.size()) {
                        CommonUtils.showToast(activityContext, "还有题目没有勾选哦，请全部答完再提交");
                        commitButton.setEnabled(true);
                    } else {
                        CommonUtils.showToast(activityContext, "正在提交答案，请稍候....");
                        // Choices are joined by index with commas: {"0":"A","1":"C"} becomes
                        // "A,C".
                        for (int i = 0; i < selectedAnswers.size(); i++) {
                            if (answerValue != null && answerValue.length() > 0) {
                                answerValue += "," + selectedAnswers.get("" + i);
                            } else {
                                answerValue += selectedAnswers.get("" + i);
                            }
                        }
                        submitAnswers(answerValue);
                    }
                }
            }
        });
        userId = sessionManager.getUserId();
        // A stored id of "0" is replaced by the bound user id.
        if ("0".equals(userId)) {
            userId = sessionManager.getBindUserId();
        }
        loadDailyQuestions();
    }

    @Override
    protected void onResume() {
        // Each return to the foreground refreshes the list and its height; the null check covers
        // the case where the adapter does not exist yet.
        if (answerAdapter != null) {
            answerAdapter.notifyDataSetChanged();
            CommonUtils.getListViewHeight(answerList);
        }
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1009 comes from the re-login prompt: success reloads the questions, and any
        // other result closes the screen. Codes 10103 and 10104 are passed to the Tencent SDK with
        // a null listener.
        if (requestCode == 1009) {
            if (resultCode == Activity.RESULT_OK) {
                loadDailyQuestions();
            } else {
                finish();
            }
        } else if (requestCode == 10103 || requestCode == 10104) {
            Tencent.onActivityResultData(requestCode, resultCode, data, null);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
