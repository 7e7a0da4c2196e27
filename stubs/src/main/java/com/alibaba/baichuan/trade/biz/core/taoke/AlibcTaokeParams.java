// Stand-in for the Alibaba Baichuan trade SDK (com.alibaba.baichuan): the affiliate (taoke) ids.
package com.alibaba.baichuan.trade.biz.core.taoke;

public class AlibcTaokeParams {

	public String pid;

	public void setPid(String pid) {
		this.pid = pid;
	}
}
