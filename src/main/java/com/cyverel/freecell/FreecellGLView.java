package com.cyverel.freecell;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

/**
 * GL surface of the game. It owns the FreecellGLRenderer and hands touches to it on the GL
 * thread; the renderer's events come back through OnFreecellEventListener, on the GL thread too.
 */
class FreecellGLView extends GLSurfaceView {
	static final String LOG_TAG = "javamaze";
	private final FreecellGLRenderer render;

	public FreecellGLView(Context context, GameInfo gameinfo, SecureProfile2 profile, SharedPreferences pref_system, SharedPreferences pref_default) {
		super(context);

		// Picking reads the green channel, so the surface is 5-6-5 like the home menu's.
		getHolder().setFormat(PixelFormat.RGB_565);
		setEGLConfigChooser(5, 6, 5, 0, 0, 0);

		render = new FreecellGLRenderer(context, gameinfo, profile, pref_system, pref_default);
		setRenderer(render);

		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	/**
	 * Called on the GL thread, so UI work has to be posted to the UI thread.
	 */
	public interface OnFreecellEventListener {
		void onFreecellEvent(Consts.FreecellEvent.Event event);
	}

	public void setOnFreecellEventListener(OnFreecellEventListener listener) {
		render.setListener(listener);
	}

	public FreecellGLRenderer getRenderer() {
		return render;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The event may be recycled before the queued task runs, so the coordinates are read now.
		final float x = event.getX();
		final float y = event.getY();

		// Touches are handled on the GL thread, where the renderer's state lives. An up of either
		// kind ends the touch.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			queueEvent(new Runnable() {
				public void run() {
					render.handleMotionEventDown(x, y);
				}});
		} else if (event.getAction() == MotionEvent.ACTION_POINTER_UP || event.getAction() == MotionEvent.ACTION_UP) {
			queueEvent(new Runnable() {
				public void run() {
					render.handleMotionEventUp();
				}});
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			queueEvent(new Runnable() {
				public void run() {
					render.handleMotionEventMove(x, y);
				}});
		}
		// Every event is consumed, even those not passed on, so the later events of the gesture
		// keep coming to this view.
		return true;
	}
}
