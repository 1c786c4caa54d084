/*
 * Canvas painter that keeps the current colour in a field and uses two Paints. imagePaint carries
 * the tint for bitmaps through its colour filter and alpha, and fillPaint is recoloured before
 * each rectangle. The canvas is fetched from GameContext on every draw call, so it must be set
 * before a frame is drawn.
 */
package net.dalrezo.levels;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

/**
 * Canvas painter. It draws on the canvas the view hands to GameContext.setCanvas for each frame.
 */
public class RenderView extends SceneManager{
	private Paint imagePaint=new Paint();
	private Paint fillPaint=new Paint();
	private int color=0xFFFFFFFF;

	public RenderView(GameContext game){
		super(game);
		// Bitmap filtering smooths images that are drawn scaled.
		imagePaint.setFilterBitmap(true);
	}
	public Canvas getCanvas(){
		return getGame().getCanvas();
	}
	@Override
	public void clear(int color){
		if(!enabled)
			return;
		getCanvas().drawColor(color);
	}
	@Override
	public void setColor(int argb){
		color=argb;
		// MULTIPLY with an opaque filter colour keeps each pixel's alpha; the paint's alpha fades.
		imagePaint.setColorFilter(new PorterDuffColorFilter(argb|0xFF000000,PorterDuff.Mode.MULTIPLY));
		// For example, 0x80FF0000 multiplies by opaque red and sets alpha 0x80, about half
		// opacity.
		imagePaint.setAlpha(argb>>>24);
	}
	@Override
	public void resetColor(){
		color=0xFFFFFFFF;
		imagePaint.setColorFilter(null);
		imagePaint.setAlpha(0xFF);
	}
	@Override
	public void fillRect(float x,float y,float w,float h){
		if(!enabled)
			return;
		fillPaint.setColor(color);
		getCanvas().drawRect(x,y,x+w,y+h,fillPaint);
	}
	@Override
	public void drawImage(int id,float x,float y,float ax,float ay,float sx,float sy){
		if(!enabled)
			return;
		Canvas c=getCanvas();
		Bitmap bmp=getGame().getView().getBitmap(id);
		// save and restore stop the translate and scale from carrying into later draws.
		c.save();
		c.translate(x,y);
		c.scale(sx,sy);
		// Offsetting by the anchor fraction puts point (ax,ay) at the translated origin, so the
		// scale acts around it.
		c.drawBitmap(bmp,-ax*bmp.getWidth(),-ay*bmp.getHeight(),imagePaint);
		c.restore();
	}
}
