/*
 * Draws x, y and z axes as 500-unit lines from the origin, in red, green and blue, with OpenGL ES
 * 1.0. loadGLBuffer must run before draw, because draw reads buffer[0].
 */
package com.cyverel.freecell;

import android.content.Context;
import android.opengl.GLES10;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class GLAxis {
	static final String LOG_TAG = "javamaze";
	Context context;
	FloatBuffer buffer[];
	float[] vtx;
	int id;
	final float zero = 0.0f;
	final float half = zero+0.5f;
	final float one = zero+1.0f;
	final float length = 500.0f;
	
	public GLAxis(Context context) {
		vtx = new float[]{
				 zero,  zero,  zero,			length,  zero,  zero,
				 zero,  zero,  zero,		 	 zero, length,  zero,
				 zero,  zero,  zero,		 	 zero,  zero, length
		};
		buffer = new FloatBuffer[1];
		this.context = context;
	}

	public void loadGLBuffer(){
		buffer[0] = loadBuf(vtx);
	}
	/**
	 * Vertex pairs 0-1, 2-3 and 4-5 are the x, y and z lines. Color and line width are reset
	 * afterwards so later drawing is not tinted or thickened.
	 */
	public void draw() {
		GLES10.glDisable(GLES10.GL_TEXTURE_2D);
		GLES10.glLineWidth(10.0f);
		GLES10.glVertexPointer(3, GLES10.GL_FLOAT, 0, buffer[0]);
		GLES10.glColor4f(1.0f, 0.0f,0.0f,1.0f);
		GLES10.glDrawArrays(GLES10.GL_LINES, 0, 2);
		GLES10.glColor4f(0.0f, 1.0f,0.0f,1.0f);
		GLES10.glDrawArrays(GLES10.GL_LINES, 2, 2);
		GLES10.glColor4f(0.0f, 0.0f,1.0f,1.0f);
		GLES10.glDrawArrays(GLES10.GL_LINES, 4, 2);
		GLES10.glColor4f(1.0f, 1.0f,1.0f,1.0f);
		GLES10.glLineWidth(1.0f);
		GLES10.glEnable(GLES10.GL_TEXTURE_2D);
	}
	
	/** new a floatBuffer and put the fv[] buffer data on it */
	private FloatBuffer loadBuf(float fv[]) {
		ByteBuffer vbb;

		vbb = ByteBuffer.allocateDirect(fv.length*4);
		vbb.order(ByteOrder.nativeOrder());
		FloatBuffer buf = vbb.asFloatBuffer();
		buf.put(fv);
		// put moved the position to the end; rewinding lets GL read from the first vertex.
		buf.position(0);
		return buf;
	}
}
