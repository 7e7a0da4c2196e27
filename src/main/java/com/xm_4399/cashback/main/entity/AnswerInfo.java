/*
 * Holds a response made of a list of strings, a message, a share notice, a share link and a URL,
 * each behind a plain getter and setter that store and return the same reference.
 */
package com.xm_4399.cashback.main.entity;

import java.util.ArrayList;

public class AnswerInfo {
	private ArrayList<String> data;
	private String msg;
	private String share_notice;
	private String share_url;
	private String url;

	public ArrayList<String> getData() {
		return data;
	}

	public String getMsg() {
		return msg;
	}

	public String getShare_notice() {
		return share_notice;
	}

	public String getShare_url() {
		return share_url;
	}

	public String getUrl() {
		return url;
	}

	public void setData(ArrayList<String> data) {
		this.data = data;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setShare_notice(String share_notice) {
		this.share_notice = share_notice;
	}

	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
