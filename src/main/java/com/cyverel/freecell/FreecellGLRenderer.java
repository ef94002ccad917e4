/*
 * Draws a FreeCell game with the fixed-function OpenGL ES 1.0 pipeline on a logical canvas whose
 * width is fixed per orientation and whose height follows the screen's aspect. onSurfaceChanged
 * picks portrait (0) or landscape (1), sets an orthographic projection with y growing downward,
 * and calls initGame to load the single texture atlas and lay out the background and cards. The
 * public handleMotionEvent methods store one pending touch in shared fields, and the next
 * onDrawFrame consumes it. Objects are picked by drawing them in flat colours and reading back the
 * pixel under the finger. Each frame then draws the background, the sixteen yellow slots, the
 * cards, the optional menu and the win or lose overlay, and saves the result to the profile.
 * pauseGame blocks its caller until a frame acknowledges the pause.
 */
package com.cyverel.freecell;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES10;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.text.DecimalFormat;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * As a GLSurfaceView.Renderer, its onSurface and onDrawFrame callbacks run with the GL context
 * current; initGame and every draw helper issue GLES10 calls, so they must only run from those
 * callbacks.
 */
public class FreecellGLRenderer implements GLSurfaceView.Renderer {
	private static final String LOG_TAG = "javamaze";
	private static final String LOG_TAG_EXPORT = "JM_Freecell";

	/**
	 * Surface size in device pixels, set by onSurfaceChanged; screenHeight flips touch y for
	 * glReadPixels, whose origin is the bottom-left corner.
	 */
	private float screenWidth;
	private float screenHeight;
	
    private float canvasWidth;                      //	GLSurfaceView's canvasWidth of drawing plane.
    private float canvasHeight;                     //	GLSurfaceView's canvasHeight of drawing plane.
    private float canvasOriginalHeight;             //	GLSurfaceView's canvasOriginalHeight of drawing plane.
    /**
     * Logical units per device pixel, canvasWidth / screenWidth; for example, a GL_WIDTH of 720 on
     * a 1080-pixel-wide surface gives 0.667. In a landscape surface shorter than 720 units,
     * onSurfaceChanged overwrites it after initGame with the zoomed value.
     */
    private float scale;
    /**
     * canvasHeight divided by GL_HEIGHT of the mode; the result overlays multiply their table y
     * positions by it, so text keeps its relative height on taller or shorter screens.
     */
    private float logicalHeightScale;
    
	/**
	 * Logical height beyond GL_HEIGHT, or 0 when the canvas is shorter; handed to
	 * background.update.
	 */
	private int marginalHeight;
    private int layer1_ObjNum;						//	Number of card objects on the layer1.
    private static final int NUM_LAYER2_ELEMENTS = 4;		//	Number of elements on the Layer 2.
    private final int MAX_EFFECT_NUM = 14;

	/**
	 * Scratch arrays for one quad: six vertices make two triangles, so 6 x 3 = 18 position floats
	 * and 6 x 2 = 12 texture floats. Every setVertexBuffer and setTextureBuffer call overwrites
	 * them.
	 */
	private float[] vtx = new float[18];					//	Vertex
	private float[] tex = new float[12];					//	TextureCoordinate
	/**
	 * In each FloatBuffer pair, [0] holds positions (3 floats per vertex) and [1] holds texture
	 * coordinates (2 floats per vertex), with matching vertex order.
	 */
	private FloatBuffer[] layerBackground = new FloatBuffer[2];
	/**
	 * Reallocated on every drawYellowArea call.
	 */
	private FloatBuffer[] yellowArea = new FloatBuffer[2];
	/**
	 * Room for 66 quads; Cards fills these buffers and this class only draws them.
	 */
	private FloatBuffer[] layerCards = new FloatBuffer[2];		//	The last cache of this layer.
	private FloatBuffer[] layerGameResult = new FloatBuffer[2];	// info for customized font.
	/**
	 * Two quads, filled by PilingIndicator.
	 */
	private FloatBuffer[] layerEffects = new FloatBuffer[2];

	private Cards cards;
	private FreecellBackground background;
	private PilingIndicator pilingIndicator;
	private FreecellMenu menu;
	
	/**
	 * Kept as fields so stopDecoding can cancel a decode that loadBitmap is running with the same
	 * Options object.
	 */
	private BitmapFactory.Options[] decodeOptions = new BitmapFactory.Options[1];
	/**
	 * GL name of the one atlas texture; 0 until loadGLTexture first generates it.
	 */
	private int[] textures = new int[1];
	private static final int NUM_GLTEXTURES = 1;
	
	/**
	 * DRAW is normal play, STOP is set by pauseGame, and STOP_CONFIRMED is set by onDrawFrame to
	 * release pauseGame's wait.
	 */
	private static enum DrawStatus { DRAW, STOP, STOP_CONFIRMED }
	private DrawStatus drawStatus;
	
	/**
	 * Selects the drawable "res_argb_" + backgroundNum, loaded on the next initGame.
	 */
	private int backgroundNum;
	private Context context;
    private SecureProfile2 sProfile;
	
	/**
	 * 2 means still in play; the constructor and initGame reset it to 2, and only values 0 and 1
	 * draw an overlay.
	 */
	private int gameResult;			// LOSE = 0, WIN = 1
	private int gameNumber;
	/**
	 * Only saveResult sets it, and nothing in this class clears it, so a result is saved at most
	 * once per renderer instance.
	 */
	private Boolean isSaveResult;

	private static int screenMode;		//	horizontal or vertical
	private static int fastScreenMode;	//	set on surface change, screenMode follows it on the next frame
	/**
	 * Extra logical x on each side when a landscape canvas is zoomed to a height of 720; touch x
	 * subtracts it so touches line up with the shifted projection.
	 */
	private float adjustXForLandscreenInTooLongScreen;
	/**
	 * 9 columns by 21 rows; the constructor replaces this array with the caller's, and
	 * printDummyCard logs it.
	 */
	private int[][] dummycard = new int[9][21];

	private GLAxis axis;
	private GLGrid grid;
	
	//	-----------------------------------------------------------------------------------------------------
	//	Additional Listener is for the master FreecellGLView
	//	-----------------------------------------------------------------------------------------------------
	private FreecellGLView.OnFreecellEventListener listener;
	/**
	 * Must be called before the first onSurfaceChanged, which calls listener.onFreecellEvent
	 * without a null check.
	 */
	public void setListener(FreecellGLView.OnFreecellEventListener listener) {
		this.listener = listener;
	}
	
	//	-----------------------------------------------------------------------------------------------------
	//	Touch Event
	//	-----------------------------------------------------------------------------------------------------
	private static enum MotionEvent { NONE, DOWN, MOVE, UP }
	/**
	 * Holds at most one pending touch; a newer handleMotionEvent call replaces it before a frame
	 * consumes it, and each handled case sets it back to NONE.
	 */
	private MotionEvent motionEvent;
	/**
	 * Raw device-pixel position of the last accepted down, used for pixel picking.
	 */
	private float touchX;
	private float touchY;
	/**
	 * Logical coordinates: pixel times scale, minus the landscape shift for x and minus half of
	 * HEIGHT_ONHOLD_HALF for y.
	 */
	private float touchXAdj;		// these two values are used for drawing graphics
	private float touchYAdj;		// these two values are used for drawing graphics
	/**
	 * Set when a down arrives in a non-automatic, non-DEFAULT card status; the next up is then
	 * dropped and clears it.
	 */
	private boolean isMotionEventIgnored;
	/**
	 * Set at the start of each frame; drives the fade of the transparent card.
	 */
	private long currentTimeStamp;	// epoch time
	/**
	 * 0 means the fade has not started. The forward reference to TOTAL_TIMESTAMP compiles because
	 * it is a constant.
	 */
	private long[] prevTimeStamp = new long[TOTAL_TIMESTAMP];   // epoch time
	private static final int TOTAL_TIMESTAMP = 1;
	private static final int TIMESTAMP_CARD_ALPHA = 0;
	/**
	 * -1 means no card is fading; a different index restarts the fade timer.
	 */
	private int prevTransparentIndex;
	/**
	 * Set by hideCard() and cleared by initGame; while true, no cards or piling indicator are
	 * drawn.
	 */
	private boolean hideCard;
	/**
	 * [0] is the time of a down that hit no card; onDrawFrame raises LONG_CLICK once it is more
	 * than 800 ms old, and handleMotionEventUp zeroes it.
	 */
	private long[] touchTimestamp = new long[2];		// [0] Used to detect long click.
	/**
	 * Per-vertex RGBA colours for the picking pass, shared with Cards, which writes them.
	 */
	ByteBuffer color_buffer;
	
	//	-----------------------------------------------------------------------------------------------------
	//	Menu
	//	-----------------------------------------------------------------------------------------------------
	private boolean isMenuOn;
	
