/*
 * Runs one game round as a Screen. It draws the current Scene on a canvas SurfaceView or through a
 * GL renderer, as the draw API setting chooses, and runs a tick loop whose driver the timer API
 * setting picks; tick updates the scene and render draws it. Sprites and sounds are loaded through
 * initGame in onCreate, and touch, key and tilt input feed the pointer map, the database's key
 * flags and the TiltSensor. recordScore saves the score, and after zero or two rendered frames
 * finishRound stops the loop, fires disposal callbacks, recycles cached bitmaps and posts a
 * continue task.
 */
package net.dalrezo.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import net.dalrezo.levels.BitFlags;
import net.dalrezo.levels.GameContext;
import net.dalrezo.levels.Level;
import net.dalrezo.levels.LevelList;
import net.dalrezo.levels.Position;
import net.dalrezo.levels.Scene;
import net.dalrezo.levels.SceneManager;
import net.dalrezo.levels.SecureInt;

public abstract class GamePanel extends Screen implements SensorLifecycle {

    public static final String TAG = GamePanel.class.getSimpleName();

    /**
     * Holds the canvas GameSurfaceView under draw API 0, or the GLSurfaceView under draw API 1.
     * onHide drops the GL view and onShow builds a new one, so under GL this is null between those
     * calls.
     */
    private SurfaceView surfaceView = null;
    /**
     * Set by onResume and cleared by onPause; tick and render do nothing while it is false.
     */
    private boolean resumed = false;

    /** game loop running on a worker thread */
    GameLoop gameLoop = null;

    /** game loop driven from the UI thread */
    SensorPollHandler loopHandler = null;
    /**
     * Created only for a nonzero platform variant, so every use checks it for null.
     */
    private TiltSensor tiltSensor;

    /**
     * Round score. resetState sets both scores to 0, and recordScore stores the score and may copy
     * the best stored score into highScore.
     */
    private SecureInt score = new SecureInt(0);
    private SecureInt highScore = new SecureInt(0);
    /**
     * A null scoreDate means no score was recorded this round, which reportStats checks before
     * posting.
     */
    private Date scoreDate = null;
    private Date highScoreDate = null;
    /**
     * Created in onCreate only when sound effects are enabled. It also serves as the lock that
     * orders play against unload and release in onDestroy, which sets it back to null.
     */
    private SoundPool soundPool = null;
    /**
     * Created in onCreate only for draw API 1; under timer API -1 it also drives the loop.
     */
    private GameRenderer renderer = null;
    private BitmapFactory.Options decodeOptions = Utils.getDecodeOptions();

    private Level level = null;
    /**
     * Id of the track last passed to playMusicNow, kept even when loading failed.
     */
    private Integer currentMusicId = null;
    private MediaPlayer musicPlayer = null;

    /**
     * Number of frames still to render before finishRound; tick is frozen while it is above 0.
     */
    private int pendingFrames = 0;
    /**
     * The canvas size, read at each canvas frame in render.
     */
    protected int viewWidth = 0;
    protected int viewHeight = 0;
    /**
     * Set by resizeSurface when the fixed-size option is on, then passed to lockCanvas so that
     * only the buffer's area is locked.
     */
    protected Rect clipRect = null;
    /**
     * Created on the first layout with zoom type 1 and reused for later layouts.
     */
    private AspectRatioLayout rootLayout;

    /** current scene */
    private Scene scene;

    public GameRenderer getRenderer() {
        return this.renderer;
    }

    public int getLevelId() {
        // Without a level the id is 0, which resetState then hands to the database.
        if (this.level == null) {
            return 0;
        }
        else {
            return this.level.getId();
        }
    }

