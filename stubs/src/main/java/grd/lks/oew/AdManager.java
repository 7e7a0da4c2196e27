// Stand-in for the YouMi offer wall SDK (grd.lks.oew.AdManager): the SDK start does nothing.
package grd.lks.oew;

import android.content.Context;

public class AdManager {

	private static AdManager instance;

	public static synchronized AdManager getInstance(Context context) {
		if (instance == null) {
			instance = new AdManager();
		}
		return instance;
	}

	public void init(String appId, String appSecret, boolean testMode) {
	}
}
