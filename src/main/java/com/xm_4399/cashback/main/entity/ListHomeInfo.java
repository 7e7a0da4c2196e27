/*
 * Models the home response: a code and a message around a result that holds banners, goods, a
 * goods total, navigation entries and a pair of tips. The goods reuse
 * ListNineSalesInfo.NineSalesInfo instead of a type of their own.
 */
package com.xm_4399.cashback.main.entity;

import java.util.ArrayList;

public class ListHomeInfo {

	private String code;
	private String message;
	private HomeResult result;

	public void setCode(String code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setResult(HomeResult result) {
		this.result = result;
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public HomeResult getResult() {
		return result;
	}

	/**
	 * HomeResult, HomeBanner and HomeTips are inner classes, so each instance needs an enclosing
	 * ListHomeInfo.
	 */
	public class HomeResult {

		private ArrayList<HomeBanner> banner;
		private ArrayList<ListNineSalesInfo.NineSalesInfo> goods;
		/**
		 * Stored as a String and set separately, so it is not derived from the goods list or its
		 * size.
		 */
		private String goods_total;
		private ArrayList<HomeNav> nav;
		private HomeTips tips;

		public void setBanner(ArrayList<HomeBanner> banner) {
			this.banner = banner;
		}

		public void setGoods(ArrayList<ListNineSalesInfo.NineSalesInfo> goods) {
			this.goods = goods;
		}

		public void setGoods_total(String goods_total) {
			this.goods_total = goods_total;
		}

		public void setNav(ArrayList<HomeNav> nav) {
			this.nav = nav;
		}

		public void setTips(HomeTips tips) {
			this.tips = tips;
		}

		public ArrayList<HomeBanner> getBanner() {
			return banner;
		}

		public ArrayList<ListNineSalesInfo.NineSalesInfo> getGoods() {
			return goods;
		}

		public String getGoods_total() {
			return goods_total;
		}

		public ArrayList<HomeNav> getNav() {
			return nav;
		}

		public HomeTips getTips() {
			return tips;
		}
	}

	public class HomeBanner {

		private String img_src;
		private String link;

		public void setImg_src(String img_src) {
			this.img_src = img_src;
		}

		public void setLink(String link) {
			this.link = link;
		}

		public String getImg_src() {
			return img_src;
		}

		public String getLink() {
			return link;
		}
	}

	/**
	 * Static, unlike the other nested types here, so it can be created without a ListHomeInfo
	 * instance.
	 */
	public static class HomeNav {

		private String icon;
		private String link;
		private String name;

		public void setIcon(String icon) {
			this.icon = icon;
		}

		public void setLink(String link) {
			this.link = link;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getIcon() {
			return icon;
		}

		public String getLink() {
			return link;
		}

		public String getName() {
			return name;
		}
	}

	/**
	 * Two independent strings; nothing here links left to right.
	 */
	public class HomeTips {

		private String left;
		private String right;

		public void setLeft(String left) {
			this.left = left;
		}

		public void setRight(String right) {
			this.right = right;
		}

		public String getLeft() {
			return left;
		}

		public String getRight() {
			return right;
		}
	}
}
