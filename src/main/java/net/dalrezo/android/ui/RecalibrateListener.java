/*
 * Dialog button handler that saves the calibration with false and then reopens the calibration
 * dialog.
 */
package net.dalrezo.android.ui;

import android.content.DialogInterface;

class RecalibrateListener implements DialogInterface.OnClickListener
{
	final AccelerometerCalibrator calibration;

	RecalibrateListener(AccelerometerCalibrator calibration)
	{
		this.calibration = calibration;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		this.calibration.saveCalibration(false);
		this.calibration.showCalibrationDialog();
	}
}
