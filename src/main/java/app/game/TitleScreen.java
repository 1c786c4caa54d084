/*
 * Title screen that names GameSettingsActivity as the activity it opens next.
 */
package app.game;

import net.dalrezo.android.ui.LevelSelectScreen;

/**
 * The title screen; Tools opens the settings.
 */
public class TitleScreen extends LevelSelectScreen {

    @Override
    protected Class getNextActivityClass() {
        return GameSettingsActivity.class;
    }
}
