/*
 * Handles taps on the fallback banner by calling openJump(3) on the banner's GameSettings.
 */
package net.dalrezo.android.ads;

import android.view.View;

class DefaultBannerClickListener implements View.OnClickListener {
	final AnnounceBannerView banner;

	DefaultBannerClickListener(AnnounceBannerView banner) {
		this.banner = banner;
	}

	@Override
	public void onClick(View view) {
		banner.getAppInfo().openJump(3);
	}
}
