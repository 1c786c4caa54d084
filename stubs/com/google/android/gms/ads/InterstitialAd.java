// Stand-in: Google Mobile Ads (play-services-ads) is not served here. Only the members the game
// calls: a request always fills at once (onAdLoaded), and show() closes the ad at once
// (onAdClosed), using it up.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
	private String adUnitId;
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {
	}

	public String getAdUnitId() {
		return adUnitId;
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public boolean isLoaded() {
		return loaded;
	}

	/** Always false: a request completes inside loadAd. */
	public boolean isLoading() {
		return false;
	}

	/**
	 * No ad unit id is needed here, whereas the SDK's loadAd throws IllegalStateException when
	 * none was set.
	 */
	public void loadAd(AdRequest request) {
		loaded = true;
		if (listener != null)
			listener.onAdLoaded();
	}

	public void show() {
		if (!loaded)
			return;
		loaded = false;
		if (listener != null)
			listener.onAdClosed();
	}
}
