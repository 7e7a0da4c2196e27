package com.xm_4399.cashback.main.entity;

/**
 * Holder of ShakeSaleInfo, the special-offer item of the shake page. Nothing is parsed into it
 * at present; the shake page only reads items from its own list.
 */
public class ListShakeSaleInfo {

	public static class ShakeSaleInfo {

		private String type;
		private String click_url;
		private String item_id;
		private String to_st;
		private String item_price;
		private String auction_iid;
		private String open_type;
		private String reward;
		private String open_bc;

		public String getType() {
			return type;
		}

		public String getClick_url() {
			return click_url;
		}

		public String getItem_id() {
			return item_id;
		}

		public String getTo_st() {
			return to_st;
		}

		public String getItem_price() {
			return item_price;
		}

		public String getAuction_iid() {
			return auction_iid;
		}

		public String getOpen_type() {
			return open_type;
		}

		public String getReward() {
			return reward;
		}

		public String getOpen_bc() {
			return open_bc;
		}
	}
}
