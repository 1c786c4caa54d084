/*
 * Adds score-based unlocking to a level list: subclasses supply UnlockRule objects through
 * defineLevels, each linking a source level, a target level and a threshold. Unlock states live in
 * an UnlockStore that is loaded lazily from storage. createItem marks items whose state is 0 as
 * locked, with a generated reason. onScoreChanged unlocks targets, saves, rebuilds the items and
 * queues a congratulation message.
 */
package net.dalrezo.levels;

import java.util.ArrayList;

public abstract class UnlockableLevelList extends LevelList{
	// rule threshold that copies the unlock state of the source level to the target level
	private static final int AGGREGATE_PROPAGATE=-1000;

	public UnlockableLevelList(GameContext game){
		super(game);
	}

	private UnlockStore unlockStore=null;

	protected String getStorageKey(){
		return "unlockinglevels";
	}
	protected final UnlockStore getUnlockStore(){
		// The field is set before load and propagateUnlocks, so the saveUnlocks call inside
		// propagation reuses this store instead of recursing.
		if(unlockStore==null){
			unlockStore=new UnlockStore();
			unlockStore.load(getGame(),getStorageKey());
			propagateUnlocks();
		}
		return unlockStore;
	}
	protected void propagateUnlocks(){
		boolean copied=false;
		for(int j=0;j<definitions.size();j++){
			UnlockRule rule=(UnlockRule)definitions.get(j);
			if(rule.getThreshold()==AGGREGATE_PROPAGATE){
				int sourceId=rule.getSourceId();
				int sourceState=unlockStore.getState(sourceId,0);
				int targetId=rule.getTargetId();
				int targetState=unlockStore.getState(targetId,0);
				// Only an unset target takes the source state, so an existing state on the target
				// is kept.
				if(targetState==0&&sourceState!=0){
					getGame().log("copy unlocking state from:"+sourceId+" to:"+targetId+" value:"+sourceState);
					unlockStore.setState(targetId,sourceState);
					copied=true;
				}
			}
		}
		if(copied)
			saveUnlocks();
	}
	public final void saveUnlocks(){
		UnlockStore unlockStore=getUnlockStore();
		unlockStore.save(getGame(),getStorageKey());
	}
	@Override
	public void reload(){
		super.reload();
		// Rules are refilled and the store dropped after super.reload; items are built lazily, so
		// createItem sees the new rules and a freshly loaded store.
		definitions.clear();
		defineLevels(definitions);
		unlockStore=null;
	}
	@Override
	protected LevelItem createItem(int index,Level lvl){
		LevelItem li=super.createItem(index,lvl);
		int levelId=lvl.getId();
		UnlockStore unlockStore=getUnlockStore();
		int unlocked=unlockStore.getState(levelId,0);
		// A level with state 0 is locked only if some rule with a threshold of 0 or more targets
		// it; the reason lists every such rule.
		if(unlocked==0){
			StringBuilder sb=null;
			int iInsertAnd=-1;
			int size=definitions.size();
			for(int j=0;j<size;j++){
				UnlockRule rule=(UnlockRule)definitions.get(j);
				if(rule.getTargetId()==levelId){
					int threshold=rule.getThreshold();
					if(threshold>=0){
						if(sb==null){
							sb=new StringBuilder();
							sb.append("This level is unlocked when you score more than ");
						}
						else{
							iInsertAnd=sb.length()+1;
							sb.append(", ");
						}
						sb.append(threshold);
						sb.append(" points in the ");
						String caption=getItemCaption(findLevel(rule.getSourceId()));
						sb.append(caption);
					}
				}
			}
			if(sb!=null){
				if(iInsertAnd>=0)
					sb.insert(iInsertAnd," or");
				sb.append(".");
				markLocked(li,sb.toString());
			}
		}
		return li;
	}
	private final void markLocked(LevelItem li,String reason){
		li.setLockReason(reason);
		li.setTitle(li.getTitle()+" (Locked)");
	}
	/**
	 * Returns true only when the level moves from state 0 to 1; it does not save, so callers call
	 * saveUnlocks.
	 */
	public boolean unlockLevel(int handle){
		boolean ret=true;
		UnlockStore store=getUnlockStore();
		int unlockState=store.getState(handle,0);
		if(unlockState==0){
			store.setState(handle,1);
		}
		else
			ret=false;
		return ret;
	}
	@Override
	public void onScoreChanged(int levelId,int score){
		super.onScoreChanged(levelId,score);
		StringBuilder sb=null;
		int iInsertComma=-1;
		int size=definitions.size();
		for(int j=0;j<size;j++){
			UnlockRule rule=(UnlockRule)definitions.get(j);
			if(rule.getSourceId()==levelId){
				int threshold=rule.getThreshold();
				if(threshold>=0&&score>=threshold){
					int targetId=rule.getTargetId();
					boolean success=unlockLevel(targetId);
					if(success){
						if(sb==null){
							sb=new StringBuilder();
						}
						else{
							// Captions build as "A", then "A B", then "A, B C"; the final insert
							// of " and" at iInsertComma yields "A, B and C", or "A and B" for two.
							if(iInsertComma>=0)
								sb.insert(iInsertComma,',');
							iInsertComma=sb.length();
							sb.append(' ');
						}
						sb.append(getItemCaption(findLevel(targetId)));
					}
				}
			}}
		if(sb!=null){
			saveUnlocks();
			if(iInsertComma>=0)
				sb.insert(iInsertComma," and");
			sb.append((iInsertComma>=0)?" were":" was");
			sb.append(" unlocked.\nNow you can select the new level in the Title Menu.");
			// Makes the next getItems rebuild lock reasons and titles from the new states.
			invalidate();
			String caption="Congratulations!";
			queueMessage(caption,sb.toString());
		}
	}

 private ArrayList definitions=new ArrayList();
 public abstract void defineLevels(ArrayList level_information);
}
