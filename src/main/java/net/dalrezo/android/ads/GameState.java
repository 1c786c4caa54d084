/*
 * Plain serializable record that AdManager writes and reads. The fixed serialVersionUID keeps a
 * stored status.dat readable after recompiling, as long as the fields stay compatible.
 */
package net.dalrezo.android.ads;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The announce status AdManager keeps in status.dat. Times are DataUtils.nowSeconds() values.
 */
public class GameState implements Serializable {
	private static final long serialVersionUID = 1L;

	/** When the last check started. */
	public double timestamp;
	/** No new check before this time. */
	public double duration;
	/** The accepted "SetP" properties, key to String value; null before the first announce. */
	public Map values;
	/** The "PUAd" popup entry, or null. */
	public List entries;
	/** The uid of the last popup shown, 0 for none. */
	public int version;
}
