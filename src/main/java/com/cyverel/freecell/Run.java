/*
 * Shows a GLSurfaceView drawn by GLTestRenderer and feeds it input by writing directly into the
 * renderer's public fields. A touch-down stores the touch flag and the pixel coordinates, and a
 * touch-up clears the flag. Listed keys step the fields x, y, z, uv_x, uv_y, uv_z, ax, ay and az
 * up or down. The activity passes its pause and resume on to the view.
 */
package com.cyverel.freecell;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;

public class Run extends AppCompatActivity
{
	static final String LOG_TAG = "javamaze";
	private glView view;

    class glView extends GLSurfaceView {
        private final GLTestRenderer render;
        public glView(Context context) {
            super(context);

            render = new GLTestRenderer(context);
            setRenderer(render);
			setFocusable(true);
			setFocusableInTouchMode(true);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event)
		{
			if (event.getAction() == MotionEvent.ACTION_DOWN)
			{
				render.touch = true;
				render.tchX = (int)event.getX();
				render.tchY = (int)event.getY();
			}
			else if (event.getAction() == MotionEvent.ACTION_UP && render.touch)
			{
				render.touch = false;
			}

            // Returning true claims the gesture, so the view also receives the later ACTION_UP
            // that clears touch.
            return true;
        }

        @Override
        public boolean onKeyDown (int keyCode, KeyEvent msg)
		{
            // Each pair of keys moves one field in opposite directions: x, y, z and the uv fields
            // by 0.3, and ax, ay and az by 0.1. Unlisted keys change nothing.
            switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_RIGHT :
					render.x+=0.3f;
					break;
				case KeyEvent.KEYCODE_DPAD_LEFT :
					render.x-=0.3f;
					break;
				case KeyEvent.KEYCODE_DPAD_UP :
					render.y+=0.3f;
					break;
				case KeyEvent.KEYCODE_DPAD_DOWN :
					render.y-=0.3f;
					break;
				case KeyEvent.KEYCODE_A :
					render.z+=0.3f;
					break;
				case KeyEvent.KEYCODE_Q :
					render.z-=0.3f;
					break;
				case KeyEvent.KEYCODE_U:
					render.uv_z+=0.3;
					break;
				case KeyEvent.KEYCODE_J:
					render.uv_z-=0.3;
					break;
				case KeyEvent.KEYCODE_T:
					render.uv_x+=0.3;
					break;
				case KeyEvent.KEYCODE_G:
					render.uv_x-=0.3;
					break;
				case KeyEvent.KEYCODE_Y:
					render.uv_y+=0.3;
					break;
				case KeyEvent.KEYCODE_H:
					render.uv_y-=0.3;
					break;
				case KeyEvent.KEYCODE_W:
					render.ax+=0.1;
					break;
				case KeyEvent.KEYCODE_S:
					render.ax-=0.1;
					break;
				case KeyEvent.KEYCODE_E:
					render.ay+=0.1;
					break;
				case KeyEvent.KEYCODE_D:
					render.ay-=0.1;
					break;
				case KeyEvent.KEYCODE_R:
					render.az+=0.1;
					break;
				case KeyEvent.KEYCODE_F:
					render.az-=0.1;
					break;
            }

            // The key also goes to the default handler, and that handler's result is returned.
            return super.onKeyDown(keyCode, msg);
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        view = new glView(getBaseContext());
        setContentView(view);
    }

    @Override
    protected void onPause()
	{
        // GLSurfaceView needs these calls to pause and resume its rendering thread.
        view.onPause();
        super.onPause();
    }

    @Override
    protected void onResume()
	{
        super.onResume();			
        view.onResume();
    }

}
