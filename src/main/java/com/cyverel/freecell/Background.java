/*
 * Draws one full-screen rectangle as two triangles at depth -100, filled either with a single RGBA
 * color or with a region of a square texture. The constructor picks the mode, update writes six
 * vertices (plus texture coordinates in texture mode) into direct buffers, and draw hands those
 * buffers to OpenGL ES 1.0. update must run before the first draw, since the buffers start zeroed.
 * The vtx and tex arrays are scratch space shared by the setters and copied into the buffers on
 * each update.
 */
package com.cyverel.freecell;

import android.opengl.GLES10;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Background {
    static final String LOG_TAG = "javamaze";
    private boolean isColorBackground;
    private float textureSize;

    private float[] vtx = new float[6 * 3];
    private float[] tex = new float[6 * 2];
    private byte[] color = new byte[6 * 4];
    private FloatBuffer[] layer = new FloatBuffer[2];    // 0: VERTEX, 1: TEXTURE
    /**
     * Per-vertex colors, present only in color mode; layer[1] stays null in that mode, and only
     * the texture path reads it.
     */
    private ByteBuffer colorBuf;

    public Background(byte red, byte green, byte blue, byte alpha) {
        isColorBackground = true;

        // Repeats the same RGBA for all six vertices, so the fill is uniform.
        for (int i = 0; i < 6; i++) {
            color[i * 4 + 0] = red;
            color[i * 4 + 1] = green;
            color[i * 4 + 2] = blue;
            color[i * 4 + 3] = alpha;
        }

        // Vertex Buffer
        ByteBuffer tmp0 = ByteBuffer.allocateDirect(6 * 3 * 4);
        tmp0.order(ByteOrder.nativeOrder());
        layer[0] = tmp0.asFloatBuffer();

        // Color Buffer
        colorBuf = ByteBuffer.allocateDirect(6 * 4);
        // put leaves the position at the end, which is why draw rewinds it to 0 before use.
        colorBuf.put(color);
    }

    public Background(float texSize) {
        isColorBackground = false;
        textureSize = texSize;

        // Vertex Buffer
        ByteBuffer tmp0 = ByteBuffer.allocateDirect(6 * 3 * 4);
        tmp0.order(ByteOrder.nativeOrder());
        layer[0] = tmp0.asFloatBuffer();

        // Texture Buffer
        ByteBuffer tmp1 = ByteBuffer.allocateDirect(6 * 2 * 4);
        tmp1.order(ByteOrder.nativeOrder());
        layer[1] = tmp1.asFloatBuffer();
    }

    public void update(int idx, float dstWidth, float dstHeight) {
        if (isColorBackground) {
            setVertexBuffer_LeftUp(0, 0, 0, -100, dstWidth, dstHeight, layer[0]);
        }
        else {
            // Texture mode ignores dstWidth and dstHeight and takes its size from the Consts
            // tables, so idx must index into them.
            setVertexBuffer_LeftUp(0, 0, 0, -100, Consts.System.GL_WIDTH[idx], Consts.System.GL_HEIGHT[idx], layer[0]);
            // Maps a region starting at texel (0, 0), sized by the Consts background tables at
            // idx.
            setTextureBuffer(0, 0, 0, Consts.Background.TEXTURE_WIDTH[idx], Consts.Background.TEXTURE_HEIGHT[idx], textureSize, false, layer[1]);
        }
    }

    public void update(int idx, float posX, float posY, float dstWidth, float dstHeight) {
        if (isColorBackground) {
            // Centers the rectangle on (posX, posY); for example, center (360, 640) with size 720
            // x 1280 spans x 0..720 and y 0..1280.
            setVertexBuffer_Center(0, posX, posY, -100, dstWidth, dstHeight, layer[0]);
        }
        else {
            setVertexBuffer_Center(0, posX, posY, -100, Consts.System.GL_WIDTH[idx], Consts.System.GL_HEIGHT[idx], layer[0]);
            setTextureBuffer(0, 0, 0, Consts.Background.TEXTURE_WIDTH[idx], Consts.Background.TEXTURE_HEIGHT[idx], textureSize, false, layer[1]);
        }
    }

    public void draw(GL10 gl10) {
        if (isColorBackground) {
            colorBuf.position(0);
            layer[0].position(0);
            // Color mode turns off texturing and the texture coordinate array for its own draw,
            // then turns them back on, leaving the state that textured draws expect.
            GLES10.glDisable(GLES10.GL_TEXTURE_2D);
            GLES10.glEnableClientState(GLES10.GL_COLOR_ARRAY);
            GLES10.glEnableClientState(GLES10.GL_COLOR_ARRAY);
            GLES10.glDisableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
            GLES10.glColorPointer(4, GLES10.GL_UNSIGNED_BYTE, 0, colorBuf);
            GLES10.glVertexPointer(3, GLES10.GL_FLOAT, 0, layer[0]);
            GLES10.glDrawArrays(GLES10.GL_TRIANGLES, 0, 6);
            GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
            GLES10.glDisableClientState(GLES10.GL_COLOR_ARRAY);
            GLES10.glDisableClientState(GLES10.GL_COLOR_ARRAY);
            GLES10.glEnable(GLES10.GL_TEXTURE_2D);
        }
        else {
            // Texture mode changes no state: the caller must already have bound the texture and
            // enabled texturing and both client arrays.
            layer[0].position(0);
            layer[1].position(0);
            gl10.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, layer[1]);
            gl10.glVertexPointer(3, GLES10.GL_FLOAT, 0, layer[0]);
            gl10.glDrawArrays(GLES10.GL_TRIANGLES, 0, 6);
        }
    }

    public boolean isColorBackground() { return isColorBackground; }

    private void setVertexBuffer_LeftUp(int buf_start, float pos_x, float pos_y, float pos_z, float width, float height, FloatBuffer fBuf) {
        // Two triangles sharing the corners (x, y) and (x+width, y+height): first (x, y), (x,
        // y+height), (x+width, y+height), then (x, y), (x+width, y+height), (x+width, y).
        vtx[0] = pos_x; vtx[1] = pos_y; vtx[2] = pos_z;
        vtx[3] = pos_x; vtx[4] = pos_y+height; vtx[5] = pos_z;
        vtx[6] = pos_x+width; vtx[7] = pos_y+height; vtx[8] = pos_z;
        vtx[9] = pos_x; vtx[10] = pos_y; vtx[11] = pos_z;
        vtx[12] = pos_x+width; vtx[13] = pos_y+height; vtx[14] = pos_z;
        vtx[15] = pos_x+width; vtx[16] = pos_y; vtx[17] = pos_z;
        fBuf.position(buf_start);
        fBuf.put(vtx);
    }

    private void setVertexBuffer_Center(int buf_start, float pos_x, float pos_y, float pos_z, float width, float height, FloatBuffer fBuf) {
        float half_width = width / 2;
        float half_height = height / 2;
        vtx[0] = pos_x-half_width; vtx[1] = pos_y-half_height; vtx[2] = pos_z;
        vtx[3] = pos_x-half_width; vtx[4] = pos_y+half_height; vtx[5] = pos_z;
        vtx[6] = pos_x+half_width; vtx[7] = pos_y+half_height; vtx[8] = pos_z;
        vtx[9] = pos_x-half_width; vtx[10] = pos_y-half_height; vtx[11] = pos_z;
        vtx[12] = pos_x+half_width; vtx[13] = pos_y+half_height; vtx[14] = pos_z;
        vtx[15] = pos_x+half_width; vtx[16] = pos_y-half_height; vtx[17] = pos_z;
        fBuf.position(buf_start);
        fBuf.put(vtx);
    }

    private void setTextureBuffer(int buf_start, float has_x, float has_y, float width, float height, float textureSize, boolean is_rotated_CW_90, FloatBuffer fBuf) {
        // Each edge is inset by half a texel so sampling stays inside the region's edge texels.
        // With width 720 and textureSize 1024, u runs from 0.5/1024 ≈ 0.00049 to 719.5/1024 ≈
        // 0.70264.
        tex[0] =  (has_x+0.5f)/textureSize; tex[1] =  (has_y+0.5f)/textureSize;
        tex[2] =  (has_x+0.5f)/textureSize; tex[3] = (has_y+height-0.5f)/textureSize;
        tex[4] = (has_x+width-0.5f)/textureSize; tex[5] = (has_y+height-0.5f)/textureSize;
        tex[6] =  (has_x+0.5f)/textureSize; tex[7] =  (has_y+0.5f)/textureSize;
        tex[8] = (has_x+width-0.5f)/textureSize; tex[9] = (has_y+height-0.5f)/textureSize;
        tex[10] = (has_x+width-0.5f)/textureSize; tex[11] =  (has_y+0.5f)/textureSize;
        // Replaces four corners with un-inset coordinates, where the region's height runs along u
        // and its width along -v.
        if (is_rotated_CW_90) {
            tex[2] = (has_x+height)/textureSize; tex[3] = has_y/textureSize;
            tex[4] = (has_x+height)/textureSize; tex[5] = (has_y-width)/textureSize;
            tex[8] = (has_x+height)/textureSize; tex[9] = (has_y-width)/textureSize;
            tex[10] = (has_x)/textureSize; tex[11] = (has_y-width)/textureSize;
        }
        // Writes from buf_start, which every caller passes as 0.
        fBuf.position(buf_start);
        fBuf.put(tex);
    }
}
// end of file
