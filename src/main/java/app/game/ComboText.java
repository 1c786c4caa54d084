/*
 * Shows a floating score label for one stomp, taken from a pool. start() sets its position, picks
 * a multiplier from the chain count, sets the text and adds score times multiplier to the screen
 * straight away. update() lifts the label 0.4 px per tick and frees it after 160 ticks. draw()
 * re-applies the style each frame so the alpha fades with the timer.
 */
package app.game;

import net.dalrezo.engine.levels.PoolItem;
import net.dalrezo.levels.SceneManager;
import net.dalrezo.levels.TextRenderer;

public class ComboText extends PoolItem {

    float x, y;
    int timer, score, count, multiplier;
    private GameScreen game;
    private TextRenderer label;

    public ComboText(GameScreen game) {
        this.game = game;
        label = game.getGame().createTextRenderer(game.getPainter());
    }

    private void applyStyle() {
        // Alpha is min((160 - timer) * 3, 255): fully opaque until timer 75, then falling to 0 at
        // timer 160.
        label.setStyle(SceneManager.argb(Math.min((160 - timer) * 3, 0xFF), 0xFF, 0xFF, 0), 20f, 1, 96f, 64f);
    }

    public void start(float x, float y, int score, int count) {
        super.activate();
        this.x = x;
        this.y = y;
        this.score = score;
        timer = 0;
        applyStyle();

        this.count = count;
        // The multiplier is count capped at 20, e.g. score 300 at count 25 adds 300 * 20 = 6000.
        multiplier = Math.min(this.count, 20);
        // A chain of 1 shows only the score on the second line; longer chains add "N chain" above
        // and "score x multiplier".
        label.setText(this.count == 1 ? "\n" + this.score : (this.count + " chain\n") + this.score + "x" + multiplier);
        game.addScore(this.score * multiplier);
    }

    @Override
    public void update() {
        timer++;
        y -= 0.4f;
        if (timer >= 160)
            deactivate();
    }

    @Override
    public void draw() {
        applyStyle();
        label.draw(x, y, 0.5f, 0.5f);
    }

}
