/*
 * A GLSurfaceView that draws the statistics screen through a StatisticsGLRenderer built from the
 * profile and clipboard. It renders to a 16-bit RGB565 surface. Touch down, move and up events are
 * queued onto the GL thread as renderer calls. releaseResources shuts the renderer down.
 */
package com.cyverel.freecell;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.InputStream;

class StatisticsGLView extends GLSurfaceView {

	static final String LOG_TAG = "javamaze";

    @SuppressWarnings("unused")
    private InputStream is;
    
	private final StatisticsGLRenderer render;

	public StatisticsGLView(Context context, SecureProfile2 profile, ClipboardManager clipboard) {
		super(context);

		// The surface format and the EGL config (red 5, green 6, blue 5, no alpha, depth or
		// stencil bits) agree, so the chosen config matches the RGB565 surface.
		getHolder().setFormat(PixelFormat.RGB_565);
		setEGLConfigChooser(5, 6, 5, 0, 0, 0);


		this.render = new StatisticsGLRenderer(context, profile, clipboard);
		
		/* Set the renderer responsible for frame rendering */
		setRenderer(this.render);
		
		setFocusable(true);
		setFocusableInTouchMode(true);
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touch events are forwarded to the renderer on the GL thread.
		// The event may be recycled before the queued task runs, so read the coordinates now.
		final float x = event.getX();
		final float y = event.getY();

		// Down and move pass the captured coordinates. Up and pointer-up pass none. Other actions
		// queue nothing.
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			if(this.render != null){
				queueEvent(new Runnable(){
					public void run() {
						StatisticsGLView.this.render.handleMotionEventDown(x, y);
					}});
			}
		} else if(event.getAction() == MotionEvent.ACTION_POINTER_UP
				|| event.getAction() == MotionEvent.ACTION_UP) {
			if(this.render != null){
				queueEvent(new Runnable(){
					public void run() {
						StatisticsGLView.this.render.handleMotionEventUp();
					}});
			}
		} else if(event.getAction() == MotionEvent.ACTION_MOVE) {
			if(this.render != null){
				queueEvent(new Runnable(){
					public void run() {
						StatisticsGLView.this.render.handleMotionEventMove(x, y);
					}
				});
			}
		}

		// Every touch is consumed, so the view keeps getting the move and up events of each
		// gesture.
		return true;
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * Runs shutdown directly on the calling thread, not through queueEvent.
	 */
	public void releaseResources(){
		this.render.shutdown();
	}

}
