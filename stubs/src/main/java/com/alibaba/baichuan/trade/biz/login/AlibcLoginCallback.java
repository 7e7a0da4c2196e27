// Stand-in for the Alibaba Baichuan trade SDK (com.alibaba.baichuan): the answer to a login or logout.
package com.alibaba.baichuan.trade.biz.login;

public interface AlibcLoginCallback {

	void onSuccess(int code);

	void onFailure(int code, String msg);
}
