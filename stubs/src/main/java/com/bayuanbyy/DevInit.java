// Stand-in for the Dianle offer wall SDK (com.bayuanbyy.DevInit). No wall is shown: it keeps the
// user id given (userId) and counts the requests to show the wall (showCount).
package com.bayuanbyy;

import android.app.Activity;
import android.content.Context;

public class DevInit {

	public static String userId;
	public static int showCount = 0;

	public static void initGoogleContext(Activity activity, String appId) {
	}

	public static void setCurrentUserID(Context context, String id) {
		userId = id;
	}

	public static void showOffers(Context context) {
		showCount++;
	}
}
