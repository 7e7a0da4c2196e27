package com.xm_4399.cashback.main.entity;

import java.io.Serializable;

/**
 * What a share sends. Parsed from the page's share JSON {title,description,icon_url,share_url}
 * or filled by hand; text is set by hand only. Serializable because it travels as an intent
 * extra to ShareCallBackActivity and ShareSendActivity.
 */
public class ShareInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String title;
	private String description;
	private String icon_url;
	private String share_url;
	private String text;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setIcon_url(String icon_url) {
		this.icon_url = icon_url;
	}

	public void setShare_url(String share_url) {
		this.share_url = share_url;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getIcon_url() {
		return icon_url;
	}

	public String getShare_url() {
		return share_url;
	}

	public String getText() {
		return text;
	}
}
