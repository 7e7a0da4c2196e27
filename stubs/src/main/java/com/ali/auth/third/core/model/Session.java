// Stand-in for the Alibaba (Baichuan) login SDK (com.ali.auth.third): a signed-in Taobao account.
package com.ali.auth.third.core.model;

public class Session {

	public String openId;
	public String nick;
	public String avatarUrl;
}
