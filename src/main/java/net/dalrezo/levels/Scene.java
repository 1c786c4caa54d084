/*
 * Screens extend this class and keep the shared GameContext. Callers ask a screen for its size and
 * tick period, call onUpdate and onDraw, and read optional labels by index through getTextFor.
 */
package net.dalrezo.levels;

/**
 * Base for a screen with a preferred size and tick period. Subclasses also handle each tick, each
 * draw and focus changes.
 */
public abstract class Scene {
	private GameContext game;

	public Scene(GameContext game)
	{
		this.game=game;
	}
	public final GameContext getGame(){return game;}
	public String getTextFor(int index)
	{
		// null means no text for this index.
		return null;
	}
	public abstract int getPreferredWidth();
	public abstract int getPreferredHeight();
	public abstract float getTickPeriodMillis();
	public abstract void onUpdate();
	public abstract void onDraw();
	public void onFocusChanged(int index){}
}
