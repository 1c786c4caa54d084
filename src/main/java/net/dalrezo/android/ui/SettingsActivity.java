/*
 * Preference screen for a game. onCreate loads the settings, applies the orientation, inflates the
 * game's preference resource and hides entries the device cannot use. Clicks reach
 * onPreferenceTreeClick, which routes keyed preferences to handleMenuKey; that method opens
 * dialogs or navigates, and returns true when it consumes the click. The back key, the menu_back
 * entry and a score submission all leave through goBack.
 */
package net.dalrezo.android.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;

import net.dalrezo.android.R;
import net.dalrezo.levels.Level;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public abstract class SettingsActivity extends PreferenceActivity
{
	public static final String TAG = SettingsActivity.class.getSimpleName();

	/**
	 * One shared formatter for the month/day hour:minute labels in the latest-scores list.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd HH:mm");

	/**
	 * Activity class from the "backActivityClass" extra; when it is null, goBack only finishes.
	 */
	private Class backActivity;
	/**
	 * Created only when getPlatformVariant() is non-zero, otherwise null; handleMenuKey and
	 * onPause check for null.
	 */
	private AccelerometerCalibrator calibration;

	protected boolean allowSoundEffects()
	{
		return true;
	}

	protected void showAbout()
	{
		StringBuilder buffer = new StringBuilder();

		// The about text has the app name and version, the serial number in parentheses if there
		// is one, then a resource string and the text of a raw resource.
		buffer.append(this.getGame().getAppName() + " Ver." + this.getGame().getVersionName());

		if (this.getGame().getSerialNumber() != null)
		{
			buffer.append(" (" + this.getGame().getSerialNumber() + ")");
		}

		buffer.append("\n");
		buffer.append(this.getAppContext().getString(this.getGame().lookupResourceId(262144)) + "\n");

		// Show the last part.
		try
		{
			// The raw bytes are decoded with the platform default charset; a read failure is
			// printed, and the dialog still shows the text built so far.
			buffer.append(new String(Utils.readAll(this.getAppContext().getResources().openRawResource(this
				.getGame()
				.lookupResourceId(196608))
				)));
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

		new AlertDialog.Builder(this).setTitle("About this app").setMessage(buffer.toString()).setPositiveButton("OK", null).show();
	}

	public abstract GameSettings getGame();

	public Context getAppContext()
	{
		return this.getGame().getContext();
	}

	/**
	 * Hides a preference by disabling it and giving it an empty layout.
	 * 
	 * @param preference Preference to hide, may be null.
	 */
	public void disablePreference(Preference preference)
	{
		if (preference != null)
		{
			// Disabling alone would only grey the entry out; the empty layout is what makes it
			// vanish.
			preference.setEnabled(false);
			preference.setShouldDisableView(true);
			preference.setLayoutResource(R.layout.empty);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		this.getGame().loadSettings();
		this.getGame().applyOrientation(this);
		this.addPreferencesFromResource(this.getGame().getPreferencesResId());

		if (this.getGame().getPlatformVariant() != 0)
		{
			this.calibration = new AccelerometerCalibrator(this.getGame());
		}
		else
		{
			// Hide the preference by disabling it.
			this.disablePreference(this.findPreference("menu_calibrate_accelerometer"));
		}

		// The music option is hidden whenever hasMusic() is false.
		if (!this.getGame().hasMusic())
		{
			this.disablePreference(this.findPreference("music_enable"));
		}

		try
		{
			// Read inside try, so a value that is not a Class leaves backActivity null instead of
			// crashing onCreate.
			this.backActivity = (Class) this.getIntent().getSerializableExtra("backActivityClass");
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		if (this.calibration != null)
		{
			// Stops accelerometer sensing whenever the screen is paused.
			this.calibration.stopSensing();
		}
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen screen, Preference preference)
	{
		// Preferences without a key skip the custom handling and go straight to the default.
		if (preference != null && preference.getKey() != null && this.handleMenuKey(preference, preference.getKey()))
		{
			return true;
		}

		return super.onPreferenceTreeClick(screen, preference);
	}

	public boolean handleMenuKey(Preference preference, String key)
	{
		if (key.equals("menu_about"))
		{
			this.showAbout();
		}
		else if (key.equals("menu_reset_settings"))
		{
			this.confirmResetSettings();
		}
		else if (key.equals("menu_calibrate_accelerometer"))
		{
			// On variant 0 calibration is null and the entry is hidden, so this branch does
			// nothing there.
			if (this.calibration != null)
			{
				this.calibration.showCalibrationDialog();
			}
		}
		else if (key.equals("sound_effect_enable") && this.allowSoundEffects())
		{
			// Warns on legacy devices when the checkbox reads as checked. When allowSoundEffects()
			// is false, this key falls through to the final else branch and also returns false.
			if (((CheckBoxPreference) preference).isChecked() && this.getGame().isLegacyDevice())
			{
				this.showSoundWarning();
			}

			// Let the default handling toggle the checkbox.
			return false;
		}
		else if (key.equals("menu_show_hiscore_ranking"))
		{
			Level level = this.getGame().getLevel();

			if (level != null)
			{
				// Nothing opens when the game has no current level.
				this.getGame().openJumpTarget(4, level.getNumber());
			}
		}
		else if (key.equals("menu_resubmit_latest_scores"))
		{
			this.resubmitLatestScores();
		}
		else if (key.equals("menu_back"))
		{
			this.goBack();
		}
		else
		{
			// Unknown keys return false, so PreferenceActivity's default handling runs.
			return false;
		}

		// Each matched branch reports the click as consumed, even when it did nothing, for example
		// when calibration is null.
		return true;
	}

	private void resubmitLatestScores()
	{
		Level level = this.getGame().getLevel();

		if (level != null)
		{
			String title;

			if (level.getName() != null)
			{
				title = "Latest Scores" + " of " + level.getName();
			}
			else
			{
				title = "Latest Scores";
			}

			// Scores are loaded fresh from storage for the current level's id each time the dialog
			// opens.
			LevelScores scores = new LevelScores(this.getGame(), level.getId());
			scores.load();
			ArrayList recentScores = scores.getRecentScores();
			ArrayList highScores = scores.getHighScores();

			// One-element array shared by the choice and submit listeners, so the choice made in
			// one click is there for the next. It starts at 0 to match the pre-checked item, so
			// Submit without tapping sends the first score.
			final int[] selectedIndex = new int[1];

			if (recentScores.size() > 0)
			{
				String[] labels = new String[recentScores.size()];

				for (int i = 0, count = recentScores.size(); i < count; i++)
				{
					ScoreRecord score = (ScoreRecord) recentScores.get(i);
					// Each label is the score followed by " pts." and the formatted time in
					// parentheses on a second line.
					labels[i] = score.getScore() + " pts.\n" + "(" + dateFormat.format(new Date(score.timestamp)) + ")";
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(title);
				builder.setSingleChoiceItems(labels, 0, new ScoreChoiceListener(this, selectedIndex));
				builder.setPositiveButton("Submit", new ScoreSubmitListener(this, selectedIndex, recentScores, highScores, level));
				builder.setNegativeButton("Cancel", null);
				builder.show();
			}
			else
			{
				// An empty list gives a plain message dialog instead of an empty choice list.
				new AlertDialog.Builder(this).setTitle(title).setMessage("No recent scores").setPositiveButton("OK", null).show();
			}
		}
	}

	protected void showSoundWarning()
	{
		new AlertDialog.Builder(this).setTitle("Information")
			.setMessage("Sound may cause problems in your devices. Turn off the sound effects if the game doesn't work correctly.")
			.setPositiveButton("OK", null)
			.show();
	}

	protected void confirmResetSettings()
	{
		new AlertDialog.Builder(this).setTitle("Confirmation").setMessage("Are you sure to reset all the settings to default values?")
			.setPositiveButton("OK", new ResetSettingsListener(this))
			.setNegativeButton("Cancel", null)
			.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key goes through goBack, so backActivity is started instead of the activity
		// only finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			this.goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	final void goBack()
	{
		this.finish();

		if (this.backActivity != null)
		{
			// The new activity is started from this activity's context right after finish is
			// requested.
			this.startActivity(new Intent(this, this.backActivity));
		}
	}
}
