// Stand-in for the Alibaba Baichuan trade SDK (com.alibaba.baichuan.android.trade.AlibcTradeSDK):
// the start always succeeds, at once.
package com.alibaba.baichuan.android.trade;

import android.app.Application;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeInitCallback;

public class AlibcTradeSDK {

	public static void asyncInit(Application application, AlibcTradeInitCallback callback) {
		callback.onSuccess();
	}

	public static void setSyncForTaoke(boolean sync) {
	}
}
