package app.game;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import net.dalrezo.android.R;
import net.dalrezo.android.ui.GameSettings;
import net.dalrezo.android.ui.LevelScores;
import net.dalrezo.android.ui.ScoreRecord;
import net.dalrezo.android.ui.Utils;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The title's Tools and level selector, the settings screen and the pause menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final SharedPreferences prefs =
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    private MainActivity main;

    @Before
    public void launch() {
        prefs.edit().putString("app_base_version", "20").putString("timer_api", "0").commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Tools on the title, then the settings screen it opens. */
    private GameSettingsActivity openSettings() {
        main.findViewById(R.id.toolsButton).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(GameSettingsActivity.class, intent).setup().get();
    }

    private AlertDialog choose(GameSettingsActivity settings, String key) {
        assertTrue(settings.onPreferenceTreeClick(null, settings.findPreference(key)));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String startedClass(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static void press(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String item(AlertDialog dialog, int i) {
        return (String) dialog.getListView().getAdapter().getItem(i);
    }

    @Test
    public void toolsOpensSettingsAndBackReturnsToTitle() {
        main.findViewById(R.id.toolsButton).performClick();
        assertTrue(main.isFinishing());
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(GameSettingsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(MainActivity.class, intent.getSerializableExtra("backActivityClass"));

        GameSettingsActivity settings = Robolectric.buildActivity(GameSettingsActivity.class, intent).setup().get();
        settings.onPreferenceTreeClick(null, settings.findPreference("menu_back"));
        assertTrue(settings.isFinishing());
        assertEquals(MainActivity.class.getName(), startedClass(settings));

        settings = Robolectric.buildActivity(GameSettingsActivity.class, intent).setup().get();
        assertTrue(settings.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(settings.isFinishing());
        assertEquals(MainActivity.class.getName(), startedClass(settings));
    }

    @Test
    public void resubmitListsRecentScoresAndPostsTheChosenOne() {
        GameSettingsActivity settings = openSettings();
        AlertDialog dialog = choose(settings, "menu_resubmit_latest_scores");
        assertEquals("No recent scores", shadowOf(dialog).getMessage());
        dialog.dismiss();

        GameSettings app = settings.getGame();
        LevelScores scores = new LevelScores(app, 1);
        long older = new GregorianCalendar(2024, 2, 5, 14, 7).getTimeInMillis();
        long newer = new GregorianCalendar(2024, 11, 31, 9, 30).getTimeInMillis();
        scores.addScore(new ScoreRecord(scores, 1200, older));
        scores.addScore(new ScoreRecord(scores, 800, newer));
        scores.save();

        dialog = choose(settings, "menu_resubmit_latest_scores");
        assertEquals("Latest Scores of Level: Normal", shadowOf(dialog).getTitle());
        assertEquals(2, dialog.getListView().getAdapter().getCount());
        assertEquals("800 pts.\n(12/31 09:30)", item(dialog, 0));
        assertEquals("1200 pts.\n(03/05 14:07)", item(dialog, 1));

        shadowOf(dialog).clickOnItem(1);
        press(dialog);
        assertTrue(settings.isFinishing());
        String url = shadowOf(settings).getNextStartedActivity().getDataString(); // latest first
        assertEquals(MainActivity.class.getName(), startedClass(settings));
        long dt = older / 1000;
        long ha = Utils.crc32Text("1,1.0,1,ar" + app.getAridString() + "," + dt + "," + app.getDeviceId() + ",1200,tt1");
        assertTrue(url, url.startsWith("http://127.0.0.1:8642/cmd/postSc?gid=1&v=1.0&lid=1&arid="
                + app.getAridString() + "&dt=" + dt + "&sc=1200&ha=" + ha + "&tt=1&tn="));
        assertTrue(url, url.endsWith("&fv=20"));
    }

    @Test
    public void aboutShowsNameVersionAndAboutTexts() throws Exception {
        AlertDialog dialog = choose(openSettings(), "menu_about");
        assertEquals("About this app", shadowOf(dialog).getTitle());
        String raw = new String(Files.readAllBytes(Paths.get("res/raw/about.txt")));
        assertEquals("Monster Stomp Ver.1.0\n" + main.getString(R.string.about) + "\n" + raw,
                shadowOf(dialog).getMessage());
    }

    @Test
    public void resetSettingsRestoresDefaultsAndReopens() {
        GameSettingsActivity settings = openSettings();
        ((CheckBoxPreference) settings.findPreference("sound_effect_enable")).setChecked(false);
        assertFalse(prefs.getBoolean("sound_effect_enable", true));

        AlertDialog dialog = choose(settings, "menu_reset_settings");
        assertEquals("Are you sure to reset all the settings to default values?", shadowOf(dialog).getMessage());
        press(dialog);

        assertTrue(prefs.getBoolean("sound_effect_enable", false));
        assertTrue(settings.isFinishing());
        Intent reopened = shadowOf(settings).getNextStartedActivity();
        assertEquals(GameSettingsActivity.class.getName(), reopened.getComponent().getClassName());
        assertEquals(MainActivity.class, reopened.getSerializableExtra("backActivityClass"));

        // a removed setting is gone from storage too, so a reload does not bring it back
        settings.getGame().getSettings().remove("screen_orientation_mode");
        settings.getGame().getSettings().commitEditor();
        assertFalse(prefs.contains("screen_orientation_mode"));
    }

    @Test
    public void rankingOpensJumpTargetFourForTheCurrentLevel() {
        GameSettingsActivity settings = openSettings();
        GameSettings app = settings.getGame();
        // the install id is random, kept across launches
        assertEquals(main.getGame().getAridString(), app.getAridString());
        assertFalse(app.getAridString().matches("0*"));
        settings.onPreferenceTreeClick(null, settings.findPreference("menu_show_hiscore_ranking"));
        String url = shadowOf(settings).getNextStartedActivity().getDataString();
        assertTrue(url, url.startsWith("http://127.0.0.1:8642/cmd/jump?gid=1&v=1.0&arid=" + app.getAridString() + "&dt="));
        String dt = url.replaceAll(".*&dt=([0-9]+)&.*", "$1");
        long ha = Utils.crc32Text("1,1.0,ar" + app.getAridString() + "," + dt + "," + app.getDeviceId() + ",4,1,tt1");
        assertTrue(url, url.contains("&dt=" + dt + "&tgt=4&ha=" + ha + "&tt=1&tn="));
        assertTrue(url, url.endsWith("&lid=1&fv=20"));
    }

    private Activity pause(String additional, int buttonId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GamePauseActivity.class);
        if (additional != null) {
            intent.putExtra("additional0", additional);
        }
        Activity pause = Robolectric.buildActivity(GamePauseActivity.class, intent).setup().get();
        if (buttonId != 0) {
            pause.findViewById(buttonId).performClick();
        }
        return pause;
    }

    @Test
    public void pauseMenuButtonsGiveTheirResults() {
        Activity p = pause(null, R.id.quitButton);
        assertTrue(p.isFinishing());
        assertEquals(1, shadowOf(p).getResultCode());
        assertEquals(View.GONE, p.findViewById(R.id.adttionalButton0).getVisibility());

        p = pause("Retry", R.id.resumeButton);
        assertTrue(p.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(p).getResultCode());

        p = pause("Retry", 0);
        Button extra = (Button) p.findViewById(R.id.adttionalButton0);
        assertEquals("Retry", extra.getText().toString());
        extra.performClick();
        assertEquals(2, shadowOf(p).getResultCode());

        p = pause(null, 0);
        assertTrue(p.onKeyUp(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
        assertTrue(p.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(p).getResultCode());
    }

    @Test
    public void levelSelectorListsLevelsAndSelectsAnUnlockedOne() {
        Button select = (Button) main.findViewById(R.id.selectLevelButton);
        assertEquals("Level: Normal", select.getText().toString());
        select.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Select a Level", shadowOf(dialog).getTitle());
        assertEquals("Level: Normal", item(dialog, 0));
        assertEquals("Level: Wave (Locked)", item(dialog, 1));
        // Robolectric's app is not debuggable (isUnlockAll() false): a locked level only tells why.
        assertFalse(main.getGame().isDebuggable());
        shadowOf(dialog).clickOnItem(1);
        assertEquals("This level is unlocked when you score more than 15000 points in the Level: Normal.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals("Level: Normal", select.getText().toString());

        // 15000 points in Normal unlock Wave; on the next start it can be chosen.
        main.getGame().getLevelDatabase().getLevelList().onScoreChanged(1, 15000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Congratulations!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        launch();
        select = (Button) main.findViewById(R.id.selectLevelButton);
        select.performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Level: Wave", item(dialog, 1));
        shadowOf(dialog).clickOnItem(1);
        assertEquals("Level: Wave", select.getText().toString());
        assertEquals("2", prefs.getString("current_level_id", null));
    }
}
