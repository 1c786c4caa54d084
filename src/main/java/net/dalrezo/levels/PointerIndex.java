/*
 * Boxes pointer ids for use as map keys; Integer.valueOf reuses cached boxes for small ids.
 */
package net.dalrezo.levels;

public class PointerIndex{
	/**
	 * The key of a touch pointer id in the view's pointer map.
	 */
	public static Integer keyOf(int pointerId){
		return Integer.valueOf(pointerId);
	}
}
