package com.xm_4399.cashback.main.entity;

/**
 * The do_shake reply {code,message,result:{jifenbao,extra,ad_info}}. Only code "200" is a prize.
 */
public class ShakeResultInfo {

	private String code;
	private String message;
	private ShakeJifenbao result;

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public ShakeJifenbao getResult() {
		return result;
	}

	/**
	 * jifenbao is the number won; extra is the bonus mark ("*2".."*5" or "+N").
	 */
	public static class ShakeJifenbao {

		private ShakeAdInfo ad_info;
		private String jifenbao;
		private String extra;

		public ShakeAdInfo getAd_info() {
			return ad_info;
		}

		public String getJifenbao() {
			return jifenbao;
		}

		public String getExtra() {
			return extra;
		}
	}

	/**
	 * The goods shown with the prize. box_type "1" or "2" picks the dialog; click is its link.
	 */
	public static class ShakeAdInfo {

		private ShakeDataInfo data;
		private String box_type;
		private String click;

		public ShakeDataInfo getData() {
			return data;
		}

		public String getBox_type() {
			return box_type;
		}

		public String getClick() {
			return click;
		}
	}

	/**
	 * mall_id "2" is Tmall. All values are strings.
	 */
	public static class ShakeDataInfo {

		private String mall_id;
		private String item_name;
		private String item_price;
		private String pay_gai;
		private String want_buy;
		private String reward;
		private String item_pic_src;
		private String pic_src;

		public String getMall_id() {
			return mall_id;
		}

		public String getItem_name() {
			return item_name;
		}

		public String getItem_price() {
			return item_price;
		}

		public String getPay_gai() {
			return pay_gai;
		}

		public String getWant_buy() {
			return want_buy;
		}

		public String getReward() {
			return reward;
		}

		public String getItem_pic_src() {
			return item_pic_src;
		}

		public String getPic_src() {
			return pic_src;
		}
	}
}
