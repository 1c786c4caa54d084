/*
 * Shared hub for the screens. The view registers itself, which picks a canvas or GL painter from
 * the drawapi property. Scenes then reach the app, key state, level list, canvas and save data
 * through this object. A level is chosen with setCurrentLevel, which asks the list to find it and,
 * when it is found, to build its scene. submitScore then passes the result to the list and the
 * view. putProperty must come before register, because register reads drawapi only once.
 */
package net.dalrezo.levels;

import java.util.HashMap;

import android.graphics.Canvas;
import android.view.KeyEvent;

import net.dalrezo.android.ui.GamePanel;
import net.dalrezo.android.ui.GameSettings;

/**
 * The game's state shared by its screens: the view, the painter, the key state, the level list and
 * the level being played.
 */
public class GameContext{
	public static final String TAG=GameContext.class.getSimpleName();

	/**
	 * Raw map from string keys to setting values; register reads drawapi from it.
	 */
	private HashMap properties=new HashMap();
	private GamePanel view=null;
	private SceneManager sceneManager=null;
	private SelectionHandler selectionHandler=new SelectionHandler(this);
	private BitFlags keyState=new BitFlags(this);
	private LevelList levelList=null;
	private Level level=null;
	private Canvas canvas=null;
	private SaveData saveData=new SaveData();
	/**
	 * Kept from setup; nothing reads them.
	 */
	private int setupA,setupB;

	public void putProperty(String key,Object value){
		properties.put(key,value);
	}
	/**
	 * Keeps the view and makes the painter the "drawapi" property names: "canvas" or "opengl".
	 */
	public void register(GamePanel view){
		this.view=view;
		Object api=properties.get("drawapi");
		// Any other drawapi value, or none, leaves sceneManager null.
		if("canvas".equals(api))
			sceneManager=new RenderView(this);
		else if("opengl".equals(api))
			sceneManager=new GlSceneManager(this);
	}
	public GamePanel getView(){
		return view;
	}
	public GameSettings getApp(){
		// Needs register first, because view is null until then.
		return view.getApp();
	}
	public SceneManager getSceneManager(){
		return sceneManager;
	}
	public SelectionHandler getSelectionHandler(){
		return selectionHandler;
	}
	/**
	 * A GL painter gets a CachedTextLabel and any other painter a plain TextLabel.
	 */
	public TextRenderer createTextRenderer(SceneManager painter){
		if(painter instanceof GlSceneManager)
			return new CachedTextLabel(painter);
		return new TextLabel(painter);
	}
	public BitFlags getKeyState(){
		return keyState;
	}
	/**
	 * Returns the key state bit of a key code, or -1 for a key the game does not use.
	 */
	public int mapKey(int keyCode){
		// For example, KEYCODE_DPAD_RIGHT maps to bit 3, and BACK falls through to -1.
		switch(keyCode){
			case KeyEvent.KEYCODE_DPAD_UP:
				return 0;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				return 1;
			case KeyEvent.KEYCODE_DPAD_LEFT:
				return 2;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				return 3;
		}
		return -1;
	}
	public LevelList getLevelList(){
		return levelList;
	}
	public void setLevelList(LevelList list){
		levelList=list;
	}
	public Level getLevel(){
		return level;
	}
	/**
	 * An unknown id, or 0, leaves no level. A found level is handed to the list, which makes its
	 * scene.
	 */
	public void setCurrentLevel(int id){
		// Needs setLevelList first. The level reference is replaced even when the lookup fails, so
		// a bad id clears the previous level.
		level=levelList.findLevel(id);
		if(level!=null)
			levelList.onItemChosen(id);
	}
	public void setScreen(Scene scene){
		view.setScene(scene);
	}
	public boolean isCompleted(){
		// Having no level counts as completed.
		return level==null||level.isCompleted();
	}
	/**
	 * Lets the list apply its unlock rules, then records the score, which ends the round.
	 */
	public void submitScore(int score){
		// Needs a current level. The list sees the level id and score before the view records the
		// score.
		levelList.onScoreChanged(level.getId(),score);
		view.recordScore(score);
	}
	public void setCanvas(Canvas canvas){
		this.canvas=canvas;
	}
	public Canvas getCanvas(){
		return canvas;
	}
	/**
	 * May be called from the game thread: the dialog is shown on the UI thread.
	 */
	public void showMessage(String caption,String message){
		view.getActivity().runOnUiThread(new ShowMessageTask(view.getActivity(),caption,message));
	}
	public void log(String text){
		getApp().logDebug(TAG,text);
	}
	public boolean isUnlockAll(){
		// Unlock-all follows whether the app build is debuggable.
		return getApp().isDebuggable();
	}
	public SaveData getSaveData(){
		return saveData;
	}
	public void setup(int a,int b){
		setupA=a;
		setupB=b;
	}
}
