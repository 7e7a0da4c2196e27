// Stand-in for the Alibaba Baichuan trade SDK (com.alibaba.baichuan): an item's detail page.
package com.alibaba.baichuan.android.trade.page;

public class AlibcDetailPage extends AlibcBasePage {

	public final String itemId;

	public AlibcDetailPage(String itemId) {
		this.itemId = itemId;
	}
}
