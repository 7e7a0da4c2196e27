/*
 * Wraps a list of outgoing payment records. Each PayMentOutInfo stores create_at, jifenbao, reason
 * and status as raw Strings, with no conversion or checks.
 */
package com.xm_4399.cashback.mine.entity;

import java.util.List;

public class ArrPaymentOutInfo {
	/**
	 * Stays null until setData runs, so readers of getData must handle null.
	 */
	private List<PayMentOutInfo> data;

	public List<PayMentOutInfo> getData() {
		return data;
	}

	public void setData(List<PayMentOutInfo> data) {
		this.data = data;
	}


	/**
	 * Static nested, so records need no enclosing ArrPaymentOutInfo instance.
	 */
	public static class PayMentOutInfo {
		private String create_at;
		private String jifenbao;
		private String reason;
		private String status;
		
		public String getCreate_at() { return create_at;}
		public String getJifenbao() { return jifenbao;}
		public String getReason() { return reason;}
		public String getStatus() { return status;}
		public void setCreate_at(String sCreate_at) { this.create_at=sCreate_at;}
		public void setJifenbao(String sJifenbao) { this.jifenbao=sJifenbao;}
		public void setReason(String sReason) { this.reason=sReason;}
		public void setStatus(String sStatus) { this.status=sStatus;}
		
		
	}
}
