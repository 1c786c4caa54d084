/*
 * Click handler that opens the level-choice dialog of its LevelSelectScreen when the select button
 * is tapped.
 */
package net.dalrezo.android.ui;

import android.view.View;

class SelectLevelClickListener implements View.OnClickListener {
    final LevelSelectScreen screen;

    SelectLevelClickListener(LevelSelectScreen screen) {
        this.screen = screen;
    }

    public void onClick(View v) {
        // let the user choose a level
        screen.showLevelDialog();
    }
}
