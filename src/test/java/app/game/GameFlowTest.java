/*
 * Robolectric tests that drive MainActivity as a user would. Each launch stores preferences for
 * timer api 0, so the loop is a main-looper Handler, then sets up the activity and reaches the
 * panel through the game's level database. Helpers find the visible screen, send keys through the
 * activity, read private GamePanel fields by reflection and tick the panel by hand. Most tests
 * therefore step time exactly, and only the first lets the looper run the handler. Rounds end by
 * placing a still monster on the player.
 */
package app.game;

import android.app.Activity;
import android.content.Intent;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import net.dalrezo.android.R;
import net.dalrezo.android.ui.GamePanel;
import net.dalrezo.android.ui.GameSettings;
import net.dalrezo.android.ui.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The game as a user plays it through MainActivity: title, round, keys, pause, round end, links. */
@RunWith(RobolectricTestRunner.class)
// FrameTicker's System.nanoTime then reads the looper's clock, which idleFor advances.
@Config(instrumentedPackages = "net.dalrezo.android.ui")
public class GameFlowTest {

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private MainPanel panel;

    @Before
    public void launch() {
        // timer api 0: the loop is a Handler on the main looper, run only when the test idles it
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("app_base_version", "20").putString("timer_api", "0").commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // The level database's view is the panel under test.
        panel = (MainPanel) activity.getGame().getLevelDatabase().getView();
    }

    /** The front visible child of the content frame: the screen the user sees. */
    private View shown() {
        ViewGroup frame = activity.getContentFrame();
        // The scan starts from the last child because later children are drawn on top.
        for (int i = frame.getChildCount() - 1; i >= 0; i--) {
            if (frame.getChildAt(i).getVisibility() == View.VISIBLE) {
                return frame.getChildAt(i);
            }
        }
        return null;
    }

    private boolean shows(int viewId) {
        // shown() returns null when no child is visible, and then this call throws.
        return shown().findViewById(viewId) != null;
    }

    /** A private field of the panel (its scene, its SoundPool). */
    private Object panelField(String name) throws Exception {
        Field f = GamePanel.class.getDeclaredField(name);
        // setAccessible lets the test read fields that GamePanel keeps private.
        f.setAccessible(true);
        return f.get(panel);
    }

    private GameScreen start() throws Exception {
        activity.findViewById(R.id.startGameButton).performClick();
        // The click sets the panel's scene before it returns, so the new scene can be read
        // straight away.
        return (GameScreen) panelField("scene");
    }

    private void tick(int n) {
        for (int i = 0; i < n; i++) {
            // Calls the panel's tick directly, bypassing the handler and its timing.
            panel.tick();
        }
    }

    private void key(int code, boolean down) {
        KeyEvent e = new KeyEvent(down ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, code);
        // Fails unless the activity reports the key as handled.
        assertTrue(down ? activity.onKeyDown(code, e) : activity.onKeyUp(code, e));
    }

    /** A monster standing on the resting player catches it on the next tick. */
    private void catchPlayer(GameScreen screen) {
        Monster m = (Monster) screen.monsters.obtain();
        // activate picks a random type and speed, so the fields are overwritten after it.
        m.activate();
        // Speed 0 keeps the monster on the player's spot until the catch tick.
        m.speed = 0;
        m.x = screen.player.x;
        m.y = screen.player.y;
        tick(1);
        assertEquals(GameScreen.DEAD, screen.getState());
    }

