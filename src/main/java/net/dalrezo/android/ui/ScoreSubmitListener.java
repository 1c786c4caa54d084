/*
 * Handles the Submit button of the latest-scores dialog. It reads the index from the array shared
 * with ScoreChoiceListener and takes that ScoreRecord from recentScores. It then leaves the
 * settings screen and passes the score, its date and the level number to openPostScore.
 */
package net.dalrezo.android.ui;

import android.content.DialogInterface;

import net.dalrezo.levels.Level;

import java.util.ArrayList;
import java.util.Date;

class ScoreSubmitListener implements DialogInterface.OnClickListener
{
	final SettingsActivity activity;
	private final int[] selectedIndex;
	private final ArrayList recentScores;
	private final ArrayList highScores;
	private final Level level;

	ScoreSubmitListener(SettingsActivity owner, int[] selectedIndex, ArrayList recentScores, ArrayList highScores, Level level)
	{
		this.activity = owner;
		this.selectedIndex = selectedIndex;
		this.recentScores = recentScores;
		this.highScores = highScores;
		this.level = level;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		int selected = this.selectedIndex[0];

		activity.getGame().logDebug(SettingsActivity.TAG, "Submit #" + selected);

		ScoreRecord score = (ScoreRecord) this.recentScores.get(selected);

		int previousHighScore = 0;
		Date previousHighDate = null;

		boolean isSupportedTablet = this.activity.getGame().isSupportedTablet();

		// The previous best is sent only on supported tablets that have at least one high score,
		// taken from the first entry; otherwise 0 and null are sent.
		if (isSupportedTablet && this.highScores != null && this.highScores.size() >= 1)
		{
			previousHighScore = ((ScoreRecord) this.highScores.get(0)).getScore();
			previousHighDate = ((ScoreRecord) this.highScores.get(0)).getDate();
		}

		// goBack finishes the settings activity before openPostScore is called.
		this.activity.goBack();
		this.activity.getGame().openPostScore( score.getScore(),  new Date(score.timestamp), level.getNumber(),  previousHighScore, previousHighDate, isSupportedTablet);
	}
}
