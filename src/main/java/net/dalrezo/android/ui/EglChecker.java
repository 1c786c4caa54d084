/*
 * Checks whether the default EGL display offers a hardware-accelerated configuration with at least
 * 5 red, 6 green and 5 blue bits. It initializes the display, lists up to 256 configs and returns
 * true at the first match.
 */
package net.dalrezo.android.ui;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class EglChecker
{
  
  public static boolean hasRgb565Config()
  {
    EGL10 egl = (EGL10)EGLContext.getEGL();
    EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

    // If initialization fails, no configs can be queried, and the answer is false.
    if (!egl.eglInitialize(display, new int[2]))
    {
      return false;
    }

    // Only the first 256 configs are examined; count receives how many were actually filled in.
    EGLConfig[] configs = new EGLConfig[256];
    int[] count = new int[1];

    if (!egl.eglGetConfigs(display, configs, configs.length, count))
    {
      return false;
    }

    int configCount = count[0];

    for (int i = 0; i < configCount; i++)
    {
      EGLConfig config = configs[i];
      // A config whose attribute query fails is skipped rather than treated as a match.
      int[] value = new int[1];

      // skip slow (non-accelerated) configs.
      if (!egl.eglGetConfigAttrib(display, config, EGL10.EGL_CONFIG_CAVEAT, value))
      {
        continue;
      }

      if (value[0] == EGL10.EGL_SLOW_CONFIG)
      {
        continue;
      }


      if (!egl.eglGetConfigAttrib(display, config, EGL10.EGL_RED_SIZE, value))
      {
        continue;
      }

      int red = value[0];

      // The 5/6/5 minimums mean any deeper format, such as 8/8/8, also passes.
      if (red < 5)
      {
        continue;
      }

      if (!egl.eglGetConfigAttrib(display, config, EGL10.EGL_GREEN_SIZE, value))
      {
        continue;
      }

      int green = value[0];

      if (green < 6)
      {
        continue;
      }

      if (!egl.eglGetConfigAttrib(display, config, EGL10.EGL_BLUE_SIZE, value))
      {
        continue;
      }

      int blue = value[0];

      if (blue < 5)
      {
        continue;
      }

      return true;
    }

    return false;
  }
}
