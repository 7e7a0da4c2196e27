package com.xm_4399.cashback.mine.entity;

import java.util.ArrayList;

/**
 * The vip reply {code,message,result:{vip_level,growth_value,announcement:[{title,link}]}}.
 * Only a code of "200" is used.
 */
public class MyVipInfo {

	private String code;
	private VipInfo result;

	public String getCode() { return code;}
	public VipInfo getResult() { return result;}



	/**
	 * Level and growth value are strings.
	 */
	public static class VipInfo {

		private String vip_level;
		private String growth_value;
		private ArrayList<VipNoticeInfo> announcement;

		public String getVip_level() { return vip_level;}
		public String getGrowth_value() { return growth_value;}
		public ArrayList<VipNoticeInfo> getAnnouncement() { return announcement;}
	}

	/**
	 * One scrolling notice; link is a deep link.
	 */
	public static class VipNoticeInfo {

		private String title;
		private String link;

		public String getTitle() { return title;}
		public String getLink() { return link;}
	}
}
