// Stand-in for the Alibaba Baichuan trade SDK (com.alibaba.baichuan): the result of a trade page.
package com.alibaba.baichuan.trade.biz.context;

public class AlibcTradeResult {

	public AlibcResultType resultType;
	/** Only for TYPEPAY. */
	public AlibcPayResult payResult;
}
