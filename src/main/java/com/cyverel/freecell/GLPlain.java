package com.cyverel.freecell;

import android.opengl.GLES10;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * One textured quad cut from an atlas: the source rectangle (texels, top-left) is drawn at the
 * destination rectangle (canvas units, top-left) at depth z. The caller binds the texture.
 */
public class GLPlain {
	static final String LOG_TAG = "javamaze";
	private FloatBuffer vtxBuffer;
	private FloatBuffer texBuffer;
	private byte alpha;

	public GLPlain() {
		// Six vertices of three floats and six of two, at four bytes each. The buffers are direct
		// and in native order so that GL can read them.
		vtxBuffer = ByteBuffer.allocateDirect(18 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		texBuffer = ByteBuffer.allocateDirect(12 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	/**
	 * rotated marks a source image stored a quarter turn in the atlas, as the other texture tables
	 * of the game do.
	 */
	public void loadGLBuffer(float srcX, float srcY, float srcW, float srcH, float dstX, float dstY, float z,
			float dstW, float dstH, float textureSize, byte alpha, boolean rotated) {
		this.alpha = alpha;
		float[] vtx = {
				dstX, dstY, z,	dstX, dstY + dstH, z,	dstX + dstW, dstY + dstH, z,
				dstX, dstY, z,	dstX + dstW, dstY + dstH, z,	dstX + dstW, dstY, z };
		// Half a texel in from each edge, so that linear filtering keeps to the source rectangle.
		float u1 = (srcX + 0.5f) / textureSize, v1 = (srcY + 0.5f) / textureSize;
		float u2 = (srcX + srcW - 0.5f) / textureSize, v2 = (srcY + srcH - 0.5f) / textureSize;
		float[] tex = { u1, v1, u1, v2, u2, v2, u1, v1, u2, v2, u2, v1 };
		// For a rotated source the first corner keeps its inset values. The others run +u by srcH
		// and −v by srcW, with no inset, so width and height swap roles in the atlas.
		if (rotated) {
			tex[2] = (srcX + srcH) / textureSize;	tex[3] = srcY / textureSize;
			tex[4] = (srcX + srcH) / textureSize;	tex[5] = (srcY - srcW) / textureSize;
			tex[8] = (srcX + srcH) / textureSize;	tex[9] = (srcY - srcW) / textureSize;
			tex[10] = srcX / textureSize;			tex[11] = (srcY - srcW) / textureSize;
		}
		vtxBuffer.position(0);
		vtxBuffer.put(vtx);
		texBuffer.position(0);
		texBuffer.put(tex);
	}

	public void drawCore() {
		vtxBuffer.position(0);
		texBuffer.position(0);
		GLES10.glEnableClientState(GLES10.GL_VERTEX_ARRAY);
		GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
		// alpha is read unsigned, so 0xFF is 255 and opaque. The colour is reset afterwards so
		// later draws are not tinted.
		GLES10.glColor4f(1.0f, 1.0f, 1.0f, (alpha & 0xFF) / 255.0f);
		GLES10.glVertexPointer(3, GLES10.GL_FLOAT, 0, vtxBuffer);
		GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, texBuffer);
		GLES10.glDrawArrays(GLES10.GL_TRIANGLES, 0, 6);
		GLES10.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
	}

	/**
	 * Draws the quad untextured in one colour, given alpha first: (0xA0, 0, 0, 0) dims what lies
	 * under it.
	 */
	public void drawCoreWithColor(byte alpha, byte red, byte green, byte blue) {
		// Texturing and the texture-coordinate array are off for the fill and switched back on
		// afterwards, as drawCore expects. Blending is left on.
		vtxBuffer.position(0);
		GLES10.glDisable(GLES10.GL_TEXTURE_2D);
		GLES10.glEnable(GLES10.GL_BLEND);
		GLES10.glBlendFunc(GLES10.GL_SRC_ALPHA, GLES10.GL_ONE_MINUS_SRC_ALPHA);
		GLES10.glEnableClientState(GLES10.GL_VERTEX_ARRAY);
		GLES10.glDisableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
		GLES10.glColor4f((red & 0xFF) / 255.0f, (green & 0xFF) / 255.0f, (blue & 0xFF) / 255.0f, (alpha & 0xFF) / 255.0f);
		GLES10.glVertexPointer(3, GLES10.GL_FLOAT, 0, vtxBuffer);
		GLES10.glDrawArrays(GLES10.GL_TRIANGLES, 0, 6);
		GLES10.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
		GLES10.glEnable(GLES10.GL_TEXTURE_2D);
	}
}
