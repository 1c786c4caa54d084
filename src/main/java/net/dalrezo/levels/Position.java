/*
 * Plain holder of an x/y offset and an enabled flag, read and written only through its accessors.
 */
package net.dalrezo.levels;

public class Position{
	protected boolean enabled;
	protected float offsetX,offsetY;

	public float getOffsetX(){
		return offsetX;
	}
	public void setOffsetX(float value){
		offsetX=value;
	}
	public float getOffsetY(){
		return offsetY;
	}
	public void setOffsetY(float value){
		offsetY=value;
	}
	public boolean isEnabled(){
		return enabled;
	}
	public void setEnabled(boolean value){
		enabled=value;
	}
}
