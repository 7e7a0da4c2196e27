package com.xm_4399.cashback.mine.entity;

import java.util.ArrayList;

/**
 * The message reply {result:[{time,title,link}]}, one page of the user's messages.
 */
public class ListCenterMsgInfo {

	private ArrayList<CenterMsgInfo> result;

	public ArrayList<CenterMsgInfo> getResult() { return result;}



	/**
	 * One message. Also the database row that caches page 1 (columns are the field names).
	 * title may hold <red>/<blue> tags; link is a deep link.
	 */
	public static class CenterMsgInfo {

		private String time;
		private String title;
		private String link;

		public CenterMsgInfo() {
		}

		public String getTime() { return time;}
		public String getTitle() { return title;}
		public String getLink() { return link;}
	}
}
