/*
 * Holds the main play scene, with one player, a pool of 16 monsters and a pool of 16 combo texts.
 * The constructor sets up the labels and a 180-tick step size. It then calls reset(), which builds
 * the actors and enters RUNNING. Each onUpdate ticks the base class. In RUNNING, update() advances
 * all actors and spawns monsters on a countdown that shrinks with difficulty. Monsters call back
 * into setState(DEAD) and addComboText(); in DEAD the base class submits the score after stepSize
 * ticks. counter holds the current stomp chain, which Player clears on landing.
 */
package app.game;

import net.dalrezo.levels.GameContext;
import net.dalrezo.engine.levels.ItemPool;
import net.dalrezo.engine.levels.MathUtil;
import net.dalrezo.levels.SceneManager;
import net.dalrezo.levels.SecureInt;

public final class GameScreen extends BaseScreen {

    public Player player;
    /**
     * mode 0 draws the touch HUD and lets Player read touch regions; mode 1 changes tutorial
     * timing and the message height. The first spawn waits 360 ticks, 3000 ms at 8.333333 ms per
     * tick.
     */
    int mode = 0, spawnTimer = 60 * 6;
    /**
     * Stomps since the player last touched the ground; it feeds the combo multiplier.
     */
    private SecureInt counter = new SecureInt(0);
    /**
     * Controls the flashing image in drawFrame; it is cleared by any input, and by reset for
     * themes other than 1.
     */
    boolean blinking = true;
    public ItemPool monsters = new ItemPool();
    public ItemPool comboTexts = new ItemPool();

    public GameScreen(GameContext game) {
        super(game);
        this.setupScoreLabel(24, 0xFFFFFFFF, 0xFF000000, 2);
        setupMessageLabel(24, 0xFFFFFF00, 0xFF000000, 2);
        // 1500 ms becomes 180 ticks at this screen's tick period.
        computeStepSize(1500);
        reset();
    }

    @Override
    public void onUpdate() {
        this.tick();
    }

    @Override
    public void onDraw() {
        drawFrame();

        this.drawScore(12, 12);
        this.drawMessage(mode == 1 ? 106f : 160f);
        this.drawTimerBar(120);
    }

    @Override
    public float getTickPeriodMillis() {
        // 8.333333 ms per tick is 120 ticks per second; computeStepSize and the spawn delay depend
        // on it.
        return 8.333333f;
    }

    @Override
    protected void reset() {
        super.reset();

        // The pools hold 16 of each, so at most 16 monsters and 16 combo texts are active at once.
        player = new Player(this);
        for (int i = 0; i < 16; i++) {
            monsters.add(new Monster(this));
        }
        for (int i = 0; i < 16; i++) {
            comboTexts.add(new ComboText(this));
        }

        GameContext game = this.getGame();
        game.setup(-27, 25);

        // Theme 1 gets tutorial hints from update() instead; other themes show the level name for
        // 120 ticks.
        if (this.getTheme() != 1) {
            this.showMessage(game.getLevel().getName(), 120);
            blinking = false;
        }

        // The state is set only after the actors exist, and the painter disabled by super.reset()
        // is switched back on last.
        setState(GameScreen.RUNNING);
        game.getSceneManager().setEnabled(true);
    }

    /**
     * These values match BaseScreen.dispatchState: 0 runs update(), 1 runs checkSuccess().
     */
    static final int RUNNING = 0;
    static final int DEAD = 1;

