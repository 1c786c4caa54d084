/*
 * One flag per saved purchase, readable but not writable from outside.
 */
package net.dalrezo.levels;

/**
 * Saved purchases. Nothing sets adFree, so ads are always shown.
 */
public class SaveData{
	private boolean adFree;

	public boolean isAdFree(){
		return adFree;
	}
}
