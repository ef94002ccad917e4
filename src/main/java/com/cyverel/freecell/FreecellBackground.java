package com.cyverel.freecell;

import android.opengl.GLES10;

import java.nio.FloatBuffer;

/**
 * The table under the cards: one quad over the whole canvas, cut from the 2048 card atlas
 * (portrait at (0, 904), landscape at (576, 904)). The renderer binds the atlas before draw().
 */
public class FreecellBackground {
	static final String LOG_TAG = "javamaze";
	private static final float TEXTURE_SIZE = 2048f;
	private static final float TEXTURE_X[] = { 0, 576 };
	private static final float TEXTURE_Y[] = { 904, 904 };

	private FloatBuffer[] layer;	// 0: VERTEX, 1: TEXTURE
	private float[] vtx = new float[18];
	private float[] tex = new float[12];

	public FreecellBackground(FloatBuffer[] layer) {
		this.layer = layer;
	}

	/**
	 * The quad takes the marginal height below the design height too, so the table fills a taller
	 * screen.
	 */
	public void update(int screenMode, int marginalHeight) {
		float halfW = (screenMode == 0) ? Consts.Background.PORTRAIT_WIDTH_HALF : Consts.Background.LANDSCAPE_WIDTH_HALF;
		// The margin is split between the two halves. E.g. a margin of 100 adds 50 to halfH and
		// 100 to the quad height.
		float halfH = ((screenMode == 0) ? Consts.Background.PORTRAIT_HEIGHT_HALF : Consts.Background.LANDSCAPE_HEIGHT_HALF) + marginalHeight / 2.0f;
		float z = Consts.Background.Z;

		// Two triangles, (0,0)-(0,h)-(w,h) and (0,0)-(w,h)-(w,0), in the same corner order as tex
		// below.
		vtx[0] = 0;				vtx[1] = 0;				vtx[2] = z;
		vtx[3] = 0;				vtx[4] = halfH * 2;		vtx[5] = z;
		vtx[6] = halfW * 2;		vtx[7] = halfH * 2;		vtx[8] = z;
		vtx[9] = 0;				vtx[10] = 0;			vtx[11] = z;
		vtx[12] = halfW * 2;	vtx[13] = halfH * 2;	vtx[14] = z;
		vtx[15] = halfW * 2;	vtx[16] = 0;			vtx[17] = z;
		layer[0].position(0);
		layer[0].put(vtx);

		// The half-texel inset keeps linear filtering from sampling the atlas images beside the
		// table. E.g. portrait u1 = 0.5 / 2048.
		float u1 = (TEXTURE_X[screenMode] + 0.5f) / TEXTURE_SIZE;
		float v1 = (TEXTURE_Y[screenMode] + 0.5f) / TEXTURE_SIZE;
		float u2 = (TEXTURE_X[screenMode] + Consts.Background.TEXTURE_WIDTH[screenMode] - 0.5f) / TEXTURE_SIZE;
		float v2 = (TEXTURE_Y[screenMode] + Consts.Background.TEXTURE_HEIGHT[screenMode] - 0.5f) / TEXTURE_SIZE;
		tex[0] = u1;	tex[1] = v1;
		tex[2] = u1;	tex[3] = v2;
		tex[4] = u2;	tex[5] = v2;
		tex[6] = u1;	tex[7] = v1;
		tex[8] = u2;	tex[9] = v2;
		tex[10] = u2;	tex[11] = v1;
		layer[1].position(0);
		layer[1].put(tex);
	}

	public void draw() {
		layer[0].position(0);
		layer[1].position(0);
		GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, layer[1]);
		GLES10.glVertexPointer(3, GLES10.GL_FLOAT, 0, layer[0]);
		GLES10.glDrawArrays(GLES10.GL_TRIANGLES, 0, 6);
	}
}
