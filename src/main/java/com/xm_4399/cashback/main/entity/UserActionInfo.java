package com.xm_4399.cashback.main.entity;

/**
 * Database row, one per user: how often the user searched and drew cash. Columns are the field
 * names, so rows are looked up with "userId=" + id. A new row starts both counts at 0.
 */
public class UserActionInfo {

	private String userId;
	private int searchTime;
	private int drawTimes;

	public UserActionInfo() {
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setSearchTime(int searchTime) {
		this.searchTime = searchTime;
	}

	public void setDrawTimes(int drawTimes) {
		this.drawTimes = drawTimes;
	}

	public String getUserId() {
		return userId;
	}

	public int getSearchTime() {
		return searchTime;
	}

	public int getDrawTimes() {
		return drawTimes;
	}
}