    @Test
    public void startShowsTheRoundAndTheLoopRunsItAt120TicksASecond() throws Exception {
        assertTrue(shows(R.id.startGameButton));
        GameScreen screen = start();
        assertSame(panel.getView(), shown());
        assertEquals("Level: Normal", screen.getGame().getLevel().getName());
        SoundPool sounds = (SoundPool) panelField("soundPool");
        // Starting the round does not play se_1 by itself; it appears only after the loop has run.
        assertFalse(shadowOf(sounds).wasResourcePlayed(R.raw.se_1));
        // the scene's speed 8.333333 gives a tick period of 8333333 ns; the loop's message for
        // a tick comes up to 1 ms after it is due
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1005));
        assertEquals(120, screen.getTime());
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.se_1));
    }

    @Test
    public void arrowKeysWalkRightAndLeftAndUpJumps() throws Exception {
        GameScreen screen = start();
        key(KeyEvent.KEYCODE_DPAD_RIGHT, true);
        tick(10);
        // speed v(n) = 0.91 v(n-1) + 0.15: ten ticks cover 6.3772 px
        assertEquals(246.3772f, screen.player.x, 0.001f);
        key(KeyEvent.KEYCODE_DPAD_RIGHT, false);
        key(KeyEvent.KEYCODE_DPAD_LEFT, true);
        tick(30);
        // Thirty ticks with left held leave x 24.4615 px below 246.3772, and the player faces
        // left.
        assertEquals(221.9157f, screen.player.x, 0.001f);
        assertFalse(screen.player.facingRight);
        key(KeyEvent.KEYCODE_DPAD_UP, true);
        tick(1);
        // -3.5 is the jump's starting speed, negative because y runs down.
        assertEquals(-3.5f, screen.player.velocityY, 0f);
        tick(1);
        // One tick later y has moved from ground level 224 by the starting speed plus one tick of
        // gravity.
        assertEquals(224f - 3.5f + Player.gravity, screen.player.y, 0.0001f);
    }

    @Test
    public void jumpNeedsAFreshPressAfterThreeTicksOnTheGround() throws Exception {
        GameScreen screen = start();
        tick(2);
        key(KeyEvent.KEYCODE_DPAD_UP, true);
        tick(60);
        // pressed after 2 ticks on the ground, then held: no jump
        assertEquals(224f, screen.player.y, 0f);
        key(KeyEvent.KEYCODE_DPAD_UP, false);
        // Three ticks on the ground with the key up come before the fresh press.
        tick(3);
        key(KeyEvent.KEYCODE_DPAD_UP, true);
        tick(1);
        assertEquals(-3.5f, screen.player.velocityY, 0f);
        SoundPool sounds = (SoundPool) panelField("soundPool");
        // se_3 plays on the jump, while se_2 must wait for the landing.
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.se_3));
        assertFalse(shadowOf(sounds).wasResourcePlayed(R.raw.se_2));
        // 80 ticks give the jump time to come back to the ground.
        tick(80);
        // back on the ground from a fall: the landing sound
        assertEquals(224f, screen.player.y, 0f);
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.se_2));
    }

    @Test
    public void backOpensThePauseMenuWhoseQuitShowsTheTitle() throws Exception {
        start();
        key(KeyEvent.KEYCODE_BACK, true);
        IntentForResult pause = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(GamePauseActivity.class.getName(), pause.intent.getComponent().getClassName());
        // The pause menu is started for a result, with request code 1.
        assertEquals(1, pause.requestCode);
        // the scene has no text 0, so the menu has no third button
        assertFalse(pause.intent.hasExtra("additional0"));
        // RESULT_CANCELED resumes the round, so the game view stays in front.
        shadowOf(activity).receiveResult(pause.intent, Activity.RESULT_CANCELED, null);
        assertSame(panel.getView(), shown());
        // RESULT_FIRST_USER quits to the title and leaves the panel paused.
        shadowOf(activity).receiveResult(pause.intent, Activity.RESULT_FIRST_USER, null);
        assertTrue(shows(R.id.startGameButton));
        assertFalse(panel.isResumed());
    }

    @Test
    public void caughtPlayerEndsTheRoundAfter180TicksWithItsScore() throws Exception {
        GameScreen screen = start();
        tick(1);
        // The score is added before the catch, so the round ends with 700.
        screen.addScore(700);
        catchPlayer(screen);
        assertTrue(shadowOf((SoundPool) panelField("soundPool")).wasResourcePlayed(R.raw.se_4));
        // After the catch tick, 179 more ticks still show the round; the 180th switches to the
        // result screen.
        tick(179);
        assertSame(panel.getView(), shown());
        tick(1);
        assertTrue(shows(R.id.retryButton));
        assertEquals("Score: 700", ((TextView) activity.findViewById(R.id.scoreText)).getText().toString());
        activity.findViewById(R.id.submitButton).performClick();
        // Submitting starts an activity whose data URI carries the score as sc and the level id as
        // lid.
        Uri post = shadowOf(activity).getNextStartedActivity().getData();
        assertEquals("/cmd/postSc", post.getPath());
        assertEquals("700", post.getQueryParameter("sc"));
        assertEquals("1", post.getQueryParameter("lid"));

        activity.findViewById(R.id.retryButton).performClick();
        // Retry builds a new scene for the same level, with time back at 0.
        GameScreen again = (GameScreen) panelField("scene");
        assertNotSame(screen, again);
        assertSame(panel.getView(), shown());
        assertEquals(1, again.getGame().getLevel().getId());
        assertEquals(0, again.getTime());

        catchPlayer(again);
        // catchPlayer's own tick plus 180 goes one tick past the wait, and this round scored
        // nothing.
        tick(180);
        assertEquals("Score: 0", ((TextView) activity.findViewById(R.id.scoreText)).getText().toString());
        activity.findViewById(R.id.titleButton).performClick();
        assertTrue(shows(R.id.startGameButton));
    }

    @Test
    public void helpAndOtherGamesOpenSignedJumpUrls() throws Exception {
        GameSettings app = activity.getGame();
        activity.findViewById(R.id.helpButton).performClick();
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        Uri uri = help.getData();
        // The jump link's scheme, host and path are compared as one string.
        assertEquals("http://127.0.0.1:8642/cmd/jump", uri.getScheme() + "://" + uri.getAuthority() + uri.getPath());
        // arid is the id stored in the app's files, dt the time, ha the checksum of both
        String arid = Utils.toHex(Files.readAllBytes(new File(activity.getFilesDir(), "arid").toPath()));
        String dt = uri.getQueryParameter("dt");
        // The ha input joins gid, version, arid prefixed with ar, dt, device id, target and tt
        // prefixed with tt, separated by commas. The comparison stops just after tn=, so tn's
        // value is not checked.
        assertEquals("gid=1&v=1.0&arid=" + arid + "&dt=" + dt + "&tgt=1&ha="
                + Utils.crc32Text("1,1.0,ar" + arid + "," + dt + "," + app.getDeviceId() + ",1,tt1")
                + "&tt=1&tn=", uri.getEncodedQuery().substring(0, uri.getEncodedQuery().indexOf("&tn=") + 4));
        // fv repeats the app_base_version preference stored at launch.
        assertTrue(uri.getEncodedQuery().endsWith("&fv=20"));

        activity.findViewById(R.id.otherGamesButton).performClick();
        // The other-games button uses target 2, where help uses target 1.
        assertEquals("2", shadowOf(activity).getNextStartedActivity().getData().getQueryParameter("tgt"));
    }

    @Test
    public void startTitleLinkDuringARoundShowsTheTitle() throws Exception {
        start();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:8642/startTitle"));
        // a link reopened from the recent apps list is not replayed
        controller.newIntent(new Intent(link).addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY));
        assertSame(panel.getView(), shown());
        // The same link without the history flag does go to the title and pauses the panel.
        controller.newIntent(link);
        assertTrue(shows(R.id.startGameButton));
        assertFalse(panel.isResumed());
    }
}
