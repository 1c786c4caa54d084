// Stand-in: Google Mobile Ads (play-services-ads) is not served here. Only the members the game
// calls; InterstitialAd below calls them at once.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdClosed() {
	}
}
