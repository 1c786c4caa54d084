/*
 * Holds flags as bits of one int; bitMask turns a bit number into a mask, e.g. bit 3 gives 8.
 */
package net.dalrezo.levels;

public class BitFlags{
	protected GameContext game;
	public BitFlags(GameContext game){
		this.game=game;
	}

	protected int flags;

	public int getFlags(){
		return flags;
	}
	public static int bitMask(int bitNo){
		return 1<<bitNo;
	}
	public void setFlag(int flag){
		flags|=flag;
	}
	public void clearFlag(int flag){
		flags&=(~flag);
	}
	public void reset(){
		flags=0;
	}
}
