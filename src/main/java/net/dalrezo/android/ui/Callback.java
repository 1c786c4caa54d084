/*
 * Interface with one no-argument invoke method, for code that hands over an action to run later.
 */
package net.dalrezo.android.ui;

public interface Callback
{
  void invoke();
}
