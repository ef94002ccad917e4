/*
 * Draws the main menu on the GL thread and turns taps into object ids by colour picking.
 * onSurfaceCreated clears the texture slots and loads the font. onSurfaceChanged picks portrait or
 * landscape mode, sizes the canvas, reloads missing textures and sets an orthographic projection.
 * Each onDrawFrame handles any pending tap, then draws the background, the layer objects and the
 * user name. The public setters, called through MainGLView, only change fields. setComponentMode
 * folds those fields into a bitmask that LayerObject.update receives each frame, and that call
 * returns the next scenario number.
 */
package com.cyverel.freecell;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES10;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MainGLRenderer implements GLSurfaceView.Renderer {
	/**
	 * Slot 0 holds the portrait background and all layer objects; slot 1 holds the landscape
	 * background.
	 */
	private static final int NUM_GLTEXTURES = 2;
	private Context context;
    private static final String LOG_TAG = "javamaze";
    private Background background;
    private LayerObject lo;
    private int scenario;
	private int objId;
    private MainScenarioManager scenario_manager;
    /**
     * The entries are left null, so loadBitmap decodes each bitmap with default options.
     */
    private BitmapFactory.Options[] decodeOptions = new BitmapFactory.Options[NUM_GLTEXTURES];
    private int[] textures = new int[NUM_GLTEXTURES];
    private MainGLView.OnObjectClickListener listener;
    /**
     * Set by handleMotionEventDown and cleared by the next onDrawFrame, whether or not that frame
     * picks an object.
     */
    private boolean touchDownFlag;
    private float touchX, touchY;
	private long measureStartTime = 0;
	private int frameCount = 0;
    /**
     * 0 when the surface is taller than wide, otherwise 1; it indexes the Consts size tables and
     * selects the background texture.
     */
    private static int zScreenMode;    
    private float screenWidth, screenHeight, canvasWidth, canvasHeight, canvasOriginalHeight;
    private final float Z = -100.0f;
    private final float TEXTURE_SIZE = 1024.0f;
    private GLText glText;
    private AssetManager am;
    private boolean scenario_reset = false;
    private boolean show_spinner = false;
    /**
     * move_arrow 0 selects the moving login arrow, 1 the moving cloud arrow, and any other value
     * the cloud arrow that stops.
     */
    private int marginalHeight, move_arrow = 0;
    private String user_name;
    private boolean isOnGame, isSignedIn, hasUUID2;
	/**
	 * These bit values must match those in MainScenarioManager, which decodes the mask built by
	 * setComponentMode.
	 */
	private final int COMPONENT_FLAG_USER_LOGGED_IN = 2;
	private final int COMPONENT_FLAG_ON_GAME = 4;
	private final int COMPONENT_FLAG_LOGIN_ARROW_MOVE = 8;
	private final int COMPONENT_FLAG_CLOUD_ARROW_MOVE = 16;
	private final int COMPONENT_FLAG_CLOUD_ARROW_STOP = 32;
	private final int COMPONENT_FLAG_SPINNER = 64;

    /**
     * Constructor to set the handed over context
     * @param context
     */
    public MainGLRenderer(Context context) {
		this.context = context;
		am = context.getAssets();

    	background = new Background((byte)27, (byte)52, (byte)73, (byte)-1);

    	scenario_manager = new MainScenarioManager();
		lo = new LayerObject(context.getResources(), R.xml.res_main0, scenario_manager, Z, TEXTURE_SIZE);
    }

	public void setListener(MainGLView.OnObjectClickListener listener) {
		this.listener = listener;
	}


	@Override
	public void onDrawFrame(GL10 gl) {
	    GLES10.glClear(GLES10.GL_COLOR_BUFFER_BIT | GLES10.GL_DEPTH_BUFFER_BIT);
	 	GLES10.glMatrixMode(GLES10.GL_MODELVIEW);

		// A reset sets scenario to 0, which replays the intro, and clears objId so the next touch
		// is accepted; any tap pending in this frame is dropped.
		if (scenario_reset) {
			scenario = 0;
			objId = -1;
			scenario_reset = false;
		}
		else {
			// Picking only runs in scenario 2, the idle state after the intro; a touch that
			// arrives in any other scenario is discarded in the else branch.
			if (touchDownFlag && scenario == 2) {    //picking
				// Scenario -1 matches no case in MainScenarioManager, so this rebuilds the object
				// list for the current flags without starting a transition. The arrow still
				// advances one step.
				lo.update(-1, setComponentMode());
				lo.drawIDColor();
				// This local shadows the field; the field is only set once the id passes the range
				// check.
				int objId = pickAPixel_RGBA((int) touchX, (int) touchY);
				if (-1 < objId && objId < lo.getSize()) {
					this.objId = objId;
					// Ids 4–6 enter the spinner phase (100). Ids 13–16 start the card fly-out, and
					// so do 10–12 when hasUUID2 is set. Without hasUUID2, ids 10–12 and id 17 only
					// notify the listener and stay in scenario 2.
					switch (objId) {
						case 4:
						case 5:
						case 6:
							scenario = 100;
							listener.onObjectClicked(objId);
							break;
						case 10:
						case 11:
						case 12:
							if (!hasUUID2) {
								listener.onObjectClicked(objId);
							}
							else {
								scenario = objId;
								listener.onObjectClicked(objId);
							}
							break;
						case 13:
						case 14:
						case 15:
						case 16:
							scenario = objId;
							listener.onObjectClicked(objId);
							break;
						case 17:
							listener.onObjectClicked(objId);
							break;
						default:
							break;
					}
				}
				touchDownFlag = false;
			}
			else {
				objId = -1;
				touchDownFlag = false;
			}
		}

	    GLES10.glEnable(GLES10.GL_TEXTURE_2D);

	    // Enable the vertex and texture state
	    GLES10.glEnableClientState(GLES10.GL_VERTEX_ARRAY);
	    GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
	    
		// Bind the texture according to the screen mode
	    if (zScreenMode == 0) {
		    GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, textures[0]);
	    }
	    else {
		    GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, textures[1]);    	
	    }
	    background.draw(gl);

	    // Layer objects always use slot 0, whatever the screen mode.
	    GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, textures[0]);
	    // For example, scenario 0 comes back as 1 after the cards are scattered, and 1 becomes 2
	    // once all movement stops.
	    scenario = lo.update(scenario, setComponentMode());
	    lo.draw();

		// Blending is switched on before the text, so the edges of the glyphs blend with what is
		// already drawn.
		GLES10.glEnable(GLES10.GL_BLEND);
		GLES10.glBlendFunc(GLES10.GL_SRC_ALPHA, GLES10.GL_ONE_MINUS_SRC_ALPHA);

		gl.glEnable(GL10.GL_TEXTURE_2D);
		drawGLText();
	}


	/**
	 * Builds exactly one arrow bit plus optional login, game and spinner bits. For example, signed
	 * in, on a game, move_arrow 1 and no spinner gives 2 + 4 + 16 = 22.
	 */
	private int setComponentMode() {
		int mode;

		if (isSignedIn) {
			mode = COMPONENT_FLAG_USER_LOGGED_IN;
		}
		else {
			mode = 0;
		}
		if (isOnGame) {
			mode += COMPONENT_FLAG_ON_GAME;
		}
		if (move_arrow == 0) {
			mode += COMPONENT_FLAG_LOGIN_ARROW_MOVE;
		}
		else if (move_arrow == 1){
			mode += COMPONENT_FLAG_CLOUD_ARROW_MOVE;
		}
		else {
			mode += COMPONENT_FLAG_CLOUD_ARROW_STOP;
		}
		if (show_spinner) {
			mode += COMPONENT_FLAG_SPINNER;
		}

		return mode;
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		screenWidth = width;
		screenHeight = height;
		if (width < height) {
			zScreenMode = 0;
		} else {
			zScreenMode = 1;
		}
		canvasWidth = Consts.System.GL_WIDTH[zScreenMode];
		canvasOriginalHeight = Consts.System.GL_HEIGHT[zScreenMode];
		// The canvas keeps a fixed width and takes its height from the screen's aspect ratio. For
		// example, a 1080×2160 screen with a canvas width of 720 gives a height of 2160 × 720 /
		// 1080 = 1440; with an original height of 1280, marginalHeight is 160.
		canvasHeight = screenHeight * (canvasWidth / screenWidth);
		if (canvasOriginalHeight <= canvasHeight) {
			marginalHeight = (int) (canvasHeight - canvasOriginalHeight);
		}
		else {
			marginalHeight = 0;
		}

		// Textures are loaded only into empty slots, and the scenario is reset to 0, so every
		// surface change replays the intro.
		initInternal();
		
		GLES10.glMatrixMode(GLES10.GL_PROJECTION);
		GLES10.glHint(GLES10.GL_PERSPECTIVE_CORRECTION_HINT, GLES10.GL_NICEST);
		GLES10.glLoadIdentity();
		
		// No depth testing for 2D drawing
	    GLES10.glDisable(GLES10.GL_DEPTH_TEST);

	    GLES10.glViewport(0, 0, (int)screenWidth, (int)screenHeight);
	    // Top is 0 and bottom is canvasHeight, so y grows downward as touch coordinates do. Both
	    // axes use the same scale from canvas units to pixels.
	    GLES10.glOrthof(0.0f, Consts.System.GL_WIDTH[zScreenMode], canvasHeight, 0.0f, 1.0f, 4000.0f);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	    // Settings
	    GLES10.glDisable(GLES10.GL_DITHER);
		// A new EGL context holds none of the old textures, so every slot is loaded again.
		textures = new int[NUM_GLTEXTURES];

		glText = new GLText(am);
		glText.load("LithosPro-ExtraLight.otf", 25, 2, 2);
	}

	public void shutdown() {
		GLES10.glDeleteTextures(NUM_GLTEXTURES, textures, 0);
	}

	/**
	 * Called on the GL thread through queueEvent. A touch is ignored while one is still pending or
	 * while objId is set.
	 */
	public void handleMotionEventDown(float x, float y) {
		if (!touchDownFlag) {
			if (objId == -1) {
				touchX = x;
				touchY = y;
				touchDownFlag = true;
			}
		}
	}

	public void init(boolean isOnGame, boolean isSignedIn, boolean hasUUID2) {
		this.isOnGame = isOnGame;
		this.isSignedIn = isSignedIn;
		this.hasUUID2 = hasUUID2;

		objId = -1;
	}

	public void setUserIconAndName(boolean isSignedIn, String name) {
		this.isSignedIn = isSignedIn;
		user_name =  new String(name);
	}

	public void handleMotionEventMove(float x, float y) {}
	public void handleMotionEventUp() {}

	/**
	 * Reads one pixel of the ID-colour frame. Touch y counts from the top but glReadPixels counts
	 * from the bottom, hence height − y. The green byte is shifted right by 2 and reduced by 1, so
	 * green 20 gives 5 − 1 = 4, and green 0 gives −1, which means no object.
	 */
	private int pickAPixel_RGBA( int x, int y ) {
		ByteBuffer pixelBuffer;

		int height = (int) screenHeight;
		// glReadPixels needs a direct buffer; it must hold 4 bytes for one RGBA pixel.
		pixelBuffer = ByteBuffer.allocateDirect(4);
		pixelBuffer.order(ByteOrder.nativeOrder());
		pixelBuffer.position(0);

		GLES10.glReadPixels(x, height - y, 1, 1, GLES10.GL_RGBA, GLES10.GL_UNSIGNED_BYTE, pixelBuffer);

		byte[] pixelColor = new byte[4];
		pixelBuffer.get(pixelColor);

		// The object id is encoded in the green channel
		int intPixel = 0xff & pixelColor[1];

		return (intPixel >> 2) - 1;
	}


	private Bitmap loadBitmap(String resName, BitmapFactory.Options decodeOptions){
	    Bitmap bp = null;

	    String packageName = context.getPackageName();

	    // If no drawable has this name, getIdentifier returns 0, and openRawResource then throws
	    // Resources.NotFoundException.
	    int rId = context.getResources().getIdentifier(resName, "drawable", packageName);
	    InputStream is = context.getResources().openRawResource(rId);

	    try{
	        bp = BitmapFactory.decodeStream(is, null, decodeOptions);
	    }
	    finally{
	        try{
	            is.close();
	        }
	        catch(IOException e) {}
	    }
	    return bp;
	}
	
	private void loadGLTexture(int idx) {
		Bitmap bitmap = null;

		// Slot idx reads the drawable res_argb_main0 or res_argb_main1.
		bitmap = loadBitmap("res_argb_main" + idx, decodeOptions[idx]);

    	if (bitmap == null) {
    		Log.e(LOG_TAG, "MainGLRenderer::loadGLTexture() - bitmap is null");
    		return;
    	}
    	// Generate a texture
    	GLES10.glDeleteTextures(1, textures, idx);
    	GLES10.glGenTextures(1, textures, idx);
    	GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, textures[idx]);

    	// Setup texture parameters
        GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MAG_FILTER, GLES10.GL_LINEAR);
        GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D, GLES10.GL_TEXTURE_MIN_FILTER, GLES10.GL_LINEAR);
		    		
        // Load the bitmap into the bound texture.
        GLUtils.texImage2D(GLES10.GL_TEXTURE_2D, 0, bitmap, 0);

        // We are done using the bitmap, so we should recycle it.
        bitmap.recycle();
	}

	/**
	 * Runs on each surface change. Because onSurfaceCreated replaces the array, a new context
	 * reloads both textures, while a resize on the same context keeps them.
	 */
	private void initInternal() {
	    // Load the textures
		for (int i = 0; i < NUM_GLTEXTURES; i++) {
			if (textures[i] == 0) {
				loadGLTexture(i);
			}
		}
		if (zScreenMode == 0){
			background.update(zScreenMode, canvasWidth, canvasHeight);
		}
		else {
			background.update(zScreenMode, canvasWidth, canvasHeight);
		}
		lo.updateScreen(zScreenMode, canvasWidth, canvasHeight);
		
		scenario = 0;			
		scenario_reset = false;
		show_spinner = false;
	}

	/**
	 * Only sets a flag; the reset happens on the GL thread at the start of the next frame.
	 */
	public void resetButtonToGo() {
		scenario_reset = true;
	}

	public void showSpinner() {
		show_spinner = true;
	}

	/**
	 * Dropping the spinner bit removes the dim background and spinner from the object list, and
	 * scenario 2 makes taps pickable again.
	 */
	public void hideSpinner() {
		show_spinner = false;
		scenario = 2;
	}

	public void setMoveCloudArrow(int arrow) {
		move_arrow = arrow;
	}


	/**
	 * The modelview is reset first because the layer drawing may have changed it. The z of −300
	 * lies inside the projection's range of 1 to 4000.
	 */
	private void drawGLText() {
		GLES10.glLoadIdentity();
		GLES10.glTranslatef(0.0f, 0.0f, -300.0f);             // move depth far

		glText.begin( 1.0f, 1.0f, 1.0f, 1.0f );         // Begin Text Rendering (Set Color WHITE)
		if (zScreenMode == 0) {
			glText.draw(user_name, 90f, 30f);
		}
		else {
			glText.draw(user_name, 90f, 30f);
		}
		glText.end();                                   // End Text Rendering
	}

	/**
	 * The first call starts the clock, and the call after 100 more frames logs the average rate.
	 * For example, 100 frames in 2000 ms logs 50 FPS, and then counting starts again.
	 */
	private void showFPS() {
		if (frameCount == 0) {
			measureStartTime = System.currentTimeMillis();
			frameCount++;
		} else if (frameCount == 100){
			long elapsedTimeMillis =  System.currentTimeMillis() - measureStartTime;
			float elapsedTimeSecond = (float) elapsedTimeMillis / 1000.f;
			Log.i(LOG_TAG, "" + frameCount / elapsedTimeSecond + " FPS, timeGap: " + elapsedTimeMillis + " ms");
			frameCount = 0;
		} else {
			frameCount++;
		}
	}


}
