/*
 * Click handler that launches the app's current level through its LevelSelectScreen's launchLevel.
 */
package net.dalrezo.android.ui;

import android.view.View;

class StartGameClickListener implements View.OnClickListener {
    final LevelSelectScreen screen;

    StartGameClickListener(LevelSelectScreen screen) {
        this.screen = screen;
    }

    public void onClick(View v) {
        // launch level
        screen.launchLevel(screen.getApp().getCurrentLevelId());
    }
}
