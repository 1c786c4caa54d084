/*
 * Draws text straight onto the host view's Canvas with Android Paint objects, one for the text and
 * an optional one for a shadow offset by shadowX and shadowY. applyText records whether the text
 * holds newlines. If it does, draw splits it into lines spaced by the paint's text size; otherwise
 * the whole text is drawn as one line.
 */
package net.dalrezo.levels;

import android.graphics.Canvas;
import android.graphics.Paint;

public class TextLabel extends TextRenderer{

	private Paint paint=new Paint();
	private boolean hasShadow=false;
	private Paint shadowPaint=null;
	private CharSequence text;
	private float shadowX,shadowY,offsetX,offsetY,textSize,width,height;
	private int align;
	private boolean multiline=false;
	private static final Paint.Align[] alignments={Paint.Align.LEFT,Paint.Align.CENTER,Paint.Align.RIGHT};

	public TextLabel(SceneManager scene){
		super(scene);
	}
	@Override
	public void setStyle(int color,float size,int align,float width,float height){
		Paint paint=this.paint;
		paint.setAntiAlias(true);
		paint.setColor(color);
		paint.setTextSize(size*0.9f);
		paint.setTextAlign(alignments[align]);
		this.textSize=size;
		this.align=align;
		this.width=width;
		this.height=height;
		// -top is the distance from the top of the glyphs to the baseline, so the y passed to draw
		// marks the top of the text rather than its baseline.
		offsetY=-this.paint.getFontMetrics().top;
		// Shifts x to match the alignment within the width: width 100 gives 0 for left, 50 for
		// center, 100 for right.
		offsetX=this.width*this.align/2.0f;
	}
	@Override
	public void setShadow(int color,float dx,float dy){
		hasShadow=true;
		if(shadowPaint==null)
			shadowPaint=new Paint();
		shadowPaint.setAntiAlias(true);
		shadowPaint.setColor(color);
		// Size and alignment come from the last setStyle call, so setShadow must follow setStyle
		// for the shadow to match the text.
		shadowPaint.setTextSize(this.textSize*0.9f);
		shadowPaint.setTextAlign(alignments[this.align]);
		this.shadowX=dx;
		this.shadowY=dy;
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
		applyText(null);
	}
	private void drawLine(Canvas c,float x,float y,int start,int end){
		if(hasShadow)
			c.drawText(text,start,end,x+shadowX,y+shadowY,shadowPaint);
		c.drawText(text,start,end,x,y,paint);
	}
	@Override
	public void draw(float x,float y,float fractionH,float fractionV){
		if(text==null)
			return;
		Canvas c=((RenderView)host).getCanvas();

		// The third and fourth arguments scale width and height as a shift left and up, e.g. 0.5
		// centres on the point.
		x+=offsetX-width*fractionH;
		y+=offsetY-height*fractionV;

		int last=0,i,n=text.length();
		if(multiline){
			// Lines step by the paint size, which is 0.9 of the style size: size 20 gives 18 per
			// line.
			float step=paint.getTextSize();
			for(i=0;i<n;i++){
				if(text.charAt(i)=='\n'){
					drawLine(c,x,y,last,i);
					y+=step;
					last=i+1;
				}
			}
		}
		drawLine(c,x,y,last,n);
	}
	protected void applyText(CharSequence value){
		text=value;
		multiline=false;
		if(value!=null){
			// Non-String values such as a StringBuilder are scanned char by char for a newline.
			if(!(value instanceof String)){
				int i,n=value.length();
				for(i=0;i<n;i++){
					if(value.charAt(i)=='\n'){
						multiline=true;
						break;
					}
				}
			}
			else
				multiline=((String)value).indexOf('\n')>=0;
		}
	}
}
