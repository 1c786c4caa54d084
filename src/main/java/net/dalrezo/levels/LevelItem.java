/*
 * Pairs a Level with its owning LevelList, which supplies the label, caption and default title
 * text; a title override and a lock reason are kept per item, and a non-null reason means locked.
 */
package net.dalrezo.levels;

public class LevelItem{
	private LevelList owner=null;
	private Level level=null;
	private String titleOverride=null;
	private String lockReason=null;

	public LevelItem(LevelList list,Level level){
		this.owner=list;
		this.level=level;
	}

	public String getLabel(){
		return owner.getItemLabel(level);
	}
	public String getCaption(){
		return owner.getItemTitle(level);
	}
	public String getTitle(){
		return titleOverride!=null?titleOverride:owner.getItemKey(level);
	}
	public Level getLevel(){return level;}

	public void setTitle(String value){this.titleOverride=value;}

	public boolean isLocked(){
		return lockReason!=null;
	}
	public String getLockReason(){
		return lockReason;
	}
	public void setLockReason(String value){
		lockReason=value;
	}
}
