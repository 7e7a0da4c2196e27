// Stand-in for the YouMi offer wall SDK (grd.lks.oew.os.PointsManager): points notices; unused.
package grd.lks.oew.os;

public class PointsManager {

	public static void setEnableEarnPointsNotification(boolean enable) {
	}

	public static void setEnableEarnPointsToastTips(boolean enable) {
	}
}