	//	-----------------------------------------------------------------------------------------------------
	//	Constructor and Accesory
	//	-----------------------------------------------------------------------------------------------------
	public FreecellGLRenderer(Context context, GameInfo data, SecureProfile2 sProfile, SharedPreferences pref_system, SharedPreferences pref_default) {
		// These counters and flags are already initialised at their declarations; here they are
		// set again explicitly.
		adjustXForLandscreenInTooLongScreen = 0;
		measureStartTime = 0;
		frameCount = 0;
		onScreenDebug = false;
		this.context = context;
		
		currentTimeStamp = 0;
		for (int i = 0; i < TOTAL_TIMESTAMP; i++)
			prevTimeStamp[i] = 0;
		
		// Shares the grid with GameInfo and, through the Cards constructor below, with Cards, so
		// all three see the same array.
		dummycard = data.DummyCard;
		
		this.sProfile = sProfile;
		// Loads the profile now, before saveResult can change and save it.
		sProfile.load();
		
		this.pref_default = pref_default;
		useHighQuality = pref_default.getBoolean("useHighQuality",  true);

		// Falls back to 38 and 240 when the system preferences lack the keys.
		indicator_height = pref_system.getInt("indicator_height", 38);
		density_dpi = pref_system.getInt("density_dpi", 240);
		is_high_quality = pref_system.getBoolean("is_high_quality", true);
		has_bug_glScissor = pref_system.getBoolean("has_bug_glScissor", true);
		
		ByteBuffer byteBuffer;
		// 72 bytes is 18 floats, one quad of positions; the next buffer holds its 12 texture
		// floats.
		byteBuffer = ByteBuffer.allocateDirect(4 * 3 * 3 * 2); // (float = 4 bytes) * (vertex points = 3) * Both Triangles Coodinates (2) * (Square numbers (1);
		byteBuffer.order(ByteOrder.nativeOrder());
		layerBackground[0] = byteBuffer.asFloatBuffer();
		byteBuffer = ByteBuffer.allocateDirect(4 * 2 * 3 * 2); // (float = 4 bytes) * (vertex points = 2) * Both Triangles Coodinates (2) * (Square numbers (1);
		byteBuffer.order(ByteOrder.nativeOrder());
		layerBackground[1] = byteBuffer.asFloatBuffer();
		
		// 66 quads: 1188 position floats and 792 texture floats.
		byteBuffer = ByteBuffer.allocateDirect(4 * 3 * 3 * 2 * 66); // (float = 4 bytes) * (vertex points = 3) * Both Triangles Coodinates (2) * (Square numbers (66);
		byteBuffer.order(ByteOrder.nativeOrder());
		layerCards[0] = byteBuffer.asFloatBuffer();
		byteBuffer = ByteBuffer.allocateDirect(4 * 2 * 3 * 2 * 66); // (float = 4 bytes) * (vertex points = 2) * Both Triangles Coodinates (2) * (Square numbers (66);
		byteBuffer.order(ByteOrder.nativeOrder());
		layerCards[1] = byteBuffer.asFloatBuffer();
		
		byteBuffer = ByteBuffer.allocateDirect(4 * 3 * 3 * 2 * 2); // (float = 4 bytes) * (vertex points = 3) * Both Triangles Coodinates (2) * (Square numbers (2);
		byteBuffer.order(ByteOrder.nativeOrder());
		layerEffects[0] = byteBuffer.asFloatBuffer();
		byteBuffer = ByteBuffer.allocateDirect(4 * 2 * 3 * 2 * 2); // (float = 4 bytes) * (vertex points = 2) * Both Triangles Coodinates (2) * (Square numbers (2);
		byteBuffer.order(ByteOrder.nativeOrder());
		layerEffects[1] = byteBuffer.asFloatBuffer();
		
		color_buffer = ByteBuffer.allocateDirect(52 * 3 * 4 * 2); // (4) ubyte per pixel, total points of vertext: 52 (3) Triange shape, (2) squares numbers.
		color_buffer.order(ByteOrder.nativeOrder());
		
		// 2 matches initGame's "in play" value, so no overlay is drawn before the game ends.
		gameResult = 2;
		gameNumber = data.GameNumber;
		backgroundNum = 0;
		motionEvent = MotionEvent.NONE;
		drawStatus = DrawStatus.DRAW;
		isSaveResult = false;
		// Equal values keep the first onDrawFrame from re-running initGame; onSurfaceChanged calls
		// initGame itself.
		fastScreenMode = screenMode = 0;	// default to portrait mode. 
		
		// The layer and colour buffers must already exist here, because Cards writes into the same
		// buffers this class draws.
		cards = new Cards(dummycard, layerCards, color_buffer);
		background = new FreecellBackground(layerBackground);
		pilingIndicator = new PilingIndicator(layerEffects);
		menu = new FreecellMenu();
		
		// Fills every Options slot so loadGLTexture and stopDecoding never see a null entry.
		for (int i = 0; i < NUM_GLTEXTURES; i++)
			decodeOptions[i] = new BitmapFactory.Options();
		
		prevTransparentIndex = -1;
	}
	
    /**
     * Texture rectangles are pixel positions in a 2048 x 2048 atlas; screen positions are logical
     * units. Two-row arrays are indexed by screen mode, portrait 0 and landscape 1.
     */
    private static class Tables {
        private static final float TEXTURE_SIZE = 2048;
        private static final float TAB_TEXTURE_X = 379;
        private static final float TAB_TEXTURE_Y = 2009;
        private static final float TAB_TEXTURE_W = 144 * 10 / 3;
        private static final float TAB_TEXTURE_H = 27;
        private static final float GAMENUMBER_TEXTURE_X = 379;
        private static final float GAMENUMBER_TEXTURE_Y = 1955;
        private static final float GAMENUMBER_TEXTURE_W = 317;
        private static final float GAMENUMBER_TEXTURE_H = 27;
        private static final float LOSE_MSG_TEXTURE_X = 379;
        private static final float LOSE_MSG_TEXTURE_Y = 1982;
        private static final float LOSE_MSG_TEXTURE_W = 616;
        private static final float LOSE_MSG_TEXTURE_H = 27;
        private static final float WIN_MSG_TEXTURE_X = 379;
        private static final float WIN_MSG_TEXTURE_Y = 1928;
        private static final float WIN_MSG_TEXTURE_W = 378;
        private static final float WIN_MSG_TEXTURE_H = 27;
        /**
         * The texture tables hold 17 and 20 entries per mode, but drawYellowArea reads only the
         * first 16.
         */
        private static final float YELLOW_AREA_TEXTURE_X[][] = {
                { 576, 576, 576, 576,   662, 748, 834, 920,    576, 576, 576, 576, 576, 576, 576, 576, 576 },
                { 576, 576, 576, 576,   673, 770, 867, 964,    576, 576, 576, 576, 576, 576, 576, 576, 576 }
        };
        private static final float YELLOW_AREA_TEXTURE_Y[][] = {
                { 1672, 1672, 1672, 1672,   1672, 1672, 1672, 1672,    1672, 1672, 1672, 1672, 1672, 1672, 1672, 1672, 1672, 1672, 1672, 1672 },
                { 1788, 1788, 1788, 1788,   1788, 1788, 1788, 1788,    1788, 1788, 1788, 1788, 1788, 1788, 1788, 1788, 1788, 1788, 1788, 1788 }
        };
        private static final float YELLOW_AREA_Z = -101;
        /**
         * Slot centres paired with YELLOW_AREA_Y: portrait has two rows of eight at y 62 and 182;
         * landscape has two columns of four at x 56.5 and 1223.5, then eight across the top at y
         * 73.
         */
        private static final float YELLOW_AREA_X[][] = {
                { 46, 135, 224, 313,    407, 496, 585, 674,     46, 135, 224, 313, 407, 496, 585, 674 },
                { 56.5f, 56.5f, 56.5f, 56.5f,    1223.5f, 1223.5f, 1223.5f, 1223.5f,    236.5f, 349.5f, 462.5f, 575.5f, 704.5f, 817.5f, 930.5f, 1043.5f }
        };
        private static final float YELLOW_AREA_Y[][] = {
                { 62, 62, 62, 62,    62, 62, 62, 62,    182, 182, 182, 182,    182, 182, 182, 182 },
                { 73, 211, 349, 487,    73, 211, 349, 487,    73, 73, 73, 73,     73, 73, 73, 73 }
        };
        /**
         * Half sizes per mode; the texture rectangle uses twice these values, so 86 x 116 in
         * portrait and 97 x 130 in landscape.
         */
        private static final float YELLOW_AREA_HALF_W[] = { 43, 48.5f };
        private static final float YELLOW_AREA_HALF_H[] = { 58, 65 };
        
