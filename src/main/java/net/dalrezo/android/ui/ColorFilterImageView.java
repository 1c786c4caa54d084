/*
 * Image view that tints itself when pressed or focused. On each drawable-state change,
 * drawableStateChanged picks one of two shared color-matrix filters, or clears the filter. The
 * constructor makes the view focusable and clickable, so those states can actually occur.
 */
package net.dalrezo.android.ui;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

public class ColorFilterImageView extends ImageView
{
  public ColorFilterImageView(final Context context) 
  {
    super(context);
    initView();
  }
  
  private void initView()
  {
    // Without these two flags the view would never report focused or pressed, and the tint would
    // never appear.
    setFocusable(true);
    setClickable(true);
  }
  
  @Override
  protected void drawableStateChanged()
  {
    super.drawableStateChanged();
     
    final ColorFilter filter;
    // Pressed is checked first, so a view that is both pressed and focused gets the pressed tint.
    if (isPressed())
    {
      filter = ColorFilterImageView.pressedFilter;
    }
    else if (isFocused())
    {
      filter = ColorFilterImageView.focusedFilter;
    }
    else
    {
      // A null filter removes any tint left from an earlier state.
      filter = null;
    }
    
    setColorFilter(filter);
  }
  
  public static final String TAG = ColorFilterImageView.class.getSimpleName();
  
  /**
   * Each filter is a 4x5 color matrix: each row scales the R, G, B and A inputs and adds the
   * offset in its last column.
   */
  protected static final ColorFilter focusedFilter = new ColorMatrixColorFilter(new float[]{
    1f, 0, 0, 0, 60, 
    0, .6f, 0, 0, 30, 
    0, 0, .3f, 0, 0, 
    0, 0, 0, 1.f, 0});
  
  protected static final ColorFilter pressedFilter = new ColorMatrixColorFilter(new float[]{
    1f, 0, 0, 0, 120, 
    0, .8f, 0, 0, 80, 
    0, 0, .3f, 0, 20, 
    0, 0, 0, 1.f, 0});
}
