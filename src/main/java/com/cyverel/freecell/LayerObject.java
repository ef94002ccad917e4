/*
 * Draws one layer of 2D objects with OpenGL ES 1.0, reading the object list from an XML resource.
 * The constructor parses the objects, indexes them by name, hands the shared lists to a
 * ScenarioManager and sizes native buffers for one quad (six vertices, two triangles) per object.
 * On each draw(), makeDrawMap walks objList in order, writes colour or textured quads into
 * separate packed buffers and groups consecutive objects that can share one glDrawArrays call.
 * drawDrawMap then replays those groups and draws rotated objects one at a time. drawIDColor
 * reuses the colour buffers to draw every listed object in a flat colour built from its ID colour
 * byte.
 */
package com.cyverel.freecell;

import android.content.res.Resources;
import android.opengl.GLES10;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParserException;

public class LayerObject {
	private final static String LOG_TAG = "javamaze";
	// Array for drawing buffer
	private float[] vtx = new float[3*6];
	private float[] tex = new float[2*6];
	private HashMap<String, Integer> hash_map;		// Hash map to search a graphics object (using String)
	private ArrayList<Integer> objList;				// List to determine which objects to draw
	private ArrayList<GraphicsObject> goList;		// Actual list of graphics objects
	private int goListSize;
	/**
	 * Index into each object's getVtx() array; it chooses which per-mode rectangle is written into
	 * the buffers.
	 */
	private int screen_mode;
	private ScenarioManager scenario_manager;
	private float z;								// Z positioning
	private float textureSize;						// Full size of texture
	
	private ArrayList<Integer> draw_map_go_id;		// List of Graphics Object ID to draw in each glDrawArray
	private ArrayList<Integer> draw_map_count;		// Number of elements to draw in each glDrawArray
	
	private FloatBuffer texVtxBuf;			// array of texture rect in 2D
	private FloatBuffer texBuf;		// array of texture coordinate
	
	private FloatBuffer colorVtxBuf;		// array of color rect in 2D
	private ByteBuffer colorBuf;			// array of color (4-byte each)
	
	/**
	 * Buffers hold goListSize quads. Slot k takes floats k*18 to k*18+17 in the vertex buffers,
	 * k*12 in texBuf and bytes k*24 in colorBuf. objList must therefore never give more drawable
	 * entries than that.
	 */
	public LayerObject(Resources res, int xml, ScenarioManager scenario, float z, float textureSize) {
		// Drawing order declaration list (determine which objects to draw in this screen scene)
		objList = new ArrayList<Integer>();

		// Initialize hash map
		hash_map = new HashMap<String, Integer>();
		// Initialize graphics object list
		goList = new ArrayList<GraphicsObject>();
		// for XML parser
		try {
			// A parse error is only logged. Construction goes on with whatever objects were added
			// before the failure, possibly none.
			GraphicsObjectReader.xmlParser(res, xml, goList);
		} catch (XmlPullParserException e) {
			Log.e(LOG_TAG, "XmlPullParserException Error");
			e.printStackTrace();
		} catch (IOException e) {
			Log.e(LOG_TAG, "IOException Error");
			e.printStackTrace();
		}

		goListSize = goList.size();
		Log.i(LOG_TAG, "Read Objects: " + goListSize);
		for (GraphicsObject go : goList) {
			// getGO(String) uses the stored ID as an index into goList, so each ID must equal its
			// object's position in the list. A duplicate name keeps the last object's ID.
			hash_map.put(go.getName(), go.getID());
		}

		this.scenario_manager = scenario;
		// objList is handed to the scenario manager here, and the draw methods draw whatever
		// entries it holds when they run.
		scenario_manager.init(goList, objList, hash_map);
		this.z = z;
		this.textureSize = textureSize;
		
		draw_map_go_id = new ArrayList<Integer>();
		draw_map_count = new ArrayList<Integer>();
		// texture object buffer
        ByteBuffer vbb = ByteBuffer.allocateDirect(goListSize*3*6*4); // 3*6*4: 3 coordinates (XYZ), 6 points, 4-byte/float
        vbb.order(ByteOrder.nativeOrder());
        texVtxBuf = vbb.asFloatBuffer();
        
        // texture buffer
        ByteBuffer tbb = ByteBuffer.allocateDirect(goListSize*2*6*4); // 2*6*4: 2 coordinates (XY), 6 points, 4-byte/float
        tbb.order(ByteOrder.nativeOrder());
        texBuf = tbb.asFloatBuffer();
        
        // color object buffer
        ByteBuffer cbb = ByteBuffer.allocateDirect(goListSize*3*6*4); // 3*6*4: 3 coordinates (XYZ), 6 points, 4-byte/float
        cbb.order(ByteOrder.nativeOrder());
        colorVtxBuf = cbb.asFloatBuffer();
        
        // color buffer
        colorBuf = ByteBuffer.allocateDirect(goListSize*4*6); // 4*6: 4 bytes per color (RGBA), 6 points
        colorBuf.order(ByteOrder.nativeOrder());
	}
	
