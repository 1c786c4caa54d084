package net.dalrezo.levels;

public class SelectionHandler{
	protected GameContext game;

	public SelectionHandler(GameContext game){
		this.game=game;
	}

	/**
	 * Passes the position straight to the view; there is no range check here.
	 */
	public void selectItem(int position){
		game.getView().playSound(position);
	}
}
