/*
 * Moves the player character from the key flags, plus touch regions in mode 0. Horizontal input
 * becomes a damped velocity, and vertical motion adds gravity each tick, with the ground at y 224.
 * A jump needs a fresh press while landed. Monsters read x, y and previousY to judge stomps and
 * catches, and write y and velocityY when a stomp bounces the player. Landing clears the screen's
 * chain counter.
 */
package app.game;

import java.util.ArrayList;

import net.dalrezo.levels.BitFlags;
import net.dalrezo.levels.Position;
import net.dalrezo.engine.levels.MathUtil;
import net.dalrezo.levels.SceneManager;

public class Player {

    /**
     * A shared static, computed once; its first argument matches the -3.5 velocity used for jumps
     * and stomp bounces.
     */
    public static float gravity = (float) MathUtil.jumpGravity(-3.5, -70);
    float x, y, velocityX, velocityY;
    boolean facingRight, landed;
    /**
     * groundTicks counts consecutive ticks with the jump bit released; buttons holds last tick's
     * flags.
     */
    int groundTicks, buttons;
    /**
     * The y before this tick's vertical step; Monster uses it to see that a stomp came from above.
     */
    float previousY;
    private GameScreen game;

    public Player(GameScreen game) {
        this.game = game;
        x = 240;
        y = 224;
        velocityX = 0;
        velocityY = 0;
        facingRight = true;
        landed = false;
        previousY = 0;
        buttons = 0;
    }

    public void update() {
        int newButtons = game.getGame().getKeyState().getFlags();
        if (game.mode == 0) {
            // pressed regions
            ArrayList<Position> pointers = game.getPainter().getPointers();
            for (int i = 0, count = pointers.size(); i < count; i++) {
                Position r = pointers.get(i);
                // Only touches below y 213 count: x under 80 sets bit 2, 80 to 239 sets bit 3, and
                // 288 or more sets bit 0.
                if (r.getOffsetY() > 213) {
                    float x = r.getOffsetX();
                    if (x < 80) {
                        // Left
                        newButtons |= BitFlags.bitMask(2);
                    } else if (x < 240) {
                        // Right
                        newButtons |= BitFlags.bitMask(3);
                    } else if (!(x < 288)) {
                        // Jump
                        newButtons |= BitFlags.bitMask(0);
                    }
                }
            }
        }
        if (newButtons != 0) {
            game.blinking = false;
        }
        // Only bits that were off last tick count as newly pressed, so holding jump does not
        // repeat it.
        int newlyPressed = ~buttons & newButtons;
        buttons = newButtons;

        float ax = 0;
        if (MathUtil.isBitSet(newButtons, 2)) {
            // moving
            ax -= 1f;
            facingRight = false;
        }
        if (MathUtil.isBitSet(newButtons, 3)) {
            ax += 1f;
            facingRight = true;
        }
        // With a direction held, velocity settles where v = 0.91v + 0.15, about 1.67 px per tick.
        velocityX = velocityX * 0.91f + ax * 0.15f;
        x += velocityX;
        // Keeps the 16 px half-width inside the 480-wide screen.
        x = MathUtil.clamp(x, 16f, 480f - 16f);

        landed = false;
        previousY = y;
        velocityY += gravity;
        y += velocityY;
        // Landing snaps to the ground, stops the fall and resets the chain so the next stomp
        // starts at count 1.
        if (y > 224f) {
            y = 224f;
            landed = true;
            velocityY = 0;
            game.setCounter(0);
            // When standing, previousY is already 224, so the difference is 0 and no landing sound
            // plays.
            if (y - previousY > 0.2f) {
                game.getSelectionHandler().playSound(2);
            }
        }

        // groundTicks is updated after this test, so it still holds the released ticks before this
        // press, and at least 3 are needed.
        if (landed && MathUtil.isBitSet(newlyPressed, 0) && groundTicks >= 3) {
            // jump
            velocityY = -3.5f;
            game.getSelectionHandler().playSound(3);
        }

        if (MathUtil.isBitSet(newButtons, 0)) {
            groundTicks = 0;
        } else {
            groundTicks++;
        }
    }

    public void render() {
        SceneManager painter = game.getPainter();
        // When dead, the sprite fades by 3 alpha per tick, reaching 0 after 85 ticks, while its
        // scale grows 0.03 per tick.
        if (game.getState() == GameScreen.DEAD) {
            int elapsedTime = game.getElapsed();
            int alpha = Math.max(0, 255 - elapsedTime * 3);
            float scale = 1 + elapsedTime * 0.03f;
            painter.setColor(SceneManager.argb(alpha, 0xFF, 0xFF, 0xFF));
            painter.drawImage(3, x, y, 0.5f, 0.5f, scale, scale);
            painter.resetColor();
        } else {
            painter.drawImage(facingRight ? 2 : 1, x, y, 0.5f, 0.5f);
        }
    }

    /**
     * Each on-screen button is tinted while its bit is held.
     */
    public void renderHud() {
        SceneManager painter = game.getPainter();
        painter.setColor(MathUtil.isBitSet(buttons, 2) ? 0xFF00FFFF : 0xFFFFFFFF);
        painter.drawImage(4, 40f, 285f, 0.5f, 0.5f);
        painter.setColor(MathUtil.isBitSet(buttons, 3) ? 0xFF00FFFF : 0xFFFFFFFF);
        painter.drawImage(5, 120f, 285f, 0.5f, 0.5f);
        painter.setColor(!MathUtil.isBitSet(buttons, 0) ? 0xFFFFFFFF : 0xFF00FFFF);
        painter.drawImage(6, 400f, 285f, 0.5f, 0.5f);
        painter.resetColor();
    }

}
