/*
 * Shows the end-of-game overlays: a full-screen plane, a win or lose banner cut from one
 * 1024-texel atlas, and text lines with the game number. createResources must run first, with a GL
 * context, to upload the atlas and load the font. init then builds the three planes from the
 * tables, after which drawYouWin or drawYouLose can be called each frame. If the atlas fails to
 * decode, createResources returns before creating glText, so later draw calls fail on it.
 */
package com.cyverel.freecell;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES10;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

public class BillBoard {
    static final String LOG_TAG = "javamaze";
    private final int PLAINNUM = 3;
    private final float plains_width[] = { 720f, 506f, 530f, 0f };
    /**
     * Index 0 is the 720 x 1280 full-screen plane, 1 is the 506 x 83 win banner at atlas row 0,
     * and 2 is the 530 x 79 lose banner starting right below it at y 83.
     */
    private final float plains_height[] = { 1280f, 83f, 79f };
    private final float plains_src_x[] = { 0f, 0f, 0f };
    private final float plains_src_y[] = { 0f, 0f, 83f };
    private final float plains_dst_x[] = { 0f, 107f, 95f };
    private final float plains_dst_y[] = { 0f, 420f, 420f };

    /**
     * Single GL texture name for the atlas, 0 until loadGLTexture generates one.
     */
    private int[] textures = new int[1];  // Array For 1 Texture
    private GLPlain[] plains = new GLPlain[PLAINNUM];
    private Context context = null;
    private GLText glText;

    public BillBoard(Context pContext)
    {
        context = pContext;
        for (int i = 0; i < PLAINNUM; i++) {
            plains[i] = new GLPlain();
        }
    }

    public void drawYouWin(int gameNum) {
        GLES10.glEnable(GLES10.GL_TEXTURE_2D);
        GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, textures[0]);
        GLES10.glLoadIdentity();
        plains[0].drawCoreWithColor((byte)0xA0, (byte)0, (byte)0, (byte)0);
        plains[1].drawCore();

        // Pads to eight digits, so game 123 shows as 00000123.
        DecimalFormat df = new DecimalFormat("00000000");
        beginText(1.0f, 0.9176f, 0.8784f, 0.5529f);
        glText.draw( "Congraturation!!!", 180f, 550f);
        glText.draw("Game Number: #" + df.format(gameNum), 60f, 750f);
        glText.draw("Tab to go to game statistics", 50f, 900f);
        endText();
    }

    public void drawYouLose(int gameNum) {
        GLES10.glEnable(GLES10.GL_TEXTURE_2D);
        GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, textures[0]);
        GLES10.glLoadIdentity();
        plains[0].drawCoreWithColor((byte)0xA0, (byte)0, (byte)0, (byte)0);
        plains[2].drawCore();

        DecimalFormat df = new DecimalFormat("00000000");
        beginText(1.0f, 0.5529f, 0.8431f, 0.9176f);
        glText.draw( "No more card is left to move...", 30f, 550f);
        glText.draw("Game Number: #" + df.format(gameNum), 60f, 750f);
        glText.draw("Tab to go to game statistics", 50f, 900f);
        endText();
    }

    /**
     * Passes the last three arguments first and i last to GLText.begin; the -300 translate matches
     * the depth at which init builds the planes.
     */
    private void beginText(float i, float j, float k, float l) {
        GLES10.glLoadIdentity();
        GLES10.glEnable(GLES10.GL_TEXTURE_2D);
        GLES10.glEnable(GLES10.GL_BLEND);
        GLES10.glBlendFunc(GLES10.GL_SRC_ALPHA, GLES10.GL_ONE_MINUS_SRC_ALPHA);
        GLES10.glTranslatef(0.0f, 0.0f, -300.0f);
        glText.begin(j, k, l, i);
    }

    /**
     * Undoes the blending and texturing that beginText enabled.
     */
    private void endText() {
        glText.end();
        GLES10.glDisable(GLES10.GL_BLEND);
        GLES10.glDisable(GLES10.GL_TEXTURE_2D);
    }

    public void createResources() {
        String ns = context.getPackageName();
        int resTextures[] = {
                context.getResources().getIdentifier("res_argb_2", "drawable", ns),
        };

        int index = 0;
        // The stream is closed in finally even if decoding throws.
        InputStream in = context.getResources().openRawResource(resTextures[index]);
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeStream(in);
        } finally {
            try { in.close(); }
            catch (IOException e) { }
        }

        if (bitmap == null) {
            Log.e(LOG_TAG, "BillBoard::init() - bitmap is null");
            return;
        }

        loadGLTexture(bitmap);
        // texImage2D has already copied the pixels into GL, so the bitmap can be recycled here.
        bitmap.recycle();

        glText = new GLText(context.getAssets());
        glText.load("Roboto-Regular.ttf", 50, 2, 2);
    }

    public void init() {
        for (int i = 0; i < PLAINNUM ; i++) {
            // Each plane keeps its source size at depth -300 and samples an atlas 1024 texels per
            // side.
            plains[i].loadGLBuffer(plains_src_x[i], plains_src_y[i], plains_width[i], plains_height[i], plains_dst_x[i], plains_dst_y[i], -300f, plains_width[i], plains_height[i], 1024f, (byte)0xFF, false);
        }
    }

    // Load Bitmaps And Convert To Textures
    private void loadGLTexture(Bitmap bitmap) {
        if (bitmap == null) {
            Log.e(LOG_TAG, "loadGLTexture() Error - bitmap is null");
        }

        // On first load the name is 0, which glDeleteTextures ignores; on a reload this frees the
        // previous atlas.
        GLES10.glDeleteTextures(1, textures, 0);    // Free memory when reload game
        GLES10.glGenTextures(1, textures, 0);    // Generate a new Texture

        // Create Linear Filtered Texture
        GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, textures[0]);
        GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MAG_FILTER, GLES10.GL_LINEAR);
        GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MIN_FILTER, GLES10.GL_LINEAR);
        GLUtils.texImage2D(GLES10.GL_TEXTURE_2D, 0, bitmap, 0);
    }
}
// end of file
