/*
 * Read-only holder: with no setters and no constructor, its fields can only be filled by
 * reflection, such as a JSON parser, and callers read them through the getters.
 */
package com.xm_4399.cashback.main.entity;

/**
 * The whole index reply: every key sits at the top level, not under result. All values,
 * counts and flags included, are strings; a key that is missing stays null.
 */
public class UserInfo {

	/**
	 * Each field name must match its key in the reply exactly, underscores included, because
	 * nothing here maps names; a renamed field stays null.
	 */
	private String uid;
	private String jifenbao;
	private String alipay;
	private String useShowPage;
	private String apiUrl;
	private String jfqRank;
	private String search_text;
	private String message_num;
	private String login_reward_text;
	private String bind_reward_text;
	private String vip_level;
	private String growth_value;
	private String phone;
	private String need_bind_phone;
	private String hb_open;
	private String top_logo;
	private String index_ad;
	private String index_ad_link;
	private String index_ad_time;

	/**
	 * Each getter returns the raw string, so a numeric field such as vip_level or growth_value
	 * must be null-checked and parsed by the caller.
	 */
	public String getUid() {
		return uid;
	}

	public String getJifenbao() {
		return jifenbao;
	}

	public String getAlipay() {
		return alipay;
	}

	public String getUseShowPage() {
		return useShowPage;
	}

	public String getApiUrl() {
		return apiUrl;
	}

	public String getJfqRank() {
		return jfqRank;
	}

	public String getSearch_text() {
		return search_text;
	}

	public String getMessage_num() {
		return message_num;
	}

	public String getLogin_reward_text() {
		return login_reward_text;
	}

	public String getBind_reward_text() {
		return bind_reward_text;
	}

	public String getVip_level() {
		return vip_level;
	}

	public String getGrowth_value() {
		return growth_value;
	}

	public String getPhone() {
		return phone;
	}

	public String getNeed_bind_phone() {
		return need_bind_phone;
	}

	public String getHb_open() {
		return hb_open;
	}

	public String getTop_logo() {
		return top_logo;
	}

	public String getIndex_ad() {
		return index_ad;
	}

	public String getIndex_ad_link() {
		return index_ad_link;
	}

	public String getIndex_ad_time() {
		return index_ad_time;
	}
}
