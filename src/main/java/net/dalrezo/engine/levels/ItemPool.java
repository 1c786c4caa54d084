/*
 * Keeps PoolItems in a singly linked chain threaded through each item's next field, with first and
 * last pointers. Items are appended once and then reused: obtain returns an inactive one for the
 * caller to activate, update runs the active ones and then calls compact, and draw runs the active
 * ones. Since compact follows every update, the active items lead the chain after each update.
 */
package net.dalrezo.engine.levels;

/**
 * A fixed set of items chained in order. compact keeps the active items at the front, so obtain
 * finds a free item after them.
 */
public class ItemPool{
	private PoolItem first=null,last=null;

	public void add(PoolItem item){
		// Clearing next stops an item from bringing an old chain along when it is appended.
		item.next=null;
		if(last==null)
			first=item;
		else
			last.next=item;
		last=item;
	}
	public PoolItem first(){
		return first;
	}
	/**
	 * Returns the first inactive item without activating it, or null when all are active.
	 */
	public PoolItem obtain(){
		for(PoolItem item=first;item!=null;item=item.next){
			if(!item.isActive())
				return item;
		}
		return null;
	}
	/**
	 * Moves the active items to the front, keeping the order within active and inactive items.
	 */
	public void compact(){
		PoolItem activeFirst=null,activeLast=null,freeFirst=null,freeLast=null;
		PoolItem item=first;
		while(item!=null){
			PoolItem next=item.next;
			// Each item is unlinked before it is relinked, so neither of the two new chains keeps
			// stale links.
			item.next=null;
			if(item.isActive()){
				if(activeLast==null)
					activeFirst=item;
				else
					activeLast.next=item;
				activeLast=item;
			}
			else{
				if(freeLast==null)
					freeFirst=item;
				else
					freeLast.next=item;
				freeLast=item;
			}
			item=next;
		}
		// With no active items the chain is just the free list, which is empty when the pool is
		// empty.
		if(activeLast==null){
			first=freeFirst;
			last=freeLast;
		}
		else{
			activeLast.next=freeFirst;
			first=activeFirst;
			// When every item is active, the active tail becomes the new last.
			last=freeLast!=null?freeLast:activeLast;
		}
	}
	public void update(){
		for(PoolItem item=first;item!=null;item=item.next){
			if(item.isActive())
				item.update();
		}
		compact();
	}
	public void draw(){
		for(PoolItem item=first;item!=null;item=item.next){
			if(item.isActive())
				item.draw();
		}
	}
}
