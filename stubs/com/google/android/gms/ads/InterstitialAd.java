/*
 * Stand-in for the Google Mobile Ads interstitial: no ad loads here, so it is never loaded and
 * shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest adRequest) {
	}

	public boolean isLoaded() {
		// Always false here; the real ad reports true once an ad has loaded.
		return false;
	}

	public void show() {
	}
}
