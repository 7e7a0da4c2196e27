/*
 * Models a nested answer response: a code and a message around a result, which holds desc, link,
 * title and a list of answer entries. Each entry stores three options A, B and C with matching
 * A_k, B_k and C_k fields, plus click, img, mycheck, result, title and userId strings.
 */
package com.xm_4399.cashback.main.entity;

import java.util.List;

public class ListAnswerResultInfos {

	private String code;
	private String message;
	private AnswerDataInfo result;

	public void setCode(String code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setResult(AnswerDataInfo result) {
		this.result = result;
	}

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public AnswerDataInfo getResult() {
		return result;
	}

	public static class AnswerDataInfo {

		private String desc;
		private String link;
		private String title;
		/**
		 * List of answer entries; null until setData is called.
		 */
		private List<AnswerResultInfo> data;

		public void setDesc(String desc) {
			this.desc = desc;
		}

		public void setLink(String link) {
			this.link = link;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setData(List<AnswerResultInfo> data) {
			this.data = data;
		}

		public String getDesc() {
			return desc;
		}

		public String getLink() {
			return link;
		}

		public String getTitle() {
			return title;
		}

		public List<AnswerResultInfo> getData() {
			return data;
		}
	}

	public static class AnswerResultInfo {

		private String A;
		private String A_k;
		private String B;
		private String B_k;
		private String C;
		private String C_k;
		private String click;
		private String img;
		private String mycheck;
		private String result;
		private String title;
		private String userId;

		public void setA(String A) {
			this.A = A;
		}

		public void setA_k(String A_k) {
			this.A_k = A_k;
		}

		public void setB(String B) {
			this.B = B;
		}

		public void setB_k(String B_k) {
			this.B_k = B_k;
		}

		public void setC(String C) {
			this.C = C;
		}

		public void setC_k(String C_k) {
			this.C_k = C_k;
		}

		public void setClick(String click) {
			this.click = click;
		}

		public void setImg(String img) {
			this.img = img;
		}

		/**
		 * setMyCheck and setMycheck both write the same mycheck field, so a value set through
		 * either spelling is read by both getters.
		 */
		public void setMyCheck(String mycheck) {
			this.mycheck = mycheck;
		}

		public void setMycheck(String mycheck) {
			this.mycheck = mycheck;
		}

		public void setResult(String result) {
			this.result = result;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		/**
		 * Appends a space to the stored value, so the result is never null. For example, a stored
		 * value of yes comes back as yes followed by a space, and an unset option comes back as
		 * the text null followed by a space.
		 */
		public String getA() {
			return A+" ";
		}

		public String getA_k() {
			return A_k;
		}

		/**
		 * Same trailing space as getA. The _k getters return their fields unchanged.
		 */
		public String getB() {
			return B+" ";
		}

		public String getB_k() {
			return B_k;
		}

		public String getC() {
			return C+" ";
		}

		public String getC_k() {
			return C_k;
		}

		public String getClick() {
			return click;
		}

		public String getImg() {
			return img;
		}

		/**
		 * getMyCheck and getMycheck return the same field.
		 */
		public String getMyCheck() {
			return mycheck;
		}

		public String getMycheck() {
			return mycheck;
		}

		public String getResult() {
			return result;
		}

		public String getTitle() {
			return title;
		}

		public String getUserId() {
			return userId;
		}
	}
}
