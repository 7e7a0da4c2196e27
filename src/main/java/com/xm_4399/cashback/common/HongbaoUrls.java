package com.xm_4399.cashback.common;

/**
 * Addresses of the red-packet (集分宝红包) H5 pages.
 */
public class HongbaoUrls {

	/**
	 * Home of the red-packet H5 page, on the host selected when this class is first loaded.
	 */
	public static String hongbaoUrl = ApiUrls.getBaseUrl() + "mobile_h5/hongbao.html";
}
