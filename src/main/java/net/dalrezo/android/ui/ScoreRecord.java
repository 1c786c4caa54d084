package net.dalrezo.android.ui;

import net.dalrezo.levels.SecureInt;

import java.util.Date;

public class ScoreRecord
{
	final LevelScores owner;
	private SecureInt score;
	public long timestamp;

	public ScoreRecord(LevelScores owner, int score,long timestamp)
	{
		this.owner = owner;
		this.score = new SecureInt();
		this.setScore(score);
		this.timestamp = timestamp;
	}

	public Date getDate()
	{
		return new Date(timestamp); 
	}

	/**
	 * Checksum is the CRC32 of "deviceId,levelId,score,timestamp". Changing any field, the field
	 * order or the separator changes the result for every stored record.
	 */
	public long getChecksum()
	{
		StringBuilder buffer = new StringBuilder();

		buffer.append(owner.game.getDeviceId());
		buffer.append(",");
		buffer.append(owner.levelId);
		buffer.append(",");
		buffer.append(this.getScore());
		buffer.append(",");
		buffer.append(this.timestamp);

		return Utils.crc32Text(buffer.toString());
	}

	public void setScore(int score)
	{
		this.score.setValue(score);
	}

	/**
	 * @return Stored value.
	 */
	public int getScore()
	{
		return this.score.getValue();
	}
}
