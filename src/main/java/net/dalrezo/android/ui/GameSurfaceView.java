/*
 * Plain SurfaceView that logs its surface lifecycle and tracks whether a surface currently exists.
 * It registers itself as its holder's callback, so surfaceCreated and surfaceDestroyed flip the
 * surfaceReady flag. onLayout asks GamePanel to refresh the view when the bounds change and the
 * fixed-size GL setting is on.
 */
package net.dalrezo.android.ui;

import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class GameSurfaceView extends SurfaceView implements SurfaceHolder.Callback
{
  private GamePanel host;
  private boolean surfaceReady = false;
  public GameSurfaceView(GamePanel host)
  {
    super(host.getContext());
    this.host = host;
    getHolder().addCallback(this);
  }
  public boolean isSurfaceReady()
  {
    return surfaceReady;
  }

  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
  {
    host.getApp().logDebug(TAG, "surfaceChanged " + format + "," + width + "," + height);
  }

  public void surfaceCreated(SurfaceHolder holder)
  {
    host.getApp().logDebug(TAG, "surfaceCreated");
    // The flag is written while holding the holder's lock, so a reader that locks the same holder
    // sees a consistent value.
    synchronized (holder)
    {
      this.surfaceReady = true;
    }
  }

  public void surfaceDestroyed(SurfaceHolder holder)
  {
    host.getApp().logDebug(TAG, "surfaceDestroyed");
    synchronized (holder)
    {
      this.surfaceReady = false;
    }
  }
    
  public static final String TAG = GameSurfaceView.class.getSimpleName();

  private int right, bottom, left, top;
  
  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b)
  {
    super.onLayout(changed, l, t, r, b);
    // The stored bounds start at zero, so the first layout with nonzero bounds always counts as a
    // change.
    if ((right != r)||(bottom != b)||(left != l)||(top != t))
    {
      if (host.getApp().isSurfaceViewFixedSizeGl())
      {
        GamePanel.refreshView(this);
      }

      right = r;
      bottom = b;
      left = l;
      top = t;
    }
  }

}
