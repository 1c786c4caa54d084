package net.dalrezo.android.ui;

import net.dalrezo.levels.SecureInt;

import java.util.Date;

public class ScoreRecord
{
	final LevelScores owner;
	private SecureInt level;
	public long timestamp;

	public ScoreRecord(LevelScores owner, int level,long timestamp)
	{
		this.owner = owner;
		this.level = new SecureInt();
		this.setLevel(level);
		this.timestamp = timestamp;
	}

	public Date getDate()
	{
		return new Date(timestamp); 
	}

	/**
	 * Checksum is the CRC32 of "deviceId,levelId,level,timestamp". Changing any field, the field
	 * order or the separator changes the result for every stored record.
	 */
	public long getChecksum()
	{
		StringBuilder buffer = new StringBuilder();

		buffer.append(owner.activity.getDeviceId());
		buffer.append(",");
		buffer.append(owner.levelId);
		buffer.append(",");
		buffer.append(this.getLevel());
		buffer.append(",");
		buffer.append(this.timestamp);

		return Utils.crc32Text(buffer.toString());
	}

	public void setLevel(int level)
	{
		this.level.setValue(level);
	}

	/**
	 * @return Stored value.
	 */
	public int getLevel()
	{
		return this.level.getValue();
	}
}
