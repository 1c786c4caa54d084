/*
 * Click handler that forwards a tap to the app's openJump with the argument 2.
 */
package net.dalrezo.android.ui;

import android.view.View;

class OtherGamesClickListener implements View.OnClickListener {
    final LevelSelectScreen screen;

    OtherGamesClickListener(LevelSelectScreen screen) {
        this.screen = screen;
    }

    public void onClick(View v) {
        screen.getApp().openJump(2);
    }
}
