/*
 * Models a list of sale items that may arrive under either data or result. The two lists are
 * separate fields with separate accessors, so a caller must check whichever one the response
 * filled. Each NineSalesInfo item holds item, price, mall, reward, coupon and share details, all
 * as strings except coupon_show, which is an int. ListHomeInfo reuses the item type for its goods
 * list.
 */
package com.xm_4399.cashback.main.entity;

import java.util.List;

public class ListNineSalesInfo {

	/**
	 * data and result are independent; setting one leaves the other null.
	 */
	private List<NineSalesInfo> data;
	private List<NineSalesInfo> result;

	public List<NineSalesInfo> getData() {
		return data;
	}

	public List<NineSalesInfo> getResult() {
		return result;
	}

	public void setData(List<NineSalesInfo> data) {
		this.data = data;
	}

	public void setResult(List<NineSalesInfo> result) {
		this.result = result;
	}

	/**
	 * Static, so items can be built on their own and reused by ListHomeInfo.HomeResult.
	 */
	public static class NineSalesInfo {

		private String auction_iid;
		private String click_url;
		private String is_mobile_exclusive;
		private String item_id;
		private String item_name;
		private String item_pic_src;
		private String item_price;
		private String mall;
		private String mall_id;
		private String mobile_price;
		private String open_bc;
		private String original_price;
		private String pay_gai;
		private String reward;
		private String save_money;
		private String to_st;
		private String want_buy;
		private String type;
		private String share_url;
		/**
		 * An int, so it reads 0 when never set, while the String fields read null. coupon_show,
		 * coupon_money and coupon_used_price have getters in this class but no setters.
		 */
		private int coupon_show;
		private String coupon_money;
		private String coupon_used_price;
		private String accessed;
		private String coupon_url;
		private String is_new;
		private String open_type;

		public String getOpen_type() {
			return open_type;
		}

		public void setOpen_type(String open_type) {
			this.open_type = open_type;
		}

		public String getIs_new() {
			return is_new;
		}

		public void setIs_new(String is_new) {
			this.is_new = is_new;
		}

		public String getCoupon_url() {
			return coupon_url;
		}

		public void setCoupon_url(String coupon_url) {
			this.coupon_url = coupon_url;
		}

		/**
		 * Getters return the stored values unchanged; an unset String field reads null.
		 */
		public String getAuction_iid() {
			return auction_iid;
		}

		public String getClick_url() {
			return click_url;
		}

		public String getIs_mobile_exclusive() {
			return is_mobile_exclusive;
		}

		public String getItem_id() {
			return item_id;
		}

		public String getItem_name() {
			return item_name;
		}

		public String getItem_pic_src() {
			return item_pic_src;
		}

		public String getItem_price() {
			return item_price;
		}

		public String getMall() {
			return mall;
		}

		public String getMall_id() {
			return mall_id;
		}

		public String getMobile_price() {
			return mobile_price;
		}

		public String getOpen_bc() {
			return open_bc;
		}

		public String getOriginal_price() {
			return original_price;
		}

		public String getPay_gai() {
			return pay_gai;
		}

		public String getReward() {
			return reward;
		}

		public String getSave_money() {
			return save_money;
		}

		public String getTo_st() {
			return to_st;
		}

		public String getWant_buy() {
			return want_buy;
		}

		public String getType() {
			return type;
		}

		public String getShare_url() {
			return share_url;
		}

		public int getCoupon_show() {
			return coupon_show;
		}

		public String getCoupon_money() {
			return coupon_money;
		}

		public String getCoupon_used_price() {
			return coupon_used_price;
		}

		public String getAccessed() {
			return accessed;
		}

		/**
		 * Setters store values as given with no parsing, so price fields such as item_price and
		 * original_price stay text that callers must convert and check.
		 */
		public void setAuction_iid(String auction_iid) {
			this.auction_iid = auction_iid;
		}

		public void setClick_url(String click_url) {
			this.click_url = click_url;
		}

		public void setIs_mobile_exclusive(String is_mobile_exclusive) {
			this.is_mobile_exclusive = is_mobile_exclusive;
		}

		public void setItem_id(String item_id) {
			this.item_id = item_id;
		}

		public void setItem_name(String item_name) {
			this.item_name = item_name;
		}

		public void setItem_pic_src(String item_pic_src) {
			this.item_pic_src = item_pic_src;
		}

		public void setItem_price(String item_price) {
			this.item_price = item_price;
		}

		public void setMall(String mall) {
			this.mall = mall;
		}

		public void setMall_id(String mall_id) {
			this.mall_id = mall_id;
		}

		public void setMobile_price(String mobile_price) {
			this.mobile_price = mobile_price;
		}

		public void setOpen_bc(String open_bc) {
			this.open_bc = open_bc;
		}

		public void setOriginal_price(String original_price) {
			this.original_price = original_price;
		}

		public void setPay_gai(String pay_gai) {
			this.pay_gai = pay_gai;
		}

		public void setReward(String reward) {
			this.reward = reward;
		}

		public void setSave_money(String save_money) {
			this.save_money = save_money;
		}

		public void setTo_st(String to_st) {
			this.to_st = to_st;
		}

		public void setWant_buy(String want_buy) {
			this.want_buy = want_buy;
		}

		public void setType(String type) {
			this.type = type;
		}

		public void setShare_url(String share_url) {
			this.share_url = share_url;
		}

		public void setAccessed(String accessed) {
			this.accessed = accessed;
		}

	}
}
