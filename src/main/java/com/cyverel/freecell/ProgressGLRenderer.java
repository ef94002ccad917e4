/*
 * Draws a progress screen with OpenGL ES 1.0: a textured strip below the centre and a textured
 * square spinning about the centre, both tinted by a colour table chosen from type.
 * onSurfaceChanged runs before any frame. It derives the virtual screen size and scale, records
 * them in systemInfoMap, loads the texture, fills the vertex, texture and colour buffers through
 * update, and sets the projection. Each onDrawFrame turns the spinner 6 degrees further. For type
 * 0, it passes systemInfoMap to the listener once enough frames have passed. setVertexBuffer and
 * setTextureBuffer share the scratch arrays vtx and tex.
 */
package com.cyverel.freecell;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES10;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class ProgressGLRenderer implements GLSurfaceView.Renderer {
	static final String LOG_TAG = "javamaze";

	/**
	 * A depth of -100 puts quads 100 units in front of the eye, inside the 1..4000 range given to
	 * glOrthof. Each colour table is 24 bytes, one RGBA entry for each of a quad's 6 vertices.
	 */
	private static class Constants {
		private static final float DEPTH = -100.0f;

		private static final byte[] COLOR_YELLOW = { -1, -23,  62, -1,
                                                     -1, -23,  62, -1,
                                                     -1, -23,  62, -1,
                                                     -1, -23,  62, -1,
                                                     -1, -23,  62, -1,
                                                     -1, -23,  62, -1 };
		private static final byte[] COLOR_GREEN = { 119, -83,  27, -1,
                                                    119, -83,  27, -1,
                                                    119, -83,  27, -1,
                                                    119, -83,  27, -1,
                                                    119, -83,  27, -1,
                                                    119, -83,  27, -1 };
		private static final byte[] COLOR_ORANGE = { -23, 109,  39, -1,
	                                                 -23, 109,  39, -1,
	                                                 -23, 109,  39, -1,
	                                                 -23, 109,  39, -1,
	                                                 -23, 109,  39, -1,
	                                                 -23, 109,  39, -1 };
		private static final byte[] COLOR_GOLD = { -109, -112, 110, -1,
                                                   -109, -112, 110, -1,
                                                   -109, -112, 110, -1,
                                                   -109, -112, 110, -1,
                                                   -109, -112, 110, -1,
                                                   -109, -112, 110, -1 };
	}

	private Context context;
	private SharedPreferences pref_system;
	private int type;
	private ProgressGLView.OnConfigEndListener listener;

	private float screenWidth;
	private float screenHeight;

	/**
	 * Static, so shared by every instance: 0 for a portrait surface (w < h), 1 otherwise. It
	 * indexes Consts.System.GL_WIDTH.
	 */
	private static int screenMode;
    /**
     * width comes from GL_WIDTH and height keeps the surface's aspect ratio. scale is virtual
     * units per pixel, and texSize is the loaded bitmap's width in pixels.
     */
    private float width;
    private float height;
    private float scale;
    private float texSize;

    private Boolean has_bug_glScissor;

	private float[] vtx = new float[18];
	private float[] tex = new float[12];

	private FloatBuffer[] layerSpinner = new FloatBuffer[2];
	private FloatBuffer[] layerBackground = new FloatBuffer[2];

	ByteBuffer colorSpinner;
	ByteBuffer colorBackground;

	private int[] texture1 = new int[1];

	/**
	 * Set only when height exceeds 82; otherwise it keeps its previous value, starting at 0.
	 */
	private float adjustHeight = 0;

	private boolean orthoView = true;
	/**
	 * Reset to 0 on each surface change and lowered by 6 per frame, so it also counts frames for
	 * the type-0 callback.
	 */
	private float angle;

    HashMap<String, Float> systemInfoMap = new HashMap<String, Float>();

	private long measureStartTime = 0;
	private int frameCount = 0;

	public ProgressGLRenderer(Context context, SharedPreferences pref_system, int type) {
		this.context = context;
		this.pref_system = pref_system;
        this.type = type;
        listener = null;

        has_bug_glScissor = pref_system.getBoolean("has_bug_glScissor", true);

		// Each quad is 6 vertices: 6 × 3 floats × 4 bytes = 72 bytes for positions, and 6 × 2 × 4
		// = 48 bytes for texture coordinates. Native order is needed because GL reads this memory
		// directly.
		ByteBuffer byteBuffer = ByteBuffer.allocateDirect(6 * (3 * 4));
		byteBuffer.order(ByteOrder.nativeOrder());
		layerBackground[0] = byteBuffer.asFloatBuffer();

		byteBuffer = ByteBuffer.allocateDirect(6 * (2 * 4));
		byteBuffer.order(ByteOrder.nativeOrder());
		layerBackground[1] = byteBuffer.asFloatBuffer();

		byteBuffer = ByteBuffer.allocateDirect(6 * (3 * 4));
		byteBuffer.order(ByteOrder.nativeOrder());
		layerSpinner[0] = byteBuffer.asFloatBuffer();

		byteBuffer = ByteBuffer.allocateDirect(6 * (2 * 4));
		byteBuffer.order(ByteOrder.nativeOrder());
		layerSpinner[1] = byteBuffer.asFloatBuffer();

		colorSpinner = ByteBuffer.allocateDirect(Constants.COLOR_YELLOW.length);
		colorSpinner.order(ByteOrder.nativeOrder());

		colorBackground = ByteBuffer.allocateDirect(Constants.COLOR_YELLOW.length);
		colorBackground.order(ByteOrder.nativeOrder());

		screenMode = 0;
	}

	public void setListener(ProgressGLView.OnConfigEndListener listener) {
	    this.listener = listener;
	}

	@Override
	/*
	 * Render one frame.
	 */
	public void onDrawFrame(GL10 gl) {
		// The background draws under an identity modelview. The modelview is then moved to the
		// virtual screen centre and rotated, so the origin-centred spinner turns about its own
		// centre. The next frame starts again from glLoadIdentity.
		GLES10.glClear(GLES10.GL_COLOR_BUFFER_BIT | GLES10.GL_DEPTH_BUFFER_BIT);

		GLES10.glMatrixMode(GL10.GL_MODELVIEW);

        GLES10.glEnable(GLES10.GL_TEXTURE_2D);
        GLES10.glEnableClientState(GLES10.GL_COLOR_ARRAY);
        GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
        GLES10.glEnableClientState(GLES10.GL_VERTEX_ARRAY);

        // Background
        GLES10.glLoadIdentity();

        drawBackground();

        // Spinner
        GLES10.glTranslatef(width / 2.0f, height / 2.0f, 0.0f);

        angle = angle - 6.0f;
        GLES10.glRotatef(angle, 0.0f, 0.0f, 1.0f);

        drawSpinner();

        GLES10.glDisableClientState(GLES10.GL_VERTEX_ARRAY);
        GLES10.glDisableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
        GLES10.glDisableClientState(GLES10.GL_COLOR_ARRAY);
        GLES10.glDisable(GLES10.GL_TEXTURE_2D);

        // angle drops 6 per frame from 0, so it first passes below -600 on the 101st frame after a
        // surface change (angle -606). From then on the listener is called on every frame until
        // angle is reset.
        if (type == 0 && listener != null && -600.0f > angle) listener.OnConfigEnd(systemInfoMap);
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
        screenWidth = w;
        screenHeight = h;

        if (w < h)  {
            screenMode = 0;
        } else {
            screenMode = 1;
        }

        width = Consts.System.GL_WIDTH[screenMode];
        // Example: a 720×1280 surface gives scale = width / 720 and height = width × 1280 / 720.
        scale = width / w;
        height = scale * h;

        if (82.0f < height) {
            adjustHeight = height - 82.0f;
        }

        systemInfoMap.put("screenWidth(w)", (float)w);
        systemInfoMap.put("screenHeight(h)", (float)h);
        systemInfoMap.put("width", width);
        systemInfoMap.put("height", height);
        systemInfoMap.put("scale", scale);
        systemInfoMap.put("contentHeight", 82.0f);
        systemInfoMap.put("adjustHeight", adjustHeight);

        Log.i(LOG_TAG, "ProgressGLRenderer() - w: " + w + ", h: " + h +
                ", width: " + width + ", height: " + height +
                ", scale: " + scale + ", adjustHeight: " + adjustHeight);

        // Must come before the projection setup, because update needs width, height and texSize.
        init();

        // Select the projection matrix
        GLES10.glMatrixMode(GL10.GL_PROJECTION);
        // Optimize rendering
        GLES10.glHint(GLES10.GL_PERSPECTIVE_CORRECTION_HINT, GLES10.GL_NICEST);
        // Reset the projection matrix
        GLES10.glLoadIdentity();

        if (orthoView == true) {
            GLES10.glDisable(GL10.GL_DEPTH_TEST);

            GLES10.glViewport(0, 0, (int) screenWidth, (int) screenHeight);
            // Left 0, right width, bottom height, top 0: y grows downward, one unit spans 1/scale
            // pixels, and (width/2, height/2) is the screen centre.
            GLES10.glOrthof(0, Consts.System.GL_WIDTH[screenMode], height, 0, 1, 4000.0f);
        } else {
            // Perspective alternative: depth test on, 45° field of view, eye at (-1000, -1000,
            // -1000) looking at the origin with -y up.
            GLES10.glEnable(GL10.GL_DEPTH_TEST);
            GLES10.glDepthFunc(GL10.GL_LEQUAL);

            // Calculate the aspect ratio for the viewing window
            float aspect = (float) w / h;
            GLU.gluPerspective(gl, 45.0f, aspect, 1.0f, 4000.0f);

            GLU.gluLookAt(gl, -1000, -1000, -1000, 0, 0, 0, 0, -1, 0);
        }

        // Restarting the rotation also restarts the 100-frame wait before the type-0 callback.
        angle = 0.0f;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Disable dithering
        GLES10.glDisable(GL10.GL_DITHER);
        // The following line sets the front face as counter clock-wise
        GLES10.glFrontFace(GL10.GL_CCW);
        // Enable the cull face to remove the back facing side of a triangle
        GLES10.glEnable(GL10.GL_CULL_FACE);
        // Given the front face is CCW and we are enabling the cull face, let's remove the back facing side of a triangle
        GLES10.glCullFace(GL10.GL_BACK);

    }

    private void init() {
        // Bind the texture id
        GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, texture1[0]);
        // Replaces the binding above with the freshly generated texture.
        loadGLTexture();

        update();
    }

	private void update() {
	    switch (type) {
	    case 0:
    	    // Each put writes 24 bytes at the buffer's position, so the position must be 0 here.
    	    // The rewinds below and in the draw methods keep it 0 for the next surface change.
    	    colorSpinner.put(Constants.COLOR_YELLOW);
    	    colorBackground.put(Constants.COLOR_YELLOW);
    		break;
        case 1:
            colorSpinner.put(Constants.COLOR_ORANGE);
            colorBackground.put(Constants.COLOR_ORANGE);
            break;
        case 2:
            colorSpinner.put(Constants.COLOR_GOLD);
            colorBackground.put(Constants.COLOR_GOLD);
            break;
        case 3:
            colorSpinner.put(Constants.COLOR_GREEN);
            colorBackground.put(Constants.COLOR_GREEN);
            break;
        default:
            colorSpinner.put(Constants.COLOR_GREEN);
            colorBackground.put(Constants.COLOR_GREEN);
            break;
	    }

	    colorSpinner.position(0);
		colorBackground.position(0);

		// Types other than 0 use a 195×36 strip from texture point (0, 128); type 0 uses a 256×36
		// strip from (0, 164). Both strips are centred 100 units below the screen centre.
		if (type != 0) {
		    setVertexBuffer(0, width / 2.0f, height / 2.0f + 100.0f,
                    Constants.DEPTH, 97.5f, 18.0f, layerBackground[0]);
            setTextureBuffer(0, 0.0f, 128.0f,
                    195.0f, 36.0f, texSize, false, layerBackground[1]);
		} else {
		    setVertexBuffer(0, width / 2.0f, height / 2.0f + 100.0f,
	                Constants.DEPTH, 128.0f, 18.0f, layerBackground[0]);
	        setTextureBuffer(0, 0f, 164f,
	                256f, 36f, texSize, false, layerBackground[1]);
		}

		// The spinner is 128×128 at the origin, textured from the region at (0, 0). onDrawFrame
		// moves it to the screen centre.
		setVertexBuffer(0, 0, 0,
                Constants.DEPTH, 64.0f, 64.0f, layerSpinner[0]);
        setTextureBuffer(0, 0.0f, 0.0f,
                128.0f, 128.0f, texSize, false, layerSpinner[1]);
	}

	private void drawBackground() {
        // GL reads each array from the buffer's current position, so all three buffers are rewound
        // to the first vertex.
        layerBackground[0].position(0);
        layerBackground[1].position(0);
        colorBackground.position(0);
        GLES10.glColorPointer(4, GLES10.GL_UNSIGNED_BYTE, 0, colorBackground);
        GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, layerBackground[1]);
        GLES10.glVertexPointer(3, GLES10.GL_FLOAT, 0, layerBackground[0]);
        GLES10.glDrawArrays(GLES10.GL_TRIANGLES, 0, 6);
    }

	private void drawSpinner() {
        layerSpinner[0].position(0);
        layerSpinner[1].position(0);
        colorSpinner.position(0);
        GLES10.glColorPointer(4, GLES10.GL_UNSIGNED_BYTE, 0, colorSpinner);
        GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, layerSpinner[1]);
        GLES10.glVertexPointer(3, GLES10.GL_FLOAT, 0, layerSpinner[0]);
        GLES10.glDrawArrays(GLES10.GL_TRIANGLES, 0, 6);
    }

	/*
	 * Load the texture for the progress indicator.
	 */
	private void loadGLTexture() {
	    String packageName = context.getPackageName();
		int teximg = context.getResources().getIdentifier(
		        "progress", "drawable", packageName);
		InputStream is = context.getResources().openRawResource(teximg);
		Bitmap bitmap;
		// The stream is closed whether decoding succeeds or throws; an error on close is ignored.
		try {
			bitmap = BitmapFactory.decodeStream(is);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				// Ignore.
			}
		}

		// On a failed decode the texture name and texSize are left as they were.
		if (null == bitmap) {
			Log.e(LOG_TAG, "Cards::init() - bitmap is null");
			return;
		}

		// This one size divides both u and v in setTextureBuffer, so the coordinates are right
		// only for a square bitmap.
		texSize = bitmap.getWidth();

		// Delete texture.
		GLES10.glDeleteTextures(1, texture1, 0);
		// Create a linear filtered texture.
		GLES10.glGenTextures(1, texture1, 0);
		// The delete and generate above give each surface change one fresh texture instead of
		// adding another; GL ignores deleting name 0 on the first call.
		GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, texture1[0]);
		GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D,
				GLES10.GL_TEXTURE_MAG_FILTER, GLES10.GL_LINEAR);
		GLES10.glTexParameterf(GLES10.GL_TEXTURE_2D,
				GLES10.GL_TEXTURE_MIN_FILTER, GLES10.GL_LINEAR);

		// Build Texture from loaded bitmap for the currently-bound texture id.
		GLUtils.texImage2D(GLES10.GL_TEXTURE_2D, 0, bitmap, 0);

		// Clean up
		bitmap.recycle();
	}

	/*
     * Set texture coordinates for a quad.
     */
    private void setTextureBuffer(int bufferIdx, float localX, float localY,
            float width, float height, float textureSize,
            boolean isFlipHorizontal, FloatBuffer buffer) {
        // Edges are inset half a texel. Example: the spinner region (0, 0, 128, 128) in a
        // 256-pixel bitmap gives u and v from 0.5/256 ≈ 0.002 to 127.5/256 ≈ 0.498.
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

        buffer.position(bufferIdx);
        buffer.put(tex);
    }

	/*
	 * Set vertices for a quad.
	 */
	private void setVertexBuffer(int bufferIdx, float centerX, float centerY,
			float depth, float halfWidth, float halfHeight,
			FloatBuffer buffer) {
		// The order is (−,−), (−,+), (+,+), then (−,−), (+,+), (+,−). Under the y-down
		// orthographic projection both triangles appear counter-clockwise on screen, so they pass
		// the back-face culling set in onSurfaceCreated.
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

		// bufferIdx counts floats; 18 are written from there.
		buffer.position(bufferIdx);
		buffer.put(vtx);
	}

	/**
	 * Stores in preferences whether the extension string lists GL_OES_draw_texture. It sets
	 * has_bug_glScissor true only when the renderer string names the checked GPU family and
	 * contains "200" or "205". The constructor reads that flag with a default of true. glGetString
	 * needs a current GL context.
	 */
	private void checkGLExt() {
	    if (pref_system == null) {
	        Log.e(LOG_TAG, "Cannot use SharedPreferences for config");
	        return;
	    }

	    SharedPreferences.Editor editor = pref_system.edit();

		// Check certain extensions are supported.
		String extensions = GLES10.glGetString(GLES10.GL_EXTENSIONS);
		if (0 <= extensions.indexOf("GL_OES_draw_texture")) {
		    editor.putBoolean("GL_OES_draw_texture", true);
		    Log.i(LOG_TAG, "GL_OES_draw_texture is supported");
		} else {
		    editor.putBoolean("GL_OES_draw_texture", false);
		    Log.i(LOG_TAG, "GL_OES_draw_texture is NOT supported");
		}

		String vendor = GLES10.glGetString(GLES10.GL_VENDOR);
		String renderer = GLES10.glGetString(GLES10.GL_RENDERER);

        if (0 <= renderer.indexOf("Adreno")) {
            if (0 <= renderer.indexOf("200") || 0 <= renderer.indexOf("205")) {
                editor.putBoolean("has_bug_glScissor", true);
            } else {
                editor.putBoolean("has_bug_glScissor", false);
            }
        } else {
            editor.putBoolean("has_bug_glScissor", false);
        }

		// commit writes synchronously before the log lines below run.
		editor.commit();

		Log.i(LOG_TAG, "GL10.GL_EXTENSIONS: " + extensions);
		Log.i(LOG_TAG, "GL_VENDOR: " + vendor);
		Log.i(LOG_TAG, "GL_RENDERER: " + renderer);
	}

	/**
	 * The first call starts the clock, calls 2..100 count up to 100, and call 101 logs frames per
	 * second and restarts. Example: 100 frames in 2000 ms logs 50 FPS.
	 */
	private void showFPS() {
	    if (0 == frameCount) {
	        measureStartTime = System.currentTimeMillis();

	        frameCount++;
	    } else if (100 == frameCount) {
	        long timeGap = System.currentTimeMillis() - measureStartTime;

	        Log.i(LOG_TAG, (frameCount / (timeGap / 1000.0f)) + " FPS, timeGap: " + timeGap + " ms");

	        frameCount = 0;
	    } else {
	        frameCount++;
	    }
	}
}
