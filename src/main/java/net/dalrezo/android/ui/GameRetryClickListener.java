/*
 * Click handler on the game-over screen that asks the screen's host to post the stage whose level
 * id the finished panel reports.
 */
package net.dalrezo.android.ui;

import android.view.View;

/**
 * Plays the level of the round that just ended again.
 */
class GameRetryClickListener implements View.OnClickListener {
    final GameOverActivity screen;

    GameRetryClickListener(GameOverActivity screen) {
        this.screen = screen;
    }

    public void onClick(View v) {
        screen.getHost().postStage(screen.panel.getLevelId());
    }
}
