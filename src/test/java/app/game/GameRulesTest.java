/*
 * Robolectric tests of the round rules. Each test starts a round from the title under timer api 0
 * and then advances it only by calling the panel's tick. Tests read and set GameScreen, Player and
 * Monster fields directly and reach private fields by reflection. Helpers place a still monster at
 * an x, set the player just above its top line and falling, and read text out of TextLabel
 * objects, so each rule is checked one tick at a time.
 */
package app.game;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import net.dalrezo.android.R;
import net.dalrezo.android.ui.GamePanel;
import net.dalrezo.levels.GameContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The game rules of GameScreen, Player, Monster and ComboText, in a round started from the title. */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {

    private MainActivity activity;
    private GameContext game;
    private MainPanel panel;
    private GameScreen screen;

    @Before
    public void startRound() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("app_base_version", "20").putString("timer_api", "0").commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        game = activity.getGame().getLevelDatabase();
        activity.findViewById(R.id.startGameButton).performClick();
        panel = (MainPanel) game.getView();
        // The scene is private to GamePanel, so it is read by reflection.
        screen = (GameScreen) get(panel, GamePanel.class, "scene");
    }

    @Test
    public void stompsChainUntilLanding() {
        Player p = screen.player;
        Monster first = stompable(100f);
        fall(p);
        panel.tick();
        // The stomp bounces the player: velocity goes back to the jump speed and y snaps to the
        // monster's top line, 191.4.
        assertEquals(-3.5f, p.velocityY, 0f);
        assertEquals(191.4f, p.y, 0.001f);
        assertEquals(1, first.state);
        // A first stomp has an empty chain line above the plain score.
        assertEquals("\n100", text(screen.comboTexts.first(), ComboText.class, "label"));
        assertEquals(100, screen.getScore());

        stompable(300f);
        fall(p);
        panel.tick();
        // The second stomp in the chain doubles the 100, so the label reads 100x2 and the score
        // goes from 100 to 100+200 = 300.
        assertEquals("2 chain\n100x2", text(screen.comboTexts.first().next(), ComboText.class, "label"));
        assertEquals(300, screen.getScore());

        // Landing at ground level 224 ends the chain and resets the counter to 0.
        p.y = 224;
        p.velocityY = 1;
        panel.tick();
        assertEquals(0, screen.getCounter());
    }

    @Test
    public void caughtPlayerSubmitsScoreAfter180Ticks() throws Exception {
        screen.addScore(15000);
        stompable(240f);
        // The player stands on the ground instead of falling onto the monster, so the monster
        // catches the player.
        panel.tick();
        assertEquals(GameScreen.DEAD, screen.getState());
        ticks(179);
        // The panel holds no score until 180 ticks after the catch.
        assertEquals(0, panel.getScore());
        panel.tick();
        assertEquals(15000, panel.getScore());
        // A score of 15000 writes level 2's unlocked entry to the unlock file.
        assertEquals("2=1\n", new String(Files.readAllBytes(unlockFile().toPath()), "ISO-8859-1"));
    }

    @Test
    public void monstersSpawnAfter360TicksAndLeaveOffScreen() {
        // For 360 ticks nothing spawns, and the next tick activates the first monster.
        ticks(360);
        assertFalse(screen.monsters.first().isActive());
        panel.tick();
        Monster right = (Monster) screen.monsters.first();
        assertTrue(right.isActive());
        Monster stays = activate(100f, 0f);
        Monster left = activate(0f, -1f);
        // Each monster is placed one radius beyond a screen edge, 0 or 480, and moving outward, so
        // the next tick deactivates it.
        left.x = -left.radius;
        right.wobbles = 0;
        right.x = 480 + right.radius;
        right.speed = 1;
        panel.tick();
        // compact puts the still-active monster first and then the freed ones in their old order,
        // right before left.
        assertSame(stays, screen.monsters.first());
        assertSame(right, stays.next());
        assertSame(left, right.next());
        assertFalse(right.isActive() || left.isActive());
    }

    @Test
    public void waveLevelShowsItsNameAndMonstersWobble() {
        // Choosing stage 2 builds a new scene, so the screen field is read again.
        activity.selectStage(2);
        screen = (GameScreen) get(panel, GamePanel.class, "scene");
        assertEquals(2, screen.getTheme());
        assertEquals("Level: Wave", text(screen, BaseScreen.class, "messageLabel"));
        Monster m = (Monster) screen.monsters.obtain();
        m.activate();
        assertEquals(1, m.wobbles);
        m.x = 100;
        m.phase = 0;
        m.speed = 1;
        panel.tick();
        // One tick at speed 1 moves the phase from 0 to 0.03, giving y = baseY - (sin 0.03 + 0.3)
        // * 40, about baseY - 13.2.
        assertEquals(m.baseY - ((float) Math.sin(0.03f) + 0.3f) * 40f, m.y, 0.001f);
    }

    /** By tick 8000 all types spawn: type 2 at speed 1.2, type 3 at 0.8, each times 0.8 to 1.2. */
    @Test
    public void monsterTypesTwoAndThreeHaveTheirOwnSpeeds() throws Exception {
        Field time = BaseScreen.class.getDeclaredField("time");
        time.setAccessible(true);
        // With time forced to 8000, activate can draw every monster type.
        time.setInt(screen, 8000);
        Monster m = (Monster) screen.monsters.obtain();
        int[] seen = new int[4];
        for (int i = 0; i < 200; i++) {
            m.activate();
            seen[m.type]++;
            float speed = Math.abs(m.speed);
            if (m.type == 2) {
                // 1.2 times 0.8 to 1.2 is 0.96 to 1.44, and abs covers monsters heading left.
                assertTrue(speed >= 0.96f && speed <= 1.44f);
            } else if (m.type == 3) {
                assertTrue(speed >= 0.64f && speed <= 0.96f);
            }
        }
        // 200 draws make it very unlikely that either type is missing.
        assertTrue(seen[2] > 0 && seen[3] > 0);
    }

    /** An unknown level id leaves no level; the round's score is still posted, for level 0. */
    @Test
    public void scoreOfARoundWithoutALevelIsPostedForLevelZero() {
        // 99 is not a level id, so the panel is left with no level.
        panel.selectLevel(99);
        assertNull(panel.getLevel());
        panel.recordScore(500);
        panel.reportStats();
        Uri post = shadowOf(activity).getNextStartedActivity().getData();
        assertEquals("500", post.getQueryParameter("sc"));
        assertEquals("0", post.getQueryParameter("lid"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void drawsSkyAndGround() {
        Bitmap bitmap = Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888);
        game.setCanvas(new Canvas(bitmap));
        screen.onDraw();
        // Pixel (400,100) lies in the sky and (300,250) in the ground.
        assertEquals(0xFF007090, bitmap.getPixel(400, 100));
        assertEquals(0xFF00C030, bitmap.getPixel(300, 250));
    }

    /** A still type-0 monster (score 100) under the player, its top line at 218 - 0.7 * 38 = 191.4. */
    private Monster stompable(float x) {
        Monster m = activate(x, 0f);
        m.type = 0;
        m.radius = m.height = 22;
        m.y = 218;
        m.score = 100;
        screen.player.x = x;
        return m;
    }

    private Monster activate(float x, float speed) {
        Monster m = (Monster) screen.monsters.obtain();
        m.activate();
        m.wobbles = 0;
        m.x = x;
        m.speed = speed;
        return m;
    }

    /** Above the monster's top line now, below it after the next tick. */
    private static void fall(Player p) {
        p.y = 190;
        p.velocityY = 3;
    }

    private File unlockFile() {
        // The unlock results are written to this file in the private documents directory.
        return new File(activity.getDir("documents", Context.MODE_PRIVATE), "unlockinglevels.properties");
    }

    private void ticks(int n) {
        for (int i = 0; i < n; i++) {
            panel.tick();
        }
    }

    private static String text(Object owner, Class<?> type, String labelField) {
        // Reads the label object from its owner, then that label's text field; String.valueOf
        // turns a null text into the string null.
        return String.valueOf(get(get(owner, type, labelField), net.dalrezo.levels.TextLabel.class, "text"));
    }

    private static Object get(Object owner, Class<?> type, String name) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            // Wrapping the reflection failure makes a renamed field fail the test plainly.
            throw new AssertionError(e);
        }
    }
}
