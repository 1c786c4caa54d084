/*
 * Forwards a tap on a UB banner image to the banner's handleAction, along with the link entry
 * captured when the layout was built.
 */
package net.dalrezo.android.ads;

import android.view.View;

import java.util.List;

class BannerClickListener implements View.OnClickListener {
	private final List actionItem;
	final AnnounceBannerView banner;

	BannerClickListener(AnnounceBannerView banner, List actionItem) {
		this.banner = banner;
		this.actionItem = actionItem;
	}

	@Override
	public void onClick(View view) {
		banner.handleAction(actionItem);
	}
}
