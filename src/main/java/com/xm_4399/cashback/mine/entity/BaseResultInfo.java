/*
 * Response envelope with a code, a message and one ResultInfo carrying allow and num. Every value
 * is a String, so code has to be compared as text.
 */
package com.xm_4399.cashback.mine.entity;

public class BaseResultInfo {

	private String code;
	private String message;
	/**
	 * Null when no result was set, so check it before reading allow or num.
	 */
	private ResultInfo result;

	public String getCode() {return code;}
	public String getMessage() { return message;}
	public ResultInfo getResult() {	return result;}
	public void setCode(String scode) { this.code=scode;}
	public void setMessage(String sMessage) { this.message=sMessage;}
	public void setResult(ResultInfo sResult) { this.result=sResult;}



	public static class ResultInfo {

		private String allow;
		private String num;
		
		public String getAllow() {	return allow;}
		public String getNum() { return num;}
		public void setAllow(String sAllow) {this.allow=sAllow;}
		public void setNum(String sNum) {this.num=sNum;}
	}
	
	
}