        /**
         * Depth test is off, so draw order decides what covers what. Each z must still lie between
         * -1 and -4000 to survive the near and far planes set in onSurfaceChanged.
         */
        private static final float RESULT_LAYER_Z = -300;
        private static final float RESULT_LAYER_NUMBER_H = 27;
        /**
         * Left edge of the eight-digit game number: 685 - 270 = 415 in portrait, 695 in landscape.
         */
        private static final float RESULT_LAYER_NUMBER_START_X[] = { 685 - 270, 695 };
        private static final float RESULT_LAYER_NUMBER_Y[] = { 750, 500  };
        
        private static final float LOSE_TEXTURE_X = 0;
        private static final float LOSE_TEXTURE_Y = 1928;
        private static final float LOSE_TEXTURE_W = 379;
        private static final float LOSE_TEXTURE_H = 55;
        private static final float WIN_TEXTURE_X = 0;
        private static final float WIN_TEXTURE_Y = 1983;
        private static final float WIN_TEXTURE_W = 361;
        private static final float WIN_TEXTURE_H = 57;
        /**
         * The four quads of the lose overlay. Screen sizes in LOSE_SET_W and LOSE_SET_H are the
         * texture sizes times 1.5, 1.1, 1.2 and 1.2, for example 379 x 1.5 = 568.5.
         */
        private static final float LOSE_SET_TEXTURE_X[] = { 0, 379, 379, 379 };
        private static final float LOSE_SET_TEXTURE_Y[] = { 1928, 1982, 1955, 2009 };
        private static final float LOSE_SET_TEXTURE_W[] = { 379, 616, 317, 480 };
        private static final float LOSE_SET_TEXTURE_H[] = { 55, 27, 27, 27 };
        private static final float LOSE_SET_X[][] = { { 360, 360, 220, 360 }, { 640, 640, 500, 640 } };
        private static final float LOSE_SET_Y[][] = { { 420, 550, 750, 900 }, { 170, 300, 500, 650 } };
        private static final float LOSE_SET_W[] = { 568.5f, 677.6f, 380.4f, 576 };
        private static final float LOSE_SET_H[] = { 82.5f, 29.7f, 32.4f, 32.4f };
        /**
         * The win overlay uses the same layout and the same scale factors, for example 361 x 1.5 =
         * 541.5.
         */
        private static final float WIN_SET_TEXTURE_X[] = { 0, 379, 379, 379 };
        private static final float WIN_SET_TEXTURE_Y[] = { 1983, 1928, 1955, 2009 };
        private static final float WIN_SET_TEXTURE_W[] = { 361, 378, 317, 480 };
        private static final float WIN_SET_TEXTURE_H[] = { 57, 27, 27, 27 };
        private static final float WIN_SET_X[][] = { { 360, 360, 220, 360 }, { 640, 640, 500, 640 } };
        private static final float WIN_SET_Y[][] = { { 420, 550, 750, 900 }, { 170, 300, 500, 650 } };
        private static final float WIN_SET_W[] = { 541.5f, 415.8f, 380.4f, 576 };
        private static final float WIN_SET_H[] = { 85.5f, 29.7f, 32.4f, 32.4f };
        /**
         * Digit rectangles indexed by digit value. Each X is the previous X plus the previous
         * width (757 + 36 = 793), so the eleventh entry is the right edge of digit 9.
         */
        private static final float NUM_SET_TEXTURE_X[] = { 757, 793, 815, 845, 873, 903, 931, 961, 989, 1018, 1046 };
        private static final float NUM_SET_TEXTURE_Y[] = { 1928, 1928, 1928, 1928, 1928, 1928, 1928, 1928, 1928, 1928 };
        private static final float NUM_SET_TEXTURE_W[] = { 36, 22, 30, 28, 30, 28, 30, 28, 29, 28 };
        private static final float NUM_SET_TEXTURE_H[] = { 27, 27, 27, 27, 27, 27, 27, 27, 27, 27 };

        /**
         * 24 bytes each: four colour bytes for each of the six vertices of one quad.
         */
        private static final byte COLOR_DARK[] = {
                0x00, 0x00, 0x00, (byte)0xA0, 0x00, 0x00, 0x00, (byte)0xA0, 0x00, 0x00, 0x00, (byte)0xA0, 0x00, 0x00, 0x00, (byte)0xA0, 0x00, 0x00, 0x00, (byte)0xA0, 0x00, 0x00, 0x00, (byte)0xA0
        };
        private static final byte COLOR_LOSE[] = {
                (byte)0x8D, (byte)0xD7, (byte)0xEA, (byte)0xFF, (byte)0x8D, (byte)0xD7, (byte)0xEA, (byte)0xFF, (byte)0x8D, (byte)0xD7, (byte)0xEA, (byte)0xFF, (byte)0x8D, (byte)0xD7, (byte)0xEA, (byte)0xFF, (byte)0x8D, (byte)0xD7, (byte)0xEA, (byte)0xFF, (byte)0x8D, (byte)0xD7, (byte)0xEA, (byte)0xFF
        };
		private static final byte COLOR_WIN[] = {
		        (byte)0xEA, (byte)0xE0, (byte)0x8D, (byte)0xFF, (byte)0xEA, (byte)0xE0, (byte)0x8D, (byte)0xFF, (byte)0xEA, (byte)0xE0, (byte)0x8D, (byte)0xFF, (byte)0xEA, (byte)0xE0, (byte)0x8D, (byte)0xFF, (byte)0xEA, (byte)0xE0, (byte)0x8D, (byte)0xFF, (byte)0xEA, (byte)0xE0, (byte)0x8D, (byte)0xFF      
        };
    }
    
	/**
	 * Writes 12 texture floats for one quad at float offset layerIndex (quad i at i * 12), in the
	 * same vertex order as setVertexBuffer. Each edge is inset by half a texel so linear filtering
	 * stays inside the cell; for example x 757 and w 36 give u from 757.5/2048 to 792.5/2048.
	 * Coordinates are fractions of textureSize, so a half-size decode of the atlas maps the same
	 * regions.
	 */
	private void setTextureBuffer(int layerIndex, float x, float y, float w, float h, float textureSize, boolean rotated, FloatBuffer textureLayer) {
		tex[0] = (x + 0.5f) / textureSize;
		tex[1] = (y + 0.5f) / textureSize;		
		tex[2] = (x + 0.5f) / textureSize;
		tex[3] = (y + h - 0.5f) / textureSize;
		tex[4] = (x + w - 0.5f) / textureSize;	
		tex[5] = (y + h - 0.5f) / textureSize;
		tex[6] = (x + 0.5f) / textureSize;
		tex[7] = (y + 0.5f) / textureSize;
		tex[8] = (x + w - 0.5f) / textureSize;
		tex[9] = (y + h - 0.5f) / textureSize;
		tex[10] = (x + w - 0.5f) / textureSize;
		tex[11] = (y + 0.5f) / textureSize;

		// Rotated reads the region above y with width and height swapped, and without the inset on
		// the changed corners; every call in this class passes false.
		if (rotated) {
			tex[2] = (x + h) / textureSize;
			tex[3] = (y) / textureSize;
			
			tex[4] = (x + h) / textureSize;
			tex[5] = (y - w) / textureSize;
			
			tex[8] = (x + h) / textureSize;
			tex[9] = (y - w) / textureSize;
			
			tex[10] = (x) / textureSize;
			tex[11] = (y - w) / textureSize;
		}
		
		// put advances the buffer position, so callers reset it to 0 before passing the buffer to
		// GL.
		textureLayer.position(layerIndex);
		textureLayer.put(tex);
	}

	/**
	 * Writes two triangles centred on (posX, posY) at float offset layerIndex (quad i at i * 18).
	 * The projection puts y = 0 at the top, so the vertex at posY - halfH pairs with the texture's
	 * top row and images come out upright.
	 */
	private void setVertexBuffer(int layerIndex, float posX, float posY, float posZ, float halfW, float halfH, FloatBuffer vertexBuffer) {
		vtx[0] = posX - halfW;
		vtx[1] = posY - halfH;
		vtx[2] = posZ;
		vtx[3] = posX - halfW;
		vtx[4] = posY + halfH;
		vtx[5] = posZ;
		vtx[6] = posX + halfW;
		vtx[7] = posY + halfH;
		vtx[8] = posZ;
		vtx[9] = posX - halfW;
		vtx[10] = posY - halfH;
		vtx[11] = posZ;
		vtx[12] = posX + halfW;
		vtx[13] = posY + halfH;
		vtx[14] = posZ;
		vtx[15] = posX + halfW;
		vtx[16] = posY - halfH;
		vtx[17] = posZ;

		vertexBuffer.position(layerIndex);
		vertexBuffer.put(vtx);
	}
	
