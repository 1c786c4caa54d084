/*
 * Abstract int-to-int mapping; each subclass supplies mapValue.
 */
package net.dalrezo.android.ui;

public abstract class ValueMapper
{
	public abstract int mapValue(int value);
}