	@Override
	public String toString() {
		String ret = new String();
		return ret;
	}
	
	/**
	 * Out-of-range IDs, including negatives, give null instead of throwing.
	 */
	public GraphicsObject getGO(int id) {
		if(id < 0 || goListSize <= id) {
			return null;
		}
		else {
			return goList.get(id);
		}
	}

	public GraphicsObject getGO(String str) {
		if(!hash_map.containsKey(str)) {
			return null;
		}
		Integer i = hash_map.get(str);
		return goList.get(i);
	}
	
	public int getId(String str) {
		if(!hash_map.containsKey(str)) {
			return -1;
		}
		else {
			return hash_map.get(str);
		}		
	}

	public int getSize() {
		return goListSize;
	}

	/**
	 * Only widths are pushed to the objects. The scenario manager receives the width through its
	 * updateScreen.
	 */
	public void updateWidth(int screen_mode, float width) {
		this.screen_mode = screen_mode;
		scenario_manager.updateScreen(screen_mode, width);
		
		for(int i = 0; i < goListSize; i++) {
			goList.get(i).updateWidth(width);
		}
	}
	
	/**
	 * Unlike updateWidth, the scenario manager receives the height here, while each object gets
	 * both dimensions.
	 */
	public void updateScreen(int screen_mode, float width, float height) {
		this.screen_mode = screen_mode;
		scenario_manager.updateScreen(screen_mode, height);
		
		for(int i = 0; i < goListSize; i++) {
			goList.get(i).updateWidth(width);
			goList.get(i).updateHeight(height);
			
			if(goList.get(i).getName().equalsIgnoreCase("dim_background")) {
				goList.get(i).setSize(screen_mode, width, height); // Change DIM_BACKGROUND size according to current screen width and height
			}
		}
	}

	public int update(int x, int y) {
		return scenario_manager.update(x, y);
	}
	
	/**
	 * Slot i is used for every objList entry, whatever its draw type. Each vertex gets colour (0,
	 * ID byte, 0, 255), and blending stays off, so every pixel carries exactly that value.
	 */
	public void drawIDColor() {
		int drawListSize = objList.size();
		
        for(int i = 0; i < drawListSize; i++) {
        	int g_id = objList.get(i);
    		GraphicsObject l_go = goList.get(g_id);
			l_go.updateTransition(screen_mode);
        	// This writes into colorVtxBuf and colorBuf, overwriting what makeDrawMap stored.
        	// draw() rebuilds them before using them again.
        	this.addColorObj(i, l_go);
        }
                
        colorVtxBuf.position(0);
        colorBuf.position(0);
        
        GLES10.glDisable(GLES10.GL_TEXTURE_2D);
        GLES10.glEnableClientState(GLES10.GL_COLOR_ARRAY);
        GLES10.glEnableClientState(GLES10.GL_VERTEX_ARRAY);
        GLES10.glColorPointer(4, GLES10.GL_UNSIGNED_BYTE, 0, colorBuf);
        GLES10.glVertexPointer(3, GLES10.GL_FLOAT, 0, colorVtxBuf);
        GLES10.glDrawArrays(GLES10.GL_TRIANGLES, 0, 6*drawListSize);
        GLES10.glDisableClientState(GLES10.GL_VERTEX_ARRAY);
        GLES10.glDisableClientState(GLES10.GL_COLOR_ARRAY);
        GLES10.glEnable(GLES10.GL_TEXTURE_2D);
	}

	
	public void draw() {
		makeDrawMap();
		drawDrawMap();
	}

