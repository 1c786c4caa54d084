package net.dalrezo.android.ads;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.dalrezo.android.ui.GameSettings;

/**
 * Sorts the entries of an announce plist into fields by their leading command string. A false
 * return can leave fields partly filled, so callers discard the object.
 */
public class AnnounceData
{
	public static final String TAG = AnnounceData.class.getSimpleName();
	private GameSettings appInfo;

	public AnnounceData(GameSettings app) {
		appInfo = app;
	}

	public String baseUrl = "./";
	public Map files = new HashMap();
	public Map links = new HashMap();
	public List items = new ArrayList();
	public double refreshInterval;
	public double checkInterval;
	public float canvasWidth;
	public float canvasHeight;
	public HashMap properties = new HashMap();
	public List popup = null;
	//{"UB", <s x>, <s y>, <image>, <action>]
	//{"UI", <s x>, <s y>, <image>]
	//{"AU", <key>, <url>]

	//{"Fi", <image>, ...]
	//{"AS", <key>, ...]
	//{"HFUr", <baseUrl>]
	//{"HCIt", <refreshInterval>, <checkInterval>]
	//{"HVSi", <w>, <h>]						# canvas size
	//{"HPVe", "Am1"]							# protocol version
	//{"SetP", <key>, <value>]
	//{"PUAd", ..., <uid>, <expiry>, <title>, <text>, [[<label>, <action id>]]]

	public boolean parse(List plist) {
		// Every entry must be a non-null list whose first element is a string, or the whole plist
		// is rejected.
		for (Object _item : plist) {
			if (_item == null || !(_item instanceof List))
				return false;
			List item = (List)_item;
			String cmd = DataUtils.getString(item, 0);
			if (cmd == null)
				return false;
			if (
				   cmd.equals("UB")
				|| cmd.equals("UI")
			) {
				// positioned drawable elements
				items.add(item);
			} else if (
				  cmd.equals("AS")
				|| cmd.equals("AU")
			) {
				// actions
				String key = DataUtils.getString(item, 1);
				// A later entry with the same key replaces an earlier one.
				links.put(key, item);
			} else if (
				   cmd.equals("Fi")
			) {
				// files to fetch
				String key = DataUtils.getString(item, 1);
				files.put(key, item);
			} else if (
				   cmd.equals("HFUr")
			) {
				// header: baseUrl of files
				baseUrl = DataUtils.getString(item, 1);
			} else if (
				   cmd.equals("HCIt")
			) {
				// header: refresh interval & next check interval
				refreshInterval = DataUtils.getDouble(item, 1);
				// 30*24*60*60 = 2,592,000 seconds, so both intervals are capped at 30 days.
				if (refreshInterval > 30*24*60*60)
					refreshInterval = 30*24*60*60;
				checkInterval = DataUtils.getDouble(item, 2);
				if (checkInterval > 30*24*60*60)
					checkInterval = 30*24*60*60;
			} else if (
				   cmd.equals("HVSi")
			) {
				// header: canvas size
				canvasWidth = (float)DataUtils.getDouble(item, 1);
				canvasHeight = (float)DataUtils.getDouble(item, 2);
			} else if (
				   cmd.equals("HPVe")
			) {
				// header: protocol version
				if (! "Am1".equals(DataUtils.getString(item, 1)))
					return false;
			} else if (
				   cmd.equals("SetP")
			) {
				// SetProperty
				String key = DataUtils.getString(item, 1);
				// Only keys accepted by AdManager.isAdKey are stored. Others are logged and
				// ignored, and null values are dropped.
				if (AdManager.isAdKey(key)) {
					String value = DataUtils.getString(item, 2);
					if (value != null)
						properties.put(key, value);
				} else
					appInfo.logDebug(TAG, "Unknown property key: "+key);
			} else if (
				   cmd.equals("PUAd")
			) {
				// popup dialog
				popup = item;
			} else {
				// Unknown commands are logged and skipped rather than failing the parse.
				appInfo.logDebug(TAG, "Unknown item cmd: "+cmd);
			}
		}
		return true;
	}
}
