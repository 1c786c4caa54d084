/*
 * One OpenGL texture, built either from a bitmap resource or from rendered text, that draws as a
 * quad. loadBitmap and drawText both release the old texture, pad the image to power-of-two size,
 * upload it with createTexture and record sizes with setTextureInfo. draw then fills the
 * renderer's shared quad buffer and issues a triangle strip. Every GL call goes through
 * renderer.getGl, so these methods work only inside a renderer callback. Each texture records the
 * renderer generation it was created in, and release skips deletion once that generation is gone.
 */
package net.dalrezo.android.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLUtils;
import android.util.DisplayMetrics;

import java.lang.reflect.Method;
import java.nio.FloatBuffer;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class GlTexture
{
  public static final String TAG = GlTexture.class.getSimpleName();
  
  /**
   * Zero means no GL texture is held; release and isReleased rely on this.
   */
  private int textureId = 0;
  /**
   * Inset applied to texture coordinates so edge texels are not blended with their neighbors; zero
   * unless enabled.
   */
  private float halfTexelX = 0, halfTexelY = 0;

  private GameRenderer renderer;

  public GlTexture(GameRenderer renderer)
  {
    this.renderer = renderer;
  }
  /**
   * Logical size in scene units, equal to the source pixel size divided by scale.
   */
  private float width, height;
  /**
   * Padded power-of-two size of the uploaded bitmap.
   */
  private int bitmapWidth, bitmapHeight;
  /**
   * Fraction of the padded texture that holds the real image, used as the far texture coordinate.
   */
  private float texScaleX, texScaleY;
  private float scale;
  private Bitmap.Config config;

  public float getWidth()
  {
    return width;
  }
  
  public float getHeight()
  {
    return height;
  }
  
  public Bitmap.Config getConfig()
  {
    return config;
  }
  
  private static Method setDensityMethod = null; 

  /**
   * setDensity is looked up by reflection, and stays null when the runtime Bitmap class lacks it,
   * so applyDensity then does nothing.
   */
  static
  {
    try
    {
      setDensityMethod = Bitmap.class.getMethod("setDensity", Integer.TYPE);
    }
    catch (Exception e)
    {
      setDensityMethod = null;
    }
  }
  
  public void applyDensity(Bitmap bitmap)
  {
    if (setDensityMethod != null)
    {
      try
      {
        // Setting the default density keeps canvas drawing from rescaling the bitmap by screen
        // density.
        setDensityMethod.invoke(bitmap, Integer.valueOf(DisplayMetrics.DENSITY_DEFAULT));
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }
  
  /**
   * Loads a resource bitmap into a new texture, optionally reusing a padded copy from the app's
   * bitmap cache keyed by resource id. Without the cache, the padded bitmap is recycled right
   * after upload.
   */
  public void loadBitmap(int bmpId, float scale) 
  {
    release();

    GameSettings settings = renderer.getHost().getApp();
     Map<Integer, CachedBitmap> cache = settings.getBitmapCache();
  
  final Integer key = bmpId;
  
  CachedBitmap bi = null;
  
  final boolean useCache = settings.isUseBitmapCacheForTexture();
  if (useCache)
  {
    bi = cache.get(key);
  }
  
  if (bi == null)
  {
    settings.logDebug(TAG, "loading bmp " + bmpId);
    
    bi = new CachedBitmap();
    
    Bitmap textureBitmap, source = renderer.getHost().loadBitmap(bmpId);
    
    Bitmap.Config config = source.getConfig();
    // A missing config and ARGB_4444 are both promoted to ARGB_8888, which forces a copy below.
    if ((config == null)||(config == Bitmap.Config.ARGB_4444))
    {
      config = Bitmap.Config.ARGB_8888;
    }
    
    int textureWidth = nextPowerOfTwo(source.getWidth());
    int textureHeight = nextPowerOfTwo(source.getHeight()); 
    
    // A copy is made when the config or either dimension has to change; a 100x64 source becomes a
    // 128x64 copy, while a 128x64 ARGB_8888 source is used as is.
    boolean copy = (config != source.getConfig())||(textureWidth != source.getWidth())||(textureHeight != source.getHeight());
    
    applyDensity(source);
    
    if (copy)
    {
      textureBitmap = Bitmap.createBitmap(textureWidth, textureHeight, config);
      applyDensity(textureBitmap);      
      Canvas canvas = new Canvas(textureBitmap);
      // The padding area has to be transparent, because only the top-left region is drawn over.
      textureBitmap.eraseColor(Color.TRANSPARENT);
      canvas.drawBitmap(source, 0, 0, null);
      source.recycle();
    }
    else
    {
      textureBitmap = source;
    }
    bi.bitmap = textureBitmap;
    bi.config = config;
    bi.textureWidth = textureWidth;
    bi.textureHeight = textureHeight;
    bi.width = source.getWidth();
    bi.height = source.getHeight();
  }
  
    // Needs a live GL context, so loadBitmap has to run inside a renderer callback.
    this.createTexture();
    
    GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bi.bitmap, 0);
    
    setTextureInfo(bi.config, bi.textureWidth, bi.textureHeight, bi.width, bi.height, scale);
      
    // A cached bitmap must stay alive for later reuse, so it is recycled only when caching is off.
    if (useCache)
    {
      cache.put(key, bi);
    }
    else
    {
      bi.bitmap.recycle();
    }
  }

  private Paint paint = null;

  /**
   * Renders white, anti-aliased text into an ALPHA_8 bitmap of the next power-of-two size and
   * uploads it as a texture. Lines split on newline characters. A cached bitmap from the host is
   * reused and not recycled.
   */
  public void drawText(CharSequence text, int width, int height, Paint.Align align, float textSize, boolean useCachedBitmap, float scale) 
  {
    release();

    final Bitmap.Config config = Bitmap.Config.ALPHA_8;
    final int textureWidth = nextPowerOfTwo(width);
    final int textureHeight = nextPowerOfTwo(height);

    final Bitmap bmp; 
    
    if (useCachedBitmap)
    {
      bmp = renderer.getHost().getCachedBitmap(textureWidth, textureHeight, config);
    }
    else
    {
      bmp = Bitmap.createBitmap(textureWidth, textureHeight, config);
    }
    try
    {
      applyDensity(bmp);
      bmp.eraseColor(Color.TRANSPARENT);
      
      Canvas canvas = new Canvas(bmp);
     
      Paint p = paint;
      if (p == null)
      {
        paint = p = new Paint();
        p.setAntiAlias(true);
        p.setColor(Color.WHITE);
      }

      p.setTextSize(textSize);
      
      p.setTextAlign(align);
      
      // Starts the first baseline at minus the font's top metric, so the tallest glyphs touch the
      // top edge.
      float y = -p.getFontMetrics().top;
      
      int lineStart = 0;

      // Lines advance by the text size, not the font's full line spacing.
      float lineHeight = paint.getTextSize();

      int count = text.length();

      for (int k = 0; k < count; ++k)
      {
        char ch = text.charAt(k);
        
        if (ch == '\n')
        {
          drawTextLine(text, lineStart, k, width, align, canvas, p, y);
          lineStart = k + 1;
          y += lineHeight;
        }
      }
      
      // Draws the text after the last newline, or the whole text when there is none.
      drawTextLine(text, lineStart, count, width, align, canvas, p, y);
      
      createTexture();
      GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bmp, 0);
      setTextureInfo(config, textureWidth, textureHeight, width, height, scale);
    }
    finally
    {
      if (!useCachedBitmap)
      {
        bmp.recycle();
      }
    }
  }

  private void drawTextLine(CharSequence text, int start, int end, int width, Paint.Align align, Canvas canvas, Paint p, float y)
  {
    switch (align)
    {
      case LEFT:
        canvas.drawText(text, start, end, 0, y, p);
        break;
        
      case RIGHT:
        canvas.drawText(text, start, end, width, y, p);
        break;
        
      case CENTER:
        // Centered text is anchored at width / 2 in integer pixels.
        canvas.drawText(text, start, end, width / 2, y, p);
        break;
    }
    
  }
  
  /**
   * Returns the smallest power of two that is at least x: 100 gives 128, and 64 stays 64. For 0,
   * (x - 1) & x is 0, so 0 is returned unchanged.
   */
  private int nextPowerOfTwo(int x)
  {
    if ((x == 1)||((x - 1) & x) != 0)
    {
      for (int k = 1; ; k *= 2)
      { 
        if (k >= x)
        {
          x = k;
          break;
        }
      }
    }
    return x;
  }
  
  /**
   * Reused single-element array for glGenTextures and glDeleteTextures.
   */
  int[] idHolder = new int[1]; 

  /**
   * Renderer generation at creation; -1 until createTexture runs.
   */
  int generation = -1;
  
  private void createTexture()
  {
    final GL10 gl = renderer.getGl();
    
    final int[] idHolder = this.idHolder;
    gl.glGenTextures(1, idHolder, 0);
    this.textureId = idHolder[0];
    this.generation = renderer.getTextureGeneration();
    
    gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
    // Linear filtering with clamping to the edge keeps samples near the border from wrapping to
    // the opposite side.
    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
    
    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL11.GL_CLAMP_TO_EDGE);
    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL11.GL_CLAMP_TO_EDGE);
  }
  
  private void setTextureInfo(Bitmap.Config config, int textureWidth, int textureHeight, float width, float height, float scale)
  {
    this.config = config;
    this.bitmapWidth = textureWidth;
    this.bitmapHeight = textureHeight;
    // For a 200-pixel source at scale 2 padded to 256, width becomes 100 and texScaleX becomes
    // 200/256.
    this.width = width / scale;
    this.height = height / scale;

    texScaleX = width / textureWidth;
    texScaleY = height / textureHeight;
    
    this.scale = scale;
  }
  
  public void release()
  {
    if (textureId != 0)
    {
      GL10 gl = renderer.getGl();
      
      // A stale texture's name belongs to a destroyed context, so it is only forgotten, not
      // deleted.
      if ((gl != null)&&(!this.isStale()))
      {
        this.idHolder[0] = this.textureId;
        gl.glDeleteTextures(1, this.idHolder, 0);
      }
      
      this.textureId = 0;
    }
  }

  /**
   * Writes 8 texture coordinates and then 8 vertex coordinates into the renderer's shared buffer,
   * so one call must finish before the next starts. Each of the two pointers is then aimed at its
   * own half.
   */
  public void draw(float x, float y, float w, float h)
  {
    FloatBuffer buffer = renderer.getQuadBuffer();
    buffer.clear();

    int texPosition = buffer.position();
    
    float u1 = this.halfTexelX;
    float v1 = this.halfTexelY;    

    buffer.put(u1);
    // The bottom vertices get the larger v, because the bitmap's first row is its top while the
    // projection puts y = 0 at the bottom.
    buffer.put(texScaleY - v1);
    buffer.put(texScaleX - u1);
    buffer.put(texScaleY - v1);
    buffer.put(u1);
    buffer.put(v1);
    buffer.put(texScaleX - u1);
    buffer.put(v1);
    
    int vertexPosition = buffer.position();
    
    // Vertex order is bottom-left, bottom-right, top-left, top-right, which is the order
    // GL_TRIANGLE_STRIP needs for two triangles.
    buffer.put(x);
    buffer.put(y);
    buffer.put(x + w);
    buffer.put(y);
    buffer.put(x);
    buffer.put(y + h);
    buffer.put(x + w);
    buffer.put(y + h);

    drawQuad(buffer, texPosition, vertexPosition);
  }

  private void drawQuad(FloatBuffer quadBuffer, int texPosition, int vertexPosition) 
  {
    renderer.setTexturesEnabled(true);
    
    GL10 gl = renderer.getGl();
    
    gl.glBindTexture(GL10.GL_TEXTURE_2D, this.textureId);
    
    quadBuffer.position(vertexPosition);
    gl.glVertexPointer(2, GL10.GL_FLOAT, 0, quadBuffer);
    quadBuffer.position(texPosition);
    gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, quadBuffer);

    gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
  }

  public boolean isStale()
  {
    return generation != renderer.getTextureGeneration();
  }

  public boolean isReleased()
  {
    return textureId == 0;
  }
  
  public void setHalfTexelCorrection(boolean f)
  {
    // Needs the padded size, so it only takes effect after a load; for a 256-wide texture the
    // inset is 1/512.
    if (f && (bitmapWidth > 0) && (bitmapHeight > 0))
    {
      halfTexelX = 1f / (bitmapWidth * 2);
      halfTexelY = 1f / (bitmapHeight * 2);
    }
    else
    {
      halfTexelX = 0;
      halfTexelY = 0;
    }
  }
}
