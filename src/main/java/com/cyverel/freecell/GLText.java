/*
 * load measures every character with Paint, sizes one cell to the widest character plus padding,
 * picks a square texture big enough for all cells, draws each character into its cell of an
 * alpha-only bitmap and uploads it, with a TextureRegion per cell. draw turns each character into
 * two triangles through addChar, which collects them in arrays of up to CHAR_BATCH characters and
 * flushes a full batch at once; end flushes the remainder. begin must come first, since it binds
 * the glyph texture and resets the batch count, and load needs a current GL context because it
 * creates the texture.
 */
package com.cyverel.freecell;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.opengl.GLES10;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws text with OpenGL ES 1.0: load() renders the printable ASCII characters of a font from the
 * assets into one glyph texture, and draw() lays one textured quad per character, in canvas
 * coordinates with y growing downward. Calls go between begin() and end().
 */
public class GLText {
	static final String LOG_TAG = "javamaze";
	private static final char CHAR_START = 32;
	private static final char CHAR_END = 126;
	/**
	 * 95 printable characters from space to '~', plus the extra entry, gives 96.
	 */
	private static final int CHAR_CNT = CHAR_END - CHAR_START + 2;	// the last one stands for unknown characters
	/**
	 * A batch of 32 characters is 192 vertices per draw call.
	 */
	private static final int CHAR_BATCH = 32;

	private AssetManager assets;
	private int[] textures = new int[1];
	private TextureRegion[] regions = new TextureRegion[CHAR_CNT];
	private float[] charWidths = new float[CHAR_CNT];
	private float cellWidth;
	private float cellHeight;

	/**
	 * Per character, 6 vertices of x, y, z, and below 6 pairs of u, v.
	 */
	private float[] vtx = new float[CHAR_BATCH * 6 * 3];
	private float[] tex = new float[CHAR_BATCH * 6 * 2];
	private FloatBuffer vtxBuffer;
	private FloatBuffer texBuffer;
	private int charsInBatch;

