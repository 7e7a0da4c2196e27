package com.xm_4399.cashback.mine.entity;

/**
 * Plain {code,message} reply. A code of 333 means the login has expired, and message is the
 * prompt for the login screen. code is a string, so compare it with equals.
 */
public class ReLoginInfo {

	private String code;
	private String message;

	public String getCode() { return code;}
	public String getMessage() { return message;}
}
