/*
 * Holds one level's score records in an insertion-ordered list and persists them to a per-level
 * text file. load replaces the list from the file, addScore appends and prunes, and save rewrites
 * the file, so skipping load before save would overwrite earlier records.
 */
package net.dalrezo.android.ui;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Scores of one level, kept in the app's files directory as one line "score,timestamp,checksum"
 * per record, oldest first. Only the 10 most recent and the 10 best records are kept.
 */
public class LevelScores
{
	public static final String TAG = LevelScores.class.getSimpleName();

	private static final int MAX_SCORES = 10;

	final GameSettings game;
	final int levelId;

	/** records in the order they were added, oldest first */
	private ArrayList scores = new ArrayList();

	public LevelScores(GameSettings game, int levelId)
	{
		this.game = game;
		this.levelId = levelId;
	}

	private File getFile()
	{
		// One file per level id, so level 3 uses scores_3.txt.
		return new File(this.game.getContext().getFilesDir(), "scores_" + this.levelId + ".txt");
	}

	/**
	 * Records whose checksum does not match are dropped. A missing file gives no records.
	 */
	public void load()
	{
		// Cleared first so a repeated load replaces the records rather than appending to them.
		this.scores.clear();

		File file = this.getFile();

		if (!file.exists())
		{
			return;
		}

		try
		{
			BufferedReader reader = new BufferedReader(new FileReader(file));

			try
			{
				String line;

				while ((line = reader.readLine()) != null)
				{
					String[] fields = line.split(",");
					// A line with too few fields or non-numeric text throws, and the catch ends
					// the load with only the earlier records kept.
					ScoreRecord score = new ScoreRecord(this, Integer.parseInt(fields[0]), Long.parseLong(fields[1]));

					if (score.getChecksum() == Long.parseLong(fields[2]))
					{
						this.scores.add(score);
					}
					else
					{
						this.game.logDebug(TAG, "bad checksum: " + line);
					}
				}
			}
			finally
			{
				reader.close();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	public void save()
	{
		try
		{
			// Opened without append, so the file is truncated and always mirrors the current list.
			FileWriter writer = new FileWriter(this.getFile());

			try
			{
				for (int i = 0; i < this.scores.size(); i++)
				{
					ScoreRecord score = (ScoreRecord) this.scores.get(i);
					writer.write(score.getScore() + "," + score.timestamp + "," + score.getChecksum() + "\n");
				}
			}
			finally
			{
				writer.close();
			}
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Adds the record, then drops records that are neither recent nor high scores.
	 */
	public void addScore(ScoreRecord score)
	{
		this.scores.add(score);

		// Both lists are built after the add, so the new record is always kept as the newest
		// recent entry.
		ArrayList recentScores = this.getRecentScores();
		ArrayList highScores = this.getHighScores();
		ArrayList kept = new ArrayList();

		// Walking in list order keeps oldest-first order; with 21 records the oldest survives only
		// if it ranks in the top 10 scores.
		for (int i = 0; i < this.scores.size(); i++)
		{
			Object entry = this.scores.get(i);

			if (recentScores.contains(entry) || highScores.contains(entry))
			{
				kept.add(entry);
			}
		}

		this.scores = kept;
	}

	/**
	 * @return at most 10 records, newest first.
	 */
	public ArrayList getRecentScores()
	{
		ArrayList result = new ArrayList();

		for (int i = this.scores.size() - 1; i >= 0 && result.size() < MAX_SCORES; i--)
		{
			result.add(this.scores.get(i));
		}

		return result;
	}

	/**
	 * @return at most 10 records, best first; equal scores keep the older record first.
	 */
	public ArrayList getHighScores()
	{
		ArrayList result = new ArrayList(this.scores);

		Collections.sort(result, new HighScoreComparator());

		while (result.size() > MAX_SCORES)
		{
			result.remove(result.size() - 1);
		}

		return result;
	}

	/**
	 * Higher score first. Collections.sort is stable, so ties stay in their added order.
	 */
	private static class HighScoreComparator implements Comparator
	{
		@Override
		public int compare(Object a, Object b)
		{
			// Arguments are swapped to sort descending; Integer.compare avoids overflow from
			// subtracting scores.
			return Integer.compare(((ScoreRecord) b).getScore(), ((ScoreRecord) a).getScore());
		}
	}
}
