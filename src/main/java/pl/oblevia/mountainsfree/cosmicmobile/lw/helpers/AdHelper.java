package pl.oblevia.mountainsfree.cosmicmobile.lw.helpers;

import android.app.Activity;

import com.camocode.android.ads.AdsWrapper;

/**
 * Sets the ads up for a screen.
 */
public class AdHelper {
	public static void initAds(Activity activity) {
		AdsWrapper.init(activity);
	}
}
