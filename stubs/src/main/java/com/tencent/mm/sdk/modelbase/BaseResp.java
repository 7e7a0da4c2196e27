// Stand-in for the WeChat SDK (old package com.tencent.mm.sdk): WeChat's answer to a request.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

	/** 0 ok, -2 cancelled, -4 denied. */
	public int errCode;
}
