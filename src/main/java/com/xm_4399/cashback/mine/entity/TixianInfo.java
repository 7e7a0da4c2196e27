package com.xm_4399.cashback.mine.entity;

/**
 * The tixian (draw cash) reply {data,msg}. Only data "1" is a success; msg is shown either way.
 */
public class TixianInfo {

	private String data;
	private String msg;

	public String getData() { return data;}
	public String getMsg() { return msg;}
}
