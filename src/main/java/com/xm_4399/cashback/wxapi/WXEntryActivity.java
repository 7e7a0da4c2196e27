/*
 * Receives callbacks from the WeChat SDK: onCreate and onNewIntent each hand the incoming intent
 * to handleIntent with this activity as handler, and the SDK then calls onReq or onResp. Both
 * callbacks may show a toast and then finish the activity, so it stays open only while one event
 * is handled. wxApi is created in onCreate, which onNewIntent relies on.
 */
package com.xm_4399.cashback.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.xm_4399.cashback.R;
import com.xm_4399.cashback.common.CommonUtils;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI wxApi;

    public void onCreate(Bundle data) {
        super.onCreate(data);
        setContentView(R.layout.activity_wxentry);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.handleIntent(getIntent(), this);
    }

    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent makes later getIntent calls return it instead of the one that
        // first started the activity.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    public void onReq(BaseReq req) {
        // Only request types 3 and 4 show a toast; any other type falls through silently.
        switch (req.getType()) {
            case 3:
                CommonUtils.showToast(this, "COMMAND_GETMESSAGE_FROM_WX");
                break;
            case 4:
                CommonUtils.showToast(this, "COMMAND_SHOWMESSAGE_FROM_WX");
                break;
        }
        // The activity closes after any request, whether or not a toast was shown.
        finish();
    }

    public void onResp(BaseResp resp) {
        String result;
        // errCode 0 shows the success text, -4 and -2 share the same retry text, and every other
        // code shows a third, generic message.
        switch (resp.errCode) {
            case 0:
                result = "分享成功";
                break;
            case -4:
                result = "分享失败，请重新分享哦";
                break;
            case -2:
                result = "分享失败，请重新分享哦";
                break;
            default:
                result = "发送返回";
                break;
        }
        CommonUtils.showToast(this, result);
        finish();
    }
}
