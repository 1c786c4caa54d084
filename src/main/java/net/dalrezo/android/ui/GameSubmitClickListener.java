/*
 * Click handler on the game-over screen that passes the press straight to its panel's reportStats.
 */
package net.dalrezo.android.ui;

import android.view.View;

/**
 * Posts the score of the round that just ended.
 */
class GameSubmitClickListener implements View.OnClickListener {
    final GameOverActivity screen;

    GameSubmitClickListener(GameOverActivity screen) {
        this.screen = screen;
    }

    public void onClick(View v) {
        screen.panel.reportStats();
    }
}
