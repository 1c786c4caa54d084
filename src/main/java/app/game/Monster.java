/*
 * Moves one pooled enemy across the screen and tests it against the player each tick. activate()
 * picks a type and derives from it the speed, size, score, height and starting side. In state 0,
 * update() moves the monster, applies the wobble on theme 2 and checks first for a stomp from
 * above, then for contact that kills the player. A stomp bounces the player, adds a combo text and
 * switches to state 1. In state 1 draw() shows the monster falling, and checkExpired frees it
 * after 120 ticks.
 */
package app.game;

import net.dalrezo.engine.levels.MathUtil;
import net.dalrezo.engine.levels.PoolItem;
import net.dalrezo.levels.SceneManager;

public class Monster extends PoolItem {

    /**
     * 0 to 3; it selects base speed, radius, height, score, spawn height and sprite pair.
     */
    int type;
    float x, y;
    float speed;
    /**
     * baseY is the spawn y and the centre of the wobble; phase offsets the wobble's sine.
     */
    float radius, height, baseY, phase;
    /**
     * state 0 means moving and 1 means stomped; stateStart is the tick of the stomp.
     */
    int score, state, stateStart;
    /**
     * startTime is the spawn tick, from which wobble progress is measured; wobbles is 1 only on
     * theme 2.
     */
    int startTime, wobbles;
    private GameScreen game;

    public Monster(GameScreen game) {
        this.game = game;
    }

    @Override
    public void activate() {
        super.activate();
        state = 0;
        startTime = game.getTime();
        stateStart = 0;
        phase = 0;
        switch (game.getTheme()) {
            case 2:
                wobbles = 1;
                phase = (float) (Math.random() * Math.PI * 2);
                break;

            default:
                wobbles = 0;
                break;
        }
        int elapsed = game.getTime();
        float r = MathUtil.random();
        // The random value is scaled by 1.2 minus an eased term of game time, so a larger term
        // narrows p's range and makes the higher types rarer; e.g. with a term of 0, p above 0.9
        // needs r above 0.75.
        float p = r * (1.2f - MathUtil.ease(1f, 3000f, elapsed));
        if (p > 0.9f) {
            type = 3;
        } else if (p > 0.7f) {
            type = 2;
        } else if (p > 0.4f) {
            type = 1;
        } else {
            type = 0;
        }

        // compute speed for this monster
        float speed = type == 3 ? 0.8f : type == 2 ? 1.2f : type == 1 ? 1.4f : 0.8f;
        speed *= game.getDifficulty();
        speed *= 0.8f + MathUtil.random() * 0.4f;

        // sizes vary across monster types
        height = 22;
        this.radius = 22;
        score = 100;
        switch (type) {
            case 1:
                this.radius *= 1.2f;
                score = 130;
                break;

            case 2:
                this.radius *= 1.4f;
                height *= 0.5f;
                score = 170;
                break;

            case 3:
                score = 300;
                break;
        }

        // set initial position
        y = 240f - height;
        switch (type) {
            case 1:
                y -= 10;
                break;

            case 2:
                y -= 70;
                break;

            case 3:
                y -= 110;
                break;
        }
        baseY = y;

        // The monster starts one radius beyond the chosen edge, and the sign of speed sets its
        // direction.
        if (MathUtil.randomInt(2) != 0) {
            // go to the left
            x = 480f + this.radius;
            this.speed = -speed;
        } else {
            // go to the right
            x = -this.radius;
            this.speed = speed;
        }

    }

    @Override
    public void update() {
        switch (state) {
            case 0:
                updateMovement();
                break;

            case 1:
                checkExpired();
                break;
        }
    }

    private void updateMovement() {
        // The y from before this tick's wobble is kept so the stomp test compares against where
        // the monster was.
        float prevY = y;
        this.x += speed;

        // dispose when we run out of screen
        if ((speed >= 0 && x > 480 + radius) || (speed < 0 && x < -radius)) {
            deactivate();
        }

        Player player = game.player;

        if (wobbles == 1) {
            float sps = Math.abs(speed);
            if (sps > 0) {
                // Progress grows with speed and ticks since spawn, and y = baseY - (sin + 0.3) ×
                // 40 ranges from baseY - 52 to baseY + 28.
                float p = sps * (game.getTime() - startTime) * 0.03f;
                y = baseY - ((float) Math.sin(phase + p) + 0.3f) * 40f;
            }
        }

        // check if the player caught me
        float phw = (radius + 16) * 1f;
        float phh = (height + 16) * 1f;
        if (player.x >= x - phw && player.x <= x + phw &&
                player.previousY < prevY - phh * 0.7f &&
                player.y >= y - phh * 0.7f) {

            // The player is snapped onto the top and given the same -3.5 velocity as a normal
            // jump.
            player.y = y - phh * 0.7f;
            player.velocityY = -3.5f;

            game.getSelectionHandler().playSound(5);
            state = 1;
            stateStart = game.getTime();

            // add a combo text
            game.addComboText(x, player.y, score);
            // Returning here means a stomp tick can never also count as the player being caught.
            return;
        }

        // check if I caught the player
        float top = y - (height + 16) * 0.6f;
        float bottom = y + (height + 16) * 0.7f;
        float left = x - (radius + 16) * 0.7f;
        float right = x + (radius + 16) * 0.7f;
        if (player.x >= left && player.x <= right &&
                player.y >= top && player.y <= bottom) {
            game.getSelectionHandler().playSound(4);
            game.setState(GameScreen.DEAD);
            return;
        }
    }

    private void checkExpired() {
        // This tests equality with the state's start tick, so it fires exactly 120 ticks after the
        // stomp.
        if (game.getTime() - stateStart == 120) {
            deactivate();
        }
    }

    @Override
    public void draw() {
        SceneManager painter = game.getPainter();
        int itemID;
        switch (type) {
            case 1:
                itemID = speed < 0 ? 12 : 11;
                break;

            case 2:
                itemID = speed < 0 ? 10 : 9;
                break;

            case 3:
                itemID = speed < 0 ? 14 : 13;
                break;

            default:
                itemID = speed < 0 ? 8 : 7;
                break;
        }
        // A stomped monster is drawn lower by elapsed² × 0.03, e.g. 108 px after 60 ticks, with
        // extra draw arguments 1 and -0.7.
        if (state == 1) {
            int elapsed = game.getTime() - stateStart;
            painter.drawImage(itemID, x, y + elapsed * elapsed * 0.03f, 0.5f, 0.5f, 1, -0.7f);
        } else {
            painter.drawImage(itemID, x, y, 0.5f, 0.5f);
        }
    }

}
