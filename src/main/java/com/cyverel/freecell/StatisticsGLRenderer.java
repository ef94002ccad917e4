/*
 * Draws a statistics screen with OpenGL ES 1.0: a flat-colour or textured background, an animated
 * icon, six translucent rounded slots listing recently lost game seeds, and text lines built from
 * the profile. Touch input is only recorded by handleMotionEventDown; the next onDrawFrame draws
 * the six slots in flat colours, reads one pixel under the touch and decodes the slot index from
 * its green channel. A hit copies that seed to the clipboard and starts a 30-frame fading
 * highlight plus a balloon pop on that slot. onSurfaceChanged must run before drawing, because it
 * sets the orientation, canvas size, vertical offset and atlas texture that every draw path reads.
 */
package com.cyverel.freecell;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES10;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.text.ClipboardManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.text.DecimalFormat;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class StatisticsGLRenderer implements GLSurfaceView.Renderer{
	private static final String LOG_TAG = "javamaze";
	private static final int NUM_GLTEXTURES = 1;	// main atlas
	
	/**
	 * Atlas and screen layout constants, in canvas units; arrays with two entries are indexed by
	 * zScreenMode (0 portrait, 1 landscape).
	 */
	private static class Layout {
		/**
		 * Z given to every quad; with the projection's 1..4000 depth range it stays visible
		 * whether or not the -300 translation left by the text passes is still on the modelview.
		 */
		private static final float DEPTH = -100;
		/**
		 * Width and height of the square atlas in pixels; texel positions are divided by it to get
		 * texture coordinates.
		 */
		private static final float TEXTURE_SIZE = 1024;
		private static final float MAX_AD_HEIGHT = 100;
		
		private static final float BALLOON_TEXTURE_W = 100;
		private static final float BALLOON_TEXTURE_H = 84;		
		private static final float BALLOON_TEXTURE_X = 512;
		private static final float BALLOON_TEXTURE_Y = 556;
		/**
		 * Vertex sizes are half extents because setVertexBuffer spreads them on both sides of a
		 * centre point.
		 */
		private static final float BALLOON_W_HALF = BALLOON_TEXTURE_W/2f;
		private static final float BALLOON_H_HALF = BALLOON_TEXTURE_H/2f;
		
		private static final float ICON_TEXTURE_W = 512;
		private static final float ICON_TEXTURE_H = 512;
		private static final float ICON_W_HALF = 128;
		private static final float ICON_H_HALF = 128;
		
		/**
		 * Half extents of one slot rectangle, 156 by 66 canvas units, which matches the atlas
		 * region drawRoundRect samples.
		 */
		private static final float ROUNDRECT_H_HALF = 33;
		private static final float ROUNDRECT_W_HALF = 78;
		private static final float ROUNDRECT_TEXTURE_X = 612;	
		private static final float ROUNDRECT_TEXTURE_Y = 556;	
		
		private static final float NUM_W_HALF = 30;
		private static final float NUM_H_HALF = 30;
				
		/**
		 * The first digit's centre is this value plus 30, and each further digit is 60 to the
		 * right.
		 */
		private static final float NUM_START_X[] = {30f, 30f};
		private static final float NUM_Y[] = {475f, 393f}; 
		/**
		 * Glyph for digit d starts at X = 512 + 44*d, so the digit value is used directly as the
		 * index into these arrays.
		 */
		private static final float NUM_SET_TEXTURE_X[] = {512f, 556, 600, 644, 688, 732, 776, 820, 864, 908};
		private static final float NUM_SET_TEXTURE_Y[] = {512, 512, 512, 512, 512, 512, 512, 512, 512, 512};
		private static final float NUM_SET_TEXTURE_W[] = {44, 44, 44, 44, 44, 44, 44, 44, 44, 44};
		private static final float NUM_SET_TEXTURE_H[] = {44, 44, 44, 44, 44, 44, 44, 44, 44, 44};

		/**
		 * Icon centres per orientation; the icon itself is drawn at a half size of 256 or less.
		 */
		private static float ICON_X[] = {360, 920};
		private static final float ICON_Y[] = {534, 256};
		
		/**
		 * Three 512x512 animation frames at (0,0), (512,0) and (0,512), indexed by icon_frame.
		 */
		private static final float ICON_TEXTURE_X[] = {0, 512, 0};
		private static final float ICON_TEXTURE_Y[] = {0, 0, 512};
		
		/**
		 * Slot centres per orientation and slot, indexed as [mode][slot]; slots 0 to 2 form the
		 * first row and 3 to 5 the second, and the same order is used for picking, effects and
		 * seed text.
		 */
		private static final float[][] ROUNDRECT_X = {{182, 360, 538, 182, 360, 538},{182, 360, 538, 182, 360, 538}};
		private static final float[][] ROUNDRECT_Y = {{900, 900, 900, 970, 970, 970},{366, 366, 366, 436, 436, 436}};
		
		private static final float GLTEXT_NAME_X[] = {104f, 104f};
		private static final float GLTEXT_NAME_Y[] = {26f, 26f};
		private static final float GLTEXT_RANK_X[] = {104f, 104f};
		private static final float GLTEXT_RANK_Y[] = {70f, 70f};
		private static final float GLTEXT_LASTSEASON_RANK_X[] = {104f, 104f};
		private static final float GLTEXT_LASTSEASON_RANK_Y[] = {120f,120f};		
		
		private static final float GLTEXT_WINCOUNT_X[] = {104f, 104f};
		private static final float GLTEXT_WINCOUNT_Y[] = {185f, 185f};		
		private static final float GLTEXT_TOTAL_COUNT_X[] = {104f, 104f};
		private static final float GLTEXT_TOTAL_COUNT_Y[] = {230f, 230f};		
		private static final float GLTEXT_WIN_RATE_X[] = {304f, 290f};
		private static final float GLTEXT_WIN_RATE_Y[] = {230f, 230f};		
		private static final float GLTEXT_RECENTLOSE_X[] = {104f, 104f};
		private static final float GLTEXT_RECENTLOSE_Y[] = {812f, 278f};		
		private static final float GLTEXT_CLICKTOCOPY_X[] = {329f, 329f};
		private static final float GLTEXT_CLICKTOCOPY_Y[] = {820f, 286f};		
		/**
		 * Positions of the seed text inside each slot, in the same [mode][slot] order as
		 * ROUNDRECT_X and ROUNDRECT_Y.
		 */
		private static final float GLTEXT_RECENTLOSE_NUM_X[][] = {{114f,292f,470f,114f,292f,470f},{114f,292f,470f,114f,292f,470f}};
		private static final float GLTEXT_RECENTLOSE_NUM_Y[][] = {{886f,886f,886f,956f,956f,956f},{352f, 352f, 352f,422f, 422f, 422f}};
		
		// RGBA
		private static final byte COLOR_WIN_COUNT_GREEN[] = {
			108, -90, 12, -1, 108, -90, 12, -1, 108, -90, 12, -1,
			108, -90, 12, -1, 108, -90, 12, -1, 108, -90, 12, -1};

		private static final byte COLOR_WIN_COUNT_YELLOW[] = {
			-20, -56, 57, -1, -20, -56, 57, -1, -20, -56, 57, -1,
			-20, -56, 57, -1, -20, -56, 57, -1, -20, -56, 57, -1};
		/**
		 * Each colour table holds six vertices of RGBA bytes, one full quad, so the alpha of
		 * vertex k sits at byte 4*k+3.
		 */
		private static final byte COLOR_TRANS_YELLOW[] = {
			-1, -1, 0, -96, -1, -1, 0, -96, -1, -1, 0, -96, -1, -1, 0, -96, -1, -1, 0, -96, -1, -1, 0, -96};
		private static final byte COLOR_TRANS_RED[] = {
			-1, 0, 0, -96, -1, 0, 0, -96, -1, 0, 0, -96, -1, 0, 0, -96, -1, 0, 0, -96, -1, 0, 0, -96};		
	}
	
	private float screenWidth;			// GLSurfaceView screen width
	private float screenHeight;			// GLSurfaceView screen height
	private float canvasWidth;			// available canvas width
	private float canvasHeight;			// available canvas height
	/**
	 * Height of the canvas for the current orientation before the screen's own aspect ratio is
	 * applied.
	 */
	private float canvasOriginalHeight;
	/**
	 * Spare canvas height below the lowest slot, less a margin of 100; positive values move
	 * content down by half of it, negative ones move most content up by the whole deficit.
	 */
	private float adjustHeight;	
	/**
	 * Static, so every instance of this renderer shares the orientation last set by
	 * onSurfaceChanged.
	 */
	private static int zScreenMode;		// landscape or portrait
	private float touchX;
	private float touchY;
		
	/**
	 * Scratch arrays reused for each quad: 18 floats are six xyz vertices and 12 floats are six uv
	 * pairs.
	 */
	private float vtx[] = new float[18];
	private float tex[] = new float[12];
	
	private Background background;
	private FloatBuffer layerWinCount[] = new FloatBuffer[2];
	private FloatBuffer layerRoundRect[] = new FloatBuffer[2];
	
	private int numObjs;
	private final int MAX_OBJ_NUM = 7;
	/**
	 * Vertex [0] and texture [1] buffers shared by two passes: the pick pass writes six slot quads
	 * here, then updateIcon overwrites quad 0 later in the same frame.
	 */
	private FloatBuffer layerObjs[] = new FloatBuffer[2];
	private ByteBuffer colorObjsBuf; 
		
	// RGBA colors of one quad (6 vertices); the green channel carries the pick index
	byte colorObjs[] = {
			0,0,0,-1, 0,0,0,-1, 0,0,0,-1,
			0,0,0,-1, 0,0,0,-1, 0,0,0,-1};
	
	private final int MAX_RECENT_LOSE_GAME = 6;
	
	private final int MAX_EFFECT_NUM = 6;
	private ByteBuffer colorEffectsBuf;
	/**
	 * Remaining frames of the highlight per slot; 30 starts an effect and 0 means none.
	 */
	private int copyEffect[] = new int[MAX_EFFECT_NUM];
	/**
	 * Slot that gets the balloon, or -1 when there is none; it returns to -1 when that slot's
	 * count runs out.
	 */
	private int copyEffectLastIndex = -1;
	private FloatBuffer layerEffects[] = new FloatBuffer[2];
	
	/**
	 * Balloon scale curve; entry 30 minus the slot's remaining count is used while the count is
	 * above 17, which reaches indices 1 to 12.
	 */
	private float effectPopFactor[] = new float[]{			
				  0.7133f, 0.7846f, 0.8631f, 0.9494f, 1.0443f, 1.1487f, 
				  1.2636f, 1.3900f, 1.5290f, 1.6819f, 1.8501f, 1.6819f, 
				  1.5290f, 1.3900f, 1.2636f, 1.1487f, 1.0443f, 1.0000f};
	
	private BitmapFactory.Options decodeOptions[] = new BitmapFactory.Options[NUM_GLTEXTURES];
	private int textures[] = new int[NUM_GLTEXTURES];	// GL texture handle 
	private GLText glText;								// GLCustomText library (java)
	private GLText glTextMedium;
	private GLText glTextSmall;
	private GLText glFixedTextMedium;					// for fixed font
	
	private long measureStartTime = 0;					// for calculating fps
	private int frameCount = 0;
	private String glLog[] = {"xzy","xzy","xzy","xzy","xzy","zyz","xyz",};
	private int debug_level_by_touch = 0;
	private String debug_rank_by_touch[] = {
			"Carrot Seed",            "Sprouted Carrot",
			"Little Carrot Sprout",   "Carrot Sprout",
			"Small Carrot",           "Carrot",
			"Big Carrot",             "Great Carrot",
			"Carrot?",                "Ka-Carrot",
            "Wa-Ka-Carrot",           "Carrot on Market Shelf"};
	
	/**
	 * Milliseconds between icon animation frames.
	 */
	private int ICON_UPDATE_TIME = 500;
	private long lastIconUpdateTime = 0;
	private int icon_frame = 0;
	
	private Context context;
	private AssetManager assetManager;
	private SecureProfile2 sProfile;
	private ClipboardManager clipboard;
		
	/**
	 * Loads the profile at once and allocates the fixed direct buffers; GL objects are not created
	 * here, because no GL context is current in the constructor.
	 */
	public StatisticsGLRenderer(Context context, SecureProfile2 sProfile, ClipboardManager clipboard) {
		this.context = context;
		assetManager = context.getAssets();	
		this.sProfile = sProfile;
		this.clipboard = clipboard;
    	sProfile.load();
		
    	background = new Background(
    			(byte) 0xEC, 
    			(byte) 0xD6, 
    			(byte) 0x81, 
				(byte) 0xFF);
    	    	
    	// Room for MAX_OBJ_NUM quads: 18 floats of 4 bytes for vertices and 12 floats for texture
    	// coordinates per quad.
    	ByteBuffer byteBuf = ByteBuffer.allocateDirect(4 * 18 * MAX_OBJ_NUM); // float is 4 bytes
		byteBuf.order(ByteOrder.nativeOrder());			// use the device hardware's native byte order
    	layerObjs[0] = byteBuf.asFloatBuffer();	// create a floating point buffer from the ByteBuffer
    	ByteBuffer byteBuf2 = ByteBuffer.allocateDirect(4 * 12 * MAX_OBJ_NUM); // float is 4 bytes
		byteBuf2.order(ByteOrder.nativeOrder());			// use the device hardware's native byte order
    	layerObjs[1] = byteBuf2.asFloatBuffer();	// create a floating point buffer from the ByteBuffer
    	colorObjsBuf = ByteBuffer.allocateDirect(
    			4 * MAX_OBJ_NUM * 6);
    	colorObjsBuf.order(
    			ByteOrder.nativeOrder());
    	
		byteBuf = ByteBuffer.allocateDirect(4 * 18 * MAX_EFFECT_NUM); // float is 4 bytes
		byteBuf.order(ByteOrder.nativeOrder());			// use the device hardware's native byte order
		layerEffects[0] = byteBuf.asFloatBuffer();	// create a floating point buffer from the ByteBuffer
		byteBuf2 = ByteBuffer.allocateDirect(4 * 12 * MAX_EFFECT_NUM); // float is 4 bytes
		byteBuf2.order(ByteOrder.nativeOrder());			// use the device hardware's native byte order
		layerEffects[1] = byteBuf2.asFloatBuffer();	// create a floating point buffer from the ByteBuffer

		// Four bytes per vertex times six vertices per slot; it holds one colour quad per active
		// highlight, and MAX_RECENT_LOSE_GAME equals MAX_EFFECT_NUM here.
		colorEffectsBuf = ByteBuffer.allocateDirect(
				4 * MAX_RECENT_LOSE_GAME * 6);
		colorEffectsBuf.order(
				ByteOrder.nativeOrder());

    	
    	touchDownFlag = false;
    	
    	for (int i = 0; i < MAX_EFFECT_NUM; i++) {
    		copyEffect[i] = 0;
    	}
    	copyEffectLastIndex = -1;
	}
	
	/**
	 * Draws one frame in a fixed order: optional pick pass, background, icon, slots, text, then
	 * highlight and balloon effects. Depth testing is off, so later draws cover earlier ones.
	 */
	@Override
	public void onDrawFrame(GL10 gl) {
		GLES10.glClear(GLES10.GL_COLOR_BUFFER_BIT | GLES10.GL_DEPTH_BUFFER_BIT);   //clear bitmap
		GLES10.glMatrixMode(GLES10.GL_MODELVIEW);									
		
		// The pick pass draws the six slots in flat colours and reads the pixel back right away,
		// before the rest of the frame is drawn. Blending was switched off at the end of the
		// previous frame, so the written colours are not mixed.
		if (touchDownFlag == true) {
			numObjs = updateRecentLoseGames(0);			
			drawlayerObjsWithColor(numObjs);
			
			int colorBuf = pickAPixel_RGBA((int)touchX, (int)touchY);	// gl's y is upside down
			// Codes outside 0..5 mean the touch missed every slot.
			if (-1 < colorBuf && colorBuf < 6) {
				copyToClipboard(colorBuf);
			}

			touchDownFlag = false;
		}
		
		GLES10.glEnable(GLES10.GL_TEXTURE_2D);				// enable texture
		GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);	// enable texture mapping	
		GLES10.glEnableClientState(GLES10.GL_VERTEX_ARRAY);			// Enable vertex buffer
		
		// Both orientations bind the same atlas; the flat-colour background draws without binding
		// a texture.
		if (background.isColorBackground() == true) {
			background.draw(gl);
		} else {
			if (zScreenMode == 0) {
				GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, textures[0]);
			} else {
				GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, textures[0]);
			}
			background.draw(gl);
		}
		
		GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, textures[0]);
		
		// Alpha blending covers the icon, slots, text and effects, and is switched off again at
		// the end so the next pick pass writes exact colours.
		GLES10.glEnable(GLES10.GL_BLEND);
		GLES10.glBlendFunc(GLES10.GL_SRC_ALPHA, GLES10.GL_ONE_MINUS_SRC_ALPHA);
		// Rewrites quad 0 of layerObjs, so this draw never shows the slot quads left there by the
		// pick pass.
		numObjs = updateIcon(0, sProfile.getLevel());
		drawlayerObjs(numObjs);
		drawRoundRect();	// type0: 반투명 round reactangle
		gl.glEnable(GLES10.GL_TEXTURE_2D);				// enable texture
		
		drawGLText();									// 실제 텍스트가 나오는 부분임.
		drawGLTextMedium();		
		drawGLTextSmall();
			
		// The colour effect decrements each highlight counter before the balloon reads it, so the
		// balloon's first frame after a copy sees a count of 29.
		updateAndDrawColorEffect();
				
		GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, textures[0]);
		updateAndDrawTexEffect();
				
		GLES10.glDisable(GLES10.GL_BLEND);					
		GLES10.glDisableClientState(GLES10.GL_VERTEX_ARRAY); 		// disable vertex buffer
		GLES10.glDisableClientState(GLES10.GL_TEXTURE_COORD_ARRAY); // disable texture mapping
		GLES10.glDisable(GLES10.GL_TEXTURE_2D);				// disable texture of buffer  	  	
	}

	/**
	 * Keeps the canvas width fixed per orientation and scales the canvas height by the screen's
	 * aspect ratio, then rebuilds layout offsets, textures and the projection.
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {		
		screenWidth = width;
		screenHeight = height;
		
		// 0: portrait, 1: landscape
		if ( width < height ) {
			zScreenMode = 0;			
		} else {
			zScreenMode = 1;			
		}
		
		// For example, a 1080x1920 portrait screen gives canvasHeight = 1920 * GL_WIDTH[0] / 1080,
		// so taller screens get a taller canvas at the same width.
		float minimum = Consts.System.GL_WIDTH[zScreenMode];
		float aspectRatio = minimum/width;

		canvasWidth = Consts.System.GL_WIDTH[zScreenMode];
		canvasOriginalHeight = Consts.System.GL_HEIGHT[zScreenMode];
		canvasHeight = height * aspectRatio;
		
		// Bottom of the second slot row less the name text's offset; in portrait that is 970 + 33
		// - 26 = 977, so adjustHeight = canvasHeight - 1077.
		float gltextLocY = Layout.ROUNDRECT_Y[zScreenMode][3] + Layout.ROUNDRECT_H_HALF; 
		gltextLocY -= Layout.GLTEXT_NAME_Y[zScreenMode];
		adjustHeight = canvasHeight - gltextLocY - 100;
		
		if (zScreenMode == 0) {
			background.update(zScreenMode, canvasWidth, canvasHeight);
		} else {
			background.update(zScreenMode, canvasWidth, canvasHeight);
		}
		
		// Reloads the atlas on every surface change, which also picks up a new profile level for
		// the texture name.
		initInternal();
		
		GLES10.glMatrixMode(GLES10.GL_PROJECTION);
		GLES10.glHint(GLES10.GL_PERSPECTIVE_CORRECTION_HINT, GLES10.GL_NICEST);
		GLES10.glLoadIdentity();					    //Reset The Projection Matrix
		GLES10.glDisable(GLES10.GL_DEPTH_TEST);			//Disables Depth Testing
		GLES10.glViewport(0, 0, (int)screenWidth, (int)screenHeight);
		float orthoHeight = canvasHeight;
		// Top is 0 and bottom is orthoHeight, so canvas y grows downward like screen y and matches
		// touch coordinates scaled to the canvas.
		GLES10.glOrthof(
				0, 	Consts.System.GL_WIDTH[zScreenMode], 
				orthoHeight, 0, 1, 4000);		
	}

	/**
	 * Creates the four text renderers with their fonts; each load builds a texture, so this must
	 * run on the GL thread with a current context.
	 */
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {	
		// Dithering off keeps the flat pick colours read back by pickAPixel_RGBA as they were
		// written.
		GLES10.glDisable(GLES10.GL_DITHER); // Disable dithering
		glText = new GLText(assetManager);
		glTextMedium = new GLText(assetManager);
		glTextSmall =	new GLText(assetManager);
		glFixedTextMedium =	new GLText(assetManager);
		
		// Load the font from file (set size + padding), creates the texture
		glText.load("LithosPro-Bold.otf", 32, 0, 2);
		glTextMedium.load("LithosPro-ExtraLight.otf", 35, 0, 2);
		glTextSmall.load("LithosPro-ExtraLight.otf", 24, 0, 2);
		glFixedTextMedium.load("CourierPrime-Regular.ttf", 28, 2, 2);
	}
	
	/**
	 * Frees the atlas texture; call it on the GL thread.
	 */
	public void shutdown() {
		GLES10.glDeleteTextures(NUM_GLTEXTURES, textures, 0);	
	}
	
	/**
	 * Called from the UI thread; it only stores the touch, because glReadPixels needs the GL
	 * context, so the next onDrawFrame does the picking.
	 */
	public void handleMotionEventDown(float x, float y) {
		touchX = x;
		touchY = y;
		touchDownFlag = true;
	}

	public void handleMotionEventMove(float x, float y) {
	}
	
	public void handleMotionEventUp() {
		
	}
	private boolean touchDownFlag;
	
	/**
	 * Writes the six uv pairs of one quad at float offset index, in the same vertex order as
	 * setVertexBuffer, from the atlas rectangle (x, y, w, h).
	 */
	private void setTextureBuffer(int index, float x, float y, float w, float h, float texSize, boolean verticalRotation, FloatBuffer textureFloatBuffer) {
		// Coordinates are pulled half a texel inside the rectangle so linear filtering does not
		// blend in neighbouring atlas entries; a digit at x=512, w=44 gives u from 512.5/1024 to
		// 555.5/1024.
		tex[0] = (x + 0.5f)/texSize;
		tex[1] = (y + 0.5f)/texSize;
		tex[2] = tex[0];
		tex[3] = (y + h - 0.5f)/texSize;
		tex[4] = (x + w - 0.5f)/texSize;
		tex[5] = tex[3];
		tex[6] = tex[0];
		tex[7] = tex[1];
		tex[8] = tex[4];
		tex[9] = tex[5];
		tex[10] = tex[4];
		tex[11] = tex[1];
		// if the atlas have 90' anticlockwise textures
		if (verticalRotation == true) {
			tex[2] = (x + h)/texSize;
			tex[3] = y/texSize;
			tex[4] = tex[2];
			tex[5] = (y - w)/texSize;
			tex[8] = tex[2];
			tex[9] = tex[5];
			tex[10] = x/texSize;
			tex[11] = tex[5];
		}
		// index counts floats, so callers pass quad*12 to fill the quad-th slot.
		textureFloatBuffer.position(index);
		textureFloatBuffer.put(tex);
	}
	
	/**
	 * Writes two triangles covering the box centred at (x, y) with half extents w and h, at float
	 * offset index (callers pass quad*18); the first triangle is the left-top half, the second the
	 * right-bottom half.
	 */
	private void setVertexBuffer(int index, float x, float y, float depth, float w, float h, FloatBuffer vertexFloatBuffer) {
		vtx[0] = x - w;
		vtx[1] = y - h;
		vtx[2] = depth;
		vtx[3] = x - w;
		vtx[4] = y + h;
		vtx[5] = depth;
		vtx[6] = x + w;
		vtx[7] = y + h;
		vtx[8] = depth;
		vtx[9] = x - w;
		vtx[10] = y - h;
		vtx[11] = depth;
		vtx[12] = x + w;
		vtx[13] = y + h;
		vtx[14] = depth;
		vtx[15] = x + w;
		vtx[16] = y - h;
		vtx[17] = depth;
		
		vertexFloatBuffer.position(index);
		vertexFloatBuffer.put(vtx);		
	}
    
    // returns the picked round rect index, -1 if none
    private int pickAPixel_RGBA(int x, int y) {
    	// A 4-byte direct buffer receives one RGBA pixel from glReadPixels.
    	ByteBuffer pixelBuffer = ByteBuffer.allocateDirect(4);
        pixelBuffer.order(ByteOrder.nativeOrder());
        pixelBuffer.position(0);
        // glReadPixels의 windows y 좌표가 opengl y좌표와 반대임.
        GLES10.glReadPixels(x, (int)screenHeight - y, 1, 1, GLES10.GL_RGBA, GLES10.GL_UNSIGNED_BYTE, pixelBuffer);
        byte pixel[] = new byte[4];

        pixelBuffer.get(pixel);
        // the index is encoded in the green channel (see getColor)
        int intGreen = ((pixel[1]&0xff)>>2)-1;
        				
        // Slot i is drawn with green 1+(i+1)*4, so slot 2 gives 13, 13>>2 = 3 and 3-1 = 2. Codes
        // are spaced by 4, so the decode still works when the low two bits of green are lost;
        // other greens give values outside 0..5.
        return intGreen;
	}
    
	/**
	 * Finds a drawable by name in the app package and decodes it; the stream is closed even if
	 * decoding throws, and the result is null when decoding fails.
	 */
	private Bitmap loadBitmap(String textureName, BitmapFactory.Options options) {
    	Bitmap bitmap;
    	String packName = context.getPackageName();
    	Resources res = context.getResources();
    	int resType = res.getIdentifier(textureName, "drawable", packName);
		InputStream is = context.getResources().openRawResource(resType);
        try {
			bitmap = BitmapFactory.decodeStream(is, null, options);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				// Ignore.
			}
		}
        
        return bitmap;
	}

	/**
	 * Replaces atlas texture slot index with the drawable for the profile's current level, using
	 * linear filtering.
	 */
	private void loadGLTexture(int index) {
		Bitmap bitmap;

		// decodeOptions entries are never assigned in this class, so decoding uses default
		// options.
		bitmap = loadBitmap("res_argb_statistics_" + sProfile.getLevel(), decodeOptions[index]);
		if (bitmap == null) {
			Log.e(LOG_TAG, "FrecellGLRenderer::loadGLTexture() - bitmap is null");
			return;
		}
				
		// Deleting before generating frees the previous atlas on a reload; on the first load the
		// handle is 0, which glDeleteTextures ignores.
		GLES10.glDeleteTextures(NUM_GLTEXTURES, textures, index);// release the old texture
		GLES10.glGenTextures(NUM_GLTEXTURES, textures, index);// generate a texture with index
		GLES10.glBindTexture(GL10.GL_TEXTURE_2D, textures[index]);
		GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MAG_FILTER, GLES10.GL_LINEAR);
		GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MIN_FILTER, GLES10.GL_LINEAR);    
		
		GLUtils.texImage2D(GLES10.GL_TEXTURE_2D, 0, bitmap, 0);  // upload the bitmap to the bound texture
		//when it isn't needed anymore, free it:        
		bitmap.recycle();

    }
    
    // loads textures, updates the background and prepares the win count
    private void initInternal() {
		// Loads every GL texture, then rebuilds the background and the win-count digit quads for
		// the current orientation.
		for (int i = 0; i < NUM_GLTEXTURES; i++) {
			loadGLTexture(i);	        	
		}
			
		if (zScreenMode == 0) {
			background.update(zScreenMode, canvasWidth, canvasHeight);	
		} else {
			background.update(zScreenMode, canvasWidth, canvasHeight);
		}
		
		// The digit quads depend on adjustHeight and zScreenMode, so they are rebuilt after each
		// surface change.
		updateWinCount(sProfile.getWin());
	}
    
    /**
     * Copies the seed in slot index as eight digits and starts that slot's 30-frame highlight; bad
     * indices and empty slots (-1) leave the clipboard and effects untouched.
     */
    private void copyToClipboard(int index) {
    	if (false == (0 <= index	&& MAX_RECENT_LOSE_GAME > index)) {
    		return;
    	}
      	
    	int seed = sProfile.getRecentGame(index);
    	if (seed == -1) {
    		return;
    	}
    	
		// Zero-pads to eight digits, so seed 1234 becomes "00001234", the same text shown in the
		// slot.
		DecimalFormat df = new DecimalFormat("00000000");
		String res = df.format(seed);
    	
    	clipboard.setText(""+res);
    	copyEffect[index] = 30;
    	copyEffectLastIndex = index;
    }
    
	/**
	 * Draws one translucent quad over every slot whose highlight counter is above 0, packed into
	 * consecutive quads of layerEffects, then counts each counter down by one.
	 */
	private void updateAndDrawColorEffect() {
		byte colorEffectBuf[] = new byte[Layout.COLOR_TRANS_YELLOW.length];
		int effectNum = 0;

		for (int i = 0; i < MAX_EFFECT_NUM; i++) {
			if (copyEffect[i] > 0) {
				// round rect
				setVertexBuffer( effectNum*18, 
						Layout.ROUNDRECT_X[zScreenMode][i],
						Layout.ROUNDRECT_Y[zScreenMode][i] + (0 <= adjustHeight ? adjustHeight/2f : adjustHeight), 
						Layout.DEPTH, 
						Layout.ROUNDRECT_W_HALF, Layout.ROUNDRECT_H_HALF,
						layerEffects[0]);
				
				System.arraycopy(Layout.COLOR_TRANS_YELLOW, 0, colorEffectBuf, 0, Layout.COLOR_TRANS_YELLOW.length);
				// Alpha fades in steps of 8: a count of 30 gives 240 (stored as byte -16, read as
				// unsigned by GL) and a count of 1 gives 8.
				byte alpha = (byte)(8*copyEffect[i]);
				colorEffectBuf[23] = alpha;
				colorEffectBuf[19] = alpha;
				colorEffectBuf[15] = alpha;
				colorEffectBuf[11] = alpha;
				colorEffectBuf[ 7] = alpha;
				colorEffectBuf[ 3] = alpha;

				colorEffectsBuf.position(effectNum*4*6);
				colorEffectsBuf.put(colorEffectBuf);
				
				// Clearing copyEffectLastIndex when its count reaches 0 ends the balloon in the
				// same frame as the highlight.
				copyEffect[i]--;
				if (i == copyEffectLastIndex && copyEffect[i] == 0) { copyEffectLastIndex = -1; }

				effectNum++;
			}
		}
		
		if (effectNum > 0) {
			colorEffectsBuf.position(0);
			layerEffects[0].position(0);
			
			// Texture coordinates are off for this untextured pass and turned back on afterwards,
			// because the balloon draw that follows needs them.
			GLES10.glEnableClientState(GLES10.GL_COLOR_ARRAY);			// Enable color buffer	
			GLES10.glDisableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);	// disable texture mapping
			
			GLES10.glColorPointer(4, GLES10.GL_UNSIGNED_BYTE, 0, colorEffectsBuf);
			
			GLES10.glVertexPointer(3, GLES10.GL_FLOAT, 0, layerEffects[0]);
			
			GLES10.glDrawArrays(GLES10.GL_TRIANGLES, 0, 6*effectNum);
			GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);		// enable texture mapping
			GLES10.glDisableClientState(GLES10.GL_COLOR_ARRAY);			// Disable color buffer	
		}
	}
	
	/**
	 * Draws the balloon over the last copied slot; it grows along effectPopFactor while the count
	 * is above 17, then stays at factor 1.0 until the count reaches 0.
	 */
	private void updateAndDrawTexEffect() {
		int effectNum = 0;
		float factor = 1.0f;

		if (copyEffectLastIndex > -1 && copyEffectLastIndex < MAX_EFFECT_NUM) {
			// balloon
			if (copyEffect[copyEffectLastIndex] > 17)	{
				// On the first frame the count is 29, giving index 1 and a scale of 0.7846; at a
				// count of 18 it reaches index 12 and a scale of 1.5290.
				factor = effectPopFactor[30-copyEffect[copyEffectLastIndex]];
			}
			// The balloon's centre is 62.4 units right of the slot centre and on the slot's top
			// edge, moved by the same vertical offset as the slots.
			setVertexBuffer( effectNum*18, 
					Layout.ROUNDRECT_X[zScreenMode][copyEffectLastIndex] + 62.4f, 
					Layout.ROUNDRECT_Y[zScreenMode][copyEffectLastIndex] - Layout.ROUNDRECT_H_HALF + (0 <= adjustHeight ? adjustHeight/2f : adjustHeight), 
					Layout.DEPTH, 
					factor*Layout.BALLOON_W_HALF, factor*Layout.BALLOON_H_HALF,
					layerEffects[0]);	// icon
			setTextureBuffer( effectNum*12,
					Layout.BALLOON_TEXTURE_X,
					Layout.BALLOON_TEXTURE_Y, 
					Layout.BALLOON_TEXTURE_W, 
					Layout.BALLOON_TEXTURE_H,
					Layout.TEXTURE_SIZE, 
					false,
					layerEffects[1]);		// texture
			effectNum++;
		}
		
		if (effectNum > 0) {
			layerEffects[0].position(0);
			layerEffects[1].position(0);
			
			GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, layerEffects[1]);
			GLES10.glVertexPointer(3, GLES10.GL_FLOAT, 0, layerEffects[0]);
			GLES10.glDrawArrays(GLES10.GL_TRIANGLES, 0, 6*effectNum);
		}
	}		
	

	/**
	 * Draws the first objNum quads of layerObjs with the texture that is currently bound.
	 */
	private void drawlayerObjs(int objNum) {
		layerObjs[0].position(0);
		layerObjs[1].position(0);
		
		GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, layerObjs[1]);
		GLES10.glVertexPointer(3, GLES10.GL_FLOAT, 0, layerObjs[0]);
		GLES10.glDrawArrays(GLES10.GL_TRIANGLES, 0, 6*objNum);
	}
	
	/**
	 * Draws the pick quads untextured with per-vertex colours, then restores texturing and leaves
	 * the vertex and colour arrays disabled; onDrawFrame enables the vertex array again
	 * afterwards.
	 */
	private void drawlayerObjsWithColor(int objNum) {
		layerObjs[0].position(0);
		colorObjsBuf.position(0);
		
		GLES10.glDisable(GLES10.GL_TEXTURE_2D);
		GLES10.glEnableClientState(GLES10.GL_COLOR_ARRAY);			// Enable color buffer	
		GLES10.glEnableClientState(GLES10.GL_VERTEX_ARRAY);			// Enable vertex buffer
		
		GLES10.glColorPointer(4, GLES10.GL_UNSIGNED_BYTE, 0, colorObjsBuf);
		GLES10.glVertexPointer(3, GLES10.GL_FLOAT, 0, layerObjs[0]);
		GLES10.glDrawArrays(GLES10.GL_TRIANGLES, 0, 6*objNum);
		
		GLES10.glDisableClientState(GLES10.GL_VERTEX_ARRAY); 	// disable vertex buffer
		GLES10.glDisableClientState(GLES10.GL_COLOR_ARRAY);
		GLES10.glEnable(GLES10.GL_TEXTURE_2D);
	}
	
	/**
	 * Fills layerObjs and colorObjsBuf with the six slot quads for picking, starting at quad
	 * index, and returns the next free quad index.
	 */
	private int updateRecentLoseGames(int index) {
		for (int i = 0; i < MAX_RECENT_LOSE_GAME; i++) {
			// round rect
			setVertexBuffer( i*18, 
					Layout.ROUNDRECT_X[zScreenMode][i],
					Layout.ROUNDRECT_Y[zScreenMode][i] + (0 <= adjustHeight ? adjustHeight/2f : adjustHeight), 
					Layout.DEPTH, 
					Layout.ROUNDRECT_W_HALF, Layout.ROUNDRECT_H_HALF, 
					layerObjs[0]);
			// Only the green byte of each of the six vertices carries the slot code; red and blue
			// stay 0 and alpha stays opaque.
			colorObjs[21] = (byte) getColor(i);		
			colorObjs[17] = (byte) getColor(i);
			colorObjs[13] = (byte) getColor(i);
			colorObjs[9] = (byte) getColor(i);
			colorObjs[5] = (byte) getColor(i);
			colorObjs[1] = (byte) getColor(i);
			colorObjsBuf.position((index+i)*4*6);
			colorObjsBuf.put(colorObjs);
		}
				
		return index+MAX_RECENT_LOSE_GAME;
	}
	
	/**
	 * Writes the icon quad at quad index with the current animation frame and returns index+1; the
	 * level argument is not read.
	 */
	private int updateIcon(int index, int level) {
		float min = 0;
		if (0 <= adjustHeight) {
			min = 0;
		} else {
			min = adjustHeight;
		}
		// With spare height the icon only moves down by half of it; with a deficit it also
		// shrinks, so adjustHeight = -100 gives a half size of 256 - 25 = 231 and moves the centre
		// up by 50.
		setVertexBuffer( index*18, 
				Layout.ICON_X[zScreenMode],
				Layout.ICON_Y[zScreenMode] + adjustHeight/2f, 
				Layout.DEPTH, 
				256f+min/2f, 256f+min/2f, 
				layerObjs[0]);
				setTextureBuffer( index*12, 
						Layout.ICON_TEXTURE_X[icon_frame],
						Layout.ICON_TEXTURE_Y[icon_frame], 
						Layout.ICON_TEXTURE_W, Layout.ICON_TEXTURE_H, 
					Layout.TEXTURE_SIZE, false,
					layerObjs[1]);

		// Advances to the next of the three frames once more than ICON_UPDATE_TIME has passed,
		// wrapping 2 back to 0.
		long now = System.currentTimeMillis();
		if (ICON_UPDATE_TIME < now - lastIconUpdateTime) {
			lastIconUpdateTime = now; 
			icon_frame = (icon_frame+1)%3;
		}
		
		return index+1;
	}
	
	private ByteBuffer colorWinCountBuf;
	private int numWinCount;
	/**
	 * Builds one textured, yellow-tinted quad per decimal digit of winCount in newly allocated
	 * buffers; counts of 999999 or more show 999999.
	 */
	private void updateWinCount(int winCount) {
		float numX[] = new float[8];
		byte color[] = Layout.COLOR_WIN_COUNT_YELLOW;
		
		int digits = winCount;
		// The digit count and the value below are both capped at six digits, so a win count of
		// 1000000 or more shows 999999.
		if (999999 <= digits) digits = 999999;   
		
		// get size
		numWinCount = 0;
		int gap = 1;
		int originGap;
		// The do-while counts at least one digit, so 0 gives one digit; 1234 loops four times,
		// leaving gap = 10000 and numWinCount = 4.
		do {
			digits = digits/10;
			gap *= 10;
			numWinCount++;
		} while(digits > 0);
		
		// update value and draw
		originGap = gap/10;
		int numArray[] = new int[numWinCount];
		if (999999 <= winCount) winCount = 999999;
		for (int i = 0; i < numWinCount; i++) {
			// Splits off digits from the most significant down: 1234 with originGap 1000 gives 1,
			// then 2, 3 and 4.
			numArray[i] = winCount/originGap;
			winCount -= numArray[i]*originGap;
			originGap /= 10;
			
			if (i == 0) {
				// Digit centres run 60, 120, 180 and so on, since each digit is 60 wide.
				numX[0] = Layout.NUM_START_X[zScreenMode] + 30;
			} else {
				numX[i] = numX[i-1] + 2*30;
			}
		}
		
		// color update
		colorWinCountBuf =
				ByteBuffer.allocateDirect(color.length*numWinCount);	
		// The six-vertex colour table is repeated once per digit, matching the six vertices of
		// each digit quad.
		colorWinCountBuf.order(ByteOrder.nativeOrder());
		for (int i = 0; i < numWinCount; i++) {
			colorWinCountBuf.put(color);
		}
		colorWinCountBuf.position(0);

		// layerWinCount update. (must organize layer sizes)
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(4 * 18 * numWinCount); // float is 4 bytes
		byteBuf.order(ByteOrder.nativeOrder());			// use the device hardware's native byte order
		layerWinCount[0] = byteBuf.asFloatBuffer();	// create a floating point buffer from the ByteBuffer
		layerWinCount[0].position(0);
		byteBuf = ByteBuffer.allocateDirect(4 * 12 * numWinCount); // float is 4 bytes
		byteBuf.order(ByteOrder.nativeOrder());			// use the device hardware's native byte order
		layerWinCount[1] = byteBuf.asFloatBuffer();	// create a floating point buffer from the ByteBuffer
		layerWinCount[1].position(0);
		int firstX = 0;
		
		for (int i = 0; i < numWinCount; i++) {
			firstX = numArray[i];
			setVertexBuffer( i*18 , 
					numX[i],
					Layout.NUM_Y[zScreenMode] + adjustHeight/2f,
					Layout.DEPTH,
					Layout.NUM_W_HALF, Layout.NUM_H_HALF, 
					layerWinCount[0]);
			// The digit value indexes the glyph tables, which is valid because every value is
			// 0..9.
			setTextureBuffer(i*12, 
					Layout.NUM_SET_TEXTURE_X[firstX], 
					Layout.NUM_SET_TEXTURE_Y[firstX], 
					Layout.NUM_SET_TEXTURE_W[firstX], 
					Layout.NUM_SET_TEXTURE_H[firstX], 
					Layout.TEXTURE_SIZE,
					false,
					layerWinCount[1]);
		}
	}
	
	/**
	 * Draws the digit quads from updateWinCount with per-vertex colour; updateWinCount must have
	 * run first, or the buffers are still null.
	 */
	private void drawWinCount() {
		colorWinCountBuf.position(0);
		layerWinCount[0].position(0);
		layerWinCount[1].position(0);
		GLES10.glEnableClientState(GLES10.GL_COLOR_ARRAY);
		GLES10.glColorPointer(4, GLES10.GL_UNSIGNED_BYTE, 0, colorWinCountBuf);
		GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, layerWinCount[1]);
		GLES10.glVertexPointer(3, GLES10.GL_FLOAT, 0, layerWinCount[0]);
		GLES10.glDrawArrays (GLES10.GL_TRIANGLES, 0, 6*numWinCount);
		GLES10.glDisableClientState(GLES10.GL_COLOR_ARRAY);		
	}
	
	/**
	 * Rebuilds and draws all six slot backgrounds from one 156x66 atlas region, moved down by half
	 * of any spare height or up by the whole deficit.
	 */
	private void drawRoundRect() {
		float min;
		if (0 <= adjustHeight) {
			min = adjustHeight/2f;
		} else {
			min = adjustHeight;
		}
		
		// Fresh direct buffers are allocated on each call, sized for six quads.
		ByteBuffer byteBuf = ByteBuffer.allocateDirect(4 * 18 * 6); // float is 4 bytes
		byteBuf.order(ByteOrder.nativeOrder());			// use the device hardware's native byte order
		layerRoundRect[0] = byteBuf.asFloatBuffer();	// create a floating point buffer from the ByteBuffer
		layerRoundRect[0].position(0);
		byteBuf = ByteBuffer.allocateDirect(4 * 12 * 6); // float is 4 bytes
		byteBuf.order(ByteOrder.nativeOrder());			// use the device hardware's native byte order
		layerRoundRect[1] = byteBuf.asFloatBuffer();	// create a floating point buffer from the ByteBuffer
		layerRoundRect[1].position(0);
		
		for (int i = 0; i < MAX_RECENT_LOSE_GAME; i++) {
			// round rect
			setVertexBuffer( i*18, 
					Layout.ROUNDRECT_X[zScreenMode][i],
					Layout.ROUNDRECT_Y[zScreenMode][i] + min,
					Layout.DEPTH,
					Layout.ROUNDRECT_W_HALF, Layout.ROUNDRECT_H_HALF, 
					layerRoundRect[0]);
			setTextureBuffer( i*12,
					Layout.ROUNDRECT_TEXTURE_X,
					Layout.ROUNDRECT_TEXTURE_Y, 
					2*Layout.ROUNDRECT_W_HALF, 2*Layout.ROUNDRECT_H_HALF,
					Layout.TEXTURE_SIZE, false,
					layerRoundRect[1]);
		}

		layerRoundRect[0].position(0);
		layerRoundRect[1].position(0);
		GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, layerRoundRect[1]);
		GLES10.glVertexPointer(3, GLES10.GL_FLOAT, 0, layerRoundRect[0]);
		// 36 vertices is six quads of two triangles each.
		GLES10.glDrawArrays(GLES10.GL_TRIANGLES, 0, 36);		
	}

	
	
	/**
	 * Draws the rank with level and the win count in the bold font; the translation places text
	 * inside the projection's depth range.
	 */
	private void drawGLText() {
		GLES10.glLoadIdentity();	
		GLES10.glTranslatef(0, 0, -300.0f);
		
		float min;
		// With a deficit these lines keep their layout positions instead of moving up.
		if (0 <= adjustHeight) {
			min = adjustHeight/2f;
		} else {
			min = 0;
		}
		
		glText.begin(0.2588f, 0.1411f, 0.0754f, 1.0f);                  // 갈색
		
		glText.draw(	sProfile.getRank() + 
						" ("+sProfile.getLevel() + ")", 
						Layout.GLTEXT_RANK_X[zScreenMode], 
						Layout.GLTEXT_RANK_Y[zScreenMode] + min);
		
	    glText.draw("Win : " + (sProfile.getWin()), Layout.GLTEXT_WINCOUNT_X[zScreenMode], Layout.GLTEXT_WINCOUNT_Y[zScreenMode] + min);
	    
		glText.end();
	}
	
	/**
	 * Draws the "Recent Lose" heading, moved down by half of any spare height or up by the whole
	 * deficit.
	 */
	private void drawGLTextMedium() {
		GLES10.glLoadIdentity();	
		GLES10.glTranslatef(0, 0, -300.0f);
		
		float min = 0;
		if (0 <= adjustHeight) {
			min = adjustHeight/2f;
		} else {
			min = adjustHeight;
		}
		
		glTextMedium.begin(0.6078f, 0.3490f, 0.1294f, 1.0f);                  // 밝은 갈색
		
		glTextMedium.draw("Recent Lose ", Layout.GLTEXT_RECENTLOSE_X[zScreenMode], Layout.GLTEXT_RECENTLOSE_Y[zScreenMode] + min);

		glTextMedium.end();
	}
	
	/**
	 * Draws the name, last season's rank, total, win ratio and hint in the small font, then the
	 * six seeds in the fixed-width font.
	 */
	private void drawGLTextSmall() {
		
		GLES10.glLoadIdentity();	
		GLES10.glTranslatef(0, 0, -300.0f);
		
		float min = 0;
		float adjust = adjustHeight;
		// min moves the upper lines down by half of any spare height and never up; adjust moves
		// the slot-related lines the same way as the slots, by half of spare height or by the
		// whole deficit.
		if (0 <= adjust) {
			min = adjust/2f;
			adjust /= 2f;
		}
		
		glTextSmall.begin(0.2588f, 0.1411f, 0.0754f, 1.0f);                  // 갈색
		
		glTextSmall.draw(""+sProfile.getName(), Layout.GLTEXT_NAME_X[zScreenMode], Layout.GLTEXT_NAME_Y[zScreenMode] + min);
		
		glTextSmall.end();
		glTextSmall.begin(0.6078f, 0.3490f, 0.1294f, 1.0f);                  // 밝은 갈색
		
		glTextSmall.draw("Last Season Rank : " + sProfile.getPrevRank(), Layout.GLTEXT_LASTSEASON_RANK_X[zScreenMode], Layout.GLTEXT_LASTSEASON_RANK_Y[zScreenMode] + min);
		
		glTextSmall.draw("Total : " + (sProfile.getTotal()), Layout.GLTEXT_TOTAL_COUNT_X[zScreenMode], Layout.GLTEXT_TOTAL_COUNT_Y[zScreenMode] + min);
			
		// win ratio
		DecimalFormat df = new DecimalFormat("#00.00%");
		// With no games played the ratio shows "N/A"; otherwise 37 wins of 120 gives 0.3083, which
		// the "#00.00%" pattern formats as "30.83%".
		if (0 != sProfile.getTotal()) {
			float winRatio = (float)sProfile.getWin()/sProfile.getTotal();
			glTextSmall.draw("Win Ratio : " + df.format(winRatio), Layout.GLTEXT_WIN_RATE_X[zScreenMode], Layout.GLTEXT_WIN_RATE_Y[zScreenMode] + min);
		} else {
			glTextSmall.draw("Win Ratio : " + "N/A", Layout.GLTEXT_WIN_RATE_X[zScreenMode], Layout.GLTEXT_WIN_RATE_Y[zScreenMode] + min);			
		}
		
		glTextSmall.draw("(Click to Copy)", Layout.GLTEXT_CLICKTOCOPY_X[zScreenMode], Layout.GLTEXT_CLICKTOCOPY_Y[zScreenMode] + adjust);
        
		glTextSmall.end();
		
		
		glFixedTextMedium.begin(0.2588f, 0.1411f, 0.0754f, 1.0f);
		
		DecimalFormat df2 = new DecimalFormat("00000000");
		for (int i = 0; i < MAX_RECENT_LOSE_GAME; i++) {
			
			int seed = sProfile.getRecentGame(i);
			
			// -1 marks an empty slot; other seeds are padded to eight digits, as in
			// copyToClipboard.
			if (seed == -1) {
				glFixedTextMedium.draw(" EMPTY! ", Layout.GLTEXT_RECENTLOSE_NUM_X[zScreenMode][i], Layout.GLTEXT_RECENTLOSE_NUM_Y[zScreenMode][i] + adjust);	
			} else {
				String res = df2.format(seed);
				
				glFixedTextMedium.draw(""+res, Layout.GLTEXT_RECENTLOSE_NUM_X[zScreenMode][i], Layout.GLTEXT_RECENTLOSE_NUM_Y[zScreenMode][i] + adjust);
			}

		}
		
		glFixedTextMedium.end();
	}
		
	private void drawGLPrint(String text, int line) { 
		
		glFixedTextMedium.begin(1.0f, 1.0f, 1.0f, 1.0f);
		
		DecimalFormat df = new DecimalFormat("0000");
		glFixedTextMedium.draw("["+df.format(line)+"] "+text, 50, line*35);
		
		glFixedTextMedium.end();
	}
	
	
	/**
	 * Logs the average frame rate once every 100 calls: the first call records the start time, and
	 * at a count of 100 the rate is count divided by elapsed seconds, so 100 frames in 2000 ms
	 * logs 50 FPS.
	 */
	private void showFPS() {
		if ( frameCount == 0 ) {
			measureStartTime = System.currentTimeMillis();
			frameCount++;
		} else if ( frameCount == 100 ) {
			long timeGap = System.currentTimeMillis() - measureStartTime; 
			float gapInSecond = timeGap / 1000.0f; // convert from ms to s
			float frameRate = frameCount / gapInSecond;
			Log.i(LOG_TAG, "" + frameRate + " FPS, timeGap: " + timeGap + " ms");
			frameCount = 0;
		} else {
			frameCount++;
		}
	}
	
	
    /**
     * Pick code for slot index: 5, 9, 13, 17, 21, 25 for slots 0 to 5, decoded by pickAPixel_RGBA.
     */
    private int getColor(int index) {  	
    	return 1+(index+1)*4;
    }
        
}
