/*
 * Runs a scene's per-tick logic through an integer state machine and keeps a score and a timed
 * on-screen message. A subclass calls tick() once per update. tick() advances the tick counter and
 * then dispatches on the state: state 0 runs the abstract update(), and state 1 runs
 * checkSuccess(), which submits the score when the ticks spent in that state reach stepSize.
 * setState() runs the exit and enter hooks, skipping them for the -1 "no state" value, and records
 * the tick at which the state began so getElapsed() can count from it. setupScoreLabel and
 * setupMessageLabel must run before drawScore and drawMessage use their labels.
 */
package app.game;

import net.dalrezo.levels.GameContext;
import net.dalrezo.engine.levels.MathUtil;
import net.dalrezo.levels.SceneManager;
import net.dalrezo.levels.SecureInt;
import net.dalrezo.levels.Scene;
import net.dalrezo.levels.SelectionHandler;
import net.dalrezo.levels.TextRenderer;
import net.dalrezo.engine.levels.TextUtil;

public abstract class BaseScreen extends Scene {

    private SceneManager painter;
    private TextRenderer scoreLabel, messageLabel;
    /**
     * state starts at -1 so the first setState calls no onExit; theme is the current level's
     * number, read once at construction.
     */
    private int state = -1, theme;
    /**
     * time counts tick() calls; stateStart is the value of time when the state was last set.
     */
    private int time = 0, stateStart = 0;
    // stepSize is the number of steps to reach the max animation. 
    private int stepSize;
    private SecureInt score = new SecureInt(0);
    /**
     * Starts true so the first drawScore builds "Score: 0"; addScore sets it again so the text is
     * rebuilt only after a change.
     */
    private boolean dirty = true;
    /**
     * The message is visible while messageEnd is greater than time, so 0 hides it until
     * showMessage is called.
     */
    private int messageEnd = 0;

    public BaseScreen(GameContext game) {
        super(game);
        this.painter = getGame().getSceneManager();
        theme = game.getLevel().getNumber();
    }

    public final SceneManager getPainter() {
        return painter;
    }

    public final int getTheme() {
        return theme;
    }

    public final SelectionHandler getSelectionHandler() {
        return getGame().getSelectionHandler();
    }

    public final int getState() {
        return state;
    }

    public final int getTime() {
        return time;
    }

    public final int getElapsed() {
        return time - stateStart;
    }

    /**
     * Setting the same value again still runs onExit and onEnter and restarts getElapsed() from
     * zero.
     */
    public void setState(int value) {
        if (state != -1) {
            onExit(state);
        }
        state = value;
        stateStart = time;
        if (state != -1) {
            onEnter(state);
        }
    }

    /**
     * time is incremented before dispatch, so the first update() sees time 1, which GameScreen
     * tests for its opening messages.
     */
    protected final void tick() {
        time++;
        dispatchState(state);
    }

    protected void onEnter(int state) {
    }

    protected void onExit(int state) {
    }

    protected void dispatchState(int state) {
        switch (state) {
            case 0:
                update();
                break;

            case 1:
                checkSuccess();
                break;
        }
    }

    public final int getScore() {
        return score.getValue();
    }

    /**
     * Only marks the label for rebuilding; the text changes on the next drawScore.
     */
    public final void addScore(int value) {
        score.setValue(score.getValue() + value);
        dirty = true;
    }

    protected final void setupScoreLabel(int fontSize, int color, int shadowColor, int shadowOffset) {
        scoreLabel = getGame().createTextRenderer(this.getPainter());
        scoreLabel.setStyle(color, fontSize, 0, 256f, 32);
        if (shadowOffset != 0) {
            scoreLabel.setShadow(shadowColor, shadowOffset, shadowOffset);
        }
    }

    /**
     * The text is rebuilt in the label's own buffer only when dirty, so an unchanged score costs
     * just the draw call.
     */
    protected final void drawScore(int x, int y) {
        if (dirty) {
            StringBuilder buffer = scoreLabel.getBuffer(true);
            buffer.append("Score: ");
            TextUtil.appendInt(buffer, getScore());
            scoreLabel.setText(buffer);
            dirty = false;
        }
        scoreLabel.draw(x, y, 0, 0);
    }

    protected final void setupMessageLabel(int fontSize, int color, int shadowColor, int shadowOffset) {
        messageEnd = 0;
        messageLabel = getGame().createTextRenderer(this.getPainter());
        messageLabel.setStyle(color, fontSize, 1, getPreferredWidth(), 32);
        if (shadowOffset != 0) {
            messageLabel.setShadow(shadowColor, shadowOffset, shadowOffset);
        }
    }

    /**
     * The label is centred horizontally on the 480-wide scene at the given y.
     */
    protected final void drawMessage(float y) {
        if (messageEnd > this.getTime()) {
            messageLabel.draw(this.getPreferredWidth() / 2, y, 0.5f, 0.5f);
        }
    }

    /**
     * time -1 keeps the message up until it is replaced or hidden; otherwise it lasts that many
     * ticks, e.g. called at time 10 with 120 it sets messageEnd 130 and shows through tick 129;
     * hiding sets messageEnd below time so drawMessage fails at once.
     */
    public final void showMessage(String text, int time) {
        if (text == null || text.length() == 0 || messageLabel == null) {
            // hide the current message
            messageEnd = this.getTime() - 1;
        } else {
            messageLabel.setText(text);
            if (time == -1) {
                messageEnd = Integer.MAX_VALUE;
            } else {
                messageEnd = this.getTime() + time;
            }
        }
    }

    /**
     * Converts a duration in milliseconds to ticks with float division, at least 1; e.g. 1500 /
     * 8.333333 gives 180 ticks.
     */
    protected void computeStepSize(int defaultSize) {
        stepSize = Math.max(1, (int) ((defaultSize / this.getTickPeriodMillis())));
    }

    /**
     * Reached only in state 1; it tests equality, so the score is submitted once, on the tick
     * where elapsed equals stepSize, per entry into that state.
     */
    protected void checkSuccess() {
        if (this.getElapsed() == stepSize) {
            this.getGame().submitScore(this.getScore());
        }
    }

    /**
     * In state 1 the image's y is offset by an eased value whose progress is capped at stepSize /
     * 2 elapsed ticks.
     */
    protected void drawTimerBar(int y) {
        if (this.getState() == 1) {
            this.getPainter().drawImage(0, this.getPreferredWidth() / 2, y - MathUtil.ease(y, stepSize / 20f, Math.min(stepSize / 2f, this.getElapsed())), 0.5f, 0.5f);
        }
    }

    /**
     * Subclasses re-enable the painter after rebuilding their objects.
     */
    protected void reset() {
        this.getPainter().setEnabled(false);
    }

    @Override
    public int getPreferredWidth() {
        return 480;
    }

    @Override
    public int getPreferredHeight() {
        return 320;
    }

    protected abstract void update();
}
