/*
 * Lets the player set the accelerometer's neutral vector from a dialog. Calibrate and Reset reach
 * saveCalibration through their listeners. saveCalibration stores the chosen x, y and z as strings
 * in the preference store, commits them and reloads the settings, so the game reads the new
 * neutral values. Close only dismisses the dialog.
 */
package net.dalrezo.android.ui;

import android.app.AlertDialog;

/**
 * Settings dialog that stores the accelerometer's neutral x/y/z. The sensor listens from the
 * first showCalibrationDialog until stopSensing.
 */
public class AccelerometerCalibrator
{
	public static final String TAG = AccelerometerCalibrator.class.getSimpleName();

	private GameSettings game;
	private TiltSensor sensor;
	private boolean sensing = false;

	public AccelerometerCalibrator(GameSettings game)
	{
		this.game = game;
		this.sensor = new TiltSensor(game);
	}

	public void showCalibrationDialog()
	{
		// The flag keeps repeated dialogs from starting the listener again while it is already
		// running.
		if (!this.sensing)
		{
			// An lpf of -infinity makes the smoothing factor 1, so applyFilter copies the latest
			// raw reading unfiltered.
			this.sensor.startListening(1000.0f, this.game.getPlatformVariant(), Float.NEGATIVE_INFINITY);
			this.sensing = true;
		}

		// The message is built each time from the current settings, so reopening the dialog after
		// a calibration shows the new values.
		String message = "Put the device in the position you hold it to play, then press Calibrate.\n\n"
			+ "Neutral values:\n"
			+ "x: " + this.game.getAccelerometerNeutralX() + "\n"
			+ "y: " + this.game.getAccelerometerNeutralY() + "\n"
			+ "z: " + this.game.getAccelerometerNeutralZ();

		new AlertDialog.Builder(this.game.getContext()).setTitle("Calibrate Accelerometer").setMessage(message)
			.setPositiveButton("Calibrate", new DialogOkListener(this))
			.setNeutralButton("Reset", new RecalibrateListener(this))
			.setNegativeButton("Close", null)
			.show();
	}

	/**
	 * @param useCurrent true stores the sensor's current reading as neutral, false the default
	 *            neutral vector.
	 */
	public void saveCalibration(boolean useCurrent)
	{
		float[] neutral;

		if (useCurrent)
		{
			// One filter step makes the tilt values hold the latest raw reading before they are
			// combined below.
			this.sensor.applyFilter();
			// Adding the stored neutral back to each tilt value gives the new neutral. For
			// example, a tilt of 0.2 on a neutral of 9.6 stores 9.8.
			neutral = new float[] {
				this.sensor.getTiltX() + this.game.getAccelerometerNeutralX(),
				this.sensor.getTiltY() + this.game.getAccelerometerNeutralY(),
				this.sensor.getTiltZ() + this.game.getAccelerometerNeutralZ() };
		}
		else
		{
			// Reset takes the settings' default vector and reads its indices 0 to 2.
			neutral = this.game.getNeutralVector();
		}

		this.game.logDebug(TAG, "neutral: " + neutral[0] + ", " + neutral[1] + ", " + neutral[2]);

		PreferenceStore settings = this.game.getSettings();
		// The keys come from the settings, so this writer and loadSettings use the same three
		// entries.
		settings.setString(this.game.getAccelerometerNeutralXKey(), Float.toString(neutral[0]));
		settings.setString(this.game.getAccelerometerNeutralYKey(), Float.toString(neutral[1]));
		settings.setString(this.game.getAccelerometerNeutralZKey(), Float.toString(neutral[2]));
		// The commit comes before loadSettings, so the reload sees the values just written.
		settings.commitEditor();

		// loadSettings reads the stored values back into the settings' neutral fields.
		this.game.loadSettings();
	}

	public void stopSensing()
	{
		if (this.sensing)
		{
			this.sensor.stopListening();
			this.sensing = false;
		}
	}
}
