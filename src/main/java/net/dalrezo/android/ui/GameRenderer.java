/*
 * OpenGL ES renderer that paces frames, keeps an orthographic projection and loads sprite textures
 * for the game panel. The GL thread calls onSurfaceCreated, onSurfaceChanged and onDrawFrame. Each
 * one stores the current GL10 in a field and clears it on exit, so GlTexture and other helpers can
 * use getGl only during those callbacks. onDrawFrame holds the renderer's monitor while it waits
 * for and runs the FrameTicker, and startTicker and stopTicker lock the same monitor. Each surface
 * creation bumps a generation counter that textures compare against to tell when their GL names
 * are stale.
 */
package net.dalrezo.android.ui;

import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import net.dalrezo.levels.GlSceneManager;

public final class GameRenderer implements GLSurfaceView.Renderer
{
  /**
   * Mirrors the current GL texture state, so setTexturesEnabled issues GL calls only on a change.
   */
  private boolean texturesEnabled = false; 
  /**
   * Set whenever the surface or scene size changes; the projection is rebuilt on the next drawn
   * frame.
   */
  private boolean needsProjection = true;

  /**
   * Counts surface creations; a texture created under an older value belongs to a lost GL context.
   */
  private int textureGeneration = 0;
  private int surfaceWidth, surfaceHeight;
  /**
   * Scene size from setLevelSize; when positive, it replaces the surface size in the projection.
   */
  private int fixedWidth, fixedHeight;
  
  /**
   * Non-null only while a renderer callback is running.
   */
  private GL10 gl;
  private FloatBuffer quadBuffer;
  private GlTexture[] textures;
  private GamePanel host;
  private FrameTicker frameScheduler;

  public GamePanel getHost()
  {
    return host;
  }

  public GL10 getGl()
  {
    return gl;
  }
  public FloatBuffer getQuadBuffer()
  {
    return this.quadBuffer;
  }
  
  /**
   * GL needs a direct buffer in native byte order; each float takes 4 bytes, so 32 floats allocate
   * 128 bytes.
   */
  public static FloatBuffer allocateFloatBuffer(int floatCount)
  {
    ByteBuffer bb = ByteBuffer.allocateDirect(floatCount * 4);
    bb.order(ByteOrder.nativeOrder());
    return bb.asFloatBuffer();
  }

  public GameRenderer(GamePanel host)
  {
    this.host = host;
    this.frameScheduler = new FrameTicker(host.getApp());
    // 32 floats is more than GlTexture.draw needs, which is 8 texture coordinates plus 8 vertex
    // coordinates.
    quadBuffer = GameRenderer.allocateFloatBuffer(8 * 4);
  }
  
  public synchronized void startTicker(SensorLifecycle listener, long periodNanos)
  {
    frameScheduler.start(listener, periodNanos);
  }
  
  public synchronized void stopTicker()
  {
    frameScheduler.stop();
  }

