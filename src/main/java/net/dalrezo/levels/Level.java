/*
 * Holds one level's identity and results: id, name, title, best score, current score, completion
 * and stars, mostly behind plain accessors.
 */
package net.dalrezo.levels;

public class Level{
	protected GameContext game;

	private int id;
	private String name;
	private int numberOverride=0;
	private String title;

	private int rank=-1;
	private long bestScore=-1;
	private int stars=0;

	private long score=0;
	boolean completed=false;

	public Level(GameContext game,int id){
		this.game=game;
		this.id=id;
	}
	public int getId(){return id;}
	public String getName(){return name;}
	public void setName(String value){this.name=value;}
	/**
	 * Falls back to the id while numberOverride is 0, e.g. id 4 gives number 4.
	 */
	public int getNumber(){return numberOverride==0?id:numberOverride;}
	public String getTitle(){return title;}
	public long getBestScore(){return bestScore;}
	public void setBestScore(long value){this.bestScore=value;}

	public long getScore(){
		return score;
	}
	public void setScore(long value){
		score=value;
	}

	public boolean isCompleted(){
		return completed;
	}
	public void setCompleted(boolean value){
		completed=value;
	}

	public int getStars(){
		return stars;
	}
	public void setStars(int value){
		stars=value;
	}
}
