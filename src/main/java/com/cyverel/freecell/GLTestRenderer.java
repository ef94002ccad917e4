/*
 * Shows one textured quad under a perspective projection, placed and turned from public fields
 * read anew every frame, and can mark the touched pixel with a red point. onSurfaceCreated uploads
 * the texture once, and onSurfaceChanged stores the surface size that both the perspective aspect
 * and the pixel projection for the mark depend on. onDrawFrame reloads each matrix from identity
 * before applying the fields, so a changed value takes effect on the next frame and nothing builds
 * up between frames.
 */
package com.cyverel.freecell;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES10;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GL test screen of Run: one textured quad placed by x, y, z, turned by ax, ay, az (turns of the
 * circle) and with its texture coordinates moved by uv_x, uv_y, uv_z. While touch is set, the
 * touched point (tchX, tchY in pixels) is marked.
 */
public class GLTestRenderer implements GLSurfaceView.Renderer {
	static final String LOG_TAG = "javamaze";
	public float x, y, z;
	public float uv_x, uv_y, uv_z;
	public float ax, ay, az;
	public boolean touch;
	public int tchX, tchY;

	private Context context;
	private int[] textures = new int[1];
	private int width, height;
	/**
	 * Two triangles that share the corners (-1, -1) and (1, 1), spanning 2 units each way at z 0.
	 */
	private FloatBuffer quad = buffer(new float[] { -1, -1, 0,  -1, 1, 0,  1, 1, 0,  -1, -1, 0,  1, 1, 0,  1, -1, 0 });
	/**
	 * v 0 goes to the top edge (y 1), so the first bitmap row is drawn at the top and the image
	 * stands upright.
	 */
	private FloatBuffer uv = buffer(new float[] { 0, 1,  0, 0,  1, 0,  0, 1,  1, 0,  1, 1 });
	/**
	 * One point of three floats; z stays 0, and x and y are written each frame before it is drawn.
	 */
	private FloatBuffer mark = buffer(new float[3]);

	public GLTestRenderer(Context context) {
		this.context = context;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.res_argb_main0);
		GLES10.glGenTextures(1, textures, 0);
		GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, textures[0]);
		GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MIN_FILTER, GLES10.GL_LINEAR);
		GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MAG_FILTER, GLES10.GL_LINEAR);
		GLUtils.texImage2D(GLES10.GL_TEXTURE_2D, 0, bitmap, 0);
		// The bitmap can be recycled here because texImage2D has already copied its pixels into
		// the texture.
		bitmap.recycle();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		width = w;
		height = h;
		GLES10.glViewport(0, 0, w, h);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		GLES10.glClear(GLES10.GL_COLOR_BUFFER_BIT | GLES10.GL_DEPTH_BUFFER_BIT);
		GLES10.glMatrixMode(GLES10.GL_PROJECTION);
		GLES10.glLoadIdentity();
		// The max keeps the aspect finite when the height is still 0.
		GLU.gluPerspective(gl, 45.0f, (float)width / Math.max(height, 1), 0.1f, 100.0f);

		GLES10.glMatrixMode(GLES10.GL_TEXTURE);
		GLES10.glLoadIdentity();
		// A shift in the texture matrix moves the sampled area, so uv_x 0.5 starts sampling half a
		// texture width further right.
		GLES10.glTranslatef(uv_x, uv_y, uv_z);

		GLES10.glMatrixMode(GLES10.GL_MODELVIEW);
		GLES10.glLoadIdentity();
		// The extra 6 units put the quad in front of the camera; with the 45 degree view the half
		// height at that distance is about 2.49, so the 1 unit half quad fills roughly 40% of the
		// height.
		GLES10.glTranslatef(x, y, z - 6.0f);
		// A value of 0.25 is a 90 degree turn; as each rotation multiplies onto the matrix, the
		// vertices are turned about z first, then y, then x.
		GLES10.glRotatef(ax * 360.0f, 1, 0, 0);
		GLES10.glRotatef(ay * 360.0f, 0, 1, 0);
		GLES10.glRotatef(az * 360.0f, 0, 0, 1);

		GLES10.glEnable(GLES10.GL_TEXTURE_2D);
		GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, textures[0]);
		GLES10.glEnableClientState(GLES10.GL_VERTEX_ARRAY);
		GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
		GLES10.glVertexPointer(3, GLES10.GL_FLOAT, 0, quad);
		GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, uv);
		GLES10.glDrawArrays(GLES10.GL_TRIANGLES, 0, 6);
		// The texture coordinates are switched off so the point draw below does not read uv, while
		// the vertex array stays on for the mark.
		GLES10.glDisableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
		GLES10.glDisable(GLES10.GL_TEXTURE_2D);

		if (touch) {
			// The mark is drawn in pixels, y down, as the touch was read.
			GLES10.glMatrixMode(GLES10.GL_PROJECTION);
			GLES10.glLoadIdentity();
			// Top and bottom are swapped so pixel (0, 0) is the top-left corner, as touch
			// coordinates are.
			GLES10.glOrthof(0, width, height, 0, -1, 1);
			GLES10.glMatrixMode(GLES10.GL_MODELVIEW);
			GLES10.glLoadIdentity();
			// Absolute puts leave the position at 0, where glVertexPointer starts reading.
			mark.put(0, tchX);
			mark.put(1, tchY);
			GLES10.glPointSize(20.0f);
			GLES10.glColor4f(1.0f, 0.0f, 0.0f, 1.0f);
			GLES10.glVertexPointer(3, GLES10.GL_FLOAT, 0, mark);
			GLES10.glDrawArrays(GLES10.GL_POINTS, 0, 1);
			GLES10.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		}
		GLES10.glDisableClientState(GLES10.GL_VERTEX_ARRAY);
	}

	private static FloatBuffer buffer(float[] values) {
		// A direct buffer in native byte order is what the GL pointer calls read from.
		FloatBuffer b = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		b.put(values);
		b.position(0);
		return b;
	}
}
