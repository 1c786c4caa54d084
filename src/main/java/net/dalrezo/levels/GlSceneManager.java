/*
 * Draws scenes with OpenGL ES 1.0 fixed-function calls on the renderer's GL context. Colour works
 * through the texture environment mode: setColor switches to MODULATE and sets glColor, while
 * resetColor returns to REPLACE with white. finishDraw resets the colour after text. fillRect
 * switches texturing off and draws a four-vertex triangle strip from the renderer's shared quad
 * buffer. drawImage passes a y-flipped rectangle to the texture.
 */
package net.dalrezo.levels;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import net.dalrezo.android.ui.GameRenderer;
import net.dalrezo.android.ui.GlTexture;

/**
 * GL painter over the view's GameRenderer. Its projection has y running up, so scene y becomes
 * getHeight()-y. Sprites are the renderer's textures.
 */
public class GlSceneManager extends SceneManager{

	public GlSceneManager(GameContext game){
		super(game);
	}
	private GameRenderer getRenderer(){
		return getGame().getView().getRenderer();
	}
	/**
	 * The renderer has just set up a new GL context: white, untinted.
	 */
	public void onSurfaceCreated(){
		resetColor();
	}
	/**
	 * Readies texturing for a GlTexture drawn next.
	 */
	public void bindTexture(GlTexture texture){
		getRenderer().setTexturesEnabled(true);
	}
	@Override
	public void clear(int color){
		if(!enabled)
			return;
		GL10 gl=getRenderer().getGl();
		// Channels are unpacked from the argb int. For example, 0xFF007090 clears to r 0, g
		// 112/255 ≈ 0.44, b 144/255 ≈ 0.56 and alpha 1, and >>> keeps the alpha shift unsigned.
		gl.glClearColor(((color>>16)&0xFF)/255f,((color>>8)&0xFF)/255f,(color&0xFF)/255f,(color>>>24)/255f);
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
	}
	@Override
	public void setColor(int argb){
		GL10 gl=getRenderer().getGl();
		// MODULATE lets the colour tint and fade the textures; the renderer's REPLACE ignores it.
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV,GL10.GL_TEXTURE_ENV_MODE,GL10.GL_MODULATE);
		gl.glColor4f(((argb>>16)&0xFF)/255f,((argb>>8)&0xFF)/255f,(argb&0xFF)/255f,(argb>>>24)/255f);
	}
	@Override
	public void resetColor(){
		GL10 gl=getRenderer().getGl();
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV,GL10.GL_TEXTURE_ENV_MODE,GL10.GL_REPLACE);
		gl.glColor4f(1f,1f,1f,1f);
	}
	/**
	 * Text renderers set their colour without resetting it.
	 */
	@Override
	public void finishDraw(){
		resetColor();
	}
	@Override
	public void fillRect(float x,float y,float w,float h){
		if(!enabled)
			return;
		GameRenderer renderer=getRenderer();
		GL10 gl=renderer.getGl();
		// Texturing off lets the vertex colour alone fill the rectangle.
		renderer.setTexturesEnabled(false);
		// Scene y is the top edge. With scene height 320, y 10 and h 20, the GL bottom edge is
		// 320-10-20 = 290.
		float bottom=getHeight()-y-h;
		FloatBuffer buffer=renderer.getQuadBuffer();
		// The buffer is shared with the renderer, so it is cleared, refilled and rewound on every
		// call.
		buffer.clear();
		// Vertices go bottom-left, bottom-right, top-left, top-right, so the strip's two triangles
		// cover the rectangle.
		buffer.put(x);
		buffer.put(bottom);
		buffer.put(x+w);
		buffer.put(bottom);
		buffer.put(x);
		buffer.put(bottom+h);
		buffer.put(x+w);
		buffer.put(bottom+h);
		buffer.position(0);
		gl.glVertexPointer(2,GL10.GL_FLOAT,0,buffer);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP,0,4);
	}
	@Override
	public void drawImage(int id,float x,float y,float ax,float ay,float sx,float sy){
		if(!enabled)
			return;
		GlTexture texture=getRenderer().getTexture(id);
		// For example, a 40x20 texture at scale 1, drawn at (100,50) with anchor (0.5,0.5) and
		// scene height 320, gets left 80, top 40 and GL bottom 320-40-20 = 260.
		float w=texture.getWidth()*sx,h=texture.getHeight()*sy;
		// The quad's top edge in scene units is y-ay*h; GL wants its bottom edge.
		texture.draw(x-ax*w,getHeight()-(y-ay*h)-h,w,h);
	}
}