    @Override
    protected void update() {
        int time = this.getTime();
        // In mode 1 the key hint runs 420 ticks, and the stomp hint follows at tick 420; in mode 0
        // the stomp hint comes at tick 1.
        if (mode == 1) {
            if (time == 1) {
                if (this.getTheme() == 1) {
                    showMessage("use LEFT, RIGHT and UP keys", 60 * 7);
                }
                this.getSelectionHandler().playSound(1);
            }
            if (time == 60 * 7) {
                if (this.getTheme() == 1) {
                    showMessage("Jump on monsters!", 60 * 8);
                }
            }
        } else if (time == 1) {
            if (this.getTheme() == 1) {
                showMessage("Jump on monsters!", 60 * 8);
            }
            this.getSelectionHandler().playSound(1);
        }
        player.update();
        monsters.update();
        comboTexts.update();
        // When the countdown is 0 and no monster is free, spawnTimer stays 0, so a spawn is
        // retried every tick.
        if (spawnTimer > 0) {
            spawnTimer--;
        } else {
            Monster m = (Monster) monsters.obtain();
            if (m != null) {
                m.activate();
                // The next delay is (60 + eased term × a random factor from 0.8 to 1.2) /
                // difficulty ticks; e.g. an eased term of 200 at difficulty 1.5 with factor 1.0
                // gives (60 + 200) / 1.5, which is 173 ticks.
                spawnTimer = (int) ((60.0 + MathUtil.ease(240, 2000, time) * (0.8f + MathUtil.random() * 0.4)) / this.getDifficulty());
            }
        }
    }

    /**
     * Draws back to front: the sky colour, the ground strip from y 240 to 320, the HUD in mode 0,
     * monsters, the player, then combo texts on top.
     */
    private void drawFrame() {
        SceneManager painter = this.getPainter();
        painter.clear(0xFF007090);
        painter.setColor(0xFF00C030);
        painter.fillRect(0f, 240f, 480f, 80f);
        painter.resetColor();
        if (mode == 0) {
            player.renderHud();
        }
        monsters.draw();
        player.render();
        comboTexts.draw();

        // flashy text
        if (mode == 0 && blinking) {
            // The image shows in alternating 80-tick windows: ticks 0–79 shown, 80–159 hidden, and
            // so on.
            if (this.getState() == RUNNING && (this.getTime() / 80) % 2 == 0) {
                painter.drawImage(15, 0f, 321f, 0f, 1f);
            }
        }
    }

    /**
     * Difficulty is 1 up to tick 8000, then rises by 1 per further 8000 ticks with no cap; e.g.
     * time 12000 gives 1 + 4000/8000 = 1.5.
     */
    public float getDifficulty() {
        float difficulty = 1;
        int time = this.getTime();
        if (time > 8000) {
            time -= 8000;
            float ratio = time / 8000f;
            difficulty += ratio;
        }
        return difficulty;
    }

    /**
     * The counter is raised first, so the new text's count is at least 1.
     */
    public void addComboText(float x, float y, int score) {
        this.setCounter(this.getCounter() + 1);
        // move fresh combo texts aside
        ComboText txt = (ComboText) comboTexts.first();
        while (txt != null) {
            // A timer of 0 marks a text started earlier this tick; each one is pushed up 8 px and
            // set 64 px apart from the new one around their midpoint, e.g. old x 100 and new x 120
            // give mid 110, old 78, new 142.
            if (txt.isActive() && txt.timer == 0) {
                txt.y -= 8;
                float mid = (txt.x + x) / 2f;
                if (txt.x < x) {
                    txt.x = mid + -32;
                    x = mid + 32;
                } else {
                    txt.x = mid + 32;
                    x = mid + -32;
                }
            }
            txt = (ComboText) txt.next();
        }
        // add a new one
        txt = (ComboText) comboTexts.obtain();
        // With every slot busy, the first item is deactivated and the pool compacted before
        // obtaining again.
        if (txt == null) {
            // recycle at the beginning
            txt = (ComboText) comboTexts.first();
            if (txt != null) {
                txt.deactivate();
                comboTexts.compact();
                txt = (ComboText) comboTexts.obtain();
            }
        }
        if (txt != null) {
            txt.start(x, y, score, this.getCounter());
        }
    }

    int getCounter() {
        return counter.getValue();
    }

    void setCounter(int aCounter) {
        counter.setValue(aCounter);
    }

}
