/*
 * Models a nested response in three levels. KoulingInfo carries a code, a message and a result;
 * the result carries box_type, button and click strings plus a data object; that data object
 * describes one goods item. Every field is a String behind a plain getter and setter with no
 * checks or conversion, so prices, ids and flags stay as text that callers must parse. Both nested
 * types are static, so they can be created without an outer instance.
 */
package com.xm_4399.cashback.main.entity;

public class KoulingInfo {

	private String code;
	private String message;
	/**
	 * Null until setResult is called; getResult returns it as stored.
	 */
	private KoulingResultInfo result;

	public void setCode(String code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setResult(KoulingResultInfo result) {
		this.result = result;
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public KoulingResultInfo getResult() {
		return result;
	}

	/**
	 * Static, so it can be created on its own; KoulingInfo.result refers to an instance of it.
	 */
	public static class KoulingResultInfo {

		private String box_type;
		private String button;
		private String click;
		/**
		 * The goods details; getData returns null until setData is called.
		 */
		private KoulingGoodsInfo data;

		public void setBox_type(String box_type) {
			this.box_type = box_type;
		}

		public void setButton(String button) {
			this.button = button;
		}

		public void setClick(String click) {
			this.click = click;
		}

		public void setData(KoulingGoodsInfo data) {
			this.data = data;
		}

		public String getBox_type() {
			return box_type;
		}

		public String getButton() {
			return button;
		}

		public String getClick() {
			return click;
		}

		public KoulingGoodsInfo getData() {
			return data;
		}
	}

	/**
	 * All fields are text, including price-like ones such as item_price, coupon_price,
	 * promotion_price and original_price. Any arithmetic therefore needs the caller to convert
	 * them and to handle null or malformed values.
	 */
	public static class KoulingGoodsInfo {

		private String auction_iid;
		private String click_url;
		private String coupon_price;
		private String desc;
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
		private String pic_src;
		private String promotion_price;
		private String reward;
		private String save_money;
		private String text;
		private String to_st;
		private String want_buy;

		/**
		 * Setters store the reference as given, without validation or trimming.
		 */
		public void setAuction_iid(String auction_iid) {
			this.auction_iid = auction_iid;
		}

		public void setClick_url(String click_url) {
			this.click_url = click_url;
		}

		public void setCoupon_price(String coupon_price) {
			this.coupon_price = coupon_price;
		}

		public void setDesc(String desc) {
			this.desc = desc;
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

		public void setPic_src(String pic_src) {
			this.pic_src = pic_src;
		}

		public void setPromotion_price(String promotion_price) {
			this.promotion_price = promotion_price;
		}

		public void setReward(String reward) {
			this.reward = reward;
		}

		public void setSave_money(String save_money) {
			this.save_money = save_money;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setTo_st(String to_st) {
			this.to_st = to_st;
		}

		public void setWant_buy(String want_buy) {
			this.want_buy = want_buy;
		}

		/**
		 * Getters return the stored value unchanged, so any field that was never set reads null.
		 */
		public String getAuction_iid() {
			return auction_iid;
		}

		public String getClick_url() {
			return click_url;
		}

		public String getCoupon_price() {
			return coupon_price;
		}

		public String getDesc() {
			return desc;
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

		public String getPic_src() {
			return pic_src;
		}

		public String getPromotion_price() {
			return promotion_price;
		}

		public String getReward() {
			return reward;
		}

		public String getSave_money() {
			return save_money;
		}

		public String getText() {
			return text;
		}

		public String getTo_st() {
			return to_st;
		}

		public String getWant_buy() {
			return want_buy;
		}
	}

}
