/*
 * Keeps the levels a subclass supplies through fillLevels and derives from them a cached list of
 * LevelItem objects for display. reload refills the levels and marks the items stale; getItems
 * rebuilds them through buildItems and createItem on its next call, and invalidate forces that
 * rebuild after item state changes. Messages are either shown at once or, between beginMessages
 * and takeMessages, collected for later.
 */
package net.dalrezo.levels;

import java.util.ArrayList;

public abstract class LevelList{
	private GameContext game;
	private ArrayList levels=new ArrayList();
	private int selectedId=0;
	private String prefix=null;
	private ArrayList items=new ArrayList();

	private boolean dirty=true;

	public LevelList(GameContext game)
	{
		this.game=game;
	}

	public final GameContext getGame(){return game;}

	public void reload()
	{
		levels.clear();
		fillLevels(levels);
		dirty=true;
	}
	protected abstract void fillLevels(ArrayList displayLevels);
	public final Level findLevel(int levelId)
	{
		if(game!=null){
			Level currentLevel=game.getLevel();
			if(currentLevel!=null&&currentLevel.getId()==levelId)
				return currentLevel;
		}
		int i=indexOf(levelId);
		return i>=0?(Level)levels.get(i):null;
	}
	public int indexOf(int levelId)
	{
		// Scans from the end, so if ids repeat, the last match is returned.
		for(int i=levels.size()-1;i>=0;i--){
			if(((Level)levels.get(i)).getId()==levelId)
				return i;
		}
		return -1;
	}
	public Object getLevelTag(Level level)
	{
		return null;
	}
	public final ArrayList getLevels(){return levels;}
	public Level createLevel(int levelId)
	{
		return new Level(getGame(),levelId);
	}
	public final int getSelectedId(){
		return selectedId;
	}

	public final ArrayList getItems()
	{
		if(dirty){
			items.clear();
			buildItems(getLevels(),items);
			dirty=false;
		}
		return items;
	}
	public final void invalidate()
	{
		dirty=true;
	}
	protected void buildItems(ArrayList displayLevels,ArrayList list)
	{
		for(int i=0;i<displayLevels.size();i++){
			Level l=(Level)displayLevels.get(i);
			LevelItem item=createItem(i,l);
			if(item!=null)list.add(item);
		}
	}
	protected LevelItem createItem(int index,Level lvl)
	{
		return new LevelItem(this,lvl);
	}
	public String getItemTitle(Level level)
	{
		return level.getTitle();
	}
	public String getItemLabel(Level level)
	{
		return prefix!=null?prefix+level.getName():level.getName();
	}
	public String getItemKey(Level level)
	{
		return level.getName();
	}
	public String getItemCaption(Level level)
	{
		return level.getName();
	}
	public final int indexOfItem(int id)
	{
		ArrayList items=getItems();
		int n=items.size();
		for(int i=0;i<n;i++){
			LevelItem item=(LevelItem)items.get(i);
			if(item.getLevel().getId()==id)
				return i;
		}
		return -1;
	}
	public final int resolveItemId(int id)
	{
		ArrayList items=getItems();
		int n=items.size();
		int first=0;
		for(int i=0;i<n;i++)
		{
			LevelItem li=(LevelItem)items.get(i);
			if(!li.isLocked()||getGame().isUnlockAll())
			{
				int levelId=li.getLevel().getId();
				if(levelId==id)
					return levelId;
				if(levelId==selectedId||first==0)
					first=levelId;
			}
		}
		return first;
	}
	public boolean isSelectable()
	{
		return false;
	}
	public boolean isSelectionAllowed()
	{
		return isSelectable();
	}
	public Level findNext(Level currentLevel)
	{
		return null;
	}
	public boolean isAvailable()
	{
		return isSelectable();
	}
	public abstract void onItemChosen(int levelId);
	public void onScoreChanged(int levelId,int score)
	{
	}

	private ArrayList pendingMessages=null;

	public void queueMessage(String caption,String message){
		// Without beginMessages the list is null and the message is shown immediately.
		if(pendingMessages!=null){
			pendingMessages.add(caption);
			pendingMessages.add(message);
		}
		else
			getGame().showMessage(caption,message);
	}
	public void beginMessages(){
		pendingMessages=new ArrayList();
	}
	public String[] takeMessages(){
		// The array alternates caption and message, so two queued messages give four entries; it
		// is null when none were queued, and buffering ends either way.
		String[] ret=hasMessages()?(String[])pendingMessages.toArray(new String[pendingMessages.size()]):null;
		pendingMessages=null;
		return ret;
	}
	public boolean hasMessages(){
		return pendingMessages!=null&&pendingMessages.size()>0;
	}
}
