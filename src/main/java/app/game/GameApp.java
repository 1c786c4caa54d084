/*
 * Gives the framework this game's configuration. The constructor builds the single Game and its
 * MenuScreen level list, and getLevelDatabase hands that same Game to every caller. The other
 * methods return fixed counts, flags and ids, or read the app name and server URL from the app's
 * resources. MainActivity and GameSettingsActivity each create their own instance in onCreate, so
 * each activity holds its own Game.
 */
package app.game;

import android.content.Context;
import android.provider.Settings;

import net.dalrezo.android.R;
import net.dalrezo.android.ui.GameSettings;
import net.dalrezo.android.ui.ValueMapper;
import net.dalrezo.levels.GameContext;

/**
 * The settings of this game: its one Game, its resources and the server it talks to.
 */
public class GameApp extends GameSettings {

    private Game game;
    /**
     * One mapper per settings object, returned unchanged from getResourceMapper.
     */
    private ValueMapper resourceMapper = new AboutMapper();

    public GameApp(Context context) {
        super(context);
        this.game = new Game();
        // The menu is built around the game and set as the game's level list before reload is
        // called, so the game already holds the list when reload runs.
        MenuScreen list = new MenuScreen(this.game);
        this.game.setLevelList(list);
        list.reload();
    }

    @Override
    public GameContext getLevelDatabase() {
        return this.game;
    }

    @Override
    public ValueMapper getResourceMapper() {
        return this.resourceMapper;
    }

    @Override
    public int getGameId() {
        return 1;
    }

    /**
     * ANDROID_ID, or "unknown" when the device has none (the id keys SecureInt).
     */
    @Override
    public String getDeviceId() {
        String id = Settings.Secure.getString(this.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "unknown";
    }

    @Override
    public String getAppKey() {
        return "";
    }

    @Override
    public String getServerUrl() {
        return this.getContext().getString(R.string.server_url);
    }

    /**
     * The number of sprite ids: the game draws ids 0..15.
     */
    @Override
    public int getSpriteCount() {
        // GamePanel sizes its canvas bitmap array and its GL sprite table from this count, so
        // every setSpriteFrame index must stay below 16.
        return 16;
    }

    @Override
    public String getPackageName() {
        return this.getContext().getPackageName();
    }

    @Override
    public boolean isSupportedTablet() {
        // With false, GamePanel.recordScore never copies a stored high score into the round, and
        // reportStats passes false along with the score.
        return false;
    }

    @Override
    public String getAppName() {
        return this.getContext().getString(R.string.app_name);
    }

    /**
     * The preference screen's XML id.
     */
    @Override
    public int getPreferencesResId() {
        return R.xml.preferences;
    }

    /**
     * No music exists.
     */
    @Override
    public int getMusicCount() {
        return 0;
    }

    @Override
    public Class getPauseActivityClass() {
        // GamePanel.startPauseActivity starts this class for a result with request code 1.
        return GamePauseActivity.class;
    }

    /**
     * The number of sound ids: the game plays ids 1..5.
     */
    @Override
    public int getSoundCount() {
        // GamePanel sizes soundIds and volumes from this count. Six slots cover MainPanel's ids 1
        // to 5, and slot 0 stays null, which playSoundNow skips.
        return 6;
    }

    @Override
    public boolean isLandscapeDefault() {
        return true;
    }
}
