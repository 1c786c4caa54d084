/*
 * Robolectric tests that fix how the level engine behaves. They cover how ItemPool reuses and
 * orders pooled items, two MathUtil results, and how a score unlocks the second level and keeps it
 * unlocked. They also cover a broken unlock file being ignored and stage selection falling back to
 * the title. Each activity test first writes the default shared preferences through launch, so the
 * stored current_level_id decides the starting level. Results are read only through MainActivity's
 * game objects and its on-screen views.
 */
package net.dalrezo.levels;

import android.app.AlertDialog;
import android.content.Context;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.game.MainActivity;
import net.dalrezo.android.R;
import net.dalrezo.engine.levels.ItemPool;
import net.dalrezo.engine.levels.MathUtil;
import net.dalrezo.engine.levels.PoolItem;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LevelsTest {

    /**
     * Counts update() calls so a test can see which pooled items the pool updated; draw does
     * nothing.
     */
    static class Item extends PoolItem {
        int updates;
        public void update() { updates++; }
        public void draw() {}
    }

    @Test
    public void poolHandsOutFreeItemsAndKeepsActiveOnesFirst() {
        ItemPool pool = new ItemPool();
        Item a = new Item(), b = new Item(), c = new Item(), d = new Item();
        for (Item i : new Item[] {a, b, c, d}) pool.add(i);
        // obtain hands out a free item without activating it, so a stays inactive and is handed
        // out again below.
        assertSame(a, pool.obtain());
        assertFalse(a.isActive());
        b.activate();
        d.activate();
        pool.update();
        // Only the active items b and d were updated; the digits are the update counts of a, b, c
        // and d in that order.
        assertEquals("0101", "" + a.updates + b.updates + c.updates + d.updates);
        // After update the active items lead in the order they were added (b, d), then the free
        // ones (a, c), chained through next() and ending in null.
        assertSame(b, pool.first());
        assertSame(d, b.next());
        assertSame(a, d.next());
        assertSame(c, a.next());
        assertNull(c.next());
        assertSame(a, pool.obtain());
        a.activate();
        c.activate();
        // With all four items active, obtain has nothing free and returns null.
        assertNull(pool.obtain());
    }

    @Test
    public void mathUsedByPlayerAndSpawns() {
        // The expected value equals 3.5 squared over twice 70: 12.25 / 140 = 0.0875.
        assertEquals(0.0875, MathUtil.jumpGravity(-3.5, -70), 1e-12);
        assertEquals(240f, MathUtil.ease(240, 2000, 0), 0f);
        // The two points fit 240 * exp(-t / 2000): 240 at t = 0 and 240 / e at t = 2000.
        assertEquals(240 / Math.E, MathUtil.ease(240, 2000, 2000), 1e-4);
    }

    /** Scoring 15000 in Level: Normal unlocks Level: Wave once; the unlock is kept for the next start. */
    @Test
    public void scoreUnlocksWaveOnceAndTitleKeepsIt() {
        MainActivity activity = launch("2");
        // a stored locked level falls back to the first unlocked one
        assertEquals(1, activity.getGame().getCurrentLevelId());
        assertEquals("Level: Normal", label(activity));
        LevelList list = activity.getGame().getLevelDatabase().getLevelList();
        LevelItem wave = (LevelItem) list.getItems().get(1);
        assertEquals("Level: Wave (Locked)", wave.getTitle());
        assertEquals("This level is unlocked when you score more than 15000 points in the Level: Normal.",
                wave.getLockReason());

        // Neither 14999 in level 1 nor 15000 in level 2 shows a dialog; 15000 in level 1 does, so
        // 15000 itself is enough.
        list.onScoreChanged(1, 14999);
        list.onScoreChanged(2, 15000);
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        list.onScoreChanged(1, 15000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Congratulations!", shadowOf(dialog).getTitle());
        assertEquals("Level: Wave was unlocked.\nNow you can select the new level in the Title Menu.",
                shadowOf(dialog).getMessage());
        assertFalse(((LevelItem) list.getItems().get(1)).isLocked());
        // A later higher score shows no second dialog, so the unlock is announced once.
        list.onScoreChanged(1, 20000);
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // A fresh launch with the same stored id now starts on level 2, so the unlock was stored.
        activity = launch("2");
        assertEquals(2, activity.getGame().getCurrentLevelId());
        assertEquals("Level: Wave", label(activity));
    }

    @Test
    public void unlockFileWithABadLineKeepsNothing() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getDir("documents", Context.MODE_PRIVATE);
        // The first line alone would unlock level 2 and the second is not a pair of numbers; level
        // 2 staying locked shows the whole file is dropped.
        FileWriter out = new FileWriter(new File(dir, "unlockinglevels.properties"));
        out.write("2=1\nx=y\n");
        out.close();
        MainActivity activity = launch("2");
        assertEquals(1, activity.getGame().getCurrentLevelId());
        ArrayList items = activity.getGame().getLevelDatabase().getLevelList().getItems();
        assertTrue(((LevelItem) items.get(1)).isLocked());
    }

    /** An unknown stage leaves no level, so the title is shown instead of the game. */
    @Test
    public void selectStageWithoutLevelShowsTitle() {
        MainActivity activity = launch("1");
        GameContext game = activity.getGame().getLevelDatabase();
        // Selecting a known stage loads that level and hides the start button.
        activity.selectStage(2);
        assertEquals("Level: Wave", game.getLevel().getName());
        assertFalse(activity.findViewById(R.id.startGameButton).isShown());
        // Stage 0 matches no level: the context holds none, reports completed, and the start
        // button shows again.
        activity.selectStage(0);
        assertNull(game.getLevel());
        assertTrue(game.isCompleted());
        assertTrue(activity.findViewById(R.id.startGameButton).isShown());
    }

    private static MainActivity launch(String levelId) {
        // commit writes synchronously, so the values are stored before the activity reads them
        // during setup.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("app_base_version", "20").putString("timer_api", "0")
                .putString("current_level_id", levelId).commit();
        // setup() runs create, start, postCreate, resume and visible, so the views read by label
        // already exist.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String label(MainActivity activity) {
        // The level selector button's text shows the current level's name.
        return ((TextView) activity.findViewById(R.id.selectLevelButton)).getText().toString();
    }
}
