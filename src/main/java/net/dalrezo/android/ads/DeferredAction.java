/*
 * Wraps a caller's action for showInterstitial: when run, it requests the next interstitial, shows
 * the popup for request type 1 unless the save data is ad-free, then runs the action.
 */
package net.dalrezo.android.ads;

class DeferredAction implements Runnable {
	final AdManager manager;
	private final int requestType;
	private final Runnable action;

	DeferredAction(AdManager manager, int requestType, Runnable action) {
		this.manager = manager;
		this.requestType = requestType;
		this.action = action;
	}

	@Override
	public void run() {
		manager.loadInterstitial();
		if (requestType == 1 && !manager.getAppInfo().getLevelDatabase().getSaveData().isAdFree())
			manager.showPopupAd();
		action.run();
	}
}
