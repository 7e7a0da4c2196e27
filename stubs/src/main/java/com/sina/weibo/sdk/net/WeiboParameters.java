// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk): the parameters of an OpenAPI request.
package com.sina.weibo.sdk.net;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

public class WeiboParameters {

	private final String appKey;
	private final Map<String, Object> params = new LinkedHashMap<String, Object>();

	public WeiboParameters(String appKey) {
		this.appKey = appKey;
	}

	public void put(String key, String value) {
		params.put(key, value);
	}

	/** A picture for an upload. */
	public void put(String key, Bitmap value) {
		params.put(key, value);
	}

	public Object get(String key) {
		return params.get(key);
	}
}
