package com.xm_4399.cashback.main.entity;

/**
 * A reply whose data is one string: the invite code from get_inviter, or the answer_question
 * error mark ("null", "-1", "-2").
 */
public class ShakeInfo {

	private String data;

	public String getData() {
		return data;
	}
}
