// Stand-in for the ads SDK, which no registry serves: it shows no ad, only logs each call under
// the tag AdsWrapper, and reports the end ad closed at once.
package com.camocode.android.ads;

import android.app.Activity;
import android.util.Log;

public class AdsWrapper {
	private static final String TAG = "AdsWrapper";

	public static void init(Activity activity) {
		Log.i(TAG, "init");
	}

	public static void loadInterstitial(Activity activity) {
		Log.i(TAG, "loadInterstitial");
	}

	public static void loadInterstitialEnd(Activity activity, EndAdListener listener) {
		Log.i(TAG, "loadInterstitialEnd");
		listener.onClick();
	}

	public static void onStart(Activity activity) {
		Log.i(TAG, "onStart");
	}

	public static void onResume(Activity activity) {
		Log.i(TAG, "onResume");
	}

	public static void onPause(Activity activity) {
		Log.i(TAG, "onPause");
	}

	public static void onStop(Activity activity) {
		Log.i(TAG, "onStop");
	}

	public static void onDestroy(Activity activity) {
		Log.i(TAG, "onDestroy");
	}
}
