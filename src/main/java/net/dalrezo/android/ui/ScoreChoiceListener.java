/*
 * Stores the tapped list index in the one-element array that ScoreSubmitListener reads when Submit
 * is pressed; it neither dismisses the dialog nor submits.
 */
package net.dalrezo.android.ui;

import android.content.DialogInterface;

class ScoreChoiceListener implements DialogInterface.OnClickListener
{
	final SettingsActivity activity;
	private final int[] selectedIndex;

	ScoreChoiceListener(SettingsActivity owner, int[] selectedIndex)
	{
		this.activity = owner;
		this.selectedIndex = selectedIndex;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		this.selectedIndex[0] = which;
	}
}
