/*
 * Dialog click listener bound to one popup ad: whichever button or dialog is passed, it opens the
 * stored action id as a URL through AdManager's app info.
 */
package net.dalrezo.android.ads;

import android.content.DialogInterface;

/**
 * A popup ad's button: opens its action id as a URL.
 */
class DialogButtonListener implements DialogInterface.OnClickListener {
	final AdManager manager;
	private final String actionId;

	DialogButtonListener(AdManager manager, String actionId) {
		this.manager = manager;
		this.actionId = actionId;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		manager.getAppInfo().openUrl(actionId);
	}
}
