// Stand-in for the YouMi offer wall SDK (grd.lks.oew.os.OffersBrowserConfig): the wall's look; unused.
package grd.lks.oew.os;

public class OffersBrowserConfig {

	public static void setBrowserTitleText(String title) {
	}

	public static void setPointsLayoutVisibility(boolean visible) {
	}
}
