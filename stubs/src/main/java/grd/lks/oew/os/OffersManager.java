// Stand-in for the YouMi offer wall SDK (grd.lks.oew.os.OffersManager). No wall is shown: it keeps the
// user id given (userId) and counts the requests to show the wall (showCount).
package grd.lks.oew.os;

import android.content.Context;

public class OffersManager {

	public static String userId;
	public static int showCount = 0;

	private static OffersManager instance;

	public static synchronized OffersManager getInstance(Context context) {
		if (instance == null) {
			instance = new OffersManager();
		}
		return instance;
	}

	public static void setUsingServerCallBack(boolean using) {
	}

	public void onAppLaunch() {
	}

	public void setCustomUserId(String id) {
		userId = id;
	}

	public void showOffersWall() {
		showCount++;
	}
}
