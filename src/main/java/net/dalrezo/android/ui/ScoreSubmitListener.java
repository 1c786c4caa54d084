package net.dalrezo.android.ui;

import android.content.DialogInterface;

import net.dalrezo.levels.Level;

import java.util.ArrayList;
import java.util.Date;

class ScoreSubmitListener implements DialogInterface.OnClickListener
{
	final SettingsActivity activity;
	private final int[] selectedIndex;
	private final ArrayList entries;
	private final ArrayList previousEntries;
	private final Level scoreboard;

	ScoreSubmitListener(SettingsActivity owner, int[] selectedIndex, ArrayList entries, ArrayList previousEntries, Level scoreboard)
	{
		this.activity = owner;
		this.selectedIndex = selectedIndex;
		this.entries = entries;
		this.previousEntries = previousEntries;
		this.scoreboard = scoreboard;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		int selected = this.selectedIndex[0];

		activity.getGame().logDebug(SettingsActivity.TAG, "Submit #" + selected);

		// The index is always a valid row, because it starts at 0 and is only ever set from a
		// tapped row.
		ScoreRecord score = (ScoreRecord) this.entries.get(selected);

		int previousHighRaw = 0;
		Date previousHighDate = null;

		boolean isSupportedTablet = this.activity.getGame().isSupportedTablet();

		// The previous high score is sent only on supported tablets when a high score exists.
		// Otherwise 0 and null are sent.
		if (isSupportedTablet && this.previousEntries != null && this.previousEntries.size() >= 1)
		{
			previousHighRaw = ((ScoreRecord) this.previousEntries.get(0)).getScore();
			previousHighDate = ((ScoreRecord) this.previousEntries.get(0)).getDate();
		}

		// Settings are closed before the post-score screen opens.
		this.activity.goBack();
		this.activity.getGame().openPostScore( score.getScore(),  new Date(score.timestamp), scoreboard.getNumber(),  previousHighRaw, previousHighDate, isSupportedTablet);
	}
}
