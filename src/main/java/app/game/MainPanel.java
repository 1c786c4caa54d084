/*
 * Registers this game's assets with GamePanel, which calls initGame once during its onCreate:
 * sixteen sprite frames with their pixel sizes, sound effects in slots 1 to 5, and multi-touch
 * input. The indices must stay below GameApp's sprite count of 16 and sound count of 6, because
 * GamePanel sizes its arrays from those values on the first call.
 */
package app.game;

import net.dalrezo.android.R;
import net.dalrezo.android.ui.GamePanel;

/**
 * The game panel: the sprites and sound effects the game screens use, and touch input.
 */
public class MainPanel extends GamePanel {

    @Override
    protected void initGame() {
        // sprite ids as drawn by the screens, the player, the monsters and the HUD
        this.setSpriteFrame(0, R.drawable.sprite00_timer_bar, 200, 12);
        // Widths and heights are kept only under the OpenGL draw API; the canvas path decodes the
        // drawable and ignores them.
        this.setSpriteFrame(1, R.drawable.sprite01_player_left, 32, 32);
        this.setSpriteFrame(2, R.drawable.sprite02_player_right, 32, 32);
        this.setSpriteFrame(3, R.drawable.sprite03_player_dead, 32, 32);
        this.setSpriteFrame(4, R.drawable.sprite04_button_left, 64, 48);
        this.setSpriteFrame(5, R.drawable.sprite05_button_right, 64, 48);
        this.setSpriteFrame(6, R.drawable.sprite06_button_jump, 64, 48);
        this.setSpriteFrame(7, R.drawable.sprite07_monster0_right, 44, 44);
        this.setSpriteFrame(8, R.drawable.sprite08_monster0_left, 44, 44);
        this.setSpriteFrame(9, R.drawable.sprite09_monster2_right, 62, 24);
        this.setSpriteFrame(10, R.drawable.sprite10_monster2_left, 62, 24);
        this.setSpriteFrame(11, R.drawable.sprite11_monster1_right, 52, 52);
        this.setSpriteFrame(12, R.drawable.sprite12_monster1_left, 52, 52);
        this.setSpriteFrame(13, R.drawable.sprite13_monster3_right, 44, 44);
        this.setSpriteFrame(14, R.drawable.sprite14_monster3_left, 44, 44);
        this.setSpriteFrame(15, R.drawable.sprite15_hint, 240, 40);

        // sound ids: 1 round start, 2 landing, 3 jump, 4 caught by a monster, 5 stomp
        this.setSound(1, R.raw.se_1);
        // With sound effects disabled, each call only sizes the arrays and leaves its slot null,
        // so playback skips it.
        this.setSound(2, R.raw.se_2);
        this.setSound(3, R.raw.se_3);
        this.setSound(4, R.raw.se_4);
        this.setSound(5, R.raw.se_5);

        // Player reads the touch pointers.
        this.setMultiTouch(true);
    }
}
