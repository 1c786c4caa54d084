/*
 * Keeps a map copy of the default SharedPreferences and batches writes in one lazily created
 * Editor. reload refills the map from disk, lets the game migrate settings and reset defaults,
 * then commits. Getters read only the map, so a value written straight to SharedPreferences
 * elsewhere is not seen until reload. Setters update the map and the editor together, and nothing
 * reaches disk until commitEditor.
 */
package net.dalrezo.android.ui;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

public final class PreferenceStore
{
	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;
	/**
	 * Holds getAll() plus every put and remove made through this class, so reads never query
	 * SharedPreferences.
	 */
	private Map cache = new HashMap();
	private GameSettings game;

	public PreferenceStore(GameSettings game)
	{
		this.game = game;
	}

	public SharedPreferences getPrefs()
	{
		if (this.prefs == null)
		{
			this.prefs = PreferenceManager.getDefaultSharedPreferences(this.game.getContext());
		}

		return this.prefs;
	}

	protected void loadCache()
	{
		this.cache.clear();
		// The map is cleared before the refill, so keys deleted on disk disappear from it too.
		this.cache.putAll(this.getPrefs().getAll());
	}

	public void reload()
	{
		this.loadCache();

		try
		{
			this.game.migrateSettings();
			this.game.resetDefaultSettings();
		}
		finally
		{
			// Commits in finally, so defaults written before migrateSettings or
			// resetDefaultSettings throws still reach disk.
			this.commitEditor();
		}
	}

	public SharedPreferences.Editor getEditor()
	{
		if (this.editor == null)
		{
			// One editor collects all writes until commitEditor; the commit then sets it to null,
			// so the next write starts a new one.
			this.editor = this.getPrefs().edit();
		}

		return this.editor;
	}

	public void commitEditor()
	{
		if (this.editor != null)
		{
			this.editor.commit();
			this.editor = null;
		}
	}

	/**
	 * Puts the string only when the key has no string value yet.
	 * @param key
	 * @param value
	 */
	public final void putDefaultString(String key, String value)
	{
		// A key that holds another type is overwritten; for example, a Boolean under a key that
		// gets a String default is replaced by the string.
		if (!this.cache.containsKey(key) || !(this.cache.get(key) instanceof String))
		{
			this.getEditor().putString(key, value);
			this.cache.put(key, value);
		}
	}

	public final void putDefaultBoolean(String key, boolean value)
	{
		if (!this.cache.containsKey(key) || !(this.cache.get(key) instanceof Boolean))
		{
			this.getEditor().putBoolean(key, value);
			this.cache.put(key, value);
		}
	}

	public void resetPreferences()
	{
		// Clearing through the editor and committing empties the stored preferences; reload then
		// rebuilds the map and writes the defaults again.
		this.getEditor().clear();
		this.commitEditor();
		this.reload();
	}

	public final boolean getBoolean(String key, boolean defaultValue)
	{
		// A value of another type returns the default; for example, the String "true" under a key
		// read as a boolean gives defaultValue.
		if (this.cache.containsKey(key) && this.cache.get(key) instanceof Boolean)
		{
			return ((Boolean) this.cache.get(key)).booleanValue();
		}

		return defaultValue;
	}

	public final String getString(String key, String defaultValue)
	{
		if (this.cache.containsKey(key) && this.cache.get(key) instanceof String)
		{
			return (String) this.cache.get(key);
		}

		return defaultValue;
	}

	public final int getInt(String key, int defaultValue)
	{
		try
		{
			// Numbers are read from strings. The default goes in through toString, so a missing
			// key parses back to itself. A stored "12a" throws and returns the default, and so
			// does a stored Integer, because getString ignores anything that is not a String.
			return Integer.parseInt(this.getString(key, Integer.toString(defaultValue)));
		}
		catch (NumberFormatException ex)
		{
			return defaultValue;
		}
	}

	public final long getLong(String key, long defaultValue)
	{
		try
		{
			return Long.parseLong(this.getString(key, Long.toString(defaultValue)));
		}
		catch (NumberFormatException ex)
		{
			return defaultValue;
		}
	}

	public final double getDouble(String key, double defaultValue)
	{
		try
		{
			return Double.parseDouble(this.getString(key, Double.toString(defaultValue)));
		}
		catch (NumberFormatException ex)
		{
			return defaultValue;
		}
	}

	public void setString(String key, String value)
	{
		// Not committed here; callers use commitEditor or setStringAndCommit.
		this.cache.put(key, value);
		this.getEditor().putString(key, value);
	}

	public void setStringAndCommit(String key, String value)
	{
		this.setString(key, value);
		this.commitEditor();
	}

	public void remove(String key)
	{
		// The key is removed from the map at once, and from disk only after commitEditor.
		this.cache.remove(key);
		this.getEditor().remove(key);
	}
}
