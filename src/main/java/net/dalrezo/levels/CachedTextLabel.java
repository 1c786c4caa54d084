/*
 * Renders a label by drawing its text once into a GL texture and then drawing that texture on each
 * frame, with an optional shadow pass first. Text changes and clearText release the texture, and
 * draw rebuilds it through ensureTexture only when no rendered texture is held or the texture
 * reports itself stale. While a texture is held, the label is registered as a view listener, and
 * invoke releases the texture when the view calls back.
 */
package net.dalrezo.levels;

import android.graphics.Paint;
import net.dalrezo.android.ui.Callback;
import net.dalrezo.android.ui.GlTexture;

/**
 * Text renderer that draws its text into a cached texture and redraws it only when
 * the text changes or the texture becomes stale.
 */
public class CachedTextLabel extends TextRenderer implements Callback{

	private CharSequence text=null;

	float textSize,width,height,shadowX,shadowY;
	int align;
	/**
	 * dirty is true whenever no rendered texture is held; releaseTexture acts only when it is
	 * false, so repeated releases do nothing.
	 */
	boolean dirty=true,hasShadow;
	private int color,shadowColor;

	private static final Paint.Align[] alignments={Paint.Align.LEFT,Paint.Align.CENTER,Paint.Align.RIGHT};
	private GlTexture texture;

	private GameContext getGame(){return host.getGame();}

	public CachedTextLabel(SceneManager scene){
		super(scene);
		this.texture=new GlTexture(getGame().getView().getRenderer());
		clearText();
	}

	@Override
	public void setStyle(int color,float size,int align,float width,float height){
		this.color=color;
		this.textSize=size;
		this.align=align;
		this.width=width;
		this.height=height;
	}
	@Override
	public void setShadow(int color,float dx,float dy){
		shadowColor=color;
		this.shadowX=dx;
		this.shadowY=dy;
		hasShadow=true;
	}
	@Override
	public void setText(String s){
		applyText(s);
	}
	@Override
	public void setText(StringBuilder sb){
		applyText(sb);
	}
	@Override
	public void clearText(){
		releaseTexture();
		text=null;
		hasShadow=false;
		shadowX=shadowY=0;
		// -1 as an ARGB int is opaque white; these defaults, with align 1 (center), hold until
		// setStyle runs again.
		shadowColor=color=-1;
		width=128;
		height=32;
		textSize=24;
		align=1;
	}
	@Override
	public void draw(float left,float top,float fractionH,float fractionV){
		ensureTexture();
		SceneManager host=this.host;

		if(text==null||texture.isReleased())
			return;
		// Y is flipped to a bottom-up origin: host height 480, top 100, height 32 and fractionV 0
		// give y=480-100-32=348.
		float x=left-width*fractionH,y=host.getHeight()-top-height*(1.0f-fractionV);
		if(hasShadow){
			float dx=width,dy=height;
			host.setColor(shadowColor);
			((GlSceneManager)host).bindTexture(this.texture);
			// The shadow is drawn before the text so the text covers it; shadowY is subtracted
			// because y grows upward here.
			texture.draw(x+shadowX,y-shadowY,dx,dy);
		}
		float dx=width,dy=height;
		host.setColor(color);
		((GlSceneManager)host).bindTexture(this.texture);
		texture.draw(x,y,dx,dy);
		host.finishDraw();

	}
	@Override
	public void invoke(){
		releaseTexture();
	}
	private void releaseTexture(){
		if(!dirty){
			getGame().getView().removeListener(this);
			texture.release();
			dirty=true;
		}
	}
	protected void applyText(CharSequence value){
		releaseTexture();

		if(value==null||value.length()==0)
			value=null;
		text=value;
	}
	protected void ensureTexture(){
		if((dirty||texture.isStale())&&(text!=null)){
			float scale=getGame().getApp().getContentsScale();
			// The texture size follows the content scale and the font is 0.9 of textSize; align
			// must be 0, 1 or 2 to index alignments.
			texture.drawText(text,(int)(width*scale),(int)(height*scale),
				alignments[align],textSize*0.9f*scale,true,scale);
			dirty=false;
			getGame().getView().addListener(this);
		}
	}
}
