/*
 * Builds the level list for the menu, with levels 1 ("Normal") and 2 ("Wave"), and a single unlock
 * rule. Choosing any entry replaces the screen with a new GameScreen.
 */
package app.game;

import java.util.ArrayList;

import net.dalrezo.levels.GameContext;
import net.dalrezo.levels.Level;
import net.dalrezo.levels.UnlockRule;
import net.dalrezo.levels.UnlockableLevelList;

/**
 * Provide a menu screen that is unlockable.
 */
public class MenuScreen extends UnlockableLevelList {

    public MenuScreen(GameContext game) {
        super(game);
    }

    @Override
    protected void fillLevels(ArrayList levels) {
        Level level;
        // Level numbers become BaseScreen's theme: 1 drives the tutorial messages and 2 makes
        // monsters wobble.
        level = createLevel(1);
        level.setName("Level: Normal");
        levels.add(level);
        level = createLevel(2);
        level.setName("Level: Wave");
        levels.add(level);
    }

    @Override
    public void onItemChosen(int idx) {
        GameContext game = getGame();
        game.setScreen(new GameScreen(game));
    }

    @Override
    public void defineLevels(ArrayList levels) {
        levels.add(new UnlockRule(1, 15000, 2));
    }

}
