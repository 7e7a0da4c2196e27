// Stand-in for the Alibaba Baichuan trade SDK (com.alibaba.baichuan): what a trade ended in.
package com.alibaba.baichuan.trade.biz.context;

public enum AlibcResultType {
	TYPECART, TYPEPAY
}
