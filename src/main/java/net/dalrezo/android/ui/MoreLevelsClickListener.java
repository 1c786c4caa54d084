/*
 * Turns a click into a jump-target request. The app and the current level are read from the screen
 * at each click, so a level change after the listener was made is still picked up.
 */
package net.dalrezo.android.ui;

import android.view.View;

/**
 * Opens the current level's jump target, passing kind 6.
 */
class MoreLevelsClickListener implements View.OnClickListener {
    final LevelSelectScreen screen;

    MoreLevelsClickListener(LevelSelectScreen screen) {
        this.screen = screen;
    }

    public void onClick(View v) {
        screen.getApp().openJumpTarget(6, screen.getApp().getLevel().getNumber());
    }
}
