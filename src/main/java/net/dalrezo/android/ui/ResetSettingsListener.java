/*
 * On confirmation, reloads the game settings, then finishes the settings activity and restarts it
 * with its own intent, so the preference screen is rebuilt after the reset.
 */
package net.dalrezo.android.ui;

import android.content.DialogInterface;
import android.content.Intent;

class ResetSettingsListener implements DialogInterface.OnClickListener
{
	final SettingsActivity activity;

	ResetSettingsListener(SettingsActivity owner)
	{
		this.activity = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		this.activity.getGame().reloadSettings();

		Intent intent = this.activity.getIntent();
		this.activity.finish();
		this.activity.startActivity(intent);
	}
}
