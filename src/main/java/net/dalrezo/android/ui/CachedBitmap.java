/*
 * Plain holder that pairs a texture-ready bitmap with its pixel config, source size and padded
 * power-of-two texture size.
 */
package net.dalrezo.android.ui;

import android.graphics.Bitmap;

public class CachedBitmap
{
  Bitmap.Config config;
  Bitmap bitmap;
  int width, height;
  int textureWidth, textureHeight;
}
