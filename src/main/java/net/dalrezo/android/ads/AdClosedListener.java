/*
 * Ad listener that holds one deferred action and runs it when the interstitial closes, after
 * logging the close through AdManager's app info.
 */
package net.dalrezo.android.ads;

import com.google.android.gms.ads.AdListener;

/**
 * Set just before an interstitial is shown; runs the deferred action when the ad closes.
 */
class AdClosedListener extends AdListener {
	final AdManager manager;
	private final Runnable action;

	AdClosedListener(AdManager manager, Runnable action) {
		this.manager = manager;
		this.action = action;
	}

	@Override
	public void onAdClosed() {
		manager.getAppInfo().logDebug(AdManager.TAG, "istAd: onAdClosed");
		// The action runs on every onAdClosed call this listener receives, right after the log
		// line.
		action.run();
	}
}
