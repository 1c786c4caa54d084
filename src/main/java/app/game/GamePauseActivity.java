package app.game;

import net.dalrezo.android.ui.PauseActivity;

/**
 * The pause menu (Resume, Quit) opened by BACK or MENU during a round.
 */
public class GamePauseActivity extends PauseActivity {
}
