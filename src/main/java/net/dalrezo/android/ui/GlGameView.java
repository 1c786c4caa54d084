/*
 * GLSurfaceView for the game that asks GamePanel to refresh it when its layout bounds change and
 * fixed-size GL surfaces are enabled.
 */
package net.dalrezo.android.ui;

import android.opengl.GLSurfaceView;

public class GlGameView extends GLSurfaceView
{
  private GamePanel host;
  public GlGameView(GamePanel host)
  {
    super(host.getContext());
    this.host = host;
  }
 
  private int right, bottom, left, top;

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b)
  {
    super.onLayout(changed, l, t, r, b);
    // Repeated layouts with the same bounds are ignored, so a refresh runs only on a real size or
    // position change.
    if ((right != r)||(bottom != b)||(left != l)||(top != t))
    {
      if (host.getApp().isSurfaceViewFixedSizeGl())
      {
        GamePanel.refreshView(GlGameView.this);
      }

      right = r;
      bottom = b;
      left = l;
      top = t;
    }
  }


}
