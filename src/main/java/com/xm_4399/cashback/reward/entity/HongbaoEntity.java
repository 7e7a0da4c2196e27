/*
 * Mirrors a red-packet response as plain objects: a code and message around a result that nests
 * the user's totals, a banner list and a list of log strings. The nested classes are static, so
 * each can be made on its own. Every value, totals included, is held as a String.
 */
package com.xm_4399.cashback.reward.entity;

import java.util.ArrayList;

/** 红包信息 */

public class HongbaoEntity {
	private String code;
	private String message;
	private HongbaoResult result;

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public HongbaoResult getResult() {
		return result;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setResult(HongbaoResult result) {
		this.result = result;
	}

	/**
	 * HeaderTotalView puts total and jifenbao straight into TextViews; no field here is parsed as
	 * a number.
	 */
	public static class HongbaoUserInfo {
		private String jifenbao;
		private String total;
		private String total_status_1;
		private String total_status_2;
		private String tab;

		public String getJifenbao() {
			return jifenbao;
		}

		public String getTab() {
			return tab;
		}

		public String getTotal() {
			return total;
		}
				
		public String getTotal_status_1() {
			return total_status_1;
		}

		public String getTotal_status_2() {
			return total_status_2;
		}

		public void setJifenbao(String jifenbao) {
			this.jifenbao = jifenbao;
		}

		public void setTab(String tab) {
			this.tab = tab;
		}

		public void setTotal(String total) {
			this.total = total;
		}

		public void setTotal_status_1(String total_status_1) {
			this.total_status_1 = total_status_1;
		}

		public void setTotal_status_2(String total_status_2) {
			this.total_status_2 = total_status_2;
		}

	}

	/**
	 * One banner entry: an image source and a link, both Strings that nothing here checks.
	 */
	public static class HongbaoBanner {
		private String img_src;
		private String link;

		public String getImg_src() {
			return img_src;
		}

		public String getLink() {
			return link;
		}

		public void setImg_src(String img_src) {
			this.img_src = img_src;
		}

		public void setLink(String link) {
			this.link = link;
		}
	}

	/**
	 * Each field is null until its setter runs, so check banner and hongbao_log before iterating.
	 * Setters store the given list, not a copy.
	 */
	public static class HongbaoResult {
		private HongbaoUserInfo user_hongbao_info;
		private ArrayList<HongbaoBanner> banner;
		private ArrayList<String> hongbao_log;

		/* getters */

		public ArrayList<HongbaoBanner> getBanner() {
			return banner;
		}

		public ArrayList<String> getHongbao_log() {
			return hongbao_log;
		}

		public HongbaoUserInfo getUser_hongbao_info() {
			return user_hongbao_info;
		}

		public void setBanner(ArrayList<HongbaoBanner> banner) {
			this.banner = banner;
		}

		public void setHongbao_log(ArrayList<String> hongbao_log) {
			this.hongbao_log = hongbao_log;
		}

		public void setUser_hongbao_info(HongbaoUserInfo user_hongbao_info) {
			this.user_hongbao_info = user_hongbao_info;
		}
	}

}