	/**
	 * pref_default is read for useHighQuality and written with the NeedSync flag after a win.
	 */
	private SharedPreferences pref_default; 		// this is to read settings information
	private Boolean useHighQuality;					// read from setting menu, true for high quality;
	private int indicator_height;					// read from system preference
	private int density_dpi;						// read from system preference
	private Boolean is_high_quality;				// read from system preference	
	private Boolean has_bug_glScissor;				// read from system preference	

	// only the density is taken into account; indicator_height is not used
	private float getUnusableUnitSize(int indicator_height, int density_dpi) {
		// Integer math before scaling: 240 dpi gives 24000 / 160 = 150, times a scale of 0.667
		// gives 100. 213 dpi truncates 133.125 down to 133.
		return (density_dpi * 100 / 160) * scale;
	}

	/**
	 * Each byte becomes two lowercase hex digits, with a leading zero below 16; for example {0x0A,
	 * 0xFF} gives "0aff".
	 */
	private String byteArrayToHexString(byte[] bytes) {
		StringBuffer hex = new StringBuffer();
		for (byte b : bytes) {
			int value = b & 0xFF;
			if (value < 16)
				hex.append("0");
			hex.append(Integer.toHexString(value));
		}
		return hex.toString();
	}
	
	/**
	 * Rebuilds all sixteen slot quads in new direct buffers on every call, using fastScreenMode,
	 * and draws them with the bound atlas. The caller must already have enabled texturing and the
	 * vertex and texture-coordinate arrays.
	 */
	private void drawYellowArea()
    {
		ByteBuffer byteBuffer;
		byteBuffer = ByteBuffer.allocateDirect(4 * 3 * 3 * 2 * 16); 	// (float = 4 bytes) * (vertex points = 3) * Both Triangles Coodinates (2) * (Square numbers (16);
		byteBuffer.order(ByteOrder.nativeOrder());
        yellowArea[0] = byteBuffer.asFloatBuffer();
        yellowArea[0].position(0);
		byteBuffer = ByteBuffer.allocateDirect(4 * 2 * 3 * 2 * 16); 	// (float = 4 bytes) * (vertex points = 2) * Both Triangles Coodinates (2) * (Square numbers (16);
		byteBuffer.order(ByteOrder.nativeOrder());
        yellowArea[1] = byteBuffer.asFloatBuffer();
        yellowArea[1].position(0);

		for (int i = 0; i < 16; i++) {
			// Quad i starts at float 18 * i in the position buffer and at 12 * i in the texture
			// buffer.
			setVertexBuffer(i * (3 * 3 * 2), Tables.YELLOW_AREA_X[fastScreenMode][i], Tables.YELLOW_AREA_Y[fastScreenMode][i], Tables.YELLOW_AREA_Z, 
					Tables.YELLOW_AREA_HALF_W[fastScreenMode], Tables.YELLOW_AREA_HALF_H[fastScreenMode], yellowArea[0]);
			setTextureBuffer(i * (2 * 3 * 2), Tables.YELLOW_AREA_TEXTURE_X[fastScreenMode][i],
							Tables.YELLOW_AREA_TEXTURE_Y[fastScreenMode][i],
							Tables.YELLOW_AREA_HALF_W[fastScreenMode] * 2,
							Tables.YELLOW_AREA_HALF_H[fastScreenMode] * 2,
							Tables.TEXTURE_SIZE, false, yellowArea[1]);
		}
        yellowArea[0].position(0);
        yellowArea[1].position(0);
		GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, yellowArea[1]);
        GLES10.glVertexPointer(3, GLES10.GL_FLOAT, 0, yellowArea[0]);
        // 16 quads of 6 vertices: 96 vertices.
        GLES10.glDrawArrays(GLES10.GL_TRIANGLES, 0, 3 * 2 * 16);
    }
	
	// ------------------------------------------------------------------------------------------------------------------------------
	//	Game Result
	// ------------------------------------------------------------------------------------------------------------------------------
	private void drawLayerGameResult(int gameResult) {		
		// Only a lost (0) or won (1) game draws; 2, still in play, draws nothing.
		if (gameResult == 0 || gameResult == 1) {

			ByteBuffer byteBuffer;
			byteBuffer = ByteBuffer.allocateDirect(4 * 3 * 3 * 2);
	        byteBuffer.order(ByteOrder.nativeOrder());
	        FloatBuffer layerFilter = byteBuffer.asFloatBuffer();
	        
	        // dark filter over the whole canvas
	        if (screenMode == 0) {
	        	// The filter covers the full logical canvas, centred with half sizes equal to the
	        	// centre. Portrait uses 720 x canvasHeight and landscape uses 1280 x 960.
	        	setVertexBuffer(0, 360, canvasHeight / 2, -250, 360, canvasHeight / 2, layerFilter);
	        } else {
	        	// Landscape covers a fixed 1280 x 960 area centred at (640, 480), not
	        	// canvasHeight.
	        	setVertexBuffer(0, 640, 480, -250, 640, 480, layerFilter);
	        }
			layerFilter.position(0);

	        // One RGBA colour per vertex for the filter's six vertices.
	        byteBuffer = ByteBuffer.allocateDirect(Tables.COLOR_DARK.length);
	        byteBuffer.order(ByteOrder.nativeOrder());
	        byteBuffer.put(Tables.COLOR_DARK);
	        byteBuffer.position(0);
	        
	        // With texturing and texture coordinates off, the filter takes only its vertex colours
	        // and is blended with the ONE, ONE_MINUS_SRC_ALPHA function set by onDrawFrame.
	        GLES10.glDisable(GL10.GL_TEXTURE_2D);
	        GLES10.glEnableClientState(GL10.GL_COLOR_ARRAY);
			GLES10.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	        GLES10.glVertexPointer(3, GLES10.GL_FLOAT, 0, layerFilter);
	        GLES10.glColorPointer(4, GLES10.GL_UNSIGNED_BYTE, 0, byteBuffer);
	        GLES10.glDrawArrays(GLES10.GL_TRIANGLES, 0, 6);
	        // Texturing is turned back on, but the colour array stays enabled, so the text
	        // helpers' vertex colours modulate the atlas texels.
	        GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
	        GLES10.glEnable(GL10.GL_TEXTURE_2D);
			
			if (gameResult == 0)
				drawLayerGameResult_Lose();
			else
				drawLayerGameResult_Win();
				
			// Turned off only after both the message and the number are drawn, because both rely
			// on per-vertex colours.
			GLES10.glDisableClientState(GL10.GL_COLOR_ARRAY);
		}
	}
	
	//	-----------------------------------------------------------------------------------------------------
	//	GameResult - When you lose the game
	//	-----------------------------------------------------------------------------------------------------
	private void drawLayerGameResult_Lose() {
		ByteBuffer byteBuffer;
		ByteBuffer colorBuffer;

		// Set Color Pixels
		colorBuffer = ByteBuffer.allocateDirect(4 * Tables.COLOR_LOSE.length);
	    colorBuffer.order(ByteOrder.nativeOrder());
	    for (int i = 0; i < 4; i++)
	    	colorBuffer.put(Tables.COLOR_LOSE);
        colorBuffer.position(0);
		
		// Set Pixel Vertext Data and Texture Data
		byteBuffer = ByteBuffer.allocateDirect(4 * 3 * 3 * 2 * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		layerGameResult[0] = byteBuffer.asFloatBuffer();
		layerGameResult[0].position(0);
		byteBuffer = ByteBuffer.allocateDirect(4 * 2 * 3 * 2 * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		layerGameResult[1] = byteBuffer.asFloatBuffer();
		layerGameResult[1].position(0);

		// Part i takes its atlas rectangle from the LOSE_SET texture tables and its centre from
		// the screen-mode row, with y scaled. For example, portrait part 0 sits at (360, 420 x
		// logicalHeightScale) with half size 284.25 x 41.25.
		for (int i = 0; i < 4; i++) {
			setTextureBuffer(i * (2 * 3 * 2), Tables.LOSE_SET_TEXTURE_X[i],
							Tables.LOSE_SET_TEXTURE_Y[i],
							Tables.LOSE_SET_TEXTURE_W[i],
							Tables.LOSE_SET_TEXTURE_H[i],
							Tables.TEXTURE_SIZE, false, layerGameResult[1]);
			
			setVertexBuffer(i * (3 * 3 * 2), Tables.LOSE_SET_X[screenMode][i],
							Tables.LOSE_SET_Y[screenMode][i] * logicalHeightScale,
							Tables.RESULT_LAYER_Z,
							Tables.LOSE_SET_W[i] / 2,
							Tables.LOSE_SET_H[i] / 2, layerGameResult[0]);
		}

		layerGameResult[0].position(0);
        layerGameResult[1].position(0);

        GLES10.glEnable(GL10.GL_TEXTURE_2D);
        GLES10.glColorPointer(4, GLES10.GL_UNSIGNED_BYTE, 0, colorBuffer);
		GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, layerGameResult[1]);
		GLES10.glVertexPointer(3, GLES10.GL_FLOAT, 0, layerGameResult[0]);
		GLES10.glDrawArrays(GLES10.GL_TRIANGLES, 0, 3 * 2 * 4);
		
		// The digits reuse layerGameResult, so these buffers are replaced right after this draw.
		drawLayerGameResult_Num(false);
	}
	
	// -----------------------------------------------------------------------------------------------------
	// GameResult - When you win the game
	// ----------------------------------------------------------------------------------------------------
	private void drawLayerGameResult_Win() {
		ByteBuffer byteBuffer;
		ByteBuffer colorBuffer;

		// Set Color Pixels
		colorBuffer = ByteBuffer.allocateDirect(4 * Tables.COLOR_WIN.length);
	    colorBuffer.order(ByteOrder.nativeOrder());
	    for (int i = 0; i < 4; i++)
	    	colorBuffer.put(Tables.COLOR_WIN);
        colorBuffer.position(0);
		
        // Set Pixel Vertex Data and Texture Data
		byteBuffer = ByteBuffer.allocateDirect(4 * 3 * 3 * 2 * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		layerGameResult[0] = byteBuffer.asFloatBuffer();
		layerGameResult[0].position(0);
		byteBuffer = ByteBuffer.allocateDirect(4 * 2 * 3 * 2 * 4);
		byteBuffer.order(ByteOrder.nativeOrder());
		layerGameResult[1] = byteBuffer.asFloatBuffer();
		layerGameResult[1].position(0);

		for (int i = 0; i < 4; i++) {
			setTextureBuffer(i * (2 * 3 * 2), Tables.WIN_SET_TEXTURE_X[i],
							Tables.WIN_SET_TEXTURE_Y[i],
							Tables.WIN_SET_TEXTURE_W[i],
							Tables.WIN_SET_TEXTURE_H[i],
							Tables.TEXTURE_SIZE, false, layerGameResult[1]);
			
			setVertexBuffer(i * (3 * 3 * 2), Tables.WIN_SET_X[screenMode][i],
							Tables.WIN_SET_Y[screenMode][i] * logicalHeightScale,
							Tables.RESULT_LAYER_Z,
							Tables.WIN_SET_W[i] / 2,
							Tables.WIN_SET_H[i] / 2,
							layerGameResult[0]);
		}

		layerGameResult[0].position(0);
        layerGameResult[1].position(0);

        GLES10.glEnable(GL10.GL_TEXTURE_2D);
        GLES10.glColorPointer(4, GLES10.GL_UNSIGNED_BYTE, 0, colorBuffer);
		GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, layerGameResult[1]);
		GLES10.glVertexPointer(3, GLES10.GL_FLOAT, 0, layerGameResult[0]);
		GLES10.glDrawArrays(GLES10.GL_TRIANGLES, 0, 3 * 2 * 4);
		
		drawLayerGameResult_Num(true);
	}
	
	/**
	 * Draws the game number as exactly eight digits with leading zeros, for example 12345 as
	 * 0,0,0,1,2,3,4,5. Negative numbers draw nothing. The number must be below 100,000,000,
	 * otherwise the first digit exceeds 9 and indexing NUM_SET_TEXTURE_W throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private void drawLayerGameResult_Num(boolean isWin) {
		int gameNum = gameNumber;

		int tmp_gnumber;
		int gnumber[] = new int[8];
		float start_offset;
		float num_width[] = new float [8];
		float xpos[] = new float[8];
		
		if (gameNum < 0)
			return;
		
		tmp_gnumber = 10000000;
		// Peels digits from ten million downward: the quotient is the digit and the remainder
		// carries on, so 12345 / 10000000 is 0 and leaves 12345.
		for (int i = 0; i < 8; i++) {
			gnumber[i] = gameNum / tmp_gnumber;
			gameNum -= gnumber[i] * tmp_gnumber;
			tmp_gnumber /= 10;
			
			num_width[i] = Tables.NUM_SET_TEXTURE_W[gnumber[i]];
			if (i == 0)
				start_offset = Tables.RESULT_LAYER_NUMBER_START_X[screenMode];
			else
				start_offset = 0;
			
			// Digits are packed edge to edge by their own widths. In portrait, a first 0 (width
			// 36) centres at 415 + 18 = 433, a second 0 at 433 + 18 + 18 = 469, and a following 1
			// (width 22) at 469 + 18 + 11 = 498.
			if (i == 0)
				xpos[0] = start_offset + num_width[0] / 2;
			else
				xpos[i] = xpos[i - 1] + num_width[i - 1] / 2 + num_width[i] / 2;
		}

		ByteBuffer byteBuffer;
		ByteBuffer colorBuffer;
		
		// Pixels Color Setting
		colorBuffer = ByteBuffer.allocateDirect(8 * Tables.COLOR_LOSE.length);
	    colorBuffer.order(ByteOrder.nativeOrder());
	    for (int i = 0; i < 8; i++) {
	    	if (isWin)
	    		colorBuffer.put(Tables.COLOR_WIN);
	    	else
	    		colorBuffer.put(Tables.COLOR_LOSE);
	    }
        colorBuffer.position(0);
		
		// Vertex and Texture Position Settings
		byteBuffer = ByteBuffer.allocateDirect(4 * 3 * 3 * 2 * 8);
		byteBuffer.order(ByteOrder.nativeOrder());
		layerGameResult[0] = byteBuffer.asFloatBuffer();
		layerGameResult[0].position(0);
		byteBuffer = ByteBuffer.allocateDirect(4 * 2 * 3 * 2 * 8);
		byteBuffer.order(ByteOrder.nativeOrder());
		layerGameResult[1] = byteBuffer.asFloatBuffer();
		layerGameResult[1].position(0);

		for (int i = 0; i < 8; i++) {
			setTextureBuffer(i * (2 * 3 * 2), Tables.NUM_SET_TEXTURE_X[gnumber[i]],
							Tables.NUM_SET_TEXTURE_Y[gnumber[i]],
							Tables.NUM_SET_TEXTURE_W[gnumber[i]],
							Tables.NUM_SET_TEXTURE_H[gnumber[i]],
							Tables.TEXTURE_SIZE, false, layerGameResult[1]);
			setVertexBuffer(i * (3 * 3 * 2), xpos[i],
							Tables.RESULT_LAYER_NUMBER_Y[screenMode] * logicalHeightScale, 
							Tables.RESULT_LAYER_Z, 
							num_width[i] / 2,
							Tables.RESULT_LAYER_NUMBER_H / 2, layerGameResult[0]);
			
		}
		
		layerGameResult[0].position(0);
        layerGameResult[1].position(0);

        // Relies on the caller having left the colour array and texturing enabled.
        GLES10.glColorPointer(4, GLES10.GL_UNSIGNED_BYTE, 0, colorBuffer);
		GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, layerGameResult[1]);
		GLES10.glVertexPointer(3, GLES10.GL_FLOAT, 0, layerGameResult[0]);
		GLES10.glDrawArrays(GLES10.GL_TRIANGLES, 0, 3 * 2 * 8);
	}
	
	// ---- layerCards ----
	private void drawLayerCards(int layer1_ObjNum, int transparentCardIndex) {
		// Cards fills the buffers with relative puts, so drawing always starts from float 0.
		layerCards[0].position(0);
        layerCards[1].position(0);
        
		// With a transparent card, the cards before it are drawn opaque, that card fades, and the
		// rest follow. For example, 10 cards with index 7 draw 7 opaque, 1 fading, then 10 - 7 - 1
		// = 2.
		if (-1 < transparentCardIndex) {
			int transCardsNum = layer1_ObjNum - transparentCardIndex - 1;	
			GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, layerCards[1]);
	        GLES10.glVertexPointer(3, GLES10.GL_FLOAT, 0, layerCards[0]);        
	        GLES10.glDrawArrays(GLES10.GL_TRIANGLES, 0, 3 * 2 * transparentCardIndex);

	        // Float offsets of the faded card: 18 per quad of positions and 12 per quad of texture
	        // coordinates.
	        layerCards[0].position(3 * 3 * 2 * transparentCardIndex);
			layerCards[1].position(3 * 2 * 2 * transparentCardIndex);

			// A new transparent index restarts its fade from full opacity.
			if (prevTransparentIndex != transparentCardIndex) {
				prevTimeStamp[TIMESTAMP_CARD_ALPHA] = 0;
				prevTransparentIndex = transparentCardIndex;
			}
			
            // fade the transparent card out over 1.2 seconds
            float alpha;
            // The first frame records the start time and draws at alpha 1. After that alpha falls
            // linearly, for example 300 ms gives (1200 - 300) / 1200 = 0.75, and it stays 0 once
            // more than 1200 ms have passed.
            if (prevTimeStamp[TIMESTAMP_CARD_ALPHA] == 0) {
                prevTimeStamp[TIMESTAMP_CARD_ALPHA] = currentTimeStamp;
                alpha = 1;
            } else {
                long gap = currentTimeStamp - prevTimeStamp[TIMESTAMP_CARD_ALPHA];
                if (1200 < gap)
                	alpha = 0;
                else
                	alpha = (float)(1200 - gap) / 1200;
            }

            if (prevTransparentIndex != transparentCardIndex) {
				prevTimeStamp[TIMESTAMP_CARD_ALPHA] = 0;
				prevTransparentIndex = transparentCardIndex;
			}
			
            // Switches to source-alpha blending so the constant alpha from glColor4f, modulating
            // the texture, fades the card.
            GLES10.glEnable(GL10.GL_BLEND);
            GLES10.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
            GLES10.glEnable(GL10.GL_ALPHA_TEST);
            GLES10.glColor4f(1, 1, 1, alpha);

            GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, layerCards[1]);
            GLES10.glVertexPointer(3, GLES10.GL_FLOAT, 0, layerCards[0]);
            GLES10.glDrawArrays(GLES10.GL_TRIANGLES, 0, 3 * 2);
            
            // Restores white and the ONE, ONE_MINUS_SRC_ALPHA blend so the cards drawn after it
            // are not faded.
            GLES10.glColor4f(1, 1, 1, 1);
            GLES10.glDisable(GL10.GL_ALPHA_TEST);
            GLES10.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
            
	        // Skips past the faded card to draw the transCardsNum cards above it.
	        layerCards[0].position(3 * 3 * 2 * (transparentCardIndex + 1));
	        layerCards[1].position(3 * 2 * 2 * (transparentCardIndex + 1));
			GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, layerCards[1]);
	        GLES10.glVertexPointer(3, GLES10.GL_FLOAT, 0, layerCards[0]);        
	        GLES10.glDrawArrays(GLES10.GL_TRIANGLES, 0, 3 * 2 * transCardsNum);
		} else {
			// With no transparent card, the fade timer is cleared so the next one starts at alpha
			// 1.
			prevTimeStamp[TIMESTAMP_CARD_ALPHA] = 0;
			
			GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, layerCards[1]);
	        GLES10.glVertexPointer(3, GLES10.GL_FLOAT, 0, layerCards[0]);
	        GLES10.glDrawArrays(GLES10.GL_TRIANGLES, 0, 3 * 2 * layer1_ObjNum);
		}
	}
	
	/**
	 * Picking pass: draws the card quads untextured in the per-vertex colours from color_buffer,
	 * whose green channel pickAPixel_RGBA decodes. It leaves the vertex array disabled, and
	 * onDrawFrame enables it again before the normal pass.
	 */
	private void drawLayerCardsWithColor(int layer1_ObjNum) {
		layerCards[0].position(0);
		color_buffer.position(0);
        
		GLES10.glDisable(GL10.GL_TEXTURE_2D);
        GLES10.glEnableClientState(GLES10.GL_COLOR_ARRAY);
        GLES10.glEnableClientState(GLES10.GL_VERTEX_ARRAY);
        GLES10.glColorPointer(4, GLES10.GL_UNSIGNED_BYTE, 0, color_buffer);
        GLES10.glVertexPointer(3, GLES10.GL_FLOAT, 0, layerCards[0]);
        GLES10.glDrawArrays(GLES10.GL_TRIANGLES, 0, 3 * 2 * layer1_ObjNum);
        GLES10.glDisableClientState(GLES10.GL_VERTEX_ARRAY);
        GLES10.glDisableClientState(GLES10.GL_COLOR_ARRAY);
		GLES10.glEnable(GL10.GL_TEXTURE_2D);
	}
	
	//	-----------------------------------------------------------------------------------------------------	
	//	Create and Initiate the scene(irst plane)
	//	-----------------------------------------------------------------------------------------------------	
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    	// With dithering off, flat colours from the picking passes are written unchanged, so the
    	// green value read back matches what was drawn.
    	GLES10.glDisable(GL10.GL_DITHER);
    }
    
	//	-----------------------------------------------------------------------------------------------------	
	//	Draw-Code
	//	-----------------------------------------------------------------------------------------------------	
	// Main Loop

    @Override
	public void onDrawFrame(GL10 gl) {

		//	----------------------------------------------------------------------------------------------------
		//	Acknowledge a pause request from pauseGame().
		//	----------------------------------------------------------------------------------------------------
		if (drawStatus != DrawStatus.DRAW) {
			cards.clearStatus();
			drawStatus = DrawStatus.STOP_CONFIRMED;
		}

		// ------------------------------------------------------------------------------------------------------------
		// If device's rotated, it'll catch the status and re-call initGame()
		// to change the game environment.
		// ------------------------------------------------------------------------------------------------------------
		if (screenMode != fastScreenMode) {
			screenMode = fastScreenMode;
			initGame();
		}

		// ------------------------------------------------------------------------------------------------------------
		// Clear the background.
		// ------------------------------------------------------------------------------------------------------------
		GLES10.glClear(GLES10.GL_COLOR_BUFFER_BIT | GLES10.GL_DEPTH_BUFFER_BIT);
		GLES10.glMatrixMode(GL10.GL_MODELVIEW);

        // Wall-clock time for the card fade in drawLayerCards.
        currentTimeStamp = System.currentTimeMillis();
        
        switch (motionEvent) {
			case DOWN:
				// The on-screen debug dump fires for a down in the top-left 100 x 100 pixels, and
				// only if onScreenDebug, which this class sets false, is true.
				if (onScreenDebug && touchX < 100 && touchY < 100)
					printDummyCard();
				
				// With the menu open, the menu is drawn in picking colours and the pixel under the
				// finger picks a button: 0 undo (only if an undo exists), 1 restart, 2 home, 3
				// discard. Any tap then closes the menu, even one that hits no button.
				if (isMenuOn) {
					menu.updateWithColor(canvasHeight, screenMode);
		        	menu.drawWithColor();
		        	
		        	int buttonIndex = pickAPixel_RGBA((int)touchX, (int)touchY);
		        	if (buttonIndex != -1) {
		        		switch (buttonIndex) {
							case 0:
								if (cards.canUnDo())
		        					listener.onFreecellEvent(Consts.FreecellEvent.Event.UI_UNDO);
								break;
							case 1:
								listener.onFreecellEvent(Consts.FreecellEvent.Event.UI_RESTART);
								break;
							case 2:
								listener.onFreecellEvent(Consts.FreecellEvent.Event.UI_HOME);
								break;
							case 3:
								listener.onFreecellEvent(Consts.FreecellEvent.Event.UI_DISCARD);
								break;
							default:
								break;
		        		}
		        	}
		        	
		        	isMenuOn = false;
				} else {
			    	// Draws the cards in picking colours and reads the pixel under the raw touch
			    	// point. A hit lifts that card and starts the drag at the logical point; a
			    	// miss starts the long-click timer.
			    	layer1_ObjNum = cards.updateWithColor();
			    	drawLayerCardsWithColor(layer1_ObjNum);
		    		int cardIndex = pickAPixel_RGBA((int)touchX, (int)touchY);
		    		if (cardIndex != -1) {
		    			cards.setCardsGetup(cardIndex);
		        		cards.handleMotionEventDown(touchXAdj, touchYAdj);
		        	} else
		        		touchTimestamp[0] = System.currentTimeMillis();
				}
	        	
				motionEvent = MotionEvent.NONE;
	        	break;
			case MOVE:
	        	cards.handleMotionEventMove(touchXAdj, touchYAdj);
				motionEvent = MotionEvent.NONE;
				break;
			case UP:
				cards.handleMotionEventUp();
				motionEvent = MotionEvent.NONE;
				break;
			case NONE:
				// Fires LONG_CLICK once the missed down is more than 800 ms old and no up has
				// cleared the timer; zeroing the timer stops it firing again.
				if (touchTimestamp[0] != 0)
					if (800 < (System.currentTimeMillis() - touchTimestamp[0])) {
						Log.i(LOG_TAG, "********* long click");
						touchTimestamp[0] = 0;
						listener.onFreecellEvent(Consts.FreecellEvent.Event.LONG_CLICK);
					}
				break;
			default:
				break;        			
        }

        // The textured passes below need texturing plus both client arrays, which the picking
        // passes may have turned off.
        GLES10.glEnable(GL10.GL_TEXTURE_2D);
        GLES10.glEnableClientState(GLES10.GL_VERTEX_ARRAY);
        GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
        
		background.draw();
		drawYellowArea();

		// Blending with ONE, ONE_MINUS_SRC_ALPHA covers the cards, menu and overlay;
		// drawLayerCards switches it briefly for the fade and restores it.
		GLES10.glEnable(GL10.GL_BLEND);
		GLES10.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
        
		// Only DRAW refreshes the card buffers and count; while paused the last buffers and
		// layer1_ObjNum are drawn again.
		if (!hideCard) {
			if (drawStatus == DrawStatus.DRAW)
				layer1_ObjNum = cards.update(0);

	        int transparentCardIndex = cards.getTransparentCardIndex();
	        drawLayerCards(layer1_ObjNum, transparentCardIndex);

			Consts.Card.HoldStatus holdStatus = cards.getHoldStatus();
			// The piling indicator appears only in landscape, while a card is held and has a
			// transparent index.
			if (screenMode == 1)
				if (-1 < transparentCardIndex)
					if (cards.getStatus() == Consts.Card.GameStatus.HOLD) {
						pilingIndicator.update(holdStatus, touchXAdj, touchYAdj);
						pilingIndicator.draw();
					}
		}

		// Drawn after the cards so the menu covers them; a down that closed the menu earlier in
		// this frame keeps it from drawing.
		if (isMenuOn) {
			menu.update(canvasHeight, cards.canUnDo(), screenMode);
			menu.draw();
		}
		
		// The end of the game is checked only when cards are idle, drawing is active, and
		// doAutoMove returns false. The && short-circuit means doAutoMove is called only when the
		// first two conditions hold.
		if (cards.getStatus() == Consts.Card.GameStatus.DEFAULT && drawStatus == DrawStatus.DRAW && !cards.doAutoMove()) {
			gameResult = cards.checkEndGame();
			
			// confirm win and save it.
			if (!isSaveResult)
				saveResult(gameResult);

			// draw game results
			if (gameResult == 0 || gameResult == 1)	// 0: lose 1: win
				drawLayerGameResult(gameResult);
		}

		// Leaves blending, texturing and both arrays off, so each frame starts from the same GL
		// state.
		GLES10.glDisable(GLES10.GL_BLEND);
		GLES10.glDisableClientState(GLES10.GL_VERTEX_ARRAY);
		GLES10.glDisableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
		GLES10.glDisable(GL10.GL_TEXTURE_2D);
	}	
    
    /**
     * Reads one pixel of the current frame. y is flipped because GL window rows count from the
     * bottom.
     */
    private int pickAPixel_RGBA(int touchX, int touchY) {
	        ByteBuffer aRGBA = ByteBuffer.allocateDirect(4);
	        aRGBA.order(ByteOrder.nativeOrder());
	        aRGBA.position(0);
	        GLES10.glReadPixels(touchX, (int)screenHeight - touchY, 1, 1, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, aRGBA);

	        byte pixel[] = new byte[4];
	        aRGBA.get(pixel);

	        // the object index is encoded in the green channel
	        int index = (pixel[1] & 0xFF);
	        index = index >> 2;
	        index = index - 1;
	        return index;
    }
    
	//	-----------------------------------------------------------------------------------------------------	
	//	Change drawing plane after the change of view's canvassize
	//	-----------------------------------------------------------------------------------------------------	
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
		// The mode comes from the aspect: a square surface counts as landscape. The logical width
		// is fixed per mode and the height follows the aspect. For example, if GL_WIDTH is 720, a
		// 1080 x 1920 surface gives a scale of 0.667 and a canvasHeight of 1280.
		screenWidth = width;
		screenHeight = height;
		
    	if (width < height)
			fastScreenMode = 0;
		else
			fastScreenMode = 1;
    	
    	canvasWidth = Consts.System.GL_WIDTH[fastScreenMode];
    	scale = canvasWidth / screenWidth;
    	canvasOriginalHeight = Consts.System.GL_HEIGHT[fastScreenMode];
    	canvasHeight = screenHeight * scale;

    	if (canvasOriginalHeight <= canvasHeight)
    		marginalHeight = (int)(canvasHeight - canvasOriginalHeight);
    	else
    		marginalHeight = 0;
    	
    	logicalHeightScale = canvasHeight / Consts.System.GL_HEIGHT[fastScreenMode];

		Log.i(LOG_TAG, "FreecellGLRenderer() - " + "screenWidth(w): " + width + ", screenHeight(h): " + height
				+  ", canvasWidth: " + canvasWidth + ", canvasHeight: " + canvasHeight + ", scale: " + scale + ", marginalHeight: " + marginalHeight + ", logicalHeightScale: " + logicalHeightScale);

		// Runs before the projection is set; while fastScreenMode has just changed, this call
		// still passes the old screenMode to cards.init, and the next onDrawFrame copies the new
		// mode and runs initGame again.
		initGame();
		GLES10.glMatrixMode(GL10.GL_PROJECTION);
		
		GLES10.glHint(GL10.GL_PERSPECTIVE_CORRECTION_HINT, GL10.GL_NICEST);
		
		GLES10.glLoadIdentity();
		// Depth test stays off, so layering comes only from draw order.
		GLES10.glDisable(GL10.GL_DEPTH_TEST);
		GLES10.glViewport(0, 0, (int)screenWidth, (int)screenHeight);

		float zoom;
		// A landscape canvas shorter than 720 units is zoomed so its height becomes 720 and the
		// extra width is split on both sides. If GL_WIDTH[1] is 1280, a 2400 x 1080 surface gives
		// canvasHeight 576, zoom 1.25, x from -160 to 1440, and scale 0.667, so touch x 0 maps to
		// -160.
		if (fastScreenMode == 1 && canvasHeight < 720) {	// too long screen, scale up so the height reaches 720.
			zoom = 720 / canvasHeight;
			scale =  zoom * Consts.System.GL_WIDTH[fastScreenMode] / screenWidth;
			adjustXForLandscreenInTooLongScreen = (zoom * Consts.System.GL_WIDTH[fastScreenMode] - Consts.System.GL_WIDTH[fastScreenMode]) / 2;
			GLES10.glOrthof(-adjustXForLandscreenInTooLongScreen, zoom * Consts.System.GL_WIDTH[fastScreenMode] -adjustXForLandscreenInTooLongScreen, zoom * canvasHeight, 0, 1.0f, 4000.0f);			
		} else
			GLES10.glOrthof(0, Consts.System.GL_WIDTH[fastScreenMode], canvasHeight, 0, 1.0f, 4000.0f);
		
		// ------------------------------------------------------------------------------------------------------------------------------
		// Initiation step for Game Loop
		// ------------------------------------------------------------------------------------------------------------------------------
		listener.onFreecellEvent(Consts.FreecellEvent.Event.INIT_END);
	}
	
	//	-----------------------------------------------------------------------------------------------------
	//	Touch Event
	//	-----------------------------------------------------------------------------------------------------
    public void handleMotionEventDown(float x, float y) {
    	// During an automatic move, a tap speeds it up with setAutoAccl(1, 1) and queues no down;
    	// the following up is not flagged and still runs in full. Any other non-DEFAULT status
    	// drops both this down and the next up.
    	if (cards.getStatus() != Consts.Card.GameStatus.DEFAULT) {
			if (cards.getStatus() == Consts.Card.GameStatus.AUTO_GETDOWN || cards.getStatus() == Consts.Card.GameStatus.AUTO_GETUP || cards.getStatus() == Consts.Card.GameStatus.AUTO_MOVE) {
				cards.setAutoAccl(1, 1);
				return;
			} else {
				Log.i(LOG_TAG, "Touch Down is ignored...");
				isMotionEventIgnored = true;
				return;
			}
    	}
    	
    	touchX = x;
    	touchY = y;
    	// Converts pixels to logical units with the current scale and shift; the y offset lifts
    	// the drag point by half of HEIGHT_ONHOLD_HALF.
    	touchXAdj = touchX * scale - adjustXForLandscreenInTooLongScreen; 
    	touchYAdj = touchY * scale - Consts.Card.HEIGHT_ONHOLD_HALF[fastScreenMode] / 2.0f;

		motionEvent = MotionEvent.DOWN;
	}
    
    /**
     * Does not check the card status or isMotionEventIgnored; it only updates the logical point
     * and queues MOVE.
     */
    public void handleMotionEventMove(float x, float y) {
    	touchXAdj = x * scale - adjustXForLandscreenInTooLongScreen;
    	touchYAdj = y * scale - Consts.Card.HEIGHT_ONHOLD_HALF[fastScreenMode] / 2.0f;

    	motionEvent = MotionEvent.MOVE;
    }
    
    /**
     * An accepted up clears the long-click timer, the fade state and the piling status, queues UP,
     * and sets the automatic-move acceleration to (0.3, 0.1).
     */
    public void handleMotionEventUp() {
    	if (!isMotionEventIgnored) {
    		touchTimestamp[0] = 0;
    		prevTimeStamp[TIMESTAMP_CARD_ALPHA] = 0;
    		prevTransparentIndex = -1;
    		
    		cards.initPilingStatus();
			motionEvent = MotionEvent.UP;
			cards.setAutoAccl(0.3f, 0.1f);
    	} else {
    		Log.i(LOG_TAG, "Touch Up is ignored...");
    		isMotionEventIgnored = false;
    	}
    }
    
	//	-----------------------------------------------------------------------------------------------------
	//	Initiate
	//	-----------------------------------------------------------------------------------------------------
	public void initGame() {
		// Needs the GL context because loadGLTexture creates the texture, so it must run on the
		// render thread.
		loadGLTexture(backgroundNum);
		background.update(fastScreenMode, marginalHeight);
		
		// Uses the scale current at this call; during onSurfaceChanged that is the scale before
		// any landscape zoom adjustment.
		float indicatorHeight = getUnusableUnitSize(indicator_height, density_dpi);
		cards.init(screenMode, canvasHeight, indicatorHeight);
		
		// Setting DRAW also ends any pause in progress; isSaveResult is not reset here.
		drawStatus = DrawStatus.DRAW;
		gameResult = 2;		// 0(lose), 1(win), 2(play);
		isMotionEventIgnored = false;
		
		hideCard = false;
	}
	
	public boolean canUnDo() {
		return cards.canUnDo();
	}
	
	public void undo() {
		cards.undo();
	}
	
	/**
	 * Takes effect at the next initGame, which runs on a surface change or a screen-mode change.
	 */
	public void setBackground(int backgroundNum) {
		this.backgroundNum = backgroundNum;
	}
	/**
	 * Polls every 16 ms until onDrawFrame replaces STOP with STOP_CONFIRMED, so it returns only
	 * after a frame is drawn and must not be called on the render thread.
	 */
	public void pauseGame() {
		drawStatus = DrawStatus.STOP;
		while (drawStatus == DrawStatus.STOP) {
			SystemClock.sleep(16);	// 1000Ms / 60 Frames Stable
		}
	}
	
	public void resumeGame() {
		drawStatus = DrawStatus.DRAW;
	}
	
	public void hideCard() {
		hideCard = true;
	}
	
	public void showMenu() {
		isMenuOn = true;
		Log.i(LOG_TAG, "menu is on");
	}
	
	public void hideMenu() {
		isMenuOn = false;
		Log.i(LOG_TAG, "menu is off");
	}
	
	public boolean getIsMenuOn() {
		return isMenuOn;
	}

	/**
	 * A cancelled decode makes BitmapFactory return null, which loadGLTexture logs, and the
	 * previous texture is kept.
	 */
	public void stopDecoding() {
		for (int i = 0; i < NUM_GLTEXTURES; i++)
			decodeOptions[i].requestCancelDecode();
	}

	private Bitmap loadBitmap(String filename, BitmapFactory.Options options) {
		int resID = 0;
		
		Bitmap bitmap = null;
		String pkg = context.getPackageName();
		// getIdentifier returns 0 for an unknown name, and openRawResource then throws
		// Resources.NotFoundException.
		resID = context.getResources().getIdentifier(filename,"drawable",pkg);
		InputStream is = context.getResources().openRawResource(resID);

		try {
			// Decodes at full size unless both the user setting and the system flag are off;
			// inSampleSize 2 halves each dimension, and the normalised texture coordinates still
			// map the same regions.
			if (useHighQuality)
				options.inSampleSize = 1;
			else {
				if (is_high_quality == true)
					options.inSampleSize = 1;
				else
					options.inSampleSize = 2;
			}
			
			bitmap = BitmapFactory.decodeStream(is, null, options);
		} finally {
			try {
				is.close();
				is = null;
			} catch(IOException ioe) {}
		}
		
		return bitmap;
	}
	
	// ------------------------------------------------------------------------------------------------------------------------------
	// GL Helpers
	// ------------------------------------------------------------------------------------------------------------------------------
	private void loadGLTexture(int textureNum) {
	        Bitmap bitmap;
	        bitmap = loadBitmap("res_argb_" + textureNum, decodeOptions[0]);
	        
	        if (bitmap != null) {
				// Deleting name 0 on the first load is ignored by GL; after the new texture is
				// bound it replaces the old one.
				GLES10.glDeleteTextures(1, textures, 0);
				GLES10.glGenTextures(1, textures, 0);
				GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, textures[0]);
				// Linear filters for both magnification and minification, so the non-mipmapped
				// atlas is complete; the default minification filter expects mipmaps.
				GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MAG_FILTER, GLES10.GL_LINEAR);
				GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MIN_FILTER, GLES10.GL_LINEAR);
				GLUtils.texImage2D(GLES10.GL_TEXTURE_2D, 0, bitmap, 0);
				// After the upload GL holds its own copy of the pixels, so the bitmap is recycled
				// at once.
				bitmap.recycle();
	        } else
	        	Log.e(LOG_TAG, "FreecellGLRenderer::loadGLTexture() - bitmap is null");
	}
	
	private void saveResult(int gameStatus) {
		if (gameStatus == 0 || gameStatus== 1) {
			// 0 game lose  -> Update Profile Game Info
			if (gameStatus == 0) {
	    		sProfile.increaseLose();
				sProfile.setRecentGame(5,	sProfile.getRecentGame(4));
				sProfile.setRecentGame(4,	sProfile.getRecentGame(3));
				sProfile.setRecentGame(3,	sProfile.getRecentGame(2));
				sProfile.setRecentGame(2,	sProfile.getRecentGame(1));
				sProfile.setRecentGame(1,	sProfile.getRecentGame(0));
				sProfile.setRecentGame(0,	gameNumber);
			} else {
				sProfile.increaseWin();
			}
			
			sProfile.save();

			// 1 game win   -> mark the profile as needing sync
			if (gameStatus == 1) {
				// commit writes the NeedSync flag synchronously.
				SharedPreferences.Editor editor = pref_default.edit();
				editor.putBoolean("NeedSync", true);
				editor.commit();
			}
			
			isSaveResult = true;
		}
	}
	
	// ------------------------------------------------------------------------------------------------------------------------------
	// Debug Code
	// ------------------------------------------------------------------------------------------------------------------------------
	private void printDummyCard() {
		// Logs 21 rows, each listing the nine columns of that row; the "00" format pads, so 7
		// prints as 07.
		for (int r = 0; r < 21; r++) {
			DecimalFormat form = new DecimalFormat("00");
			Log.i(LOG_TAG, "[" + form.format(dummycard[0][r]) + "] " + "[" + form.format(dummycard[1][r]) + "] " + "[" + form.format(dummycard[2][r]) + "] " + "[" + form.format(dummycard[3][r]) + "] " +
					"[" + form.format(dummycard[4][r]) + "] " + "[" + form.format(dummycard[5][r]) + "] " + "[" + form.format(dummycard[6][r]) + "] " + "[" + form.format(dummycard[7][r]) + "] " + "[" + form.format(dummycard[8][r]) + "] ");
		}
		Log.i(LOG_TAG, "");	
	}
	
	/**
	 * 0 lose, 1 win, 2 in play.
	 */
	public int getGameStatus() {
		return this.gameResult;
	}
	
	/**
	 * Draws a 10-pixel red line across x 0 to 1280 at logical y, at z -210, then restores white
	 * and texturing. The caller must have the vertex array enabled.
	 */
	private void showLine(float y) {
		float line_x = 1280;
		float position[] = { 0, y, -210, line_x, y, -210 };
		
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(4 * 3 * 2);
		byteBuffer.order(ByteOrder.nativeOrder());
		FloatBuffer vertices = byteBuffer.asFloatBuffer();
		
		vertices.put(position);
		vertices.position(0);
		
		GLES10.glDisable(GL10.GL_TEXTURE_2D);
		GLES10.glLineWidth(10.0f);
		GLES10.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices);
		
		GLES10.glColor4f(1, 0, 0, 1);
		GLES10.glDrawArrays(GLES10.GL_LINES, 0, 2);
		GLES10.glColor4f(1, 1, 1, 1);
		
		GLES10.glLineWidth(1.0f);
		GLES10.glEnable(GL10.GL_TEXTURE_2D);
	}

	// ------------------------------------------------------------------------------------------------------------------------------
	// Debug FPS
	// ------------------------------------------------------------------------------------------------------------------------------
	private Boolean onScreenDebug = false;
	private int frameCount = 0;
	private long measureStartTime = 0;
	/**
	 * Logs the rate once per 100 calls: the first call records the start time, and the call that
	 * finds the count at 100 logs and resets it. For example, 100 frames in 2000 ms logs 50 FPS.
	 */
	private void showFPS() {
		if (frameCount == 0) {
			measureStartTime = System.currentTimeMillis();
			frameCount++;
		} else if (frameCount == 100) {
			long timeGap = System.currentTimeMillis() - measureStartTime;
			Log.i(LOG_TAG, (float)frameCount / ((float)timeGap / 1000) + " FPS, " + "timeGap: " + timeGap + " ms"); 
			frameCount = 0;
		} else
			frameCount++;
	}
}
