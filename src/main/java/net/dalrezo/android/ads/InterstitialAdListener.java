/*
 * Ad listener tied to one interstitial: when that ad finishes loading, it logs the ad's unit id
 * with AdManager's description of its interstitial state. The ad is held only so that the log line
 * names the unit that loaded.
 */
package net.dalrezo.android.ads;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Set on every interstitial request; logs when the requested ad has loaded.
 */
class InterstitialAdListener extends AdListener {
	final AdManager manager;
	private final InterstitialAd ad;

	InterstitialAdListener(AdManager manager, InterstitialAd ad) {
		this.manager = manager;
		this.ad = ad;
	}

	@Override
	public void onAdLoaded() {
		manager.getAppInfo().logDebug(AdManager.TAG, "istAd: onAdLoaded " + ad.getAdUnitId() + " " + manager.describeInterstitial());
	}
}