    public Level getLevel() {
        return this.level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    /** program resources */
    private Bitmap[] bitmaps = null;
    /**
     * loaded sound effects
     */
    private Object[] soundIds = null;
    /**
     * One volume per sound slot, filled with 1.0 when setSound first sizes the arrays.
     */
    private float[] volumes = null;

    /**
     * Track ids and their volumes, indexed by music index; playMusicNow reads them for any index
     * other than -1.
     */
    private Integer[] musicIds = null;
    private float[] musicVolumes = null;
    
    /** program resource */
    private ResourceIndex[] spriteData = null;

    /** resource disposer */
    private HashSet listeners = new HashSet();

    /**
     * bitmap cache
     */
    public HashMap bitmapCache = new HashMap();

    /**
     * pointer position
     */
    Position pointer = new Position();
    /**
     * Set by the subclass through setMultiTouch in initGame; it switches touch input to the
     * pointer map.
     */
    private boolean multiTouch = false;

    /**
     * multiple pointer
     */
    Map pointers = new HashMap();

    /**
     * Called once from onCreate, after the canvas view or GL renderer exists and before the panel
     * registers with the database. Subclasses define sprites and sounds here.
     */
    protected abstract void initGame();

    public Bitmap getBitmap(int spriteIndex) {
        // Reads canvas sprites only. Under draw API 1, setSpriteFrame fills spriteData and this
        // array stays null.
        return this.getBitmaps()[spriteIndex];
    }

    public Bitmap loadBitmap(int rid) {
        // Decodes with the panel's shared options from Utils.getDecodeOptions.
        return BitmapFactory.decodeResource(
                getContext().getResources(), rid, this.decodeOptions);
    }

    public Object loadSound(int rid) {

        switch (this.getApp().getSoundApi()) {
            // API 0 returns a SoundPool id as an Integer and API 1 returns a MediaPlayer.
            // playSoundNow and onDestroy cast by the same API value, and any other value yields
            // null.
            case 0:
                // Every sound is loaded with priority 1.
                return this.soundPool.load(getContext(), rid, 1);
            case 1:
                return MediaPlayer.create(getContext(), rid);
        }
        return null;
    }

    public MediaPlayer loadMusic(int rid) {

        // MediaPlayer.create returns null when the resource can't be prepared, so the caller must
        // check the result.
        MediaPlayer musicPlayer =
                MediaPlayer.create(getContext(), rid);
        if (musicPlayer != null) {
            musicPlayer.setLooping(true);
        }
        return musicPlayer;
    }

    public void playSound(int soundIndex) {

        // When enabled, playback is posted to the UI thread instead of running on the caller's
        // thread.
        if (this.getApp().isSoundOnUiThread()) {
            getActivity().runOnUiThread(new PlaySoundTask(this, soundIndex));
        } else {
            this.playSoundNow(soundIndex);
        }
    }

    final void playSoundNow(int soundIndex) {

        if (this.getApp().isSoundEffectEnabled()) {
            // soundIndex must be below getSoundCount, because both arrays were sized in setSound.
            // An unset slot holds null and is skipped below.
            float volume = this.volumes[soundIndex];
            switch (this.getApp().getSoundApi()) {
                case 0:
                    Integer soundId = (Integer) getSoundIds()[soundIndex];
                    // soundPool is null after onDestroy. Locking on it keeps play from overlapping
                    // unload and release, which also clears the field.
                    SoundPool pool = soundPool;
                    if (soundId != null && pool != null) {
                        synchronized (pool) {
                            if (pool == soundPool) {
                                // Plays at equal left and right volume, with priority 1, no loop
                                // and normal rate.
                                pool.play(soundId, volume, volume, 1, 0, 1.0f);
                            }
                        }
                    }
                    break;
                case 1:
                    final MediaPlayer player =
                            (MediaPlayer) getSoundIds()[soundIndex];
                    if (player != null) {
                        // The volume is applied before the playing check, so it changes even when
                        // the sound is not restarted.
                        player.setVolume(volume, volume);
                        // A MediaPlayer sound that is already playing is not restarted.
                        if (player.isPlaying() == false) {
                            player.start();
                        }
                    }
                    break;
            }
        }
    }

    public void playMusic(int musicIndex, boolean reset) {

        if (this.getApp().isSoundOnUiThread()) {
            getActivity().runOnUiThread(new PlayMusicTask(this, musicIndex, reset));
        } else {
            this.playMusicNow(musicIndex, reset);
        }
    }

    final void playMusicNow(int musicIndex, boolean reset) {

        if (this.getApp().isMusicEnabled()) {
            Integer musicId =
                    (musicIndex != -1)
                            ? this.musicIds[musicIndex] : null;
            float volume =
                    (musicIndex != -1)
                            ? this.musicVolumes[musicIndex] : 1.0f;

            // A different track, or reset set to true, releases the current player before the new
            // one is loaded.
            if (this.currentMusicId != musicId || reset == true) {

                if (musicPlayer != null) {
                    musicPlayer.release();
                    musicPlayer = null;
                }
                // Index -1 yields no track, so the old player is released and nothing starts.
                if (musicId != null) {
                    musicPlayer = loadMusic(musicId);
                    if (musicPlayer != null) {
                        musicPlayer.setVolume(volume, volume);
                        musicPlayer.start();
                    }
                }
                // The id is recorded even when loading returned null, so a later call with the
                // same track and reset false does not retry.
                this.currentMusicId = musicId;
            }
        }
    }

    public void pauseMusic() {

        // Exceptions from a player in the wrong state are printed and swallowed, so they are not
        // passed on to the caller.
        if (this. musicPlayer != null) {
            try {
                this. musicPlayer.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void resumeMusic() {

        // Uses the same guard as pauseMusic; start on a paused player continues from where it
        // stopped.
        if (this. musicPlayer != null) {
            try {
                this. musicPlayer.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void selectLevel(int id) {

        // The level list comes from the database that the settings supply.
        LevelList list = this.getApp().getLevelDatabase().getLevelList();
        Level level = list.findLevel(id);
        // Unknown ids fall back to the selected level, which can still be null.
        if (level == null) {
            level = list.findLevel(list.getSelectedId());
        }
        // resetState runs after setLevel, so the database's current level follows the new level,
        // or 0 when none was found.
        this.setLevel(level);
        this.resetState();
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);

        // Logs whether the activity is being recreated from saved state.
        this.getApp().logDebug(TAG, "onCreate " + (savedInstance != null));

        // initialize the tilt sensor associated with this context
        if (this.getApp().getPlatformVariant() != 0) {
            // Platform variant 0 runs without a tilt sensor.
            this.tiltSensor = new TiltSensor(this.getApp());
        }

        // initialize the SoundPool associated with this context
        if (this.getApp().isSoundEffectEnabled()) {
            // At most 8 sound effects play at the same time.
            this.soundPool = new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
        }

        GameContext ctx = this.getApp().getLevelDatabase();

        // update draw api key
        switch (this.getApp().getDrawApi()) {

            case 0:
                // The database gets a drawapi property naming the chosen path, and the canvas view
                // is created and laid out at once.
                ctx.putProperty("drawapi", "canvas");
                // initialize the view associated with this activity
                this.surfaceView = new GameSurfaceView(this);
                layoutSurfaceView();
                break;

            case 1:
                // No GL view is made here: onShow builds it, and onResume throws if it is still
                // missing.
                ctx.putProperty("drawapi", "opengl");
                // initialize the view associated with this activity
                this.renderer = new GameRenderer(this);
                break;
        }

        // 各種初期化処理を実行します。
        this.initGame();
        this.getApp().logDebug(TAG, "levelId: " + this.getLevelId());

        // Registration happens after initGame, so the database sees a fully initialized activity.
        this.getApp().getLevelDatabase().register(this);
    }

    protected void layoutSurfaceView() {

        if (this.surfaceView != null) {

            this.getApp().logDebug(TAG, "layoutSurfaceView");
            // Zoom type 1 wraps the surface in a black layout that keeps its aspect ratio.
            // Otherwise the surface fills the screen.
            boolean adjustAR = (this.getApp().getScreenZoomType() == 1);
            if (adjustAR) {

                // keep original aspect ratio
                if (this.rootLayout == null) {
                    this.rootLayout = new AspectRatioLayout(this);
                    this.rootLayout.setBackgroundColor(Color.BLACK);
                }
                // A view can have only one parent, so the layout is emptied before the surface is
                // added again.
                this.rootLayout.removeAllViews();
                this.rootLayout.addView(this.surfaceView);
                // setView is called only when the root changed, so repeated layouts keep the same
                // content view.
                if (getView() != this.rootLayout) {
                    setView(this.rootLayout);
                }
            } else {

                // adjust to screen width and height
                if (getView() != this.surfaceView) {
                    setView(this.surfaceView);
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        this.getApp().logDebug(TAG, "onDestroy");

        // we no longer use the program resources
        Bitmap[] memorySprites = this.getBitmaps();
        // Sprite bitmaps are recycled here, so results from getBitmap must not be drawn after
        // onDestroy.
        if (memorySprites != null) {
            for (int i = 0; i < memorySprites.length; i++) {
                Bitmap bitmapEntry = memorySprites[i];
                if (bitmapEntry != null) {
                    bitmapEntry.recycle();
                }
            }
        }
        if (this.getApp().isSoundEffectEnabled()) {

            switch (this.getApp().getSoundApi()) {

                case 0:
                    if (soundPool != null) {
                        // Takes the same lock as playSoundNow, so a play already under way
                        // finishes before any unload starts.
                        synchronized (soundPool) {
                            Object[] soundIds = getSoundIds();
                            if (soundIds != null) {
                                // Each unload is guarded separately, so one failure does not stop
                                // the rest from being unloaded before release.
                                for (int i = soundIds.length - 1; i >= 0; i--) {
                                    try {
                                        Integer id = (Integer) soundIds[i];
                                        if (id != null) {
                                            soundPool.unload(id);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            // Clearing the field inside the lock makes a later playSoundNow see a
                            // changed pool and skip playing.
                            soundPool.release();
                            soundPool = null;
                        }
                    }
                    break;
                case 1:
                    // Each MediaPlayer is released on its own; a failure is printed and the loop
                    // goes on to the rest.
                    Object[] soundIds = getSoundIds();
                    if (soundIds != null) {
                        for (int i = 0; i < soundIds.length; i++) {
                            try {
                                MediaPlayer mp = (MediaPlayer) soundIds[i];
                                if (mp != null) {
                                    mp.release();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
            }
        }
        // Stops and releases any music, but only when music is enabled.
        this.playMusic(-1, false);
    }

    /**
     * start looper
     */
    protected void startLoop() {

        if (this.tiltSensor != null) {
            // The sensor runs at the scene's tick period, and stopLoop stops it together with the
            // driver.
            this.tiltSensor.startListening(this.getTickPeriodMillis());
        }

        // The period is scaled by a million and truncated. The default period 10 gives 10,000,000,
        // and a period that truncates to 0 starts no loop.
        long periodNanos = (long) (1000 * 1000 * this.getTickPeriodMillis());
        if (periodNanos != 0) {

            // The timer API picks the driver: 0 a handler on the UI thread, 1 a worker thread, -1
            // the GL renderer. Any other value starts only the sensor.
            int timerApi = this.getApp().getTimerApiOrNone();
            if (timerApi == 0) {

                // start Handler(UI Thread) interval
                this.getActivity().runOnUiThread(
                        new DelayedActionTask(this, periodNanos));

            } else if (timerApi == 1) {

                // start worker thread interval
                this.getActivity().runOnUiThread(new WorkerTask(this, periodNanos));

            } else if (timerApi == -1) {

               // Timer API -1 lets the renderer drive the loop instead of a handler or thread.
               this.renderer.startTicker(this, periodNanos);
            }
        }
    }

    /**
     * stop looper
     */
    protected void stopLoop() {

        // stopTask reads the same timer API value as startLoop, so it stops the driver that was
        // started.
        this.stopTask();

        if (this.tiltSensor != null) {
            this.tiltSensor.stopListening();
        }
    }

    @Override
    protected void onHide() {

        super.onHide();
        this.getApp().logDebug(TAG, "onStop");

        // The GL view is discarded on hide. onShow builds a new one and advances the texture
        // generation.
        switch (this.getApp().getDrawApi()) {
            case 1:
                // The canvas view is kept across hide and show; only draw API 1 drops its view
                // here.
                this.setView(null);

                if (this.surfaceView != null) {

                    // detach the GL view from its parent
                    GLSurfaceView view = (GLSurfaceView) this.surfaceView;
                    // The view is removed from its parent as well as from the screen, so it has no
                    // parent when dropped.
                    ViewGroup parent = (ViewGroup) view.getParent();
                    if (parent != null) {
                        parent.removeView(view);
                    }
                    this.surfaceView = null;
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        this.getApp().logDebug(TAG, "onPause");

        // activity execute "pause" status
        this.resumed = false;
        // resumed is already false here, so tick and render return at once while the loop stops.
        this.stopLoop();

        if (this.surfaceView != null) {

            switch (this.getApp().getDrawApi()) {
                case 1:
                    ((GLSurfaceView) this.surfaceView).onPause();
                    // wait a frame
                    try {
                        // Sleeps 50 ms on the calling thread after pausing the GL view.
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                    }
                    break;
            }
            // we no longer need to keep the screen on since the 'pause'
            // event was invoked.
            this.surfaceView.setKeepScreenOn(false);
        }
    }

    private void stopTask() {
        int timerApi = this.getApp().getTimerApiOrNone();
        if (timerApi== 0) {

            if (this.loopHandler != null) {
                // The handler is stopped but kept, while the worker loop is stopped and its
                // reference dropped.
                this.loopHandler.stopPolling();
            }

        } else if (timerApi== 1) {

            if (this.gameLoop != null) {
                this.gameLoop.stop();
                this.gameLoop = null;
            }

        } else if (timerApi== -1) {

            this.renderer.stopTicker();
        }
    }

    /**
     * check if current status is resumed
     * @return an application status is resumed
     */
    public boolean isResumed() {
        return this.resumed;
    }

    public void startPauseActivity() {
        // The class comes from the settings, and request code 1 brings its answer back to
        // onActivityResult below.
        Class<?> clazz = this.getApp().getPauseActivityClass();
        Intent intent = new Intent(this.getContext(), clazz);
        Scene screen = this.scene;
        if (screen != null) {
            String resultText = screen.getTextFor(0);
            if (resultText!= null) {
                // Scene text 0 is passed to the result activity as "additional0" when present.
                intent.putExtra("additional0", resultText);
            }
        }
        this.getActivity().startActivityForResult(intent, 1);
    }

    // ------------------------------------------------------------------------
    // RESULT ACTIVITY Method
    // ------------------------------------------------------------------------

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 matches startPauseActivity. Result 1 notifies the host, result 2
        // refocuses the scene, and other results are ignored.
        switch (requestCode) {
            case 1: {
                switch (resultCode) {
                    case Activity.RESULT_FIRST_USER:
                        this.getHost().restartStageWithTransition();
                        break;
                    case 2:
                        if (this.scene != null) {
                            this.scene.onFocusChanged(0);
                        }
                        break;
                }
            }
            break;
        }
    }

    public void reportStats() {
        // Nothing is posted until recordScore has set scoreDate. resetState clears it again.
        if (this.scoreDate != null) {
            // Sends the level's number, or 0 without a level. highScore and its date are the
            // values recordScore copied, or 0 and null.
            this.getApp().openPostScore(
                    this.score.getValue(), this.scoreDate,
                    this.level != null ? this.level.getNumber() : 0, this.highScore.getValue(),
                    this.highScoreDate,
                    this.getApp().isSupportedTablet());
        }
    }

    protected void resetState() {
        this.score.setValue(0);
        this.highScore.setValue(0);
        this.scoreDate = null;
        this.highScoreDate = null;
        // The database's current level is 0 when no level is set.
        this.getApp().getLevelDatabase().setCurrentLevel(this.getLevelId());
    }

    public void recordScore(int score) {
        // The score and its date are set before anything is saved, so the stored record carries
        // this same time.
        this.score.setValue(score);
        this.scoreDate = new Date();
        // Scores are stored per level id and loaded before reading, so the list holds earlier
        // rounds of this level.
        LevelScores levelScores = new LevelScores(this.getApp(), this.getLevelId());
        levelScores.load();
        if (this.getApp().isSupportedTablet()) {
            ArrayList list = levelScores.getHighScores();
            if (list != null) {
                if (list.size() >= 1) {
                    // Only on supported tablets is the first high-score entry copied into
                    // highScore and highScoreDate. Otherwise they keep the values set by
                    // resetState.
                    this.highScore.setValue(((ScoreRecord) list.get(0)).getScore());
                    this.highScoreDate = ((ScoreRecord) list.get(0)).getDate();
                }
            }
        }
        // The new score is added after the high scores were read, so the copied entry predates
        // this score.
        levelScores.addScore(new ScoreRecord(levelScores, this.score.getValue(), this.scoreDate.getTime()));
        // The scores are saved at once, before the round finishes.
        levelScores.save();

        // With OpenGL the round ends only after two more render calls. A render that returns early
        // does not count toward the two.
        if (this.getApp().getDrawApi() == 1) {
            // wait for next opengl frame
            this.pendingFrames = 2;
        } else {
            this.finishRound();
        }
    }

    private void finishRound() {
        // Stops the driver first, then fires the disposal callbacks and recycles cached bitmaps.
        // The continuation is always posted to the UI thread, whatever thread reaches this.
        this.stopTask();
        this.releaseResources();
        this.getActivity().runOnUiThread(new ContinueTask(this));
    }

    public int getScore() {
        return this.score.getValue();
    }

    @Override
    public void tick() {
        // While pendingFrames is nonzero the scene is frozen, so nothing changes between recording
        // a press and finishing the round.
        if (this.resumed && this.pendingFrames == 0) {
            // update sensor
            if (this.tiltSensor != null) {
                // One filter step per tick keeps sensor values in step with scene updates.
                this.tiltSensor.applyFilter();
            }
            this.updateScene();
        }
    }

    @Override
    public void render() {
        // This check comes before the switch, so a paused panel neither draws nor counts down
        // pendingFrames.
        if (!this.resumed) {
            this.getApp().logDebug(TAG, "skip render on pause");
            return;
        }

        switch (this.getApp().getDrawApi()) {
            case 0:
                SurfaceView view = this.surfaceView;
                // Under draw API 0 this is always the GameSurfaceView made in onCreate, because
                // only draw API 1 replaces or drops the view.
                GameSurfaceView surface = (GameSurfaceView) view;
                SurfaceHolder holder = surface.getHolder();
                if (holder != null) {
                    // Readiness is checked inside the holder lock, so the surface cannot be
                    // reported ready and then lost before locking.
                    synchronized (holder) {
                        if (surface.isSurfaceReady() == false) {
                            return;
                        }

                        // draw the scene of model
                        Canvas canvas = null;
                        try {
                            if (this.clipRect != null) {
                                // With a clip rect, only the fixed-size buffer area is locked and
                                // redrawn.
                                canvas = holder.lockCanvas(this.clipRect);
                            } else {
                                canvas = holder.lockCanvas();
                            }
                            if (canvas == null) {
                                // No canvas was obtained, so there is nothing to post, and this
                                // frame does not count.
                                return;
                            }
                            // The sizes come from the canvas, so the scale follows the buffer that
                            // was actually locked.
                            this.viewWidth = canvas.getWidth();
                            this.viewHeight = canvas.getHeight();
                            // Maps scene units to canvas pixels, e.g. a 320-wide scene on a
                            // 640-wide canvas gives sx 2.0.
                            float sx = this.viewWidth / (float) this.getSceneWidth();
                            float sy = this.viewHeight / (float) this.getSceneHeight();
                            canvas.scale(sx, sy);
                            this.drawScene(canvas);
                        } finally {
                            // Posts only a canvas that was actually locked.
                            if (canvas != null) {
                                holder.unlockCanvasAndPost(canvas);
                            }
                        }
                    }
                } else {
                    return;
                }
                break;
            case 1:
                if (this.scene != null) {
                    // The GL path needs no canvas; the scene draws between the scene manager's
                    // begin and end calls.
                    SceneManager scm = this.scene.getGame().getSceneManager();

                    // draw only while the GL context is available
                    if (this.renderer.getGl() != null) {
                        scm.beginDraw();
                        this.scene.onDraw();
                        scm.endDraw();
                    }
                }
                break;
        }

        // Counts down once per completed render. Starting at 2, finishRound runs on the second
        // frame.
        if (this.pendingFrames > 0) {
            if (--this.pendingFrames == 0) {
                this.finishRound();
            }
        }
    }

    /**
     * update the state of the view
     */
    public void refresh() {

        // setScene calls this after each change, so the surface buffer and the GL level size
        // follow the scene's dimensions.
        switch (this.getApp().getDrawApi()) {
            case 0:
                this.resizeSurface();
                break;
            case 1:
                // The GL view is null between onHide and onShow; then only the renderer's level
                // size is updated.
                if (this.surfaceView != null) {
                    this.resizeSurface();
                }
                this.renderer.setLevelSize(this);
                break;
        }
    }

    /**
     * scale X position from display size to model size
     * @param p x position of point
     * @return plot in model width
     */
    float scaleX(float p) {

        SurfaceView view = this.surfaceView;
        float scaleX = 0;
        if (view == null) {

            // With no view the last pointer position is kept unchanged.
            scaleX = this.pointer.getOffsetX();
        } else {
            int viewWidth = view.getWidth();
            int modelWidth = this.getSceneWidth();
            if (viewWidth > 0) {
                // Example: view left 40, width 640, model width 320, touch at 360 gives
                // (360-40)*320/640 = 160. The result is clamped to [0, modelWidth].
                scaleX = (p - view.getLeft()) * modelWidth / viewWidth;
            } else {
                // An unmeasured view has width 0, so the raw coordinate is used instead, still
                // clamped.
                scaleX = p;
            }
            scaleX = Utils.clampFloat(scaleX, 0, modelWidth);
        }
        return scaleX;
    }

    /**
     * scale Y position from display size to model size
     * @param p y position of point
     * @return plot in model height
     */
    float scaleY(float p) {

        SurfaceView view = this.surfaceView;
        float scaleY = 0;
        if (view == null) {

            scaleY = this.pointer.getOffsetY();
        } else {
            int viewHeight = view.getHeight();
            int modelHeight = this.getSceneHeight();
            if (viewHeight > 0) {
                // Same mapping as scaleX, using the view's top and height, clamped to [0,
                // modelHeight].
                scaleY = (p - view.getTop()) * modelHeight / viewHeight;
            } else {
                scaleY = p;
            }
            scaleY = Utils.clampFloat(scaleY, 0, modelHeight);
        }
        return scaleY;
    }

    @Override
    public void onShow() {
        super.onShow();

        this.getApp().logDebug(TAG, "onStart");

        switch (this.getApp().getDrawApi()) {
            case 0:
                // do nothing
                break;
            case 1:
                // update current generation
                this.renderer.nextTextureGeneration();
                GLSurfaceView view = new GlGameView(this);
                // Passing false asks for a config without a depth buffer. Debuggable builds on the
                // emulator replace it with one that has no depth or stencil, and all debuggable
                // builds check GL errors.
                view.setEGLConfigChooser(false);
                if (this.getApp().isDebuggable()) {

                    // use an 8-bit RGBA config on the emulator
                    if ("sdk".equals(Build.MODEL)) {
                        view.setEGLConfigChooser(8, 8, 8, 8, 0, 0);
                    }
                    view.setDebugFlags(GLSurfaceView.DEBUG_CHECK_GL_ERROR);
                }
                // A GLSurfaceView accepts setRenderer only once, so the renderer goes onto a fresh
                // view at each show. The view is stored before it is resized and laid out.
                view.setRenderer(this.renderer);
                this.surfaceView = view;
                this.resizeSurface();
                this.layoutSurfaceView();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        this.getApp().logDebug(TAG, "onResume");

        // activity execute 'resumed'status
        // start interval for rendering and looping
        if (this.surfaceView == null) {
            // Under GL this fails if onShow has not run first.
            throw new IllegalStateException("null surfaceView");
        }

        // restart scheduling game loop; set first, because render skips while not resumed
        this.resumed = true;

        switch (this.getApp().getDrawApi()) {
            case 0:
                // Paints one frame at once, before the loop starts.
                this.render();
                break;
            case 1:
                // start rendering
                ((GLSurfaceView) this.surfaceView).onResume();
                break;
        }

        this.startLoop();

        // keep the screen on while the surface is painted.
        this.surfaceView.setKeepScreenOn(true);

        // promote garbage collection
        System.gc();

        // clear references by touch processor
        this.pointer.setEnabled(false);
        // Pointers and key flags are cleared, so a touch or key held across the pause does not
        // count as still held.
        if (this.multiTouch) {
            synchronized (this.pointers) {
                this.pointers.clear();
            }
        }
        // clear key states
        this.getApp().getLevelDatabase().getKeyState().reset();
    }

    public ResourceIndex[] getSpriteData() {
        return this.spriteData;
    }

    /**
     * define sprite pattern
     *
     * @param spriteIndex
     *            index identifier of sprite
     * @param drawableId rid
     * @param w width of pixel
     * @param h height of pixel
     */
    public void setSpriteFrame(int spriteIndex, int drawableId, int w, int h) {

        // Which table is filled depends on the draw API, so sprites are defined after onCreate has
        // chosen it, as initGame does.
        switch (this.getApp().getDrawApi()) {

            case 0:
                if (this.bitmaps == null) {
                    // The array is sized once from getSpriteCount, so spriteIndex must stay
                    // below that length.
                    this.bitmaps = new Bitmap[this.getApp().getSpriteCount()];
                }
                // The bitmap is decoded now and belongs to the panel until onDestroy recycles it.
                this.bitmaps[spriteIndex] = this.loadBitmap(drawableId);
                break;
            case 1:
                if (this.spriteData == null) {
                    this.spriteData = new ResourceIndex[this.getApp().getSpriteCount()];
                }
                // Only the resource id and size are stored; no bitmap is decoded here.
                ResourceIndex container = new ResourceIndex();
                container.drawableId = drawableId;
                container.width = w;
                container.height = h;
                this.spriteData[spriteIndex] = container;
                break;
        }
    }

    /**
     * define sound pattern
     *
     * @param soundIndex index identifier of sound
     * @param soundId
     *            resource id of the sound
     */
    public void setSound(final int soundIndex, final int soundId) {

        if (this.soundIds == null) {
            // Both arrays are sized once from getSoundCount, and every volume defaults to 1.0.
            this.soundIds = new Object[this.getApp().getSoundCount()];
        }

        if (this.volumes == null) {
            this.volumes = new float[this.getApp().getSoundCount()];
            for (int i = 0; i < this.volumes.length; i++) {
                this.volumes[i] = 1.0f;
            }
        }

        // With sound effects disabled the slot stays null and playback skips it.
        if (this.getApp().isSoundEffectEnabled()) {
            this.soundIds[soundIndex] = this.loadSound(soundId);
        }
    }

    /**
     * add disposition listener
     *
     * @param listener
     */
    public void addListener(Callback listener) {
        // The set is guarded by its own lock, so listeners may be added from any thread.
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    /**
     * remove disposition listener
     *
     * @param listener
     */
    public void removeListener(Callback listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * set current scene
     *
     * @param newScene
     *            change or release
     */
    public void setScene(Scene newScene) {
        // Scenes are compared by reference; passing the current scene keeps it and skips the
        // release.
        if (this.scene != newScene) {
            if (this.scene != null) {
                // The old scene is cleared before releasing resources, so disposal callbacks run
                // with no current scene.
                this.scene = null;
                this.releaseResources();
            }
            this.scene = newScene;
        }

        // refresh runs even when the scene did not change, so calling setScene with the same scene
        // still resizes the surface.
        this.refresh();

        // The loop interval comes from the scene's tick period, so a running loop is restarted to
        // pick up the new scene's rate.
        if (this.isResumed()) {
            this.stopLoop();
            this.startLoop();
        }
    }

    /**
     * release the resources
     */
    private void releaseResources() {

        // notify disposition to listener
        ArrayList targets = new ArrayList();
        // Listeners are copied and cleared under the lock, then invoked outside it. Each callback
        // fires once and may call addListener or removeListener without deadlock or concurrent
        // modification.
        synchronized (this.listeners) {
            targets.addAll(this.listeners);
            this.listeners.clear();
        }
        for (Iterator itr = targets.iterator(); itr.hasNext(); ) {
            ((Callback) itr.next()).invoke();
        }
        targets.clear();

        // release all resources
        synchronized (this.bitmapCache) {
            // Every cached bitmap is recycled, so a bitmap handed out by getCachedBitmap must not
            // be drawn after this runs.
            for (Iterator itr = this.bitmapCache.values().iterator(); itr.hasNext(); ) {
                ((Bitmap) itr.next()).recycle();
            }
            // The cache is emptied after recycling, so the next getCachedBitmap creates fresh
            // bitmaps.
            this.bitmapCache.clear();
        }
    }

    /**
     * get cached bitmap
     *
     * @param width
     *            width
     * @param height
     *            height
     * @param format
     *            rgb format type
     */
    public Bitmap getCachedBitmap(int width, int height, Bitmap.Config format) {
        Bitmap bmp = null;
        synchronized (this.bitmapCache) {

            // width + height + format
            int formatId = format.ordinal();
            // The bounds keep each field inside its own bits, so two different sizes or formats
            // can never share a key.
            if (width < 1024 * 4 && height < 1024 * 4 && formatId < 128) {

                // Packs width into bits 0-11, height into bits 12-23 and the format ordinal into
                // bits 24-30. For example 320x240 with ordinal 2 gives 320 | 983040 | 33554432 =
                // 34537792.
                int key = width | height << 12 | formatId << 24;
                bmp = (Bitmap) this.bitmapCache.get(key);
                if (bmp == null) {
                    // The cache keeps ownership: callers must not recycle the bitmap, because
                    // releaseResources recycles it.
                    bmp = Bitmap.createBitmap(width, height, format);
                    this.bitmapCache.put(key, bmp);
                }
            } else {
                // A width or height of 4096 or more, or an ordinal of 128 or more, throws rather
                // than sharing a key.
                throw new IllegalArgumentException();
            }
        }
        return bmp;
    }

    /**
     * update last frame of game scene
     *
     */
    private void updateScene() {
        // update this scene
        if (this.scene != null) {
            net.dalrezo.levels.GameContext game = this.scene.getGame();
            // The scene's own context brackets the update with its scene manager's begin and end
            // calls.
            game.getSceneManager().beginUpdate();
            this.scene.onUpdate();
            game.getSceneManager().endUpdate();
        }
    }

    /**
     * draw current frame of game scene
     *
     */
    private void drawScene(Canvas canvas) {
        // draw this scene
        if (this.scene != null) {
            net.dalrezo.levels.GameContext game = this.scene.getGame();
            // The canvas is lent to the context only while the scene draws, and it is cleared
            // before render posts it.
            game.setCanvas(canvas);
            game.getSceneManager().beginDraw();
            this.scene.onDraw();
            game.getSceneManager().endDraw();
            game.setCanvas(null);
        }
    }

    public int getSceneHeight() {
        // Returns 1 rather than 0 without a scene, so the scale divisions never divide by zero.
        return this.scene!=null? this.scene.getPreferredHeight() : 1;
    }

    public int getSceneWidth() {
        return this.scene!= null? this.scene.getPreferredWidth() : 1;
    }

    private Bitmap[] getBitmaps() {
        return this.bitmaps;
    }

    private Object[] getSoundIds() {
        return this.soundIds;
    }

    protected float getTickPeriodMillis() {
        return this.scene!= null? this.scene.getTickPeriodMillis() : 10f;
    }

    /**
     * capture a key state
     * @param keyCode key code generated by Android system
     * @param active true on key down, false on key up
     * @return true if they able to capture a key
     */
    protected boolean handleKey(int keyCode, boolean active) {

        // Key flags live in the database's key state, which onResume resets.
        GameContext db = this.getApp().getLevelDatabase();
        // return immediately if the key is not mapped
        int bit = db.mapKey(keyCode);
        // An unmapped key returns false, so onKeyDown and onKeyUp fall back to their own handling.
        if (bit == -1)
            return false;

        // update bits
        int mask = BitFlags.bitMask(bit);

        // The mapped bit number becomes a mask: a press sets it and a release clears it.
        if (active) {
            db.getKeyState().setFlag(mask);
        }
        else {
            db.getKeyState().clearFlag(mask);
        }

        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // An unmapped BACK key opens the result activity and is consumed.
        if (!this.handleKey(keyCode, true)) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    this.startPauseActivity();
                    break;
                default:
                    return super.onKeyDown(keyCode, event);
            }
        }
        // A mapped key is always consumed, so it never reaches Screen's own handling.
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        if (!this.handleKey(keyCode, false)) {
            // In debuggable builds the G key records a score of 1.
            if (this.getApp().isDebuggable() && keyCode == KeyEvent.KEYCODE_G) {
                this.recordScore(1);
            } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                // MENU opens the pause activity on release, while BACK does so on press in
                // onKeyDown.
                this.startPauseActivity();
            } else {
                return super.onKeyUp(keyCode, event);
            }
        }
        return true;
    }

    /**
     * copy touch entries held by this activity instance
     *
     * @param values destination for right
     */
    public void copyPointers (ArrayList values) {
        // The lock gives the caller a consistent snapshot. The copied values are the same Position
        // objects that touch handling updates.
        synchronized (this.pointers) {
            values.clear();
            values.addAll(this.pointers.values());
        }
    }

    public void setMultiTouch(boolean multiTouch) {
        this.multiTouch = multiTouch;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int nSdk = this.getApp().getSdkVersion();
        // The multi-pointer dispatcher is used only on SDK 7 or later. Otherwise a single pointer
        // is tracked.
        if (this.multiTouch && nSdk >= Build.VERSION_CODES.ECLAIR_MR1) {

            // multi-touch handling on SDK 7 or later
            TouchDispatcher.dispatchTouch(this, event);
        }
        else {

            // transrate current position
            this.pointer.setOffsetX(this.scaleX(event.getX()));
            // Coordinates are stored in model units. With no view, scaleX and scaleY return the
            // last position.
            this.pointer.setOffsetY(this.scaleY(event.getY()));

            // read stauts from touch event
            switch (event.getAction()) {

                // Only down, up and cancel change the enabled state; moves update the position
                // alone.
                case MotionEvent.ACTION_DOWN:
                    this.pointer.setEnabled(true);
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    this.pointer.setEnabled(false);
                    break;
                default:
                    break;
            }

            if (this.multiTouch) {
                // read pointers attached to the screen
                synchronized (this.pointers) {
                    if (this.pointer.isEnabled()) {

                        // there is at least one entry
                        if (this.pointers.isEmpty()) {
                            // In single-pointer mode the pointer is mirrored as entry 0, so
                            // copyPointers still returns it.
                            this.pointers.put(0, this.pointer);
                        }
                    }
                    else {

                        // no active pointers
                        if (!this.pointers.isEmpty()) {
                            this.pointers.clear();
                        }
                    }
                }
            }
        }
        // The event always goes on to Screen after the panel's own handling.
        return super.onTouchEvent(event);
    }

    /**
     * refresh view by setting visibility transiently
     *
     * @param v view auguments
     */
    public static void refreshView(SurfaceView v) {

        // refresh this view
        int visibility = v.getVisibility();
        // Only a visible view is toggled. The 50 ms sleep blocks the calling thread.
        if (visibility == View.VISIBLE) {
            v.setVisibility(View.INVISIBLE);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            v.setVisibility(visibility);
        }
    }

    /**
     * update view size by screen magnificant ratio
     *
     */
    public void resizeSurface() {

        // The surface buffer is fixed at scene size times contents scale, e.g. 320x480 at 1.5
        // gives 480x720. render locks only that rectangle.
        if (this.getApp().isSurfaceViewFixedSizeGl()) {

            // surfaceView must exist here; refresh checks for it under draw API 1 before calling.
            SurfaceHolder holder = this.surfaceView.getHolder();
            float magnification = this.getApp().getContentsScale();
            this.clipRect = new Rect(0, 0,
                    (int) (magnification * this.getSceneWidth()),
                    (int) (magnification * this.getSceneHeight()));
            int width = this.clipRect.right;
            int height = this.clipRect.bottom;
            // setFixedSize makes the surface's buffer this size and the system scales it to the
            // view; render then locks only clipRect.
            holder.setFixedSize(width, height);
        }
    }

}
