// Stand-in for the Alibaba Baichuan login (com.alibaba.baichuan.trade.biz.login.AlibcLogin). There is
// no Taobao sign-in: showLogin signs in a local account (LOCAL_OPEN_ID, LOCAL_NICK, LOCAL_AVATAR_URL)
// at once; getSession / isLogin / logout keep and clear it.
package com.alibaba.baichuan.trade.biz.login;

import com.ali.auth.third.core.model.Session;

public class AlibcLogin {

	public static final String LOCAL_OPEN_ID = "local-taobao-openid";
	public static final String LOCAL_NICK = "local_taobao_user";
	public static final String LOCAL_AVATAR_URL = "http://localhost/avatar.png";

	/** The Taobao account that showLogin signs in; a run may name another (a second account). */
	public static String localOpenId = LOCAL_OPEN_ID;

	private static AlibcLogin instance;

	private Session session;

	public static synchronized AlibcLogin getInstance() {
		if (instance == null) {
			instance = new AlibcLogin();
		}
		return instance;
	}

	public void showLogin(AlibcLoginCallback callback) {
		Session local = new Session();
		local.openId = localOpenId;
		local.nick = LOCAL_NICK;
		local.avatarUrl = LOCAL_AVATAR_URL;
		session = local;
		callback.onSuccess(0);
	}

	public void logout(AlibcLoginCallback callback) {
		session = null;
		callback.onSuccess(0);
	}

	/** Null while signed out. */
	public Session getSession() {
		return session;
	}

	public boolean isLogin() {
		return session != null;
	}
}
