/*
 * Handles the dialog's OK button by saving the owner's calibration with the flag true and then
 * asking the owner to show its calibration dialog.
 */
package net.dalrezo.android.ui;

import android.content.DialogInterface;

class DialogOkListener implements DialogInterface.OnClickListener {
    final AccelerometerCalibrator owner;

    DialogOkListener(AccelerometerCalibrator owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which) {
        owner.saveCalibration(true);
        owner.showCalibrationDialog();
    }
}
