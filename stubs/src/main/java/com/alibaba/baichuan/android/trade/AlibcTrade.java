// Stand-in for the Alibaba Baichuan trade SDK (com.alibaba.baichuan.android.trade.AlibcTrade). There is
// no Taobao: show keeps what it was asked to show (lastPage and the rest, showCount) and answers as a
// trade left unpaid: onTradeSuccess with resultType TYPECART and no payResult.
package com.alibaba.baichuan.android.trade;

import android.app.Activity;

import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.page.AlibcBasePage;
import com.alibaba.baichuan.trade.biz.context.AlibcResultType;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;

import java.util.Map;

public class AlibcTrade {

	public static AlibcBasePage lastPage;
	public static AlibcShowParams lastShowParams;
	public static AlibcTaokeParams lastTaokeParams;
	public static Map<String, String> lastExtraParams;
	public static int showCount = 0;

	public static int show(Activity activity, AlibcBasePage page, AlibcShowParams showParams, AlibcTaokeParams taokeParams,
			Map<String, String> extraParams, AlibcTradeCallback callback) {
		lastPage = page;
		lastShowParams = showParams;
		lastTaokeParams = taokeParams;
		lastExtraParams = extraParams;
		showCount++;
		AlibcTradeResult result = new AlibcTradeResult();
		result.resultType = AlibcResultType.TYPECART;
		callback.onTradeSuccess(result);
		return 0;
	}
}
