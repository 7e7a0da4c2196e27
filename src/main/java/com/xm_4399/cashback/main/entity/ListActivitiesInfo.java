/*
 * Wraps a list of activity entries, each holding a click URL, a description, an icon URL, a login
 * flag and a title as strings.
 */
package com.xm_4399.cashback.main.entity;

import java.util.ArrayList;

public class ListActivitiesInfo {
	/**
	 * Package-private rather than private, so classes in this package can read it directly as well
	 * as through getData.
	 */
	ArrayList<ActivitiesInfo> data;

	public ArrayList<ActivitiesInfo> getData() {
		return data;
	}

	public void setData(ArrayList<ActivitiesInfo> data) {
		this.data = data;
	}

	public static class ActivitiesInfo {
		private String click_url;
		private String description;
		private String icon_url;
		/**
		 * Kept as a String, so any login decision has to compare this text on the caller's side.
		 */
		private String need_login;
		private String title;

		public String getClick_url() {
			return click_url;
		}

		public String getDescription() {
			return description;
		}

		public String getIcon_url() {
			return icon_url;
		}

		public String getNeed_login() {
			return need_login;
		}

		public String getTitle() {
			return title;
		}

		public void setClick_url(String click_url) {
			this.click_url = click_url;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public void setIcon_url(String icon_url) {
			this.icon_url = icon_url;
		}

		public void setNeed_login(String need_login) {
			this.need_login = need_login;
		}

		public void setTitle(String title) {
			this.title = title;
		}
	}
}
