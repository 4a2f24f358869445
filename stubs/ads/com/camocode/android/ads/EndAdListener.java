// Stand-in for the ads SDK, which no registry serves: it shows no ad.
package com.camocode.android.ads;

/**
 * Told when the end ad is closed.
 */
public interface EndAdListener {
	void onClick();
}
