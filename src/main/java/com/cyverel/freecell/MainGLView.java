/*
 * Hosts MainGLRenderer in an RGB565 surface with no depth buffer. Touch events are copied into
 * runnables and queued to the GL thread. The other public methods call the renderer directly on
 * the caller's thread and only set fields that the renderer reads on its next frame. Picked object
 * ids come back through OnObjectClickListener.
 */
package com.cyverel.freecell;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Showing a GL screen
 */
class MainGLView extends GLSurfaceView {
    static final String LOG_TAG = "javamaze";
    private final MainGLRenderer render;

    public MainGLView(final Context context) {
        super(context);
        
        // Pick an EGLConfig with RGB565 color and no depth buffer
        getHolder().setFormat(PixelFormat.RGB_565);
        // Selects no alpha, depth or stencil bits; the 6-bit green channel is the one the renderer
        // reads back for picking.
        setEGLConfigChooser(5, 6, 5, 0, 0, 0);

        // Set the Renderer for drawing on the GLsurface
        render = new MainGLRenderer(context);
        // GLSurfaceView requires the config chooser to be set before setRenderer, which also
        // starts the GL thread.
        setRenderer(render);

        // Ask focus
        setFocusable(true);
        setFocusableInTouchMode(true);
    }
    
    /**
     * The renderer calls this from onDrawFrame, so it runs on the GL thread, not the UI thread.
     */
    static public interface OnObjectClickListener {
        void onObjectClicked( int objId );
    }

    public void setUserIconAndName(boolean isSignedIn, String name) {
    	render.setUserIconAndName(isSignedIn, name);
    }

    public void setOnObjectClickListener( OnObjectClickListener listener ) {
    	render.setListener( listener );
   }
    
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // The event is recycled once this returns, so the runnables take copies of its place.
        final float x = event.getX();
        final float y = event.getY();
        // Only a down event can start a pick; up and move are forwarded to renderer methods that
        // do nothing.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (render != null) {
                queueEvent(new Runnable() {
                    public void run() {
                        render.handleMotionEventDown(x, y);
                    }});
            }
        } else if (event.getAction() == MotionEvent.ACTION_POINTER_UP || event.getAction() == MotionEvent.ACTION_UP) {
            if (render != null) {
                queueEvent(new Runnable() {
                    public void run() {
                    	render.handleMotionEventUp();
                    }});
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (render != null) {
                queueEvent(new Runnable() {
                    public void run() {
                        render.handleMotionEventMove(x, y);
                    }});
            }
        }
        
        // Every event is consumed, so the rest of the gesture keeps arriving at this view.
        return true;
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Unlike the touch handlers, these run on the caller's thread and do not go through
	 * queueEvent.
	 */
	public void resetButton() {
		render.resetButtonToGo();
	}
	
	public void showSpinner() {
		render.showSpinner();
	}

	public void hideSpinner() {
		render.hideSpinner();
	}

	public void setMoveCloudArrow(int arrow) {
		render.setMoveCloudArrow(arrow);
	}

	public void init(boolean isOnGame, boolean isSignedIn, boolean hasUUID2) {
		render.init(isOnGame, isSignedIn, hasUUID2);
	}

	public void releaseResources() {
		render.shutdown();
	}

}
