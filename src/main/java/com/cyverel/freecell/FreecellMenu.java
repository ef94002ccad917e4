/*
 * Builds and draws a four-entry menu overlay with OpenGL ES 1.0: a translucent dark quad behind
 * everything, then a textured icon and a label for each entry, all cut from one 2048-texel atlas.
 * update fills the background quad and eight textured quads from the Layout tables for the current
 * orientation, and draw renders them. updateWithColor and drawWithColor instead render the four
 * icon quads untextured, each in its own flat color. Both paths write objectBuffer[0] and the
 * adjustHeight field, so each draw method relies on its own update method having written the
 * vertex data last.
 */
package com.cyverel.freecell;

import android.opengl.GLES10;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class FreecellMenu {
    static final String LOG_TAG = "javamaze";
    /**
     * Index 0 holds xyz vertices at 18 floats per quad, and index 1 the matching texture
     * coordinates at 12 floats per quad; both are sized for eight quads.
     */
    private FloatBuffer objectBuffer[] = new FloatBuffer[2];
    /**
     * Four RGBA bytes per vertex for the four flat-colored icon quads that drawWithColor renders.
     */
    private ByteBuffer objectBuffer_color;
    private FloatBuffer backgroundBuffer_vtx;
    private ByteBuffer backgroundBuffer_color;
    /**
     * Vertical shift shared by both update methods; half of it is added to every entry's y. It
     * keeps its last value when a later call finds no spare height.
     */
    private float adjustHeight = 0.0f;

    public FreecellMenu() {
        ByteBuffer tmpbyte;

        // Every buffer is direct and in native byte order so GL can read it in place; 3*6*4 bytes
        // is 18 floats, one quad of six xyz vertices.
        tmpbyte = ByteBuffer.allocateDirect(3 * 6 * 4);
        tmpbyte.order(ByteOrder.nativeOrder());
        backgroundBuffer_vtx = tmpbyte.asFloatBuffer();
        backgroundBuffer_vtx.position(0);

        // One RGBA quadruple for each of the background's six vertices.
        backgroundBuffer_color = ByteBuffer.allocateDirect(4 * 6);
        backgroundBuffer_color.order(ByteOrder.nativeOrder());
        backgroundBuffer_color.position(0);

        // 3*3*2 floats per quad (six xyz vertices) times 4 bytes times 8 quads gives 576 bytes;
        // the 8 equals Layout.MAX_OBJECT_NUM.
        tmpbyte = ByteBuffer.allocateDirect(3 * 3 * 2 * 4 * 8);
        tmpbyte.order(ByteOrder.nativeOrder());
        objectBuffer[0] = tmpbyte.asFloatBuffer();
        objectBuffer[0].position(0);

        // Each quad has six vertices of two texture coordinates: 3*2*2 floats * 4 bytes * 8 quads
        // = 384 bytes.
        tmpbyte = ByteBuffer.allocateDirect(3 * 2 * 2 * 4 * 8);
        tmpbyte.order(ByteOrder.nativeOrder());
        objectBuffer[1] = tmpbyte.asFloatBuffer();
        objectBuffer[1].position(0);

        // 24 bytes per quad for the four icon quads.
        tmpbyte = ByteBuffer.allocateDirect(4 * 3 * 2 * 4);
        tmpbyte.order(ByteOrder.nativeOrder());
        objectBuffer_color = tmpbyte;
        objectBuffer_color.position(0);
    }

    /**
     * Recomputes the background and all eight textured quads. currentOrientation 0 selects the
     * portrait width and tables, and any other value selects landscape. hasUndo changes only entry
     * 0, because the undoable and non-undoable tables differ only in their first row.
     */
    public void update(float contentHeight, Boolean hasUndo, int currentOrientation){
        int i;
        float[][] ICON_POSITION;
        float[][] FONT_POSITION;
        float adHeight;

        // the dark background sits just behind the menu objects
        if(currentOrientation == 0) {
            // Centered at (W, contentHeight/2) with half extents W and contentHeight/2, the quad
            // spans x 0 to 2W and y 0 to contentHeight, so 0 to 720 in portrait.
            setVertexBuffer(0, Layout.NORMAL_SCREEN_WIDTH, contentHeight/2.0f, -200.0f, Layout.NORMAL_SCREEN_WIDTH, contentHeight/2.0f, backgroundBuffer_vtx);
        }else{
            setVertexBuffer(0, Layout.LONG_SCREEN_WIDTH, contentHeight/2.0f, -200.0f, Layout.LONG_SCREEN_WIDTH, contentHeight/2.0f, backgroundBuffer_vtx);
        }
        backgroundBuffer_color.position(0);
        backgroundBuffer_color.put(Layout.COLOR_DARK);

        // adHeight runs from the first label's y to 7.6 above the last icon's y: 500 + 7.6 - 0 =
        // 507.6 in portrait and 100 + 7.6 - 0 = 107.6 in landscape.
        if (currentOrientation == 0) {
            adHeight = Layout.ICON_PORTRAIT[3][1] + 7.6f
                    - Layout.FONT_PORTRAIT[0][1];
        }else{
            adHeight = Layout.ICON_LANDSCAPE[3][1] + 7.6f
                    - Layout.FONT_LANDSCAPE[0][1];
        }
        // The surplus is kept only when the content is taller than that span plus MAX_AD_HEIGHT.
        // For example, portrait with contentHeight 700 gives 700 - 507.6 - 100 = 92.4, so every
        // entry moves up by 46.2.
        if (adHeight + Layout.MAX_AD_HEIGHT < contentHeight) {
            adjustHeight = contentHeight - adHeight - Layout.MAX_AD_HEIGHT;
        }

        if (currentOrientation == 0) {
            ICON_POSITION = Layout.ICON_PORTRAIT;
            FONT_POSITION = Layout.FONT_PORTRAIT;
        }else{
            ICON_POSITION = Layout.ICON_LANDSCAPE;
            FONT_POSITION = Layout.FONT_LANDSCAPE;
        }

        // Entry i uses quad slots 2i for the label and 2i+1 for the icon. The label's vertices
        // start at float i*36 and its texture coordinates at i*24; the icon's start at (2i+1)*18
        // and (2i+1)*12. Half the atlas width and height are passed as half extents, so each quad
        // is drawn at its texel size.
        if (hasUndo){
            for (i=0; i<Layout.NUM_ICONS; i++){
                setVertexBuffer(i*6*3*2,
                        FONT_POSITION[i][0], FONT_POSITION[i][1]+ adjustHeight/2.0f,
                        Layout.LAYER_Z,
                        Layout.FONT_TEXTURE_UNDOABLE[i][2]/2.0f, Layout.FONT_TEXTURE_UNDOABLE[i][3]/2.0f,
                        objectBuffer[0]);
                setTextureBuffer(i*4*3*2,
                        Layout.FONT_TEXTURE_UNDOABLE[i][0], Layout.FONT_TEXTURE_UNDOABLE[i][1],
                        Layout.FONT_TEXTURE_UNDOABLE[i][2], Layout.FONT_TEXTURE_UNDOABLE[i][3], Layout.TEXTURE_SIZE, false, objectBuffer[1]);
                setVertexBuffer((i*2+1)*6*3, ICON_POSITION[i][0], ICON_POSITION[i][1]+ adjustHeight/2.0f, Layout.LAYER_Z, Layout.ICON_TEXTURE_UNDOABLE[i][2]/2.0f, Layout.ICON_TEXTURE_UNDOABLE[i][3]/2.0f, objectBuffer[0]);
                setTextureBuffer((i*2+1)*4*3, Layout.ICON_TEXTURE_UNDOABLE[i][0], Layout.ICON_TEXTURE_UNDOABLE[i][1], Layout.ICON_TEXTURE_UNDOABLE[i][2], Layout.ICON_TEXTURE_UNDOABLE[i][3], Layout.TEXTURE_SIZE, false, objectBuffer[1]);
            }
        }else {
            // Same slot layout as above, but using the non-undoable tables.
            for (i = 0; i < Layout.NUM_ICONS; i++) {
                setVertexBuffer(i*6*3*2, FONT_POSITION[i][0], FONT_POSITION[i][1]+ adjustHeight/2.0f,
                        Layout.LAYER_Z,
                        Layout.FONT_TEXTURE_NONUNDOABLE[i][2]/2.0f, Layout.FONT_TEXTURE_NONUNDOABLE[i][3]/2.0f,
                        objectBuffer[0]);
                setTextureBuffer(i*4*3*2,
                        Layout.FONT_TEXTURE_NONUNDOABLE[i][0], Layout.FONT_TEXTURE_NONUNDOABLE[i][1],
                        Layout.FONT_TEXTURE_NONUNDOABLE[i][2], Layout.FONT_TEXTURE_NONUNDOABLE[i][3],
                        Layout.TEXTURE_SIZE, false, objectBuffer[1]);
                setVertexBuffer((i*2+1)*6*3, ICON_POSITION[i][0], ICON_POSITION[i][1]+ adjustHeight/2.0f, Layout.LAYER_Z, Layout.ICON_TEXTURE_NONUNDOABLE[i][2]/2.0f, Layout.ICON_TEXTURE_NONUNDOABLE[i][3]/2.0f, objectBuffer[0]);
                setTextureBuffer((i*2+1)*4*3, Layout.ICON_TEXTURE_NONUNDOABLE[i][0], Layout.ICON_TEXTURE_NONUNDOABLE[i][1], Layout.ICON_TEXTURE_NONUNDOABLE[i][2], Layout.ICON_TEXTURE_NONUNDOABLE[i][3], Layout.TEXTURE_SIZE, false, objectBuffer[1]);
            }
        }
    }
    /**
     * Positions are reset to 0 because the GL pointer calls read from each buffer's current
     * position, and the put calls in update left it at the end.
     */
    public void draw() {
        backgroundBuffer_vtx.position(0);
        backgroundBuffer_color.position(0);
        // The background is drawn untextured and colored per vertex with COLOR_DARK's 0xA0 alpha.
        // The objects are then drawn textured with the color array turned off.
        GLES10.glDisable(GLES10.GL_TEXTURE_2D);
        GLES10.glEnableClientState(GLES10.GL_COLOR_ARRAY);
        GLES10.glDisableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
        GLES10.glVertexPointer(3, GLES10.GL_FLOAT, 0, backgroundBuffer_vtx);
        GLES10.glColorPointer(4, GLES10.GL_UNSIGNED_BYTE, 0, backgroundBuffer_color);
        GLES10.glDrawArrays(GLES10.GL_TRIANGLES, 0, 6);

        objectBuffer[0].position(0);
        objectBuffer[1].position(0);
        GLES10.glDisableClientState(GLES10.GL_COLOR_ARRAY);
        GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
        GLES10.glEnable(GLES10.GL_TEXTURE_2D);
        GLES10.glVertexPointer(3, GLES10.GL_FLOAT, 0, objectBuffer[0]);
        GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, objectBuffer[1]);
        // NUM_FONTS*6*3*2/3 = 4*36/3 = 48 vertices, which is all eight quads.
        GLES10.glDrawArrays(GLES10.GL_TRIANGLES, 0, Layout.NUM_FONTS*6*3*2/3);
    }

    /**
     * Writes only the four icon quads, into quad slots 0 to 3 of objectBuffer[0], overwriting what
     * update put there, and gives each quad a flat color. The adjustHeight rule is the same as in
     * update. Sizes come from the undoable icon table, whose sizes equal the non-undoable ones.
     */
    public void updateWithColor(float contentHeight, int currentOrientation){
        int i;
        float[][] ICON_POSITION;
        float adHeight;

        if(currentOrientation == 0) {
            adHeight = Layout.ICON_PORTRAIT[3][1] + 7.6f
                    - Layout.FONT_PORTRAIT[0][1];
        }else{
            adHeight = Layout.ICON_LANDSCAPE[3][1] + 7.6f
                    - Layout.FONT_LANDSCAPE[0][1];
        }
        if (adHeight + Layout.MAX_AD_HEIGHT < contentHeight) {
            adjustHeight = contentHeight - adHeight - Layout.MAX_AD_HEIGHT;
        }

        if (currentOrientation == 0) {
            ICON_POSITION = Layout.ICON_PORTRAIT;
        } else {
            ICON_POSITION = Layout.ICON_LANDSCAPE;
        }

        for (i = 0; i < Layout.NUM_ICONS; i++) {
           setVertexBuffer(i * 6 * 3, ICON_POSITION[i][0], ICON_POSITION[i][1] + adjustHeight/2.0f,
                   Layout.LAYER_Z,
                   Layout.ICON_TEXTURE_UNDOABLE[i][2]/2.0f, Layout.ICON_TEXTURE_UNDOABLE[i][3]/2.0f,
                   objectBuffer[0]);
            // GL reads GL_UNSIGNED_BYTE colors in R,G,B,A memory order, so byte 1 of each vertex
            // is green; the other bytes keep 0 and alpha 0xFF. The shared color array is rewritten
            // for each icon and then copied to byte offset i*24.
            for(int j=0; j<6; j++) color[j*4+1] = (byte)getColor(i);
            objectBuffer_color.position(i*4*6);
            objectBuffer_color.put(color);
        }
    }

    /**
     * Draws 24 vertices, the four icon quads, without texturing. It enables the vertex array
     * itself, then disables that and the color array again before turning texturing back on.
     */
    public void drawWithColor(){
        objectBuffer[0].position(0);
        objectBuffer_color.position(0);
        GLES10.glDisable(GLES10.GL_TEXTURE_2D);
        GLES10.glEnableClientState(GLES10.GL_COLOR_ARRAY);
        GLES10.glEnableClientState(GLES10.GL_VERTEX_ARRAY);
        GLES10.glColorPointer(4, GLES10.GL_UNSIGNED_BYTE, 0, objectBuffer_color);
        GLES10.glVertexPointer(3, GLES10.GL_FLOAT, 0, objectBuffer[0]);
        GLES10.glDrawArrays(GLES10.GL_TRIANGLES, 0, Layout.NUM_ICONS*6*3/3);
        GLES10.glDisableClientState(GLES10.GL_VERTEX_ARRAY);
        GLES10.glDisableClientState(GLES10.GL_COLOR_ARRAY);
        GLES10.glEnable(GLES10.GL_TEXTURE_2D);
    }

    /**
     * Produces six texture coordinates in the same corner order as setVertexBuffer, so vertex k of
     * a quad pairs with coordinate k. Edges are inset half a texel and divided by texSize. For
     * example, x 1896 and w 152 give u from 1896.5/2048 to 2047.5/2048, which keeps sampling
     * inside the region. Texture row y maps to the quad's bottom edge and y+h to its top.
     */
    private void setTextureBuffer(int offset, float x, float y, float w, float h, float texSize, boolean isRotated, FloatBuffer buf){
        tex[0] = (x+0.5f)/texSize; tex[1] = (y+0.5f)/texSize;//bottomLeft
        tex[2] = (x+0.5f)/texSize; tex[3] = (y+h-0.5f)/texSize; //leftTop
        tex[4] = (x+w-0.5f)/texSize; tex[5] = (y+h-0.5f)/texSize;//topRight
        tex[6] = (x+0.5f)/texSize; tex[7] = (y+0.5f)/texSize;//bottomLeft
        tex[8] = (x+w-0.5f)/texSize; tex[9] = (y+h-0.5f)/texSize;//topRight
        tex[10]= (x+w-0.5f)/texSize; tex[11]= (y+0.5f)/texSize;//bottomRight
        if (isRotated){
            tex[2] = (x+h)/texSize;tex[3] = y/texSize; //leftTop
            tex[4] = (x+h)/texSize;tex[5] = (y-w)/texSize;//topRight
            tex[8] = (x+h)/texSize;tex[9] = (y-w)/texSize;//topRight
            tex[10]= x/texSize;tex[11] = (y-w)/texSize;//bottomRight
        }
        // offset counts floats; put leaves the position just after the twelve values written.
        buf.position(offset);
        buf.put(tex);
    }

    /**
     * Writes two triangles covering the rectangle centered at (x, y) with half extents w and h,
     * all at depth z, as 18 floats starting at float offset.
     */
    private void setVertexBuffer(int offset, float x, float y, float z, float w, float h, FloatBuffer buf){
        vtx[0] = x-w; vtx[1] = y-h; vtx[2] = z;//bottomLeft
        vtx[3] = x-w; vtx[4] = y+h; vtx[5] = z; //leftTop
        vtx[6] = x+w; vtx[7] = y+h; vtx[8] = z;//topRight
        vtx[9] = x-w; vtx[10]= y-h; vtx[11]= z;//bottomLeft
        vtx[12]= x+w; vtx[13]= y+h; vtx[14]= z;//topRight
        vtx[15]= x+w; vtx[16]= y-h; vtx[17]= z;//bottomRight

        buf.position(offset);
        buf.put(vtx);
    }

    /**
     * Gives each icon its own green level: 5, 9, 13 and 17 for i from 0 to 3.
     */
    private int getColor(int i){
        return 4*(i+1)+1;
    }

    /**
     * Scratch arrays reused by every call; each helper copies its result into a buffer before the
     * next call refills them.
     */
    private float[] vtx = new float[3*2*3];
    private float[] tex = new float[2*2*3];
    /**
     * Per-vertex RGBA template for updateWithColor; its green bytes are overwritten on each use.
     */
    private byte[] color = {
            Byte.parseByte("00", 16), Byte.parseByte("00", 16), Byte.parseByte("00", 16), (byte)0xFF,//ABGR
            Byte.parseByte("00", 16), Byte.parseByte("00", 16), Byte.parseByte("00", 16), (byte)0xFF,
            Byte.parseByte("00", 16), Byte.parseByte("00", 16), Byte.parseByte("00", 16), (byte)0xFF,
            Byte.parseByte("00", 16), Byte.parseByte("00", 16), Byte.parseByte("00", 16), (byte)0xFF,
            Byte.parseByte("00", 16), Byte.parseByte("00", 16), Byte.parseByte("00", 16), (byte)0xFF,
            Byte.parseByte("00", 16), Byte.parseByte("00", 16), Byte.parseByte("00", 16), (byte)0xFF
    };

    /**
     * Position rows are {centerX, centerY}; texture rows are {x, y, width, height} in texels of
     * the TEXTURE_SIZE atlas. Row i of every table belongs to menu entry i.
     */
    private static class Layout {
        private static final int NUM_ICONS = 4;
        private static final float LONG_SCREEN_WIDTH = 640.0f;
        private static final float NORMAL_SCREEN_WIDTH = 360.0f;

        private static final float TEXTURE_SIZE = 2048.0f; //texture size is 2n

        private static final float LAYER_Z = -250.0f; //smaller is on top

        private static final float[][] FONT_PORTRAIT = {
                {NORMAL_SCREEN_WIDTH, 0.0f},
                {160.0f, 200.0f},
                {560.0f, 200.0f},
                {NORMAL_SCREEN_WIDTH, 400.0f}};

        private static final float[][] ICON_PORTRAIT = {
                {NORMAL_SCREEN_WIDTH, 100.0f},
                {160.0f, 300.0f},
                {560.0f, 300.0f},
                {NORMAL_SCREEN_WIDTH, 500.0f}};

        private static final float[][] FONT_LANDSCAPE = {
                {160.0f, 0.0f},
                {460.0f, 0.0f},
                {800.0f, 0.0f},
                {1120.0f, 0.0f}};

        private static final float[][] ICON_LANDSCAPE = {
                {160.0f, 100.0f},
                {460.0f, 100.0f},
                {800.0f, 100.0f},
                {1120.0f, 100.0f}};

        private static final float[][] ICON_TEXTURE_UNDOABLE = {
                {1896.0f, 904.0f, 152.0f, 152.0f},
                {1896.0f, 1208.0f, 152.0f, 152.0f},
                {1896.0f, 1360.0f, 152.0f, 152.0f},
                {1896.0f, 1512.0f, 152.0f, 152.0f}
        };

        private static final float[][] FONT_TEXTURE_UNDOABLE = {
                {1046.0f, 1928.0f, 94.0f, 23.0f},
                {1046.0f, 1951.0f, 133.0f, 23.0f},
                {1488.0f, 1951.0f, 95.0f, 23.0f},
                {1179.0f, 1951.0f, 309.0f, 23.0f}
        };

        private static final float[][] ICON_TEXTURE_NONUNDOABLE = {
                {1896.0f, 1056.0f, 152.0f, 152.0f},
                {1896.0f, 1208.0f, 152.0f, 152.0f},
                {1896.0f, 1360.0f, 152.0f, 152.0f},
                {1896.0f, 1512.0f, 152.0f, 152.0f}
        };

        private static final float[][] FONT_TEXTURE_NONUNDOABLE = {
                {1140.0f, 1928.0f, 273.0f, 23.0f},
                {1046.0f, 1951.0f, 133.0f, 23.0f},
                {1488.0f, 1951.0f, 95.0f, 23.0f},
                {1179.0f, 1951.0f, 309.0f, 23.0f}
        };

        /**
         * Black RGB with alpha 0xA0 for each of the background's six vertices.
         */
        private static final byte COLOR_DARK[] = {
                Byte.parseByte("00", 16), Byte.parseByte("00", 16), Byte.parseByte("00", 16), (byte)0xA0,//ABGR
                Byte.parseByte("00", 16), Byte.parseByte("00", 16), Byte.parseByte("00", 16), (byte)0xA0,
                Byte.parseByte("00", 16), Byte.parseByte("00", 16), Byte.parseByte("00", 16), (byte)0xA0,
                Byte.parseByte("00", 16), Byte.parseByte("00", 16), Byte.parseByte("00", 16), (byte)0xA0,
                Byte.parseByte("00", 16), Byte.parseByte("00", 16), Byte.parseByte("00", 16), (byte)0xA0,
                Byte.parseByte("00", 16), Byte.parseByte("00", 16), Byte.parseByte("00", 16), (byte)0xA0
        };

        private static final float MAX_AD_HEIGHT = 100.0f;

        /**
         * Eight quads in total: one icon and one label per entry.
         */
        private static final int MAX_OBJECT_NUM = NUM_ICONS+Layout.NUM_FONTS;
        private static final int NUM_FONTS = 4;
    }
}
