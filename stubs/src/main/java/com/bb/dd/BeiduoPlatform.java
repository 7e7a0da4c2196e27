// Stand-in for the Beiduo offer wall SDK (com.bb.dd.BeiduoPlatform). No wall is shown: it keeps the
// user id given (userId) and counts the requests to show the wall (showCount).
package com.bb.dd;

import android.content.Context;

public class BeiduoPlatform {

	public static String userId;
	public static int showCount = 0;

	public static void setAppId(Context context, String appId, String appSecret) {
	}

	public static void setUserId(String id) {
		userId = id;
	}

	public static void showOfferWall(Context context) {
		showCount++;
	}
}
