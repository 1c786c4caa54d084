/*
 * Adds nothing to GameContext; it is the app's concrete context type.
 */
package app.game;

import net.dalrezo.levels.GameContext;

public class Game extends GameContext {
}
