package net.dalrezo.levels;

/**
 * Base for a screen with a preferred size and alpha. Subclasses also handle show, hide and focus
 * changes.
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
	public abstract float getAlpha();
	public abstract void onShow();
	public abstract void onHide();
	public void onFocusChanged(int index){}
}
