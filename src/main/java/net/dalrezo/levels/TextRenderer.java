/*
 * Base for label renderers bound to a host SceneManager; every setter and draw is a no-op until
 * overridden, and getBuffer hands out one reused StringBuilder, emptied when clear is true.
 */
package net.dalrezo.levels;

public abstract class TextRenderer{
	protected SceneManager host;
	public TextRenderer(SceneManager host){
		this.host=host;
	}

	public void setStyle(int color,float size,int align,float w,float h){}
	public void setShadow(int color,float dx,float dy){}
	public void setText(String s){}
	public void setText(StringBuilder s){}
	protected StringBuilder buffer=null;
	public StringBuilder getBuffer(boolean clear){
		if(buffer==null)
			buffer=new StringBuilder();
		if(clear)
			buffer.setLength(0);
		return buffer;
	}
	public void clearText(){}
	public void draw(float x,float y,float fractionH,float fractionV){}
}
