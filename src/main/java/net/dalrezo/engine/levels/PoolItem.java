/*
 * Base for reusable pool entries. The active flag decides whether ItemPool updates and draws an
 * item, and next is the link that ItemPool rewrites when it compacts.
 */
package net.dalrezo.engine.levels;

/**
 * An item of an ItemPool. Only active items are updated and drawn.
 */
public abstract class PoolItem{
	/**
	 * Starts false, so a new item counts as free until it is activated.
	 */
	private boolean active=false;
	/**
	 * The next item of the pool; ItemPool keeps the chain.
	 */
	PoolItem next=null;

	public void activate(){
		active=true;
	}
	public void deactivate(){
		active=false;
	}
	public boolean isActive(){
		return active;
	}
	public PoolItem next(){
		return next;
	}
	public abstract void update();
	public abstract void draw();
}
