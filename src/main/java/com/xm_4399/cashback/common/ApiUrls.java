/*
 * Joins a base address, picked from a fixed list by a shared index, with an action query or an
 * event page path.
 */
package com.xm_4399.cashback.common;

public class ApiUrls {

	/**
	 * Must stay within 0 to 4, or every getter throws ArrayIndexOutOfBoundsException.
	 */
	public static int currentIndex = 1;

	private static String[] baseUrls = new String[] {
			"http://203.0.113.114:8082/",
			"http://www.cashback.example/",
			"http://api.shop.example/",
			"http://edit.cashback.example/",
			"http://l.cashback.example/"
	};

	public static String getBaseUrl() {
		return baseUrls[currentIndex];
	}

	public static String getApiUrl(String action) {
		return baseUrls[currentIndex] + "?ct=mobile&ac=" + action;
	}

	public static String getEventUrl(String name) {
		return baseUrls[currentIndex] + "event/" + name + ".html";
	}
}
