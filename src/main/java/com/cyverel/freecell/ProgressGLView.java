package com.cyverel.freecell;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.HashMap;

/**
 * A view container where OpenGL ES graphics can be drawn on screen. An instance
 * of the OpenGL ES Renderer is called upon to create graphics for this view.
 */
class ProgressGLView extends GLSurfaceView {
	private final ProgressGLRenderer render;

	public ProgressGLView(Context context,SharedPreferences pref_system, int type) {
		super(context);

		// The 16-bit RGB_565 surface matches the 5-6-5 config below, with no alpha, depth or
		// stencil bits.
		getHolder().setFormat(PixelFormat.RGB_565);
		setEGLConfigChooser(5, 6, 5, 0, 0, 0);
		// Puts this surface above the window so the progress overlay stays visible.
		setZOrderOnTop(true);

		render = new ProgressGLRenderer(context, pref_system, type);

		setRenderer(render);

		setFocusable(true); // make sure we get key events
		setFocusableInTouchMode(true);
      }

	public interface OnConfigEndListener {
        public void OnConfigEnd(HashMap<String, Float> systemInfo);
    }

	public void setOnConfigEndListener(OnConfigEndListener listener) {
        render.setListener(listener);
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touch events are consumed without further handling.
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
}