	/**
	 * Grouping example: three textured objects where only the third has STAT_ROTATE give
	 * draw_map_go_id [first, third] and draw_map_count [2, 1]. Colour and texture quads are packed
	 * in separate buffers in list order, so each group's vertices are contiguous.
	 */
	private void makeDrawMap() {
        GraphicsObject.GO_DrawType prev_dtype = GraphicsObject.GO_DrawType.DRAW_NONE;
		// Scale flags are left out of the mask because addTexObj bakes the scale into the
		// vertices. Rotation and alpha need per-group GL state, so they must split groups.
		EnumSet<GraphicsObject.GO_Status> prev_status = EnumSet.noneOf(GraphicsObject.GO_Status.class);
		// status that involve rotation or alpha data
		EnumSet<GraphicsObject.GO_Status> mask_status = EnumSet.of(GraphicsObject.GO_Status.STAT_ROTATE
				, GraphicsObject.GO_Status.STAT_ALPHA
				, GraphicsObject.GO_Status.STAT_STAY_ROTATED
				, GraphicsObject.GO_Status.STAT_STAY_ALPHAED);
		
        GraphicsObject l_go = null;
        int drawListSize = objList.size();
        int draw_id = 0;				// graphics object ID of the current draw group
        int draw_count = 0;
        int color_draw_offset = 0;
        int tex_draw_offset = 0;
        
        draw_map_go_id.clear();
        draw_map_count.clear();
        
        for(int i = 0; i < drawListSize; i++) {
        	// Get g_id from objList
        	int g_id = objList.get(i);
    		l_go = goList.get(g_id);
    		GraphicsObject.GO_DrawType l_dtype = l_go.getDrawType();
    		
			// Transition state is advanced before the quad is written, so the buffers hold this
			// frame's positions.
			l_go.updateTransition(screen_mode);
    		
        	// Add object to drawing buffer accordingly
			if(GraphicsObject.GO_DrawType.DRAW_COLOR.equals(l_dtype)) {
        		addColorObj(color_draw_offset, l_go, l_go.getColor());
        		color_draw_offset++;
        	}
        	else if(GraphicsObject.GO_DrawType.DRAW_TEX.equals(l_dtype)) {
        		addTexObj(tex_draw_offset, l_go);
        		tex_draw_offset++;
        	}
        	else
        		continue;
			
			// Determine the count and go_id for each draw group
			if(i == 0) {
				// prev_status is only taken when a group starts. Members joining the group match
				// it under the mask, so comparing with the group's first object is enough.
				prev_status = EnumSet.copyOf(l_go.getStatus());
			}
			else {
				EnumSet<GraphicsObject.GO_Status> l_prev_status = EnumSet.copyOf(prev_status);
				EnumSet<GraphicsObject.GO_Status> l_curr_status = EnumSet.copyOf(l_go.getStatus());
				
				// Exclude all elements except rotation and alpha related data
				l_prev_status.retainAll(mask_status);
				l_curr_status.retainAll(mask_status);
				
				// Both the masked flags and the draw type must match. A colour quad directly after
				// a textured one always opens a new group.
				if(l_prev_status.equals(l_curr_status) && prev_dtype == l_dtype) {
					// Same group as the previous object
					draw_count++;
					continue;
				}
				// The group just closed is recorded under its first object, whose type and status
				// drawDrawMap uses for the whole group.
				draw_map_go_id.add(draw_id);
				draw_map_count.add(draw_count);
				
				prev_status = EnumSet.copyOf(l_go.getStatus());
			}
			// Start a new draw group with this object
			draw_id = g_id;
			prev_dtype = l_dtype;
			draw_count = 1;
        }
		// This closes the last group. With an empty objList it still records object 0 with count
		// 0, which makes glDrawArrays draw nothing.
		draw_map_go_id.add(draw_id);
		draw_map_count.add(draw_count);
	}

