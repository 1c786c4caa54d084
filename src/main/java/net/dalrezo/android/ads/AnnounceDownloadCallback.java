/*
 * Runs on the UI thread after a successful update to request an interstitial with the new
 * properties.
 */
package net.dalrezo.android.ads;

class AnnounceDownloadCallback implements Runnable {
	final AnnounceDownloader downloader;

	AnnounceDownloadCallback(AnnounceDownloader downloader) {
		this.downloader = downloader;
	}

	@Override
	public void run() {
		downloader.manager.loadInterstitial();
	}
}
