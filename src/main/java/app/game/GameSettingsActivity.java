/*
 * Settings screen for this game: it owns a GameApp made with itself as context and returns it from
 * getGame, which is how SettingsActivity reaches this game's settings.
 */
package app.game;

import android.os.Bundle;

import net.dalrezo.android.ui.GameSettings;
import net.dalrezo.android.ui.SettingsActivity;

/**
 * The settings screen opened by Tools on the title screen.
 */
public class GameSettingsActivity extends SettingsActivity {

    private GameApp game;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // SettingsActivity.onCreate reads getGame() at once, so the settings exist before it runs.
        this.game = new GameApp(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public GameSettings getGame() {
        return this.game;
    }
}