	/**
	 * color_draw_offset and tex_draw_offset advance by each group's count in the same order
	 * makeDrawMap filled the buffers, so every group starts at its own first slot.
	 */
	private void drawDrawMap() {
        GraphicsObject l_go = null;
        GraphicsObject.GO_DrawType l_dtype = GraphicsObject.GO_DrawType.DRAW_NONE;
        EnumSet<GraphicsObject.GO_Status> l_status = EnumSet.noneOf(GraphicsObject.GO_Status.class);
        int draw_id = 0;				// graphics object ID of the current draw group
        int draw_offset = 0;
        int color_draw_offset = 0;
        int tex_draw_offset = 0;
                
        texVtxBuf.position(0);		
		texBuf.position(0);
		colorVtxBuf.position(0);
        colorBuf.position(0);
        
        for(int i = 0; i < draw_map_count.size(); i++) {
        	draw_id = draw_map_go_id.get(i);
    		l_go = goList.get(draw_id);
    		l_dtype = l_go.getDrawType();
    		l_status = l_go.getStatus();
			int count = draw_map_count.get(i);

			if(GraphicsObject.GO_DrawType.DRAW_COLOR.equals(l_dtype)) {
        		GLES10.glDisable(GLES10.GL_TEXTURE_2D);
                GLES10.glEnableClientState(GLES10.GL_COLOR_ARRAY);
                GLES10.glEnableClientState(GLES10.GL_VERTEX_ARRAY);
                GLES10.glEnable(GLES10.GL_BLEND);
        		GLES10.glBlendFunc(GLES10.GL_SRC_ALPHA, GLES10.GL_ONE_MINUS_SRC_ALPHA);
                
				// The offsets are in elements of each buffer: 18 floats of position and 24 colour
				// bytes per quad.
				colorVtxBuf.position(color_draw_offset*6*3);
                colorBuf.position(color_draw_offset*4*6);

                GLES10.glColorPointer(4, GLES10.GL_UNSIGNED_BYTE, 0, colorBuf);
                GLES10.glVertexPointer(3, GLES10.GL_FLOAT, 0, colorVtxBuf);
                GLES10.glDrawArrays(GLES10.GL_TRIANGLES, 0, 6*count);

                color_draw_offset += count;
                GLES10.glDisable(GLES10.GL_BLEND);
                GLES10.glDisableClientState(GLES10.GL_VERTEX_ARRAY);
                GLES10.glDisableClientState(GLES10.GL_COLOR_ARRAY);
                GLES10.glEnable(GLES10.GL_TEXTURE_2D);
        	}
        	else if(GraphicsObject.GO_DrawType.DRAW_TEX.equals(l_dtype)) {
        		GLES10.glEnable(GLES10.GL_TEXTURE_2D);
                GLES10.glEnableClientState(GLES10.GL_VERTEX_ARRAY);
                GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
                if(l_status.contains(GraphicsObject.GO_Status.STAT_ALPHA) ||
                		l_status.contains(GraphicsObject.GO_Status.STAT_STAY_ALPHAED)) {
                	setAlpha();
                }

                // These two lines make semi-transparent objects
        		GLES10.glEnable(GLES10.GL_BLEND);
        		GLES10.glBlendFunc(GLES10.GL_SRC_ALPHA, GLES10.GL_ONE_MINUS_SRC_ALPHA);

                // Rotated groups bypass the batched call because every object needs its own
                // transform.
                if(l_status.contains(GraphicsObject.GO_Status.STAT_ROTATE) ||
                		l_status.contains(GraphicsObject.GO_Status.STAT_STAY_ROTATED)) {
                    drawCore_Rotate(draw_offset, tex_draw_offset, count, goList, objList);
                }
                else {
                	drawCore(tex_draw_offset, count);
                }
                
                if(l_status.contains(GraphicsObject.GO_Status.STAT_ALPHA) ||
	                	l_status.contains(GraphicsObject.GO_Status.STAT_STAY_ALPHAED)) {
                	resetAlpha();
                }
                tex_draw_offset += count;
                
                GLES10.glDisable(GLES10.GL_BLEND);
                
                GLES10.glDisableClientState(GLES10.GL_VERTEX_ARRAY);
                GLES10.glDisableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
                GLES10.glDisable(GLES10.GL_TEXTURE_2D);
        	}
        	// draw_offset counts the drawable objects before the next group; drawCore_Rotate skips
        	// the DRAW_NONE entries of objList to find them.
        	draw_offset += count;
        }
	}
	
