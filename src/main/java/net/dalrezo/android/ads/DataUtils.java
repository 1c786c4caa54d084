/*
 * Static helpers for the ads code. nowSeconds supplies the times kept in GameState, and writeFile
 * and readAll move whole files and streams. The typed getters read plist entries by position
 * through one shared bounds check.
 */
package net.dalrezo.android.ads;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import net.dalrezo.android.ui.Utils;

/**
 * Time, file and stream helpers, and typed reads of plist entries. A read of an index past the
 * end, or of an element of another type, gives 0, 0.0 or null.
 */
public class DataUtils {
	/**
	 * Wall-clock time in seconds since the epoch, with the milliseconds as fraction.
	 */
	public static double nowSeconds() {
		// Example: 1,500 ms after the epoch gives 1.5.
		return System.currentTimeMillis() / 1000.0;
	}

	/**
	 * Replaces the file's contents with bytes.
	 */
	public static void writeFile(File file, byte[] bytes) throws IOException {
		// FileOutputStream creates the file or truncates it. close runs even when the write
		// throws, and the write's exception still propagates.
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(bytes);
		}
		finally {
			out.close();
		}
	}

	/**
	 * Reads the stream to its end and closes it.
	 */
	public static byte[] readAll(InputStream in) throws IOException {
		return Utils.readAll(in);
	}

	private static Object get(List list, int index) {
		// A null list, or an index at or past the size, gives null, which each typed getter turns
		// into its default.
		if (list == null || index >= list.size())
			return null;
		return list.get(index);
	}

	public static int getInt(List list, int index) {
		Object v = get(list, index);
		// Any Number is accepted and narrowed, so a Double 2.7 gives 2. A String such as "3" is
		// not parsed and gives 0.
		return v instanceof Number ? ((Number)v).intValue() : 0;
	}

	public static double getDouble(List list, int index) {
		Object v = get(list, index);
		return v instanceof Number ? ((Number)v).doubleValue() : 0.0;
	}

	public static String getString(List list, int index) {
		Object v = get(list, index);
		return v instanceof String ? (String)v : null;
	}

	public static List getList(List list, int index) {
		Object v = get(list, index);
		return v instanceof List ? (List)v : null;
	}
}
