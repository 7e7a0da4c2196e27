// Stand-in for the Domob offer wall SDK (cn.dow.android.DOW). No wall is shown: it keeps the user id
// given (userId) and counts the requests to show the wall (showCount).
package cn.dow.android;

import android.content.Context;

public class DOW {

	public static String userId;
	public static int showCount = 0;

	private static DOW instance;

	public static synchronized DOW getInstance(Context context) {
		if (instance == null) {
			instance = new DOW();
		}
		return instance;
	}

	public void setUserId(String id) {
		userId = id;
	}

	public void show(Context context) {
		showCount++;
	}
}