  public void setTexturesEnabled(boolean f)
  {
    GL10 gl = this.gl;

    if (this.texturesEnabled != f)
    {
      if (f)
      {
        // The texture coordinate array has to be switched together with GL_TEXTURE_2D, or draws
        // would read a disabled array.
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);          
      }
      else
      {
        gl.glDisable(GL10.GL_TEXTURE_2D);
        gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);          
      }
      this.texturesEnabled = f;
    }
  }
  
  public static final String TAG = GameRenderer.class.getSimpleName();
  
  public void onDrawFrame(GL10 gl)
  {
    GamePanel host = this.host;
    // While the panel is paused, the frame does nothing and the ticker is not advanced.
    if (host.isResumed())
    {
    try
    {
      synchronized (this)
      {
        this.gl = gl;
        FrameTicker frameScheduler = this.frameScheduler;
        
        if (frameScheduler.isRunning())
        {
          long remainingTime = frameScheduler.timeUntilNextTick();
          if (frameScheduler.isLogging())
          {
            frameScheduler.appendLog(" rw" + (remainingTime / 1000000f));
          }
          
          if (remainingTime > 0)
          {
            // Splits the nanosecond delay into milliseconds and leftover nanoseconds; 16,500,000
            // ns becomes wait(16, 500000). wait releases the monitor, so startTicker and
            // stopTicker can run during the delay.
            wait(remainingTime / 1000000, (int) (remainingTime % 1000000));
          }
        }

        if (needsProjection)
        {
          gl.glMatrixMode(GL10.GL_PROJECTION);
          gl.glLoadIdentity();
          // The origin is at the bottom left, and one unit equals one scene unit when a fixed size
          // is set, or one pixel otherwise.
          gl.glOrthof(0, (fixedWidth > 0) ? fixedWidth : surfaceWidth, 0, (fixedHeight > 0) ? fixedHeight : surfaceHeight, -1.0f, 1.0f);
          gl.glMatrixMode(GL10.GL_MODELVIEW);          
          gl.glLoadIdentity();
          needsProjection = false;
        }
        
        frameScheduler.tick();        
      }      
    }
    catch (InterruptedException e)
    {      
      e.printStackTrace();
    }
    // Also cleared after an interrupted wait, so helpers never reach a GL object outside the
    // callback.
    this.gl = null;
    }
  }

  public void setLevelSize(GamePanel host)
  {
    this.fixedWidth = host.getSceneWidth();
    this.fixedHeight = host.getSceneHeight();
    this.needsProjection = true;
  }
  
  public void onSurfaceChanged(GL10 gl, int width, int height)
  {
    getHost().getApp().logDebug(TAG, "onSurfaceChanged: " + width + "," + height);
    this.gl = gl;
    this.surfaceWidth = width;
    this.surfaceHeight = height; 
    this.needsProjection = true;
    
    // The viewport always covers the full surface, while the projection maps the logical scene
    // size onto it.
    gl.glViewport(0, 0, surfaceWidth, surfaceHeight);
    gl.glClearColor(0f, 0f, 0f, 1f);
    gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
    this.gl = null;
  }
  
  public void onSurfaceCreated(GL10 gl, EGLConfig config)
  {
    getHost().getApp().logDebug(GameRenderer.TAG, "onSurfaceCreated");
    // Bumped before any texture is made, so textures from the previous surface now report isStale.
    nextTextureGeneration();
    this.gl = gl;
    
    // config

    gl.glDisable(GL10.GL_DITHER);
    gl.glDisable(GL10.GL_MULTISAMPLE);
    gl.glDisable(GL10.GL_DEPTH_TEST);

    gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
    gl.glEnable(GL10.GL_BLEND);
    
    gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);
      
    gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
    
    // Forcing false makes the next call actually enable texturing on the new context.
    this.texturesEnabled = false;
    setTexturesEnabled(true);
    
    gl.glColor4f(1f, 1f, 1f, 1f);
    
    ((GlSceneManager) host.getApp().getLevelDatabase().getSceneManager()).onSurfaceCreated();

    final long timeStarted = System.currentTimeMillis();

    final int textureScaleIndex = this.host.getApp().getContentsScaleIndex();
    ResourceIndex[] res = this.host.getSpriteData();
    textures = new GlTexture[res.length];
    
    for (int k = 0, n = res.length; k < n; ++k)
    {
      ResourceIndex ri = res[k];
      // selectIndex picks which scaled variant of the sprite file fits the content scale; the
      // matching scale is passed on so the texture size is expressed in scene units.
      final int fileIndex = ri.selectIndex(textureScaleIndex);
      final int resId = ri.getIndex(fileIndex);

      GlTexture t = new GlTexture(this);
      t.loadBitmap(resId, GameSettings.scaleForIndex(fileIndex));
      
      if (ri.halfTexelCorrection)
      {
        t.setHalfTexelCorrection(true);
      }
      textures[k] = t;
    }

    host.getApp().logDebug(TAG, "Texture loading time: " + (System.currentTimeMillis() - timeStarted));
    
    this.gl = null;
  }

  int nextTextureGeneration()
  {
    return ++textureGeneration;
  }
  
  public GlTexture getTexture(int index)
  {
    // An out-of-range index returns null instead of throwing.
    return (index >= 0) && (index < textures.length) ? textures[index] : null;
  }

  public int getTextureGeneration()
  {
    return textureGeneration;
  }

}
