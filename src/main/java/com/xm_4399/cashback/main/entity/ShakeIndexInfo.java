package com.xm_4399.cashback.main.entity;

import java.util.ArrayList;

/**
 * The shake_index reply {"result":{...}}: the shake chances and the log of other users' prizes.
 */
public class ShakeIndexInfo {

	private ShakeIndex result;

	public ShakeIndex getResult() {
		return result;
	}

	/**
	 * chance_num is a number in a string. title and desc may hold HTML; link is a deep link.
	 */
	public static class ShakeIndex {

		private ArrayList<String> other_user_shake_log;
		private ArrayList<ShakeChanceInfo> user_shake_chance_list;
		private String chance_num;
		private String title;
		private String desc;
		private String link;

		public ArrayList<String> getOther_user_shake_log() {
			return other_user_shake_log;
		}

		public ArrayList<ShakeChanceInfo> getUser_shake_chance_list() {
			return user_shake_chance_list;
		}

		public String getChance_num() {
			return chance_num;
		}

		public String getTitle() {
			return title;
		}

		public String getDesc() {
			return desc;
		}

		public String getLink() {
			return link;
		}
	}

	/**
	 * One chance. status "0" is unused, "1" in use, "2" used; status_text is what the row shows.
	 */
	public static class ShakeChanceInfo {

		private String id;
		private String name;
		private String status;
		private String status_text;

		public void setStatus(String status) {
			this.status = status;
		}

		public void setStatus_text(String status_text) {
			this.status_text = status_text;
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		public String getStatus() {
			return status;
		}

		public String getStatus_text() {
			return status_text;
		}
	}
}
