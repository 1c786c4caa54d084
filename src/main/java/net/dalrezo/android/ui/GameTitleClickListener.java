/*
 * Click handler on the game-over screen that asks the screen's host to restart the stage with
 * restartStageWithTransition.
 */
package net.dalrezo.android.ui;

import android.view.View;

/**
 * Goes back to the title screen.
 */
class GameTitleClickListener implements View.OnClickListener {
    final GameOverActivity screen;

    GameTitleClickListener(GameOverActivity screen) {
        this.screen = screen;
    }

    public void onClick(View v) {
        screen.getHost().restartStageWithTransition();
    }
}
