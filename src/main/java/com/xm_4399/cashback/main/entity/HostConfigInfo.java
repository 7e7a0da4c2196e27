package com.xm_4399.cashback.main.entity;

/**
 * The init reply {"result":{"host":"1"}}. host is the index of the api base, kept as a string.
 */
public class HostConfigInfo {

	private HostInfo result;

	public HostInfo getResult() {
		return result;
	}

	public static class HostInfo {

		private String host;

		public String getHost() {
			return host;
		}
	}
}
