package com.xm_4399.cashback.mine.entity;

/**
 * The invite_announcement reply {result:{title,url}}. The old-rules button shows only when both
 * are non-empty.
 */
public class InviteAnnounceInfo {

	private AnnounceInfo result;

	public AnnounceInfo getResult() { return result;}



	public static class AnnounceInfo {

		private String title;
		private String url;

		public String getTitle() { return title;}
		public String getUrl() { return url;}
	}
}
