/*
 * Builds and draws two textured, coloured quads near a given position: an indicator placed left or
 * right of it according to a hold status, and a spinner that turns further on every draw. update
 * writes both quads into the caller's buffers (layer[0] positions, layer[1] texture coordinates)
 * and into its own colour buffer, and stores the indicator centre. draw then points GL at those
 * buffers, so update must run first. setVertexBuffer and setTextureBuffer share the scratch arrays
 * vtx and tex and write one six-vertex quad at a given float offset.
 */
package com.cyverel.freecell;

import android.opengl.GLES10;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class PilingIndicator {
	static final String LOG_TAG = "javamaze";

	/**
	 * The SPINNER, MINUS and PLUS pairs are top-left corners of 100×100 texture regions. Each
	 * colour table holds 6 vertices × 4 bytes, enough for one quad.
	 */
	private static class Constants {
		private static final float WIDTH = 70.0f;
		private static final float HEIGHT = 70.0f;

		private static final float TEXTURE_WIDTH = 100.0f;
		private static final float TEXTURE_HEIGHT = 100.0f;

		private static final float DEPTH = -250.0f;

		private static final float[] SPINNER = { 1600.0f, 904.0f };
		private static final float[] MINUS = { 1600.0f, 1004.0f };
		private static final float[] PLUS = { 1600.0f, 1104.0f };

		private static final byte[] COLOR_MINUS = { -1,  0,  0, -1,
                                                    -1,  0,  0, -1,
                                                    -1,  0,  0, -1,
                                                    -1,  0,  0, -1,
                                                    -1,  0,  0, -1,
                                                    -1,  0,  0, -1 };

		private static final byte[] COLOR_PLUS = {  0, -1,  0, -1,
		                                            0, -1,  0, -1,
		                                            0, -1,  0, -1,
		                                            0, -1,  0, -1,
		                                            0, -1,  0, -1,
		                                            0, -1,  0, -1 };
	}

	/**
	 * Centre of the indicator from the last update; draw also translates the spinner to this
	 * point.
	 */
	private float dstX;
	private float dstY;

	private float[] vtx = new float[18];
	private float[] tex = new float[12];
	/**
	 * update writes two quads into each buffer, so they must hold at least 36 and 24 floats.
	 */
	private FloatBuffer[] layer = new FloatBuffer[2];

	private ByteBuffer color;

    private float angle;

	public PilingIndicator(FloatBuffer[] layer) {
		this.layer = layer;
        this.angle = 0;

        // 48 bytes, one 24-byte colour table per quad. Native order is needed because GL reads
        // this memory directly.
        color = ByteBuffer.allocateDirect(Constants.COLOR_MINUS.length*2);
        color.order(ByteOrder.nativeOrder());
	}

	/*
	 * update the PilingIndicator.
	 */
	public void update(Consts.Card.HoldStatus pile, float posX, float posY) {
		byte[] colorTemp;
		float u;
		float v;

		// Example: UNPILING at (500, 400) centres the indicator at (350, 300), so its 70×70 quad
		// spans x 315..385 and y 265..335. PILING would centre it at (650, 300), and any other
		// status gets the UNPILING layout.
		switch (pile) {
		case UNPILING:
		    // Left of the given position.
    		dstX = posX - 150.0f;
    		dstY = posY - 100.0f;
			u = Constants.MINUS[0];
			v = Constants.MINUS[1];
			colorTemp = Constants.COLOR_MINUS;
			break;

		case PILING:
		    // Right of the given position.
		    dstX = posX + 150.0f;
		    dstY = posY - 100.0f;
			u = Constants.PLUS[0];
			v = Constants.PLUS[1];
			colorTemp = Constants.COLOR_PLUS;
			break;

		default:
            // Left of the given position.
            dstX = posX - 150.0f;
            dstY = posY - 100.0f;
            u = Constants.MINUS[0];
            v = Constants.MINUS[1];
            colorTemp = Constants.COLOR_MINUS;
            break;
		}

        // Rewinding keeps the two 24-byte puts inside the 48-byte capacity on every update. The
        // spinner gets the same colours as the indicator.
        color.position(0);
		for (int i = 0; i < 2; i++) {
		    color.put(colorTemp);
		}

		setVertexBuffer(0, dstX, dstY, Constants.DEPTH,
				Constants.WIDTH / 2.0f, Constants.HEIGHT / 2.0f, layer[0]);
		setTextureBuffer(0, u, v,
				Constants.TEXTURE_WIDTH, Constants.TEXTURE_HEIGHT,
				2048.0f, false, layer[1]);

		u = Constants.SPINNER[0];
        v = Constants.SPINNER[1];

        // The spinner is centred on the origin at offsets 18 and 12, so the translate and rotate
        // in draw turn it about its own centre at (dstX, dstY).
        setVertexBuffer(18, 0, 0, Constants.DEPTH,
                Constants.WIDTH / 2.0f, Constants.HEIGHT / 2.0f, layer[0]);
        setTextureBuffer(12, u, v,
                Constants.TEXTURE_WIDTH, Constants.TEXTURE_HEIGHT,
                2048.0f, false, layer[1]);
	}

	public void draw_OLD(float animatePhase) {
		color.position(0);
		layer[0].position(0);
		layer[1].position(0);
		GLES10.glEnableClientState(GLES10.GL_COLOR_ARRAY);
		GLES10.glColorPointer(4, GLES10.GL_UNSIGNED_BYTE, 0, color);
		GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, layer[1]);
		GLES10.glVertexPointer(3, GLES10.GL_FLOAT, 0, layer[0]);
		GLES10.glDrawArrays(GLES10.GL_TRIANGLES, 0, 6);

		// Spinner
		GLES10.glLoadIdentity();
		GLES10.glTranslatef(dstX, dstY, 0.0f);
		angle = angle - 6.0f;
		GLES10.glRotatef(angle, 0.0f, 0.0f, 1.0f);

		color.position(24);
		layer[0].position(18);
		layer[1].position(12);
        GLES10.glColorPointer(4, GLES10.GL_UNSIGNED_BYTE, 0, color);
        GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, layer[1]);
        GLES10.glVertexPointer(3, GLES10.GL_FLOAT, 0, layer[0]);
        GLES10.glDrawArrays(GLES10.GL_TRIANGLES, 0, 6);

		GLES10.glDisableClientState(GLES10.GL_COLOR_ARRAY);

		GLES10.glLoadIdentity();
	}

	/**
	 * Only the colour array is enabled here, so the caller must already have enabled the vertex
	 * and texture-coordinate arrays and bound the texture. The indicator draws under the current
	 * modelview. The spinner draws under a fresh identity, translated and rotated 6 more degrees,
	 * and the modelview is left as identity.
	 */
	public void draw() {
        color.position(0);
        layer[0].position(0);
        layer[1].position(0);
        GLES10.glEnableClientState(GLES10.GL_COLOR_ARRAY);
        GLES10.glColorPointer(4, GLES10.GL_UNSIGNED_BYTE, 0, color);
        GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, layer[1]);
        GLES10.glVertexPointer(3, GLES10.GL_FLOAT, 0, layer[0]);
        GLES10.glDrawArrays(GLES10.GL_TRIANGLES, 0, 6);

        // Spinner
        GLES10.glLoadIdentity();
        GLES10.glTranslatef(dstX, dstY, 0.0f);
        angle = angle - 6.0f;
        GLES10.glRotatef(angle, 0.0f, 0.0f, 1.0f);

        // Byte 24 and float offsets 18 and 12 select the second quad written by update.
        color.position(24);
        layer[0].position(18);
        layer[1].position(12);
        GLES10.glColorPointer(4, GLES10.GL_UNSIGNED_BYTE, 0, color);
        GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, layer[1]);
        GLES10.glVertexPointer(3, GLES10.GL_FLOAT, 0, layer[0]);
        GLES10.glDrawArrays(GLES10.GL_TRIANGLES, 0, 6);

        GLES10.glDisableClientState(GLES10.GL_COLOR_ARRAY);

        GLES10.glLoadIdentity();
    }

	/*
	 * set texture coordinates for PilingIndicator.
	 */
	protected void setTextureBuffer(int bufferIdx, float localX, float localY,
			float width, float height, float textureSize,
			boolean isFlipHorizontal, FloatBuffer buffer) {
		// Each edge is inset half a texel so sampling stays inside the region. Example: MINUS
		// (1600, 1004), 100 wide in 2048 gives u from 1600.5/2048 ≈ 0.7815 to 1699.5/2048 ≈
		// 0.8298. Vertex order matches setVertexBuffer.
		tex[0] = (localX + 0.5f) / textureSize;
		tex[1] = (localY + 0.5f) / textureSize;

		tex[2] = (localX + 0.5f) / textureSize;
		tex[3] = (localY + height - 0.5f) / textureSize;

		tex[4] = (localX + width - 0.5f) / textureSize;
		tex[5] = (localY + height - 0.5f) / textureSize;

		tex[6] = (localX + 0.5f) / textureSize;
		tex[7] = (localY + 0.5f) / textureSize;

		tex[8] = (localX + width - 0.5f) / textureSize;
		tex[9] = (localY + height - 0.5f) / textureSize;

		tex[10] = (localX + width - 0.5f) / textureSize;
		tex[11] = (localY + 0.5f) / textureSize;

		// Every call in this file passes false for isFlipHorizontal.
		if (isFlipHorizontal) {
		    tex[2] = (localX + height) / textureSize;
            tex[3] = localY / textureSize;

            tex[4] = (localX + height) / textureSize;
            tex[5] = (localY - width) / textureSize;

            tex[8] = (localX + height) / textureSize;
            tex[9] = (localY - width) / textureSize;

            tex[10] = localX / textureSize;
            tex[11] = (localY - width) / textureSize;
		}

		// bufferIdx counts floats; 12 are written from there.
		buffer.position(bufferIdx);
		buffer.put(tex);
	}

	protected void setVertexBuffer(int bufferIdx, float centerX, float centerY,
			float depth, float halfWidth, float halfHeight,
			FloatBuffer buffer) {
		// Triangles (0, 1, 2) and (3, 4, 5) share the corners (−,−) and (+,+) and together cover
		// centre ± half size at one depth.
		vtx[0] = centerX - halfWidth;
		vtx[1] = centerY - halfHeight;
		vtx[2] = depth;

		vtx[3] = centerX - halfWidth;
		vtx[4] = centerY + halfHeight;
		vtx[5] = depth;

		vtx[6] = centerX + halfWidth;
		vtx[7] = centerY + halfHeight;
		vtx[8] = depth;

		vtx[9] = centerX - halfWidth;
		vtx[10] = centerY - halfHeight;
		vtx[11] = depth;

		vtx[12] = centerX + halfWidth;
		vtx[13] = centerY + halfHeight;
		vtx[14] = depth;

		vtx[15] = centerX + halfWidth;
		vtx[16] = centerY - halfHeight;
		vtx[17] = depth;

		buffer.position(bufferIdx);
		buffer.put(vtx);
	}
}
