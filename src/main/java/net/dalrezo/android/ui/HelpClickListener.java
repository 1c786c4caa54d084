/*
 * Click handler that forwards a tap to the app's openJump with the argument 1.
 */
package net.dalrezo.android.ui;

import android.view.View;

class HelpClickListener implements View.OnClickListener {
    final LevelSelectScreen screen;

    HelpClickListener(LevelSelectScreen screen) {
        this.screen = screen;
    }

    public void onClick(View v) {
        screen.getApp().openJump(1);
    }
}
