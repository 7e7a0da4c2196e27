package com.xm_4399.cashback.main.entity;

/**
 * The new_hand_task reply {code,message}. code is a string.
 */
public class NoviceTaskInfo {

	private String code;
	private String message;

	public String getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
