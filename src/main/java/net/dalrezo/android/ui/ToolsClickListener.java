/*
 * Click handler that asks its LevelSelectScreen to open the next activity.
 */
package net.dalrezo.android.ui;

import android.view.View;

class ToolsClickListener implements View.OnClickListener {
    final LevelSelectScreen screen;

    ToolsClickListener(LevelSelectScreen screen) {
        this.screen = screen;
    }

    public void onClick(View v) {
        screen.openNextActivity();
    }
}
