// Stand-in for the Alibaba Baichuan trade SDK (com.alibaba.baichuan): a Taobao page by URL.
package com.alibaba.baichuan.android.trade.page;

public class AlibcPage extends AlibcBasePage {

	public final String url;

	public AlibcPage(String url) {
		this.url = url;
	}
}
