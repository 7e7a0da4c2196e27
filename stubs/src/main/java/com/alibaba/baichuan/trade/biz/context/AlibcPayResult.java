// Stand-in for the Alibaba Baichuan trade SDK (com.alibaba.baichuan): the orders of a payment.
package com.alibaba.baichuan.trade.biz.context;

import java.util.List;

public class AlibcPayResult {

	public List<String> paySuccessOrders;
}
