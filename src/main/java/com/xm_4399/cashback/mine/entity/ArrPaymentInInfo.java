/*
 * Holds a list of incoming payment records. Each PayMentInInfo carries create_at, jifenbao_chg,
 * reason, type and user_jifenbao as plain Strings, with no parsing or validation, so callers must
 * convert any numbers themselves.
 */
package com.xm_4399.cashback.mine.entity;

import java.util.List;

public class ArrPaymentInInfo{
	/**
	 * Null until setData is called. getData returns this same reference, so a caller that edits
	 * the list edits this object.
	 */
	private List<PayMentInInfo> data;

	public List<PayMentInInfo> getData() {
		return data;
	}

	public void setData(List<PayMentInInfo> data) {
		this.data =data;
	}

	
	/**
	 * Static nested, so entries can be created without an outer ArrPaymentInInfo.
	 */
	public static class PayMentInInfo {
		private String create_at; 
		private String jifenbao_chg; 
		private String reason; 
		private String type; 
		private String user_jifenbao;
		
		public String getCreate_at() { return create_at;}
		public String getJifenbao_chg() { return jifenbao_chg;}
		public String getReason() { return reason;}
		public String getType() { return type;}
		public String getUser_jifenbao() { return user_jifenbao;}
		public void setCreate_at(String sCreate_at) { this.create_at=sCreate_at;}
		public void setJifenbao_chg(String sJifenbao_chg) { this.jifenbao_chg=sJifenbao_chg;}
		public void setReason(String sReason) { this.reason=sReason;}
		public void setType(String sType) { this.type=sType;}
		public void setUser_jifenbao(String sUser_jifenbao) { this.user_jifenbao=sUser_jifenbao;}
		
		
	}
	
	
}
