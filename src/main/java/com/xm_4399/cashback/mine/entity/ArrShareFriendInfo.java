/*
 * Wraps a list of ShareFriendInfo entries, each holding succeed and unsucceed as Strings that
 * callers must parse before doing any arithmetic.
 */
package com.xm_4399.cashback.mine.entity;

import java.util.List;

public class ArrShareFriendInfo {
	private List<ShareFriendInfo> data;

	public List<ShareFriendInfo> getData() {
		return data;
	}

	public void setData(List<ShareFriendInfo> data) {
		this.data=data;
	}



	public static class ShareFriendInfo {
		private String succeed;
		private String unsucceed;

		public String getSucceed() { return succeed;}
		public String getUnsucceed() { return unsucceed;}
		public void setSucceed(String sSucceed) { this.succeed=sSucceed;}
		public void setUnsucceed(String sUnsucceed) { this.unsucceed=sUnsucceed;}

	}
	
	
}
