// Stand-in for the Alibaba Baichuan trade SDK (com.alibaba.baichuan): the user's orders.
package com.alibaba.baichuan.android.trade.page;

public class AlibcMyOrdersPage extends AlibcBasePage {

	public final int status;
	public final boolean allOrder;

	public AlibcMyOrdersPage(int status, boolean allOrder) {
		this.status = status;
		this.allOrder = allOrder;
	}
}
