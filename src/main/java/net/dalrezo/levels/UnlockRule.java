/*
 * Plain holder for the three numbers of one unlock rule. They are set in the constructor and,
 * having no setters, are only read after that.
 */
package net.dalrezo.levels;

/**
 * Scoring threshold or more in the source level unlocks the target level.
 */
public class UnlockRule{
	private int sourceId,threshold,targetId;

	public UnlockRule(int sourceId,int threshold,int targetId){
		this.sourceId=sourceId;
		this.threshold=threshold;
		this.targetId=targetId;
	}
	public int getSourceId(){return sourceId;}
	public int getThreshold(){return threshold;}
	public int getTargetId(){return targetId;}
}
