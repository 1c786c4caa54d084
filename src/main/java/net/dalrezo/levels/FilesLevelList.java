/*
 * Level list backed by downloaded files. Subclasses store the raw downloaded bytes under a level
 * id and reload a level from them, and the list always reports itself selectable.
 */
package net.dalrezo.levels;

/**
 * A list of levels downloaded into files. Its levels can be picked by id.
 */
public abstract class FilesLevelList extends LevelList{
	public FilesLevelList(GameContext game){
		super(game);
	}
	@Override
	public boolean isSelectable(){
		return true;
	}
	/**
	 * Stores downloaded data as the level id. Returns false when the data is broken.
	 */
	public abstract boolean storeLevelData(int levelId,byte[] data);
	public abstract void reloadLevel(Level level);
}
