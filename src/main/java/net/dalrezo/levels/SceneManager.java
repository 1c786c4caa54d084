/*
 * Abstract painter with shared plumbing. It owns the touch pointer list that beginUpdate refills
 * from the view, an enabled switch that subclasses check before drawing, and the scene height used
 * to flip y. Subclasses supply clear, the colour methods and the drawing primitives, and the begin
 * and end hooks do nothing by default.
 */
package net.dalrezo.levels;

import java.util.ArrayList;

/**
 * The painter a scene draws with, in scene units with y running down. Images are the sprites the
 * view was given by setSpriteFrame.
 */
public abstract class SceneManager{
	private GameContext game;
	private ArrayList<Position> pointers=new ArrayList<Position>();
	/**
	 * While false, clear, fillRect and drawImage draw nothing.
	 */
	protected boolean enabled=true;

	public SceneManager(GameContext game){
		this.game=game;
	}
	public final GameContext getGame(){return game;}

	public static int argb(int a,int r,int g,int b){
		// Channels must be 0 to 255. For example, argb(255,0,112,144) is 0xFF007090; a larger
		// value spills into the next channel.
		return (a<<24)|(r<<16)|(g<<8)|b;
	}

	public abstract void clear(int color);
	/**
	 * Tints the following images by the colour's rgb and fades them by its alpha. fillRect fills
	 * in this colour.
	 */
	public abstract void setColor(int argb);
	public abstract void resetColor();
	public abstract void fillRect(float x,float y,float w,float h);
	public void drawImage(int id,float x,float y,float ax,float ay){
		// Unscaled form; a scale of 1,1 draws the sprite at its own size.
		drawImage(id,x,y,ax,ay,1,1);
	}
	/**
	 * Draws sprite id with its point (ax,ay), a fraction of its size, at (x,y), scaled by (sx,sy)
	 * around that point. A negative scale flips the image.
	 */
	public abstract void drawImage(int id,float x,float y,float ax,float ay,float sx,float sy);

	/**
	 * The touch pointers, refreshed by beginUpdate.
	 */
	public ArrayList<Position> getPointers(){
		// The same list object is returned every time; only its contents change at beginUpdate.
		return pointers;
	}
	public void beginUpdate(){
		game.getView().copyPointers(pointers);
	}
	public void endUpdate(){}
	public void beginDraw(){}
	public void endDraw(){}
	/**
	 * Called by a text renderer after it has drawn.
	 */
	public void finishDraw(){}
	public int getHeight(){
		return game.getView().getSceneHeight();
	}
	public void setEnabled(boolean value){
		enabled=value;
	}
}
