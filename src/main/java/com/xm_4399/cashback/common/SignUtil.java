/*
 * Builds the sign values sent with API requests. buildSign Base64-encodes the input, prefixes six
 * random characters and Base64-encodes the result again, so the same input gives a different sign
 * on each call.
 */
package com.xm_4399.cashback.common;

import android.util.Base64;

import java.util.Random;

/**
 * 签名工具类
 */
public class SignUtil {

	/**
	 * Picks each character from a 65-character set, using a new Random on every call. A length of
	 * zero or less returns "".
	 */
	public static String randomString(int length) {
		Random rd = new Random();
		StringBuffer sb = new StringBuffer();
		String base = "abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ+/=";
		int len = base.length();
		for (int i = 0; i < length; i++) {
			int number = rd.nextInt(len);
			sb.append(base.charAt(number));
		}
		return sb.toString();
	}

	
	public static String buildSign(String sign) {
		String rs = "";
		// Null or empty input returns "", and so does an encoding exception.
		if(sign == null || sign.length() == 0){
			return rs;
		}
		try {
			byte[] bytes = sign.getBytes("UTF-8");
			// Base64编码
			sign = new String(Base64.encode(bytes, 0, bytes.length, Base64.DEFAULT));
			sign = randomString(6) + sign;
			bytes = sign.getBytes("UTF-8");
			sign = new String(Base64.encode(bytes, 0, bytes.length, Base64.DEFAULT));
			rs = sign;
		} catch (Exception e) {
		}
		return rs;
	}
}
