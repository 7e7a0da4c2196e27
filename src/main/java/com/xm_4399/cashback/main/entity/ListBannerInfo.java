/*
 * Wraps a list of banner entries, each holding a click URL and an image source as strings.
 */
package com.xm_4399.cashback.main.entity;

import java.util.ArrayList;

public class ListBannerInfo {

	private ArrayList<BannerInfo> data;

	public ArrayList<BannerInfo> getData() {
		return data;
	}

	public void setData(ArrayList<BannerInfo> data) {
		this.data = data;
	}

	/**
	 * An inner class, not static, so building a BannerInfo needs an enclosing ListBannerInfo
	 * instance.
	 */
	public class BannerInfo {
		private String click_url;
		private String img_src;

		public String getClick_url() {
			return click_url;
		}

		public String getImg_src() {
			return img_src;
		}

		public void setClick_url(String click_url) {
			this.click_url = click_url;
		}

		public void setImg_src(String img_src) {
			this.img_src = img_src;
		}
	}
}
