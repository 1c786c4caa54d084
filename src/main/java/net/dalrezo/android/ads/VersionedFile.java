/*
 * Builds a file record from one positional plist entry, reading the key at index 1, the name at 2
 * and the revision at 3. A missing or mistyped element gives null or 0.
 */
package net.dalrezo.android.ads;

import java.util.List;

/**
 * A {"Fi", <key>, <name>, <revision>} entry of the announce plist.
 */
public class VersionedFile {
	/** The file's name in the cache dir. */
	public final String key;
	/** Its path relative to the announce base URL. */
	public final String name;
	/** The CRC-32 of its contents. */
	public final long revision;

	public VersionedFile(List fiEntry) {
		key = DataUtils.getString(fiEntry, 1);
		name = DataUtils.getString(fiEntry, 2);
		// Plist numbers are read as double and truncated to long; a double holds every 32-bit
		// value exactly.
		revision = (long)DataUtils.getDouble(fiEntry, 3);
	}
}
