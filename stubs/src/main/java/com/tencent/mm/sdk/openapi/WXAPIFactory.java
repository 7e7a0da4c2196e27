// Stand-in for the WeChat SDK (old package com.tencent.mm.sdk). There is no WeChat: sendReq answers
// as WeChat would after a share, by starting <package>.wxapi.WXEntryActivity with a response of
// errCode 0, which handleIntent hands to the IWXAPIEventHandler.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {

	/** The last request sent to WeChat. */
	public static volatile BaseReq lastReq;

	private static final String EXTRA_COMMAND = "_wxapi_command_type";
	private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";

	public static IWXAPI createWXAPI(final Context context, String appId) {
		return new IWXAPI() {

			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			/** High enough for timeline shares (0x21020001). */
			@Override
			public int getWXAppSupportAPI() {
				return 0x21020001;
			}

			/** The answer comes later on the main thread, as WeChat's would. */
			@Override
			public boolean sendReq(BaseReq req) {
				lastReq = req;
				final String pkg = context.getPackageName();
				final Intent intent = new Intent();
				intent.setClassName(pkg, pkg + ".wxapi.WXEntryActivity");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(EXTRA_COMMAND, req.getType());
				intent.putExtra(EXTRA_ERR_CODE, 0);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						context.startActivity(intent);
					}
				});
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(EXTRA_COMMAND)) {
					return false;
				}
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
