package net.dalrezo.levels;

public class SelectionHandler{
	protected GameContext game;

	public SelectionHandler(GameContext game){
		this.game=game;
	}

	/**
	 * Passes the sound index straight to the view; there is no range check here.
	 */
	public void playSound(int soundIndex){
		game.getView().playSound(soundIndex);
	}
}
