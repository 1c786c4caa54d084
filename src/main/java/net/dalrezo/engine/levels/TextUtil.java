/*
 * Single text helper that writes an int into the caller's StringBuilder.
 */
package net.dalrezo.engine.levels;

public class TextUtil{
	/**
	 * Appends the decimal digits of value.
	 */
	public static void appendInt(StringBuilder sb,int value){
		sb.append(value);
	}
}