	/**
	 * Draws count textured quads starting at slot offset with a single call, using whatever matrix
	 * is current.
	 */
	private void drawCore(int offset, int count) {
		texVtxBuf.position(offset*3*6);
		texBuf.position(offset*2*6);
		GLES10.glVertexPointer(3, GLES10.GL_FLOAT, 0, texVtxBuf);
        GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, texBuf);
        GLES10.glDrawArrays(GLES10.GL_TRIANGLES, 0, 6*count);
	}

	/**
	 * idArray is walked from the start. n counts only entries whose type is not DRAW_NONE, and the
	 * first draw_offset of them are skipped. Example: kinds [NONE, COLOR, TEX, TEX] with
	 * draw_offset 1 and count 2 skip i=0 without counting, skip i=1 (n becomes 1), then draw i=2
	 * and i=3, stopping at n=3.
	 */
	private void drawCore_Rotate(int draw_offset, int tex_offset, int count, ArrayList<GraphicsObject> goArray, ArrayList<Integer> idArray) {
		GraphicsObject token = null;
		
		for(int i = 0, n = 0; n < draw_offset + count; i++) {
    		token = goArray.get(idArray.get(i));
    		// Short-circuit evaluation means n++ runs only for drawable entries, so DRAW_NONE
    		// entries never consume the offset.
    		if(GraphicsObject.GO_DrawType.DRAW_NONE.equals(token.getDrawType()) || n++ < draw_offset)
    			continue;
        	float x = token.getVtx()[screen_mode].getX();
        	float y = token.getVtx()[screen_mode].getY();
        	float rotate = token.getRotate();
    		
    		texVtxBuf.position(tex_offset*3*6);		
    		texBuf.position(tex_offset*2*6);
    		// addTexObj stored these quads centred on the origin. Translating after the rotation
    		// places each object at its own x, y, turned about its centre by getRotate degrees
    		// around z.
    		GLES10.glLoadIdentity();
        	GLES10.glTranslatef(x, y, 0);
        	GLES10.glRotatef(rotate, 0, 0, 1);
    		
    		GLES10.glVertexPointer(3, GLES10.GL_FLOAT, 0, texVtxBuf);
            GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, texBuf);
            GLES10.glDrawArrays(GLES10.GL_TRIANGLES, 0, 6);
            
            tex_offset++;
		}
		// The current matrix is left as identity for later drawing.
		GLES10.glLoadIdentity();
	}
	
	private void addTexObj(int offset, GraphicsObject g) {
		Object2D v2D = new Object2D(g.getVtx()[screen_mode]);

		if(g.getStatus().contains(GraphicsObject.GO_Status.STAT_ROTATE) ||
				g.getStatus().contains(GraphicsObject.GO_Status.STAT_STAY_ROTATED)) {
			// The centre is zeroed because drawCore_Rotate supplies the position through
			// glTranslatef.
			v2D.setXY(0, 0);
		}
		if(g.getStatus().contains(GraphicsObject.GO_Status.STAT_SCALE) ||
				g.getStatus().contains(GraphicsObject.GO_Status.STAT_STAY_SCALED)) {
			float scale = g.getScale();
			// Width and height are scaled about the centre, since setVertexBuffer treats x, y as
			// the midpoint.
			v2D.setWH(v2D.getW()*scale, v2D.getH()*scale);
		}
		
		setVertexBuffer(offset, v2D, texVtxBuf);
		setTextureBuffer(offset, g.getTex(), texBuf);
	}

	private void addColorObj(int offset, GraphicsObject g) {
		byte[] bufArray = {
				0x00, 0x00, 0x00, (byte)0xFF, 
				0x00, 0x00, 0x00, (byte)0xFF, 
				0x00, 0x00, 0x00, (byte)0xFF, 
				0x00, 0x00, 0x00, (byte)0xFF,
				0x00, 0x00, 0x00, (byte)0xFF,
				0x00, 0x00, 0x00, (byte)0xFF
				};
		setVertexBuffer(offset, g.getVtx()[screen_mode], colorVtxBuf);
		byte b = g.getIDColor();
		// Indices 1, 5, …, 21 are the green byte of the six RGBA vertices.
		bufArray[21] = bufArray[17] = bufArray[13] = bufArray[9] = bufArray[5] = bufArray[1] = b;
		colorBuf.position(offset*4*6);
		colorBuf.put(bufArray);		
	}

	private void addColorObj(int offset, GraphicsObject g, byte[] c) {
		byte[] bufArray = {
				0x00, 0x00, 0x00, (byte)0xFF, 
				0x00, 0x00, 0x00, (byte)0xFF, 
				0x00, 0x00, 0x00, (byte)0xFF, 
				0x00, 0x00, 0x00, (byte)0xFF,
				0x00, 0x00, 0x00, (byte)0xFF,
				0x00, 0x00, 0x00, (byte)0xFF
			};
		// A wrong length is only logged. A shorter array makes the loop below throw
		// ArrayIndexOutOfBoundsException, and a longer one has only its first four bytes used.
		if(c.length != 4) {
			Log.e(LOG_TAG, "LayerObject::addColorObject() error - wrong input color length");
		}
		setVertexBuffer(offset, g.getVtx()[screen_mode], colorVtxBuf);
		for(int i=0; i < 6; i++) {
			for(int j=0; j <4; j++) {
				bufArray[i*4+j] = c[j];
			}
		}
		colorBuf.position(offset*4*6);
		colorBuf.put(bufArray);
	}
	
	/**
	 * The rect is in texture pixels and is normalised by textureSize. Each edge is pulled in by
	 * half a texel so sampling stays inside the rect. Example: textureSize 512, x1 0 and w 64 give
	 * u from 0.5/512 ≈ 0.00098 to 63.5/512 ≈ 0.124.
	 */
	private void setTextureBuffer(int offset, Object2D rect, FloatBuffer f) {
		float x1 = rect.getX();		
		float y1 = rect.getY();
		float w = rect.getW();
		float h = rect.getH();
		
		// Vertex order matches setVertexBuffer: y1 pairs with the quad's y-h edge and x1 with its
		// x-w edge, over the same two triangles.
		tex[0] = (x1+0.5f)/textureSize; tex[1] = (y1+0.5f)/textureSize;
		tex[2] = (x1+0.5f)/textureSize; tex[3] = (y1+h-0.5f)/textureSize;
		tex[4] = (x1+w-0.5f)/textureSize; tex[5] = (y1+h-0.5f)/textureSize;
		tex[6] = (x1+0.5f)/textureSize; tex[7] = (y1+0.5f)/textureSize;
		tex[8] = (x1+w-0.5f)/textureSize; tex[9] = (y1+h-0.5f)/textureSize;
		tex[10] = (x1+w-0.5f)/textureSize; tex[11] = (y1+0.5f)/textureSize;
		
		f.position(offset*2*6);		
		f.put(tex);
	}

	/**
	 * The rect's x, y are its centre. Example: x 100, y 50, width 40 and height 20 give corners
	 * from (80, 40) to (120, 60). Every vertex is written at z -100.
	 */
	private void setVertexBuffer(int offset, Object2D rect, FloatBuffer v) {
		float x = rect.getX();		
		float y = rect.getY();
		float w = rect.getW() / 2.0f;
		float h = rect.getH() / 2.0f;
		
		vtx[0] = x-w; vtx[1] = y-h; vtx[2] = -100.0f;
		vtx[3] = x-w; vtx[4] = y+h; vtx[5] = -100.0f;
		vtx[6] = x+w; vtx[7] = y+h; vtx[8] = -100.0f;
		vtx[9] = x-w; vtx[10] = y-h; vtx[11] = -100.0f;
		vtx[12] = x+w; vtx[13] = y+h; vtx[14] = -100.0f;
		vtx[15] = x+w; vtx[16] = y-h; vtx[17] = -100.0f;
		// Only this slot's 18 floats are replaced, and other slots keep their data.
		v.position(offset*3*6);
		v.put(vtx);
	}
	
	private void resetAlpha() {
	}

	private void setAlpha() {
	}

}