	public GLText(AssetManager assets) {
		this.assets = assets;
		vtxBuffer = ByteBuffer.allocateDirect(vtx.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		texBuffer = ByteBuffer.allocateDirect(tex.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	}

	public boolean load(String file, int size, int padX, int padY) {
		Typeface tf = Typeface.createFromAsset(assets, file);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(size);
		paint.setColor(0xffffffff);
		paint.setTypeface(tf);

		Paint.FontMetrics fm = paint.getFontMetrics();
		float fontHeight = (float)Math.ceil(Math.abs(fm.bottom) + Math.abs(fm.top));
		float fontDescent = (float)Math.ceil(Math.abs(fm.descent));

		char[] s = new char[1];
		float[] w = new float[1];
		float charWidthMax = 0;
		// draw steps x by these widths, and the widest one decides the cell width.
		for (int i = 0; i < CHAR_CNT; i++) {
			s[0] = (i < CHAR_CNT - 1) ? (char)(CHAR_START + i) : ' ';
			paint.getTextWidths(s, 0, 1, w);
			charWidths[i] = w[0];
			charWidthMax = Math.max(charWidthMax, w[0]);
		}
		// For example a widest character of 20.4 and padX 2 gives a cell 24 wide; the floor of 1
		// keeps the divisions below from dividing by zero.
		cellWidth = Math.max(1, (int)charWidthMax + 2 * padX);
		cellHeight = Math.max(1, (int)fontHeight + 2 * padY);

		// The smallest square power of two that holds every cell.
		int textureSize = 64;
		// For cells of 24 by 30: 64 holds 2 × 2 = 4, 128 holds 5 × 4 = 20, 256 holds 10 × 8 = 80,
		// and 512 holds 21 × 17 = 357, the first at least 96.
		while ((textureSize / (int)cellWidth) * (textureSize / (int)cellHeight) < CHAR_CNT)
			textureSize *= 2;

		Bitmap bitmap = Bitmap.createBitmap(textureSize, textureSize, Bitmap.Config.ALPHA_8);
		Canvas canvas = new Canvas(bitmap);
		bitmap.eraseColor(0x00000000);
		float x = 0;
		float y = 0;
		for (int i = 0; i < CHAR_CNT; i++) {
			// A cell that would pass the right edge starts the next row instead.
			if (x + cellWidth > textureSize) {
				x = 0;
				y += cellHeight;
			}
			s[0] = (i < CHAR_CNT - 1) ? (char)(CHAR_START + i) : '?';
			// The baseline sits above the cell bottom by the padding and the descent, so
			// descenders stay inside the cell.
			canvas.drawText(s, 0, 1, x + padX, y + cellHeight - padY - fontDescent, paint);
			regions[i] = new TextureRegion(textureSize, textureSize, x, y, cellWidth - 1, cellHeight - 1);
			x += cellWidth;
		}

		GLES10.glGenTextures(1, textures, 0);
		GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, textures[0]);
		GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MIN_FILTER, GLES10.GL_NEAREST);
		GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MAG_FILTER, GLES10.GL_LINEAR);
		// Clamping keeps cells on the texture edge from sampling the opposite side.
		GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_S, GLES10.GL_CLAMP_TO_EDGE);
		GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_WRAP_T, GLES10.GL_CLAMP_TO_EDGE);
		GLUtils.texImage2D(GLES10.GL_TEXTURE_2D, 0, bitmap, 0);
		bitmap.recycle();
		return true;
	}

	public void begin(float red, float green, float blue, float alpha) {
		GLES10.glEnable(GLES10.GL_TEXTURE_2D);
		GLES10.glEnableClientState(GLES10.GL_VERTEX_ARRAY);
		GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
		GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, textures[0]);
		// This colour tints every glyph drawn until end, which resets it to white.
		GLES10.glColor4f(red, green, blue, alpha);
		charsInBatch = 0;
	}

	/**
	 * (x, y) is the top-left corner of the first character.
	 */
	public void draw(String text, float x, float y) {
		if (text == null)
			return;
		for (int i = 0; i < text.length(); i++) {
			// For example 'A' (65) gives 33; a tab (9) gives -23 and anything from 127 up gives 95
			// or more, both of which fall to the last entry.
			int c = text.charAt(i) - CHAR_START;
			if (c < 0 || CHAR_CNT - 1 <= c)
				c = CHAR_CNT - 1;
			addChar(x, y, regions[c]);
			// The step is the measured advance, not the cell width, so cells overlap by their
			// padding while glyphs keep their natural spacing.
			x += charWidths[c];
		}
	}

	public void end() {
		flush();
		GLES10.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
	}

	private void addChar(float x, float y, TextureRegion r) {
		// Character n of the batch starts at float n × 18 in vtx and n × 12 in tex.
		int v = charsInBatch * 18;
		int t = charsInBatch * 12;
		float x2 = x + cellWidth;
		float y2 = y + cellHeight;
		// The corner order (x, y), (x, y2), (x2, y2) then (x, y), (x2, y2), (x2, y) matches the
		// two triangles of GLPlain's quad.
		putCorner(v, t, x, y, r.u1, r.v1);
		putCorner(v + 3, t + 2, x, y2, r.u1, r.v2);
		putCorner(v + 6, t + 4, x2, y2, r.u2, r.v2);
		putCorner(v + 9, t + 6, x, y, r.u1, r.v1);
		putCorner(v + 12, t + 8, x2, y2, r.u2, r.v2);
		putCorner(v + 15, t + 10, x2, y, r.u2, r.v1);
		// Flushing a full batch lets the next character start again at offset 0; a partial batch
		// waits for end.
		if (++charsInBatch == CHAR_BATCH)
			flush();
	}

	private void putCorner(int v, int t, float x, float y, float u, float w) {
		vtx[v] = x;
		vtx[v + 1] = y;
		vtx[v + 2] = 0.0f;
		tex[t] = u;
		tex[t + 1] = w;
	}

	private void flush() {
		// An empty batch returns at once, so end after drawing nothing issues no draw call.
		if (charsInBatch == 0)
			return;
		vtxBuffer.position(0);
		// Only the floats of the current batch are copied, and each buffer is rewound so the
		// pointer reads from the first vertex.
		vtxBuffer.put(vtx, 0, charsInBatch * 18);
		vtxBuffer.position(0);
		texBuffer.position(0);
		texBuffer.put(tex, 0, charsInBatch * 12);
		texBuffer.position(0);
		GLES10.glVertexPointer(3, GLES10.GL_FLOAT, 0, vtxBuffer);
		GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, texBuffer);
		GLES10.glDrawArrays(GLES10.GL_TRIANGLES, 0, charsInBatch * 6);
		charsInBatch = 0;
	}
}
