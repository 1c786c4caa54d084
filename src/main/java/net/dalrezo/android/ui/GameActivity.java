/*
 * Base activity for a game that builds three screens in onCreate (level select, game panel and
 * game-over overlay), attaches each to itself and switches among them with setScreen. A stage
 * choice goes through postStage, which wraps selectStage in a SelectStageTask and hands it to the
 * AdManager's showInterstitial. showPanel does the same with a ShowPanelTask that puts a panel
 * into the overlay. Music follows the lifecycle through the panel, the AdManager is checked in
 * onStart and cancelled in onStop, and onDestroy tears down the three screens and then the game
 * settings.
 */
package net.dalrezo.android.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import net.dalrezo.android.ads.AdManager;
import net.dalrezo.android.R;

public abstract class GameActivity extends ScreenActivity
{
	public static final String TAG = GameActivity.class.getSimpleName();
	private AdManager queue;
	private LevelSelectScreen levelSelectScreen;
	private GamePanel panel;
	/**
	 * Package-private so that ShowPanelTask can give the overlay a game view and show it.
	 */
	GameOverActivity overlay;

	/**
	 * Becomes true at the first selectStage and is not reset anywhere in this class; postStage
	 * reads it to choose a priority.
	 */
	private boolean resultPending = false;

	public abstract GameSettings getGame();

	public final AdManager getQueue()
	{
		return queue;
	}

	protected abstract LevelSelectScreen createLevelSelectScreen();

	protected abstract GamePanel createPanel();

	protected abstract GameOverActivity createOverlay();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Loads the saved settings before the orientation is applied and before the screens are
		// built.
		this.getGame().loadSettings();

		this.getGame().applyOrientation(this);

		// Set Sound Control Stream.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		// Create Screens
		this.levelSelectScreen = this.createLevelSelectScreen();
		// Each screen is attached to this activity right after it is created, before restartStage
		// calls setScreen with the level-select screen.
		this.levelSelectScreen.attach(this);

		// Create Panel
		this.panel = this.createPanel();
		this.panel.attach(this);

		// The overlay is built after the panel; ShowPanelTask later gives it a panel through
		// setGameView.
		this.overlay = this.createOverlay();
		this.overlay.attach(this);

		// Create Ad manager.
		this.queue = new AdManager(this);

		// Show the stage select screen.
		this.restartStage();

		// Handle the data URI of a VIEW intent.
		this.handleIntent(this.getIntent(), false);
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		// Runs on every start; onStop cancels the same AdManager, so check and cancel come in
		// pairs.
		this.getQueue().check();

		// The warning dialog is built with the game's context rather than with this activity.
		if (this.getGame().isStorageReadOnly())
		{
			new AlertDialog.Builder(this.getGame().getContext()).setTitle("Warning").setMessage(
					"Sorry, the app can't write to the data directory.\nUNINSTALL this app "
						+ "and DOWNLOAD it AGAIN from Market. ").setPositiveButton("OK", null).show();
		}
	}

	@Override
	protected void onResume()
	{
		if (this.panel != null)
		{
			this.panel.resumeMusic();
		}

		super.onResume();
	}

	@Override
	protected void onPause()
	{
		if (this.panel != null)
		{
			this.panel.pauseMusic();
		}

		super.onPause();
	}

	public void closePauseMenu()
	{
		if (this.panel != null)
		{
			this.panel.playMusic(-1, true);
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// Pairs with the check in onStart.
		this.getQueue().cancel();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		// Clears the current screen first; the three screens are destroyed after that, and the
		// game settings are disposed last.
		this.setScreen(null);

		this.levelSelectScreen.destroy();
		this.panel.destroy();
		this.overlay.destroy();

		this.getGame().dispose();
	}

	/**
	 * Only VIEW intents that carry a data URI and were not relaunched from the recent-apps history
	 * reach handleDeepLink. The history flag check keeps an old deep link from running again when
	 * the app is reopened from recents. Any exception is printed and swallowed, so a failing link
	 * leaves the activity running.
	 */
	protected void handleIntent(Intent intent, boolean isNewIntent)
	{
		try
		{
			if (intent != null && intent.getAction() != null &&
				intent.getAction().equals(Intent.ACTION_VIEW) && (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0)
			{
				Uri uri = intent.getData();
	
				if (uri != null)
				{
					this.getGame().handleDeepLink(this, uri);
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		this.getGame().logDebug(TAG, "OnNewIntent: " + intent.toString());

		// Same path as the launch intent in onCreate, with isNewIntent set to true.
		this.handleIntent(intent, true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode, event);
	}

	private void resetScreenState()
	{
		// Both restartStage variants refresh the level list and restart music through this step
		// before they show the screen.
		this.levelSelectScreen.refresh();

		if (this.panel != null)
		{
			this.panel.playMusic(-1, false);
		}
	}

	public void restartStage()
	{
		this.resetScreenState();
		this.setScreen(this.levelSelectScreen);
	}

	public void restartStageWithTransition()
	{
		this.resetScreenState();
		// Same as restartStage, but the level-select screen comes in with the push_right
		// animation.
		this.setScreenWithAnimation(this.levelSelectScreen, R.anim.push_right);
	}

	/**
	 * Schedules {@link #selectStage(int)} through the queue.
	 * 
	 * @param stage The stage number to select.
	 * @see SelectStageTask
	 */
	public void postStage(int stage)
	{
		// The priority is 4 only when getAppVersion() is 0 and no stage has been selected yet,
		// otherwise it is 2. Example: on app version 0, the first postStage sends 4 and every
		// later one sends 2.
		int priority = this.getGame().getAppVersion() == 0 && !this.resultPending ? 4 : 2;

		this.getQueue().showInterstitial(new SelectStageTask(this, stage), priority);
	}

	/**
	 * Selects the stage and shows the game panel.
	 * 
	 * @param stage stage to select.
	 */
	public void selectStage(int stage)
	{
		this.resultPending = true;

		this.panel.selectLevel(stage);

		// If the level database reports completed after the selection, the level-select screen is
		// shown again instead of the panel.
		if (this.getGame().getLevelDatabase().isCompleted())
		{
			this.restartStage();
		}
		else
		{
			this.setScreen(this.panel);
		}
	}

	public void showPanel(GamePanel panel)
	{
		// Sends priority 1, below the 2 or 4 that postStage uses.
		this.getQueue().showInterstitial(new ShowPanelTask(this, panel), 1);
	}

	@Override
	protected boolean shouldResetContent()
	{
		// True only when getDrawApi() returns 0.
		return this.getGame().getDrawApi() == 0;
	}
}
