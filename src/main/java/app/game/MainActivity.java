/*
 * Launcher activity that ties this game into GameActivity. onCreate creates the GameApp settings
 * first. The three factory methods supply TitleScreen as the level select screen, MainPanel as the
 * game panel and a plain GameOverActivity as the overlay, each returning a new object on every
 * call.
 */
package app.game;

import android.os.Bundle;

import net.dalrezo.android.ui.GameActivity;
import net.dalrezo.android.ui.GamePanel;
import net.dalrezo.android.ui.GameOverActivity;
import net.dalrezo.android.ui.GameSettings;
import net.dalrezo.android.ui.LevelSelectScreen;

/**
 * The launcher activity: the title screen, the game panel and the game-over overlay of this game.
 */
public class MainActivity extends GameActivity {

    private GameApp game;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // GameActivity.onCreate reads getGame() at once, so the settings exist before it runs.
        this.game = new GameApp(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public GameSettings getGame() {
        return this.game;
    }

    @Override
    protected LevelSelectScreen createLevelSelectScreen() {
        // TitleScreen only changes which activity opens next, to the settings screen.
        return new TitleScreen();
    }

    @Override
    protected GamePanel createPanel() {
        return new MainPanel();
    }

    @Override
    protected GameOverActivity createOverlay() {
        // No subclass is needed, because the overlay reads its score from the panel passed through
        // setGameView.
        return new GameOverActivity();
    }
}
